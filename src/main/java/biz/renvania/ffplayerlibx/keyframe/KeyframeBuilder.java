/*
 * Records the state of a material's parts at one play time as a new KeyframeMaterial.
 * buildKeyframe stores the subject and time, creates the result keyed by that timestamp and hands
 * itself to the subject's acceptAction. Each on* callback reached during that visit creates a
 * StateStore at the visit time, fills it with named states and registers it under the visited
 * part's id. The speed decor callback instead replaces the keyframe's timestamp with its
 * toScaledTime value. Each build replaces the previous result, so getResult must be read before
 * the next build.
 */
package biz.renvania.ffplayerlibx.keyframe;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.AdjustFilterMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.MediaRect;

import java.util.Iterator;
import java.util.List;

import app.material.PipMaterial;
import decor.MaskDecor;
import decor.PlaySpeedDecor;
import decor.ShapeDecorMaterial;

public class KeyframeBuilder extends MaterialVisitor {

    protected BaseMaterial subject;

    /**
     * Replaced by each buildKeyframe; getResult hands out this same object.
     */
    private KeyframeMaterial resultMaterial;

    /**
     * Visit time read by every callback; set by buildKeyframe and replaceable through
     * setVisitTime.
     */
    private PlayTime keyTime;


    public KeyframeBuilder() {

    }


    public void buildKeyframe(BaseMaterial subject, PlayTime playTime) {
        this.subject = subject;
        keyTime = playTime;

        resultMaterial = new KeyframeMaterial(playTime.getTimestamp());

        subject.acceptAction(this);
    }

    public KeyframeMaterial getResult() {
        return resultMaterial;
    }


    @Override
    public void setVisitTime(PlayTime time) {
        this.keyTime = time;
    }

    @Override
    public PlayTime getVisitTime() {
        return keyTime;
    }


    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        PlayTime playTime = getVisitTime();
        // A store is registered for every filter, but only an AdjustFilterMaterial adds a state to
        // it, so other filters get an empty store.
        StateStore stateStore = new StateStore(playTime.getTimestamp());

        if (filterMaterial instanceof AdjustFilterMaterial) {
            AdjustFilterMaterial adjustFilterMaterial = (AdjustFilterMaterial) filterMaterial;
            stateStore.addAdjustFilterState(adjustFilterMaterial, "adjust_filter");
        }

        resultMaterial.addStateStore(filterMaterial.getId(), stateStore);
    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
        PlayTime playTime = getVisitTime();
        StateStore stateStore = new StateStore(playTime.getTimestamp());

        // Three states under separate keys, so the mask, its rect and its brush are recorded
        // together.
        stateStore.addMaskState(maskDecor, "mask_state");
        stateStore.addRestMaskState(maskDecor, "mask_rect_state");
        stateStore.addMaskBrushState(maskDecor, "mask_brush_state");

        resultMaterial.addStateStore(maskDecor.getId(), stateStore);
    }

    @Override
    public void onPIPWrapper(PipMaterial pipMaterial) {
        PlayTime playTime = getVisitTime();
        StateStore stateStore = new StateStore(playTime.getTimestamp());

        stateStore.addTransformState(pipMaterial.getTransform(), "pip_transform");

        stateStore.addPIPState(pipMaterial.getAlpha(), "pip_alpha_blend_mix");

        resultMaterial.addStateStore(pipMaterial.getId(), stateStore);
    }

    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor) {

        long timestamp = getVisitTime().getTimestamp();

        // No store is added here; the scaled key keeps it comparable with
        // KeyframeLayerMaterial.getKeyframe, which converts its lookup time with toScaledTime as
        // well.
        timestamp = playSpeedDecor.toScaledTime(timestamp);
        resultMaterial.setKeyTimestamp(timestamp);
    }

    @Override
    public void onShapeDecor(ShapeDecorMaterial shapeDecorMaterial) {

        PlayTime playTime = getVisitTime();
        StateStore stateStore = new StateStore(playTime.getTimestamp());

        stateStore.addTransformState(shapeDecorMaterial.getTransform(), "shape_transform");

        stateStore.addShapeColorState(shapeDecorMaterial, "shape_color_style");

        resultMaterial.addStateStore(shapeDecorMaterial.getId(), stateStore);

        // The shape style gets its own store under its own id, holding one transform per shown
        // MediaRect.
        BaseShapeStyle shapeStyle = shapeDecorMaterial.getShapeStyle();

        if (shapeStyle != null) {
            StateStore ss = new StateStore(playTime.getTimestamp());

            List<MediaRect> showRect = shapeStyle.getShowRect();

            Iterator iterator = showRect.iterator();
            while (iterator.hasNext()) {
                MediaRect mediaRect = (MediaRect) iterator.next();
                // The key suffix is the rect's position from indexOf, e.g. shape_media_transform_0
                // then _1; indexOf returns the first match, so a rect listed twice gets the first
                // position's key both times.
                String id = "_" + showRect.indexOf(mediaRect);
                ss.addTransformState(mediaRect.transform, "shape_media_transform" + id);
            }

            resultMaterial.addStateStore(shapeStyle.getId(), ss);
        }

    }

    @Override
    public void onTextMaterial(TextMaterial textMaterial) {

        PlayTime playTime = getVisitTime();
        StateStore stateStore = new StateStore(playTime.getTimestamp());

        stateStore.addTextState(textMaterial, "text_style");

        resultMaterial.addStateStore(textMaterial.getId(), stateStore);
    }

    @Override
    public void onTextWrapper(app.material.TextMaterial textMaterial) {
        PlayTime playTime = getVisitTime();
        StateStore stateStore = new StateStore(playTime.getTimestamp());

        // Uses the same keys as onPIPWrapper, so text wrappers and picture-in-picture wrappers
        // store transform and alpha alike.
        stateStore.addTransformState(textMaterial.getTransform(), "pip_transform");

        stateStore.addPIPState(textMaterial.getAlpha(), "pip_alpha_blend_mix");

        resultMaterial.addStateStore(textMaterial.getId(), stateStore);
    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        PlayTime playTime = getVisitTime();

        StateStore stateStore = new StateStore(playTime.getTimestamp());
        stateStore.addTransformState(textureMaterial.getTransform(), "texture_transform");

        resultMaterial.addStateStore(textureMaterial.getId(), stateStore);
    }


}
