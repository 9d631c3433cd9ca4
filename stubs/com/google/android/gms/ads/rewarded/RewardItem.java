/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served in a version with this class):
 * the reward a rewarded ad grants.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
