/*
 * Adds a zoom or zoom-in IN animation, loaded from an asset path chosen at construction, to every
 * SpaceMaterial child and sets the duration to 1000 ms. No delays are set, so all spaces animate
 * together.
 */
package mobi.alriro.collagequick.materials.template;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

public class ZoomBuilder extends LayoutTemplateBuilder {

    /**
     * Fixed by the constructor flag and used for every space.
     */
    private String animatePath;

    public ZoomBuilder(MyLayoutMaterial layoutMaterial, boolean isZoomIn) {
        super(layoutMaterial);

        if (isZoomIn){
            animatePath = "animate/curve_anim/zoom_in";
        }else {
            animatePath = "animate/curve_anim/zoom";
        }
    }

    /**
     * All tiers are 0, and buildAboutTime does not use them.
     */
    @Override
    protected long getLargeDelayTime() {
        return 0;
    }

    @Override
    protected long getMediumDelayTime() {
        return 0;
    }

    @Override
    protected long getSmallDelayTime() {
        return 0;
    }

    /**
     * Left empty, so the spaces keep their current delay update times.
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
                baseMaterial.addMaterial(animateMaterial.buildAnimateFromPath(AnimateMaterial.AnimationType.IN, animatePath));
            }
        }

        // Set after the loop, so it is 1000 whether or not any space was found.
        duration = 1000;
    }

    @Override
    public void buildAboutEffect() {

    }
}
