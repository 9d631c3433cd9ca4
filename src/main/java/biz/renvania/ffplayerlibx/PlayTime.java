package biz.renvania.ffplayerlibx;

/**
 * The play/visit time handed through the materials tree. It is the engine's SyncTimestamp under
 * the name the materials use, so both kinds of callers share one clock object.
 */
public class PlayTime extends SyncTimestamp {

    public PlayTime() {
        super();
    }

    public PlayTime(long timestamp) {
        super();
        setTimestamp(timestamp);
    }

    // SyncTimestamp.setTimestamp typed as PlayTime, so a visit time can be built and handed on in one
    // expression (new PlayTime().setTimestamp(-1)).
    @Override
    public synchronized PlayTime setTimestamp(long timestamp) {
        super.setTimestamp(timestamp);
        return this;
    }

    @Override
    public PlayTime clone() {
        PlayTime t = new PlayTime(getTimestamp());
        t.setSyncType(getSyncType());
        t.setPlaying(isPlaying());
        t.setExport(isExport());
        t.setPreview(isPreview());
        t.setVideoPreload(isVideoPreload());
        t.setPixelExport(isPixelExport());
        return t;
    }
}
