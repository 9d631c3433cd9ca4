package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import billing.BillingController;

/**
 * Asks the system's ConnectivityManager whether a network is up, before screens download online
 * material or load ads.
 */
public class NetworkUtil {

    /** True when the system has an active, connected network. */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Ads are left out for the user who bought Pro. */
    public static boolean isAdFree(Context context) {
        return BillingController.initInstance(context).isVipUser();
    }
}
