/*
 * Builds a shadow for a custom outline by rendering the path into an offscreen bitmap, blurring
 * its alpha, and drawing the result semi-transparently onto the target canvas. setPath and
 * setParameter must run before drawing; setParameter supplies the translation held in offsetPoint
 * and the shadow colours. onDraw reads the canvas size into width and height, so it replaces any
 * values set through setSize. drawInBitmap fills the path and then erases a band along its edge,
 * so only the interior casts the shadow.
 */
package mobi.alriro.collagequick.shadow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import util.DensityUtil;

public class SpecialShadowPath extends ShadowPath {
    private int width;
    private int height;
    /**
     * Stroke used for the edge cut. setStrokeWidth stores double the value it is given.
     */
    private float strokeWidth = 6f;
    private Context mContext;

    private Paint mTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpecialShadowPath(Context context) {
        mContext = context;
    }

    /**
     * Returns a fully transparent bitmap when param is null. Otherwise it draws at offsetPoint and
     * translates back afterwards, so the canvas transform is left as it started.
     */
    public Bitmap drawInBitmap(float scale) {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        if (bitmap == null) {
            System.gc();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setfil);
        canvas.drawColor(Color.TRANSPARENT);
        if (param != null) {
            canvas.translate(offsetPoint.x, offsetPoint.y);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, mPaint);
            // Cut the stroke outline out of the filled shape
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth * scale);
            // DST_OUT removes the fill wherever the stroke lands. Half of the stroke falls outside
            // the shape onto pixels that are already transparent, so with the default 6f and scale
            // 1 the cut reaches 3px inward.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawPath(path, mPaint);
            mPaint.setXfermode(null);
            canvas.translate(-offsetPoint.x, -offsetPoint.y);
        }
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Bitmap size follows the canvas on every draw.
        width = canvas.getWidth();
        height = canvas.getHeight();


        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAlpha(112);
        mPaint.setMaskFilter(new BlurMaskFilter(16f, BlurMaskFilter.Blur.NORMAL));

        int offset[] = new int[2];
        // extractAlpha applies the 16px blur to the shape's alpha. It writes into offset where the
        // blurred mask starts relative to the source.
        Bitmap temp = drawInBitmap(1f).extractAlpha(mPaint, offset);

        // The quarter of each offset is taken with integer division before it goes through
        // DensityUtil.dip2px. The translate after the draw reverses this one, so later drawing on
        // the canvas is not shifted.
        canvas.translate(-DensityUtil.dip2px(mContext, offset[0] / 4), -DensityUtil.dip2px(mContext, offset[1] / 4));
        canvas.drawBitmap(temp, 0, 0, mPaint);
        canvas.translate(DensityUtil.dip2px(mContext, offset[0] / 4), DensityUtil.dip2px(mContext, offset[1] / 4));


    }

    @Override
    public void setParameter(ZDepthParam param, int layoutWidth, int layoutHeight, int parentWidth, int parentHeight) {
        this.param = param;
        offsetPoint.x = layoutWidth;
        offsetPoint.y = layoutHeight;

        // Only the alpha comes from param; the RGB part is always black.
        mTopPaint.setColor(Color.argb(param.mAlphaTopShadow, 0, 0, 0));
        if (0 < param.mBlurTopShadowPx) {
            mTopPaint.setMaskFilter(new BlurMaskFilter(param.mBlurTopShadowPx, BlurMaskFilter.Blur.NORMAL));
        } else {
            mTopPaint.setMaskFilter(null);
        }

        mBottomPaint.setColor(Color.argb(param.mAlphaBottomShadow, 0, 0, 0));
        if (0 < param.mBlurBottomShadowPx) {
            mBottomPaint.setMaskFilter(new BlurMaskFilter(param.mBlurBottomShadowPx, BlurMaskFilter.Blur.NORMAL));
        } else {
            mBottomPaint.setMaskFilter(null);
        }
    }

    @Override
    public void setPath(Path mPath) {
        super.setPath(mPath);
        this.path = mPath;
    }

    public void setStrokeWidth(float strokeWidth) {
        // Doubled because only the inner half of the DST_OUT stroke removes pixels. For example,
        // setStrokeWidth(3) stores 6, which cuts 3px in from the edge.
        this.strokeWidth = strokeWidth * 2;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
