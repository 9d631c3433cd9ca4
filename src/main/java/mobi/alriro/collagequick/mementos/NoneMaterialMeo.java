/*
 * Texture memento with no fields of its own; instanceMaterialObject narrows its return type to
 * NoneMaterial and creates a new one each call.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.mementos.materials.TextureMaterialMeo;

import mobi.alriro.collagequick.materials.NoneMaterial;

public class NoneMaterialMeo extends TextureMaterialMeo {
    private static final long serialVersionUID = 1L;

    @Override
    public NoneMaterial instanceMaterialObject() {
        return new NoneMaterial();
    }
}
