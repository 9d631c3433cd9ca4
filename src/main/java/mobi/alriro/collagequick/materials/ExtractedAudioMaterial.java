/*
 * Audio material for extracted audio. Its overrides narrow the return types of splitByTime and
 * clone, and make cloning produce this same class.
 */
package mobi.alriro.collagequick.materials;

import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 提取到的音频素材实体
 */

public class ExtractedAudioMaterial extends AudioMaterial {

    @Override
    public ExtractedAudioMaterial splitByTime(long ms) {
        return (ExtractedAudioMaterial) super.splitByTime(ms);
    }

    @Override
    public ExtractedAudioMaterial clone() {
        return (ExtractedAudioMaterial) super.clone();
    }

    /**
     * Returns null here, where the other materials return their own memento type.
     */
    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return null;
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new ExtractedAudioMaterial();
    }
}
