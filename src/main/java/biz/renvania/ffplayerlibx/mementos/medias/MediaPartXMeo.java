package biz.renvania.ffplayerlibx.mementos.medias;

import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of a media part: source path, timeline and source ranges, child parts. It keeps the
 * part's class so instanceMediaObject can rebuild a part when the live one is gone.
 */
public class MediaPartXMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private MediaPath mediaPath;
    private long startSourceTime;
    private long endSourceTime;
    private long startTime;
    private long endTime;
    private final List<MediaPartXMeo> childrenMeo = new ArrayList<>();
    // Live part the memento was taken from (not saved); used to copy it back when rebuilding.
    private transient MediaPart source;
    // Class of that part (saved), so a memento read from disk rebuilds a part of it over its path.
    private Class<? extends MediaPart> partClass;

    public MediaPartXMeo() {
    }

    public MediaPartXMeo(MediaPart source) {
        this.source = source;
        this.partClass = source.getClass();
    }

    // Rebuilds a media part for this memento: a copy of the part it was taken from, if still known,
    // else (a draft read from disk) a new part of the saved class over the saved path.
    public MediaPart instanceMediaObject() {
        if (source != null) return source.copy();
        if (partClass == null || mediaPath == null) return null;
        try {
            return partClass.getConstructor(MediaPath.class).newInstance(mediaPath.clone());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public MediaPath getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
    }

    public List<MediaPartXMeo> getChildrenMeo() {
        return childrenMeo;
    }

    public void addChildren(MediaPartXMeo meo) {
        if (meo != null) childrenMeo.add(meo);
    }

    public long getStartSourceTime() {
        return startSourceTime;
    }

    public void setStartSourceTime(long startSourceTime) {
        this.startSourceTime = startSourceTime;
    }

    public long getEndSourceTime() {
        return endSourceTime;
    }

    public void setEndSourceTime(long endSourceTime) {
        this.endSourceTime = endSourceTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
