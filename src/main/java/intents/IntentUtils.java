/*
 * Builds view intents for an app component, a market-scheme store listing and the Play Store web
 * page, and uses them to launch an app or fall back to its store page. Every built intent carries
 * FLAG_ACTIVITY_NEW_TASK, so it can be started from a non-Activity context. Whether the package is
 * installed, checked through PackageManager, decides between the component and the store.
 */
package intents;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public abstract class IntentUtils {
    public static Intent componentIntent(String packageName, String fullyQualifiedName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packageName, fullyQualifiedName));
        return intent;
    }

    public static Intent playStoreIntent(String packageName) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        Intent link = new Intent(Intent.ACTION_VIEW, uri);
        link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return link;
    }

    /**
     * A null name gives false; for a missing package NameNotFoundException is caught and info
     * stays null, so the result is false rather than an exception.
     */
    public static Boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {}
        return info != null;
    }

    public static Intent marketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The market scheme is tried first; if starting it throws, the web store URL is tried, and any
     * failure there is silently dropped.
     */
    public static void openInMarket(Context context, String packageName) {
        try {
            context.startActivity(marketIntent(packageName));
        } catch(Exception e1) {
            try {
                context.startActivity(playStoreIntent(packageName));
            } catch(Throwable e2) { }
        } catch(Throwable e3) {
            try {
                context.startActivity(playStoreIntent(packageName));
            } catch(Throwable e4) { }
        }
    }

    /**
     * componentName must be a fully qualified class inside packageName; launch failures are
     * printed, not rethrown, and an uninstalled package gets the market-then-web fallback.
     */
    public static void openAppOrStore(Context context, String packageName, String componentName) {
        if (isPackageInstalled(context, packageName)) {
            try {
                context.startActivity(componentIntent(packageName, componentName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                context.startActivity(marketIntent(packageName));
            } catch (Exception e) {
                try {
                    context.startActivity(playStoreIntent(packageName));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

}
