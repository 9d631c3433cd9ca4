/*
 * Sends a saved picture or video to Instagram, falling back to the system share sheet when no
 * Instagram activity resolves.
 */
package sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares the saved picture (isImage) or video to Instagram.
 */
public class InstagramShare {

    public static void shareImage(Activity activity, Uri uri, boolean isImage) {
        Intent intent = AppShare.sendIntent(activity, uri, null);
        // Overrides the type AppShare read from the uri, so isImage alone decides it.
        intent.setType(isImage ? "image/*" : "video/*");
        intent.setPackage(ShareApps.INSTAGRAM);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
            activity.startActivity(Intent.createChooser(intent, null));
            return;
        }
        activity.startActivity(intent);
    }
}
