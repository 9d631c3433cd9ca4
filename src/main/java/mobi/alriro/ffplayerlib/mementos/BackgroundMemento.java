package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

/**
 * Saved form of a project's background, kept in drafts; each kind rebuilds its resource.
 */
public abstract class BackgroundMemento implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A new background resource of the kind this memento describes. */
    public abstract BackgroundRes createBackgroundRes();
}
