/*
 * Draws one opaque black band, optionally blurred, that fills the whole side of a line through the
 * centre point, rotated by maskAngle. onUpdatePlayTime sizes the band from the interior diagonal
 * and reDrawMaskBitmap places it, so the base class must have set lineCentPoint first.
 */
package biz.renvania.ffplayerlibx.materials.decors.maskstyles;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.LinearMaskStyleMeo;

/**
 * 直线蒙版
 */
public class LinearMaskStyle extends BaseMaskStyle {

    private PointF lineStartPoint;
    private PointF lineEndPoint;

    private BlurMaskFilter blurMaskFilter;
    private float lineMaxWidth;
    private Paint linePaint;

    private Matrix matrix;

    public LinearMaskStyle() {
        iniMask();
    }

    public LinearMaskStyle(MaskDecor maskDecor) {
        super(maskDecor);
        iniMask();

    }

    public void iniMask() {

        lineStartPoint = new PointF();
        lineEndPoint = new PointF();

        matrix = new Matrix();

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAlpha(0);
        // setColor replaces the alpha set just above, so the paint ends up opaque black.
        linePaint.setColor(Color.BLACK);
        linePaint.setMaskFilter(blurMaskFilter);

    }

    @Override
    protected void onSetMaskRadius(float maskRadius) {
        // BlurMaskFilter needs a positive radius, so zero or less removes the blur; otherwise the
        // radius is scaled by 1000, so 0.02 gives 20.
        if (maskRadius > 0) {
            float emPara = 1000;
            blurMaskFilter = new BlurMaskFilter(maskRadius * emPara, BlurMaskFilter.Blur.NORMAL);
        } else
            blurMaskFilter = null;
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp syncTimestamp) {
        // This is twice the diagonal, for example 2000 for a 600x800 interior, so the band covers
        // that side of the interior whatever the centre and angle.
        lineMaxWidth = (float) Math.sqrt(showWidth * showWidth + showHeight * showHeight) * 2;
    }

    @Override
    protected void reDrawMaskBitmap(Canvas maskCanvas) {
        matrix.reset();
        matrix.setRotate(maskAngle, lineCentPoint.x, lineCentPoint.y);


        float[] result = new float[4];
        // Before rotation, both ends sit half the stroke width above the centre, so the stroke
        // reaches from the centre line up by its full width.
        matrix.mapPoints(result, new float[]{
                lineCentPoint.x - 10000, lineCentPoint.y - lineMaxWidth / 2,
                lineCentPoint.x + 10000, lineCentPoint.y - lineMaxWidth / 2
        });
        lineStartPoint.x = result[0];
        lineStartPoint.y = result[1];
        lineEndPoint.x = result[2];
        lineEndPoint.y = result[3];

        linePaint.setMaskFilter(blurMaskFilter);
        linePaint.setStrokeWidth(lineMaxWidth);

        maskCanvas.drawLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y, linePaint);

    }


    @Override
    public LinearMaskStyle clone() {
        // The copy has default angle, radius and centre and no decor.
        return new LinearMaskStyle();
    }

    @Override
    protected LinearMaskStyleMeo instanceCreateMemento() {
        return new LinearMaskStyleMeo();
    }
}
