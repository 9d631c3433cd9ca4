/*
 * Project timing for scrapbook projects, computed from the direct children of the
 * ScrapBookProjectX root material. Two scans report the longest video source and the longest audio
 * among those children, and with both at zero the project counts as a photo. affirmTime picks the
 * output type and duration, and syncAllMaterialDuration stretches every child and the root to that
 * duration. The memento hooks store and restore nothing.
 */
package mobi.alriro.collagequick.activity;

import audio.AudioSource;

import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import app.material.PipMaterial;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.mementos.ProjectTimeMeo;

public class ScrapBookProjectTime extends ProjectTime {
    private ScrapBookProjectX myProjectX;

    public ScrapBookProjectTime(ScrapBookProjectX projectX) {
        this.myProjectX = projectX;
    }

    @Override
    protected void findDurationRange() {
        // minDuration starts at 0 before the base range computation runs.
        minDuration = 0;
        super.findDurationRange();
    }

    @Override
    public boolean isOutPhoto() {
        //没有音频和视频，默认就是照片
        return maxVideoDuration == 0 && maxAudioDuration == 0;
    }

    @Override
    protected void affirmTime() {
        // Without autoTimed, the current duration is kept and the output is always video; only the
        // clamp below can change it.
        if (!autoTimed) {
            projectOutType = ProjectOutType.VIDEO;
        } else {
            // With autoTimed, the duration is 15000 ms in both branches; only the output type
            // depends on whether any video or audio exists.
            if (maxVideoDuration == 0 && maxAudioDuration == 0) {
                //没有音频和视频，默认就是照片
                projectOutType = ProjectOutType.PHOTO;
                duration = 15000L;
            } else {
                //给默认时长，输出为视频
                duration = 15000L;
                projectOutType = ProjectOutType.VIDEO;
            }
        }


        //时长不能小于最小时长
        if (duration < minDuration) {
            duration = minDuration;
        }
        //时长不能超过最大时长
        if (duration > maxDuration) {
            duration = maxDuration;
        }
    }


    @Override
    protected long getMaxVideoSourceTime() {
        long maxTime = 0;
        BaseMaterial rootMaterial = myProjectX.getRootMaterial();

        // Only direct children of the root are scanned, and children without a media part are
        // skipped; with no video child the result is 0.
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial childMaterial = rootMaterial.getChild(i);
            MediaPart mediaPart = childMaterial.getMediaPart();
            if (mediaPart == null) {
                continue;
            }

            if (mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                long time = mediaPart.getMediaSource().getDuration();
                if (maxTime < time) {
                    maxTime = time;
                }
            }
        }

        return maxTime;
    }


    @Override
    protected long getMaxBgAudioSourceTime() {
        long maxTime = 0;
        BaseMaterial rootMaterial = myProjectX.getRootMaterial();

        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial childMaterial = rootMaterial.getChild(i);
            // Each child's audio is looked up through the project, so any child type that yields
            // an AudioSource counts; 0 means no audio was found.
            AudioSource audioSource = myProjectX.getAudioFromMaterial(childMaterial);

            if (audioSource != null) {
                long time = audioSource.getSourcePart().getDuration();
                if (maxTime < time) {
                    maxTime = time;
                }
            }
        }

        return maxTime;
    }


    /**
     * 同步所有素材的时长
     */
    @Override
    protected void syncAllMaterialDuration() {
        long mDur = duration;

        BaseMaterial rootMaterial = myProjectX.getRootMaterial();
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial childMaterial = rootMaterial.getChild(i);
            // First pass: every child, its media part when present, and the root get the same end
            // time.
            childMaterial.setEndTime(mDur);
            if (childMaterial.getMediaPart() != null) {
                childMaterial.getMediaPart().setEndTime(mDur);
            }
        }
        rootMaterial.setEndTime(mDur);

        // Second pass: collects audio materials to handle last, and resets video PipMaterial
        // children to start at 0 and end at the duration.
        rootMaterial = myProjectX.getRootMaterial();
        List<AudioMaterial> audioMaterials = new ArrayList<AudioMaterial>();
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial childMaterial = rootMaterial.getChild(i);
            if (childMaterial instanceof AudioMaterial) {
                //音频最后处理
                audioMaterials.add((AudioMaterial) childMaterial);
            }

            if (childMaterial instanceof PipMaterial) {
                MediaPart md = childMaterial.getMediaPart();
                //如果是视频，起始时间要设定成0
                if (md != null && md.getMediaPath() != null) {
                    if (md.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                        childMaterial.setStartTime(0);
                        childMaterial.setEndTime(mDur);
                    }
                }
            }
        }

        // Audio materials are pinned to the full range from 0 to the duration after all other
        // children.
        for (AudioMaterial audioMaterial : audioMaterials) {
            if (audioMaterial != null) {
                audioMaterial.setStartTime(0);
                audioMaterial.setEndTime(mDur);
            }
        }
    }

    @Override
    protected void onRestoreFromMemento(ProjectTimeMeo projectTimeMeo) {

    }

    @Override
    protected ProjectTimeMeo instanceCreateMemento() {
        return null;
    }

    @Override
    protected void onCreateMemento(ProjectTimeMeo projectTimeMeo) {

    }
}
