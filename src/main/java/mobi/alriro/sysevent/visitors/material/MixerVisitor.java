/*
 * Records a mixer-type event for each visited picture-in-picture material that the judger
 * identifies as a mixer. Both the judger and the type getter must be present. The type getter then
 * classifies the material, and the recorded key is the prefix plus the string form of the enum
 * constant.
 */
package mobi.alriro.sysevent.visitors.material;

import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.MixerType;
import mobi.alriro.sysevent.interf.IMixerTypeGetter;
import mobi.alriro.sysevent.interf.IPIPMaterialJudger;

import app.material.PipMaterial;

/**
 * 混图器统计节点
 */
public class MixerVisitor extends MaterialVisitor {
    private final EventRecorder eventRecorder;
    private final IMixerTypeGetter mixerTypeGetter;
    private final IPIPMaterialJudger pipMaterialJudger;

    public MixerVisitor(EventRecorder eventRecorder, IMixerTypeGetter mixerTypeGetter, IPIPMaterialJudger pipMaterialJudger) {
        this.eventRecorder = eventRecorder;
        this.mixerTypeGetter = mixerTypeGetter;
        this.pipMaterialJudger = pipMaterialJudger;
    }
    @Override
    public void onPIPWrapper(PipMaterial pipMaterial) {
        if (pipMaterialJudger == null || mixerTypeGetter == null) return;
        // Materials that are not mixers are dropped before the type getter is called.
        if (!pipMaterialJudger.isMixerMaterial(pipMaterial)) return;

        // 事件记录
        MixerType mixerType = mixerTypeGetter.getMixerType(pipMaterial);
        // Switching on a null enum throws NullPointerException, so this check must stay before the
        // switch.
        if(mixerType == null) return;

        // Each case records the same key that concatenating mixerType directly would produce; a
        // MixerType constant not listed here records nothing.
        switch (mixerType) {
            case COLOR:
                eventRecorder.recordEvent("画中画#" + MixerType.COLOR);
                break;
            case TEXTURE:
                eventRecorder.recordEvent("画中画#" + MixerType.TEXTURE);
                break;
            case ALBUM_PHOTO:
                eventRecorder.recordEvent("画中画#" + MixerType.ALBUM_PHOTO);
                break;
            case ALBUM_VIDEO:
                eventRecorder.recordEvent("画中画#" + MixerType.ALBUM_VIDEO);
                break;
            case MATERIAL_VIDEO:
                eventRecorder.recordEvent("画中画#" + MixerType.MATERIAL_VIDEO);
                break;
        }
    }
}
