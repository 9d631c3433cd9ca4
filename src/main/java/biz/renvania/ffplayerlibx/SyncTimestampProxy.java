/*
 * Wraps an optional target SyncTimestamp. When a target is set, the sync type and every mode flag
 * are read from and written to it; otherwise the proxy's own inherited fields are used. The
 * timestamp value is not forwarded: setTimestamp and getTimestamp are inherited unchanged, so it
 * always lives in the proxy itself. The target can be swapped at any time with setSyncTimestamp.
 */
package biz.renvania.ffplayerlibx;

/**
 * 描述：同步时间戳数据代理
 * <p>设置了syncTimestamp时，所有访问都转发给它</p>
 */

public class SyncTimestampProxy extends SyncTimestamp {

    /**
     * 当前时间戳的引用
     */
    private SyncTimestamp syncTimestamp;

    /**
     * 构造器
     */
    public SyncTimestampProxy() {
    }

    /**
     * 设置当前时间戳
     *
     * @param syncTimestamp 同步时间戳
     */
    public synchronized void setSyncTimestamp(SyncTimestamp syncTimestamp) {
        // Passing null switches back to the proxy's own fields, which still hold whatever was
        // written before a target was set; values written to the target are not copied back.
        this.syncTimestamp = syncTimestamp;
    }

    /**
     * 获取当前的时间戳
     *
     * @return 当前的时间戳
     */
    public synchronized SyncTimestamp getSyncTimestamp() {
        return syncTimestamp;
    }

    @Override
    public synchronized SyncTimestamp setSyncType(SyncType syncType) {
        if (syncTimestamp != null) {
            // Returns the target, not the proxy, so any chained call after this one acts on the
            // target directly and bypasses the proxy.
            return syncTimestamp.setSyncType(syncType);
        }
        return super.setSyncType(syncType);
    }

    @Override
    public synchronized SyncType getSyncType() {
        if (syncTimestamp != null) {
            return syncTimestamp.getSyncType();
        }
        return super.getSyncType();
    }

    @Override
    public synchronized SyncTimestamp setPlaying(boolean playing) {
        // A forwarded call holds the proxy's lock and then takes the target's lock inside the
        // target's own synchronized setter.
        if (syncTimestamp != null) {
            return syncTimestamp.setPlaying(playing);
        }
        return super.setPlaying(playing);
    }

    @Override
    public synchronized boolean isPlaying() {
        if (syncTimestamp != null) {
            return syncTimestamp.isPlaying();
        }
        return super.isPlaying();
    }


    @Override
    public synchronized SyncTimestamp setExport(boolean export) {
        if (syncTimestamp != null) {
            return syncTimestamp.setExport(export);
        }
        return super.setExport(export);
    }

    @Override
    public synchronized boolean isExport() {
        if (syncTimestamp != null) {
            return syncTimestamp.isExport();
        }
        return super.isExport();
    }


    @Override
    public synchronized SyncTimestamp setPreview(boolean preview) {
        if (syncTimestamp != null) {
            return syncTimestamp.setPreview(preview);
        }
        return super.setPreview(preview);
    }

    @Override
    public synchronized boolean isPreview() {
        if (syncTimestamp != null) {
            return syncTimestamp.isPreview();
        }
        return super.isPreview();
    }


    @Override
    public synchronized SyncTimestamp setVideoPreload(boolean videoPreload) {
        if (syncTimestamp != null) {
            return syncTimestamp.setVideoPreload(videoPreload);
        }
        return super.setVideoPreload(videoPreload);
    }

    @Override
    public synchronized boolean isVideoPreload() {
        if (syncTimestamp != null) {
            return syncTimestamp.isVideoPreload();
        }
        return super.isVideoPreload();
    }


    @Override
    public synchronized SyncTimestamp setPixelExport(boolean pixelExport) {
        if (syncTimestamp != null) {
            return syncTimestamp.setPixelExport(pixelExport);
        }
        return super.setPixelExport(pixelExport);
    }

    @Override
    public boolean isPixelExport() {
        if (syncTimestamp != null) {
            return syncTimestamp.isPixelExport();
        }
        return super.isPixelExport();
    }


    @Override
    public String toString() {
        if (syncTimestamp != null) {
            // With a target set, this prints the target's timestamp, which can differ from the
            // value getTimestamp returns for this proxy.
            return syncTimestamp.toString();
        }
        return super.toString();
    }

    @Override
    public SyncTimestampProxy clone() {
        // The copy shares the same target, so writes through either proxy reach one object. This
        // proxy's own fields are copied as well, so without a target the copy keeps their values.
        SyncTimestampProxy proxy = new SyncTimestampProxy();
        synchronized (this) {
            // The super getters copy this proxy's own fields rather than the target's values. The
            // new proxy's setters write into its own fields because it has no target yet, which is
            // why setSyncTimestamp must come last; setting it first would route these writes to
            // the shared target.
            proxy.setTimestamp(getTimestamp());
            proxy.setSyncType(super.getSyncType());
            proxy.setPlaying(super.isPlaying());
            proxy.setExport(super.isExport());
            proxy.setPreview(super.isPreview());
            proxy.setVideoPreload(super.isVideoPreload());
            proxy.setPixelExport(super.isPixelExport());
            proxy.setSyncTimestamp(syncTimestamp);
        }
        return proxy;
    }
}
