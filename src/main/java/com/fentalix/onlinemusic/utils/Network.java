package com.fentalix.onlinemusic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static checks on the type of the active network.
 */
public class Network {
    public static boolean isMobileEnableFlow;

    public static boolean isMobileEnable(Context context) {//判断是否为手机流量
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A missing manager or no active network gives false.
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }

    public static boolean isWiFiEnable(Context context) {//判断是否为wifi
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    /**
     * Sets the flag while mobile data is active and clears it while Wi-Fi is. With neither it
     * keeps its earlier value.
     */
    public static void isMobileEnableFlow(Context context) {
        if (isMobileEnable(context)) {//判断是否为手机流量
            isMobileEnableFlow = true;
        }
        if (isWiFiEnable(context)) {//判断是否为wifi
            isMobileEnableFlow = false;
        }
    }
}
