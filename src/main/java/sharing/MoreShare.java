package sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system share sheet for the saved picture or video ("more" apps).
 */
public class MoreShare {

    public static void shareImage(Activity activity, Uri uri) {
        activity.startActivity(Intent.createChooser(AppShare.sendIntent(activity, uri, null), null));
    }
}
