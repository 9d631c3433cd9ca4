/*
 * Draws a collage cell's image clipped to a circle, either on screen or into an output bitmap.
 * Both methods fill a circle into an offscreen layer, then draw the bitmap with SRC_IN so only
 * pixels inside that shape remain, and then restore the layer. The circle is centred in the cell,
 * with a radius of half its shorter side. drawInView reads the layout's matrix and bitmap
 * directly. drawInBitmap rebuilds the matrix and the circle in output coordinates, using
 * CollageConfig.screen2out and a scale of output size over screen size.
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
 * Implements both drawing methods of LayoutDrawInterface for the single ImageLayout passed to the
 * constructor.
 */
public class CircularDrawExecutor implements LayoutDrawInterface {
    private ImageLayout imageLayout;

    public CircularDrawExecutor(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
    }

    @Override
    public void drawInView(Canvas canvas) {
        Log.e("drawInView","CircularDrawExecutor");
        //获取原始的bitmap
        Bitmap bitmap = imageLayout.getmBitmap();
        //初始化每个元素
        Path maskPath = new Path();
        Path clipPath = new Path();
        RectF maskRect = new RectF();
        Path interPath = new Path();
        //比例矩阵
        Matrix matrix = imageLayout.getImageMatrix();
        //定义一个数组储存矩阵数组
        float[] values = new float[9];
        //取出矩阵的值
        matrix.getValues(values);
        //如果bitmap存在，设置矩形
        if (bitmap != null && !bitmap.isRecycled()) {
            // Gives the bitmap size after the matrix scale, e.g. a 400x300 bitmap at scale 0.5
            // gives a 200x150 rectangle at the origin, which is shifted later by the matrix
            // translation.
            int maxHeight = (int)(bitmap.getHeight() * values[Matrix.MSCALE_Y]);
            int maxWidth = (int)(bitmap.getWidth() * values[Matrix.MSCALE_X]);
            maskRect.set(0, 0, maxWidth, maxHeight);
            maskPath.addRect(maskRect, Path.Direction.CCW);
            Log.e("drawInView", "scaleX="+values[0]+"-----scaleY="+values[4]+
                    "-----width="+bitmap.getWidth()+"-----height="+bitmap.getHeight()+
                    "imageLayout.getWidth()="+imageLayout.getWidth()+"-----imageLayout.getHeight()="+imageLayout.getHeight()+
                    "-----maxWidth+="+maxWidth+"------maxHeight="+maxHeight);
        }
        //设置画布
        int saveCount = canvas.saveLayer(0, 0, imageLayout.getWidth(), imageLayout.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        //裁剪圆的大小
        clipPath.addCircle((imageLayout.getWidth()/2), (imageLayout.getHeight()/2),
                (imageLayout.getWidth() > imageLayout.getHeight() ? imageLayout.getHeight() : imageLayout.getWidth()) / 2, Path.Direction.CCW);
        // With free movement, the white shape is the circle intersected with the scaled bitmap
        // rectangle moved by the matrix translation, so parts of the circle the image does not
        // cover stay empty; otherwise the whole circle is filled. The circle uses integer halves
        // of the cell size: a 300x200 cell gives centre (150,100) and radius 100.
        if (imageLayout.isFreeMove()) {
            float dx = 0;
            float dy = 0;
            if (imageLayout.isFreeMove()) {
                dx = values[Matrix.MTRANS_X];
                dy = values[Matrix.MTRANS_Y];
            }
            Log.e("drawInView", "dx="+dx+"-------dy="+dy);
            interPath.addPath(maskPath, dx, dy);
            interPath.op(clipPath, Path.Op.INTERSECT);
            canvas.drawPath(interPath, paint);
        } else {
            canvas.drawPath(clipPath, paint);
        }

        // SRC_IN keeps bitmap pixels only where the layer already holds the white shape, which
        // produces the circular crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (bitmap != null && !bitmap.isRecycled() && canvas != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        paint.setXfermode(null);
        // Restoring composites the cropped layer onto the canvas; the overlays below are drawn
        // afterwards, so they are not limited to the circle.
        canvas.restoreToCount(saveCount);
        if (imageLayout.isAvoid()) {
            // A translucent black tint over the cell.
            canvas.drawColor(Color.parseColor("#99000000"));
        }
        if (imageLayout.isMaskColor()) {
            canvas.drawColor(imageLayout.getMaskColor());
        }
    }

    @Override
    public void drawInBitmap(Canvas canvas, int outWidth, int outHeight, int screenWidth, int screenHeight) {
        RectF illustrationRect = new RectF();
        Path maskPath = new Path();
        Path clipPath = new Path();
        RectF maskRect = new RectF();
        Path interPath = new Path();
        // The cell's display rectangle in screen coordinates; each edge is scaled below by output
        // size over screen size.
        imageLayout.getShowLocationRect(illustrationRect);
        CollageConfig.getSingleton();
        //输出坐标系中的显示区域
        RectF outRect = new RectF(
                CollageConfig.screen2out(illustrationRect.left, outWidth, screenWidth),
                CollageConfig.screen2out(illustrationRect.top, outHeight, screenHeight),
                CollageConfig.screen2out(illustrationRect.right, outWidth, screenWidth),
                CollageConfig.screen2out(illustrationRect.bottom, outHeight, screenHeight));

        //获取bitmap
        FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) imageLayout.getDrawable();
        // A missing drawable, a missing bitmap or a recycled bitmap draws nothing.
        if (fastBitmapDrawable != null) {
            Bitmap bitmap = fastBitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                Matrix imageMatrix = imageLayout.getImageViewMatrix();
                Matrix matrix = new Matrix();
                matrix.set(imageMatrix);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStyle(Paint.Style.FILL);
                // The layer spans the whole output canvas, because the cell sits at its output
                // position and not at the origin.
                int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                //放大/缩小画布
                matrix.postTranslate(illustrationRect.left, illustrationRect.top);
                matrix.postScale((float) outWidth / screenWidth, (float) outHeight / screenHeight);
                float dx = 0;
                float dy = 0;
                float[] values = new float[9];
                matrix.getValues(values);
                dx = values[Matrix.MTRANS_X];
                dy = values[Matrix.MTRANS_Y];
                // The mask is the bitmap size times the combined scale, placed at the combined
                // translation. Unlike drawInView, it is always intersected with the output-space
                // circle, whether or not the cell moves freely.
                int maxHeight = (int)(bitmap.getHeight() * values[Matrix.MSCALE_Y]);
                int maxWidth = (int)(bitmap.getWidth() * values[Matrix.MSCALE_X]);
                maskRect.set(0, 0, maxWidth, maxHeight);
                maskPath.addRect(maskRect, Path.Direction.CCW);
                clipPath.addCircle(outRect.left + (outRect.width() / 2), outRect.top + (outRect.height() / 2),
                        (outRect.width() > outRect.height() ? outRect.height() : outRect.width()) / 2, Path.Direction.CCW);
                interPath.addPath(maskPath, dx, dy);
                interPath.op(clipPath, Path.Op.INTERSECT);

                canvas.drawPath(interPath, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, matrix, paint);
                canvas.restoreToCount(saveCount);
            }

        }
    }
}
