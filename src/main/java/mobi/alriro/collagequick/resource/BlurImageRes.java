package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;
import android.net.Uri;

import bitmap.BitmapSampler;
import blur.BitmapBlur;

/**
 * A background made by blurring one of the user's photos (uriPath): the photo is read small,
 * blurred, and tiled behind the collage; the icon is a smaller blurred copy.
 */
public class BlurImageRes extends BgImageRes {

    private Uri uriPath;

    public Uri getUriPath() {
        return uriPath;
    }

    public void setUriPath(Uri uriPath) {
        this.uriPath = uriPath;
    }

    @Override
    public Bitmap getIconBitmap() {
        return blurred(128, 8);
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        return blurred(300, 18);
    }

    /** The photo read with its longer side at most size, blurred with the given radius. */
    private Bitmap blurred(int size, int radius) {
        if (uriPath == null || getContext() == null) {
            return null;
        }
        Bitmap bitmap = BitmapSampler.decodeSampledBitmap(getContext(), uriPath, size);
        if (bitmap == null) {
            return null;
        }
        return BitmapBlur.blur(bitmap, radius, true);
    }
}
