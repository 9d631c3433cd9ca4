/*
 * Tiles the asset image like the MAGBG resource but on a larger square: 1080 pixels a side, or 800
 * on small screens.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.activity.SysConfig;

public class BgTileImageRes extends BgImageRes {

    @Override
	public Bitmap getLocalImageBitmap() {
        int length = 1080;
		if (SysConfig.isMinScreen()) {
			length = 800;
		}
		Bitmap bmpImage = AssetBitmapLoader.loadAssetBitmap(getResources(), imageFileName);
        // 1080 × 1080 × 4 bytes is 4,665,600 bytes of ARGB_8888 pixels; the 800 square takes
        // 2,560,000.
        Bitmap newb = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
	    Paint paint = new Paint();
	    if (bmpImage != null && !bmpImage.isRecycled()) {
            // REPEAT on both axes tiles the asset from the top-left corner, so a tile whose size
            // does not divide the side evenly is cut at the right and bottom edges.
            BitmapShader mat = new BitmapShader(bmpImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(mat);
        }
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(newb);
        canvas.drawPaint(paint);
        paint.setShader(null);
        // Recycling frees the asset's pixels once they are drawn; only newb leaves this method.
        if (bmpImage != null && !bmpImage.isRecycled()) {
			bmpImage.recycle();
		}
		return newb;
	}
}
