/*
 * Staggers each SpaceMaterial child's delay update time in child order and gives each space a 1000
 * ms alpha IN animation. The step comes from the child count through the base class. The duration
 * ends 100 ms after the last step.
 */
package mobi.alriro.collagequick.materials.template;

import android.graphics.Path;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.animate.CurveAnimator;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

public class OrderBuilder extends LayoutTemplateBuilder {
    public OrderBuilder(MyLayoutMaterial layoutMaterial) {
        super(layoutMaterial);
    }

    @Override
    protected long getLargeDelayTime() {
        return 800;
    }

    @Override
    protected long getMediumDelayTime() {
        return 500;
    }

    @Override
    protected long getSmallDelayTime() {
        return 350;
    }

    @Override
    public void buildAboutTime() {
        // With 4 children that are all spaces the step is 500: delays 100, 600, 1100, 1600; the
        // loop ends at 2100 and the duration is 2200.
        long delayTime = getFirstSpaceDelayTime();
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);

            if (baseMaterial instanceof SpaceMaterial) {
                SpaceMaterial space = (SpaceMaterial) baseMaterial;
                space.setDelayUpdateTime(delayTime);

                delayTime += getSpaceDelayTime(layoutMaterial.getChildSize());
            }
        }

        duration = delayTime + 100;
    }

    @Override
    public void buildAboutAnimate() {

        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);

            if (baseMaterial instanceof SpaceMaterial) {
                AnimateMaterial animateMaterial = new AnimateMaterial();

                Path inCurve = new Path();
                // The second moveTo sets the start at (0.1,1); the curve drops to (0.1,0) and runs
                // flat to (1.1,0) before closing.
                inCurve.moveTo(0, 1);
                inCurve.moveTo(0.1f, 1f);
                inCurve.lineTo(0.1f, 0f);
                inCurve.lineTo(1f, 0f);
                inCurve.lineTo(1.1f, 0f);
                inCurve.close();

                CurveAnimator curveAnimator = new CurveAnimator(inCurve, CurveAnimator.CurveType.ALPHA);
                curveAnimator.setStartTime(0);
                curveAnimator.setEndTime(1000);
                curveAnimator.setValueRange(1f);
                curveAnimator.buildCurve();
                curveAnimator.setStartValue(0f);
                curveAnimator.setEndValue(1f);
                animateMaterial.addCurveAnimator(curveAnimator);

                animateMaterial.setAnimationType(AnimateMaterial.AnimationType.IN);
                animateMaterial.setEndTime(1000);
                baseMaterial.addMaterial(animateMaterial);
            }
        }

    }

    @Override
    public void buildAboutEffect() {

    }
}
