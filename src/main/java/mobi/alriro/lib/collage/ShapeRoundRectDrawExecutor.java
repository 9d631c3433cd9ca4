/*
 * Draws one collage cell clipped to a rounded rectangle whose corner radius is a fixed number of
 * pixels, both on screen and into an exported bitmap. Both methods paint a rounded-rect mask into
 * an offscreen layer, draw the photo over it with SRC_IN, and then restore the layer. The radius
 * can be set only through the constructor.
 */
package mobi.alriro.lib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * 形状圆角绘制层
 */

public class ShapeRoundRectDrawExecutor implements LayoutDrawInterface {
    private ImageLayout imageLayout = null;
    /**
     * A pixel count, not a fraction; the one-argument constructor leaves it at 0, which gives
     * square corners.
     */
    private int shapeRadius;

    public ShapeRoundRectDrawExecutor(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
    }

    public ShapeRoundRectDrawExecutor(ImageLayout imageLayout, int shapeRadius) {
        this.imageLayout = imageLayout;
        this.shapeRadius = shapeRadius;
    }

    @Override
    public void drawInView(Canvas canvas) {
        Log.e("drawInView","ShapeRoundRectDrawExecutor");

        // The layer is limited to the cell's size, and the mask always fills the whole cell, with
        // no cut for a freely moved photo.
        int sc = canvas.saveLayer(0, 0, imageLayout.getWidth(), imageLayout.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);


        RectF drawRect = new RectF();
        drawRect.set(0, 0, imageLayout.getWidth(), imageLayout.getHeight());
        int rx = shapeRadius;
        int ry = rx;
        // For example, a radius of 20 on a 200×100 cell rounds each corner with a 20-pixel arc,
        // whatever the cell's size.
        canvas.drawRoundRect(drawRect,rx,ry,paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = imageLayout.getmBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            if (canvas != null) {
                canvas.drawBitmap(bitmap, imageLayout.getImageMatrix(), paint);

            }
        }
        paint.setXfermode(null);
        // The tints below are drawn after the restore, so they cover the whole canvas and not only
        // the rounded shape.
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
            paint.setStyle(Paint.Style.FILL);//设置填充

            int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

            // The same pixel radius is used at output size, so in a larger export the corners look
            // relatively smaller.
            int rx = shapeRadius;
            int ry = rx;
            canvas.drawRoundRect(outRect, rx, ry, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            float width = width1;
            // The x and y axes are scaled separately. For example, width1 1080 over width2 540 and
            // height1 1440 over height2 960 give scales of 2 and 1.5.
            float scaleX = width / width2;
            float height = height1;
            float scaleY = height / height2;

            // The cell origin is added in screen units first, then scaled together with the photo.
            matrix.postTranslate(rf.left,rf.top);
            matrix.postScale(scaleX, scaleY);

            canvas.drawBitmap(bitmap,matrix, paint);
            canvas.restoreToCount(sc);
        }
    }


}
