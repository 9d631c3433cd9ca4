package storage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import cache.CachePathProvider;

/**
 * Writes a cutout sticker into the scrapbook's cache folder, where the scrapbook reads it back by
 * its file name.
 */
public class FileUtil_r {

    /** Saves the bitmap as a PNG named name in the cache folder; false when it can't be written. */
    public static boolean saveBitmap(Context context, String name, Bitmap bitmap) {
        File file = new File(CachePathProvider.getCachePath(context), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
