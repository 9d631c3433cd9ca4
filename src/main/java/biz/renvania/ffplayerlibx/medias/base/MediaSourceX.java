/*
 * Base decoding source tracking its path, the last decoded position and the end-of-stream,
 * decode-failure, missing-file and destroyed flags. seekByTime and readFrame wrap the subclass's
 * onSeekByTime and onReadFrame. They short-circuit for a missing file or at end of stream, and
 * record the position only when the result is non-negative. setDataSource must be called first,
 * since the existence check reads mediaPath.
 */
package biz.renvania.ffplayerlibx.medias.base;

import biz.renvania.ffplayerlibx.SyncTimestamp;

public abstract class MediaSourceX {

    protected static int createNumber;

    protected int id;

    protected float frameRate;

    protected long frameCount;

    protected long totalTime;

    /**
     * -1 means nothing has been read or seeked yet, which turns off the precision shortcut in
     * seekByTime.
     */
    protected long playTime = -1;

    protected double waitTime;

    protected MediaPath mediaPath;

    private SyncTimestamp targetTime = new SyncTimestamp();

    private boolean isDecodingFail;

    private boolean isEos;
    private boolean isDestroy = false;
    private boolean isSourceNotExist;
    private long seekTimePrecision = 100;


    protected MediaSourceX() {
        // Ids start at 0 and come from a static counter shared by all sources.
        id = createNumber;
        createNumber++;
    }

    public void setDataSource(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
        updateSourceExistState();
        // For a missing file the old end-of-stream and failure flags stay as they were and
        // onDataSource is not called.
        if (isSourceNotExist) {
            return;
        }
        isEos = false;
        isDecodingFail = false;
        onDataSource(mediaPath);
    }

    public void updateSourceExistState() {
        // Needs a non-null mediaPath, which destroy sets to null.
        isSourceNotExist = !mediaPath.existLocal();
    }

    public long seekByTime(SyncTimestamp targetTime) {
        this.targetTime = targetTime;
        long time = targetTime.getTimestamp();
        // A missing source echoes the target time as if the seek had succeeded.
        if (isSourceNotExist) {
            return time;
        }
        // Any seek clears end of stream, so readFrame can decode again.
        isEos = false;

        // Example with precision 100 and playTime 2000: target 2080 returns 2000 without decoding,
        // while target 2150 seeks.
        if (Math.abs(time - playTime) <= seekTimePrecision && playTime != -1) {
            return playTime;
        }

        long length = onSeekByTime(targetTime);
        // A negative result leaves playTime unchanged but is still returned to the caller.
        if (length >= 0) {
            playTime = length;
        }

        return length;
    }

    public long readFrame(SyncTimestamp targetTime) {
        this.targetTime = targetTime;
        if (isSourceNotExist) {
            return targetTime.getTimestamp();
        }
        // At end of stream, -1 is returned without calling the subclass.
        if (isEos) {
            return -1;
        }
        long seekTime = onReadFrame(targetTime);
        if (seekTime >= 0) {
            playTime = seekTime;
        }
        return seekTime;
    }

    public boolean isDecodingFail() {
        return isDecodingFail;
    }

    protected void setDecodingFail(boolean decodingFail) {
        isDecodingFail = decodingFail;
    }

    public synchronized void destroy() {
        mediaPath = null;
        isEos = true;
        // playTime becomes 0, not -1. End of stream is set so that readFrame returns -1
        // afterwards.
        playTime = 0;
        isDestroy = true;
        onDestroy();
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public long getPlayTime() {
        return playTime;
    }

    public SyncTimestamp getTargetTime() {
        return targetTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public double getWaitTime() {
        return waitTime;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public long getFrameCount() {
        return frameCount;
    }

    public MediaPath getMediaPath() {
        return mediaPath;
    }

    public boolean isSourceNotExist() {
        return isSourceNotExist;
    }

    public boolean isEos() {
        return isEos;
    }

    protected void setEos(boolean isEos) {
        this.isEos = isEos;
    }

    public void setSeekTimePrecision(long seekTimePrecision) {
        this.seekTimePrecision = seekTimePrecision;
    }

    public long getSeekTimePrecision() {
        return seekTimePrecision;
    }

    protected abstract void onDestroy();

    protected abstract void onDataSource(MediaPath mediaPath);

    protected abstract long onSeekByTime(SyncTimestamp targetTime);

    protected abstract long onReadFrame(SyncTimestamp targetTime);

    @Override
    public String toString() {
        return getClass().getSimpleName() + " id=" + id + " mediaPath=" + mediaPath;
    }
}
