package holder;

import android.graphics.Bitmap;

/**
 * Hands a finished bitmap from an editor to the share screen, which takes it and clears it;
 * croppedBitmap holds the scrapbook's cropped background.
 */
public class CroppedBitmapHolder {
    public static Bitmap bitmap;
    public static Bitmap croppedBitmap;
}
