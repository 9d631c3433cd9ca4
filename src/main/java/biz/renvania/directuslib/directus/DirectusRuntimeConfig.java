package biz.renvania.directuslib.directus;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * What the library knows of the app it runs in: whether the template maker's create mode is on
 * (then draft rows are listed too) and the app's version code, which the minimum-version checks
 * of posters and materials compare against (0 while unknown, which those checks accept).
 */
public final class DirectusRuntimeConfig {

    private static volatile boolean createMode;
    private static volatile int versionCode;

    private DirectusRuntimeConfig() {
    }

    /** Reads the app's version code once a client is made with a context. */
    static void init(Context context) {
        if (context == null || versionCode > 0) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
    }

    public static boolean isCreateMode() {
        return createMode;
    }

    /** Set by the template maker when it turns create mode on. */
    public static void setCreateMode(boolean on) {
        createMode = on;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}
