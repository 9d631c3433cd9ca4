package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;

/**
 * A plain-colour background. It has no image files: its icon and image are swatches filled with
 * the colour, and the project turns it into a colour background material.
 */
public class BgColorImageRes extends BgImageRes {

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** A 64 x 64 swatch of the colour. */
    @Override
    public Bitmap getIconBitmap() {
        return swatch(64);
    }

    /** A 256 x 256 swatch of the colour. */
    @Override
    public Bitmap getLocalImageBitmap() {
        return swatch(256);
    }

    private Bitmap swatch(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
