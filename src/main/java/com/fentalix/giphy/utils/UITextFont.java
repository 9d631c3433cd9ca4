package com.fentalix.giphy.utils;

import android.graphics.Typeface;

/**
 * The typeface the GIPHY screens use for their texts; null keeps the layouts' own.
 */
public class UITextFont {

    public static Typeface UIFont;
}
