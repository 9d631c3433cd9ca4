/*
 * Draws a filled oval inscribed in a box of maskWidth by maskHeight, 600 by 600 until set.
 * setWidth and setHeight cap each side by the canvas, using the other canvas side when
 * initialAngle is an odd multiple of 90, and then raise it to minSize. Memento restores and copy
 * take sizes unchecked. setScale and scaleBy change scaleDx and scaleDy and call markDirty.
 * applyRadius builds the edge blur that drawMask puts on the paint.
 */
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
 * Oval mask inscribed in a maskWidth by maskHeight box, centred on center, then scaled and rotated
 * about it.
 */
public class RoundMaskStyle extends MaskStyle {

    private Paint maskPaint;
    private BlurMaskFilter maskFilter;

    private Matrix rotateMatrix;

    private float maskWidth;
    private float maskHeight;

    /**
     * Smallest side the size setters allow; values from a memento or a copy skip this floor.
     */
    private final float minSize = 230;

    private float scaleDx = 1f;
    private float scaleDy = 1f;

    public RoundMaskStyle() {
        initPaint();
    }


    private void initPaint() {
        maskWidth = 600;
        maskHeight = 600;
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
        return maskWidth;
    }


    @Override
    protected RoundMaskStyleMeo newMemento() {
        RoundMaskStyleMeo memento = new RoundMaskStyleMeo();
        memento.setWidth(maskWidth);
        memento.setHeight(maskHeight);
        memento.setScaleDx(scaleDx);
        memento.setScaleDy(scaleDy);
        return memento;
    }

    /**
     * Compounds the scale: calls with 2 and then 0.5 return it to where it started.
     */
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
        maskHeight = height;
        // Holds for 90, 270 and -90 but not for 0, 180 or 45, so only quarter turns swap which
        // canvas side caps the height.
        if (initialAngle % 180 != 0 && initialAngle % 90 == 0) {
            if (height > width) {
                maskHeight = width;
            }
        } else {
            if (height > this.height) {
                maskHeight = this.height;
            }
        }
        if (maskHeight < minSize) {
            maskHeight = minSize;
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
        maskWidth = width;
        // At a quarter turn the width is capped by the canvas height; for example, 2000 on a 1080
        // by 1920 canvas becomes 1920.
        if (initialAngle % 180 != 0 && initialAngle % 90 == 0) {
            if (width > height) {
                maskWidth = height;
            }
        } else {
            if (width > this.width) {
                maskWidth = this.width;
            }
        }
        if (maskWidth < minSize) {
            maskWidth = minSize;
        }
        markDirty();
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Radius 0.1 becomes a blur sigma of 30; a radius of 0 or less clears the filter, and drawMask
     * picks up either on its next run.
     */
    @Override
    protected void applyRadius(float radius) {
        if (radius > 0) {
            maskFilter = new BlurMaskFilter(radius * 300, BlurMaskFilter.Blur.NORMAL);
        } else {
            maskFilter = null;
        }
    }

    @Override
    protected void updateShape(PlayTime playTime) {

    }

    /**
     * Reads center without a null check, so center must be set before drawing. The rotation matrix
     * leaves center fixed, so pts is center. The oval's box is shifted by pts - size / 2 so its
     * middle sits on pts, scaled about pts and then rotated about center. Example: center 540,960
     * with 600 by 600 and scale 0.5 gives a box from 240,660 to 840,1260, shrunk to 390,810 to
     * 690,1110.
     */
    @Override
    protected void drawMask(Canvas canvas) {
        rotateMatrix.reset();
        rotateMatrix.setRotate(angle, center.x, center.y);

        float[] pts = new float[2];
        rotateMatrix.mapPoints(pts, new float[]{center.x, center.y});

        maskPaint.setMaskFilter(maskFilter);
        RectF rect = new RectF(0, 0, maskWidth, maskHeight);

        Path p = new Path();
        p.addOval(rect, Path.Direction.CCW);

        Matrix matrix = new Matrix();
        matrix.postTranslate((pts[0] * 2 - maskWidth) / 2, (pts[1] * 2 - maskHeight) / 2);
        matrix.postScale(scaleDx, scaleDy, pts[0], pts[1]);

        p.transform(matrix);

        p.transform(rotateMatrix);
        canvas.drawPath(p, maskPaint);

    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);

        // Base state is restored first for every memento; the four size and scale fields change
        // only for a RoundMaskStyleMeo, without clamping.
        if (!(memento instanceof RoundMaskStyleMeo)) {
            return;
        }

        RoundMaskStyleMeo other = (RoundMaskStyleMeo) memento;

        maskWidth = other.getWidth();
        maskHeight = other.getHeight();
        scaleDx = other.getScaleDx();
        scaleDy = other.getScaleDy();
    }

    public float getHeight() {
        return maskHeight;
    }

    @Override
    public MaskStyle copy() {
        // Fresh paint and matrix come from the constructor; base state, sizes and scales are then
        // copied across.
        RoundMaskStyle newStyle = new RoundMaskStyle();
        copyStateTo(newStyle);
        newStyle.maskWidth = this.maskWidth;
        newStyle.maskHeight = this.maskHeight;
        newStyle.scaleDx = this.scaleDx;
        newStyle.scaleDy = this.scaleDy;
        return newStyle;
    }
}
