/*
 * Marks the top of a saved materials tree; it adds no fields and rebuilds a new root material as
 * the starting object.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of the project's root material.
 */
public class RootMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new RootMaterial();
    }
}
