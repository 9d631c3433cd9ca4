package media;

/**
 * A play source that can be held: startWait makes it wait (decode nothing further) until
 * cancelWait, while the project waits for its sources to catch up with the play time.
 */
public interface WaitableMedia {

    void startWait();

    void cancelWait();
}
