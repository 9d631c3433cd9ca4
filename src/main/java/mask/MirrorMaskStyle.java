/*
 * Draws a soft band of width lineWidth centered on a line through center at angle degrees, using a
 * very long stroked line that is blurred when radius is positive. setLineWidth keeps the width
 * between 100 and the interior diagonal that updateShape computes. The memento adds lineWidth to
 * the base fields.
 */
package mask;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.MirrorMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class MirrorMaskStyle extends MaskStyle {

    private PointF startPoint;
    private PointF endPoint;

    private BlurMaskFilter blurFilter;

    private Paint maskPaint;

    //线条的宽度
    private float lineWidth;

    /**
     * Lower bound applied by setLineWidth.
     */
    private float minLineWidth = 100;

    /**
     * Interior diagonal, 0 until the first prepare; because the upper bound is applied last, any
     * setLineWidth before then yields 0.
     */
    private float maxLength;

    private Matrix matrix;

    public MirrorMaskStyle() {
        super();
        init();
    }

    private void init() {
        maskPaint = new Paint();
        startPoint = new PointF();
        endPoint = new PointF();

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAlpha(0);
        maskPaint.setColor(Color.BLACK);

        // The initial 800 is assigned directly, bypassing the bounds.
        lineWidth = 800;
        maskPaint.setStrokeWidth(lineWidth);
        maskPaint.setMaskFilter(blurFilter);
        maskPaint.setAntiAlias(true);
        matrix = new Matrix();
    }

    public float getLineWidth() {
        return lineWidth;
    }


    @Override
    protected MirrorMaskStyleMeo newMemento() {
        MirrorMaskStyleMeo memento = new MirrorMaskStyleMeo();
        memento.setLineWidth(lineWidth);
        return memento;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;

        // Example: with maxLength 500, a request of 50 becomes 100 and a request of 900 becomes
        // 500.
        if (minLineWidth > lineWidth) {
            this.lineWidth = minLineWidth;
        }
        if (this.lineWidth > maxLength) {
            this.lineWidth = maxLength;
        }
        markDirty();
    }


    @Override
    public Object clone() {
        return copy();
    }


    @Override
    protected void applyRadius(float radius) {
        if (radius > 0) {
            blurFilter = new BlurMaskFilter(radius * 1000, BlurMaskFilter.Blur.NORMAL);
        } else {
            blurFilter = null;
        }
    }

    @Override
    protected void updateShape(PlayTime playTime) {
        // A 300x400 area gives 500. The current lineWidth is not re-clamped here; only
        // setLineWidth applies the bound.
        this.maxLength = (float) Math.sqrt(width * width + height * height);
    }

    /**
     * 绘制蒙版
     */
    @Override
    protected void drawMask(Canvas canvas) {
        matrix.reset();

        // 旋转相关
        matrix.setRotate(angle, center.x, center.y);
        float[] tempCenter = new float[4];

        // There is no y offset, so the band spreads lineWidth/2 to each side of center; the
        // default 800 covers 400 on each side.
        matrix.mapPoints(tempCenter, new float[]{center.x - 10000, center.y, center.x + 10000, center.y});
        startPoint.x = tempCenter[0];
        startPoint.y = tempCenter[1];
        endPoint.x = tempCenter[2];
        endPoint.y = tempCenter[3];

        maskPaint.setMaskFilter(blurFilter);
        maskPaint.setStrokeWidth(lineWidth);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, maskPaint);

    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (!(memento instanceof MirrorMaskStyleMeo)) {
            return;
        }
        MirrorMaskStyleMeo mirrorMeo = (MirrorMaskStyleMeo) memento;
        // The restored width is assigned directly, bypassing the bounds.
        this.lineWidth = mirrorMeo.getLineWidth();
    }

    @Override
    public MirrorMaskStyle copy() {
        MirrorMaskStyle copyStyle = new MirrorMaskStyle();

        copyStateTo(copyStyle);

        // 先带上上限，否则新对象的上限为 0，线宽会被截成 0
        copyStyle.maxLength = maxLength;
        // setLineWidth re-applies the bounds using the copied maxLength and marks the copy dirty.
        copyStyle.setLineWidth(lineWidth);
        // The copy is built without a target, so setTarget must be called before its prepare.
        copyStyle.startPoint = new PointF(startPoint.x, startPoint.y);
        copyStyle.endPoint = new PointF(endPoint.x, endPoint.y);


        return copyStyle;
    }
}
