/*
 * Shows a still snapshot of another view in place of it. reShow renders the source view through
 * its drawing cache into an RGB_565 bitmap and displays it; hide clears the image, recycles that
 * bitmap and removes the view from layout. setSrcView must be called first, otherwise reShow does
 * nothing.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ProjectionImageView extends ImageView {

    /**
     * Snapshot bitmap owned by this view; hide recycles it and sets it to null.
     */
    private Bitmap projectionBmp;
    private View srcView;

    public ProjectionImageView(Context context) {
        super(context);
    }

    public ProjectionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hide(){
        // The image is cleared before recycling, so the ImageView never holds a recycled bitmap.
        this.setImageBitmap(null);
        if(projectionBmp != null && !projectionBmp.isRecycled()){
            projectionBmp.recycle();
            projectionBmp = null;
        }
        this.setVisibility(View.GONE);
    }

    private Bitmap getViewBitmap() {
        if(srcView!=null){
            // Focus and pressed states are cleared so no highlight appears in the snapshot.
            srcView.clearFocus();
            srcView.setPressed(false);
            int widthMeasureSpec = 0;
            int heightMeasureSpec = 0;

            // Caching is forced on for the capture; the old flag is restored on both exit paths.
            boolean willNotCache = srcView.willNotCacheDrawing();
            srcView.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = srcView.getDrawingCacheBackgroundColor();

            srcView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            // The capture is taken at full opacity; the saved alpha is restored afterwards.
            float alpha = srcView.getAlpha();
            srcView.setAlpha(1.0f);

            // A cache built with a non-transparent background is destroyed so it is rebuilt with
            // the transparent one.
            if (color != 0) {
                srcView.destroyDrawingCache();
            }
            int width = 0;
            int height = 0;
            width = srcView.getWidth();
            height = srcView.getHeight();
            // A new bitmap at the current size is made when none exists or the current one is
            // still live; at zero width or height the field is left as it was.
            if(projectionBmp == null || !projectionBmp.isRecycled()){
                if(width > 0 && height > 0){
                    projectionBmp = Bitmap.createBitmap((int) (width * 1.0f),
                            (int) (height * 1.0f), Bitmap.Config.RGB_565);
                }
            }
            Bitmap bitmap = projectionBmp;

            // The view is measured exactly at its present size and laid out at the origin so the
            // cache matches that size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            srcView.measure(widthMeasureSpec, heightMeasureSpec);

            srcView.layout(0, 0, width, height);

            srcView.buildDrawingCache();
            Bitmap oriBmp = srcView.getDrawingCache();

            // No cache could be built: the saved state is restored and null is returned, so reShow
            // leaves this view unchanged.
            if (oriBmp == null) {
                srcView.setAlpha(alpha);
                srcView.setWillNotCacheDrawing(willNotCache);
                srcView.setDrawingCacheBackgroundColor(color);
                return null;
            }

            Matrix matrix = new Matrix();
            // Identity scale: the cache is copied pixel for pixel.
            matrix.postScale(1f, 1f);

            // RGB_565 has no alpha channel, so any transparency in the capture is lost.
            Canvas canvas = new Canvas(bitmap);

            canvas.drawBitmap(oriBmp, matrix, null);

            srcView.setAlpha(alpha);
            // Cleanup
            srcView.destroyDrawingCache();
            srcView.setWillNotCacheDrawing(willNotCache);
            srcView.setDrawingCacheBackgroundColor(color);
            if (!oriBmp.isRecycled()) {
                oriBmp.recycle();
            }
            return bitmap;

        }
        return null;

    }

    /**
     * 重新显示
     */
    public void reShow() {
        // Shown only when a snapshot was produced.
        Bitmap bmp = getViewBitmap();
        if (bmp != null) {
            setImageBitmap(bmp);
            setVisibility(View.VISIBLE);
        }
    }

    public void setSrcView(View srcView) {
        this.srcView = srcView;
    }

}
