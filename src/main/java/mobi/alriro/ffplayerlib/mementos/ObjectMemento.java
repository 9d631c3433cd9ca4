package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/**
 * Saved state of one originator (material, media part, style). Serializable so a project snapshot
 * can be written to a draft file; the originator mark ties it back to the live object for undo.
 */
public abstract class ObjectMemento implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    protected long originatorMark;

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }

    // True when this memento was taken from the given live object.
    public boolean contains(ObjectOriginator originator) {
        return originator != null && originator.getOriginatorMark() == originatorMark;
    }
}
