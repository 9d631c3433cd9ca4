/*
 * Sends one image to an email app through the system chooser. shareImage saves a bitmap as a JPEG
 * named after the app and turns the saved file into a content Uri through the app's FileProvider
 * authority. It then hands that Uri to shareImageFromUri, which builds an ACTION_SEND_MULTIPLE
 * intent carrying it as a one-item stream list with read permission granted.
 */
package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import mobi.alriro.lib.io.NewBitmapCache;
import mobi.alriro.lib.rate.PackageAppNames;
import mobi.alriro.lib.sysutillib.R;

/**
 * Share the figure Email
 *
 */

public class ShareToMail {

    public static void shareImageFromUri(Activity context, Uri uri) {

        // A null Uri only shows a long toast and returns, so no chooser opens.
        if (uri == null) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.warning_no_image),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a list, which is why the single Uri is
        // wrapped in an ArrayList below.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);


        String aEmailList[] = {"", ""};

        String aEmailCCList[] = {};

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, aEmailCCList);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "body");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");

        /**  attach picture */
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(uri);
        // Lets the receiving app read the content Uri, which it could not otherwise open.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        emailIntent.setType("image/*");

        // This replaces the type set just above, so the intent carries only message/rfc822.
        emailIntent.setType("message/rfc822");

        context.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
    }

    public static void shareImage(Activity context, Bitmap bm) {
        try {
            // A recycled bitmap cannot be compressed, so it is handled like a missing one.
            if (bm == null || bm.isRecycled()) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.warning_no_image),
                        Toast.LENGTH_LONG).show();
                return;
            }
            String jpgName = PackageAppNames.getAppName(context.getPackageName()) + ".jpg";
            String path = NewBitmapCache.putJPG(context, jpgName, bm);
            // A null path from the cache write ends the share silently, with no toast.
            if (path == null) {
                return;
            }
            File savef = new File(path);
            // The authority is the package name plus .fileprovider and must match a provider
            // declared in the manifest; otherwise this throws and the catch below only prints the
            // trace.
            Uri myuri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", savef);

            if (myuri == null) return;
            shareImageFromUri(context, myuri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
