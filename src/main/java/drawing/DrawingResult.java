package drawing;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A finished drawing: the cropped picture of the strokes, where it was cut from the drawing
 * canvas, and the canvas size, so the caller can place it as a sticker at the same spot.
 */
public class DrawingResult {

    public Bitmap bitmap;
    public Rect cropRect;
    public float sourceWidth;
    public float sourceHeight;

    public DrawingResult(Bitmap bitmap, Rect cropRect, float sourceWidth, float sourceHeight) {
        this.bitmap = bitmap;
        this.cropRect = cropRect;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }
}
