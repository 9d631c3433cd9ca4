/*
 * Stand-in for AppLovin MAX's MaxNativeAdView (the AppLovin SDK is not used here: ads show none):
 * the binder's layout, inflated, with its title, body, advertiser and call-to-action views found by
 * the binder's ids. No ad is ever rendered into it.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final TextView titleTextView;
    private final TextView bodyTextView;
    private final TextView advertiserTextView;
    private final TextView callToActionButton;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        titleTextView = find(content, binder.titleTextViewId);
        bodyTextView = find(content, binder.bodyTextViewId);
        advertiserTextView = find(content, binder.advertiserTextViewId);
        callToActionButton = find(content, binder.callToActionButtonId);
    }

    // The layout's text view with this id, or null when the id is unset or absent.
    private static TextView find(View content, int id) {
        View view = id == 0 ? null : content.findViewById(id);
        return view instanceof TextView ? (TextView) view : null;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public TextView getAdvertiserTextView() {
        return advertiserTextView;
    }

    public TextView getCallToActionButton() {
        return callToActionButton;
    }
}
