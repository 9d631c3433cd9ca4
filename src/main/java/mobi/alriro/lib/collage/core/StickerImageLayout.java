/*
 * Shows one sticker picture, read from the app's assets, stretched over a rectangle given in
 * collage view pixels. setLocationRect turns that rectangle into the view's RelativeLayout size
 * and margins. load decodes imagePathFile into a bitmap, and release recycles it, after which load
 * can read it again.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

/**
 * A fixed picture (sticker) a template lays over the cells, read from assets.
 */
public class StickerImageLayout extends ImageView {

    private final Context context;
    private String name;
    private String imagePathFile;
    /**
     * Kept as a private copy: setLocationRect copies the caller's rect in and getLocationRect
     * copies it out, so no caller holds a reference to it.
     */
    private final RectF locationRect = new RectF();
    private Bitmap bitmap;

    public StickerImageLayout(Context context) {
        super(context);
        this.context = context;
        setScaleType(ScaleType.FIT_XY);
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

    /** Places the picture (collage view pixels) and lays the view out there. */
    public void setLocationRect(RectF rect) {
        locationRect.set(rect);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Reuses the params the parent already set, so their other RelativeLayout fields stay as
        // they were; params of any other kind are replaced.
        RelativeLayout.LayoutParams rlp = lp instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) lp
                : new RelativeLayout.LayoutParams(0, 0);
        // Rounded and at least 1 pixel, so a rect 0.4 wide still gives a 1-pixel view.
        rlp.width = Math.max(1, Math.round(rect.width()));
        rlp.height = Math.max(1, Math.round(rect.height()));
        rlp.leftMargin = Math.round(rect.left);
        rlp.topMargin = Math.round(rect.top);
        setLayoutParams(rlp);
    }

    public void getLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    /** Reads the picture from assets (once). */
    public void load() {
        // A bitmap that release recycled counts as not loaded, so a later load reads the asset
        // again.
        if (bitmap != null && !bitmap.isRecycled()) return;
        if (imagePathFile == null || context == null) return;
        try (InputStream is = context.getAssets().open(imagePathFile)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            // A failed read leaves no bitmap, and the next line then clears the view.
            bitmap = null;
        }
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        // The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
        setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
