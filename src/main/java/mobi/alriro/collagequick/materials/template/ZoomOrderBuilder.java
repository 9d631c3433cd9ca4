package mobi.alriro.collagequick.materials.template;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

/**
 * Spaces come in one after another in child order (the fade-order timing) and each zooms in, with
 * the zoom or zoom-in curve as ZoomBuilder.
 */
public class ZoomOrderBuilder extends FadeOrderBuilder {

    private final String animatePath;

    public ZoomOrderBuilder(MyLayoutMaterial layoutMaterial, boolean isZoomIn) {
        super(layoutMaterial);
        animatePath = isZoomIn ? "animate/curve_anim/zoom_in" : "animate/curve_anim/zoom";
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
    }
}
