/*
 * Defines what an image loader needs from a display target: the view, ways to show a bitmap or
 * drawable, its size and id, and its current request.
 */
package image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.Request;

public interface ImageTarget {

    /**
     * Returns the view the target wraps.
     */
    public View getView();

    /**
     * Set bitmap
     */
    public boolean setBitmap(Bitmap bitmap);


    /**
     * Set drawable
     */
    public boolean setDrawable(Drawable drawable);


    public int getWidth();


    public int getHeight();


    public int getId();


    public Request getRequest();


    public boolean isCleared();
}
