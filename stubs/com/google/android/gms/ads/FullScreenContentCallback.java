/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served in a version with this class):
 * callbacks of a full-screen ad being shown. No full-screen ad loads here, so none is called.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
