/*
 * Steps an export clock through audio time in fixed increments and keeps the sources of the media
 * parts live at each step bound, so audio can be produced for export. Each nextFrame call writes
 * the current time into a SyncTimestamp flagged for audio sync. While that time is inside the root
 * material's duration, updateMaterialTime runs the MediaPartSearcher over the material tree and
 * frees sources of parts that dropped out. It binds sources of parts that newly appeared, then
 * pushes the timestamp into the tree. The active part list is shared between updateMaterialTime
 * and destroy, which frees whatever is still bound.
 */
package biz.renvania.ffplayerlibx.exports;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.utils.MediaPartSearcher;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;
import biz.renvania.ffplayerlibx.medias.sources.MediaSourcePool;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.SourceBuildRequester;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音频导出播放器
 */
public class AudioRecordPlayer {
    //工程
    private ProjectX projectX;
    //播放时间戳
    private SyncTimestamp playTime;
    //音频媒体片段搜索器
    private MediaPartSearcher audioSearcher;

    //当前需要播放的媒体片段
    private final List<MediaPartX> nowPlayParts;

    /**
     * Accumulated export time in milliseconds, kept as a double so a fractional step is not lost;
     * it is only truncated to long when reported.
     */
    private double recordTime;
    //每一帧间隔的毫秒数
    private double waitTime;

    public AudioRecordPlayer(ProjectX projectX) {
        this.projectX = projectX;
        // Fixed step of 23.0 ms per call, so nextFrame returns 0, 23, 46, 69 and so on.
        this.waitTime = 23.0;
        this.audioSearcher = new MediaPartSearcher();

        // A copy-on-write list lets destroy iterate a snapshot without a
        // ConcurrentModificationException if updateMaterialTime replaces the contents at the same
        // time.
        this.nowPlayParts = new CopyOnWriteArrayList<>();
        playTime = new SyncTimestamp();
        playTime.setSyncType(SyncTimestamp.SyncType.AUDIO);//设置同步类型为音频
    }

    /**
     * 播放下一帧
     */
    public long nextFrame() {
        long nowTime = (long) recordTime;//当前时间
        playTime.setTimestamp(nowTime);//更新播放时间
        // Past the root duration the timestamp is still set, but no part search, binding or tree
        // update happens.
        if (recordTime <= projectX.getRootMaterial().getDuration()) {
            updateMaterialTime();//更新素材播放时间
        }
        // The step is added after nowTime is captured, so the first call returns 0.
        recordTime += waitTime;
        return nowTime;
    }

    /**
     * 素材选定后需绑定资源
     *
     * @param mediaPart 要绑定资源的素材
     */
    private void bindingSource(MediaPartX mediaPart) {
        MediaSourceX mediaSource = mediaPart.getSource();
        if (mediaSource instanceof SourceBuildRequester) {
            ((SourceBuildRequester) mediaSource).bindingSource();
        }
    }

    /**
     * 媒体片段不选定了，需释放资源
     *
     * @param mediaPart 要释放资源的素材
     */
    private void freeSource(MediaPartX mediaPart) {
        MediaSourceX mediaSource = mediaPart.getSource();
        if (mediaSource instanceof SourceBuildRequester) {
            ((SourceBuildRequester) mediaSource).freeSource();
        }
    }

    /**
     * 更新要渲染的素材以及当前候选素材的播放时间
     */
    private synchronized void updateMaterialTime() {
        MaterialPart rootMaterial;
        synchronized (nowPlayParts) {
            rootMaterial = projectX.getRootMaterial();
            //选择要播放的素材
            audioSearcher.startSearch(playTime);//播放时间更新当前可用媒体片段
            //遍历素材树搜索媒体片段
            rootMaterial.acceptAction(audioSearcher);
            List<MediaPartX> videoNowList = audioSearcher.getPartLink();
            //卸载不用的资源
            for (MediaPartX mediaPart : nowPlayParts) {
                // Parts active on the previous step but missing from the new search result have
                // their sources freed before new ones are bound.
                if (!videoNowList.contains(mediaPart)) {
                    freeSource(mediaPart);
                }
            }
            for (MediaPartX mediaPart : videoNowList) {
                // Besides new parts, an already active part is bound again when its source reports
                // isDestroy.
                if (!nowPlayParts.contains(mediaPart) || mediaPart.getSource().isDestroy()) {
                    //绑定所有可用的渲染素材资源
                    bindingSource(mediaPart);
                }
            }

            MediaSourcePool.getPool().clearInvalidAudioSource();//音频的

            // The list is replaced so the next step compares against exactly this step's result.
            nowPlayParts.clear();
            nowPlayParts.addAll(videoNowList);

            //设置当前状态为运行，通知全局更新
            playTime.setPlaying(true);
            // Playing and export flags are set before updatePlayTime so the tree receives them
            // together with the new time.
            playTime.setExport(true);//通知为导出使用
            rootMaterial.updatePlayTime(playTime);
        }
    }

    public void destroy() {
        for (MediaPartX mediaPart : nowPlayParts) {
            //卸载不用的资源
            freeSource(mediaPart);
        }
        nowPlayParts.clear();
        MediaSourcePool.getPool().clearInvalidAudioSource();//音频的
    }
}
