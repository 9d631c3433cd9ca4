package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.materials.utils.SvgPathShape;

/**
 * Turns a rectangular crop into a cutout sticker: the picture inside an oval or an SVG shape, the
 * rest transparent.
 */
public class CropImage {

    /** The bitmap inside the oval that fills it. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        Path path = new Path();
        path.addOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Path.Direction.CW);
        return mask(bitmap, path);
    }

    /** The bitmap inside the shape's path, stretched over the whole bitmap. */
    public static Bitmap toShapeBitmap(Context context, Bitmap bitmap, SvgPathShape shape) {
        if (shape == null || shape.getPath() == null || shape.getWidth() <= 0 || shape.getHeight() <= 0) {
            return bitmap;
        }
        Path path = new Path(shape.getPath());
        Matrix matrix = new Matrix();
        matrix.setTranslate(-shape.getX(), -shape.getY());
        matrix.postScale(bitmap.getWidth() / shape.getWidth(), bitmap.getHeight() / shape.getHeight());
        path.transform(matrix);
        return mask(bitmap, path);
    }

    /** Draws the path filled, then the bitmap only where the path is. */
    private static Bitmap mask(Bitmap bitmap, Path path) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
