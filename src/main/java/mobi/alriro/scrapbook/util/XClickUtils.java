/*
 * Debounces clicks with static state shared by both overloads: a repeat on the same view id within
 * 1000 ms of the last accepted click counts as a fast double click.
 */
package mobi.alriro.scrapbook.util;

import android.view.View;

public class XClickUtils {

    private static long mLastClickTime;
	private static int mLastClickViewId;
    private static int intervalMillis=1000;

    public static boolean isFastDoubleClick(View v) {
    	int mViewId = v.getId();
        long time = System.currentTimeMillis();
        // A rejected click does not refresh the timestamp, so the window runs from the last
        // accepted click.
        if (Math.abs(time - mLastClickTime) < intervalMillis && mViewId == mLastClickViewId) {
			return true;
		}
        mLastClickTime = time;
		mLastClickViewId = mViewId;
		return false;
    }

	public static boolean isFastDoubleClick(int mViewId) {
		long time = System.currentTimeMillis();
		if (Math.abs(time - mLastClickTime) < intervalMillis && mViewId == mLastClickViewId) {
			return true;
		}
		mLastClickTime = time;
		mLastClickViewId = mViewId;
		return false;
	}
}
