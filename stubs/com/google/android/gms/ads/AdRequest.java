/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served in a version with this class):
 * the parameters of one ad request (none here).
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
