package sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import mobi.alriro.collagequick.R;

/**
 * Sends the saved picture or video by mail: the share sheet of the mail apps, with the app name as
 * the subject.
 */
public class MailShare {

    public static void shareImage(Activity activity, Uri uri) {
        Intent intent = AppShare.sendIntent(activity, uri, ShareText.getShareText(activity));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        Intent selector = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.setSelector(selector);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
