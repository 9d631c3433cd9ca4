package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.callback.FilterCallback;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.PixelBuffer;

/**
 * Runs a bitmap through a filter in an off-screen GL buffer on a worker thread and hands the
 * result to the callback on the main thread. Where no GL is available the input comes back as it
 * was.
 */
public class AsyncGPUFilter23 {

    public static void executeAsyncFilter(final Bitmap src, final GPUImageFilter filter, final FilterCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap result = filterBitmap(src, filter);
            final Bitmap out = result != null ? result : src;
            main.post(() -> callback.postFiltered(out));
        }).start();
    }

    /** The filtered copy of src; null when GL can't run. */
    public static Bitmap filterBitmap(Bitmap src, GPUImageFilter filter) {
        if (src == null || src.isRecycled() || filter == null) {
            return null;
        }
        PixelBuffer buffer = null;
        try {
            AsyncGpuFliterUtil.filterSetRotation(filter);
            GPUImageRenderer renderer = new GPUImageRenderer(filter);
            renderer.setImageBitmap(src);
            buffer = new PixelBuffer(src.getWidth(), src.getHeight());
            buffer.setRenderer(renderer);
            Bitmap out = buffer.getBitmap();
            renderer.deleteImage();
            return out;
        } catch (Throwable e) {
            return null;
        } finally {
            if (buffer != null) {
                try {
                    buffer.destroy();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
