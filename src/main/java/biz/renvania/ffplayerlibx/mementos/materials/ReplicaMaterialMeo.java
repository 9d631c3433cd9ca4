/*
 * Carries only the shared material state and rebuilds a replica material, made with no arguments,
 * as the starting object.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.ReplicaMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a replica material.
 */
public class ReplicaMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;


    @Override
    public BaseMaterial instanceMaterialObject() {
        return new ReplicaMaterial();
    }
}
