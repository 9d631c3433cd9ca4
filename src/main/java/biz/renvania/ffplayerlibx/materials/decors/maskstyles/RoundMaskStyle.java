/*
 * Draws an optionally blurred oval onto the canvas that BaseMaskStyle passes to reDrawMaskBitmap.
 * The oval is inscribed in a width by height box, centred on lineCentPoint and turned by
 * maskAngle. setWidth and setHeight clamp the box between minSize and the shown frame size, while
 * the scale factors are kept separately and left unclamped. Each setter calls notifyMaskChange.
 * Width, height and the scale factors are what clone copies and what the memento saves and
 * restores.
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
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.RoundMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 标准的圆形的蒙版样式
 *
 */
public class RoundMaskStyle extends BaseMaskStyle {

    /**
     * Lower bound in px for both sides; it is checked after the upper bound, so it wins when the
     * shown frame is smaller.
     */
    private final float minSize = 230;

    private BlurMaskFilter blurMaskFilter;
    private Paint linePaint;

    /**
     * Size of the box that holds the oval before scaling; iniMask sets it to 600 by 600, a circle
     * of diameter 600.
     */
    private float width;
    private float height;

    private float scaleDx = 1;
    private float scaleDy = 1;

    private Matrix matrix;

    public RoundMaskStyle() {
        super();
        iniMask();
    }

    public RoundMaskStyle(MaskDecor maskDecor) {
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
            // The radius is scaled by 300 to give the blur in px; zero or a negative radius drops
            // the filter.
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
        // The rotation pivots on the centre, so mapping the centre through it yields the same
        // point in dstPoint.
        matrix.setRotate(maskAngle, lineCentPoint.x, lineCentPoint.y);
        float[] points = {lineCentPoint.x, lineCentPoint.y};
        float[] dstPoint = new float[2];
        matrix.mapPoints(dstPoint, points);
        // Reattached on every draw, so the filter from the latest onSetMaskRadius call is the one
        // used.
        linePaint.setMaskFilter(blurMaskFilter);

        RectF rectF = new RectF(0, 0, width, height);
        Path path = new Path();
        path.addOval(rectF, Path.Direction.CCW);
        Matrix m = new Matrix();
        // Shifts the box by cx - width/2 and cy - height/2 so the oval's middle sits on the
        // centre. The box is then scaled about that point and finally rotated about it.
        m.postTranslate(((dstPoint[0] * 2) - width) / 2, ((dstPoint[1] * 2) - height) / 2);
        m.postScale(scaleDx, scaleDy, dstPoint[0], dstPoint[1]);
        path.transform(m);
        path.transform(matrix);
        canvas.drawPath(path, linePaint);
    }


    @Override
    public BaseMaskStyle clone() {
        RoundMaskStyle maskStyle = new RoundMaskStyle();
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
        // Compounds with the current factors: 1.5 scaled by 2 gives 3.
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


        // An odd multiple of 90 degrees swaps the frame's sides, so showHeight bounds the
        // width.
        if (mediaVideoRotate % 180f != 0 && mediaVideoRotate % 90f == 0) {
            maxSize = showHeight;
        }
        // For example, with maxSize 1080 a width of 2000 becomes 1080, and a width of 100 is
        // raised to 230.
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
        // At an odd multiple of 90 degrees the frame's sides swap, so the height is bounded by
        // showWidth.
        if (mediaVideoRotate % 180f != 0 && mediaVideoRotate % 90f == 0) {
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
    protected RoundMaskStyleMeo instanceCreateMemento() {

        RoundMaskStyleMeo memento = new RoundMaskStyleMeo();
        memento.setWidth(width);
        memento.setHeight(height);
        memento.setScaleDx(scaleDx);
        memento.setScaleDy(scaleDy);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);

        // A memento of another type leaves this style with only what the base class restored.
        if (!(memento instanceof RoundMaskStyleMeo)) {
            return;
        }

        RoundMaskStyleMeo RoundMaskStyleMeo = (RoundMaskStyleMeo) memento;
        this.width = RoundMaskStyleMeo.getWidth();
        this.height = RoundMaskStyleMeo.getHeight();
        this.scaleDx = RoundMaskStyleMeo.getScaleDx();
        this.scaleDy = RoundMaskStyleMeo.getScaleDy();
    }

}
