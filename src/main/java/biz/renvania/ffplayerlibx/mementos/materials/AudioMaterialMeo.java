package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of an audio material (its track is in the media part memento).
 */
public class AudioMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;


    @Override
    public BaseMaterial instanceMaterialObject() {
        return new AudioMaterial();
    }
}
