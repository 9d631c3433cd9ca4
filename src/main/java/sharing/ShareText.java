package sharing;

import android.content.Context;

import mobi.alriro.collagequick.R;

/**
 * The text sent along with a shared picture: the app's name and its store page.
 */
public class ShareText {

    public static String getShareText(Context context) {
        return context.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
                + context.getPackageName();
    }
}
