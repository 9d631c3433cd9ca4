package mask;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.RectMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Rectangular mask of width2 by height2, centred on center, then scaled and rotated about it.
 */
public class RectMaskStyle extends MaskStyle {

    private Paint maskPaint;
    private BlurMaskFilter maskFilter;
    private Matrix rotateMatrix;

    private float width2;
    private float height2;

    /**
     * Applied last in setWidth and setHeight, so this floor wins over the canvas cap.
     */
    private final float minSize = 230;

    private float scaleDx = 1f;
    private float scaleDy = 1f;

    public RectMaskStyle() {
        initPaint();
    }


    private void initPaint() {
        width2 = 600;
        height2 = 600;
        rotateMatrix = new Matrix();
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAlpha(0);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setMaskFilter(maskFilter);
        maskPaint.setAntiAlias(true);
    }

    public float getHeight() {
        return height2;
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }

    public float getWidth() {
        return width2;
    }


    @Override
    protected RectMaskStyleMeo newMemento() {
        RectMaskStyleMeo memento = new RectMaskStyleMeo();
        memento.setWidth(width2);
        memento.setHeight(height2);
        memento.setScaleDx(scaleDx);
        memento.setScaleDy(scaleDy);
        return memento;
    }

    public void scaleBy(float multiplicativeDx, float multiplicativeDy) {
        scaleDx *= multiplicativeDx;
        scaleDy *= multiplicativeDy;
        markDirty();
    }

    /**
     * The parameter shadows only height, so width here is the canvas field. At an initial angle
     * that is an odd multiple of 90, the height is capped by the canvas width; otherwise it is
     * capped by the canvas height. Example: canvas height 200 and a request of 500 give 200, which
     * minSize then raises to 230.
     */
    public void setHeight(float height) {
        height2 = height;
        if (initialAngle % 180 != 0 && initialAngle % 90 == 0) {
            if (height > width) {
                height2 = width;
            }
        } else {
            if (height > this.height) {
                height2 = this.height;
            }
        }
        if (height2 < minSize) {
            height2 = minSize;
        }
        markDirty();
    }

    public void setScale(float scaleDx, float scaleDy) {
        this.scaleDx = scaleDx;
        this.scaleDy = scaleDy;
        markDirty();
    }

    /**
     * Mirrors setHeight: capped by the canvas height at odd multiples of 90, otherwise by the
     * canvas width, then raised to minSize.
     */
    public void setWidth(float width) {
        width2 = width;
        if (initialAngle % 180 != 0 && initialAngle % 90 == 0) {
            if (width > height) {
                width2 = height;
            }
        } else {
            if (width > this.width) {
                width2 = this.width;
            }
        }
        if (width2 < minSize) {
            width2 = minSize;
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
            // A positive radius becomes a blur of radius*300, so 0.1 gives 30. Zero or less
            // removes the blur.
            maskFilter = new BlurMaskFilter(radius * 300, BlurMaskFilter.Blur.NORMAL);
        } else {
            maskFilter = null;
        }
    }

    @Override
    protected void updateShape(PlayTime playTime) {

    }

    @Override
    protected void drawMask(Canvas canvas) {
        rotateMatrix.reset();
        rotateMatrix.setRotate(angle, center.x, center.y);

        // Rotating the pivot about itself leaves it unchanged, so pts equals center.
        float[] pts = new float[2];
        rotateMatrix.mapPoints(pts, new float[]{center.x, center.y});

        maskPaint.setMaskFilter(maskFilter);
        RectF rect = new RectF(0, 0, width2, height2);
        Path p = new Path();
        p.addRect(rect, Path.Direction.CCW);

        Matrix matrix = new Matrix();
        // (2p - w)/2 = p - w/2 centres the rect: center (540,960) with a 600x600 rect gives a
        // top-left of (240,660).
        matrix.postTranslate((pts[0] * 2 - width2) / 2, (pts[1] * 2 - height2) / 2);
        matrix.postScale(scaleDx, scaleDy, pts[0], pts[1]);

        p.transform(matrix);

        // Rotation comes after scaling, so the scale stays along the rect's own axes.
        p.transform(rotateMatrix);
        canvas.drawPath(p, maskPaint);

    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);

        if (!(memento instanceof RectMaskStyleMeo)) {
            return;
        }

        RectMaskStyleMeo other = (RectMaskStyleMeo) memento;

        width2 = other.getWidth();
        height2 = other.getHeight();
        scaleDx = other.getScaleDx();
        scaleDy = other.getScaleDy();
    }

    @Override
    public RectMaskStyle copy() {
        RectMaskStyle newStyle = new RectMaskStyle();
        copyStateTo(newStyle);
        newStyle.width2 = this.width2;
        newStyle.height2 = this.height2;
        newStyle.scaleDx = this.scaleDx;
        newStyle.scaleDy = this.scaleDy;
        return newStyle;
    }
}
