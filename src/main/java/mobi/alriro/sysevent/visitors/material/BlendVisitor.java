/*
 * Records a blend-name event for each visited picture-in-picture material whose blending differs
 * from the default, using an injected getter to name the blend. A material counts when its mode is
 * not NORMAL or its alpha is not exactly 1.0.
 */
package mobi.alriro.sysevent.visitors.material;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.interf.IBlendNameGetter;

import app.material.PipMaterial;

/**
 * 模式类型统计节点
 */
public class BlendVisitor extends MaterialVisitor {
    private final IBlendNameGetter blendNameGetter;
    private final EventRecorder eventRecorder;

    public BlendVisitor(EventRecorder eventRecorder, IBlendNameGetter blendNameGetter) {
        this.blendNameGetter = blendNameGetter;
        this.eventRecorder = eventRecorder;
    }

    @Override
    public void onPIPWrapper(PipMaterial pipMaterial) {
        if (pipMaterial.getBlendMode() != GLBlendMode.NORMAL || (Float.compare(pipMaterial.getAlpha(), 1.0f) != 0)) {
            // Without a getter, blended materials are passed over and no fallback name is
            // recorded.
            if (blendNameGetter != null) {
                String blendName = blendNameGetter.getBlendName(pipMaterial);
                eventRecorder.recordEvent("混合#" + blendName);
            }
        }
    }
}
