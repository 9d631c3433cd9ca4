/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served in a version with this class):
 * the error a failed ad load reports. Here every load fails with "no fill".
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    // code 3: the ad server had no ad to give
    static LoadAdError noFill() {
        return new LoadAdError(3, "No ad to show (ads are not served here)", "com.google.android.gms.ads");
    }

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
