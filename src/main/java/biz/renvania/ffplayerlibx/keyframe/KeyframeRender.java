/*
 * Each visit looks up the material's StateStore by its id in the recent and next keyframes, under
 * a fixed key per setting, and writes the result back into the material. Call setRecentKeyframe
 * and setPlayTime before visiting, because progress reads both keyframes and the visit time. A key
 * missing from the recent keyframe leaves that setting as it is. A key missing from the next
 * keyframe holds the recent value.
 */
package biz.renvania.ffplayerlibx.keyframe;

import app.material.PipMaterial;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.materials.AdjustFilterMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import decor.MaskDecor;
import decor.ShapeDecorMaterial;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Puts the animated subject into the state of its keyframes at the play time: transforms and
 * alphas move linearly from the last keyframe before the time to the next one; the other
 * settings (filter, mask, brush, shape colour, text) take the last keyframe's values.
 */
public class KeyframeRender extends MaterialVisitor {

    private KeyframeMaterial recent;
    private KeyframeMaterial next;

    public void setRecentKeyframe(KeyframeMaterial recent, KeyframeMaterial next) {
        this.recent = recent;
        this.next = next;
    }

    public void setPlayTime(PlayTime playTime) {
        setVisitTime(playTime);
    }

    // Share of the way from the recent keyframe to the next one at the play time (0..1).
    private float progress() {
        // Without a next keyframe, the recent state is held unchanged.
        if (recent == null || next == null) {
            return 0f;
        }
        long span = next.getKeyTimestamp() - recent.getKeyTimestamp();
        // Keyframes at the same time, or a next keyframe earlier than the recent one, also hold
        // the recent state.
        if (span <= 0) {
            return 0f;
        }
        // Example: recent at 1000, next at 3000 and play time 2500 give 1500 / 2000 = 0.75. Times
        // before 1000 clamp to 0, and times after 3000 clamp to 1.
        float p = (visitTime.getTimestamp() - recent.getKeyTimestamp()) / (float) span;
        return Math.max(0f, Math.min(1f, p));
    }

    private StateStore store(KeyframeMaterial keyframe, String id) {
        return keyframe == null ? null : keyframe.getStateStore(id);
    }

    private void applyTransform(String id, String key, Transform transform) {
        StateStore a = store(recent, id);
        if (a == null || a.getTransformState(key) == null) {
            return;
        }
        // The state holds the translate, scale and rotate matrices of 9 values each, in the order
        // setMatValues takes them.
        float[][] from = a.getTransformState(key);
        StateStore b = store(next, id);
        float[][] to = b == null || b.getTransformState(key) == null ? from : b.getTransformState(key);
        float p = progress();
        float[][] m = new float[3][9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                // Each value is blended on its own; for example, a translate of 100 to 300 at
                // progress 0.75 gives 250.
                m[i][j] = from[i][j] + (to[i][j] - from[i][j]) * p;
            }
        }
        transform.setMatValues(m[0], m[1], m[2]);
    }

    private Float value(String id, String key) {
        StateStore a = store(recent, id);
        if (a == null || a.getValue(key) == null) {
            return null;
        }
        StateStore b = store(next, id);
        float from = a.getValue(key);
        // Example: alpha 0.2 in the recent keyframe and 1.0 in the next one at progress 0.5 gives
        // 0.6.
        float to = b == null || b.getValue(key) == null ? from : b.getValue(key);
        return from + (to - from) * progress();
    }

    private ObjectMemento memento(String id, String key) {
        StateStore a = store(recent, id);
        // Mementos are not blended, so the next keyframe is not read here.
        return a == null ? null : a.getMemento(key);
    }

    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        ObjectMemento m = memento(filterMaterial.getId(), "adjust_filter");
        // Only an AdjustFilterMaterial is restored; other filters ignore the stored state.
        if (m != null && filterMaterial instanceof AdjustFilterMaterial) {
            filterMaterial.restoreFromMemento(m);
        }
    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
        String id = maskDecor.getId();
        ObjectMemento style = memento(id, "mask_state");
        if (style != null && maskDecor.getMaskStyle() != null) {
            maskDecor.getMaskStyle().restoreFromMemento(style);
        }
        // The mask's style, rectangle transform and brush are read under separate keys, and each
        // is skipped if absent.
        applyTransform(id, "mask_rect_state", maskDecor.getTransform());
        ObjectMemento brush = memento(id, "mask_brush_state");
        if (brush != null && maskDecor.getMaskBrush() != null) {
            maskDecor.getMaskBrush().restoreFromMemento(brush);
        }
    }

    @Override
    public void onPIPWrapper(PipMaterial pipMaterial) {
        applyTransform(pipMaterial.getId(), "pip_transform", pipMaterial.getTransform());
        Float alpha = value(pipMaterial.getId(), "pip_alpha_blend_mix");
        if (alpha != null) {
            pipMaterial.setAlpha(alpha);
        }
    }

    @Override
    public void onShapeDecor(ShapeDecorMaterial shapeDecorMaterial) {
        String id = shapeDecorMaterial.getId();
        applyTransform(id, "shape_transform", shapeDecorMaterial.getTransform());
        BaseShapeStyle style = shapeDecorMaterial.getShapeStyle();
        ObjectMemento colour = memento(id, "shape_color_style");
        if (style != null) {
            if (colour != null) {
                style.restoreFromMemento(colour);
            }
            for (int i = 0; i < style.getShowRect().size(); i++) {
                // Media transforms are keyed by the style's id, not the shape's, plus the index in
                // the show list, so entry i of the list reads the state stored under index i.
                applyTransform(style.getId(), "shape_media_transform_" + i, style.getShowRect().get(i).transform);
            }
        }
    }

    @Override
    public void onTextMaterial(TextMaterial textMaterial) {
        ObjectMemento m = memento(textMaterial.getId(), "text_style");
        if (m != null) {
            textMaterial.restoreFromMemento(m);
        }
    }

    @Override
    public void onTextWrapper(app.material.TextMaterial textMaterial) {
        // A text wrapper uses the same transform and alpha keys as a picture-in-picture material.
        applyTransform(textMaterial.getId(), "pip_transform", textMaterial.getTransform());
        Float alpha = value(textMaterial.getId(), "pip_alpha_blend_mix");
        if (alpha != null) {
            textMaterial.setAlpha(alpha);
        }
    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        // Only the transform is animated for a texture material.
        applyTransform(textureMaterial.getId(), "texture_transform", textureMaterial.getTransform());
    }
}
