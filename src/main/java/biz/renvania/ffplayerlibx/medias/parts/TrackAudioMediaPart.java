/*
 * Audio part whose source comes from TrackAudioSource.getInstance() rather than from its own media
 * path; volume, fade and seek behaviour all come from AudioMediaPart. Its source range is kept
 * equal to zero through its timeline end.
 */
package biz.renvania.ffplayerlibx.medias.parts;

import androidx.annotation.NonNull;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;
import biz.renvania.ffplayerlibx.medias.sources.MediaSourcePool;
import biz.renvania.ffplayerlibx.medias.sources.TrackAudioSource;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.mementos.medias.TrackAudioMediaPartMeo;

/**
 * 轨道声音
 */
public class TrackAudioMediaPart extends AudioMediaPart {
    private TrackAudioSource trackAudioSource;
    private MediaSourcePool pool;

    public TrackAudioMediaPart() {
        super(new MediaPath("track"));
        initialize();
    }

    public TrackAudioMediaPart(@NonNull MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        super(mediaPath, startSourceTime, endSourceTime);
        initialize();
    }

    @Override
    public void setEndTime(long endTime) {
        // Every end change also resets the source range to 0 through endTime, which re-anchors the
        // fades. Example: end 8000 gives source range 0 to 8000.
        super.setEndTime(endTime);
        setSourceTimeRange(0, endTime);
    }

    private void initialize() {
        pool = MediaSourcePool.getPool();
    }

    @Override
    protected MediaSourceX createMediaSource(@NonNull MediaPath mediaPath) {
        // The given path is ignored; the source is the instance returned by getInstance, set to
        // the "track" path.
        trackAudioSource = TrackAudioSource.getInstance();
        trackAudioSource.setDataSource(new MediaPath("track"));
        return trackAudioSource;
    }

    @Override
    public TrackAudioSource getSource() {
        return (TrackAudioSource) super.getSource();
    }

    @NonNull
    @Override
    protected MediaPartXMeo onCreateMemento() {
        return new TrackAudioMediaPartMeo();
    }

    @Override
    public TrackAudioMediaPart clone() {
        return null;
    }

    @Override
    public TrackAudioMediaPart splitByTime(long splitTime) {
        return null;
    }
}
