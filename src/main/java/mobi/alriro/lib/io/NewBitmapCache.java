package mobi.alriro.lib.io;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a picture into the app's cache folder to hand it to another app.
 */
public class NewBitmapCache {

    /** Saves the bitmap as a JPEG named fileName in the cache; its path, or null if writing fails. */
    public static String putJPG(Context context, String fileName, Bitmap bitmap) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File out = new File(dir, fileName);
        try (FileOutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os)) {
                return null;
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
