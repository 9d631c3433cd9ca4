package mobi.alriro.ffplayerlib.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import image.AssetBitmapLoader;

/**
 * The watermark shown over the preview and drawn into exports of non-VIP projects: an image from
 * the assets, its size (the width chosen by the caller, the height following the image's aspect)
 * and its distances from the end and bottom edges.
 */
public class WatermarkHandler {

    private String path;
    private Bitmap watermarkBitmap;
    private int width;
    private int height;
    private float endPadding;
    private float topPadding;

    /**
     * Loads the image at the assets path and scales it to the given width, keeping its aspect.
     * A previously loaded image is recycled.
     */
    public void loadImage(Resources resources, String assetPath, int width) {
        this.path = assetPath;
        Bitmap src = AssetBitmapLoader.loadAssetBitmap(resources, assetPath);
        if (src == null) {
            return;
        }
        int w = Math.max(1, width);
        int h = Math.max(1, Math.round(w * src.getHeight() / (float) src.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
        if (scaled != src) {
            src.recycle();
        }
        release();
        watermarkBitmap = scaled;
        this.width = w;
        this.height = h;
    }

    /** Assets path of the image. */
    public String getPath() {
        return path;
    }

    public Bitmap getWatermarkBitmap() {
        return watermarkBitmap;
    }

    public int getWidth() {
        return width;
    }

    /** Sets the shown width; the height follows the image's aspect. */
    public void setWidth(int width) {
        if (this.width > 0) {
            this.height = Math.round(height * width / (float) this.width);
        }
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public float getEndPadding() {
        return endPadding;
    }

    public void setEndPadding(float endPadding) {
        this.endPadding = endPadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    /** Frees the image. */
    public void release() {
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
        }
        watermarkBitmap = null;
    }
}
