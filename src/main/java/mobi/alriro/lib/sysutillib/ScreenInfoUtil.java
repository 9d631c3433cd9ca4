/*
 * Converts dp and sp to pixels and reports the screen size, each read fresh from the context's
 * display metrics; no state is kept between calls.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversions from the context's display metrics.
 */
public class ScreenInfoUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5, cast to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int screenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
