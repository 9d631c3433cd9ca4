/*
 * Drawing target whose methods mirror the Canvas calls for paths, circles, bitmaps, rectangles and
 * ovals, so callers can render through any implementation rather than a Canvas directly.
 */
package drawing.pen;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public interface DrawingCanvas {
    void  drawPath(Path p_path, Paint p_paint);

    void drawCircle(float p_x, float p_y, float p_r, Paint p_paint);

    void drawBitmap(Bitmap p_bitmap, Matrix p_mat,Paint p_paint);

    void drawBitmapRect(Bitmap p_bitmap, Rect p_rect, RectF p_rectF,Paint p_paint);

    /**
     * 直接绘制矩形
     */
    void drawRect(float p_left, float p_top, float p_right, float p_bottom, Paint p_paint);
    void drawOval(float p_left, float p_top, float p_right, float p_bottom, Paint p_paint);
}
