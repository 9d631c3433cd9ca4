package sharing;

import android.app.Activity;
import android.net.Uri;

/**
 * Shares the saved picture or video to Facebook or to Messenger.
 */
public class FacebookShare {

    public static void shareToFacebook(Activity activity, Uri uri) {
        AppShare.shareToApp(activity, ShareApps.FACEBOOK, "facebook", null, uri);
    }

    public static void shareToMessage(Activity activity, Uri uri) {
        AppShare.shareToApp(activity, ShareApps.MESSENGER, "messenger", null, uri);
    }
}
