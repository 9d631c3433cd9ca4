/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served in a version with this class):
 * callbacks of a rewarded ad's load. Here loads always fail, so only onAdFailedToLoad is called.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
