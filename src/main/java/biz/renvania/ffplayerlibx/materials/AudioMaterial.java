/*
 * An audio material on the timeline that keeps no state of its own and does nothing per frame or
 * when its children change. It only supplies its own instance and AudioMaterialMeo type for
 * cloning and mementos, and narrows the return types of splitByTime and clone.
 */
package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.AudioMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 音频素材
 */
public class AudioMaterial extends MaterialGroup {
    @Override
    protected void onIniMaterial() {

    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new AudioMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new AudioMaterialMeo();
    }

    /**
     * Double dispatch: this is how the visitor learns the material is audio, through
     * onAudioMaterial.
     */
    @Override
    protected void onAcceptAction(MaterialVisitor2 videoMaterialActions) {
        videoMaterialActions.onAudioMaterial(this);
    }

    @Override
    protected void onChangedChildCount() {

    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    public AudioMaterial splitByTime(long time) {
        return (AudioMaterial) super.splitByTime(time);
    }

    @Override
    public AudioMaterial clone() {
        return (AudioMaterial) super.clone();
    }
}
