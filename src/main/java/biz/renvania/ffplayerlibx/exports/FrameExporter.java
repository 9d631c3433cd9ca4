/*
 * Steps through project time for export. Each nextFrame call returns the current timestamp and
 * advances by a fixed 23. While the timestamp is within the root duration, refreshMaterials
 * collects the media parts the root material reports for that time. It deactivates the parts that
 * dropped out, activates the new or inactive ones, flushes the cached textures and pushes the time
 * into the material tree. releaseAll deactivates everything still held.
 */
package biz.renvania.ffplayerlibx.exports;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import render.RenderConfig;

import activation.MediaActivation;

import actions.MaterialCollector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 帧导出器
 * 用于导出视频帧
 */
public class FrameExporter {

    private ProjectX project;

    private PlayTime exportContext;
    private double currentTime;
    private double frameInterval;

    private MaterialCollector materialVisitor;
    /**
     * Parts activated at the previous step; copy-on-write lets releaseAll iterate it while a
     * refresh replaces it.
     */
    private final List<MediaPart> exportedMedia;

    public FrameExporter(ProjectX projectX) {
        project = projectX;
        frameInterval = 23;

        materialVisitor = new MaterialCollector();
        exportedMedia = new CopyOnWriteArrayList<>();
        exportContext = new PlayTime();
        // Export time is driven with audio sync.
        exportContext.setSyncType(PlayTime.SyncType.AUDIO);
    }

    private void activateMedia(MediaPart mediaPart) {
        MediaData mediaData = mediaPart.getMediaData();
        if (mediaData instanceof MediaActivation) {
            MediaActivation mediaActivation = (MediaActivation) mediaData;
            mediaActivation.activate();
        }
    }

    private void deactivateMedia(MediaPart mediaPart) {
        MediaData mediaData = mediaPart.getMediaData();
        if (mediaData instanceof MediaActivation) {
            MediaActivation mediaActivation = (MediaActivation) mediaData;
            mediaActivation.deactivate();
        }
    }

    //更新素材资源
    private synchronized void refreshMaterials() {
        // The method lock and the list lock together serialise refreshes against other code that
        // locks the list.
        synchronized (exportedMedia) {
            BaseMaterial rootMaterial = project.getRootMaterial();
            materialVisitor.reset(exportContext);
            rootMaterial.acceptAction(materialVisitor);
            List<MediaPart> matMediaPartList = materialVisitor.getCollected();
            //依次将已启动的资源释放
            for (MediaPart mediaPart : exportedMedia) {
                if (!matMediaPartList.contains(mediaPart)) {
                    //反激活资源
                    deactivateMedia(mediaPart);
                }
            }
            for (MediaPart mediaPart : matMediaPartList) {
                // A part that was held but is no longer active is activated again.
                if (exportedMedia.contains(mediaPart) && mediaPart.getMediaData().isActive()) {
                    //Nothing
                } else {
                    activateMedia(mediaPart);
                }
            }
            //清掉所有纹理的缓存
            RenderConfig.getInstance().flush();
            //清空历史资料
            exportedMedia.clear();
            //添加
            exportedMedia.addAll(matMediaPartList);
            exportContext.setPlaying(true);
            exportContext.setExport(true);
            // Marks the context as playing and exporting before the root material receives the new
            // time.
            rootMaterial.updatePlayTime(exportContext);
        }
    }

    public void releaseAll() {
        for (MediaPart mediaPart : exportedMedia) {
            // After this the list is empty, so the next refresh activates every part it collects.
            deactivateMedia(mediaPart);
        }
        exportedMedia.clear();
        //清缓存纹理
        RenderConfig.getInstance().flush();
    }

    public long nextFrame() {
        // Returns the time before advancing. Example: successive calls give 0, 23, 46.
        long frameTime = (long) currentTime;
        exportContext.setTimestamp(frameTime);
        // Past the duration the time still advances, but the materials are not refreshed.
        if (currentTime <= project.getRootMaterial().getDuration()) {
            refreshMaterials();
        }
        currentTime += frameInterval;
        return frameTime;
    }
}
