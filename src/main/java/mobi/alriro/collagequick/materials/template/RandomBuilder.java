/*
 * Like the ordered builder, but each SpaceMaterial child gets a random slot from a shuffled list
 * 0..n-1 plus a jitter of -50 to 49 ms, and a 1000 ms alpha IN animation. The duration covers
 * every slot, 100 ms more and the accumulated jitter.
 */
package mobi.alriro.collagequick.materials.template;

import android.graphics.Path;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.animate.CurveAnimator;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

public class RandomBuilder extends LayoutTemplateBuilder {

    private Random random = new Random();

    public RandomBuilder(MyLayoutMaterial layoutMaterial) {
        super(layoutMaterial);
    }

    @Override
    protected long getLargeDelayTime() {
        return 750;
    }

    @Override
    protected long getMediumDelayTime() {
        return 500;
    }

    @Override
    protected long getSmallDelayTime() {
        return 300;
    }

    /**
     * Returns a value from -50 to 49.
     */
    private long getRandomTime(){
        return random.nextInt(100) - 50;
    }

    @Override
    public void buildAboutTime() {

        // Holds 0..n-1 for n spaces; after the shuffle, entry k is the slot of the k-th space.
        List<Integer> list = new ArrayList<>();

        int index = 0;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                list.add(index);
                index++;
            }
        }

        Collections.shuffle(list);

        long delayTime = getFirstSpaceDelayTime();
        // Starts at 100 and adds every jitter, so it ends as 100 + sum of jitters.
        long r = delayTime;

        int orderIndex = 0;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                SpaceMaterial space = (SpaceMaterial) baseMaterial;

                long rB = getRandomTime();
                r = r + rB;
                // With 3 spaces and 3 children the step is 750; slots [2,0,1] with jitters 20,
                // -30, 5 give 1620, 70, 855, r = 95, and a duration of 100 + 2250 + 100 + 95 =
                // 2545.
                space.setDelayUpdateTime(
                        delayTime + getSpaceDelayTime(layoutMaterial.getChildSize()) * list.get(orderIndex) + rB);
                orderIndex++;
            }
        }
        duration = delayTime + list.size() * getSpaceDelayTime(layoutMaterial.getChildSize()) + 100 + r;

    }

    @Override
    public void buildAboutAnimate() {

        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);

            if (baseMaterial instanceof SpaceMaterial) {

                AnimateMaterial animateMaterial = new AnimateMaterial();
                Path inCurve = new Path();
                // The second moveTo sets the start at (0.1,1); the curve drops to (0.1,0), runs to
                // (1,0) and is closed.
                inCurve.moveTo(0, 1);
                inCurve.moveTo(0.1f, 1f);
                inCurve.lineTo(0.1f, 0f);
                inCurve.lineTo(1f, 0f);
                inCurve.close();

                CurveAnimator curveAnimator = new CurveAnimator(inCurve, CurveAnimator.CurveType.ALPHA);
                curveAnimator.setStartTime(0);
                curveAnimator.setEndTime(1000);
                curveAnimator.setValueRange(1f);
                curveAnimator.buildCurve();
                // Only the start value is set here.
                curveAnimator.setStartValue(0f);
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
