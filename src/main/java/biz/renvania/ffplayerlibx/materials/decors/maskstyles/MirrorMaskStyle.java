/*
 * Draws an opaque black band of lineWidth centred on a line through the centre point and rotated
 * by maskAngle, with an optional blur. onUpdatePlayTime keeps the interior diagonal as the upper
 * limit for setLineWidth. lineWidth starts at 800 and round-trips through MirrorMaskStyleMeo.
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
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.MirrorMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 镜面蒙版
 */
public class MirrorMaskStyle extends BaseMaskStyle {

    private PointF lineStartPoint;
    private PointF lineEndPoint;

    private BlurMaskFilter maskFilter;
    private Matrix matrix;
    private float lineMaxWidth;
    private float lineMinWidth = 100;
    private float lineWidth;
    private Paint linePaint;

    public MirrorMaskStyle() {
        iniMask();
    }


    public MirrorMaskStyle(MaskDecor maskDecor) {
        super(maskDecor);
        iniMask();
    }

    private void iniMask() {
        linePaint = new Paint();

        lineStartPoint = new PointF();
        lineEndPoint = new PointF();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAlpha(0);
        linePaint.setColor(Color.BLACK);
        lineWidth = 800;
        linePaint.setStrokeWidth(800);
        linePaint.setMaskFilter(maskFilter);

        matrix = new Matrix();

    }

    @Override
    protected void onSetMaskRadius(float maskRadius) {
        // Zero or less removes the blur; otherwise the radius is scaled by 1000, so 0.05 gives 50.
        if (maskRadius > 0) {
            float emPara = 1000;
            maskFilter = new BlurMaskFilter(maskRadius * emPara, BlurMaskFilter.Blur.NORMAL);
        } else
            maskFilter = null;
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp syncTimestamp) {
        // The diagonal, for example 1000 for a 600x800 interior; it stays 0 until the first
        // update.
        lineMaxWidth = (float) Math.sqrt(showWidth * showWidth + showHeight * showHeight);
    }

    @Override
    protected void reDrawMaskBitmap(Canvas maskCanvas) {
        matrix.reset();
        matrix.setRotate(maskAngle, lineCentPoint.x, lineCentPoint.y);


        float[] result = new float[4];
        // The stroke is centred on the line through the centre, so the band extends half its width
        // to each side.
        matrix.mapPoints(result, new float[]{
                lineCentPoint.x - 10000, lineCentPoint.y,
                lineCentPoint.x + 10000, lineCentPoint.y
        });
        lineStartPoint.x = result[0];
        lineStartPoint.y = result[1];
        lineEndPoint.x = result[2];
        lineEndPoint.y = result[3];

        linePaint.setMaskFilter(maskFilter);
        linePaint.setStrokeWidth(lineWidth);

        maskCanvas.drawLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y, linePaint);

    }

    @Override
    public MirrorMaskStyle clone() {
        // Only lineWidth carries over; the copy has default angle, radius and centre and no decor.
        MirrorMaskStyle mirrorMaskStyle = new MirrorMaskStyle();
        mirrorMaskStyle.lineWidth = lineWidth;
        return mirrorMaskStyle;
    }

    /**
     * Clamps to the range from 100 up to the diagonal: with a diagonal of 1000, 50 becomes 100 and
     * 1200 becomes 1000. Before the first update the upper limit is 0, so any value ends as 0.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        if (lineMinWidth > lineWidth)
            this.lineWidth = lineMinWidth;
        if (this.lineWidth > lineMaxWidth)
            this.lineWidth = lineMaxWidth;
        notifyMaskChange();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    protected MirrorMaskStyleMeo instanceCreateMemento() {
        MirrorMaskStyleMeo maskStyleMeo = new MirrorMaskStyleMeo();
        maskStyleMeo.setLineWidth(lineWidth);
        return maskStyleMeo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento meo) {
        // The base restore calls setMaskRadius, which already marks the mask dirty, so the
        // restored width is drawn on the next update. The width is written here without clamping.
        super.restoreFromMemento(meo);

        if (!(meo instanceof MirrorMaskStyleMeo)) {
            return;
        }

        MirrorMaskStyleMeo maskStyleMeo = (MirrorMaskStyleMeo) meo;

        this.lineWidth = maskStyleMeo.getLineWidth();

    }

}
