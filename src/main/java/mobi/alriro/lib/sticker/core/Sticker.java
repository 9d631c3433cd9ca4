package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One image on a sticker canvas. The canvas's renderer hands it the matrix that places it
 * (transform) and sets isChanged while that matrix or the style changed since the last draw, so
 * subclasses can rebuild cached paths only then. Every sticker gets its own keyIndex.
 */
public class Sticker {
    private static int keyCount = 0;

    private final int keyIndex;
    protected int resource;
    protected Bitmap bitmap;
    protected Matrix transform = new Matrix();
    protected boolean isChanged = true;
    protected Paint mPaint;

    public Sticker(int resource) {
        this.resource = resource;
        keyIndex = ++keyCount;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        isChanged = true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    /** Set by the renderer before each draw. */
    public void setTransform(Matrix transform, boolean changed) {
        this.transform = transform;
        this.isChanged = changed;
    }

    public void drawInCanvas(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, transform, mPaint);
        }
    }
}
