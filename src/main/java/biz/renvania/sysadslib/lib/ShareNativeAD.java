/*
 * Loads and renders a single AdMob native ad for the share placement on top of AbsNativePosition,
 * which supplies builder and nativeAd. onLoadAD requests a muted, landscape ad with AdChoices at
 * top left. showAd later inflates a NativeAdView, binds the loaded assets into it and puts it in
 * the container. Each loaded ad is shown once, because showAd clears nativeAd afterwards, so a new
 * load is needed before the next show.
 */
package biz.renvania.sysadslib.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.alriro.collagequick.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import util.DensityUtil;

public class ShareNativeAD extends AbsNativePosition {
    /**
     * -1 selects the default layout. showAd overwrites it with layout_admob_native, so on later
     * calls it is no longer -1 and the media resize flag then applies to the default layout too.
     */
    private int layoutId = -1;

    /**
     * Honoured only when layoutId is not -1 at the time showAd runs.
     */
    private boolean isNeedUpdateMediaViewHeight = true;


    public ShareNativeAD(Activity activity, String adId) {
        super(activity, adId);
    }

    public ShareNativeAD(Activity activity, String adId, int layoutId) {
        super(activity, adId);
        this.layoutId = layoutId;
    }

    public ShareNativeAD(Activity activity, String adId, int layoutId, boolean isNeedUpdateMediaViewHeight) {
        super(activity, adId);
        this.layoutId = layoutId;
        this.isNeedUpdateMediaViewHeight = isNeedUpdateMediaViewHeight;
    }


    @Override
    protected void onLoadAD() {
        // Skips the request silently when the base class has no builder.
        if (builder == null) return;
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build();
        builder.withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
    }


    @Override
    public void showAd(Context context, ViewGroup layoutContainer) {
        // Does nothing unless an ad has been loaded and not yet shown.
        if (context == null || nativeAd == null || layoutContainer == null) return;

        layoutContainer.setVisibility(View.VISIBLE);
        layoutContainer.removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean needUpdateMediaValue = false;
        // The first show with the default layout never resizes the media view.
        if (layoutId == -1) {
            layoutId = R.layout.layout_admob_native;
        } else {
            needUpdateMediaValue = isNeedUpdateMediaViewHeight;
        }
        NativeAdView adView = (NativeAdView) inflater.inflate(layoutId, null, false);
        MediaView mediaView = adView.findViewById(R.id.native_ad_media);
        adView.setMediaView(mediaView);
        if (needUpdateMediaValue) {
            float ratio = 0.56f;
            // Media height is 56% of the container width minus 12 dp. With a 1080 px container and
            // 12 dp converting to 36 px, (1080 - 36) * 0.56 = 584.64, rounded to 585 px.
            int height = Math.round((layoutContainer.getWidth() - DensityUtil.dpToPx(context, 12.0f)) * ratio);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            mediaView.setLayoutParams(params);
        }

        TextView headlineTv = adView.findViewById(R.id.native_ad_title);
        TextView contextTv = adView.findViewById(R.id.native_ad_social_context);
        TextView adTv = adView.findViewById(R.id.native_ad_call_to_action);


        headlineTv.setTypeface(ADConfig.getTitleFont());
        contextTv.setTypeface(ADConfig.getSubheadFont());
        adTv.setTypeface(ADConfig.getActionFont());


        adView.setHeadlineView(headlineTv);
        adView.setBodyView(contextTv);
        adView.setCallToActionView(adTv);
        adView.setIconView(adView.findViewById(R.id.native_ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        // A missing body or call to action is made INVISIBLE and keeps its space, while a missing
        // icon below uses GONE and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

        layoutContainer.removeAllViews();
        layoutContainer.addView(adView);
        // Cleared so the same ad is never bound twice; later showAd calls return early until a new
        // ad is loaded.
        nativeAd = null;
    }

    /**
     * 设置点击VIP
     */
    public void setClickToVIPListener(View.OnClickListener clickListener) {

    }


}
