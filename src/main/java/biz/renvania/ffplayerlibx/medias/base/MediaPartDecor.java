/*
 * Decorator that wraps another MediaPartX and forwards nearly every timing, hierarchy, child and
 * source call to it. Decorators can therefore stack, while the timeline ranges and child list stay
 * in the innermost part. Only the child flattening and memento handling add behaviour of their
 * own. When saving, the wrapped content's memento is nested inside the decorator's memento.
 * Restoring reverses this, and can build the content from the memento when the decorator has none.
 */
package biz.renvania.ffplayerlibx.medias.base;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXDecorMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;


public abstract class MediaPartDecor extends MediaPartX {

    protected MediaPartX content;

    public MediaPartDecor(MediaPartX content) {
        // The no-argument super constructor assigns id and originatorMark but skips onIniPart and
        // createMediaSource, so the decorator keeps no path or source of its own.
        super();
        this.content = content;
    }

    @Override
    protected MediaSourceX createMediaSource(MediaPath mediaPath) {
        // Never used for playback, because getSource is forwarded to the content.
        return null;
    }

    @Override
    public MediaPartX getContent() {
        // Recurses down the chain until a plain part returns itself. Example: a decorator over a
        // decorator over part P returns P.
        return content.getContent();
    }

    @Override
    public void setSourceTimeRange(long startTime, long endTime) {
        content.setSourceTimeRange(startTime, endTime);
    }

    @Override
    public void setStartTime(long startTime) {
        content.setStartTime(startTime);
    }

    @Override
    public long getStartTime() {
        return content.getStartTime();
    }

    @Override
    public void setEndTime(long endTime) {
        content.setEndTime(endTime);
    }

    @Override
    public long getEndTime() {
        return content.getEndTime();
    }

    @Override
    public void move(long offset) {
        content.move(offset);
    }

    @Override
    public boolean contains(long time) {
        return content.contains(time);
    }

    @Override
    public MediaPartX getParent() {
        return content.getParent();
    }

    @Override
    public void setParent(MediaPartX parent) {
        content.setParent(parent);
    }

    @Override
    public boolean addMedia(MediaPartX mediaPartX) {
        return content.addMedia(mediaPartX);
    }

    @Override
    public boolean addMedia(MediaPartX... mediaObjects) {
        return content.addMedia(mediaObjects);
    }

    @Override
    public boolean addMedia(int index, MediaPartX mediaPartX) {
        return content.addMedia(index, mediaPartX);
    }

    @Override
    public boolean delMedia(MediaPartX mediaPartX) {
        return content.delMedia(mediaPartX);
    }

    @Override
    public MediaPartX delMedia(int index) {
        return content.delMedia(index);
    }

    @Override
    public MediaPartX getMedia(int mediaIndex) {
        return content.getMedia(mediaIndex);
    }

    @Override
    public final List<MediaPartX> getMergeChild() {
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

    @Override
    public int getIndexOfMedia(MediaPartX part) {
        return content.getIndexOfMedia(part);
    }

    @Override
    public int getChildSize() {
        return content.getChildSize();
    }

    @Override
    public void updatePlayTime(PlayTime playTime) {
        content.updatePlayTime(playTime);
    }

    @Override
    public MediaSourceX getSource() {
        return content.getSource();
    }

    @Override
    public void release() {
        content.release();
    }

    @Override
    public long getMinTime() {
        return content.getMinTime();
    }

    @Override
    public long getDuration() {
        return content.getDuration();
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        content.onUpdatePlayTime(playTime);
    }

    @Override
    public long getStartSourceTime() {
        return content.getStartSourceTime();
    }

    @Override
    public long getEndSourceTime() {
        return content.getEndSourceTime();
    }

    @Override
    public MediaPath getMediaPath() {
        return content.getMediaPath();
    }

    @Override
    protected abstract MediaPartXDecorMeo onCreateMemento();

    @Override
    public MediaPartXMeo createMemento() {
        // A null memento from the subclass means nothing is saved, including the content's state.
        MediaPartXDecorMeo meo = onCreateMemento();
        if (meo == null) {
            return null;
        }
        // The mark is the decorator's own, which the no-argument constructor set from hashCode,
        // not the content's mark.
        meo.setOriginatorMark(originatorMark);
        if (content != null) {
            // Nests the content's full memento, including its children and ranges, inside the
            // decorator's memento.
            meo.setContentMeo(content.createMemento());
        }
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // The memento must be a MediaPartXDecorMeo, since the cast is unchecked.
        MediaPartXDecorMeo meo = (MediaPartXDecorMeo) memento;
        MediaPartXMeo contentMeo = meo.getContentMeo();
        MediaPartX content = this.content;
        // Existing content is reused and restored in place. Only a decorator without content
        // adopts a new part built from the memento.
        if (content == null && contentMeo != null) {
            content = (MediaPartX) contentMeo.instanceMediaObject();
            this.content = content;
        }
        if (content == null) {
            return;
        }
        // The content is restored before the decorator's own fields. The base restoreFromMemento
        // is not called, because the ranges live in the content.
        content.restoreFromMemento(contentMeo);
        onRestoreFromMemento(meo);
    }


}
