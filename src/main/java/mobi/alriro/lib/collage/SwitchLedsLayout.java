/*
 * Draws a translucent copy of a cell's photo that can be dragged. At creation it copies the cell's
 * shown place and image matrix. The change*Mobile calls shift that rect, and onDraw draws the
 * cell's current bitmap through the copied matrix at the rect's corner. Each getter reads the cell
 * itself, so a swap sees the cell's current filters, mask and source uri or path.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * The half-transparent copy of a cell that follows the finger while the user drags its photo onto
 * another cell to swap them. It starts over the cell and moves by the drag distances.
 */
public class SwitchLedsLayout extends View {

    private final ImageLayout imageLayout;
    private final RectF locationRect = new RectF();
    /**
     * Copied once in the constructor, so later pan or zoom on the cell doesn't reach the floating
     * copy.
     */
    private final Matrix displayMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SwitchLedsLayout(Context context, ImageLayout imageLayout) {
        super(context);
        this.imageLayout = imageLayout;
        imageLayout.getShowLocationRect(locationRect);
        displayMatrix.set(imageLayout.getImageViewMatrix());
        // Alpha 160 of 255 is about 63% opaque, so the cells underneath show through.
        paint.setAlpha(160);
    }

    public ImageLayout getImageLayout() {
        return imageLayout;
    }

    public Matrix getDisplayMatrix() {
        return displayMatrix;
    }

    public void getLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    public GPUFilterType getGpuFilterType() {
        return imageLayout.getGpuFilterType();
    }

    public GPUFilterType getFxGpuFilterType() {
        return imageLayout.getFxGpuFilterType();
    }

    public int getImageSize() {
        return imageLayout.getImageSize();
    }

    public boolean isMaskColor() {
        return imageLayout.isMaskColor();
    }

    public int getMaskColor() {
        return imageLayout.getMaskColor();
    }

    public Uri getOriImageUri() {
        return imageLayout.getOriImageUri();
    }

    public String getOriImagePath() {
        return imageLayout.getOriImagePath();
    }

    public Bitmap getmBitmap() {
        return imageLayout.getmBitmap();
    }

    /**
     * Each of the four edge calls offsets the whole rect, so the copy keeps its size while
     * dragged; top and bottom shift it by v vertically, left and right by v horizontally.
     */
    public void changeTopMobile(float v) {
        locationRect.offset(0, v);
        invalidate();
    }

    public void changeBottomMobile(float v) {
        locationRect.offset(0, v);
        invalidate();
    }

    public void changeLeftMobile(float v) {
        locationRect.offset(v, 0);
        invalidate();
    }

    public void changeRightMobile(float v) {
        locationRect.offset(v, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getmBitmap();
        if (bitmap == null || bitmap.isRecycled()) return;
        int save = canvas.save();
        // Clipping to the moved rect hides the parts of a zoomed photo that reach past the cell's
        // bounds.
        canvas.clipRect(locationRect);
        Matrix m = new Matrix(displayMatrix);
        // The matrix places the image in cell coordinates, so the rect's corner is added; with the
        // rect at (100, 40), whatever the matrix put at the cell's (0, 0) is drawn at (100, 40) in
        // this view.
        m.postTranslate(locationRect.left, locationRect.top);
        canvas.drawBitmap(bitmap, m, paint);
        canvas.restoreToCount(save);
    }
}
