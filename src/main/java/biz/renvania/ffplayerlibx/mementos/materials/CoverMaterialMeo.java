/*
 * Adds no fields to the shared material state; restoring starts from a new cover material built
 * without arguments.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a cover material.
 */
public class CoverMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;


    @Override
    public BaseMaterial instanceMaterialObject() {
        return new CoverMaterial();
    }
}
