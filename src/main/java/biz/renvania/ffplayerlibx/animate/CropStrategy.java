/*
 * Drives a material's animated position, rotation and scale into a texture crop instead of its
 * transform, and passes alpha and filter curves to the matching material kind. Each call handles
 * one curve type. For position, rotation and scale, the value goes to the shared
 * AnimateTextureCrop, and the transform's animated value is reset to neutral so the material
 * itself does not move.
 */
package biz.renvania.ffplayerlibx.animate;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import app.material.PipMaterial;
import decor.MaskDecor;
import decor.PlaySpeedDecor;
import decor.ShapeDecorMaterial;

public class CropStrategy extends AnimatedStrategy {

    /**
     * Collects the crop offsets, rotation centre, rotation and scale written by setAnimatedValue;
     * getTextureCrop returns this same instance, so callers see every later update.
     */
    private AnimateTextureCrop textureCrop = new AnimateTextureCrop();

    public CropStrategy(AnimateMaterial animateMaterial) {
        super(animateMaterial);
    }

    public AnimateTextureCrop getTextureCrop() {
        return textureCrop;
    }

    @Override
    public void setAnimatedValue(BaseMaterial material, CurveAnimator curveAnimator, float value, CurveAnimator.CurveType curveType) {
        if (curveType == CurveAnimator.CurveType.X) {
            // Dividing by 2000 turns a curve value of 500 into a crop offset of 0.25, while the
            // transform's own X is pinned at 0 so only the crop moves.
            textureCrop.setTranslateX(value / 2000f);
            material.getTransform().getAnimated().setXAnimate(0f);
        }
        if (curveType == CurveAnimator.CurveType.Y) {
            textureCrop.setTranslateY(value / 2000f);
            material.getTransform().getAnimated().setYAnimate(0f);
        }
        if (curveType == CurveAnimator.CurveType.ROTATE) {
            // A rotate centre is taken only when the animator exists and supplies exactly two
            // coordinates; otherwise the crop keeps the centre it had.
            if (curveAnimator != null) {
                float[] centre = curveAnimator.getRotateCentre();
                if (centre != null && centre.length == 2) {
                    textureCrop.setRotateCentre(centre[0], centre[1]);
                }
            }
            textureCrop.setRotate(value);
            material.getTransform().getAnimated().setRotateAnimate(0f);
        }
        if (curveType == CurveAnimator.CurveType.SCALE) {
            textureCrop.setScaleCrop(value);
            // Scale 1 is the neutral transform value, matching the zeros written for position and
            // rotation.
            material.getTransform().getAnimated().setScaleAnimate(1f);
        }
        if (curveType == CurveAnimator.CurveType.ALPHA) {

            if (material instanceof PipMaterial) {
                ((PipMaterial) material).getAnimated().setAlphaAnimate(value);
            }

            if (material instanceof PlaySpeedDecor) {
                material = ((PlaySpeedDecor) material).getContent();
            }

            if (material instanceof ShapeDecorMaterial) {
                ((ShapeDecorMaterial) material).getAnimated().setAlphaAnimate(value);
            } else if (material instanceof MaskDecor) {
                ((MaskDecor) material).getAnimated().setAlphaAnimate(value);
            } else if (material.getMainMaterial() instanceof TextureMaterial) {
                ((TextureMaterial) material.getMainMaterial()).getAnimated().setAlphaAnimate(value);
            } else if (material.getMainMaterial() instanceof SpaceMaterial) {
                ((SpaceMaterial) material.getMainMaterial()).getAnimated().setAlphaAnimate(value);
            }
        }
        if (curveType == CurveAnimator.CurveType.FILTER_MIX && material instanceof FilterMaterial) {
            ((FilterMaterial) material).getAnimated().setMixAnimate(value);
        }
        if (curveType == CurveAnimator.CurveType.FILTER_TIME && material instanceof FilterMaterial) {
            ((FilterMaterial) material).getAnimated().setTimeAnimate(value);
        }
    }
}
