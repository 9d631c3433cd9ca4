package mobi.alriro.collagequick.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * Thumbnails of the pickers' videos: made on worker threads, kept in memory (LRU) and as JPEG
 * files in the app's cache folder, and handed back on the main thread, together with the video's
 * real width and height when asked.
 */
public class VideoIconPool {

    private static VideoIconPool pool;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The load running for each image view, so a recycled cell can stop it. */
    private final Map<ImageView, Future<?>> running = new WeakHashMap<>();

    /** Gets the loaded thumbnail of a video. */
    public interface OnBitmapCropListener {
        void onBitmapLoadFinish(Bitmap bitmap);
    }

    /** Gets the video's display size (rotation applied). */
    public interface OnGetVideoWidthAndHeightListener {
        void onVideoWidthAndHeight(int width, int height);
    }

    private VideoIconPool() {
    }

    public static synchronized VideoIconPool getSingleton() {
        if (pool == null) {
            pool = new VideoIconPool();
        }
        return pool;
    }

    /** True when path decodes as a picture (so it is no video). */
    public boolean isImage(String path) {
        if (path == null) return false;
        if (path.startsWith("file://")) path = path.substring(7);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 || FileUtils.isImageFile(path);
    }

    /**
     * A thumbnail of the video at path, of MediaStore.Video.Thumbnails kind (MINI_KIND = 1 or
     * FULL_SCREEN_KIND = 2), from memory, the cache folder or the video itself; null if none can
     * be made.
     */
    public Bitmap getVideoThumbnail(String path, int kind) {
        if (path == null) return null;
        String key = kind + ":" + path;
        Bitmap bitmap = memory.get(key);
        if (bitmap != null && !bitmap.isRecycled()) return bitmap;
        bitmap = null;
        File file = diskFile(key);
        if (file != null && file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (bitmap == null) {
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                bitmap = frameAt(path);
            }
            if (bitmap != null && file != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap != null) memory.put(key, bitmap);
        return bitmap;
    }

    /**
     * Loads the thumbnail of path into view (or only reports it when view is null). The first
     * frame is taken full size when big is true. sizeListener, if any, gets the video's size.
     */
    public void getBitmap(String path, ImageView view, int position, boolean big, OnGetVideoWidthAndHeightListener sizeListener) {
        getBitmap(path, view, position, big, null, sizeListener);
    }

    /**
     * Like the five-argument form; when listener is given it gets the bitmap instead of the view.
     */
    public void getBitmap(final String path, final ImageView view, int position, final boolean big,
                          final OnBitmapCropListener listener, final OnGetVideoWidthAndHeightListener sizeListener) {
        if (view != null) {
            stop(view);
            view.setTag(path);
        }
        Future<?> future = executor.submit(() -> {
            final Bitmap bitmap = getVideoThumbnail(path, big ? MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
                    : MediaStore.Video.Thumbnails.MINI_KIND);
            final int[] size = sizeListener != null ? videoSize(path) : null;
            handler.post(() -> {
                if (sizeListener != null && size != null) {
                    sizeListener.onVideoWidthAndHeight(size[0], size[1]);
                }
                if (listener != null) {
                    listener.onBitmapLoadFinish(bitmap);
                } else if (view != null && path.equals(view.getTag()) && bitmap != null && !bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
        if (view != null) {
            synchronized (running) {
                running.put(view, future);
            }
        }
    }

    /** Stops the load still running for view. */
    public void stop(ImageView view) {
        Future<?> future;
        synchronized (running) {
            future = running.remove(view);
        }
        if (future != null) future.cancel(true);
        if (view != null) view.setTag(null);
    }

    /** Drops the thumbnails kept in memory (the pickers call it when they close). */
    public void release() {
        synchronized (running) {
            for (Future<?> future : running.values()) future.cancel(true);
            running.clear();
        }
        memory.evictAll();
    }

    /** Deletes the thumbnails saved in the cache folder. */
    public void clearDiskCache() {
        File dir = diskDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }

    private File diskDir() {
        if (CollageQuickApplication.context == null) return null;
        File dir = new File(CollageQuickApplication.context.getCacheDir(), "video_icon");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        return dir;
    }

    private File diskFile(String key) {
        File dir = diskDir();
        return dir == null ? null : new File(dir, Integer.toHexString(key.hashCode()) + ".jpg");
    }

    /** The first frame of the video, or null. */
    private static Bitmap frameAt(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Width and height of the video as shown (swapped for 90 and 270 degree rotation), or null. */
    private static int[] videoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if ("90".equals(r) || "270".equals(r)) return new int[]{h, w};
            return new int[]{w, h};
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }
}
