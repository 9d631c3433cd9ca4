/*
 * Shows an image from the app's assets that switches to a second asset image while the view is
 * pressed or selected. Callers set both asset paths and then call loadImage, which frees any
 * bitmaps it decoded before, decodes both paths and installs a StateListDrawable. releaseImage
 * detaches that drawable and recycles the bitmaps this view decoded. A second loadImage reloads
 * from the current paths.
 */
package mobi.alriro.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A button image made of two asset images: the normal one and the one shown while pressed or
 * selected. loadImage decodes them; releaseImage frees them again.
 */
public class SelectorImageView extends AppCompatImageView {
    private String imgPath;
    private String imgPressedPath;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    public void loadImage() {
        // Recycles the bitmaps from an earlier load first, so calling loadImage again does not
        // leave the old pair alive.
        releaseImage();
        normalBitmap = decodeAsset(imgPath);
        pressedBitmap = decodeAsset(imgPressedPath);
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entries must be added before the empty state set. StateListDrawable uses the
        // first entry that matches, and an empty set matches every state, so adding it first would
        // hide the pressed image.
        if (pressedBitmap != null) {
            BitmapDrawable pressed = new BitmapDrawable(getResources(), pressedBitmap);
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        if (normalBitmap != null) {
            // This is the fallback for every other state. If both decodes failed, the drawable has
            // no entries and shows nothing.
            drawable.addState(new int[]{}, new BitmapDrawable(getResources(), normalBitmap));
        }
        setImageDrawable(drawable);
    }

    private Bitmap decodeAsset(String path) {
        // A missing path or an unreadable asset gives null, and loadImage then leaves out that
        // state.
        if (path == null) {
            return null;
        }
        try (InputStream in = getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public void releaseImage() {
        // The drawable is detached before recycling so the view never draws a recycled bitmap.
        setImageDrawable(null);
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
        }
        // Skips a pressed bitmap that is the same object as the normal one, so the same bitmap is
        // not recycled twice.
        if (pressedBitmap != null && pressedBitmap != normalBitmap && !pressedBitmap.isRecycled()) {
            pressedBitmap.recycle();
        }
        normalBitmap = null;
        pressedBitmap = null;
    }
}
