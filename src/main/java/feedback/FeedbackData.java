package feedback;

/**
 * What the rate dialog does when the user chooses to send feedback: the screen that opens the
 * dialog supplies it (the settings screen starts its feedback mail).
 */
public abstract class FeedbackData {

    /** Starts the feedback (mail) of the screen that opened the dialog. */
    public abstract void startFeedback();
}
