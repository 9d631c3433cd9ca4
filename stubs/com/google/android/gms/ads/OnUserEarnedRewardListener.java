/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served in a version with this class):
 * told when the user earned a rewarded ad's reward (never here: no rewarded ad loads).
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
