/*
 * Caches the app's version code in a volatile static, resolved from the package manager with
 * double-checked locking. init primes the cache from an application context. getVersionCode
 * returns the cached value or resolves it through the application's static context. It returns
 * Integer.MAX_VALUE when no context is available or the lookup fails.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import mobi.alriro.collagequick.application.CollageQuickApplication;

public final class AppVersionUtil {

    private static final String TAG = "AppVersionUtil";
    /**
     * -1 means not yet resolved. Any positive value, including MAX_VALUE after a failed lookup, is
     * kept and never resolved again.
     */
    private static volatile int versionCode = -1;

    private AppVersionUtil() {
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        ensureVersionCode(context.getApplicationContext());
    }

    public static int getVersionCode() {
        if (versionCode > 0) {
            return versionCode;
        }
        Context appContext = CollageQuickApplication.context;
        return appContext != null ? ensureVersionCode(appContext) : Integer.MAX_VALUE;
    }

    private static int ensureVersionCode(Context context) {
        if (context == null) {
            return Integer.MAX_VALUE;
        }
        if (versionCode > 0) {
            return versionCode;
        }
        synchronized (AppVersionUtil.class) {
            // Checked again under the lock so concurrent first callers query the package manager
            // only once.
            if (versionCode <= 0) {
                try {
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Failed to resolve versionCode", e);
                    versionCode = Integer.MAX_VALUE;
                }
            }
            return versionCode;
        }
    }
}
