package mobi.alriro.ffplayerlib.core;

/**
 * Callbacks of a video export (coding): start, progress in thousandths, end, cancel and failure.
 * Progress and failure have empty defaults, as most screens only follow start and end.
 */
public interface VideoCodingListener {

    /** Coding has begun; the output file/uri exists. */
    void start();

    /** Coding progress, 0..1000. */
    default void codingProgress(int progress) {
    }

    /** Coding finished and the file is complete. */
    void stop();

    /** Coding was cancelled by the user. */
    void cancel();

    /** The encoder could not be set up or failed while coding. */
    default void onError() {
    }
}
