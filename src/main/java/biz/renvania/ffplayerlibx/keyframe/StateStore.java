package biz.renvania.ffplayerlibx.keyframe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.materials.AdjustFilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import decor.MaskDecor;
import decor.ShapeDecorMaterial;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * The state of one material at a keyframe's time, under named keys: transforms (three 3x3
 * matrices), alphas, and mementos of the filter, mask, brush, shape style or text settings.
 * KeyframeRender blends the transforms and alphas of two keyframes and applies the rest.
 */
public class StateStore implements Serializable {
    private static final long serialVersionUID = 1L;


    private final long timestamp;
    private final Map<String, float[][]> transforms = new HashMap<>();
    private final Map<String, Float> values = new HashMap<>();
    private final Map<String, ObjectMemento> mementos = new HashMap<>();

    public StateStore(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void addTransformState(Transform transform, String key) {
        float[] t = new float[9], s = new float[9], r = new float[9];
        transform.getTransMatValues(t);
        transform.getScaleMatValues(s);
        transform.getRotateMatValues(r);
        transforms.put(key, new float[][]{t, s, r});
    }

    // A picture-in-picture's alpha (its blend mix).
    public void addPIPState(float alpha, String key) {
        values.put(key, alpha);
    }

    public void addAdjustFilterState(AdjustFilterMaterial material, String key) {
        mementos.put(key, material.createMemento());
    }

    public void addMaskState(MaskDecor maskDecor, String key) {
        if (maskDecor.getMaskStyle() != null) {
            mementos.put(key, maskDecor.getMaskStyle().createMemento());
        }
    }

    // The mask decor's own transform (where its mask rect stands).
    public void addRestMaskState(MaskDecor maskDecor, String key) {
        addTransformState(maskDecor.getTransform(), key);
    }

    public void addMaskBrushState(MaskDecor maskDecor, String key) {
        if (maskDecor.getMaskBrush() != null) {
            mementos.put(key, maskDecor.getMaskBrush().createMemento());
        }
    }

    public void addShapeColorState(ShapeDecorMaterial shapeDecor, String key) {
        if (shapeDecor.getShapeStyle() != null) {
            mementos.put(key, shapeDecor.getShapeStyle().createMemento());
        }
    }

    public void addTextState(TextMaterial textMaterial, String key) {
        mementos.put(key, textMaterial.createMemento());
    }

    public float[][] getTransformState(String key) {
        return transforms.get(key);
    }

    public Float getValue(String key) {
        return values.get(key);
    }

    public ObjectMemento getMemento(String key) {
        return mementos.get(key);
    }
}
