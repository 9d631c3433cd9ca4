package mobi.alriro.lib.bitmap.multi;

import android.content.Context;

import java.util.List;

/**
 * Loads a list of picked images (paths or uris) at most maxSize on a side, off the main thread;
 * subclasses do the loading and report through the listener.
 */
public abstract class AsyncMultiBitmapsCrop {

    /** Progress of one batch. */
    public interface OnMultiBitmapCropListener {
        void onMultiBitmapCropStart();

        void onMultiBitmapCropSuccess(List bitmaps);

        void onMultiBitmapCropFail();
    }

    public AsyncMultiBitmapsCrop(Context context, List<String> paths, int maxSize, String type) {
    }

    public abstract void setOnMultiBitmapCropListener(OnMultiBitmapCropListener listener);

    public abstract void execute();
}
