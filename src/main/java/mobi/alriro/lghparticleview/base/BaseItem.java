package mobi.alriro.lghparticleview.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

/**
 * One particle of a ShowView: it knows the view size, moves one step per frame and draws itself.
 */
public abstract class BaseItem {

    protected int width;
    protected int height;
    protected Resources resources;

    public BaseItem(int width, int height, Resources resources) {
        this.width = width;
        this.height = height;
        this.resources = resources;
    }

    public abstract void draw(Canvas canvas);

    public abstract void move();

    public abstract float currentLocation(int c);

    /** Lets go of the particle's bitmaps. */
    public abstract void destory();

    /** Decodes an assets image at 1/sampleSize per side; null when it can't be read. */
    protected Bitmap getImageFromAssetsFile(Resources res, String fileName, int sampleSize) {
        if (fileName == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream is = res.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
