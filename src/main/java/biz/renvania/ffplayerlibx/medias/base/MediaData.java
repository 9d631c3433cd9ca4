package biz.renvania.ffplayerlibx.medias.base;

/**
 * What is known about one media source after opening it: its path and its length in ms (0 for a
 * still picture). Decoders and media-info classes extend it.
 */
public abstract class MediaData {

    protected MediaPath mediaPath;
    protected long duration;

    protected MediaData() {
    }

    protected MediaData(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
    }

    public MediaPath getMediaPath() {
        return mediaPath;
    }

    // Whether the source is ready to be read (sources that open on activation say so themselves).
    public boolean isActive() {
        return true;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
