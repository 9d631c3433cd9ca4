/*
 * Records a sticker event for each visited picture-in-picture material that the judger classes as
 * neither mixer nor support and that has a sticker name.
 */
package mobi.alriro.sysevent.visitors.material;

import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.interf.IPIPMaterialJudger;

import app.material.PipMaterial;

/**
 * 贴纸统计节点
 */
public class StickerVisitor extends MaterialVisitor {
    private final IPIPMaterialJudger pipMaterialJudger;
    private final EventRecorder eventRecorder;

    public StickerVisitor(EventRecorder eventRecorder, IPIPMaterialJudger pipMaterialJudger) {
        this.pipMaterialJudger = pipMaterialJudger;
        this.eventRecorder = eventRecorder;
    }

    @Override
    public void onPIPWrapper(PipMaterial pipMaterial) {
        if (pipMaterialJudger == null) return;
        // Excluding mixer and support materials first means those materials never record a sticker
        // event, even when they have a sticker name.
        if (!pipMaterialJudger.isMixerMaterial(pipMaterial) && !pipMaterialJudger.isSupportMaterial(pipMaterial)) {
            String stickerName = pipMaterialJudger.getStickerName(pipMaterial);

            // Only null is filtered here, so an empty name still records the bare prefix, unlike
            // the feature visitor, which treats an empty name as no sticker.
            if (stickerName != null) {
                // 事件记录
                eventRecorder.recordEvent("贴纸#" + stickerName);
            }
        }
    }
}
