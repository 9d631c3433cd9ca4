/*
 * Draws a half-plane mask as one very wide stroked line. updateShape sets lineWidth to twice the
 * diagonal of the interior area. drawMask then rotates a 20000-pixel horizontal segment about
 * center and strokes it in black, blurred when radius is positive. The segment is shifted up by
 * half the stroke width, so the stroke's lower edge runs through center at angle degrees.
 */
package mask;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.LinearMaskStyleMeo;

import decor.MaskDecor;

public class LinearMaskStyle extends MaskStyle {
    private PointF startPoint;
    private PointF endPoint;

    /**
     * Null when radius is 0 or below; rebuilt by applyRadius, which MaskStyle.setRadius calls.
     */
    private BlurMaskFilter blurFilter;

    private float lineWidth;
    private Paint maskPaint;
    private Matrix matrix;

    public LinearMaskStyle() {
        super();
        init();
    }



    public LinearMaskStyle(MaskDecor maskDecor) {
        super(maskDecor);
        init();
    }

    /**
     * Called from the constructors before any radius is applied, so the paint starts without a
     * mask filter; drawMask sets the current filter on every draw.
     */
    public void init() {
        startPoint = new PointF();
        endPoint = new PointF();
        matrix = new Matrix();

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAlpha(0);
        // setColor replaces the alpha as well, so the paint ends up opaque black despite the
        // setAlpha(0) above.
        maskPaint.setColor(Color.BLACK);
        maskPaint.setMaskFilter(blurFilter);
        maskPaint.setAntiAlias(true);
    }

    @Override
    protected LinearMaskStyleMeo newMemento() {
        // Only the base fields are saved (angle, radius, center); lineWidth is recomputed by
        // updateShape.
        return new LinearMaskStyleMeo();
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    protected void applyRadius(float radius) {
        if (radius > 0) {
            // The blur radius is radius times 1000, so radius 0.02 gives a 20-pixel blur.
            blurFilter = new BlurMaskFilter(radius * 1000, BlurMaskFilter.Blur.NORMAL);
        } else {
            blurFilter = null;
        }
    }

    @Override
    protected void updateShape(PlayTime playTime) {
        // Example: a 300x400 area has a diagonal of 500, giving lineWidth 1000, which covers the
        // whole area on one side of the edge.
        this.lineWidth = (float) Math.sqrt(width * width + height * height) * 2;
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
        // Endpoints at ±10000 keep the segment past every edge after rotation. Offsetting y by
        // lineWidth/2 puts the stroke's lower edge exactly on center.
        matrix.mapPoints(tempCenter, new float[]{center.x - 10000, center.y - lineWidth / 2, center.x + 10000, center.y - lineWidth / 2});
        startPoint.x = tempCenter[0];
        startPoint.y = tempCenter[1];
        endPoint.x = tempCenter[2];
        endPoint.y = tempCenter[3];

        maskPaint.setMaskFilter(blurFilter);
        maskPaint.setStrokeWidth(lineWidth);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, maskPaint);
    }

    @Override
    public LinearMaskStyle copy() {
        // The constructor recomputes angle from the target's image rotation; copyStateTo then
        // overwrites it with this angle.
        LinearMaskStyle copyStyle = new LinearMaskStyle(target);

        copyStateTo(copyStyle);
        // The filter instance is shared, and lineWidth is not copied; the copy gets lineWidth at
        // its next prepare.
        copyStyle.blurFilter = blurFilter;

        copyStyle.startPoint = new PointF(startPoint.x, startPoint.y);
        copyStyle.endPoint = new PointF(endPoint.x, endPoint.y);

        return copyStyle;
    }
}
