/*
 * Works out how long a layout-based collage project runs and whether it exports as a photo or a
 * video, then stretches its materials to that length. The base class's duration flow calls these
 * hooks: findDurationRange sets the template-derived floor, the two source scans report the
 * longest video and audio, and affirmTime picks the output type and clamps the duration.
 * syncAllMaterialDuration then pushes the chosen duration onto the layout's space materials and
 * onto the root's background video, picture-in-picture video and audio materials. The template
 * length is the only extra state kept in mementos.
 */
package mobi.alriro.collagequick.activity;

import audio.AudioSource;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.mementos.LayoutProjectTimeMeo;
import mobi.alriro.collagequick.mementos.ProjectTimeMeo;

import app.material.BgMaterial;
import app.material.PipMaterial;

public class LayoutProjectTime extends ProjectTime {

    /**
     * Every hook below reads the layout and root materials through this reference, so an instance
     * made with the no-argument constructor needs setMyProjectX before any of them runs.
     */
    private MyProjectX myProjectX;

    private long templateDuration; //排版本身带的时长

    public LayoutProjectTime(MyProjectX myProjectX){
        this.myProjectX = myProjectX;
    }

    public LayoutProjectTime(){

    }

    public void setMyProjectX(MyProjectX myProjectX) {
        this.myProjectX = myProjectX;
    }

    /**
     * 确定自动或不自动
     */
    @Override
    protected void affirmTime(){
        // A manual duration keeps its current value and is only forced to video output and clamped
        // below.
        if(autoTimed) {
            if (maxVideoDuration == 0 && maxAudioDuration == 0) { //没有媒体source
                if (templateDuration == 0){
                    //没有音乐或视频资源，就是图片
                    //默认15秒的时长
                    projectOutType = ProjectOutType.PHOTO;
                    duration = 15000L;
                }else {
                    projectOutType = ProjectOutType.VIDEO;
                    // A template that animates with no media runs three seconds past its own
                    // length, for example 8000 ms becomes 11000 ms.
                    duration = templateDuration + 3000L;
                }
            }else{  //有媒体source
                //默认15秒的时长
                duration = 15000L;
                projectOutType = ProjectOutType.VIDEO;
            }
        }else{
            projectOutType = ProjectOutType.VIDEO;
        }
        //最短不能小于模板本身时长
        if (duration < minDuration){
            duration = minDuration;
        }
        if (duration > maxDuration){
            duration = maxDuration;
        }
    }

    @Override
    protected void findDurationRange() {
        // The template length serves as both the minimum duration and templateDuration, and both
        // are set before the base range calculation runs.
        long templateEndTime = myProjectX.getLayoutMaterial().getTemplate().getDuration();
        minDuration = templateEndTime;
        templateDuration = templateEndTime;
        super.findDurationRange();
    }

    @Override
    protected long getMaxBgAudioSourceTime() { //子项的音频的时长
        // Returns the longest trimmed span (mediaEnd minus mediaStart) among the root's direct
        // children that yield an audio source, or 0 when none do.
        BaseMaterial root = myProjectX.getRootMaterial();

        long maxTime = 0;
        for (int i = 0; i < root.getChildSize(); i++) {
            BaseMaterial child = root.getChild(i);
            AudioSource as = myProjectX.getAudioFromMaterial(child);
            if (as != null){
                long t = (as.getMediaEnd() - as.getMediaStart());
                if (maxTime < t){
                    maxTime = t;
                }
            }
        }

        return maxTime;
    }

    @Override
    protected long getMaxVideoSourceTime() {
        long maxTime = 0;
        BaseMaterial layout = myProjectX.getLayoutMaterial();
        for (int i = 0; i < layout.getChildSize(); i++) {
            BaseMaterial mainChild = layout.getChild(i);
            if(mainChild instanceof SpaceMaterial){
                SpaceMaterial spaceMaterial = (SpaceMaterial)mainChild;
                for (int j = 0; j < spaceMaterial.getChildSize(); j++) {
                    BaseMaterial childMaterial = spaceMaterial.getChild(j);
                    MediaPart mediaPart = childMaterial.getMediaPart();
                    if(mediaPart != null && mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO){
                        // A space's video counts from the space's delay, so a 2000 ms delay with a
                        // 1000 to 5000 ms trim gives 6000 ms.
                        long startTime = spaceMaterial.getDelayUpdateTime();
                        long duration = (mediaPart.getMediaEnd() - mediaPart.getMediaStart());
                        long sourceTime = startTime + duration;
                        if(maxTime < sourceTime){
                            maxTime = sourceTime;
                        }
                    }
                }
            }
        }
        //背景视频与PIP视频
        BaseMaterial root = myProjectX.getRootMaterial();
        // Background materials come from the root's material list and are measured by trimmed
        // length only, with no start offset.
        for (int i = 0; i < root.getMaterialSize(); i++) {
            BaseMaterial material = root.getMaterial(i);
            if(material instanceof BgMaterial){
                MediaPart mediaPart = material.getMediaPart();
                if(mediaPart != null && mediaPart.getMediaPath() != null && mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO){
                    long sourceTime = (mediaPart.getMediaEnd() - mediaPart.getMediaStart());
                    if(maxTime < sourceTime){
                        maxTime = sourceTime;
                    }
                }
            }
        }
        // Picture-in-picture materials come from the root's child list, not its material list, and
        // are likewise measured by trimmed length alone.
        for (int i = 0; i < root.getChildSize(); i++) {
            BaseMaterial material = root.getChild(i);
            if(material instanceof PipMaterial){
                MediaPart mediaPart = material.getMediaPart();
                if(mediaPart != null && mediaPart.getMediaPath() != null && mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO){
                    long sourceTime = (mediaPart.getMediaEnd() - mediaPart.getMediaStart());
                    if(maxTime < sourceTime){
                        maxTime = sourceTime;
                    }
                }
            }
        }
        return maxTime;
    }

    @Override
    protected ProjectTimeMeo instanceCreateMemento() {
        return new LayoutProjectTimeMeo();
    }


    @Override
    public boolean isOutPhoto() {
        // Mirrors the photo branch of affirmTime: true only when there is no video, no audio and
        // no template length.
        return maxVideoDuration == 0 && maxAudioDuration == 0 && templateDuration == 0;
    }

    @Override
    protected void onCreateMemento(ProjectTimeMeo memento) {
        // Only a LayoutProjectTimeMeo, which instanceCreateMemento returns, stores the template
        // length; any other memento type is left as it is.
        if(memento instanceof  LayoutProjectTimeMeo) {
            LayoutProjectTimeMeo layoutProjectTimeMeo = (LayoutProjectTimeMeo)memento;
            layoutProjectTimeMeo.setTemplateDuration(templateDuration);
        }

    }

    @Override
    protected void onRestoreFromMemento(ProjectTimeMeo memento) {
        // Restoring templateDuration keeps isOutPhoto and later affirmTime calls consistent with
        // the saved state.
        if(memento instanceof  LayoutProjectTimeMeo) {
            LayoutProjectTimeMeo layoutProjectTimeMeo = (LayoutProjectTimeMeo)memento;
            templateDuration = layoutProjectTimeMeo.getTemplateDuration();
        }
    }

    @Override
    protected void syncAllMaterialDuration() {
        long time = this.duration;

        //所有的占位材料都到 duration
        //LayoutMaterial
        BaseMaterial layoutMaterial = myProjectX.getLayoutMaterial();
        for (int j = 0; j < layoutMaterial.getChildSize(); j++) {
            BaseMaterial spaceMaterial = layoutMaterial.getChild(j);
            if(spaceMaterial instanceof SpaceMaterial){
                SpaceMaterial sm = (SpaceMaterial)spaceMaterial;
                for (int k = 0; k < sm.getChildSize(); k++) {
                    BaseMaterial part = sm.getChild(k);
                    // Each part and its media part end at the project duration, so every
                    // placeholder stays visible for the whole output.
                    part.setEndTime(time);
                    if(part.getMediaPart() != null){
                        part.getMediaPart().setEndTime(time);
                    }
                }
                sm.setEndTime(time);
            }
        }
        layoutMaterial.setEndTime(time);

        //背景的视频
        //音频
        //pip视频
        BaseMaterial rootMaterial = myProjectX.getRootMaterial();

        for (int i = 0; i < rootMaterial.getMaterialSize(); i++) {
            BaseMaterial material = rootMaterial.getMaterial(i);
            // Only background materials holding video are retimed to span 0 to the duration; a
            // background without video keeps its times.
            if(material instanceof BgMaterial){
                MediaPart mediaPart = material.getMediaPart();
                if(mediaPart != null && mediaPart.getMediaPath() != null && mediaPart.getMediaPath().getMediaType()== MediaPath.MediaType.VIDEO){
                    material.setStartTime(0);
                    material.setEndTime(time);
                }
            }
        }

        // Audio materials are gathered during the scan and retimed only after it ends, each set to
        // run from 0 to the duration.
        List<AudioMaterial> audioMaterials = new ArrayList<>();
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial material = rootMaterial.getChild(i);
            if(material instanceof AudioMaterial){
                audioMaterials.add((AudioMaterial)material);
            }
            if(material instanceof PipMaterial){
                MediaPart mediaPart = material.getMediaPart();
                // As with the background, a picture-in-picture material is retimed to span the
                // whole project only when it holds video.
                if(mediaPart != null && mediaPart.getMediaPath() != null && mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO){
                    material.setStartTime(0);
                    material.setEndTime(time);
                }
            }
        }

        for (AudioMaterial audioMaterial : audioMaterials) {
            if (audioMaterial != null) {
                audioMaterial.setStartTime(0);
                audioMaterial.setEndTime(time);
            }
        }

    }
}
