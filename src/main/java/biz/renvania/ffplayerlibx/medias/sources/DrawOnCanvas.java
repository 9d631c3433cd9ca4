/*
 * Draws one bitmap onto a canvas, scaled and centred by the chosen fill type and optionally
 * flipped upside down or mirrored. The constructor fixes the source rectangle to the given size.
 * The setters change paint alpha, flip, mirror and fill type, and draw applies all of them under a
 * lock on each call.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;

import biz.renvania.ffplayerlibx.graphics.utils.FillType;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;

public class DrawOnCanvas {
    private Paint paint;
    /**
     * The source rectangle covers the full constructor size; draw uses it whatever size the passed
     * bitmap has.
     */
    private Rect bmpRect;
    private Rect canvasRect;
    private int bmpWidth;
    private int bmpHeight;
    //上下翻转和镜像
    private boolean isFlip;
    private boolean isMirror;

    private final Object lock = new Object();

    public DrawOnCanvas(int bmpWidth, int bmpHeight) {
        this.bmpWidth = bmpWidth;
        this.bmpHeight = bmpHeight;
        bmpRect = new Rect();
        bmpRect.set(0, 0, bmpWidth, bmpHeight);

        canvasRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setFlip(boolean flip) {
        isFlip = flip;
    }

    public void setMirror(boolean mirror) {
        isMirror = mirror;
    }

    public void draw(Canvas canvas, Bitmap bitmap) {
        synchronized (lock) {
            if (bitmap != null && !bitmap.isRecycled()) {
                int canvasWidth = canvas.getWidth();
                int canvasHeight = canvas.getHeight();

                canvasRect.set(0, 0, canvasWidth, canvasHeight);//默认填满视窗

                // For a 1080x1920 canvas and a 1000x500 bitmap, the default scale is 1920/1000 =
                // 1.92, giving 1920x960. CROP takes max(1.08, 3.84) = 3.84, giving 3840x1920, and
                // other non-null types take min = 1.08, giving 1080x540.
                float scale = Math.max(canvasWidth, canvasHeight) / (float) Math.max(bmpWidth, bmpHeight);
                // The material's fill type, when set, decides instead: crop fills the canvas,
                // fit shows the whole bitmap, fit-xy stretches it.
                if (fillType == FillType.CROP) {
                    scale = Math.max(canvasWidth / (float) bmpWidth, canvasHeight / (float) bmpHeight);
                } else if (fillType != null && fillType != FillType.FIT_XY) {
                    scale = Math.min(canvasWidth / (float) bmpWidth, canvasHeight / (float) bmpHeight);
                }

                int tmpW = (int) (bmpWidth * scale);
                int tmpH = (int) (bmpHeight * scale);

                // Gravity.apply writes the centred tmpW x tmpH box back into canvasRect. FIT_XY
                // skips it, so the bitmap stretches over the whole canvas and the computed scale
                // goes unused.
                if (fillType != FillType.FIT_XY) {
                    Gravity.apply(Gravity.CENTER, tmpW, tmpH, canvasRect, canvasRect);
                }


                if (!bitmap.isRecycled()) {
                    // Flips are scaled about the canvas centre, and restoring to the saved count
                    // keeps them from affecting later drawing on the same canvas.
                    int saveCount = canvas.save();
                    if (isFlip && isMirror) {
                        canvas.scale(-1, -1, canvasWidth / 2f, canvasHeight / 2f);
                    } else if (isFlip) {
                        canvas.scale(1, -1, canvasWidth / 2f, canvasHeight / 2f);
                    } else if (isMirror) {
                        canvas.scale(-1, 1, canvasWidth / 2f, canvasHeight / 2f);
                    }

                    canvas.drawBitmap(bitmap, bmpRect, canvasRect, paint);
                    canvas.restoreToCount(saveCount);
                }
            }
        }
    }

    // How the bitmap fills the canvas (the material's fill type); null keeps the longest-side fit.
    private FillType fillType;
    // Shape of the material the bitmap is drawn for.
    private VertexShape shape;

    public void setFillType(FillType fillType) {
        this.fillType = fillType;
    }

    public void setShape(VertexShape shape) {
        this.shape = shape;
    }

    public VertexShape getShape() {
        return shape;
    }
}
