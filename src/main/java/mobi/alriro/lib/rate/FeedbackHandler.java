/*
 * Receives a feedback message; the default implementation does nothing.
 */
package mobi.alriro.lib.rate;

public interface FeedbackHandler {
    default void startFeedback(String msg) {

    }
}
