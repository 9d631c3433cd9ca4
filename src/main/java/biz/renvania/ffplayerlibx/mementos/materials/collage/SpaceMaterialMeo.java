/*
 * Memento for a single collage space: a name, a delay value, and nested style and decoration
 * mementos. Both nested fields use base or abstract types, so any subclass, such as
 * DrawingSpaceStyleMeo or the bitmap and colour decorations, can be stored here, and each carries
 * its own factory method for its concrete type. instanceMaterialObject returns a new SpaceMaterial
 * with none of these values applied.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 空间素材Meo
 */
public class SpaceMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    /**
     * The delay defaults to 0. The nested mementos below default to null and are stored by
     * reference.
     */
    private long delayUpdateTime;
    private String spaceName;

    private BaseSpaceStyleMeo spaceStyleMeo;

    private SpaceDrawDecorateMeo spaceDrawDecorateMeo;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new SpaceMaterial();
    }

    public long getDelayUpdateTime() {
        return delayUpdateTime;
    }

    public SpaceDrawDecorateMeo getSpaceDrawDecorateMeo() {
        return spaceDrawDecorateMeo;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public BaseSpaceStyleMeo getSpaceStyleMeo() {
        return spaceStyleMeo;
    }

    public void setDelayUpdateTime(long delayUpdateTime) {
        this.delayUpdateTime = delayUpdateTime;
    }

    public void setSpaceDrawDecorateMeo(SpaceDrawDecorateMeo spaceDrawDecorateMeo) {
        this.spaceDrawDecorateMeo = spaceDrawDecorateMeo;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public void setSpaceStyleMeo(BaseSpaceStyleMeo spaceStyleMeo) {
        this.spaceStyleMeo = spaceStyleMeo;
    }
}
