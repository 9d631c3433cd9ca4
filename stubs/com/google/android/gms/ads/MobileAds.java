/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served in a version with this class):
 * the SDK's start. There is nothing to start here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
