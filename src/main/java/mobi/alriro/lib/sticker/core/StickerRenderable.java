package mobi.alriro.lib.sticker.core;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker placed on the canvas. Its screen matrix is
 * newPan * lastPan * T(c) * lastScale * newScale * lastRotate * newRotate * T(-c) * flip * drawing,
 * where c is the sticker centre: lastPan starts as the view matrix given when the sticker is added
 * (getTransformMatrix), the "new" parts hold the gesture under way and are folded into the "last"
 * parts when it ends.
 */
public class StickerRenderable {
    public float width;
    public float height;

    private final Sticker sticker;
    private final Matrix drawingMatrix;
    private final Matrix flipMatrix;
    private final Matrix lastPan;
    private final Matrix newPan = new Matrix();
    private final Matrix lastScale = new Matrix();
    private final Matrix newScale = new Matrix();
    private final Matrix lastRotate = new Matrix();
    private final Matrix newRotate = new Matrix();

    public StickerRenderable(Sticker sticker, Matrix drawing, Matrix view, Matrix flip) {
        this.sticker = sticker;
        drawingMatrix = new Matrix(drawing != null ? drawing : new Matrix());
        lastPan = new Matrix(view != null ? view : new Matrix());
        flipMatrix = new Matrix(flip != null ? flip : new Matrix());
        width = sticker.getWidth();
        height = sticker.getHeight();
    }

    public Sticker getSticker() {
        return sticker;
    }

    public Matrix getDrawingMatrix() {
        return drawingMatrix;
    }

    /** The drawing matrix, under the name the collage view copies it by. */
    public Matrix getMatrix() {
        return drawingMatrix;
    }

    public Matrix getFlipMatrix() {
        return flipMatrix;
    }

    /** The flip matrix, under the name the collage view copies it by. */
    public Matrix getPivotMatrix() {
        return flipMatrix;
    }

    /** The view matrix that places the sticker; moving it moves the sticker. */
    public Matrix getTransformMatrix() {
        return lastPan;
    }

    public Matrix lastPanTransform() {
        return lastPan;
    }

    public Matrix newPanTransform() {
        return newPan;
    }

    public Matrix lastScaleTransform() {
        return lastScale;
    }

    public Matrix newScaleTransform() {
        return newScale;
    }

    public Matrix lastRotateTransform() {
        return lastRotate;
    }

    public Matrix newRotateTransform() {
        return newRotate;
    }

    /** The sticker centre in the space the scale and rotation act in. */
    private float[] centre() {
        float[] c = {width / 2f, height / 2f};
        Matrix m = new Matrix(flipMatrix);
        m.preConcat(drawingMatrix);
        m.mapPoints(c);
        return c;
    }

    /** The full matrix from sticker pixels to canvas pixels. */
    public Matrix getFinalMatrix() {
        float[] c = centre();
        Matrix m = new Matrix();
        m.setConcat(newPan, lastPan);
        m.preTranslate(c[0], c[1]);
        m.preConcat(lastScale);
        m.preConcat(newScale);
        m.preConcat(lastRotate);
        m.preConcat(newRotate);
        m.preTranslate(-c[0], -c[1]);
        m.preConcat(flipMatrix);
        m.preConcat(drawingMatrix);
        return m;
    }

    /** The sticker's centre on the canvas. */
    public float[] getCanvasCentre() {
        float[] p = {width / 2f, height / 2f};
        getFinalMatrix().mapPoints(p);
        return p;
    }

    /** The four corners on the canvas: top left, top right, bottom right, bottom left. */
    public float[] getCanvasCorners() {
        float[] p = {0, 0, width, 0, width, height, 0, height};
        getFinalMatrix().mapPoints(p);
        return p;
    }

    /** Whether a canvas point falls on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!getFinalMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return new RectF(0, 0, width, height).contains(p[0], p[1]);
    }

    /** Folds the gesture under way into the kept transform. */
    public void endGesture() {
        lastPan.postConcat(newPan);
        lastScale.preConcat(newScale);
        lastRotate.preConcat(newRotate);
        newPan.reset();
        newScale.reset();
        newRotate.reset();
    }
}
