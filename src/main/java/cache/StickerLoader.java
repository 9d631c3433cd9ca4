package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads sticker icons from assets off the main thread and keeps the recent ones in a memory
 * cache, so scrolling a sticker grid does not decode the same icon again.
 */
public class StickerLoader {

    /** Receives a loaded bitmap on the main thread (null when the file could not be read). */
    public static abstract class BitmapOperation {
        public abstract void operation(Bitmap bitmap);
    }

    private static StickerLoader instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized StickerLoader getInstance() {
        if (instance == null) {
            instance = new StickerLoader();
        }
        return instance;
    }

    /** Hands the icon at the assets path to the operation: at once when cached, else once read. */
    public void loadBitmap(Context context, final String fileName, final BitmapOperation operation) {
        if (fileName == null) {
            return;
        }
        Bitmap cached = cache.get(fileName);
        if (cached != null && !cached.isRecycled()) {
            operation.operation(cached);
            return;
        }
        final Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            Bitmap bitmap = null;
            // A full path is a file of the user's own (DIY) stickers; any other name is an asset.
            try (InputStream is = fileName.startsWith("/") ? new FileInputStream(fileName) : appContext.getAssets().open(fileName)) {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                cache.put(fileName, bitmap);
            }
            final Bitmap result = bitmap;
            mainHandler.post(() -> operation.operation(result));
        });
    }

    /** Empties the cache when the sticker panel closes. */
    public void clear() {
        cache.evictAll();
    }
}
