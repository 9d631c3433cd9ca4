/*
 * Names three bitmap configurations and maps each one to an Android Bitmap.Config. getEntries
 * returns a Kotlin list built once from values().
 */
package com.facebook.fresco.vito.options;

import android.graphics.Bitmap;
import android.os.Build;

import kotlin.NoWhenBranchMatchedException;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BitmapConfig {
    ARGB_8888,
    RGBA_1010102,
    HARDWARE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final Bitmap.Config toAndroidBitmapConfig() {
        switch (this) {
            case ARGB_8888:
                return Bitmap.Config.ARGB_8888;
            case RGBA_1010102:
                // RGBA_1010102 needs API 33 (TIRAMISU) and HARDWARE needs API 26 (O). Older
                // devices get ARGB_8888, so HARDWARE on API 24 yields ARGB_8888.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Bitmap.Config.RGBA_1010102 : Bitmap.Config.ARGB_8888;
            case HARDWARE:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Bitmap.Config.HARDWARE : Bitmap.Config.ARGB_8888;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
