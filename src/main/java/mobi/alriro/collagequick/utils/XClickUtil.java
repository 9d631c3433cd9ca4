/*
 * Filters repeated clicks. Both overloads share the same static time and id, so one click window
 * covers every view.
 */
package mobi.alriro.collagequick.utils;

import android.view.View;

public class XClickUtil {
    private static long mLastClickTime;
    private static int mLastClickViewId;
    private static int intervalMillis = 1000;

    /**
     * Prevent rapid continuous click on button
     *
     */
    public static boolean isFastDoubleClick(View btn) {
        long time = System.currentTimeMillis();
        // A click is rejected when it hits the same id within 1000 ms of the last accepted click.
        // Rejected clicks leave the timestamp unchanged, and Math.abs also catches a clock set
        // backwards. A different id always passes and becomes the new tracked id.
        if (Math.abs(time - mLastClickTime) < intervalMillis && btn.getId() == mLastClickViewId) {
            return true;
        }
        mLastClickTime = time;
        mLastClickViewId = btn.getId();
        return false;
    }

    /**
     * Prevent rapid continuous click on the view with the given id
     * @param viewId
     */
    public static boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        // Same test as the View overload, keyed on a raw id, so mixing the two overloads compares
        // against the same last click.
        if (Math.abs(time - mLastClickTime) < intervalMillis && viewId == mLastClickViewId) {
            return true;
        }
        mLastClickTime = time;
        mLastClickViewId = viewId;
        return false;
    }

    /**
     * Always returns 0.
     */
    public static int getLoadTime() {
        return 0;

    }
}
