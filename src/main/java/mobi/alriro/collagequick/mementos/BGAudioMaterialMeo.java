/*
 * Memento for the main audio track that adds no fields of its own; its instanceMaterialObject
 * builds a new BGAudioMaterial whenever the material object is requested.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.AudioMaterialMeo;

import mobi.alriro.collagequick.materials.BGAudioMaterial;

/**
 * 主音频元数据对象
 * Main audio meta object
 */
public class BGAudioMaterialMeo extends AudioMaterialMeo {
    private static final long serialVersionUID = 1L;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new BGAudioMaterial();
    }
}
