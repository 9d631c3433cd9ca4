/*
 * Draws one collage cell with rounded corners, on screen and into an exported bitmap; the corner
 * radius is a fraction of the cell's width. Each pass paints an opaque rounded-rect mask into an
 * offscreen layer, draws the photo with SRC_IN so it shows only inside the mask, then restores the
 * layer onto the canvas. The ImageLayout supplies the bitmap, its matrix and the cell's size and
 * position, and setRoundScale and setBackgroundColor take effect on the next draw.
 */
package mobi.alriro.lib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * 圆角绘制层
 */
public class RoundRectDrawExecutor implements LayoutDrawInterface {
    private ImageLayout imageLayout = null;
    /**
     * The fraction of half the cell width used as the corner radius: 0 gives square corners, and 1
     * makes the radius half the width.
     */
    private float roundScale = 0f;
    /**
     * Only stored and returned; neither draw method reads it.
     */
    private float roundSize = CollageConfig.LayoutSize;
    /**
     * Reused by both draw methods rather than allocating a new rectangle on each call.
     */
    private RectF drawRect;
    /** Painted under the cell, so it shows at the rounded corners; 0 leaves them clear. */
    private int backgroundColor;

    /**
     * 圆角画牌构造函数
     *
     * @param imageLayout
     */
    public RoundRectDrawExecutor(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;

        drawRect = new RectF();

    }



    @Override
    public void drawInView(Canvas canvas) {
        // Filled before the layer is saved, so this color lies under the cell and shows wherever
        // the mask is clear.
        if (backgroundColor != 0) {
            canvas.drawColor(backgroundColor);
        }


        Bitmap bitmap = imageLayout.getmBitmap();
        Path mPath = new Path();
        RectF mRect = new RectF();



        Path mPath1= new Path();

        Matrix matrix = imageLayout.getImageMatrix();

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Only the scale entries of the image matrix are used, so this is the photo's
            // displayed size without rotation or skew. For example, a 400×300 bitmap at scale 0.5
            // gives a 200×150 rect at the origin.
            int maxHeight =(int) (bitmap.getHeight() * matrixValues[Matrix.MSCALE_Y]);
            int maxWidth =(int) (bitmap.getWidth() * matrixValues[Matrix.MSCALE_X]);

            mRect.set(0, 0, maxWidth , maxHeight);

            mPath.addRect(mRect, Path.Direction.CCW);

            Log.e("drawInView","scaleX="+matrixValues[Matrix.MSCALE_X]+"-----scaleY="+matrixValues[Matrix.MSCALE_Y]
                    +"-----width="+bitmap.getWidth()+"-----height="+bitmap.getHeight()
                    +"imageLayout.getWidth()="+imageLayout.getWidth()+"-----imageLayout.getHeight()="+imageLayout.getHeight()
                    +"-----maxWidth+="+maxWidth+"------maxHeight="+maxHeight);

        }

        // The layer is bounded to the cell's size, so SRC_IN composites only against the mask
        // drawn into it.
        int sc = canvas.saveLayer(0, 0, imageLayout.getWidth(), imageLayout.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);


        drawRect.set(0, 0, imageLayout.getWidth(), imageLayout.getHeight());
        // For example, a cell 300 wide with roundScale 0.4 gives rx = ry = 300 / 2 * 0.4 = 60.
        float rx = drawRect.width() / 2 * roundScale;
        float ry = rx;

        Path temp22 = new Path();
        mPath1.addRoundRect(drawRect, rx, ry, Path.Direction.CW);
        // When the photo can move freely, the mask is the photo's displayed rect shifted by the
        // matrix translation and then cut to the rounded rect. Cell areas the photo does not cover
        // therefore stay transparent.
        if (imageLayout.isFreeMove()) {

            float dx = 0, dy = 0;
            if (imageLayout.isFreeMove()) {
                dx = matrixValues[Matrix.MTRANS_X];
                dy = matrixValues[Matrix.MTRANS_Y];
            }
            Log.e("drawInView","dx="+dx+"-------dy="+dy);
            temp22.addPath(mPath, dx, dy);
            temp22.op(mPath1, Path.Op.INTERSECT);
            canvas.drawPath(temp22, paint);
        } else {
            canvas.drawPath(mPath1, paint);
        }
        // SRC_IN keeps the bitmap only where the layer already has alpha from the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (bitmap != null && !bitmap.isRecycled()) {
            if (canvas != null) {
                canvas.drawBitmap(bitmap, imageLayout.getImageMatrix(), paint);

            }
        }
        paint.setXfermode(null);
        // The overlays below are drawn after the layer is restored, so they tint the whole canvas
        // rather than only the rounded shape.
        canvas.restoreToCount(sc);

        if (imageLayout.isAvoid()) {
            canvas.drawColor(Color.parseColor("#99B6FA2D"));
        }
        if (imageLayout.isMaskColor()) {
            canvas.drawColor(imageLayout.getMaskColor());
        }
    }

    @Override
    public void drawInBitmap(Canvas canvas, int width1, int height1, int width2, int height2) {

        RectF rf = new RectF();
        imageLayout.getShowLocationRect(rf);
        CollageConfig.getSingleton();

        // 换算到输出尺寸下的显示区域
        RectF outRect = new RectF(CollageConfig.screen2out(rf.left, width1, width2), CollageConfig.screen2out(rf.top, height1, height2),
                CollageConfig.screen2out(rf.right, width1, width2), CollageConfig.screen2out(rf.bottom, height1, height2));

        // The drawable is cast to FastBitmapDrawable; if it is null, the export ends with nothing
        // drawn for this cell.
        FastBitmapDrawable fd = (FastBitmapDrawable) imageLayout.getDrawable();
        if (fd == null)
            return;

        Bitmap bitmap = fd.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix imageMatrix = imageLayout.getImageViewMatrix();
            Matrix matrix = new Matrix();
            matrix.set(imageMatrix);

            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);

            // This layer spans the whole output canvas, and the mask is the cell's rounded rect in
            // output coordinates.
            int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

            drawRect.set(outRect);
            // The radius is taken from the output rect's width, so it grows with the export size.
            float rx = drawRect.width() / 2 * roundScale;
            float ry = rx;
            canvas.drawRoundRect(drawRect, rx, ry, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


            float width = width1;
            // Both axes use the width ratio. With width1 1080 and width2 540 the scale is 2, so a
            // photo moved to a cell origin of (10, 20) lands at (20, 40).
            float scale = width / width2;
            // Translating before scaling means the cell offset, given in screen units, is scaled
            // together with the photo.
            matrix.postTranslate(rf.left,rf.top);
            matrix.postScale(scale, scale);

            canvas.drawBitmap(bitmap,matrix, paint);
            canvas.restoreToCount(sc);
        }
    }

    public float getRoundScale() {
        return roundScale;
    }

    public void setRoundScale(float roundScale) {
        this.roundScale = roundScale;
    }

    public float getRoundSize() {
        return roundSize;
    }

    public void setRoundSize(float roundSize) {
        this.roundSize = roundSize;
    }

    /**
     * A value of 0 skips the fill in drawInView; drawInBitmap never uses this color.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
