/*
 * Shared singleton that makes video thumbnails on a five-thread pool and hands each one to a
 * listener through a Handler. isCache starts true and nothing here changes it, so loaded
 * thumbnails are kept in a map keyed by video path. A hit is posted to the listener at once; a
 * miss is loaded in the background, stored, then posted. When the map grows past poolSize, every
 * cached bitmap is recycled and cleared, and that request loads nothing.
 */
package mobi.alriro.ffplayerlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoIconPool {
    /**
     * Created lazily on the first getSingleton call.
     */
    private static VideoIconPool pool;
    /**
     * Entry limit; the constructor raises it to 256.
     */
    private int poolSize = 128;
    private int bitmapSize;
    private boolean isCache = true;

    /**
     * Workers write to this map from pool threads, so every access locks on the map.
     */
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>();

    private Handler handler;
    private ExecutorService executorService;

    private VideoIconPool(){
        // new Handler() binds to the Looper of whichever thread first calls getSingleton, so that
        // thread must have a Looper; every listener callback runs on it.
        handler = new Handler();
        bitmapSize = galleryMaxSize();
        poolSize = 256;
        executorService = Executors.newFixedThreadPool(5);
    }

    public interface OnBitmapCropListener{
        void onBitmapCropFinish(Bitmap bitmap, boolean isCache);
    }

    public static VideoIconPool getSingleton(){
        if(pool == null){
            pool = new VideoIconPool();
        }
        return pool;
    }

    /**
     * Returns true only when the cache was full and has just been cleared. In that case no
     * thumbnail is loaded and the listener is not called, so the caller must request again.
     * Otherwise it returns false.
     */
    public synchronized boolean getBitmap(final Context context, final String path, final OnBitmapCropListener listener){
        if(isCache) {
            final Bitmap bitmap;
            synchronized (map) {
                // The check is strictly greater, so the clear happens on the call after the map
                // reaches 257 entries.
                if(map.size() > poolSize){
                    clear();
                    return true;
                }
                bitmap = map.get(path);
            }
            // A recycled entry counts as a miss and is reloaded, replacing the old one.
            if (bitmap == null || bitmap.isRecycled()) {
                if (executorService != null) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Thumbnails are 180 px square, or 100 px on screens 540 px wide or
                            // narrower.
                            int bkeySize = 180;
                            if(ScreenInfoUtil.screenWidth(context) <= 540){
                                bkeySize = 100;
                            }
                            final Bitmap bitmap = Util.getVideoThumbnail(path, bkeySize, bkeySize);
                            synchronized (map) {
                                // Null results are stored too; they read as misses next time, so
                                // the load is retried.
                                map.put(path, bitmap);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // false tells the listener the bitmap was freshly loaded, not
                                    // taken from the cache.
                                    listener.onBitmapCropFinish(bitmap, false);
                                }
                            });
                        }
                    });
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(bitmap, true);
                    }
                });
            }
        }else{
            if (executorService != null) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        int bitSize = 180;
                        if(ScreenInfoUtil.screenWidth(context) <= 540){
                            bitSize = 100;
                        }
                        final Bitmap bitmap = Util.getVideoThumbnail(path, bitSize, bitSize);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(bitmap, false);
                            }
                        });
                    }
                });
            }
        }
        return false;
    }

    /**
     * Recycles every cached bitmap, so bitmaps already handed to listeners become unusable.
     */
    public void clear(){
        synchronized (map){
            Collection<Bitmap> values = map.values();
            for (Bitmap value : values) {
                if(value!=null && !value.isRecycled())
                    value.recycle();
            }
            map.clear();
        }
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * Screen width is capped at 1080, then divided by six: 1440 gives 180 and 720 gives 120.
     */
    private int galleryMaxSize() {
        int max = ScreenInfoUtil.screenWidth(AppContext.context);
        if(max>1080){
            max = 1080;
        }
        max = max / 6;
        return max;
    }
}
