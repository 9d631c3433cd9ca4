package image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.Request;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * An image target backed by a view, held weakly so a loading image never keeps a closed screen
 * alive. Its size is the view's laid-out or requested size (0 when unknown); images are shown
 * only on the main thread and only while the view is alive. With useTagId the target's id is
 * that of the view's tag, so targets over views tagged with the same request count as one.
 */
public abstract class ViewTarget implements ImageTarget {

    protected Reference<View> viewRef;
    protected boolean useTagId;

    public ViewTarget(View view, boolean useTagId) {
        this.viewRef = new WeakReference<>(view);
        this.useTagId = useTagId;
    }

    /** Puts the bitmap into the view. */
    protected abstract void showBitmap(Bitmap bitmap, View view);

    /** Puts the drawable into the view. */
    protected abstract void showDrawable(Drawable drawable, View view);

    @Override
    public View getView() {
        return viewRef.get();
    }

    @Override
    public boolean setBitmap(Bitmap bitmap) {
        View view = viewRef.get();
        if (view == null || Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        showBitmap(bitmap, view);
        return true;
    }

    @Override
    public boolean setDrawable(Drawable drawable) {
        View view = viewRef.get();
        if (view == null || Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        showDrawable(drawable, view);
        return true;
    }

    /** The laid-out width, else the requested one; 0 when neither is known. */
    @Override
    public int getWidth() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.width > 0 ? params.width : 0;
    }

    /** The laid-out height, else the requested one; 0 when neither is known. */
    @Override
    public int getHeight() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.height > 0 ? params.height : 0;
    }

    @Override
    public int getId() {
        View view = viewRef.get();
        if (view == null) {
            return super.hashCode();
        }
        Object tag = view.getTag();
        return useTagId && tag != null ? tag.hashCode() : view.hashCode();
    }

    /** The request kept in the view's tag, or null. */
    @Override
    public Request getRequest() {
        View view = viewRef.get();
        Object tag = view == null ? null : view.getTag();
        return tag instanceof Request ? (Request) tag : null;
    }

    @Override
    public boolean isCleared() {
        return viewRef.get() == null;
    }
}
