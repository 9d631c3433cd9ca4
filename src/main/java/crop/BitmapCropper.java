package crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import bitmap.BitmapSampler;

/**
 * Loads a picture again at a cell's size (its longer side at most size pixels) on a worker thread
 * and hands it to the listener on the main thread; the collage view uses it when two cells of
 * different sizes swap photos.
 */
public class BitmapCropper {

    private Context context;
    private Uri uri;
    private int size;
    private BitmapCropListener listener;

    public void setSource(Context context, Uri uri, int size) {
        this.context = context;
        this.uri = uri;
        this.size = size;
    }

    public void setCropListener(BitmapCropListener listener) {
        this.listener = listener;
    }

    /** Starts the load; the listener gets null when the picture can't be read. */
    public void crop() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapSampler.decodeSampledBitmap(context, uri, size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (listener != null) {
                    listener.onBitmapCropFinish(result);
                }
            });
        }).start();
    }
}
