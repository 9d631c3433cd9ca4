/*
 * Base for frame views: a FrameLayout holding a frame resource, with abstract initView,
 * loadBitmapList and release hooks, plus helpers that recycle a bitmap and optionally halve its
 * size.
 */
package mobi.alriro.collagequick.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import util.DensityUtils;

import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.resource.FrameImageRes;

public abstract class FrameView extends FrameLayout {

    /**
     * Assigned by each subclass constructor before it calls initView.
     */
    protected FrameImageRes frameImageRes;

    public FrameView(@NonNull Context context) {
        super(context);
    }

    public FrameImageRes getFrameImageRes() {
        return frameImageRes;
    }

    public abstract void initView();

    public abstract void loadBitmapList();

    public abstract void release();

    /**
     * Null is ignored, so subclasses can pass fields that were never loaded.
     */
    public void initBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Returns the input when SysConfig turns scaling off or the input is null. Otherwise returns a
     * new filtered copy scaled by 0.5 per axis, so 1080x1920 becomes 540x960.
     */
    public Bitmap scaleToBitmap(Bitmap bitmap) {
        Log.e("scaleToBitmap", "maxWidth=" + DensityUtils.getMaxWidth(getContext()) + "-------maxHeight=" + DensityUtils.getMaxHeight(getContext()));
        if (SysConfig.isNeedScaleToBitmap() && null != bitmap) {
            Log.e("scaleToBitmap", "width=" + bitmap.getWidth() + "------height=" + bitmap.getHeight());
            float scaleHeight = 0.5f, scaleWidth = 0.5f;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Log.e("scaleToBitmap", "newWidth=" + scaledBitmap.getWidth() + "------newHeight=" + scaledBitmap.getHeight());
            return scaledBitmap;
        } else {
            return bitmap;
        }
    }
}
