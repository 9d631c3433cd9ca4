/*
 * Holds a playback timestamp, its sync type (video frame or audio) and five mode flags that
 * several threads read and write. Every setter is synchronized and returns this, so calls can be
 * chained on one object, for example setTimestamp(t).setPlaying(true). clone produces an
 * independent copy that keeps the current values when the original later changes.
 */
package biz.renvania.ffplayerlibx;

/**
 * 描述：轨道同步的时间戳
 * <p>
 * 设置方法是同步的，因为多线程访问同一个对象
 * </p>
 */

public class SyncTimestamp implements Cloneable {


    /**
     * Starts at 0; TimestampConvert passes -1 through unconverted and treats it as an undefined
     * timestamp.
     */
    private long timestamp = 0;
    /**
     * Stays FRAME until setSyncType is called.
     */
    private SyncType syncType = SyncType.FRAME;

    /**
     * All mode flags start false and are independent; nothing here stops export and preview from
     * both being true.
     */
    private boolean isPlaying;
    private boolean isExport;
    private boolean isPreview;

    /**
     * 是否视频预处理导出的资源
     */
    private boolean isVideoPreload;

    /**
     * 是否像素导出
     */
    private boolean isPixelExport;

    public SyncTimestamp() {
    }

    /**
     * 设置时间戳
     *
     * @param timestamp 时间戳
     */
    public synchronized SyncTimestamp setTimestamp(long timestamp) {
        // Returns this so the caller can chain further setters; the lock is this object's monitor,
        // the same one SyncTimestampProxy's synchronized methods use.
        this.timestamp = timestamp;
        return this;
    }

    /**
     * 获取对应的时间戳
     *
     * @return 时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 主要描述类型，比如是说这个时间戳属于音频时间还是画面显示等等
     */
    public enum SyncType {
        /**
         * 视频帧
         */
        FRAME,
        /**
         * 音频帧
         */
        AUDIO,
    }

    /**
     * 设置轨道同步类型
     *
     * @param syncType 同步类型
     */
    public synchronized SyncTimestamp setSyncType(SyncType syncType) {
        this.syncType = syncType;
        return this;
    }

    /**
     * 获取轨道同步类型
     *
     * @return 轨道同步类型
     */
    public SyncType getSyncType() {
        return syncType;
    }


    /**
     * 设置播放状态
     */
    public synchronized SyncTimestamp setPlaying(boolean playing) {
        isPlaying = playing;
        return this;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return isPlaying;
    }


    /**
     * 设置是否是导出
     */
    public synchronized SyncTimestamp setExport(boolean export) {
        isExport = export;
        return this;
    }

    /**
     * 是否是导出
     */
    public boolean isExport() {
        return isExport;
    }


    /**
     * 设置是否是预览
     */
    public synchronized SyncTimestamp setPreview(boolean preview) {
        isPreview = preview;
        return this;
    }


    /**
     * 是否是预览
     */
    public boolean isPreview() {
        return isPreview;
    }


    /**
     * 设置是否是预处理视频导出
     */
    public synchronized SyncTimestamp setVideoPreload(boolean videoPreload) {
        isVideoPreload = videoPreload;
        return this;
    }

    /**
     * 是否是预处理视频导出
     */
    public synchronized boolean isVideoPreload() {
        return isVideoPreload;
    }


    /**
     * 设置是否是像素级别导出
     */
    public synchronized SyncTimestamp setPixelExport(boolean pixelExport) {
        isPixelExport = pixelExport;
        return this;
    }


    /**
     * 是否是像素级别导出
     */
    public boolean isPixelExport() {
        return isPixelExport;
    }


    @Override
    public String toString() {
        // Only the timestamp is printed; the sync type and the flags are left out.
        return "playTime=" + timestamp;
    }

    @Override
    public SyncTimestamp clone() {
        // Builds a new object instead of calling super.clone, so each subclass must override clone
        // to get its own type back. All seven fields are copied.
        SyncTimestamp synclinkTimestamp = new SyncTimestamp();
        synclinkTimestamp.timestamp = timestamp;
        synclinkTimestamp.syncType = syncType;
        synclinkTimestamp.isPlaying = isPlaying;
        synclinkTimestamp.isExport = isExport;
        synclinkTimestamp.isPreview = isPreview;
        synclinkTimestamp.isVideoPreload = isVideoPreload;
        synclinkTimestamp.isPixelExport = isPixelExport;
        return synclinkTimestamp;
    }
}
