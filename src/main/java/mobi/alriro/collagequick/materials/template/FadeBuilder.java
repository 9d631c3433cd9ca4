/*
 * Gives every SpaceMaterial child of the layout a 1600 ms alpha IN animation, then lengthens each
 * animation's end by one of the three delays picked at random. The template duration is fixed at
 * the largest delay plus 1600 so it covers the longest possible animation. Time and effect steps
 * do nothing here.
 */
package mobi.alriro.collagequick.materials.template;

import android.graphics.Path;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.animate.CurveAnimator;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.Random;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

public class FadeBuilder  extends LayoutTemplateBuilder {

    /**
     * Picks the delay tier per space; a new Random per builder gives different picks on each
     * build.
     */
    private Random random = new Random();


    public FadeBuilder(MyLayoutMaterial layoutMaterial) {
        super(layoutMaterial);
    }

    /**
     * Used only as a random tier here, not by child count, and also sets the overall duration.
     */
    @Override
    protected long getLargeDelayTime() {
        return 650;
    }

    @Override
    protected long getMediumDelayTime() {
        return 450;
    }

    @Override
    protected long getSmallDelayTime() {
        return 250;
    }

    /**
     * Left empty, so the spaces keep whatever delay update times they already have.
     */
    @Override
    public void buildAboutTime() {

    }

    @Override
    public void buildAboutAnimate() {

        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);

            if (baseMaterial instanceof SpaceMaterial) {

                AnimateMaterial animateMaterial = new AnimateMaterial();

                // The curve runs from (0,1) to (1,0), continues flat to (1.1,0) and is closed.
                Path inCurve = new Path();
                inCurve.moveTo(0, 1);
                inCurve.lineTo(1f, 0f);
                inCurve.lineTo(1.1f, 0f);
                inCurve.close();

                CurveAnimator curveAnimator = new CurveAnimator(inCurve, CurveAnimator.CurveType.ALPHA);
                curveAnimator.setStartTime(0);
                curveAnimator.setEndTime(1600);
                curveAnimator.setValueRange(1f);
                curveAnimator.buildCurve();
                // Start and end values are set after buildCurve, as in the other curve builders.
                curveAnimator.setStartValue(0f);
                curveAnimator.setEndValue(1f);
                animateMaterial.addCurveAnimator(curveAnimator);

                animateMaterial.setAnimationType(AnimateMaterial.AnimationType.IN);

                animateMaterial.setEndTime(1600);
                baseMaterial.addMaterial(animateMaterial);


                // r is 0, 1 or 2 and picks large, medium or small: r 0 gives an end of 1600 + 650
                // = 2250, r 2 gives 1850.
                int r = random.nextInt(3);

                if (r == 0){
                    animateMaterial.setEndTime(animateMaterial.getEndTime() + getLargeDelayTime());
                }
                if (r == 1){
                    animateMaterial.setEndTime(animateMaterial.getEndTime() + getMediumDelayTime());
                }
                if (r == 2){
                    animateMaterial.setEndTime(animateMaterial.getEndTime() + getSmallDelayTime());
                }
            }
        }

        // 650 + 1600 = 2250, the longest end any space can get.
        duration = getLargeDelayTime() + 1600;

    }

    @Override
    public void buildAboutEffect() {

    }

}
