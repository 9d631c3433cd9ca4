/*
 * Records an event for each visited picture-in-picture material that the judger marks as support,
 * keyed by the name from the support name getter. Only the judger is null-checked, so the name
 * getter must be non-null whenever a support material is visited.
 */
package mobi.alriro.sysevent.visitors.material;

import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.interf.IPIPMaterialJudger;
import mobi.alriro.sysevent.interf.ISupportNameGetter;

import app.material.PipMaterial;

/**
 * 一键三连统计节点
 */
public class SupportVisitor extends MaterialVisitor {
    private final IPIPMaterialJudger pipMaterialJudger;
    private final ISupportNameGetter supportNameGetter;
    private final EventRecorder eventRecorder;

    public SupportVisitor(EventRecorder eventRecorder, IPIPMaterialJudger pipMaterialJudger, ISupportNameGetter supportNameGetter) {
        this.pipMaterialJudger = pipMaterialJudger;
        this.supportNameGetter = supportNameGetter;
        this.eventRecorder = eventRecorder;
    }

    @Override
    public void onPIPWrapper(PipMaterial pipMaterial) {
        if (pipMaterialJudger == null) return;
        if (pipMaterialJudger.isSupportMaterial(pipMaterial)) {
            // The name is recorded exactly as returned, with no null or empty check.
            String supportName = supportNameGetter.getSupportName(pipMaterial);
            eventRecorder.recordEvent("一键三连#" + supportName);
        }
    }
}
