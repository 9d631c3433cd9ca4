/*
 * Adapts an ImageView as a view target: bitmaps and drawables are set on the view, and animation
 * drawables are started. When the base size is not positive, width and height fall back to the
 * view's max dimensions, read by reflection. The current request is read from the view's tag.
 */
package image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;

import com.bumptech.glide.request.Request;

public class ImageViewTarget extends ViewTarget {
    public ImageViewTarget(ImageView view, boolean useTagId) {
        super(view, useTagId);
    }

    @Nullable
    @Override
    public Request getRequest() {
        // viewRef may already be cleared, in which case the base lookup is used; a tag that is not
        // a Request throws ClassCastException.
        ImageView imageView = (ImageView) this.viewRef.get();
        if (imageView != null) {
            return (Request) imageView.getTag();
        }
        return super.getRequest();
    }


    @Override
    protected void showBitmap(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    protected void showDrawable(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);

        // The frames of an AnimationDrawable only play after start().
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // Example: a view not yet laid out, with a base height of 0 and a max height of 300,
        // reports 300; with no usable max set, it reports 0.
        if (height <= 0) {
            ImageView imageView = (ImageView) this.viewRef.get();
            if (imageView != null)
                height = getMaxDimensionField(imageView, "mMaxHeight");
        }

        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            ImageView imageView = (ImageView) this.viewRef.get();
            if (imageView != null)
                width = getMaxDimensionField(imageView, "mMaxWidth");
        }

        return width;
    }

    // Reads a private int field of ImageView by reflection; 0 when unset or unreadable.
    private static int getMaxDimensionField(Object object, String paramStr) {

        Field mMaxWidth = null;
        try {
            mMaxWidth = ImageView.class.getDeclaredField(paramStr);
            mMaxWidth.setAccessible(true);
            int fieldSize = (Integer) mMaxWidth.get(object);
            // Both non-positive values and Integer.MAX_VALUE come back as 0, the same value as an
            // unknown size.
            if (fieldSize <= 0 || fieldSize >= Integer.MAX_VALUE) {
                return 0;
            } else {
                return fieldSize;
            }

        } catch (Exception e) {
            // Reflection failures, such as a missing field or denied access, are logged and yield
            // 0.
            com.nostra13.universalimageloader.utils.L.e(e);
        }
        return 0;
    }

    @Override
    public ImageView getView() {
        return (ImageView) super.getView();
    }
}
