package mobi.alriro.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import image.AssetBitmapLoader;

/**
 * An image button drawn from two asset pictures: the normal one, and the pressed one shown while
 * it is pressed or selected. releaseImage frees both pictures.
 */
public class SelectorImageView extends AppCompatImageView {

    private String imgPath;
    private String imgPressedPath;
    private Bitmap image;
    private Bitmap pressedImage;

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asset path of the normal picture. */
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /** Asset path of the pressed (and selected) picture. */
    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    /** Decodes the two pictures and shows them by state. */
    public void loadImage() {
        releaseImage();
        image = imgPath == null ? null : AssetBitmapLoader.loadBitmap(getResources(), imgPath);
        pressedImage = imgPressedPath == null ? null : imgPressedPath.equals(imgPath) ? image
                : AssetBitmapLoader.loadBitmap(getResources(), imgPressedPath);
        StateListDrawable states = new StateListDrawable();
        if (pressedImage != null) {
            BitmapDrawable pressed = new BitmapDrawable(getResources(), pressedImage);
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
            states.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        if (image != null) {
            states.addState(new int[]{}, new BitmapDrawable(getResources(), image));
        }
        setImageDrawable(states);
    }

    /** Takes the pictures off the view and frees them. */
    public void releaseImage() {
        setImageDrawable(null);
        if (pressedImage != null && pressedImage != image && !pressedImage.isRecycled()) {
            pressedImage.recycle();
        }
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        image = null;
        pressedImage = null;
    }
}
