/*
 * Draws an optionally blurred rectangle onto the canvas that BaseMaskStyle passes to
 * reDrawMaskBitmap, centred on lineCentPoint and turned by maskAngle. Its size is held as an
 * unscaled width and height, which setWidth and setHeight clamp between minSize and the shown
 * frame size. Scale factors are held separately, and each setter calls notifyMaskChange
 * afterwards. clone, instanceCreateMemento and restoreFromMemento all carry the same four values:
 * width, height, scaleDx and scaleDy.
 */
package biz.renvania.ffplayerlibx.materials.decors.maskstyles;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.RectMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class RectMaskStyle extends BaseMaskStyle {

    /**
     * Lower bound in px for width and height; it is applied after the upper bound, so it wins when
     * the shown frame is smaller than 230.
     */
    private final float minSize = 230f;

    private BlurMaskFilter blurMaskFilter;
    private Paint linePaint;

    /**
     * Unscaled box size; iniMask starts it at 600 by 600, and the drawn size is this times scaleDx
     * or scaleDy.
     */
    private float width;
    private float height;

    /**
     * Applied about the mask centre at draw time; setScale and postScale do not clamp them to
     * minSize or the frame size.
     */
    private float scaleDx = 1;
    private float scaleDy = 1;

    private Matrix matrix;


    public RectMaskStyle() {
        super();
        iniMask();
    }

    public RectMaskStyle(MaskDecor maskDecor) {
        super(maskDecor);
        iniMask();
    }

    private void iniMask() {
        width = 300 * 2;
        height = 300 * 2;
        matrix = new Matrix();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAlpha(0);
        linePaint.setColor(Color.BLACK);
        linePaint.setMaskFilter(blurMaskFilter);
    }


    @Override
    protected void onSetMaskRadius(float radius) {
        if (radius > 0) {
            // The blur in px is the radius times 300, so 0.5 gives 150; zero or a negative radius
            // removes the blur.
            blurMaskFilter = new BlurMaskFilter(radius * 300, BlurMaskFilter.Blur.NORMAL);
        } else {
            blurMaskFilter = null;
        }
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp playTimestamp) {

    }

    @Override
    protected void reDrawMaskBitmap(Canvas canvas) {
        matrix.reset();
        // Rotating the centre about itself leaves it in place, so dstPoint comes out equal to
        // lineCentPoint.
        matrix.setRotate(maskAngle, lineCentPoint.x, lineCentPoint.y);
        float[] points = {lineCentPoint.x, lineCentPoint.y};
        float[] dstPoint = new float[2];
        matrix.mapPoints(dstPoint, points);
        // The filter is attached here, so a radius set through onSetMaskRadius takes effect on the
        // next redraw.
        linePaint.setMaskFilter(blurMaskFilter);

        RectF rectF = new RectF(0, 0, width, height);
        Path path = new Path();
        path.addRect(rectF, Path.Direction.CCW);
        Matrix m = new Matrix();
        // Centres the rect on the point: (cx*2 - width)/2 is cx - width/2. With centre (500,400)
        // and a 600 by 600 box, it spans (200,100) to (800,700). The scale is then applied about
        // that centre, and the rotation is applied last.
        m.postTranslate(((dstPoint[0] * 2) - width) / 2, ((dstPoint[1] * 2) - height) / 2);
        m.postScale(scaleDx, scaleDy, dstPoint[0], dstPoint[1]);
        path.transform(m);
        path.transform(matrix);
        canvas.drawPath(path, linePaint);
    }


    @Override
    public RectMaskStyle clone() {
        RectMaskStyle maskStyle = new RectMaskStyle();
        maskStyle.width = this.width;
        maskStyle.height = this.height;
        maskStyle.scaleDx = this.scaleDx;
        maskStyle.scaleDy = this.scaleDy;
        return maskStyle;
    }


    public void setScale(float scaleDx, float scaleDy) {
        this.scaleDx = scaleDx;
        this.scaleDy = scaleDy;
        notifyMaskChange();
    }

    /**
     * 仿照Matrix.postScale这个方法
     */
    public void postScale(float dx, float dy) {
        // Multiplies into the current factors, so postScale(2, 2) on a factor of 1.5 gives 3.
        this.scaleDx *= dx;
        this.scaleDy *= dy;
        notifyMaskChange();
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }


    /**
     * 设置遮罩的宽度
     */
    public void setWidth(float width) {
        this.width = width;

        float maxSize = showWidth;

        // For an odd multiple of 90 degrees the frame's sides swap, so the width is bounded by
        // showHeight.
        if (mediaVideoRotate != 0 && Math.abs(mediaVideoRotate % 180f) == 90f) {
            maxSize = showHeight;
        }
        // Upper bound first, then lower: with showWidth 1080, a width of 2000 becomes 1080 and a
        // width of 100 becomes 230.
        if (this.width > maxSize) {
            this.width = maxSize;
        }
        if (this.width < minSize) {
            this.width = minSize;
        }
        notifyMaskChange();
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
        float maxSize = showHeight;

        // The same side swap as in setWidth applies, so at 90 or 270 degrees the height is bounded
        // by showWidth.
        if (mediaVideoRotate != 0 && Math.abs(mediaVideoRotate % 180f) == 90f) {
            maxSize = showWidth;
        }
        if (this.height > maxSize) {
            this.height = maxSize;
        }
        if (this.height < minSize) {
            this.height = minSize;
        }

        notifyMaskChange();
    }

    public float getHeight() {
        return height;
    }

    @Override
    protected RectMaskStyleMeo instanceCreateMemento() {
        RectMaskStyleMeo memento = new RectMaskStyleMeo();
        memento.setWidth(width);
        memento.setHeight(height);
        memento.setScaleDx(scaleDx);
        memento.setScaleDy(scaleDy);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);

        // A memento of another type keeps only what the base class restored.
        if (!(memento instanceof RectMaskStyleMeo)) {
            return;
        }

        RectMaskStyleMeo rectMaskStyleMeo = (RectMaskStyleMeo) memento;
        this.width = rectMaskStyleMeo.getWidth();
        this.height = rectMaskStyleMeo.getHeight();
        this.scaleDx = rectMaskStyleMeo.getScaleDx();
        this.scaleDy = rectMaskStyleMeo.getScaleDy();
    }
}
