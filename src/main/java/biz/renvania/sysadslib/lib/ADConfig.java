package biz.renvania.sysadslib.lib;

import android.graphics.Typeface;

/**
 * Fonts of the native ad views: title, sub head and call-to-action button.
 */
public class ADConfig {

    public static Typeface getTitleFont() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getSubheadFont() {
        return Typeface.DEFAULT;
    }

    public static Typeface getActionFont() {
        return Typeface.DEFAULT_BOLD;
    }
}
