/*
 * Records an effect-group event for three kinds of visited material: blend materials, canvas frame
 * materials and filter materials. Each handler asks the injected group-name getter for the name
 * that fits its kind and records the fixed prefix plus that name. Blend and frame materials are
 * recorded whenever the getter is present. Filters are recorded only when the effect judger also
 * confirms that the filter is an effect, so plain filters are ignored.
 */
package mobi.alriro.sysevent.visitors.material;

import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.interf.IEffectGroupNameGetter;
import mobi.alriro.sysevent.interf.IEffectMaterialJudger;

import app.material.BlendMaterial;

/**
 * 特效使用统计访问者
 */
public class EffectVisitor extends MaterialVisitor {

    private final IEffectMaterialJudger effectMaterialJudger;
    private final IEffectGroupNameGetter effectGroupNameGetter;
    private final EventRecorder eventRecorder;

    /**
     * 构造函数
     * @param eventRecorder 事件记录器
     * @param effectMaterialJudger 特效判别器
     * @param effectGroupNameGetter 特效组名称获取器
     */
    public EffectVisitor(EventRecorder eventRecorder,
                         IEffectMaterialJudger effectMaterialJudger,
                         IEffectGroupNameGetter effectGroupNameGetter) {
        this.effectMaterialJudger = effectMaterialJudger;
        this.effectGroupNameGetter = effectGroupNameGetter;
        this.eventRecorder = eventRecorder;
    }

    /**
     * 访问合成滤镜（虚拟）素材
     *
     * @param materialWrapper 合成滤镜（虚拟）素材
     */
    @Override
    public void onBlandWrapper(BlendMaterial materialWrapper) {
        // Only the name getter is needed here and the judger is not consulted, so every visited
        // blend material yields one event.
        if (effectGroupNameGetter == null) return;

        // 获取特效组名
        String effectGroupName = effectGroupNameGetter.getBlendEffectGroupName(materialWrapper);

        // 记录特效组名
        eventRecorder.recordEvent("特效#" + effectGroupName);
    }

    /**
     * 访问画布帧素材
     *
     * @param materialWrapper 画布帧素材
     */
    @Override
    public void onCanvasFrameMaterial(CanvasFrameMaterial materialWrapper) {
        // As with blend materials, each visited canvas frame material yields one event whenever
        // the getter exists.
        if (effectGroupNameGetter == null) return;

        // 获取特效组名
        String effectGroupName = effectGroupNameGetter.getFrameEffectGroupName(materialWrapper);

        // 记录特效组名
        eventRecorder.recordEvent("特效#" + effectGroupName);
    }

    /**
     * 访问滤镜素材
     *
     * @param filterMaterial 滤镜素材
     */
    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        // 如果不是特效素材，则忽略
        if (effectMaterialJudger == null || effectGroupNameGetter == null) return;
        // Runs only after both null checks, so the judger is never called when either collaborator
        // is missing.
        if (!effectMaterialJudger.isEffectMaterial(filterMaterial)) return;
        // 获取特效组名
        String effectGroupName = effectGroupNameGetter.getFilterEffectGroupName(filterMaterial);

        // 记录特效组名
        eventRecorder.recordEvent("特效#" + effectGroupName);
    }
}
