package util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Converts between dp, sp and pixels with the display's density, and reads the screen's size, for
 * the views that lay themselves out in code.
 */
public class DensityUtils {

    /** The display's full size in pixels (status and navigation bars included), read by init. */
    private static int maxWidth;
    private static int maxHeight;

    /** Reads the display's full size once, for getMaxWidth and getMaxHeight. */
    public static void init(Context context) {
        DisplayMetrics real = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(real);
        } else {
            real = context.getResources().getDisplayMetrics();
        }
        maxWidth = real.widthPixels;
        maxHeight = real.heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Pixels to dp, rounded to the nearest dp. */
    public static int px2dip(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    /** sp to pixels with the user's font scale. */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getDensityDpi(Context context) {
        return metrics(context).densityDpi;
    }

    /** Width of the app's window in pixels. */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenWidthPixels(Context context) {
        return getScreenWidth(context);
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getWidth(Context context) {
        return getScreenWidth(context);
    }

    /** Width of the app's window in dp. */
    public static int getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidth(context));
    }

    /** Height of the app's window in pixels. */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getMaxWidth(Context context) {
        if (maxWidth == 0) init(context);
        return maxWidth;
    }

    public static int getMaxHeight(Context context) {
        if (maxHeight == 0) init(context);
        return maxHeight;
    }

    /** The system's status bar height, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Whether the system shows an on-screen navigation bar. */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}
