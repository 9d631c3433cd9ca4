/*
 * Presents one video file as a texture source backed by two pooled decoders: the MC decoder
 * (MCVideoSource) is preferred, and the FF decoder (FFVideoSource) is used when CPU decoding is
 * forced or the MC decoder reports a decoding failure. Cached size and timing come from a pooled
 * VideoMetadataSource. bindingSource takes the MC decoder and, only when it is not in use, the FF
 * one. Seek, read, play time, target time, EOS and destroy state all consult isUseMediaCoder on
 * every call, so they switch to FF as soon as MC fails. The keyframe interval learned by MC is
 * handed to FF decoders created later.
 */
package biz.renvania.ffplayerlibx.medias.sources.virtuals;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.sources.FFVideoSource;
import biz.renvania.ffplayerlibx.medias.sources.MCVideoSource;
import biz.renvania.ffplayerlibx.medias.sources.MediaSourcePool;

public class VideoSourceVir extends VirtualTextureSource {

    private final MediaSourcePool pool = MediaSourcePool.getPool();

    private FFVideoSource ffVideoSource;  //ffmpeg解码器
    private MCVideoSource mcVideoSource;  //mediacoder解码器
    private boolean allowMCReadDelay = true;  //是否允许mediacoder的读取延迟
    private boolean forceUseCPUDecode = false;   //是否强制使用CPU解码
    /**
     * -1 means unknown; it is filled by the MC decoder's listener and passed to any FF decoder
     * created afterward.
     */
    private long keyFrameInterval = -1;

    private final SyncTimestamp mcSyncTime = new SyncTimestamp();

    @Override
    protected void onDataSource(MediaPath mediaPath) {
        VideoMetadataSource videoMetadataSource = pool.getVideoMetadataSource(mediaPath);
        if (videoMetadataSource == null) {
            return;
        }
        totalTime = videoMetadataSource.getTotalTime();
        frameWidth = videoMetadataSource.getFrameWidth();
        frameHeight = videoMetadataSource.getFrameHeight();
        rotate = videoMetadataSource.getRotate();
        frameCount = videoMetadataSource.getFrameCount();
        waitTime = videoMetadataSource.getWaitTime();
        frameRate = videoMetadataSource.getFrameRate();
    }

    @Override
    public void updateSourceExistState() {
        super.updateSourceExistState();
        if (isSourceNotExist()) {
            return;
        }
        onDataSource(mediaPath);
    }

    /**
     * 创建源
     */
    private synchronized void checkFFSource() {
        if (isSourceNotExist()) {
            // 路径不存在，就不创建源
            return;
        }
        // 防止重复创建
        if (ffVideoSource == null || ffVideoSource.isDestroy()) {
            FFVideoSource tmpFFVideoSource = pool.getFFVideoSource(mediaPath);
            if (tmpFFVideoSource != null){
                tmpFFVideoSource.setRenderRequest(renderRequest);
                tmpFFVideoSource.setKeyFrameInterval(keyFrameInterval);
                ffVideoSource = tmpFFVideoSource;
            }
        }
    }

    @Override
    public void bindingSource() {
        if (isSourceNotExist()) {
            // 路径不存在，就不创建源
            return;
        }
        if (mcVideoSource == null || mcVideoSource.isDestroy()) {
            MCVideoSource tmpMcVideoSource = pool.getMCVideoSource(mediaPath, getFrameWidth(), getFrameHeight());

            if (tmpMcVideoSource != null){

                tmpMcVideoSource.setAllowReadDelay(allowMCReadDelay);
                tmpMcVideoSource.setWaitTime(getWaitTime());
                // While the interval is unknown, the MC decoder reports it through this listener.
                // The stored value then reaches FF decoders in checkFFSource.
                if (keyFrameInterval == -1) {
                    tmpMcVideoSource.setKeyframeIntervalListener(newInterval -> keyFrameInterval = newInterval);
                } else {
                    tmpMcVideoSource.setKeyFrameInterval(keyFrameInterval);
                }
                mcVideoSource = tmpMcVideoSource;
            }
        }


        if (mcVideoSource != null) {
            // The render request is reattached on every bind because freeSource detaches it.
            mcVideoSource.setRenderRequest(renderRequest);
        }

        // For example, with forceUseCPUDecode set, or after MC reports a decoding failure, the FF
        // decoder is created here as well.
        if (!isUseMediaCoder()) {
            // 如果是ff解码，那么就创建ff解码源
            checkFFSource();
        }
    }

    @Override
    public void freeSource() {
        //释放资源
        if (mcVideoSource != null) {
            mcVideoSource.setRenderRequest(null);
            pool.freeMediaSource(mcVideoSource);
        }
        if (ffVideoSource != null) {
            pool.freeMediaSource(ffVideoSource);
        }

        mcVideoSource = null;
        ffVideoSource = null;
    }

    @Override
    protected long onSeekByTime(SyncTimestamp timestamp) {
        mcSyncTime.setTimestamp(timestamp.getTimestamp());
        long readTime = timestamp.getTimestamp();
        // Local copies keep a concurrent freeSource that nulls the field from causing a failure
        // between the null check and the call.
        MCVideoSource mcVideoSource = this.mcVideoSource;
        if (isUseMediaCoder()) {   //判断是否使用mediacoder解码器
            if (mcVideoSource != null) {
                readTime = mcVideoSource.seekByTime(timestamp);
            }
        } else {
            checkFFSource();
            FFVideoSource ffVideoSource = this.ffVideoSource;
            if (ffVideoSource != null) {
                long ffReadTimestamp = ffVideoSource.seekByTime(timestamp);
                if (ffReadTimestamp >= 0) {
                    readTime = ffReadTimestamp;
                }
            }
        }

        return readTime;
    }

    @Override
    protected long onReadFrame(SyncTimestamp timestamp) {
        long readTime = timestamp.getTimestamp();

        mcSyncTime.setTimestamp(timestamp.getTimestamp());

        if (isUseMediaCoder()) { // 判断是否使用mediacoder解码器
            readTime = runReadFrame(timestamp);
        } else {
            checkFFSource();
            FFVideoSource ffVideoSource = this.ffVideoSource;
            if (ffVideoSource != null) {
                long ffReadTimestamp = ffVideoSource.readFrame(timestamp);
                if (ffReadTimestamp >= 0) {
                    readTime = ffReadTimestamp;
                }
            }
        }


        if (readTime < 0) {
            readTime = timestamp.getTimestamp();
        }
        return readTime;
    }


    /**
     * True before any MC decoder exists, so an unbound instance counts as using MC unless CPU
     * decoding is forced.
     */
    private boolean isUseMediaCoder() {
        return !forceUseCPUDecode && (mcVideoSource == null || !mcVideoSource.isDecodingFail());
    }


    @Override
    public void readFrame(long timestamp, byte[][] data) {
        checkFFSource();
        if (ffVideoSource != null) {
            ffVideoSource.readFrame(timestamp, data);
        }
    }

    @Override
    public void readFrame(long timestamp, byte[] data) {
        checkFFSource();
        if (ffVideoSource != null) {
            ffVideoSource.readFrame(timestamp, data);
        }
    }

    @Override
    public int getLineSize() {
        checkFFSource();
        if (ffVideoSource != null) {
            return ffVideoSource.getLineSize();
        }
        return 0;
    }

    public void setAllowMCReadDelay(boolean allowMCReadDelay) {
        this.allowMCReadDelay = allowMCReadDelay;
    }

    public void setForceUseCPUDecode(boolean forceUseCPUDecode) {
        this.forceUseCPUDecode = forceUseCPUDecode;
    }

    /**
     * Waiting applies only in FF mode. Unwaiting below has no mode check, so a wait begun earlier
     * can still be released after a switch.
     */
    public void ffWaitAt() {
        if (!isUseMediaCoder()) {
            if (ffVideoSource != null) {
                ffVideoSource.waitAt();
            }
        }
    }

    public void ffUnWaitAt() {
        if (ffVideoSource != null) {
            ffVideoSource.unWaitAt();
        }
    }

    // 使用mediacoder解码器读帧
    private long runReadFrame(SyncTimestamp syncTimestamp) {
        long timestamp = -1;   //如果为-1，表示读取失败
        MCVideoSource mcVideoSource = this.mcVideoSource;
        if (mcVideoSource != null) {
            timestamp = mcVideoSource.readFrame(syncTimestamp);
        }
        if (timestamp == -1) {
            timestamp = syncTimestamp.getTimestamp();
        }
        return timestamp;
    }

    @Override
    public long getPlayTime() {
        MCVideoSource mcVideoSource = this.mcVideoSource;
        FFVideoSource ffVideoSource = this.ffVideoSource;

        if (isUseMediaCoder()) {
            if (mcVideoSource != null) {
                playTime = mcVideoSource.getPlayTime();
            }
        } else {
            if (ffVideoSource != null) {
                playTime = ffVideoSource.getPlayTime();
            }
        }
        return playTime;
    }

    @Override
    public SyncTimestamp getTargetTime() {
        if (isUseMediaCoder()) {
            if (mcVideoSource != null) {
                return mcVideoSource.getTargetTime();
            }
        }
        if (ffVideoSource != null) {
            return ffVideoSource.getTargetTime();
        }
        return super.getTargetTime();
    }

    @Override
    public long getTotalTime() {
        if (totalTime == 0) {
            checkFFSource();
        }
        if (ffVideoSource == null) {
            return totalTime;
        }
        return ffVideoSource.getTotalTime();
    }

    @Override
    public double getWaitTime() {
        if (waitTime == 0) {
            checkFFSource();
        }
        if (ffVideoSource == null) {
            return waitTime;
        }
        return ffVideoSource.getWaitTime();
    }

    @Override
    public float getFrameRate() {
        if (frameRate == 0) {
            checkFFSource();
        }
        if (ffVideoSource == null) {
            return frameRate;
        }
        return ffVideoSource.getFrameRate();
    }

    @Override
    public long getFrameCount() {
        if (frameCount == 0) {
            checkFFSource();
        }
        if (ffVideoSource == null) {
            return frameCount;
        }
        return ffVideoSource.getFrameCount();
    }

    @Override
    public GLTexture getGlTexture() {
        if (isSourceNotExist()) {
            return null;
        }
        if (mcVideoSource == null) {
            return null;
        }
        if (isUseMediaCoder()) {
            return mcVideoSource.getGlTexture();
        } else {
            if (ffVideoSource != null) {
                return ffVideoSource.getGlTexture();
            }
        }
        return mcVideoSource.getGlTexture();
    }

    @Override
    public int getFrameWidth() {
        if (ffVideoSource != null) {
            return ffVideoSource.getFrameWidth();
        }
        return frameWidth;
    }

    @Override
    public int getFrameHeight() {
        if (ffVideoSource != null) {
            return ffVideoSource.getFrameHeight();
        }
        return frameHeight;
    }

    @Override
    public int getRotate() {
        if (ffVideoSource != null) {
            return ffVideoSource.getRotate();
        }
        return rotate;
    }

    @Override
    public boolean isEos() {
        if (isUseMediaCoder()) {
            if (mcVideoSource != null) {
                return mcVideoSource.isEos();
            }
        }
        if (ffVideoSource != null) {
            return ffVideoSource.isEos();
        }
        return super.isEos();
    }

    @Override
    public boolean isDestroy() {
        if (isUseMediaCoder()) {
            if (mcVideoSource != null) {
                return mcVideoSource.isDestroy();
            }
        }
        if (ffVideoSource != null) {
            return ffVideoSource.isDestroy();
        }
        return super.isDestroy();
    }

    @Override
    protected void onDestroy() {
        if (mcVideoSource != null) {
            pool.freeMediaSource(mcVideoSource);
        }
        mcVideoSource = null;
        if (ffVideoSource != null) {
            pool.freeMediaSource(ffVideoSource);
        }
        ffVideoSource = null;
    }

    @Override
    public String toString() {
        return super.toString() +
                " \n mcVideoSource:{" +
                ((mcVideoSource != null) ? mcVideoSource : "") +
                "}";
    }
}
