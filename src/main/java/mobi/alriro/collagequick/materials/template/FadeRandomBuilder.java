/*
 * Gives each SpaceMaterial child a random slot in a staggered order plus a jitter of -50 to 49 ms,
 * and adds a fade IN animation from an asset path. Slots are a shuffled list 0..n-1, so every slot
 * is used once. The duration covers all slots, 2400 ms more, and the accumulated jitter.
 */
package mobi.alriro.collagequick.materials.template;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

public class FadeRandomBuilder extends  LayoutTemplateBuilder{

    /**
     * Shared by getRandomTime; shuffle uses its own source.
     */
    private Random random = new Random();

    public FadeRandomBuilder(MyLayoutMaterial layoutMaterial) {
        super(layoutMaterial);
    }

    @Override
    protected long getLargeDelayTime() {
        return 800;
    }

    @Override
    protected long getMediumDelayTime() {
        return 600;
    }

    @Override
    protected long getSmallDelayTime() {
        return 500;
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
        // Starts at the first delay and collects every jitter, so it ends as 100 + sum of jitters
        // and feeds the duration.
        long r = delayTime;

        int orderIndex = 0;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                SpaceMaterial space = (SpaceMaterial) baseMaterial;

                long rB = getRandomTime();
                r = r + rB;
                // Delay = 100 + step * slot + jitter. With 2 spaces and 2 children the step is
                // 800; slots [1,0] and jitters 10 and -20 give 910 and 80, r = 90, and a duration
                // of 100 + 1600 + 2400 + 90 = 4190.
                space.setDelayUpdateTime(
                        delayTime + getSpaceDelayTime(layoutMaterial.getChildSize()) * list.get(orderIndex) + rB);
                orderIndex++;
            }
        }
        //预留给 animation 2秒加delay的时间
        duration = delayTime + list.size() * getSpaceDelayTime(layoutMaterial.getChildSize()) + 2400 + r;

    }

    @Override
    public void buildAboutAnimate() {

        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);

            if (baseMaterial instanceof SpaceMaterial) {

                AnimateMaterial animateMaterial = new AnimateMaterial();

                baseMaterial.addMaterial(animateMaterial.buildAnimateFromPath(AnimateMaterial.AnimationType.IN, "animate/curve_anim/fade"));
            }
        }

    }

    @Override
    public void buildAboutEffect() {

    }
}
