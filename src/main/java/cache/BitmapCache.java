package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import image.AssetBitmapLoader;

/**
 * Icons of the sticker lists decoded off the main thread and kept in a memory cache by file name;
 * primaryBitmap and secondaryBitmap hold the two pictures an editor hands to the share screens,
 * which free them when they close.
 */
public class BitmapCache {

    public static Bitmap primaryBitmap;
    public static Bitmap secondaryBitmap;

    private static BitmapCache instance;

    /** Decoded icons by file name, up to an eighth of the heap. */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Hands the icon (an asset, or a file when the name is an absolute path) to the callback on
     * the main thread: at once when cached, else after decoding it; null when it can't be read.
     */
    public void load(Context context, String fileName, BitmapCallback callback) {
        Bitmap cached = fileName == null ? null : cache.get(fileName);
        if (cached != null && !cached.isRecycled()) {
            callback.operation(cached);
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            if (fileName != null) {
                bitmap = fileName.startsWith("/") ? BitmapFactory.decodeFile(fileName)
                        : AssetBitmapLoader.loadBitmap(context.getResources(), fileName);
            }
            if (bitmap != null) {
                cache.put(fileName, bitmap);
            }
            final Bitmap result = bitmap;
            handler.post(() -> callback.operation(result));
        });
    }

    /** Drops the cached icons (the views showing them keep theirs). */
    public void clear() {
        cache.evictAll();
    }

    /** Receives a loaded icon. */
    public interface BitmapCallback {
        void operation(Bitmap bitmap);
    }
}
