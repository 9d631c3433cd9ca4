package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.InputStream;

/**
 * A background picture of a template under a cell (layoutName), read from assets.
 */
public class BgImageLayout {

    private final Context context;
    private String name;
    private String imagePathFile;
    private final RectF locationRect = new RectF();
    private Bitmap bitmap;

    private String layoutName;

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public BgImageLayout(Context context) {
        this.context = context;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImagePathFile(String imagePathFile) {
        this.imagePathFile = imagePathFile;
    }

    public String getImagePathFile() {
        return imagePathFile;
    }

    public void setLocationRect(RectF rect) {
        locationRect.set(rect);
    }

    public void getLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    /** Reads the picture from assets (once). */
    public void load() {
        if (bitmap != null && !bitmap.isRecycled()) return;
        if (imagePathFile == null || context == null) return;
        try (InputStream is = context.getAssets().open(imagePathFile)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            bitmap = null;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
