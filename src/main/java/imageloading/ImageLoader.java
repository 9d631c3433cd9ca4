/*
 * Contract for loading the image at a Uri into an ImageView.
 */
package imageloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import mobi.alriro.collagequick.utils.SampleBitmapCrop;

public interface ImageLoader {
    void loadImage(Uri uri, ImageView imageView);

    /**
     * Decodes the picture at a uri string (or a plain file path), sub-sampled to about size and
     * turned upright; null when it can't be read.
     */
    static Bitmap loadBitmap(Context context, String uri, int size) {
        Uri u = uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new File(uri));
        return SampleBitmapCrop.CropItemImage(context, u, size);
    }
}
