package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import app.material.BgMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a background holder (its transform and content, in the wrapper memento).
 */
public class BgWrapperMeo extends MaterialWrapperMeo {
    private static final long serialVersionUID = 1L;


    @Override
    public BaseMaterial instanceMaterialObject() {
        return new BgMaterial();
    }
}
