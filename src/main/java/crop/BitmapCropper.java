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
    private String path;
    private int size;
    private BitmapCropListener listener;

    public void setSource(Context context, Uri uri, int size) {
        this.context = context;
        this.uri = uri;
        this.path = null;
        this.size = size;
    }

    /** The picture to load, by uri (the collage and merge views' name for setSource). */
    public void loadFromUri(Context context, Uri uri, int size) {
        setSource(context, uri, size);
    }

    /** The picture to load, by file path. */
    public void loadFromPath(Context context, String path, int size) {
        this.context = context;
        this.path = path;
        this.uri = null;
        this.size = size;
    }

    public void setListener(BitmapCropListener listener) {
        setCropListener(listener);
    }

    /** Same as crop. */
    public void execute() {
        crop();
    }

    /** Same as crop. */
    public void start() {
        crop();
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
                bitmap = uri != null ? BitmapSampler.decodeSampledBitmap(context, uri, size)
                        : BitmapSampler.decodeSampledBitmap(context, path, size);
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
