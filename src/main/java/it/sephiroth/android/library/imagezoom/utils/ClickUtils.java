/*
 * Filters repeated clicks. A click counts as a fast double click when it has the same view id as
 * the last accepted click and comes within 200 ms of it. Both overloads share one static record,
 * so view-based and id-based checks affect each other.
 */
package it.sephiroth.android.library.imagezoom.utils;

import android.os.Build;
import android.view.View;

/**
 * 快速点击
 */
public class ClickUtils {

    /**
     * Only updated when a click is accepted, so the window runs from the first click: three clicks
     * on one id at 1000, 1150 and 1250 ms give false, true, false.
     */
    private static long mLastClickTime = 0;
    private static int intervalMillis = 200;
    private static int mLastClickViewId;

    public static boolean isFastDoubleClick(View view) {
        int viewId = view.getId();
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastClickTime) < intervalMillis && viewId == mLastClickViewId) {
            return true;
        } else {
            mLastClickTime = now;
            mLastClickViewId = viewId;
            return false;
        }
    }

    public static boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastClickTime) < intervalMillis && viewId == mLastClickViewId) {
            return true;
        } else {
            mLastClickTime = now;
            mLastClickViewId = viewId;
            return false;
        }
    }

    public static int getLoadTime() {
        // Returns a 500 ms delay on API level 23 and lower, and 0 on newer releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return 500;
        }
        return 0;
    }

}
