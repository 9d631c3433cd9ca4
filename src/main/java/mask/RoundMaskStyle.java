package mask;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.RoundMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Oval mask inscribed in a width3 by height3 box, centred on center, then scaled and rotated about
 * it.
 */
public class RoundMaskStyle extends MaskStyle {

    private Paint maskPaint;
    private BlurMaskFilter maskFilter;

    private Matrix rotateMatrix;

    private float width3;
    private float height3;

    /**
     * Applied last in setWidth and setHeight, so this floor wins over the canvas cap.
     */
    private final float minSize = 230;

    private float scaleDx = 1f;
    private float scaleDy = 1f;

    public RoundMaskStyle() {
        initPaint();
    }


    private void initPaint() {
        width3 = 600;
        height3 = 600;
        rotateMatrix = new Matrix();
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAlpha(0);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setMaskFilter(maskFilter);
        maskPaint.setAntiAlias(true);
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }

    public float getWidth() {
        return width3;
    }


    @Override
    protected RoundMaskStyleMeo newMemento() {
        RoundMaskStyleMeo memento = new RoundMaskStyleMeo();
        memento.setWidth(width3);
        memento.setHeight(height3);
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
        height3 = height;
        if (initialAngle % 180 != 0 && initialAngle % 90 == 0) {
            if (height > width) {
                height3 = width;
            }
        } else {
            if (height > this.height) {
                height3 = this.height;
            }
        }
        if (height3 < minSize) {
            height3 = minSize;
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
        width3 = width;
        if (initialAngle % 180 != 0 && initialAngle % 90 == 0) {
            if (width > height) {
                width3 = height;
            }
        } else {
            if (width > this.width) {
                width3 = this.width;
            }
        }
        if (width3 < minSize) {
            width3 = minSize;
        }
        markDirty();
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    protected void applyRadius(float radius) {
        // A positive radius becomes a blur of radius*300, so 0.1 gives 30. Zero or less removes
        // the blur.
        if (radius > 0) {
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
        RectF rect = new RectF(0, 0, width3, height3);

        Path p = new Path();
        p.addOval(rect, Path.Direction.CCW);

        Matrix matrix = new Matrix();
        // (2p - w)/2 = p - w/2 centres the oval box: center (540,960) with a 600x600 box gives a
        // top-left of (240,660).
        matrix.postTranslate((pts[0] * 2 - width3) / 2, (pts[1] * 2 - height3) / 2);
        matrix.postScale(scaleDx, scaleDy, pts[0], pts[1]);

        p.transform(matrix);

        // Rotation comes after scaling, so the scale stays along the oval's own axes.
        p.transform(rotateMatrix);
        canvas.drawPath(p, maskPaint);

    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);

        if (!(memento instanceof RoundMaskStyleMeo)) {
            return;
        }

        RoundMaskStyleMeo other = (RoundMaskStyleMeo) memento;

        width3 = other.getWidth();
        height3 = other.getHeight();
        scaleDx = other.getScaleDx();
        scaleDy = other.getScaleDy();
    }

    public float getHeight() {
        return height3;
    }

    @Override
    public MaskStyle copy() {
        RoundMaskStyle newStyle = new RoundMaskStyle();
        copyStateTo(newStyle);
        newStyle.width3 = this.width3;
        newStyle.height3 = this.height3;
        newStyle.scaleDx = this.scaleDx;
        newStyle.scaleDy = this.scaleDy;
        return newStyle;
    }
}
