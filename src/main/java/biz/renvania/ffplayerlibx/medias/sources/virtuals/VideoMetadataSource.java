/*
 * Reads a video file's duration, size, rotation, frame count and frame rate once, when the data
 * source is set, using the platform MediaMetadataRetriever and MediaExtractor. It keeps them as
 * plain fields that VideoSourceVir copies. It never decodes. Seek, read, texture, play-time and
 * line-size calls return 0, null or nothing, and bind, free and destroy do nothing.
 */
package biz.renvania.ffplayerlibx.medias.sources.virtuals;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import java.io.File;

public class VideoMetadataSource extends VirtualTextureSource {

    protected static final String LOG_TAG = "VideoMetadataSource";
    /**
     * Off by default; when set, one summary line is logged after the metadata is read.
     */
    protected boolean isLogFlag = false;

    @Override
    protected void onDataSource(MediaPath mediaPath) {
        if (isSourceNotExist()) {
            return;
        }
        try {
            File file = new File(mediaPath.getPath());
            // A missing file leaves every field untouched.
            if (!file.exists()) {
                return;
            }

            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
            metadataRetriever.setDataSource(mediaPath.getPath());
            // A null duration makes parseInt throw; finally still releases the retriever before
            // the outer catch.
            totalTime = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            String widthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotateStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            try {
                // The frame-count key is only read on API 28 (P) and above, so frameCount stays
                // unchanged on older devices. Failures here are caught locally so that size and
                // rotation are still read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    String countStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                    if (countStr != null) {
                        frameCount = Integer.parseInt(countStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            frameWidth = Integer.parseInt(widthStr);
            frameHeight = Integer.parseInt(heightStr);
            if (rotateStr != null) {
                rotate = Integer.parseInt(rotateStr);
            }
            } finally {
                metadataRetriever.release();
            }

            // 获取帧率
            MediaExtractor extractor = new MediaExtractor();
            try {
            extractor.setDataSource(mediaPath.getPath());
            // Only the first video track is consulted; the loop breaks after it whether or not it
            // carries a frame rate.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                if (!trackFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    continue;
                }
                if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    // waitTime is the per-frame interval in milliseconds, e.g. 25 fps gives 1000 /
                    // 25 = 40.0.
                    frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    // 转成毫秒
                    waitTime = 1000.0 / frameRate;
                }

                break;
            }
            } finally {
                extractor.release();
            }

            if (isLogFlag) {
                Log.i(LOG_TAG, " id : " + id + " -> size : " + frameWidth + " x " + frameHeight
                        + " -> waitTime : " + waitTime + " -> path : " + mediaPath.getPath());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected long onSeekByTime(SyncTimestamp syncTimestamp) {
        return 0;
    }

    @Override
    protected long onReadFrame(SyncTimestamp syncTimestamp) {
        return 0;
    }

    @Override
    public void readFrame(long timestamp, byte[][] data) {
    }

    @Override
    public void readFrame(long timestamp, byte[] data) {
    }

    @Override
    public int getLineSize() {
        return 0;
    }

    @Override
    public long getPlayTime() {
        return 0;
    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }

    @Override
    public double getWaitTime() {
        return waitTime;
    }

    @Override
    public float getFrameRate() {
        return frameRate;
    }

    @Override
    public long getFrameCount() {
        return frameCount;
    }

    @Override
    public GLTexture getGlTexture() {
        return null;
    }

    @Override
    public int getFrameWidth() {
        return frameWidth;
    }

    @Override
    public int getFrameHeight() {
        return frameHeight;
    }

    @Override
    public int getRotate() {
        return rotate;
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void bindingSource() {
    }

    @Override
    public void freeSource() {

    }
}
