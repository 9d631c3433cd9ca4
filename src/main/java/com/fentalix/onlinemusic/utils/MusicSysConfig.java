package com.fentalix.onlinemusic.utils;

import android.graphics.Typeface;

/**
 * Settings the music screens read: which host app they run in (neither of the two video apps
 * here), right-to-left layout for Arabic, and the typeface of their texts (null keeps the
 * layouts' own).
 */
public class MusicSysConfig {

    public static boolean isMymovie = false;
    public static boolean isVlogu = false;
    public static boolean isArabic = false;
    public static Typeface TextFont;
    // Typeface of the play times (used only in the Vlogu host app).
    public static Typeface TimeFont;
}
