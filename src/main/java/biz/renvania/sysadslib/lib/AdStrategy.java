/*
 * Declares the calls screens make on one ad network, grouped by ad kind. ApplovinAd is the
 * implementation shown: iniAdSdk calls onInitialize at once, and each load given a failure
 * listener calls onAdFailed straight away.
 */
package biz.renvania.sysadslib.lib;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * One ad network behind MaxAdManger: loads and shows rewarded, interstitial, gallery, banner and
 * native ads, and keeps the ad-click count and the VIP callback. Show calls return false when no
 * ad is ready.
 */
public interface AdStrategy {

    /**
     * isVipUser asks this callback; in ApplovinAd a null callback counts as not VIP.
     */
    void setIsVipUserCallBack(MaxAdManger.ISVipUserCallBack isVipUserCallBack);

    void iniAdSdk(MaxAdManger.MaxSDKListener maxSDKListener);

    void loadMaxRewardedAd(Activity activity);

    boolean showMaxRewarded(MaxAdManger.RewardedGetListener rewardedGetListener);

    /**
     * ApplovinAd loads no rewarded ad, so it always returns true here.
     */
    boolean isRewardedFailed();

    void loadMaxInterAd(Context context);

    boolean interIsReady();

    boolean showMaxInter(Activity activity, MaxAdManger.InsertCloseListener insertCloseListener);

    void loadInterGalleryAd(Context context);

    boolean showInterGalleryAd(Activity activity);

    /**
     * This overload takes no unit id; ApplovinAd ignores container, line and margins in both
     * overloads and only reports failure to a non-null listener.
     */
    void loadMaxBannerAd(ViewGroup container, int line, int marginLeft, int marginRight, MaxAdManger.AdFailedListener adFailedListener);

    void loadMaxBannerAd(String adUnitId, ViewGroup container, int line, int marginLeft, int marginRight, MaxAdManger.AdFailedListener adFailedListener);

    void pauseEditNative();

    void resumeEditNative();

    void destroy();

    void loadMaxEditNativeAd(ViewGroup parentView, Activity activity, MaxAdManger.AdFailedListener adFailedListener);

    /**
     * ApplovinAd calls only the failure listener, never adSuccessListener.
     */
    void loadMaxEditNativeAd(ViewGroup parentView, Activity activity, MaxAdManger.AdFailedListener adFailedListener, MaxAdManger.AdSuccessListener adSuccessListener);

    void loadMaxShareNativeAd(ViewGroup layoutContainer);

    void loadMaxShareNativeAd(ViewGroup layoutContainer, MaxAdManger.AdFailedListener listener);

    void loadMaxShareNativeAd(ViewGroup layoutContainer, MaxAdManger.AdFailedListener adFailedListener, MaxAdManger.AdActivateCallBack adActivateCallBack);

    void stopLoopLoadEditNativeAd();

    void setIsShowAppOpenAD(boolean isShow);

    /**
     * In ApplovinAd the count starts at zero per object and grows by one on each addClickAdCount.
     */
    int getClickAdCount();

    void addClickAdCount();

    boolean isVipUser();
}
