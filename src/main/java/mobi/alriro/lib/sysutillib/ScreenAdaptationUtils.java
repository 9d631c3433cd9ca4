package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * Sizes of system bars, for padding screens drawn under a translucent status bar.
 */
public class ScreenAdaptationUtils {

    /** Height of the status bar from the framework dimension; 0 when it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
