/*
 * Produces a MAGBG background by repeating the asset image over a new square bitmap, 800 pixels a
 * side, or 600 when SysConfig reports a small screen.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.activity.SysConfig;

public class BgMagImageRes extends BgImageRes {
    @Override
    public Bitmap getLocalImageBitmap() {
        int length = 800;
        if (SysConfig.isMinScreen()) {
            length = 600;
        }
        Bitmap bmpImage = AssetBitmapLoader.loadAssetBitmap(getResources(), imageFileName);
        // At ARGB_8888 each pixel takes 4 bytes, so the 800 square needs 2,560,000 bytes and the
        // 600 square 1,440,000.
        Bitmap newb = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // If the asset failed to load, the paint has no shader, and drawPaint fills the square
        // with the Paint default color, opaque black.
        if (bmpImage != null && !bmpImage.isRecycled()) {
            BitmapShader mat = new BitmapShader(bmpImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(mat);
        }
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(newb);
        canvas.drawPaint(paint);
        // The shader is dropped before the source is recycled; its pixels are already drawn into
        // newb, which the caller receives.
        paint.setShader(null);
        if (bmpImage != null && !bmpImage.isRecycled()) {
            bmpImage.recycle();
        }
        return newb;
    }
}
