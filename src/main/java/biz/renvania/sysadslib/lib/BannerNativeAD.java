package biz.renvania.sysadslib.lib;

import com.google.android.gms.ads.AdView;

/**
 * A gallery screen's banner ad slot: its ad view pauses and resumes with the screen.
 */
public class BannerNativeAD {

    private final AdView adView;

    public BannerNativeAD(AdView adView) {
        this.adView = adView;
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }
}
