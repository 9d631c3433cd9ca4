package biz.renvania.ffplayerlibx;

/**
 * A play time that follows another one: while a target is set, the sync type and play/export
 * flags are read from and written to the target; the timestamp stays in this object (subclasses
 * derive it from the target). Lets a material hand its children a shifted or scaled clock
 * without copying the player's.
 */
public class DrawTimestamp extends PlayTime {

    private PlayTime syncTimestamp;

    public DrawTimestamp() {
    }

    public synchronized void setSyncTimestamp(PlayTime syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public synchronized PlayTime getSyncTimestamp() {
        return syncTimestamp;
    }

    @Override
    public synchronized SyncTimestamp setSyncType(SyncType syncType) {
        if (syncTimestamp != null) {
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
    public synchronized boolean isPlaying() {
        if (syncTimestamp != null) {
            return syncTimestamp.isPlaying();
        }
        return super.isPlaying();
    }

    @Override
    public synchronized boolean isExport() {
        if (syncTimestamp != null) {
            return syncTimestamp.isExport();
        }
        return super.isExport();
    }

    @Override
    public synchronized boolean isPreview() {
        if (syncTimestamp != null) {
            return syncTimestamp.isPreview();
        }
        return super.isPreview();
    }

    @Override
    public synchronized boolean isPixelExport() {
        if (syncTimestamp != null) {
            return syncTimestamp.isPixelExport();
        }
        return super.isPixelExport();
    }
}
