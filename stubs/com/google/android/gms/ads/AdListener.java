/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served in a version with this class):
 * callbacks of a banner's load. Here loads always fail, so only onAdFailedToLoad is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
