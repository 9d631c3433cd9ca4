/*
 * Staggers each SpaceMaterial child's delay update time in child order and gives each one a fade
 * IN animation loaded from an asset path. The step between spaces comes from the base class and
 * depends on the layout's child count. Duration is the time after the last step plus 2400 ms.
 */
package mobi.alriro.collagequick.materials.template;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

public class FadeOrderBuilder extends LayoutTemplateBuilder {
    public FadeOrderBuilder(MyLayoutMaterial layoutMaterial) {
        super(layoutMaterial);
    }

    @Override
    protected long getLargeDelayTime() {
        return 850;
    }

    @Override
    protected long getMediumDelayTime() {
        return 600;
    }

    @Override
    protected long getSmallDelayTime() {
        return 500;
    }

    @Override
    public void buildAboutTime() {
        // Starts at 100; each space takes the current value before the step is added. For 3
        // children that are all spaces the step is 850, giving 100, 950, 1800; the loop ends at
        // 2650 and the duration is 5050.
        long delayTime = getFirstSpaceDelayTime();
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);

            if (baseMaterial instanceof SpaceMaterial) {
                SpaceMaterial space = (SpaceMaterial) baseMaterial;
                space.setDelayUpdateTime(delayTime);

                // The step depends on all children of the layout, not only the spaces.
                delayTime += getSpaceDelayTime(layoutMaterial.getChildSize());
            }
        }

        //预留给 animation 2秒加delay的时间
        duration = delayTime + 2400;
    }

    @Override
    public void buildAboutAnimate() {
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);

            if (baseMaterial instanceof SpaceMaterial) {
                AnimateMaterial animateMaterial = new AnimateMaterial();
                // The animation built from the asset path is the one added to the space.
                baseMaterial.addMaterial(animateMaterial.buildAnimateFromPath(AnimateMaterial.AnimationType.IN, "animate/curve_anim/fade"));
            }
        }
    }

    @Override
    public void buildAboutEffect() {

    }
}
