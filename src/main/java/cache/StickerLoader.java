package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads sticker icons (asset paths, or file paths) off the main thread and keeps them in a small
 * memory cache shared by the sticker grids; clear() empties it when the panel closes.
 */
public class StickerLoader {

    /** Receives a loaded icon (null when it could not be read) on the main thread. */
    public interface BitmapOperation {
        void operation(Bitmap bitmap);
    }

    private static StickerLoader instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized StickerLoader getInstance() {
        if (instance == null) {
            instance = new StickerLoader();
        }
        return instance;
    }

    /** Hands the icon at fileName to operation, from the cache or after reading it. */
    public void loadBitmap(final Context context, final String fileName, final BitmapOperation operation) {
        Bitmap cached = fileName == null ? null : cache.get(fileName);
        if (cached != null && !cached.isRecycled()) {
            operation.operation(cached);
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        executor.execute(() -> {
            final Bitmap bitmap = read(app, fileName);
            if (bitmap != null) {
                cache.put(fileName, bitmap);
            }
            main.post(() -> operation.operation(bitmap));
        });
    }

    private static Bitmap read(Context context, String fileName) {
        if (fileName == null) {
            return null;
        }
        if (fileName.startsWith("/")) {
            return BitmapFactory.decodeFile(fileName);
        }
        try (InputStream is = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** Forgets the cached icons (the views that show them keep their own reference). */
    public void clear() {
        cache.evictAll();
    }
}
