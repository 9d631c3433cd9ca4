package sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Shares the saved picture or video (a content uri) to one app by its package, with a text; when
 * that app is missing the system share sheet opens instead. The other share helpers send through
 * here.
 */
public class AppShare {

    private static final String TAG = "AppShare";

    /** Sends uri and text to the app with the given package; tag names the share in the log. */
    public static void shareToApp(Activity activity, String packageName, String tag, String text, Uri uri) {
        Intent intent = sendIntent(activity, uri, text);
        intent.setPackage(packageName);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.i(TAG, tag + ": " + packageName + " not installed, opening the share sheet");
            intent.setPackage(null);
            activity.startActivity(Intent.createChooser(intent, null));
            return;
        }
        activity.startActivity(intent);
    }

    /** An ACTION_SEND intent carrying the uri (with read permission) and, if given, a text. */
    static Intent sendIntent(Activity activity, Uri uri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String type = uri == null ? null : activity.getContentResolver().getType(uri);
        intent.setType(type != null ? type : "image/*");
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return intent;
    }
}
