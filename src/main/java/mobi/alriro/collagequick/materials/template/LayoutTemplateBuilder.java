/*
 * Base for layout template builders: subclasses set per-space delays and animations on the shared
 * layout and store their total time in duration. After the build steps, endBuild copies duration
 * into the layout's template, so it must be called last. removeBuild undoes a build by zeroing
 * every space's delay and removing all AnimateMaterials from each space.
 */
package mobi.alriro.collagequick.materials.template;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

import o.TemplateBuilder;

public abstract class LayoutTemplateBuilder implements TemplateBuilder {

    /**
     * The layout whose SpaceMaterial children are changed by every build step.
     */
    protected MyLayoutMaterial layoutMaterial;
    /**
     * Stays 0 until a subclass step sets it; endBuild writes whatever value is here.
     */
    protected long duration;

    public LayoutTemplateBuilder(MyLayoutMaterial layoutMaterial) {
        this.layoutMaterial = layoutMaterial;
    }

    protected abstract long getLargeDelayTime();

    protected abstract long getMediumDelayTime();

    protected abstract long getSmallDelayTime();

    /**
     * 1 to 3 children use the large delay, 4 to 8 medium, 9 or more small; 0 or fewer also gets
     * large. For example 5 gives medium.
     */
    protected long getSpaceDelayTime(int spaceCount){
        if (spaceCount <= 3){
            return getLargeDelayTime();
        }else if (spaceCount <= 8){
            return  getMediumDelayTime();
        }else {
            return getSmallDelayTime();
        }
    }

    /**
     * Delay of the first space in the staggered builders.
     */
    protected long getFirstSpaceDelayTime(){
        return 100;
    }

    @Override
    public void endBuild() {
        layoutMaterial.getTemplate().setDuration(duration);
    }

    @Override
    public void removeBuild() {
        // First pass clears the stagger so spaces update with no delay.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                SpaceMaterial space = (SpaceMaterial) baseMaterial;
                space.setDelayUpdateTime(0);
            }
        }

        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                // Animations are collected before deleting because removing while indexing by j
                // would shift later materials and skip some.
                List<BaseMaterial> list = new ArrayList<>();
                for (int j = 0; j < baseMaterial.getMaterialSize(); j++) {
                    BaseMaterial mat = baseMaterial.getMaterial(j);
                    if (mat instanceof AnimateMaterial){
                        list.add(mat);
                    }
                }

                for (BaseMaterial mat : list){
                    baseMaterial.delMaterial(mat);
                }

            }
        }
    }
}
