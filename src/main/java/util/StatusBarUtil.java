package util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Reads the status bar's height and tells whether the screen has a notch, so screens that draw
 * under the status bar can move their title below it.
 */
public class StatusBarUtil {

    /** The system's status bar height in pixels, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Runs onNotch when the screen has a notch: the window's display cutout from API 28, before
     * that a status bar taller than the standard 24 dp (the mark of a notched screen).
     */
    public static void checkNotch(Activity activity, Runnable onNotch) {
        boolean notch;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            notch = cutout != null;
        } else {
            float density = activity.getResources().getDisplayMetrics().density;
            notch = getStatusBarHeight(activity) > 24 * density + 0.5f;
        }
        if (notch && onNotch != null) onNotch.run();
    }
}
