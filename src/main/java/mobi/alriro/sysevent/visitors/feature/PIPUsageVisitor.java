/*
 * Sets feature-usage flags on the EventRecorder while a material tree is visited.
 * Picture-in-picture materials, text materials and mask decors each raise flags for text,
 * blending, support, mixer, sticker or shape use. The constructor clears those six flags, so each
 * new visitor starts from a clean slate and the flags reflect only the materials seen after it is
 * built. The isX helpers return true as soon as their flag is already set, so the judger is
 * consulted only until the first match. The visit methods only add flags and never clear them.
 */
package mobi.alriro.sysevent.visitors.feature;

import android.text.TextUtils;
import android.util.Log;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.FeatureEventFlags;
import mobi.alriro.sysevent.interf.IPIPMaterialJudger;

import app.material.PipMaterial;
import app.material.TextMaterial;
import decor.MaskDecor;

/**
 * 画中画功能使用访问者
 */
public class PIPUsageVisitor extends MaterialVisitor {

    private final EventRecorder eventRecorder;
    /**
     * May be null, in which case the support, mixer and sticker checks all return false and only
     * the text, blending and shape flags can be set.
     */
    private final IPIPMaterialJudger pipMaterialJudger;

    /**
     * 构造函数
     *
     * @param eventRecorder 事件记录器
     */
    public PIPUsageVisitor(EventRecorder eventRecorder, IPIPMaterialJudger pipMaterialJudger) {
        this.eventRecorder = eventRecorder;
        this.pipMaterialJudger = pipMaterialJudger;

        // The flags live in the recorder and are shared with other users of it, so constructing
        // this visitor resets any of these six flags that were already raised.
        this.eventRecorder.getFeatureEventFlags().clearFlags(FeatureEventFlags.EventType.USED_TEXT);
        this.eventRecorder.getFeatureEventFlags().clearFlags(FeatureEventFlags.EventType.USED_BLENDING);
        this.eventRecorder.getFeatureEventFlags().clearFlags(FeatureEventFlags.EventType.USED_SUPPORT);
        this.eventRecorder.getFeatureEventFlags().clearFlags(FeatureEventFlags.EventType.USED_MIXER);
        this.eventRecorder.getFeatureEventFlags().clearFlags(FeatureEventFlags.EventType.USED_STICKER);
        this.eventRecorder.getFeatureEventFlags().clearFlags(FeatureEventFlags.EventType.USED_SHAPEX);

        Log.i("MyData"," clearFlags ");
    }

    private boolean isMixer(PipMaterial pipMaterial) {
        if (pipMaterialJudger == null) {
            return false;
        }
        // Once the flag is set, the judger call is skipped and true is returned, so later
        // materials are not inspected for this feature.
        if (eventRecorder.hasFeatureFlags(FeatureEventFlags.EventType.USED_MIXER)) {
            return true;
        }
        return pipMaterialJudger.isMixerMaterial(pipMaterial);
    }

    private boolean isSticker(PipMaterial pipMaterial) {
        if (pipMaterialJudger == null) {
            return false;
        }
        if (eventRecorder.hasFeatureFlags(FeatureEventFlags.EventType.USED_STICKER)) {
            return true;
        }
        // A material counts as a sticker when the judger returns a non-empty name; both null and
        // "" mean no sticker.
        return !TextUtils.isEmpty(pipMaterialJudger.getStickerName(pipMaterial));
    }

    private boolean isSupport(PipMaterial pipMaterial) {
        if (pipMaterialJudger == null) {
            return false;
        }
        if (eventRecorder.hasFeatureFlags(FeatureEventFlags.EventType.USED_SUPPORT)) {
            return true;
        }
        return pipMaterialJudger.isSupportMaterial(pipMaterial);
    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
        eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_SHAPEX);
        Log.i("MyData"," on mask decor");
    }

    @Override
    public void onPIPWrapper(PipMaterial pipWrapper) {
        // Blending counts when the mode is anything but NORMAL or the alpha differs from exactly
        // 1.0, so a NORMAL material with alpha 0.99 still sets USED_BLENDING.
        if (pipWrapper.getBlendMode() != GLBlendMode.NORMAL || (Float.compare(pipWrapper.getAlpha(), 1.0f) != 0)) {
            eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_BLENDING);
        }

        // The three checks are independent, so one material can raise the support, mixer and
        // sticker flags together.
        if (isSupport(pipWrapper)) {
            eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_SUPPORT);
        }

        if (isMixer(pipWrapper)) {
            eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_MIXER);
        }

        if (isSticker(pipWrapper)) {
            eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_STICKER);
        }
    }

    @Override
    public void onTextWrapper(TextMaterial textMaterial) {
        // Every text material sets USED_TEXT whatever its settings; blending then uses the same
        // rule as picture-in-picture.
        eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_TEXT);
        if (textMaterial.getBlendMode() != GLBlendMode.NORMAL || (Float.compare(textMaterial.getAlpha(), 1.0f) != 0)) {
            eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_BLENDING);
        }
    }
}
