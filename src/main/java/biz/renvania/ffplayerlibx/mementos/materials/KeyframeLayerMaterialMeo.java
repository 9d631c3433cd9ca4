/*
 * Adds no fields of its own; a keyframe layer material is rebuilt from the shared state, starting
 * from a new, argument-free instance.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a keyframe layer material.
 */
public class KeyframeLayerMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;


    @Override
    public BaseMaterial instanceMaterialObject() {
        return new KeyframeLayerMaterial();
    }
}
