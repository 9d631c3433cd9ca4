/*
 * Base timeline part holding a position on the timeline (startTime/endTime), a range within its
 * source, a parent link and a media source built from its path. The child operations are leaf
 * defaults that groups and decorators override. Splitting, recursive memento save and restore with
 * child matching, and the MediaPart adapter methods all build on these fields.
 */
package biz.renvania.ffplayerlibx.medias.base;

import biz.renvania.ffplayerlibx.PartX;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

public abstract class MediaPartX extends MediaPart implements PartX, ObjectOriginator {
    /**
     * Counter shared by every subclass and read only by the no-argument constructor.
     */
    protected static int createNumber = 0;
    protected int id;

    private long startTime;
    private long endTime;
    private long startSourceTime;
    private long endSourceTime;
    protected long originatorMark;
    private MediaSourceX source;

    private MediaPartX parent;
    private double sourceDuration;
    /**
     * Only ever returned by getMinTime; nothing in this class assigns it again.
     */
    private long minTime = 100;

    private MediaPath mediaPath;

    protected MediaPartX() {
        super(null);
        // id and originatorMark are assigned only here. The MediaPath constructors leave both at
        // 0.
        id = ++createNumber;

        originatorMark = hashCode();
    }

    public MediaPartX(MediaPath mediaPath) {
        super(mediaPath);
        this.mediaPath = mediaPath;
        // onIniPart runs before createMediaSource so subclasses such as groups can set up state
        // first. Both run inside this constructor, before any subclass field initializers.
        onIniPart(mediaPath);
        source = createMediaSource(mediaPath);
    }

    public MediaPartX(MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        this(mediaPath);
        // Sets the source range directly, without the clamping or sourceDuration update of
        // setSourceTimeRange.
        this.startSourceTime = startSourceTime;
        this.endSourceTime = endSourceTime;
    }

    protected abstract MediaSourceX createMediaSource(MediaPath mediaPath);

    protected abstract void onIniPart(MediaPath mediaPath);

    public MediaPartX getContent() {
        return this;
    }

    public void setSourceTimeRange(long startSourceTime, long endSourceTime) {
        this.startSourceTime = startSourceTime;
        // A negative start is clamped to 0, but sourceDuration uses the arguments as passed.
        // Example: -50 to 1000 stores 0..1000 with sourceDuration 1050.
        if (startSourceTime < 0) {
            this.startSourceTime = 0;
        }
        this.endSourceTime = endSourceTime;
        sourceDuration = endSourceTime - startSourceTime;
    }


    /**
     * The add, delete and lookup methods below are leaf defaults: nothing changes, and the results
     * are false, null, 0 or -1.
     */
    public boolean addMedia(MediaPartX mediaPartX) {
        return false;
    }

    public boolean addMedia(MediaPartX... mediaObjects) {
        return false;
    }

    public boolean addMedia(int index, MediaPartX mediaPartX) {
        return false;
    }

    public boolean delMedia(MediaPartX mediaPartX) {
        return false;
    }

    public MediaPartX delMedia(int index) {
        return null;
    }

    public MediaPartX getMedia(int mediaIndex) {
        return null;
    }

    public int getChildSize() {
        return 0;
    }

    public int getIndexOfMedia(MediaPartX part) {
        return -1;
    }

    public List<MediaPartX> getMergeChild() {
        // Flattens the tree in post-order, with each part listed after its children. Example: this
        // has child g (holding leaf x) and leaf y, giving [x, g, y, this].
        List<MediaPartX> mediaParts = new ArrayList<>();
        for (int i = 0; i < getChildSize(); i++) {
            MediaPartX mediaPart = getMedia(i);
            if (mediaPart.getChildSize() > 0) {
                mediaParts.addAll(mediaPart.getMergeChild());
            } else {
                mediaParts.add(mediaPart);
            }
        }
        mediaParts.add(this);
        return mediaParts;
    }

    public MediaPath getMediaPath() {
        return mediaPath;
    }

    public long getMinTime() {
        return minTime;
    }

    public MediaPartX getParent() {
        return parent;
    }

    public void setParent(MediaPartX parent) {
        this.parent = parent;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getDuration() {
        return endTime - startTime;
    }

    @Override
    public void move(long offset) {
        startTime += offset;
        endTime += offset;
    }

    @Override
    public void updatePlayTime(PlayTime playTime) {
        // onUpdatePlayTime is reached only when the timestamp lies in the inclusive range.
        if (contains(playTime.getTimestamp())) {
            onUpdatePlayTime(playTime);
        }
    }

    protected abstract void onUpdatePlayTime(PlayTime playTime);

    @Override
    public boolean contains(long time) {
        // Both ends are included. Example: range 0–1000 contains both 0 and 1000.
        return startTime <= time && time <= endTime;
    }

    public MediaSourceX getSource() {
        return source;
    }

    public long getStartSourceTime() {
        return startSourceTime;
    }

    public long getEndSourceTime() {
        return endSourceTime;
    }

    @Override
    public MediaPartX clone() {
        // Returns null here, so splitByTime and instanceCopy need a subclass that overrides clone.
        return null;
    }

    @Override
    public MediaPartX splitByTime(long splitTime) {
        // A time outside the range returns null and leaves this part unchanged.
        if (!contains(splitTime)) {
            return null;
        }

        // Example: timeline 0–1000, source 5000–6000, split at 400. The copy gets 401–1000 and
        // source 5401–6000 (6000 minus 599). This part keeps 0–400 and source 5000–5400.
        MediaPartX copy = clone();
        copy.setStartTime(splitTime + 1);
        copy.setSourceTimeRange(copy.getEndSourceTime() - copy.getDuration(), copy.getEndSourceTime());
        setEndTime(splitTime);
        long newEndSourceTime = getStartSourceTime() + getDuration();
        setSourceTimeRange(getStartSourceTime(), newEndSourceTime);
        return copy;
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    protected abstract MediaPartXMeo onCreateMemento();

    @Override
    public MediaPartXMeo createMemento() {
        // A null memento from the subclass saves nothing, children included.
        MediaPartXMeo meo = onCreateMemento();
        if (meo == null) {
            return null;
        }
        // Children are saved recursively before this part's own fields; null children are skipped.
        for (int i = 0; i < getChildSize(); i++) {
            MediaPartX media = getMedia(i);
            if (media != null) {
                meo.addChildren(media.createMemento());
            }
        }
        meo.setOriginatorMark(originatorMark);
        if (mediaPath != null) {
            // The memento stores a clone of the path, not this part's instance.
            meo.setMediaPath(mediaPath.clone());
        }
        meo.setStartSourceTime(startSourceTime);
        meo.setEndSourceTime(endSourceTime);
        meo.setStartTime(startTime);
        meo.setEndTime(endTime);
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof MediaPartXMeo)) {
            return;
        }
        MediaPartXMeo meo = (MediaPartXMeo) memento;
        // Children are restored first, then the source range through the clamping setter, then the
        // timeline range, and last the subclass hook.
        restoreChild(meo);
        setSourceTimeRange(meo.getStartSourceTime(), meo.getEndSourceTime());
        setStartTime(meo.getStartTime());
        setEndTime(meo.getEndTime());
        onRestoreFromMemento(meo);
    }

    protected abstract void onRestoreFromMemento(MediaPartXMeo meo);

    /**
     * Matches each child memento to an existing child via contains(). Matched children are
     * restored in place. Unmatched mementos create new parts, and existing children that were
     * never matched are deleted.
     */
    private void restoreChild(MediaPartXMeo meo) {
        List<MediaPartX> addMedia = new ArrayList<>();
        List<MediaPartX> allMediaX = new ArrayList<>();
        List<MediaPartX> matched = new ArrayList<>();
        for (int i = 0; i < getChildSize(); i++) {
            allMediaX.add(getMedia(i));
        }
        for (MediaPartXMeo mediaPartXMeo : meo.getChildrenMeo()) {
            // Children are not added until after this loop, so the size stays fixed. An already
            // matched child can match a later memento again.
            int childSize = getChildSize();
            boolean found = false;
            for (int i = 0; i < childSize; i++) {
                MediaPartX childNode = getMedia(i);
                if (mediaPartXMeo.contains(childNode)) {
                    childNode.restoreFromMemento(mediaPartXMeo);
                    matched.add(childNode);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // When instanceMediaObject returns null, that memento is dropped.
                MediaPartX newPart = (MediaPartX) mediaPartXMeo.instanceMediaObject();
                if (newPart != null) {
                    newPart.restoreFromMemento(mediaPartXMeo);
                    addMedia.add(newPart);
                }
            }

        }
        // removeAll drops every matched child, leaving only the unmatched existing children.
        allMediaX.removeAll(matched);

        for (MediaPartX child : allMediaX) {
            // Deletion runs before addition, so surviving children keep their order and new parts
            // are appended after them.
            delMedia(child);
        }

        for (MediaPartX copy : addMedia) {
            addMedia(copy);
        }
    }


    // MediaPart's source range and children, read from this part's own fields and child list.
    @Override
    public long getMediaStart() {
        return getStartSourceTime();
    }

    @Override
    public long getMediaEnd() {
        return getEndSourceTime();
    }

    @Override
    public void setTimeRange(long mediaStart, long mediaEnd) {
        setSourceTimeRange(mediaStart, mediaEnd);
    }

    @Override
    public List<MediaPart> getChildParts() {
        List<MediaPart> parts = new ArrayList<>();
        for (int i = 0; i < getChildSize(); i++) {
            parts.add(getMedia(i));
        }
        // Parts joined through addChildPart (a material's sound part) count too.
        parts.addAll(super.getChildParts());
        return parts;
    }

    // A copy for MediaPart.copy(): this part's clone.
    @Override
    protected MediaPart instanceCopy() {
        // Inherits clone's result, which is null unless a subclass overrides clone.
        return clone();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " id=" + id + " startTime=" + startTime + " endTime=" + endTime +
                " startSourceTime=" + startSourceTime + " endSourceTime=" + endSourceTime + " mediaPath=" + mediaPath;
    }
}
