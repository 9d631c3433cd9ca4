package crop;

import android.graphics.Bitmap;

/**
 * Receives the bitmap a background crop or icon load produced.
 */
public interface BitmapCropListener {

    void onBitmapCropFinish(Bitmap bitmap);
}
