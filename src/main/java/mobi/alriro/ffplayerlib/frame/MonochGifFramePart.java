/*
 * Draws an animated WebP frame in grey: GifFramePart picks and stretches each frame, and its
 * shared paint carries the filter set here.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * An animated WebP frame drawn in monochrome (grey).
 */
public class MonochGifFramePart extends GifFramePart {

    public MonochGifFramePart(int densityDpi, Context context, String path, long startTime, long endTime,
                              int viewWidth, int viewHeight) {
        super(densityDpi, context, path, startTime, endTime, viewWidth, viewHeight);
        // Saturation 0 turns each colour grey, for every later drawFrame call.
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0f);
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
    }
}
