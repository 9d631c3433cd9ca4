/*
 * Keeps translation, scale and rotation as three separate android Matrix values. A set method
 * replaces each one and a post method adds to it, and isPosted records which kind came last.
 * getMatrix composes them as rotate about the rotation center, scale about the scale center, then
 * translate. getGLMatrix builds the same order as a 4x4 OpenGL matrix from values passed through
 * TransAnimated, dividing translation and centers by 1000 so the 1000-unit space meets GL's -1..1
 * range. The three getters read through the shared cacheMat and return new arrays.
 */
package biz.renvania.ffplayerlibx.graphics.utils;

import android.graphics.Matrix;

import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.animate.TransAnimated;

/**
 * 二维矩阵
 */
public class TransMatrix2d implements AnimateSupport {
    private final float[] cacheMat = new float[9]; // 缓存数组

    protected boolean isPosted;

    private final float[] scaleCentPoint = {0f, 0f}; // 缩放中心点
    private final float[] rotateCentPoint = {0f, 0f}; // 旋转中心点

    private final Matrix transMat = new Matrix(); // 位移矩阵
    private final Matrix scaleMat = new Matrix(); // 缩放矩阵
    private final Matrix rotateMat = new Matrix(); // 旋转矩阵

    private final Matrix resultMat = new Matrix(); // 变换矩阵

    private final TransAnimated transAnimated=new TransAnimated();

    /**
     * 直接设置矩阵
     *
     * @param transMat
     * @param scaleMat
     * @param rotateMat
     */
    public void resetTransMatrix(float[] transMat, float[] scaleMat, float[] rotateMat) {
        // A null in any of the three leaves all three unchanged; each array holds nine values in
        // the order that getTransMatValue and its sibling methods write them.
        if (transMat == null || scaleMat == null || rotateMat == null) {
            return;
        }

        this.transMat.setValues(transMat);
        this.scaleMat.setValues(scaleMat);
        this.rotateMat.setValues(rotateMat);

        // Values set directly count as a reset, not a post.
        this.isPosted = false;
    }

    // 重置位移
    public TransMatrix2d setTranslate(float x, float y) {

        transMat.setTranslate(x, y);

        isPosted = false;

        return this;
    }

    // 追加位移
    public TransMatrix2d postTranslate(float x, float y) {

        transMat.postTranslate(x, y);

        isPosted = true;

        return this;
    }


    // 重置缩放
    public TransMatrix2d setScale(float sx, float sy) {

        scaleMat.setScale(sx, sy);

        isPosted = false;

        return this;
    }


    // 增量缩放
    public TransMatrix2d postScale(float sx, float sy) {

        // Multiplies into the current scale, e.g. setScale(2, 2) then postScale(1.5, 1) reads back
        // as (3, 2).
        scaleMat.postScale(sx, sy);

        isPosted = true;

        return this;
    }

    /**
     * Center points change no matrix and leave isPosted as it is.
     */
    public TransMatrix2d setScaleCentPoint(float px, float py) {
        scaleCentPoint[0] = px;
        scaleCentPoint[1] = py;

        return this;
    }

    // 重置旋转
    public TransMatrix2d setRotate(float degrees) {
        rotateMat.setRotate(degrees);
        isPosted = false;

        return this;
    }

    // 追加旋转
    public TransMatrix2d postRotate(float degrees) {
        rotateMat.postRotate(degrees);

        isPosted = true;
        return this;
    }

    public TransMatrix2d setRotateCentPoint(float x, float y) {
        this.rotateCentPoint[0] = x;
        this.rotateCentPoint[1] = y;

        return this;
    }

    // setTranslate and setRotate under the names the scrap builders chain.
    public TransMatrix2d setTranslation(float x, float y) {
        return setTranslate(x, y);
    }

    public TransMatrix2d setRotation(float degrees) {
        return setRotate(degrees);
    }

    // The scale x, y (what a drag is divided by to move in the material's own units).
    public float[] getValues() {
        return getScale();
    }

    public float[] getTranslate() {

        // Entries 2 and 5 hold the x and y translation.
        transMat.getValues(cacheMat);

        float[] tranValue = new float[2];
        tranValue[0] = cacheMat[2];
        tranValue[1] = cacheMat[5];
        return tranValue;
    }

    // The translation x, y, under the name the play view's callers use.
    public float[] getTranslation() {
        return getTranslate();
    }

    public float[] getScale() {

        scaleMat.getValues(cacheMat);

        float[] scaleValue = new float[2];
        scaleValue[0] = cacheMat[0];
        scaleValue[1] = cacheMat[4];
        return scaleValue;
    }

    public float getRotate() {

        rotateMat.getValues(cacheMat);

        // setRotate fills entry 0 with the cosine and entry 1 with minus the sine, so
        // setRotate(30) reads back as -30, and angles come back in the range -180 to 180.
        double rad = Math.atan2(cacheMat[1], cacheMat[0]);
        return (float) (rad * (180 / Math.PI));
    }

    public synchronized Matrix getMatrix() {
        resultMat.reset();

        float rotate = getRotate();
        resultMat.postRotate(rotate, rotateCentPoint[0], rotateCentPoint[1]);

        float[] scale = getScale();
        resultMat.postScale(scale[0], scale[1], scaleCentPoint[0], scaleCentPoint[1]);

        float[] tran = getTranslate();
        resultMat.postTranslate(tran[0], tran[1]);

        // Returns a copy, so callers cannot change resultMat.
        return new Matrix(resultMat);
    }

    public synchronized float[] getGLMatrix() {
        // 累加值
        float[] retGLMatrix = new float[16];

        // 单位矩阵
        android.opengl.Matrix.setIdentityM(retGLMatrix, 0);

        // 平移
        float[] tran = transAnimated.getAnimatedTranslate(getTranslate());

        Matrix matrix = new Matrix();
        // Divides by 1000, e.g. a translation of 500 becomes 0.5 in GL units.
        matrix.setScale(1f / 1000f, 1f / 1000f);
        matrix.mapPoints(tran);

        android.opengl.Matrix.translateM(retGLMatrix, 0, tran[0], tran[1], 0);


        // 缩放
        float[] scale = transAnimated.getAnimatedScale(getScale());

        float[] scalePoint = new float[2];
        scalePoint[0] = scaleCentPoint[0];
        scalePoint[1] = scaleCentPoint[1];

        matrix.mapPoints(scalePoint);

        // 设置缩放中心点
        if (scalePoint[0] != 0 || scalePoint[1] != 0) {
            // translateM post-multiplies, so the sequence translate, scale, translate back scales
            // a vertex about the center; a zero center skips that pair, which would do nothing.
            android.opengl.Matrix.translateM(retGLMatrix, 0, scalePoint[0], scalePoint[1], 0);
        }

        android.opengl.Matrix.scaleM(retGLMatrix, 0, scale[0], scale[1], 1);

        if (scalePoint[0] != 0 || scalePoint[1] != 0) {
            android.opengl.Matrix.translateM(retGLMatrix, 0, -scalePoint[0], -scalePoint[1], 0);
        }

        // 旋转矩阵
        float rotate = transAnimated.getAnimatedRotate(getRotate());


        float[] pp = new float[2];
        pp[0] = rotateCentPoint[0];
        pp[1] = rotateCentPoint[1];

        matrix.mapPoints(pp);

        // 设置旋转中心点
        if (pp[0] != 0 || pp[1] != 0) {
            android.opengl.Matrix.translateM(retGLMatrix, 0, pp[0], pp[1], 0);
        }

        // Because it comes last in the product, rotation applies to a vertex first, then scale,
        // then translation.
        android.opengl.Matrix.rotateM(retGLMatrix, 0, rotate, 0, 0, 1);

        if (pp[0] != 0 || pp[1] != 0) {
            android.opengl.Matrix.translateM(retGLMatrix, 0, -pp[0], -pp[1], 0);
        }

        return retGLMatrix;
    }

    public void getTransMatValue(float[] transMat) {
        this.transMat.getValues(transMat);
    }

    public void getScaleMatValue(float[] scaleMat) {
        this.scaleMat.getValues(scaleMat);
    }

    public void getRotateMatValue(float[] rotateMat) {
        this.rotateMat.getValues(rotateMat);
    }

    /**
     * Maps the vertex in place through getMatrix.
     */
    public synchronized void mapVertex2d(Vertex2d vertex2d) {

        float[] points = new float[2];

        points[0] = vertex2d.getX();
        points[1] = vertex2d.getY();

        Matrix matrix = getMatrix();

        matrix.mapPoints(points);

        vertex2d.setVertex(points[0], points[1]);
    }

    public boolean isPosted() {
        return isPosted;
    }

    /**
     * Supplies the TransAnimated whose values getGLMatrix uses in place of the raw ones.
     */
    @Override
    public TransAnimated getAnimated() {
        return transAnimated;
    }
}
