package biz.renvania.sysadslib.lib;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * One native ad placement: keeps the AdMob loader of its unit id and the last loaded ad until a
 * subclass shows it.
 */
public abstract class AbsNativePosition {

    protected AdLoader.Builder builder;
    protected NativeAd nativeAd;

    public AbsNativePosition(Activity activity, String adId) {
        builder = new AdLoader.Builder(activity, adId).forNativeAd(ad -> nativeAd = ad);
    }

    /** Requests an ad; a loaded one lands in nativeAd. */
    protected abstract void onLoadAD();

    /** Puts the loaded ad into the container; nothing when none was loaded. */
    public abstract void showAd(Context context, ViewGroup layoutContainer);
}
