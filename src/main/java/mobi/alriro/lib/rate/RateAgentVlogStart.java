/*
 * Counts app uses under the "rate_pics" preferences and, once the count reaches a settable limit,
 * shows a like-mode rating dialog unless the user has declined or already liked. The user's
 * choices (liked, not liked, rated, feedback sent, later) are stored as "true"/"false" strings;
 * rate, feedback and later also dismiss the current dialog through cancelRateDialog. The single
 * static rateDialog is shared by every method, so cancelRateDialog acts on whichever dialog active
 * created last.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.content.Context;

import intents.IntentUtils;
import mobi.alriro.lib.rate.dialog.RateDialog;
import mobi.alriro.lib.rate.dialog.ShareDialog;
import share.ShareListener;
import mobi.alriro.collagequick.utils.PreferencesUtil;

public class RateAgentVlogStart {

  private static RateDialog rateDialog;
  private static ShareDialog shareDialog;
  /**
   * With the default of 5, the fifth call to active is the first that can prompt; setLimit only
   * affects later calls.
   */
  private static int keyLimit = 5;

  public static void setLimit(int limit) {
    keyLimit = limit;
  }
  /**
   * Every call increments and saves the counter, even when no dialog results; for example, stored
   * "4" with limit 5 becomes 5, is saved as "5", and prompting is considered.
   */
  public static boolean active(Context activity, Feedback feedback) {

    String value = PreferencesUtil.get(activity, "rate_pics", "keyusecount");
    if (value == null) {
      value = "0";
    }
    int count = 0;
    // An unparseable stored value leaves count at 0, so the counter restarts at 1.
    try {
      count = Integer.valueOf(value);
    } catch (Exception e) {
    }
    count++;
    PreferencesUtil.save(activity, "rate_pics", "keyusecount", String.valueOf(count));

    // Only prompt once the use count reaches the limit
    if (count >= keyLimit) {

      // Once the user has declined, prompting stops for good, whatever the count.
      if (notLikeAlready(activity)) {
        rateDialog = null;
        return false;
      }

      // A dialog is only created when the user has not liked yet; both other branches clear it, so
      // after liking, active returns false whether or not the user rated.
      if (!likeAlready(activity)) {
        rateDialog = new RateDialog(activity, RateDialog.Mode.Like, feedback);
      } else if (!rateAlready(activity)) {
        rateDialog = null;
      } else {
        rateDialog = null;
      }

      // Returns true even when show throws, because the exception is caught and printed.
      if (rateDialog != null) {
        if ((Activity) activity != null) {
          try {
            rateDialog.show();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Like the two-argument version, but passes the share listener and enables random sharing; here
   * show is not wrapped in try, so its exceptions reach the caller.
   */
  public static boolean active(Context activity, Feedback feedback, ShareListener shareApp) {
    String value = PreferencesUtil.get(activity, "rate_pics", "keyusecount");
    if (value == null) {
      value = "0";
    }
    int count = 0;
    try {
      count = Integer.valueOf(value);
    } catch (Exception e) {
    }
    count++;
    PreferencesUtil.save(activity, "rate_pics", "keyusecount", String.valueOf(count));
    if (count >= keyLimit) {
      if (notLikeAlready(activity)) {
        rateDialog = null;
        return false;
      }
      if (!likeAlready(activity)) {
        rateDialog = new RateDialog(activity, RateDialog.Mode.Like, 0, feedback, shareApp);
        rateDialog.setRandomShare(true);
      } else if (!rateAlready(activity)) {
        rateDialog = null;
      } else {
        rateDialog = null;
      }
      if (rateDialog != null) {
        if ((Activity) activity != null) {
          rateDialog.show();
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Works when no dialog exists and always clears the shared reference.
   */
  public static void cancelRateDialog() {
    if (rateDialog != null) {
      rateDialog.cancel();
    }
    rateDialog = null;
  }

  /**
   * A missing key is written as "false" on first read, so these getters also write preferences;
   * Boolean.valueOf yields true only for "true", ignoring case.
   */
  public static boolean likeAlready(Context activity) {
    String value = PreferencesUtil.get(activity, "rate_pics", "liked");
    if (value == null) {
      PreferencesUtil.save(activity, "rate_pics", "liked", "false");
      value = "false";
    }
    return Boolean.valueOf(value);
  }

  public static void like(Context activity) {
    PreferencesUtil.save(activity, "rate_pics", "liked", "true");
  }

  public static boolean notLikeAlready(Context activity) {
    String value = PreferencesUtil.get(activity, "rate_pics", "notLiked");
    if (value == null) {
      PreferencesUtil.save(activity, "rate_pics", "notLiked", "false");
      value = "false";
    }
    return Boolean.valueOf(value);
  }

  public static void notLike(Context activity) {
    PreferencesUtil.save(activity, "rate_pics", "notLiked", "true");
  }

  public static boolean rateAlready(Context activity) {

    String value = PreferencesUtil.get(activity, "rate_pics", "rated");
    if (value == null) {
      PreferencesUtil.save(activity, "rate_pics", "rated", "false");
      value = "false";
    }
    return Boolean.valueOf(value);
  }

  /**
   * Marks the app as rated before opening its own package's store listing, then dismisses the
   * dialog.
   */
  public static void rate(Context activity) {

    PreferencesUtil.save(activity, "rate_pics", "rated", "true");
    IntentUtils.openInMarket(activity, activity.getPackageName());

    cancelRateDialog();
  }

  public static boolean feedbackAlready(Context activity) {
    String value = PreferencesUtil.get(activity, "rate_pics", "feedbacked");
    if (value == null) {
      PreferencesUtil.save(activity, "rate_pics", "feedbacked", "false");
      value = "false";
    }
    return Boolean.valueOf(value);
  }

  /**
   * The flag is saved before startFeedback runs; feedback must not be null.
   */
  public static void feedback(Context activity, Feedback feedback) {

      PreferencesUtil.save(activity,"rate_pics", "feedbacked", "true");
      feedback.startFeedback();

    cancelRateDialog();
  }


  public static boolean lateredAlready(Context activity) {
    String value = PreferencesUtil.get(activity, "rate_pics", "latered");
    if (value == null) {
      PreferencesUtil.save(activity, "rate_pics", "latered", "false");
      value = "false";
    }
    return Boolean.valueOf(value);
  }

  public static void later(Context activity) {
    PreferencesUtil.save(activity,"rate_pics", "latered", "true");
    cancelRateDialog();
  }

  public static void notLater(Context activity) {
    PreferencesUtil.save(activity, "rate_pics", "latered", "false");
  }

  public static void setListener(LeftClickListener listener) {
    leftClickListener = listener;
  }

  /**
   * Forwards the share dialog's left-button callback; setListener must be called first, since
   * leftClickListener starts null.
   */
  static class LeftClick implements ShareDialog.LeftListener {

    @Override
    public void leftListener() {
      leftClickListener.onClick();
    }
  }

  private static LeftClickListener leftClickListener;

  public interface LeftClickListener {

    void onClick();
  }

}
