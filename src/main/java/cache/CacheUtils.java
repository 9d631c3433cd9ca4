package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Keeps small bitmaps (the blurred background thumbnails) as JPEG files in the app's cache folder,
 * by name, to be read back by the lists that show them.
 */
public class CacheUtils {

    /** Writes the bitmap as cacheDir/name; a null or recycled bitmap is skipped. */
    public static void saveBitmap(Context context, String name, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads back a bitmap saved under name; null when there is none. */
    public static Bitmap getBitmap(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
