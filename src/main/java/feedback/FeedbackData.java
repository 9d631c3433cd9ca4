package feedback;

/**
 * What the rate prompt does when the user chooses to send feedback: the host screen starts its
 * feedback mail.
 */
public interface FeedbackData {

    void startFeedback();
}
