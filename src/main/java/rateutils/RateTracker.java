package rateutils;

import android.content.Context;

import feedback.FeedbackData;
import mobi.alriro.lib.rate.FeedbackHandler;
import mobi.alriro.lib.rate.RateAgent;

/**
 * Records what the user answers in the settings' rate dialog, with RateAgent's flags, and carries
 * out the answer: the review flow or the store page, or the feedback mail.
 */
public class RateTracker {

    public static void onLikeClicked(Context context) {
        RateAgent.like(context);
    }

    public static void onDislikeClicked(Context context) {
        RateAgent.notLike(context);
    }

    /** The user liked the app but chose not to rate now. */
    public static void onRateDeclined(Context context) {
        RateAgent.later(context);
    }

    public static void onDialogClosed() {
        RateAgent.cancelRateDialog();
    }

    /** Opens the in-app review flow, or the store page when the flow is not there. */
    public static void openRatePage(Context context) {
        RateAgent.rate(context);
    }

    /** Records the feedback and starts the feedback mail of feedbackData. */
    public static void sendFeedback(Context context, FeedbackData feedbackData, String feedback) {
        RateAgent.feedback(context, new FeedbackHandler() {
            @Override
            public void startFeedback(String msg) {
                if (feedbackData != null) {
                    feedbackData.startFeedback();
                }
            }
        }, feedback);
    }
}
