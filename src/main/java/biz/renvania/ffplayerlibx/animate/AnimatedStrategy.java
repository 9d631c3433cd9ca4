package biz.renvania.ffplayerlibx.animate;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * How an animate material's curve values reach the materials: each subclass decides what a value
 * of a curve type changes (the transform, a texture crop, an alpha, a filter).
 */
public abstract class AnimatedStrategy {

    protected final AnimateMaterial animateMaterial;

    public AnimatedStrategy(AnimateMaterial animateMaterial) {
        this.animateMaterial = animateMaterial;
    }

    /**
     * Applies every curve at the given time (ms from the animation's start) to the animated
     * material's parent and to the materials the animation holds.
     */
    public void update(long time) {
        BaseMaterial parent = animateMaterial.getParent();
        for (CurveAnimator curve : animateMaterial.getCurveAnimators()) {
            float value = curve.getValue(time);
            if (parent != null) {
                setAnimatedValue(parent, curve, value, curve.getCurveType());
            }
            for (int i = 0; i < animateMaterial.getMaterialSize(); i++) {
                BaseMaterial m = animateMaterial.getMaterial(i);
                if (m != null) {
                    setAnimatedValue(m, curve, value, curve.getCurveType());
                }
            }
        }
    }

    public abstract void setAnimatedValue(BaseMaterial material, CurveAnimator curveAnimator, float value, CurveAnimator.CurveType curveType);
}
