/*
 * Memento for a video-layer material that adds no fields to what MaterialPartMeo holds;
 * instanceMaterialObject just returns a new VideoLayerMaterial.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;

public class VideoLayerMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new VideoLayerMaterial();
    }

}
