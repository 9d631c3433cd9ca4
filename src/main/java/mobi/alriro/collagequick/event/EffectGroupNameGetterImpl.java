/*
 * Names the group of an effect for the system-event layer through IEffectGroupNameGetter: a blend
 * by its blend mode's entry, a frame by its frame entry's group, a filter effect by its effect
 * entry. Null when no entry matches.
 */
package mobi.alriro.collagequick.event;

import android.text.TextUtils;

import app.material.BlendMaterial;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import filterres.AsyncIconResource;
import mobi.alriro.collagequick.resource.BlendMananger;
import mobi.alriro.collagequick.resource.BlendModelRes;
import mobi.alriro.collagequick.resource.FrameImageManager;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.sysevent.interf.IEffectGroupNameGetter;

public class EffectGroupNameGetterImpl implements IEffectGroupNameGetter {

    @Override
    public String getBlendEffectGroupName(BaseMaterial material) {
        if (!(material instanceof BlendMaterial)) return null;
        BlendMananger manager = BlendMananger.getInstance(AppContext.context);
        for (int i = 0; i < manager.getCount(); i++) {
            BlendModelRes res = manager.getRes(i);
            if (res.getBlendMode() == ((BlendMaterial) material).getBlendMode()) {
                return res.getName();
            }
        }
        return null;
    }

    @Override
    public String getFrameEffectGroupName(BaseMaterial material) {
        if (!(material instanceof CanvasFrameMaterial)) return null;
        String path = ((CanvasFrameMaterial) material).getFramePath();
        if (TextUtils.isEmpty(path)) return null;
        FrameImageManager manager = FrameImageManager.getInstance(AppContext.context);
        for (int i = 0; i < manager.getCount(); i++) {
            WBRes res = manager.getRes(i);
            // Online frames are stored under a download folder, so the entry's path is matched as the end.
            if (res instanceof FrameImageRes && ((FrameImageRes) res).getFrameImagePath() != null
                    && path.endsWith(((FrameImageRes) res).getFrameImagePath())) {
                return ((FrameImageRes) res).getGroupName();
            }
        }
        return null;
    }

    @Override
    public String getFilterEffectGroupName(BaseMaterial material) {
        AsyncIconResource res = EffectMaterialJudgerImpl.findEffect(material);
        return res != null ? res.getName() : null;
    }
}
