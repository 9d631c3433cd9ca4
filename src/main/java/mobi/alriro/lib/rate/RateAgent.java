/*
 * Decides when to show a rating prompt and records the user's answers, all as string flags in the
 * "rate_pics" preference group. Each count-based active overload raises a stored use counter and,
 * once it reaches keyLimit, shows a Like-mode RateDialog unless the user has already answered
 * not-like or like. The dialog lives in one static field, so each new dialog replaces the last
 * one, and cancelRateDialog, reached from rate, feedback and later, closes whichever is current.
 * rate records the rating and opens the Play in-app review flow, falling back to the store page;
 * the other answers only set flags.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import share.ShareListener;

import util.PreferenceUtil;

import intents.IntentUtils;

import mobi.alriro.lib.rate.dialog.AbstractRateDialog;
import mobi.alriro.lib.rate.dialog.RateDialog;

/**
 * Handy class for user preference dialog function.
 *
 */
public class RateAgent {
    /**
     * One dialog shared by every overload. It is set to null whenever no dialog should be shown,
     * so a later cancelRateDialog does nothing.
     */
    private static RateDialog rateDialog;

    private static AbstractRateDialog shareDialog;

    /**
     * Count of uses at which the prompt begins. setLimit changes it for the whole process, and it
     * is not saved.
     */
    private static int keyLimit = 5;

    private static LeftClickListener leftClickListener;

    public static void setListener(LeftClickListener l) {
    }

    /**
     * Counts one more use and shows the rate dialog once the use limit is reached.
     *
     * @param context  The current context
     * @param handler  custom handler
     * @param textFont custom font (not applied)
     * @return Will return true if RateDialog show
     */

    public static boolean active(final Context context, FeedbackHandler handler, Typeface textFont) {
        String prefName = "rate_pics";
        String keyUseCount = "keyusecount";
        String strUseCount = PreferenceUtil.getString(context, prefName, keyUseCount);
        // A missing key means this is the first counted use.
        if (strUseCount == null) {
            strUseCount = "0";
        }
        int useCount = 0;
        // An unparsable stored value leaves useCount at 0, because the NumberFormatException is
        // swallowed; a missing value and a bad one both end up storing 1.
        try {
            useCount = Integer.valueOf(strUseCount);
        } catch (Exception e) {

        }
        // increase the value!
        useCount = useCount + 1;
        // The new count is written before the limit check and keeps growing on every call, so once
        // past the limit every later call reaches the flag checks. With keyLimit 5, a stored "3"
        // becomes 4 and returns false, while a stored "4" becomes 5 and may show the dialog.
        PreferenceUtil.putString(context, prefName, keyUseCount, String.valueOf(useCount));
        if (useCount >= keyLimit) {
            // A recorded not-like answer stops the prompt for good. notLikeAlready also writes
            // "false" the first time it finds no value.
            if (notLikeAlready(context)) {
                rateDialog = null;
                return false;
            }
            // Only a user who has not liked gets a dialog. After a like, rateAlready is still read
            // (and its flag defaulted), but both of its outcomes leave rateDialog null, so false
            // is returned.
            if (!likeAlready(context)) {
                rateDialog = new RateDialog(context, RateDialog.Mode.Like, handler);
            } else {
                if (!rateAlready(context)) {
                    rateDialog = null;
                } else {
                    rateDialog = null;
                }
            }
            if (rateDialog != null) {
                // Whether the dialog really shows depends on the context being a live Activity;
                // see showRateDialogSafely.
                return showRateDialogSafely(context);
            }
        }
        return false;
    }

    /**
     * Same counting and flag checks as the three-argument active. In addition, it applies the
     * title and description fonts to the new dialog before showing it.
     */
    public static boolean active(final Context context, FeedbackHandler handler, Typeface textFont, Typeface descTextFont) {
        String prefName = "rate_pics";
        String keyUseCount = "keyusecount";
        String strUseCount = PreferenceUtil.getString(context, prefName, keyUseCount);
        if (strUseCount == null) {
            strUseCount = "0";
        }
        int useCount = 0;
        try {
            useCount = Integer.valueOf(strUseCount);
        } catch (Exception e) {

        }
        // increase the value!
        useCount = useCount + 1;
        PreferenceUtil.putString(context, prefName, keyUseCount, String.valueOf(useCount));
        if (useCount >= keyLimit) {
            if (notLikeAlready(context)) {
                rateDialog = null;
                return false;
            }
            if (!likeAlready(context)) {
                rateDialog = new RateDialog(context, RateDialog.Mode.Like, handler);
                rateDialog.setTextFont(textFont);
                rateDialog.setDescTextFont(descTextFont);
            } else {
                if (!rateAlready(context)) {
                    rateDialog = null;
                } else {
                    rateDialog = null;
                }
            }
            if (rateDialog != null) {
                return showRateDialogSafely(context);
            }
        }
        return false;
    }

    /**
     * Same flow again, but the two fonts are passed to the RateDialog constructor instead of
     * through setters.
     */
    public static boolean activeToGrid(final Context context, FeedbackHandler handler, Typeface textFont, Typeface descTextFont) {
        String prefName = "rate_pics";
        String keyUseCount = "keyusecount";
        String strUseCount = PreferenceUtil.getString(context, prefName, keyUseCount);
        if (strUseCount == null) {
            strUseCount = "0";
        }
        int useCount = 0;
        try {
            useCount = Integer.valueOf(strUseCount);
        } catch (Exception e) {

        }
        // increase the value!
        useCount = useCount + 1;
        PreferenceUtil.putString(context, prefName, keyUseCount, String.valueOf(useCount));
        if (useCount >= keyLimit) {
            if (notLikeAlready(context)) {
                rateDialog = null;
                return false;
            }
            if (!likeAlready(context)) {
                rateDialog = new RateDialog(context, RateDialog.Mode.Like, handler, textFont, descTextFont);
            } else {
                if (!rateAlready(context)) {
                    rateDialog = null;
                } else {
                    rateDialog = null;
                }
            }
            if (rateDialog != null) {
                return showRateDialogSafely(context);
            }
        }
        return false;
    }

    /**
     * Counting flow without fonts. It builds and shows the dialog the same way as the
     * three-argument overload.
     */
    public static boolean active(final Context context, FeedbackHandler handler) {
        String prefName = "rate_pics";
        String keyUseCount = "keyusecount";
        String strUseCount = PreferenceUtil.getString(context, prefName, keyUseCount);
        if (strUseCount == null) {
            strUseCount = "0";
        }
        int useCount = 0;
        try {
            useCount = Integer.valueOf(strUseCount);
        } catch (Exception e) {

        }
        // increase the value!
        useCount = useCount + 1;
        PreferenceUtil.putString(context, prefName, keyUseCount, String.valueOf(useCount));
        if (useCount >= keyLimit) {
            if (notLikeAlready(context)) {
                rateDialog = null;
                return false;
            }
            if (!likeAlready(context)) {
                rateDialog = new RateDialog(context, RateDialog.Mode.Like, handler);
            } else {
                if (!rateAlready(context)) {
                    rateDialog = null;
                } else {
                    rateDialog = null;
                }
            }
            if (rateDialog != null) {
                return showRateDialogSafely(context);
            }
        }
        return false;
    }

    /**
     * Unconditional variant: no counter, no flag checks and no Activity check. A dialog in the
     * given mode replaces the shared one and is shown at once, so any failure in show reaches the
     * caller.
     */
    public static void active(final Context context, RateDialog.Mode mode, DefaultFeedbackHandler handler) {
        rateDialog = new RateDialog(context, mode, handler);
        rateDialog.show();
    }

    /**
     * isCancelable is applied before show, so it holds from the moment the dialog appears.
     */
    public static void active(final Context context, RateDialog.Mode mode, boolean isCancelable, DefaultFeedbackHandler handler) {
        rateDialog = new RateDialog(context, mode, handler);
        rateDialog.setCancelable(isCancelable);
        rateDialog.show();
    }

    /**
     * resId goes to the RateDialog constructor together with a null share listener.
     */
    public static void active(final Context context, RateDialog.Mode mode, boolean isCancelable, int resId, DefaultFeedbackHandler handler) {
        rateDialog = new RateDialog(context, mode, resId, handler, null);
        rateDialog.setCancelable(isCancelable);
        rateDialog.show();
    }

    /**
     * Applies to all later count-based calls; a limit of 1 or less makes the very first counted
     * use eligible.
     */
    public static void setLimit(int limit) {
        keyLimit = limit;
    }

    /**
     * Counting flow whose dialog gets resId 0, the caller's share listener and random sharing
     * turned on. It uses the same counter key, so it shares progress with the other overloads.
     */
    public static boolean active(final Context context, FeedbackHandler handler, ShareListener shareListener) {
        String prefName = "rate_pics";
        String keyUseCount = "keyusecount";
        String strUseCount = PreferenceUtil.getString(context, prefName, keyUseCount);
        if (strUseCount == null) {
            strUseCount = "0";
        }
        int useCount = 0;
        try {
            useCount = Integer.valueOf(strUseCount);
        } catch (Exception e) {

        }
        // increase the value!
        useCount++;
        PreferenceUtil.putString(context, prefName, keyUseCount, String.valueOf(useCount));
        if (useCount >= keyLimit) {
            if (notLikeAlready(context)) {
                rateDialog = null;
                return false;
            }
            if (!likeAlready(context)) {
                rateDialog = new RateDialog(context, RateDialog.Mode.Like, 0, handler, shareListener);
                rateDialog.setRandomShare(true);
            } else {
                if (!rateAlready(context)) {
                    rateDialog = null;
                } else {
                    rateDialog = null;
                }
            }
            if (rateDialog != null) {
                return showRateDialogSafely(context);
            }
        }
        return false;
    }

    /**
     * Shows the shared dialog only for a live Activity. A non-Activity context, or an Activity
     * that is finishing or destroyed, clears the field and returns false. An exception from show
     * is printed and false is returned, but the field keeps the dialog.
     */
    private static boolean showRateDialogSafely(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                rateDialog = null;
                return false;
            }
        } else {
            rateDialog = null;
            return false;
        }

        try {
            rateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Safe to call with no dialog. The field is cleared either way, so the next active builds a
     * new dialog.
     */
    public static void cancelRateDialog() {
        if (rateDialog != null) {
            rateDialog.cancel();
        }
        rateDialog = null;
    }

    /**
     * The rated flag is stored before any UI work, so it stays set even if the review flow fails.
     */
    public static void rate(Context context) {
        String prefName = "rate_pics";
        String key = "rated";
        PreferenceUtil.putString(context, prefName, key, "true");

        // The review flow needs a live Activity; any other context goes straight to the store page
        // for this package.
        if (context instanceof Activity && (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())) {
            ReviewManager manager = ReviewManagerFactory.create((Activity) context);

            Task<ReviewInfo> requestTask = manager.requestReviewFlow();

            // Both steps run asynchronously: if the request fails, or the launch fails, the store
            // page opens instead.
            requestTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flowTask = manager.launchReviewFlow((Activity) context, reviewInfo);
                    flowTask.addOnCompleteListener(launchResult -> {
                        if (!launchResult.isSuccessful()) {
                            // fall back to the store page
                            IntentUtils.openInMarket(context, context.getPackageName());
                        }
                    });
                } else {
                    // fall back to the store page
                    IntentUtils.openInMarket(context, context.getPackageName());

                }
            });
        } else {
            IntentUtils.openInMarket(context, context.getPackageName());
        }
        // Runs right after the request starts, without waiting for the review tasks to finish.
        cancelRateDialog();
    }

    /**
     * Like every *Already check in this class, a missing flag is written back as "false", so
     * reading it also writes it. Boolean.valueOf returns true only for "true", in any letter case.
     */
    public static boolean rateAlready(Context context) {
        String prefName = "rate_pics";
        String key = "rated";
        String storedValue = PreferenceUtil.getString(context, prefName, key);

        if (storedValue == null) {
            storedValue = "false";
            PreferenceUtil.putString(context, prefName, key, "false");
        }

        return Boolean.valueOf(storedValue);
    }

    /**
     * Sets the liked flag, after which the count-based overloads no longer create a dialog.
     */
    public static void like(Context context) {
        String prefName = "rate_pics";
        String key = "liked";
        PreferenceUtil.putString(context, prefName, key, "true");
    }

    public static boolean likeAlready(Context context) {
        String prefName = "rate_pics";
        String key = "liked";
        String storedValue = PreferenceUtil.getString(context, prefName, key);
        if (storedValue == null) {
            storedValue = "false";
            PreferenceUtil.putString(context, prefName, key, "false");
        }
        return Boolean.valueOf(storedValue);
    }

    /**
     * Records the feedback flag, hands the message to the handler and closes the current dialog.
     * handler must not be null.
     */
    public static void feedback(Context context, FeedbackHandler handler, String feedbackMsg) {
        String prefName = "rate_pics";
        String key = "feedbacked";
        PreferenceUtil.putString(context, prefName, key, "true");
        handler.startFeedback(feedbackMsg);
        cancelRateDialog();
    }

    public static boolean feedbackAlready(Context context) {
        String prefName = "rate_pics";
        String key = "feedbacked";
        String storedValue = PreferenceUtil.getString(context, prefName, key);
        if (storedValue == null) {
            storedValue = "false";
            PreferenceUtil.putString(context, prefName, key, "false");
        }
        return Boolean.valueOf(storedValue);
    }

    /**
     * Sets the later flag and closes the dialog; the count-based active overloads do not read this
     * flag.
     */
    public static void later(Context context) {
        String prefName = "rate_pics";
        String key = "latered";
        PreferenceUtil.putString(context, prefName, key, "true");
        cancelRateDialog();
    }

    public static boolean lateredAlready(Context context) {
        String prefName = "rate_pics";
        String key = "latered";
        String storedValue = PreferenceUtil.getString(context, prefName, key);
        if (storedValue == null) {
            storedValue = "false";
            PreferenceUtil.putString(context, prefName, key, "false");
        }
        return Boolean.valueOf(storedValue);
    }

    /**
     * Clears the later flag by storing "false" rather than removing the key, so lateredAlready
     * returns false.
     */
    public static void notLater(Context context) {
        String prefName = "rate_pics";
        String key = "latered";
        PreferenceUtil.putString(context, prefName, key, "false");
    }

    /**
     * Sets the flag that every count-based active checks first; after this, they always return
     * false.
     */
    public static void notLike(Context context) {
        String prefName = "rate_pics";
        String key = "notLiked";
        PreferenceUtil.putString(context, prefName, key, "true");
    }

    public static boolean notLikeAlready(Context context) {
        String prefName = "rate_pics";
        String key = "notLiked";
        String storedValue = PreferenceUtil.getString(context, prefName, key);
        if (storedValue == null) {
            storedValue = "false";
            PreferenceUtil.putString(context, prefName, key, "false");
        }
        return Boolean.valueOf(storedValue);
    }


    public interface LeftClickListener {
    }
}
