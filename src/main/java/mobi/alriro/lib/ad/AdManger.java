/*
 * Gives the app one shared entry point for ads. It registers AdMob and AppLovin unit IDs with the
 * helper libraries, then forwards load and show requests to the MaxAdManger singleton, skipping a
 * request when that singleton is null. Banners load through AdMob at an adaptive size and fall
 * back to a Max banner if loading fails. Gallery interstitials are rate-limited with instance
 * state: at least 30 seconds between shown ads and at most 10 per instance, with no reset in this
 * class. Interstitial callbacks are relayed to the caller's own InsertCloseListener.
 */
package mobi.alriro.lib.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import biz.renvania.sysadslib.lib.AdmobAd;
import biz.renvania.sysadslib.lib.ApplovinAd;
import biz.renvania.sysadslib.lib.MaxAdManger;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.fentalix.onlinemusic.R;

import util.DensityUtils;

import billing.BillingController;

import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class AdManger {
    public boolean isMaxSDKInitComplete = false;
    /**
     * Created lazily and then held for the process; the Context from the first getInstance call is
     * the one kept, and later contexts are ignored.
     */
    private static AdManger adManger;

    private final static long GALLERY_MIN_INTERVAL_MS = 30_000L; // 间隔
    private final static int GALLERY_MAX_PER_SESSION = 10;      // 会话内上限
    /**
     * Both are read and written only inside the synchronized showGalleryInterAd; galleryShowCount
     * never goes down here, so the cap lasts as long as this instance.
     */
    private long lastGalleryShowTime = 0;
    private int galleryShowCount = 0;
    private Context context;

    private final String admobRewardedAdID;

    public static AdManger getInstance(Context context) {
        if (adManger == null) {
            adManger = new AdManger(context);
        }
        return adManger;
    }

    private AdManger(Context context) {
        this.context = context;
        // Unit IDs are passed by position, so their order must match the parameters of the
        // library's iniAd.
        AdmobAd.iniAd("YOUR_ADMOB_AD_UNIT_ID_1",
                "YOUR_ADMOB_AD_UNIT_ID_2",
                "YOUR_ADMOB_AD_UNIT_ID_3",
                "YOUR_ADMOB_AD_UNIT_ID_4",
                "YOUR_ADMOB_AD_UNIT_ID_5");
        AdmobAd.setAdmobGalleryInsert("YOUR_ADMOB_AD_UNIT_ID_6");

        ApplovinAd.iniAd("YOUR_APPLOVIN_AD_UNIT_ID_1",
                "YOUR_APPLOVIN_AD_UNIT_ID_2",
                "YOUR_APPLOVIN_AD_UNIT_ID_3",
                "YOUR_APPLOVIN_AD_UNIT_ID_4",
                "",
                "YOUR_APPLOVIN_AD_UNIT_ID_5",
                () -> {
                    // Acts as the factory the library calls for each Max native ad view. It binds
                    // the library's slots to IDs in layout_max_native and gives the app font to
                    // the text views; the null checks skip any text view the binding does not
                    // produce.
                    MaxNativeAdViewBinder binding = new MaxNativeAdViewBinder.Builder(mobi.alriro.collagequick.R.layout.layout_max_native)
                            .setTitleTextViewId(R.id.native_ad_title)
                            .setBodyTextViewId(R.id.native_ad_social_context)
                            .setAdvertiserTextViewId(mobi.alriro.collagequick.R.id.advertiser_textView)
                            .setIconImageViewId(R.id.native_ad_icon)
                            .setMediaContentViewGroupId(R.id.native_ad_media)
                            .setOptionsContentViewGroupId(mobi.alriro.collagequick.R.id.ad_options_view)
                            .setCallToActionButtonId(R.id.native_ad_call_to_action)
                            .build();
                    MaxNativeAdView view = new MaxNativeAdView(binding, context);
                    TextView titleTextView = view.getTitleTextView();
                    if(titleTextView!=null){
                        titleTextView.setTypeface(CollageQuickApplication.TextFont);
                    }
                    TextView bodyTextView = view.getBodyTextView();
                    if(bodyTextView!=null){
                        bodyTextView.setTypeface(CollageQuickApplication.TextFont);
                    }
                    TextView advertiserTextView = view.getAdvertiserTextView();
                    if(advertiserTextView!=null){
                        advertiserTextView.setTypeface(CollageQuickApplication.TextFont);
                    }
                    TextView callToActionButton = view.getCallToActionButton();
                    if(callToActionButton!=null){
                        callToActionButton.setTypeface(CollageQuickApplication.TextFont);
                    }
                    return view;
                },
                null);
        ApplovinAd.setApplovinInterGallery("YOUR_APPLOVIN_AD_UNIT_ID_6");
        // Read once here, so later changes to SysConfig are not seen.
        admobRewardedAdID = SysConfig.admob_reward_material;
        // The Mobile Ads SDK is started only after both libraries have their unit IDs.
        MobileAds.initialize(context);


    }

    /**
     * Like the other load methods below, this does nothing while MaxAdManger has no instance, so
     * callers need no null check.
     */
    public void loadShareNative(ViewGroup viewGroup) {
        if (MaxAdManger.getInstance() != null) {
            MaxAdManger.getInstance().loadMaxShareNativeAd(viewGroup);
        }
    }


    public void loadInterAd(Context context) {
        if (MaxAdManger.getInstance() != null) {
            MaxAdManger.getInstance().loadMaxInterAd(context);
        }
    }

    public void loadMaxRewardedAd(Activity activity) {
        MaxAdManger maxAdManger = MaxAdManger.getInstance();
        if(maxAdManger!=null){
            maxAdManger.loadMaxRewardedAd(activity);
        }
    }

    public void loadInterAdmob(Context context) {
        MaxAdManger maxAdManger = MaxAdManger.getInstance();
        if(maxAdManger!=null){
            maxAdManger.loadInterAdmob(context);
        }
    }

    public void loadAdmobRewardedAd(Activity activity) {
        MaxAdManger maxAdManger = MaxAdManger.getInstance();
        if(maxAdManger!=null){
            maxAdManger.loadAdmobRewardedAd(activity);
        }
    }
  //Admob
    private AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, which the adaptive banner API expects; 1080px at density 2.75
        // gives 392dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public void loadBanner(AdView admobBanner, Activity activity, ViewGroup adContentView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size is set before loadAd, since the banner needs a size before it can load.
        admobBanner.setAdSize(getAdSize(activity));
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Fall back to a Max banner when the AdMob banner fails
                if(adContentView!=null&&MaxAdManger.getInstance()!=null){
                    MaxAdManger.getInstance().loadMaxBannerAd(adContentView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DensityUtils.dp2px(context,60.0F),
                            0,null);
                }

            }
        });
        admobBanner.loadAd(adRequest);
    }


    /**
     * Returns false in every case and never calls the listener.
     */
    public boolean showMaterialAd(RewardedHandler.WatchAdListener watchAdListener) {
        return false;
    }


    public interface InsertCloseListener {
        void onClose();
        void onAdFailed();
    }

    public boolean showInterstitial(Activity activity, InsertCloseListener listener) {
        // Returns false before anything is shown, so the caller's listener receives no callback.
        if(MaxAdManger.getInstance()==null){
            return false;
        }
        // The wrapper lets the caller pass a null listener. The result is whatever MaxAdManger
        // reports for the show.
        return MaxAdManger.getInstance().showMaxInter(activity, new MaxAdManger.InsertCloseListener() {
            @Override
            public void onAdFailed() {
                if(listener!=null){
                    listener.onAdFailed();
                }
            }

            @Override
            public void onClose() {
                if(listener!=null){
                    listener.onClose();
                }
            }
        });
    }

    public void loadGalleryInterAd(Context context) {
        if(context!=null&&MaxAdManger.getInstance()!=null){
            MaxAdManger.getInstance().loadInterGalleryAd(context);
        }
    }

    /** Loads the gallery screens' interstitial ahead of showGalleryInterAd. */
    public void loadGalleryAd() {
        // Uses the context captured at construction, so it can be called without an activity.
        loadGalleryInterAd(context);
    }

    public void loadGalleryInterAdmob(Context context) {
        if(context!=null&&MaxAdManger.getInstance()!=null){
            MaxAdManger.getInstance().loadInterGalleryAdmob(context);
        }
    }


    /**
     * Returns true only when an ad was actually shown. Example: after a show at uptime 100000ms, a
     * call at 120000ms returns false (20000 < 30000), while a call at 130000ms may show if fewer
     * than 10 have been shown.
     */
    public synchronized boolean showGalleryInterAd (Activity activity) {
        // The gate passes when the activity is null or the user is not VIP, so a VIP with a
        // non-null activity always gets false.
        if(activity==null||!BillingController.getInstance().isVipUser()){
            // elapsedRealtime counts from boot and is not changed by wall-clock adjustments, so
            // the interval holds across clock changes.
            long now = SystemClock.elapsedRealtime();
            if (now - lastGalleryShowTime < GALLERY_MIN_INTERVAL_MS) {
                return false;
            }
            if (galleryShowCount >= GALLERY_MAX_PER_SESSION) {
                return false;
            }

            if (MaxAdManger.getInstance() != null) {
               boolean isShow= MaxAdManger.getInstance().showInterGalleryAd(activity);
               // The state moves only after a successful show, so failed attempts use up neither
               // the interval nor the cap.
               if(isShow){
                   lastGalleryShowTime = now;
                   galleryShowCount = galleryShowCount + 1;
               }
               return isShow;
            }else{
                return false;
            }
        }

        return false;


    }

    /**
     * Only the Max side is torn down; this singleton keeps its gallery counters.
     */
    public void onAdDestroy(){
        if(MaxAdManger.getInstance()!=null){
            MaxAdManger.getInstance().destroy();
        }
    }

}
