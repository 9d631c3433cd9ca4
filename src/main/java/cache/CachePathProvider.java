package cache;

import android.content.Context;

/**
 * The folder the scrapbook keeps its working files in (cutout stickers among them); the
 * scrapbook empties it when its project is destroyed.
 */
public class CachePathProvider {

    /** The app's cache folder, as a path. */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
