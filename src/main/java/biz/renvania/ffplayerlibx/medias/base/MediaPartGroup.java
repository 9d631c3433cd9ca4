/*
 * Part that owns an ordered list of child parts. Adding and removing children keeps each child's
 * parent link in step with the list. Moves and play-time updates pass from the group to every
 * child. Release is forwarded to each child.
 */
package biz.renvania.ffplayerlibx.medias.base;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


public abstract class MediaPartGroup extends MediaPartX {

    protected List<MediaPartX> children;

    public MediaPartGroup(MediaPath mediaPath) {
        super(mediaPath);
    }

    public MediaPartGroup(MediaPath mediaPath, long startTime, long endTime) {
        super(mediaPath, startTime, endTime);
    }

    @Override
    protected void onIniPart(MediaPath mediaPath) {
        // Called from the MediaPartX(MediaPath) constructor before the source is created. A
        // copy-on-write list lets move, updatePlayTime and release iterate a snapshot even if
        // children change meanwhile.
        children = new CopyOnWriteArrayList<>();
    }

    @Override
    public boolean addMedia(MediaPartX mediaPartX) {
        children.add(mediaPartX);
        mediaPartX.setParent(this);
        return true;
    }

    @Override
    public boolean addMedia(MediaPartX... mediaObjects) {
        // Every given part is added and re-parented. There is no check for duplicates or parts
        // already in another group.
        children.addAll(Arrays.asList(mediaObjects));
        for (MediaPartX mediaPart : mediaObjects) {
            mediaPart.setParent(this);
        }
        return true;
    }

    @Override
    public boolean addMedia(int index, MediaPartX mediaPartX) {
        // An index equal to the size is accepted and appends. Example: with 3 children, index 3
        // adds at the end and index 4 returns false.
        if (index < 0 || index > children.size()) {
            return false;
        }
        children.add(index, mediaPartX);
        mediaPartX.setParent(this);
        return true;
    }

    @Override
    public boolean delMedia(MediaPartX mediaPartX) {
        // The parent link is cleared only when the part was actually in the list.
        if (children.remove(mediaPartX)) {
            mediaPartX.setParent(null);
            return true;
        }
        return false;
    }

    @Override
    public MediaPartX delMedia(int index) {
        if (index < 0 || index >= children.size()) {
            return null;
        }
        MediaPartX remove = children.remove(index);
        if (remove != null) {
            remove.setParent(null);
            return remove;
        }
        return null;
    }

    @Override
    public MediaPartX getMedia(int mediaIndex) {
        if (mediaIndex < 0 || mediaIndex >= children.size()) {
            return null;
        }
        return children.get(mediaIndex);
    }

    @Override
    public int getIndexOfMedia(MediaPartX part) {
        return children.indexOf(part);
    }

    @Override
    public int getChildSize() {
        return children.size();
    }

    @Override
    public void move(long offset) {
        super.move(offset);
        for (MediaPartX mediaPartX : children) {
            mediaPartX.move(offset);
        }
    }

    @Override
    public void updatePlayTime(PlayTime playTime) {
        // The group's range gates its children. Example: a group spanning 0–1000 ignores time 1500
        // even if a child's own range contains 1500.
        if (!contains(playTime.getTimestamp())) {
            return;
        }
        // The superclass runs the group's own onUpdatePlayTime. Each child then checks its own
        // range again.
        super.updatePlayTime(playTime);
        for (MediaPartX mediaPartX : children) {
            mediaPartX.updatePlayTime(playTime);
        }
    }

    @Override
    public void release() {
        for (MediaPartX mediaPartX : children) {
            mediaPartX.release();
        }
    }

}
