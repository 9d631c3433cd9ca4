package biz.renvania.ffplayerlibx.medias.base;

import biz.renvania.ffplayerlibx.PartX;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * The media content of a material on the timeline. startTime/endTime place it in the project;
 * mediaStart/mediaEnd select the range read from the source. Parts may hold child parts (a
 * picture part with its audio, a decorated part around its content).
 */
public abstract class MediaPart implements PartX, ObjectOriginator {

    /**
     * Whether the part's source can be used and whether it has been released.
     */
    public static class State {
        private final MediaPart part;
        private boolean released;

        State(MediaPart part) {
            this.part = part;
        }

        public boolean isAvailable() {
            return !released && part.getMediaPath() != null && part.getMediaPath().isAvailable();
        }

        public boolean isReleased() {
            return released;
        }

        public void setReleased(boolean released) {
            this.released = released;
        }
    }

    private MediaPath mediaPath;
    private long startTime;
    private long endTime;
    private long mediaStart;
    private long mediaEnd;
    protected long originatorMark;
    private final State state = new State(this);
    private final List<MediaPart> childParts = new ArrayList<>();
    private MediaPart parent;
    // Time last handed to this part by the player.
    protected PlayTime playTime = new PlayTime();

    public MediaPart(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
        originatorMark = hashCode();
    }

    public MediaPath getMediaPath() {
        return mediaPath;
    }

    // Decoded information about the source; null until a subclass opened it.
    public MediaData getMediaData() {
        return null;
    }

    public MediaData getData() {
        return getMediaData();
    }

    // The decoder behind this part when its data is a decoded stream.
    public DecodedMedia getMediaSource() {
        MediaData d = getMediaData();
        return d instanceof DecodedMedia ? (DecodedMedia) d : null;
    }

    // The part that really reads the source: itself, or the content of a wrapping part.
    public MediaPart getSourcePart() {
        return this;
    }

    public MediaPart getSrcPart() {
        return getSourcePart();
    }

    public MediaPart getOriginal() {
        return getSourcePart();
    }

    // The file the part reads (its media path).
    public MediaPath getMediaFile() {
        return getMediaPath();
    }

    public State getState() {
        return state;
    }

    public List<MediaPart> getChildParts() {
        return new ArrayList<>(childParts);
    }

    public boolean addChildPart(MediaPart part) {
        if (part == null || childParts.contains(part)) return false;
        part.parent = this;
        return childParts.add(part);
    }

    public boolean delChildPart(MediaPart part) {
        return childParts.remove(part);
    }

    public MediaPart getParent() {
        return parent;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        for (MediaPart c : childParts) c.setStartTime(startTime);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        for (MediaPart c : childParts) c.setEndTime(endTime);
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getDuration() {
        return endTime - startTime;
    }

    // Selects the source range; a negative start is clamped to 0.
    public void setTimeRange(long mediaStart, long mediaEnd) {
        this.mediaStart = Math.max(0, mediaStart);
        this.mediaEnd = mediaEnd;
        for (MediaPart c : childParts) c.setTimeRange(mediaStart, mediaEnd);
    }

    public long getMediaStart() {
        return mediaStart;
    }

    public long getMediaEnd() {
        return mediaEnd;
    }

    @Override
    public void move(long dt) {
        startTime += dt;
        endTime += dt;
        for (MediaPart c : childParts) c.move(dt);
    }

    // Both ends inclusive.
    @Override
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    // Source time that plays at the given project time.
    public long toMediaTime(long time) {
        return getMediaStart() + (time - getStartTime());
    }

    public void updatePlayTime(PlayTime playTime) {
        for (MediaPart c : childParts) c.updatePlayTime(playTime);
        if (contains(playTime.getTimestamp())) {
            this.playTime.setTimestamp(playTime.getTimestamp());
            this.playTime.setSyncType(playTime.getSyncType());
            onUpdatePlayTime(playTime);
        }
    }

    // Subclasses seek/decode their source here.
    protected void onUpdatePlayTime(PlayTime playTime) {
    }

    public PlayTime getPlayTime() {
        return playTime;
    }

    public void release() {
        for (MediaPart c : childParts) c.release();
        state.setReleased(true);
        onRelease();
    }

    protected void onRelease() {
    }

    // A new part over the same source with the same times.
    protected abstract MediaPart instanceCopy();

    public MediaPart copy() {
        MediaPart p = instanceCopy();
        if (p == null) return null;
        p.startTime = startTime;
        p.endTime = endTime;
        p.mediaStart = mediaStart;
        p.mediaEnd = mediaEnd;
        return p;
    }

    /**
     * Returns the second half (time+1..end) and keeps time..start here; null when time is outside.
     */
    @Override
    public MediaPart splitByTime(long time) {
        if (!contains(time)) return null;
        MediaPart copy = copy();
        copy.setStartTime(time + 1);
        copy.setTimeRange(copy.getMediaEnd() - copy.getDuration(), copy.getMediaEnd());
        setEndTime(time);
        setTimeRange(getMediaStart(), getMediaStart() + getDuration());
        return copy;
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    @Override
    public MediaPartXMeo createMemento() {
        MediaPartXMeo meo = new MediaPartXMeo(this);
        meo.setOriginatorMark(originatorMark);
        if (mediaPath != null) meo.setMediaPath(mediaPath.clone());
        meo.setStartSourceTime(mediaStart);
        meo.setEndSourceTime(mediaEnd);
        meo.setStartTime(startTime);
        meo.setEndTime(endTime);
        onCreateMemento(meo);
        return meo;
    }

    protected void onCreateMemento(MediaPartXMeo meo) {
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof MediaPartXMeo)) return;
        MediaPartXMeo meo = (MediaPartXMeo) memento;
        if (meo.getMediaPath() != null) {
            if (mediaPath == null) mediaPath = meo.getMediaPath().clone();
            else mediaPath.setMediaPath(meo.getMediaPath());
        }
        startTime = meo.getStartTime();
        endTime = meo.getEndTime();
        mediaStart = meo.getStartSourceTime();
        mediaEnd = meo.getEndSourceTime();
        onRestoreFromMemento(meo);
    }

    protected void onRestoreFromMemento(MediaPartXMeo meo) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " startTime=" + startTime + " endTime=" + endTime
                + " mediaStart=" + mediaStart + " mediaEnd=" + mediaEnd + " mediaPath=" + mediaPath;
    }
}
