/*
 * Audio material used for background music. It overrides only the two factory hooks, so that
 * mementos and clones keep the BGAudioMaterial types rather than plain audio ones.
 */
package mobi.alriro.collagequick.materials;

import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import mobi.alriro.collagequick.mementos.BGAudioMaterialMeo;

/**
 * 设置BGM的音频素材实体
 */

public class BGAudioMaterial extends AudioMaterial {

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new BGAudioMaterialMeo();
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new BGAudioMaterial();
    }
}
