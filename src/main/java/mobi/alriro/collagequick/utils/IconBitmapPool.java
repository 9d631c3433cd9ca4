/*
 * Loads thumbnails for Uris on background threads and hands each result to a BitmapCropListener
 * through a Handler, optionally caching them keyed by the Uri string. A lazily created singleton
 * reads SysConfig's image quality once at construction to decide whether to cache and how many
 * entries to allow. The default thumbnail size is one sixth of the screen width. The map is
 * guarded by its own lock, which is shared by callers, loader threads and clear. When the cache
 * grows past poolSize, the whole cache is recycled and emptied rather than single entries being
 * evicted.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import util.DensityUtils;

import crop.BitmapCropListener;

import java.util.LinkedHashMap;

import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * 缩略图缓存池，控制是否cache
 */
public class IconBitmapPool {
    private static IconBitmapPool pool;
    private  int poolSize = 128;
    private boolean isCache = true;
    private IconBitmapPool(){
        // Field initializers, including bitmapSize declared further down, run before this body, so
        // the logged size is already computed.
        Log.d("tag","size:"+bitmapSize);
        // Quality above 1440 raises the limit to 256, below 900 turns caching off, and anything
        // from 900 to 1440 keeps 128 entries with caching on.
        if (SysConfig.getImageQuality() > 1440)  {
            poolSize = 256;
        }else if (SysConfig.getImageQuality() < 900) {
            isCache = false;
        }
    }

    private int galleryMaxSize(){
        return DensityUtils.getScreenWidth(CollageQuickApplication.context)/6;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static IconBitmapPool getSingleton(){
        if(pool == null){
            pool = new IconBitmapPool();
        }
        return pool;
    }

    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, and
     * every listener callback runs there.
     */
    private Handler handler = new Handler();

    /**
     * Recycles every cached bitmap, so bitmaps handed out earlier from the cache become unusable
     * to whoever still holds them.
     */
    public void clear(){
        synchronized (map){
            for(Bitmap bmp : map.values()){
                if(bmp!= null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            map.clear();
        }
    }

    private int bitmapSize = galleryMaxSize();

    public synchronized boolean getBitmap(final Context context, final Uri uri, final BitmapCropListener listener) {
        return getBitmap(context, uri, listener, bitmapSize);
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * Returns true only when the cache has just been cleared for exceeding its limit; in that case
     * the listener is never called. Every other path returns false and delivers a bitmap later.
     */
    public synchronized boolean getBitmap(final Context context, final Uri uri, final BitmapCropListener listener,int size) {
        if(isCache) {
            final Bitmap b;
            synchronized (map) {
                // With poolSize 128, a request made while 129 entries are stored clears everything
                // and goes unanswered.
                if (map.size() > poolSize) {
                    clear();
                    return true;
                }
                b = map.get(uri.toString());
            }
            // A recycled entry, for example one left over from clear, counts as a miss and is
            // decoded again.
            if (b == null || b.isRecycled()) {
                new Thread() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = SampleBitmapCrop.CropItemImage(context, uri, size);
                        synchronized (map) {
                            // Stores whatever CropItemImage returned, replacing any recycled
                            // bitmap under the same key.
                            map.put(uri.toString(), bitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(bitmap);
                            }
                        });
                    }
                }.start();
                return false;
            }
            // Cache hits are posted too, so the listener always runs on the handler's thread and
            // never synchronously inside this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBitmapCropFinish(b);
                }
            });
            return false;
        }else{
            // With caching off, every request decodes afresh and nothing is kept.
            new Thread(){
                @Override
                public void run() {
                    final Bitmap bitmap = SampleBitmapCrop.CropItemImage(context, uri, size);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapCropFinish(bitmap);
                        }
                    });

                }
            }.start();
        }
        return false;
    }
}
