/*
 * Implements ImageLoader on top of the p5.d singleton. The constructor builds an e_2 configuration
 * and installs it on d.f(). Each loadImage call then builds its own display options and asks that
 * same singleton to load the image into the wrapped view. An instance must therefore exist before
 * images are loaded.
 */
package imageloading;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import m5.c_2;

import p5.d;
import p5.e_2;

import q5.g_2;

import vn.tungdx.mediapicker.R;

public class UniversalImageLoader implements ImageLoader {
    private Handler handler = new Handler();

    public UniversalImageLoader(Context context) {
        e_2 imageLoaderConfiguration = new e_2.b_2(context)
                .A(3)
                .u()
                .v(new c_2())
                .x(30)
                .y(g_2.FIFO)
                .B()
                .z(3)
                .t();
        d.f().g(imageLoaderConfiguration);
    }

    @Override
    public void loadImage(Uri uri, ImageView imageView) {
        p5.c_2 options = new p5.c_2.b_2()
                .u(false)
                .v(true)
                .A(R.color.picker_imageloading)
                .v(true)
                .x(true)
                .z(true)
                .t();
        v5.b_2 imageViewAware = new v5.b_2(imageView, false);
        // The Uri goes in as its full string form, scheme included.
        d.f().c(uri.toString(), imageViewAware, options);
    }
}
