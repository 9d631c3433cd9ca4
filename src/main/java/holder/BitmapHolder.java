package holder;

import android.graphics.Bitmap;

/**
 * Hands a bitmap from one screen to the next (the shape crop's result, the batch and slice share
 * screens' preview); the reader takes it and clears the field.
 */
public class BitmapHolder {
    public static Bitmap bitmap;
}
