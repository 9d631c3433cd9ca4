/*
 * Holds a recorded Picture with its bounds, plus limits that stay null until setLimits is called.
 * createPictureDrawable wraps the picture in a new PictureDrawable on every call.
 */
package mobi.alriro.collagequick.svgpath;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class SVG{

    private Picture picture;
    private RectF bounds;
    private RectF limits = null;

    /**
     * Package-private, so only code in this package can build an instance.
     */
    SVG(Picture aPicture, RectF bounds) {
        picture = aPicture;
        this.bounds = bounds;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(picture);
    }

    public RectF getBounds() {
        return bounds;
    }

    public RectF getLimits() {
        return limits;
    }

    public Picture getPicture() {
        return picture;
    }

    void setLimits(RectF bounds2) {
        this.limits = bounds2;
    }
}
