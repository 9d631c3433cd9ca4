package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import app.material.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a text holder: a picture-in-picture memento (alpha, blend mode) that rebuilds a text
 * holder.
 */
public class TextWrapperMeo extends PIPWrapperMeo {
    private static final long serialVersionUID = 1L;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new TextMaterial();
    }
}
