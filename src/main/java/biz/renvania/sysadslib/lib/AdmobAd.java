package biz.renvania.sysadslib.lib;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The AdMob side of MaxAdManger: rewarded ads, adaptive banners and native ads by the unit ids
 * given to iniAd. Interstitials are not requested through AdMob here, so they are never ready.
 * Nothing is requested for a VIP user.
 */
public class AdmobAd implements AdStrategy {

    private static String rewardedId;
    private static String interId;
    private static String bannerId;
    private static String editNativeId;
    private static String shareNativeId;
    private static String galleryInsertId;

    private final Context context;
    private MaxAdManger.ISVipUserCallBack isVipUserCallBack;
    private RewardedAd rewardedAd;
    private Activity rewardedActivity;
    private boolean rewardedFailed;
    private AdView bannerView;
    private ViewGroup editNativeParent;
    private boolean editNativePaused;
    private int clickAdCount;

    /** Sets the AdMob unit ids, once at start. */
    public static void iniAd(String rewarded, String inter, String banner, String editNative, String shareNative) {
        rewardedId = rewarded;
        interId = inter;
        bannerId = banner;
        editNativeId = editNative;
        shareNativeId = shareNative;
    }

    /** Sets the AdMob unit id of the gallery interstitial. */
    public static void setAdmobGalleryInsert(String id) {
        galleryInsertId = id;
    }

    public AdmobAd(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setIsVipUserCallBack(MaxAdManger.ISVipUserCallBack isVipUserCallBack) {
        this.isVipUserCallBack = isVipUserCallBack;
    }

    @Override
    public void iniAdSdk(MaxAdManger.MaxSDKListener maxSDKListener) {
        MobileAds.initialize(context);
        if (maxSDKListener != null) {
            maxSDKListener.onInitialize();
        }
    }

    @Override
    public void loadMaxRewardedAd(Activity activity) {
        if (activity == null || isVipUser()) {
            return;
        }
        rewardedActivity = activity;
        rewardedFailed = false;
        RewardedAd.load(activity, rewardedId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
                rewardedFailed = true;
            }
        });
    }

    @Override
    public boolean showMaxRewarded(MaxAdManger.RewardedGetListener rewardedGetListener) {
        if (rewardedAd == null || rewardedActivity == null) {
            return false;
        }
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        ad.show(rewardedActivity, rewardItem -> {
            if (rewardedGetListener != null) {
                rewardedGetListener.rewardedGet();
            }
        });
        return true;
    }

    @Override
    public boolean isRewardedFailed() {
        return rewardedFailed;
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
        loadMaxBannerAd(bannerId, container, line, marginLeft, marginRight, adFailedListener);
    }

    /** An adaptive banner as wide as the container; the failure listener hears of a failed load. */
    @Override
    public void loadMaxBannerAd(String adUnitId, ViewGroup container, int line, int marginLeft, int marginRight, MaxAdManger.AdFailedListener adFailedListener) {
        if (container == null || isVipUser()) {
            return;
        }
        AdView adView = new AdView(container.getContext());
        adView.setAdUnitId(adUnitId);
        float density = container.getResources().getDisplayMetrics().density;
        int widthDp = (int) (container.getResources().getDisplayMetrics().widthPixels / density);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(container.getContext(), widthDp));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.removeAllViews();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = marginLeft;
                params.rightMargin = marginRight;
                container.addView(adView, params);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (adFailedListener != null) {
                    adFailedListener.onAdFailed();
                }
            }
        });
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = adView;
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void pauseEditNative() {
        editNativePaused = true;
        if (editNativeParent != null) {
            editNativeParent.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    public void resumeEditNative() {
        editNativePaused = false;
        if (editNativeParent != null) {
            editNativeParent.setVisibility(ViewGroup.VISIBLE);
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        editNativeParent = null;
        rewardedActivity = null;
    }

    @Override
    public void loadMaxEditNativeAd(ViewGroup parentView, Activity activity, MaxAdManger.AdFailedListener adFailedListener) {
        loadMaxEditNativeAd(parentView, activity, adFailedListener, null);
    }

    @Override
    public void loadMaxEditNativeAd(ViewGroup parentView, Activity activity, MaxAdManger.AdFailedListener adFailedListener, MaxAdManger.AdSuccessListener adSuccessListener) {
        editNativeParent = parentView;
        loadNative(activity, editNativeId, parentView, adFailedListener, adSuccessListener);
    }

    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer) {
        loadMaxShareNativeAd(layoutContainer, null, null);
    }

    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer, MaxAdManger.AdFailedListener listener) {
        loadMaxShareNativeAd(layoutContainer, listener, null);
    }

    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer, MaxAdManger.AdFailedListener adFailedListener, MaxAdManger.AdActivateCallBack adActivateCallBack) {
        Context c = layoutContainer == null ? null : layoutContainer.getContext();
        loadNative(c instanceof Activity ? (Activity) c : null, shareNativeId, layoutContainer, adFailedListener, null);
    }

    /** Loads one native ad and shows it in the container; a failure goes to the listener. */
    private void loadNative(Activity activity, String adId, ViewGroup container, MaxAdManger.AdFailedListener failedListener,
                            MaxAdManger.AdSuccessListener successListener) {
        if (isVipUser()) {
            return;
        }
        if (activity == null || container == null) {
            if (failedListener != null) {
                failedListener.onAdFailed();
            }
            return;
        }
        ShareNativeAD ad = new ShareNativeAD(activity, adId);
        ad.builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (editNativePaused && container == editNativeParent) {
                    return;
                }
                ad.showAd(activity, container);
                if (successListener != null) {
                    successListener.onAdSuccess();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (failedListener != null) {
                    failedListener.onAdFailed();
                }
            }
        });
        ad.onLoadAD();
    }

    @Override
    public void stopLoopLoadEditNativeAd() {
        editNativeParent = null;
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
