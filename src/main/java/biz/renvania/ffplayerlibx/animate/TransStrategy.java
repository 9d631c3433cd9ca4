/*
 * Applies one animation curve value per call directly to a material. Position, rotation and scale
 * go to the transform's animated values. Alpha goes to whichever wrapped or main material kind
 * matches. Filter mix and time reach only filter materials.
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

public class TransStrategy extends AnimatedStrategy {


    public TransStrategy(AnimateMaterial animateMaterial) {
        super(animateMaterial);
    }


    @Override
    public void setAnimatedValue(BaseMaterial material, CurveAnimator curveAnimator, float value, CurveAnimator.CurveType curveType) {
        // Values are written unchanged; no conversion or neutral reset happens here, unlike the
        // crop-based strategy.
        if (curveType == CurveAnimator.CurveType.X) {
            material.getTransform().getAnimated().setXAnimate(value);
        }
        if (curveType == CurveAnimator.CurveType.Y) {
            material.getTransform().getAnimated().setYAnimate(value);
        }
        if (curveType == CurveAnimator.CurveType.ROTATE) {
            material.getTransform().getAnimated().setRotateAnimate(value);
        }
        if (curveType == CurveAnimator.CurveType.SCALE) {
            material.getTransform().getAnimated().setScaleAnimate(value);
        }
        if (curveType == CurveAnimator.CurveType.ALPHA) {

            // This check stands apart from the chain below, so a PipMaterial still goes on to have
            // its main material checked as well.
            if (material instanceof PipMaterial) {
                ((PipMaterial) material).getAnimated().setAlphaAnimate(value);
            }

            // PlaySpeedDecor is unwrapped first so the alpha lands on the content it wraps; after
            // that, only the first matching kind in the chain is updated.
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
        // Filter curves are ignored for any material that is not a FilterMaterial.
        if (curveType == CurveAnimator.CurveType.FILTER_MIX && material instanceof FilterMaterial) {
            ((FilterMaterial) material).getAnimated().setMixAnimate(value);
        }
        if (curveType == CurveAnimator.CurveType.FILTER_TIME && material instanceof FilterMaterial) {
            ((FilterMaterial) material).getAnimated().setTimeAnimate(value);
        }
    }
}
