package biz.renvania.sysadslib.lib;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.applovin.mediation.nativeAds.MaxNativeAdView;

/**
 * The AppLovin MAX side of MaxAdManger, by the unit ids given to iniAd. The MAX SDK is not part of
 * this build (only its native ad view stands in), so no request is made: every show returns false
 * and every load with a failure listener reports the failure at once.
 */
public class ApplovinAd implements AdStrategy {

    /** Makes the view a native ad is bound into. */
    public interface NativeAdViewFactory {
        MaxNativeAdView create();
    }

    private static String rewardedId;
    private static String interId;
    private static String bannerId;
    private static String editNativeId;
    private static String shareNativeId;
    private static String appOpenId;
    private static NativeAdViewFactory editNativeViewFactory;
    private static NativeAdViewFactory shareNativeViewFactory;
    private static String interGalleryId;

    private MaxAdManger.ISVipUserCallBack isVipUserCallBack;
    private int clickAdCount;

    /** Sets the MAX unit ids and the native view factories, once at start. */
    public static void iniAd(String rewarded, String inter, String banner, String editNative, String appOpen, String shareNative,
                             NativeAdViewFactory editNativeFactory, NativeAdViewFactory shareNativeFactory) {
        rewardedId = rewarded;
        interId = inter;
        bannerId = banner;
        editNativeId = editNative;
        appOpenId = appOpen;
        shareNativeId = shareNative;
        editNativeViewFactory = editNativeFactory;
        shareNativeViewFactory = shareNativeFactory;
    }

    /** Sets the MAX unit id of the gallery interstitial. */
    public static void setApplovinInterGallery(String id) {
        interGalleryId = id;
    }

    public ApplovinAd(Context context) {
    }

    @Override
    public void setIsVipUserCallBack(MaxAdManger.ISVipUserCallBack isVipUserCallBack) {
        this.isVipUserCallBack = isVipUserCallBack;
    }

    /** There is no SDK to start: the listener hears at once that init is over. */
    @Override
    public void iniAdSdk(MaxAdManger.MaxSDKListener maxSDKListener) {
        if (maxSDKListener != null) {
            maxSDKListener.onInitialize();
        }
    }

    @Override
    public void loadMaxRewardedAd(Activity activity) {
    }

    @Override
    public boolean showMaxRewarded(MaxAdManger.RewardedGetListener rewardedGetListener) {
        return false;
    }

    @Override
    public boolean isRewardedFailed() {
        return true;
    }

    @Override
    public void loadMaxInterAd(Context context) {
    }

    @Override
    public boolean interIsReady() {
        return false;
    }

    @Override
    public boolean showMaxInter(Activity activity, MaxAdManger.InsertCloseListener insertCloseListener) {
        return false;
    }

    @Override
    public void loadInterGalleryAd(Context context) {
    }

    @Override
    public boolean showInterGalleryAd(Activity activity) {
        return false;
    }

    @Override
    public void loadMaxBannerAd(ViewGroup container, int line, int marginLeft, int marginRight, MaxAdManger.AdFailedListener adFailedListener) {
        failed(adFailedListener);
    }

    @Override
    public void loadMaxBannerAd(String adUnitId, ViewGroup container, int line, int marginLeft, int marginRight, MaxAdManger.AdFailedListener adFailedListener) {
        failed(adFailedListener);
    }

    @Override
    public void pauseEditNative() {
    }

    @Override
    public void resumeEditNative() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void loadMaxEditNativeAd(ViewGroup parentView, Activity activity, MaxAdManger.AdFailedListener adFailedListener) {
        failed(adFailedListener);
    }

    @Override
    public void loadMaxEditNativeAd(ViewGroup parentView, Activity activity, MaxAdManger.AdFailedListener adFailedListener, MaxAdManger.AdSuccessListener adSuccessListener) {
        failed(adFailedListener);
    }

    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer) {
    }

    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer, MaxAdManger.AdFailedListener listener) {
        failed(listener);
    }

    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer, MaxAdManger.AdFailedListener adFailedListener, MaxAdManger.AdActivateCallBack adActivateCallBack) {
        failed(adFailedListener);
    }

    private void failed(MaxAdManger.AdFailedListener listener) {
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    @Override
    public void stopLoopLoadEditNativeAd() {
    }

    @Override
    public void setIsShowAppOpenAD(boolean isShow) {
    }

    @Override
    public int getClickAdCount() {
        return clickAdCount;
    }

    @Override
    public void addClickAdCount() {
        clickAdCount++;
    }

    @Override
    public boolean isVipUser() {
        return isVipUserCallBack != null && isVipUserCallBack.isVipUser();
    }
}
