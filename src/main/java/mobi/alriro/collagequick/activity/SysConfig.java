/*
 * Holds app-wide static settings: ad network identifier strings grouped by provider, share and
 * screen tag strings, a region flag and device checks. The checks read
 * CollageQuickApplication.context for screen size, display density and memory class, so they need
 * that context set first; only isNeedScaleToBitmap guards against a null context. There is no
 * instance state, and every member is static.
 */
package mobi.alriro.collagequick.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import util.DensityUtils;

import mobi.alriro.collagequick.application.CollageQuickApplication;

public class SysConfig {

    public static final String GALLERY_BANNER = "YOUR_ADMOB_AD_UNIT_ID";

    public static final String GALLERY_INSERT = "YOUR_ADMOB_AD_UNIT_ID";

    public static final String EDIT_NATIVE = "YOUR_ADMOB_AD_UNIT_ID";


    /**
     * Never assigned in this class, so they stay 0 until other code sets them.
     */
    public static int MINI;
    public static int MIDDLE;
    public static int LARGE;
    public static int EXPORT_SIZE;


    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    /**
     * Tag strings whose exact spelling and case make up their value, as in Filter and Home.
     */
    public static final String SHARE_COLOR_TAG = "color";
    public static final String SHARE_SCALE_TAG = "share";
    public static final String SCALE_TAG = "scale";
    public static final String FILTER_TAG = "Filter";
    public static final String HASHTAG_TAG = "hashtag";
    public static final String HOME_TAG = "Home";
    public static final String SYSCONFIG_TAG = "sysconfig";


    //AdMob
    public static String admob_id = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Unlike the final constants, these identifiers are plain static fields and can be replaced at
     * runtime.
     */
    public static  String admob_collage_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static  String admob_poster_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_scrapbook_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_gallery_id = "YOUR_ADMOB_AD_UNIT_ID";

    public static  String admob_collage_native_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_poster_native_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_scrapbook_native_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_gallery_native_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_gallery_high_native = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_gallery_insert = "YOUR_ADMOB_AD_UNIT_ID";

    public static String admob_share_native = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_share_native_test_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_share_native_id = "YOUR_ADMOB_AD_UNIT_ID";

    public static  String admob_share_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_share_test_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_reward_material = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_share_to_home_insert_gift = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_home_gift = "YOUR_ADMOB_AD_UNIT_ID";

    public static String admob_share_insert_test = "YOUR_ADMOB_AD_UNIT_ID";
    public static String admob_share_banner_test = "YOUR_ADMOB_AD_UNIT_ID";

    //FaceBook
    public static String FACEBOOK_AD ="YOUR_FACEBOOK_PLACEMENT_ID";
    public static String FACEBOOK_NATIVE = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static  String FACEBOOK_INTERSTITIAL ="YOUR_FACEBOOK_PLACEMENT_ID";
    public static String facebook_banner_collage_id = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static String facebook_banner_poster_id = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static String facebook_banner_scrapbook_id ="YOUR_FACEBOOK_PLACEMENT_ID" ;
    public static String facebook_banner_poster_gallery_id ="YOUR_FACEBOOK_PLACEMENT_ID" ;
    public static String facebook_banner_template_gallery_id ="YOUR_FACEBOOK_PLACEMENT_ID" ;
    public static String facebook_banner_scrap_gallery_id ="YOUR_FACEBOOK_PLACEMENT_ID" ;

    public static String facebook_native_home_model_id ="YOUR_FACEBOOK_PLACEMENT_ID" ;

    public static String facebook_native_home_INTERSTITIAL_id ="YOUR_FACEBOOK_PLACEMENT_ID" ;

    //Mopub
    public static String MOPUB_BANNER = "YOUR_MOPUB_AD_UNIT_ID";

    //Applovin
    public static final String APPLOVIN_OPEN = "YOUR_APPLOVIN_AD_UNIT_ID";
    public static final String APPLOVIN_INTER = "YOUR_APPLOVIN_AD_UNIT_ID";
    public static final String APPLOVIN_BANNER = "YOUR_APPLOVIN_AD_UNIT_ID";
    public static final String APPLOVIN_SAVE_NATIVE = "YOUR_APPLOVIN_AD_UNIT_ID";
    public static final String APPLOVIN_INTER_GALLERY = "YOUR_APPLOVIN_AD_UNIT_ID";
    public static final String APPLOVIN_REWARDED = "YOUR_APPLOVIN_AD_UNIT_ID";

    //AdMob reward ad
    public static final String ADMOIB_REWARDED = "YOUR_ADMOB_AD_UNIT_ID";

    public static final String ADMOIB_SHARE_INSERT = "YOUR_ADMOB_AD_UNIT_ID";

    public static final String ADMOIB_SHARE_NATVIE = "YOUR_ADMOB_AD_UNIT_ID";


    /**
     * Chooses the second watermark asset in SlideProjectX.clearWaterMaterial; false by default.
     */
    public static boolean isChina;

    /**
     * True for widths up to and including 480 as reported by DensityUtils.
     */
    public static boolean isMinScreen() {
        return DensityUtils.getScreenWidth(CollageQuickApplication.context) <= 480;
    }

    /**
     * Returns false with no context. Otherwise it is true when the width is at most 720 or the
     * height is under 1.77 times the width: 1080 by 1920 gives 1.778 with width over 720, so
     * false; 1080 by 1800 gives 1.667, so true.
     */
    public static boolean isNeedScaleToBitmap() {
        Context context = CollageQuickApplication.context;
        if (context == null) {
            return false;
        }
        int w = DensityUtils.getScreenWidth(context);
        int h = DensityUtils.getScreenHeight(context);

        float ratio = (float) h / (float) w;

        return DensityUtils.getScreenWidth(context) <= 720 || ratio < 1.77;
    }

    /**
     * The three density checks split the range with no gap or overlap: up to 1.5 is min, above 1.5
     * through 2.0 is middle, above 2.0 is large; 2.0 counts as middle and 2.625 as large.
     */
    public static boolean isMiddleDensity() {
        return DensityUtils.getDensity(CollageQuickApplication.context) > 1.5
                && DensityUtils.getDensity(CollageQuickApplication.context) <= 2.0f;
    }

    public static boolean isLargeDensity() {
        return DensityUtils.getDensity(CollageQuickApplication.context) > 2.0f;
    }

    public static boolean isMinDensity() {
        return DensityUtils.getDensity(CollageQuickApplication.context) <= 1.5;
    }

    /**
     * Takes 7 percent of the memory class in MB, divides by 4, scales by a million, then takes the
     * square root, capped at 2200. A memory class of 256 gives 17.92, then 4,480,000, whose root
     * truncates to 2116; 512 gives about 2993, which is capped to 2200.
     */
    public static int getImageQuality() {
        // get memoryClass
        ActivityManager manager = (ActivityManager) CollageQuickApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager.getMemoryClass();
        float memClass = memoryClass * 0.07f;
        double quality = Math.sqrt(memClass / 4.0f * 1000000.0f);
        if (quality > 2200) {
            quality = 2200;
        }

        // Logs the computed value at error level under the clickSave tag on every call.
        Log.e("clickSave", "size=" + quality);
        return (int) quality;
    }


}
