/*
 * Tells the system-event layer, through IEffectMaterialJudger, whether a filter material is one of
 * the effects (its filter type is an entry of the effect list other than "none") or a plain filter.
 */
package mobi.alriro.collagequick.event;

import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import filterres.AsyncIconResource;
import mobi.alriro.collagequick.resource.EffectManager;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.sysevent.interf.IEffectMaterialJudger;

public class EffectMaterialJudgerImpl implements IEffectMaterialJudger {

    @Override
    public boolean isEffectMaterial(BaseMaterial material) {
        return findEffect(material) != null;
    }

    /** The effect entry with the filter material's type; null for other materials and for "none". */
    static AsyncIconResource findEffect(BaseMaterial material) {
        if (!(material instanceof FilterMaterial)) return null;
        GPUFilterType type = ((FilterMaterial) material).getFilterType();
        if (type == null || type == GPUFilterType.NOFILTER) return null;
        EffectManager manager = EffectManager.getSingletManager(AppContext.context);
        for (int i = 0; i < manager.getCount(); i++) {
            AsyncIconResource res = manager.getRes(i);
            if (res.getFilterType() == type) {
                return res;
            }
        }
        return null;
    }
}
