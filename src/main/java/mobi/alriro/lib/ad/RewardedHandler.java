/*
 * Loads and shows one AdMob rewarded ad at a time. createAd stores the activity and starts a load;
 * the load callback keeps the ad in mRewardedAd or clears it on failure. showRewardedAd checks the
 * network, then shows the cached ad and starts loading the next one, or reports success straight
 * away when no ad is ready. createAd must run before the first show, because both loading and
 * showing use the stored activity.
 */
package mobi.alriro.lib.ad;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import util.NetworkUtil;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class RewardedHandler {
    /**
     * Holds the unit ID passed to RewardedAd.load.
     */
    private String admobInterstitialAdID;
    /**
     * Non-null only between a successful load and the next show; null while loading, after a
     * failed load and right after a show.
     */
    private RewardedAd mRewardedAd;
    private Activity activity;
    private static RewardedHandler rewardedHandler;

    /**
     * Only the first call's ID takes effect; later IDs are ignored. The public constructor still
     * allows separate instances.
     */
    public static RewardedHandler getInstance(String admobInterstitialAdID){
        if(rewardedHandler==null){
            rewardedHandler = new RewardedHandler(admobInterstitialAdID);
        }
        return rewardedHandler;
    }

    public RewardedHandler(String admobInterstitialAdID) {
        this.admobInterstitialAdID = admobInterstitialAdID;
    }

    public void createAd(Activity activity){
        this.activity = activity;
        createRewardedAd();
    }
    public void createRewardedAd(){
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback(){
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
              super.onAdFailedToLoad(loadAdError);
              mRewardedAd = null;
          }

          @Override
          public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
              super.onAdLoaded(rewardedAd);
              mRewardedAd = rewardedAd;
              mRewardedAd.setFullScreenContentCallback(new FullScreenCallBack());
          }
        };
        RewardedAd.load(activity,admobInterstitialAdID,new AdRequest.Builder().build(),adLoadCallback);
    }

    public void showRewardedAd(WatchAdListener watchAdListener){
        this.listener = watchAdListener;
        // With no network, a toast is shown and the listener is never called, unlike the branch
        // with no ad ready.
        if(!NetworkUtil.isNetworkAvailable(activity)){
            Toast.makeText(CollageQuickApplication.context, R.string.no_internet_connection,Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity != null && mRewardedAd != null) {
            // Success is reported only through the reward callback, so closing the ad before the
            // reward produces no call to the listener.
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (watchAdListener != null) {
                        watchAdListener.watchAdSuccess();
                    }
                }
            });
            // The reference is cleared and a new load started as soon as show is called, so a
            // later request does not reuse the ad just shown.
            mRewardedAd = null;
            createRewardedAd();
        } else {
            // No ad available: grant the reward directly
            if (watchAdListener != null) {
                watchAdListener.watchAdSuccess();
            }
        }
    }

    private WatchAdListener listener;

    public interface WatchAdListener {
        void watchAdSuccess();
    }

    /**
     * Attached to every loaded ad; each override only calls the base implementation.
     */
    private class FullScreenCallBack extends FullScreenContentCallback{
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
        }
    }
}
