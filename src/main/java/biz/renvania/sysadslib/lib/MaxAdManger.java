/*
 * Wraps one primary ad strategy and, on devices with enough memory, a second AdMob strategy behind
 * the AdStrategy interface, as a process-wide singleton built by LoadMaxAdManager or
 * LoadApplovinAdManager and read through getInstance. Most calls pass straight to the primary
 * strategy. Show calls for rewarded, interstitial and gallery ads try the primary first and fall
 * back to the secondary when it reports no show, while init and destroy reach both. Share-sheet
 * native ads get extra handling: the container and, after a posted pass, its first child are
 * clamped to a fixed box and centred, and a static flag can block them when the primary is AdMob.
 */
package biz.renvania.sysadslib.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * 广告管理类
 */
public class MaxAdManger implements AdStrategy {
    /**
     * Share native size cap in dp. The width is converted with screen density, and the height is
     * further limited to a third of the screen height in getShareNativeMaxHeightPx.
     */
    private static final int SHARE_NATIVE_MAX_WIDTH_DP = 300;
    private static final int SHARE_NATIVE_MAX_HEIGHT_DP = 260;
    /**
     * Read on every share native load and written through setDisableAdmobShareNativeAd; volatile
     * so a change made on one thread is seen by the next load on another.
     */
    private static volatile boolean disableAdmobShareNativeAd = false;
    /**
     * Singleton slot, null until one of the two Load methods runs. Each call replaces the previous
     * instance by plain assignment and does not destroy the old one.
     */
    private static MaxAdManger maxAdManger;
    /**
     * Primary strategy; every AdStrategy call goes here first, and both constructors assign it
     * before anything else uses it.
     */
    public AdStrategy adStrategy;
    /**
     * Secondary strategy, used only as a show fallback, by the explicit Admob load methods, and in
     * init and destroy. It is null when the primary is already AdMob or the instance came from
     * LoadApplovinAdManager.
     */
    public AdStrategy admobStrategy;

    private MaxAdManger(Context context, MaxSDKListener maxSDKListener, ISVipUserCallBack isVipUserCallBack) {
        // getRamMb returns total and available memory in whole MB and only the total at index 0
        // decides: 4096 MB gives ApplovinAd with an AdmobAd fallback, while 384 MB gives AdmobAd
        // alone.
        long[] ramMb = getRamMb(context);
        if (ramMb[0] >= 512) {

            adStrategy = new ApplovinAd(context);
            admobStrategy = new AdmobAd(context);

        } else {
            adStrategy = new AdmobAd(context);
            admobStrategy = null;
        }

        // Only the primary gets the VIP callback; the secondary is initialised in iniAdSdk but is
        // not given it here.
        adStrategy.setIsVipUserCallBack(isVipUserCallBack);
        // Must come after both fields are assigned, because iniAdSdk also initialises
        // admobStrategy when it is present.
        iniAdSdk(maxSDKListener);
    }

    /**
     * 替换加载ApplovinAdManager
     *
     * @param context
     */
    public static void LoadApplovinAdManager(Context context, MaxSDKListener maxSDKListener, ISVipUserCallBack isVipUserCallBack) {
        // Goes through the strategy constructor, so admobStrategy stays null and every show call
        // depends on ApplovinAd alone.
        maxAdManger = new MaxAdManger(new ApplovinAd(context), maxSDKListener, isVipUserCallBack);
    }

    public static void LoadMaxAdManager(Context context, MaxSDKListener maxSDKListener, ISVipUserCallBack isVipUserCallBack) {

        maxAdManger = new MaxAdManger(context, maxSDKListener, isVipUserCallBack);
    }

    /**
     * Returns null until LoadMaxAdManager or LoadApplovinAdManager has run, so callers must check
     * before use.
     */
    @Nullable
    public static MaxAdManger getInstance() {
        return maxAdManger;
    }

    /**
     * Takes a ready strategy instead of choosing one by RAM. The VIP callback is set before
     * iniAdSdk so the strategy already has it when its SDK starts.
     */
    private MaxAdManger(AdStrategy adStrategy, MaxSDKListener maxSDKListener, ISVipUserCallBack isVipUserCallBack) {
        this.adStrategy = adStrategy;
        adStrategy.setIsVipUserCallBack(isVipUserCallBack);
        iniAdSdk(maxSDKListener);
    }

    @Override

    public void loadMaxRewardedAd(Activity activity) {
        adStrategy.loadMaxRewardedAd(activity);
    }

    /**
     * 展示激励广告
     *
     * @param rewardedGetListener
     * @return true 展示成功，false 加载中或者加载失败
     */
    @Override
    public boolean showMaxRewarded(RewardedGetListener rewardedGetListener) {

        // The secondary is asked only when the primary returns false, and its answer then becomes
        // the result. With no secondary, the primary's false is returned unchanged.
        boolean showSuccess = adStrategy.showMaxRewarded(rewardedGetListener);
        if (!showSuccess&&admobStrategy != null) {
            return admobStrategy.showMaxRewarded(rewardedGetListener);
        }
        return showSuccess;
    }

    /**
     * 判断激励广告是否初始化失败
     *
     * @return
     */
    @Override
    public boolean isRewardedFailed() {
        // Reflects the primary only; the state of the secondary's rewarded ad is not considered.
        return adStrategy.isRewardedFailed();
    }

    /**
     * 加载插屏广告
     *
     * @param context
     */
    @Override
    public void loadMaxInterAd(Context context) {
        adStrategy.loadMaxInterAd(context);
    }

    /**
     * 加载Admob插屏广告
     *
     * @param context
     */
    public void loadInterAdmob(Context context) {
        // No-op when there is no secondary, so callers can invoke it on any device.
        if (admobStrategy != null) {
            admobStrategy.loadMaxInterAd(context);
        }
    }

    /**
     * 尝试加载激励广告 Admob
     */
    public void loadAdmobRewardedAd(Activity activity) {
        if (admobStrategy != null) {
            admobStrategy.loadMaxRewardedAd(activity);
        }
    }

    /**
     * 插屏广告展示状态
     *
     * @return true 已经加载成功 false 加载中
     */
    @Override
    public boolean interIsReady() {
        // Primary readiness only; showMaxInter can still succeed through the AdMob fallback when
        // this returns false.
        return adStrategy.interIsReady();
    }

    @Override
    public boolean showMaxInter(Activity activity, InsertCloseListener insertCloseListener) {
        // Same fallback as showMaxRewarded: a false from the primary hands the same activity and
        // listener to the secondary.
        boolean showSuccess = adStrategy.showMaxInter(activity, insertCloseListener);
        if (!showSuccess&&admobStrategy != null) {
            return admobStrategy.showMaxInter(activity, insertCloseListener);
        }
        return showSuccess;
    }

    /**
     * 加载中间画廊广告
     */
    @Override
    public void loadInterGalleryAd(Context context) {
        adStrategy.loadInterGalleryAd(context);
    }

    /**
     * 加载Admob 中间画廊 广告
     */
    public void loadInterGalleryAdmob(Context context) {
        if (admobStrategy != null) {
            admobStrategy.loadInterGalleryAd(context);
        }
    }

    /**
     * 展示中间画廊广告
     *
     * @param activity
     * @return true 已经加载成功展示 false 加载中
     */
    @Override
    public boolean showInterGalleryAd(Activity activity) {
        // Same fallback rule as the other show methods.
        boolean showSuccess = adStrategy.showInterGalleryAd(activity);
        if (!showSuccess&&admobStrategy != null) {
            return admobStrategy.showInterGalleryAd(activity);
        }
        return showSuccess;
    }

    /**
     * 底部分享Banner广告
     */
    @Override
    public void loadMaxBannerAd(ViewGroup container, int line, int marginLeft, int marginRight, AdFailedListener adFailedListener) {

        adStrategy.loadMaxBannerAd(container, line, marginLeft, marginRight, adFailedListener);
    }


    /**
     * 底部分享Banner广告
     */
    @Override
    public void loadMaxBannerAd(String adUnitId, ViewGroup container, int line, int marginLeft, int marginRight, AdFailedListener adFailedListener) {

        adStrategy.loadMaxBannerAd(adUnitId, container, line, marginLeft, marginRight, adFailedListener);
    }

    /**
     * 删除外露在编辑Activity的广告
     */
    @Override
    public void pauseEditNative() {
        adStrategy.pauseEditNative();
    }

    /**
     * 继续编辑界面广告的外露显示
     */
    @Override
    public void resumeEditNative() {
        adStrategy.resumeEditNative();
    }

    /**
     * 销毁编辑Activity的广告
     */
    @Override
    public void destroy() {
        // Destroys both strategies, but the singleton field still points at this instance and its
        // strategies afterwards.
        adStrategy.destroy();
        if (admobStrategy != null) {
            admobStrategy.destroy();
        }
    }

    /**
     * 加载编辑Activity的大原生广告
     *
     * @param parentView
     * @param activity
     */
    @Override
    public void loadMaxEditNativeAd(final ViewGroup parentView, Activity activity,
                                    AdFailedListener adFailedListener) {

        adStrategy.loadMaxEditNativeAd(parentView, activity, adFailedListener);
    }

    /**
     * 加载编辑Activity的大原生广告
     *
     * @param parentView
     * @param activity
     */
    @Override
    public void loadMaxEditNativeAd(final ViewGroup parentView, Activity activity,
                                    AdFailedListener adFailedListener, AdSuccessListener adSuccessListener) {

        adStrategy.loadMaxEditNativeAd(parentView, activity, adFailedListener, adSuccessListener);
    }

    /**
     * 加载 分享sheet 主页 底部 native广告
     *
     * @param layoutContainer
     */
    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer) {


        // Both shorter overloads funnel into the three-argument version, so sizing and the disable
        // flag apply to every share native load.
        loadMaxShareNativeAd(layoutContainer, null, null);
    }

    /**
     * 加载分享页原生广告
     * @param layoutContainer
     * @param listener 加载失败回调
     */
    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer, AdFailedListener listener) {
        loadMaxShareNativeAd(layoutContainer, listener, null);
    }

    @Override
    public void loadMaxShareNativeAd(ViewGroup layoutContainer, AdFailedListener adFailedListener, AdActivateCallBack adActivateCallBack) {
        // Sizing runs before the disable check, so the container is clamped and centred even when
        // no ad will be requested.
        applyShareNativeSizeLimit(layoutContainer);
        // When the flag is set and the primary is AdMob, the failure listener fires at once and no
        // request is made. An ApplovinAd primary ignores the flag.
        if (disableAdmobShareNativeAd && adStrategy instanceof AdmobAd) {
            if (adFailedListener != null) {
                adFailedListener.onAdFailed();
            }
            return;
        }
        adStrategy.loadMaxShareNativeAd(layoutContainer, adFailedListener, adActivateCallBack);
        // Posted so it runs after the current layout pass. If the strategy has not added a child
        // by then, applyShareNativeChildSizeLimit returns without changing anything.
        layoutContainer.post(() -> applyShareNativeChildSizeLimit(layoutContainer));
    }

    @Override
    public void stopLoopLoadEditNativeAd() {
        adStrategy.stopLoopLoadEditNativeAd();
    }

    @Override
    public void setIsShowAppOpenAD(boolean isShow) {
        adStrategy.setIsShowAppOpenAD(isShow);
    }

    /**
     * 获取广告策略
     *
     * @return
     */
    public AdStrategy getAdStrategy() {
        return adStrategy;
    }

    /**
     * 初始化广告SDK
     *
     * @param maxSDKListener
     */
    @Override
    public void iniAdSdk(MaxSDKListener maxSDKListener) {

        // The caller's listener goes only to the primary, and the secondary gets null, so
        // onInitialize follows the primary's SDK alone.
        adStrategy.iniAdSdk(maxSDKListener);
        if (admobStrategy != null) {
            admobStrategy.iniAdSdk(null);
        }
    }

    @Override
    public void setIsVipUserCallBack(ISVipUserCallBack isVipUserCallBack) {
        adStrategy.setIsVipUserCallBack(isVipUserCallBack);
    }

    /**
     * 获取点击广告的统计数量
     *
     * @return
     */
    @Override
    public int getClickAdCount() {
        return adStrategy.getClickAdCount();
    }

    /**
     * 点击广告的统计数量++
     */
    @Override
    public void addClickAdCount() {
        adStrategy.addClickAdCount();
    }

    /**
     * 获取用户是否为VIP
     *
     * @return
     */
    @Override
    public boolean isVipUser() {
        return adStrategy.isVipUser();
    }

    /**
     * 打印广告ID
     *
     * @param context
     */
    public void determineAdvertisingInfo(Context context) {
        // Blocking Google Play services lookup, so it belongs off the main thread. Failures are
        // only printed, and on success the ID is logged under the MyData tag.
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            String id = idInfo.getId();
            Log.i("MyData", " id " + id);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    private long[] getRamMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Bytes divided by 1024 twice give whole megabytes; for example, 3221225472 bytes becomes
        // 3072.
        return new long[]{mi.totalMem / 1024 / 1024, mi.availMem / 1024 / 1024};
    }

    /**
     * Leaves the container alone when it is null or has no layout params yet, since the caps are
     * written into those params.
     */
    private void applyShareNativeSizeLimit(ViewGroup layoutContainer) {
        if (layoutContainer == null) {
            return;
        }
        ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
        if (params == null) {
            return;
        }

        // Both caps are in pixels. At density 2.0 on a 1600 px tall screen, width is 600 px and
        // height is min(520, 533) = 520 px.
        int maxWidthPx = dpToPx(layoutContainer.getContext(), SHARE_NATIVE_MAX_WIDTH_DP);
        int maxHeightPx = getShareNativeMaxHeightPx(layoutContainer.getContext());

        // MATCH_PARENT and WRAP_CONTENT are negative constants that would never exceed the cap, so
        // they are replaced by the cap explicitly and the box becomes fixed. Positive sizes are
        // only ever shrunk.
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = maxWidthPx;
        } else if (params.width > maxWidthPx) {
            params.width = maxWidthPx;
        }

        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = maxHeightPx;
        } else if (params.height > maxHeightPx) {
            params.height = maxHeightPx;
        }

        // Centring depends on the params type: Frame and Linear params get CENTER gravity,
        // Relative params get CENTER_IN_PARENT, and any other type is left as is.
        applyCenterInParent(params);
        layoutContainer.setLayoutParams(params);
        // A LinearLayout container also centres its own content, so an ad view smaller than the
        // box sits in the middle.
        if (layoutContainer instanceof LinearLayout) {
            ((LinearLayout) layoutContainer).setGravity(Gravity.CENTER);
        }
    }

    /**
     * Clamps only the first child, with the same caps and rules as the container.
     */
    private void applyShareNativeChildSizeLimit(ViewGroup layoutContainer) {
        if (layoutContainer == null || layoutContainer.getChildCount() == 0) {
            return;
        }
        View childView = layoutContainer.getChildAt(0);
        if (childView == null) {
            return;
        }
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        if (params == null) {
            return;
        }

        int maxWidthPx = dpToPx(layoutContainer.getContext(), SHARE_NATIVE_MAX_WIDTH_DP);
        int maxHeightPx = getShareNativeMaxHeightPx(layoutContainer.getContext());

        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = maxWidthPx;
        } else if (params.width > maxWidthPx) {
            params.width = maxWidthPx;
        }

        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = maxHeightPx;
        } else if (params.height > maxHeightPx) {
            params.height = maxHeightPx;
        }

        applyCenterInParent(params);
        childView.setLayoutParams(params);
    }

    /**
     * Takes the smaller of 260 dp and a third of the screen height, so on short screens this ad
     * uses at most a third of the height.
     */
    private int getShareNativeMaxHeightPx(Context context) {
        int maxHeightByDp = dpToPx(context, SHARE_NATIVE_MAX_HEIGHT_DP);
        int maxHeightByRatio = context.getResources().getDisplayMetrics().heightPixels / 3;
        return Math.min(maxHeightByDp, maxHeightByRatio);
    }

    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded rather than truncated: 300 dp at density 2.625 is 787.5, which becomes 788 px.
        return Math.round(dp * density);
    }

    private void applyCenterInParent(ViewGroup.LayoutParams params) {
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
    }

    public static boolean isDisableAdmobShareNativeAd() {
        return disableAdmobShareNativeAd;
    }

    /**
     * Static and process-wide, so it affects any instance and applies from the next share native
     * load onward.
     */
    public static void setDisableAdmobShareNativeAd(boolean disableAdmobShareNativeAd) {
        MaxAdManger.disableAdmobShareNativeAd = disableAdmobShareNativeAd;
    }

    public interface MaxSDKListener {
        void onInitialize();
    }

    public interface AdFailedListener {
        void onAdFailed();
    }

    /**
     * Passed through to the strategy with the share native load; this class never calls it itself.
     */
    public interface AdActivateCallBack {
        boolean isActivate();
    }

    public interface AdSuccessListener {
        void onAdSuccess();
    }

    /**
     * One listener instance may be handed to both strategies through the rewarded fallback.
     */
    public interface RewardedGetListener {
        /**
         * 获取奖励
         */
        void rewardedGet();

        /**
         * 奖励广告关闭事件
         */
        void adHidden();
    }

    public interface InsertCloseListener {
        /**
         * 插屏广告关闭
         */
        void onClose();

        /**
         * 展示失败
         */
        void onAdFailed();
    }

    public interface ISVipUserCallBack {
        boolean isVipUser();
    }
}
