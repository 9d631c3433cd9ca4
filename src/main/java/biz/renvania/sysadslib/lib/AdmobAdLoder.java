package biz.renvania.sysadslib.lib;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads an AdMob banner of the given unit into a container; the caller listens on getAdView()
 * for the result.
 */
public class AdmobAdLoder {

    private AdView adView;

    public void loadAdView(Context context, ViewGroup container, String adUnitId) {
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public AdView getAdView() {
        return adView;
    }
}
