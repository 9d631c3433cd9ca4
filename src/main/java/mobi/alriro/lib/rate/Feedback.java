package mobi.alriro.lib.rate;

/**
 * The feedback step of RateAgentVlogStart: started with no message (RateAgent's handler gets one),
 * and still a FeedbackHandler so the same RateDialog takes it.
 */
public interface Feedback extends FeedbackHandler {
    void startFeedback();

    /** The dialog's feedback button reaches the same step; the message isn't needed. */
    @Override
    default void startFeedback(String msg) {
        startFeedback();
    }
}
