package mobi.alriro.ffplayerlib.mementos;

/**
 * An object whose state can be saved to a memento and restored from it (undo, redo, drafts).
 */
public interface ObjectOriginator {

    ObjectMemento createMemento();

    void restoreFromMemento(ObjectMemento memento);

    // Identity mark copied into each memento so restore finds the matching live object.
    long getOriginatorMark();
}
