/*
 * Contract for loading the image at a Uri into an ImageView.
 */
package imageloading;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(Uri uri, ImageView imageView);
}
