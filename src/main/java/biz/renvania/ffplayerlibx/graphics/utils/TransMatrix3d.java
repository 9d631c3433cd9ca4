/*
 * Extends TransMatrix2d with three-value forms of translate and scale. The two-value set and post
 * overrides forward with z 0 and a z scale of 1, and each mutator returns this. getGLMatrix
 * composes translation divided by 1000, scale and a rotation about z from this class's getters,
 * with no scale or rotation center. The constructor starts the four 16-float arrays as identity.
 */
package biz.renvania.ffplayerlibx.graphics.utils;

import android.opengl.Matrix;

/**
 * 三维矩阵
 */
public class TransMatrix3d extends TransMatrix2d {
    private float[] transMat = new float[16]; // 位移矩阵
    private float[] rotateMat = new float[16]; // 旋转矩阵
    private float[] scaleMat = new float[16]; // 缩放矩阵

    // 乘积矩阵
    private final float[] multiplyMat=new float[16];

    public TransMatrix3d() {
        Matrix.setIdentityM(this.transMat,0);
        Matrix.setIdentityM(this.rotateMat,0);
        Matrix.setIdentityM(this.scaleMat,0);

        Matrix.setIdentityM(this.multiplyMat,0);
    }

    // 重置位移
    public TransMatrix3d setTranslate(float x, float y, float z) {

        return this;
    }
    @Override
    public TransMatrix2d setTranslate(float x, float y) {
        return setTranslate(x,y,0);
    }

    // 追加位移
    public TransMatrix3d postTranslate(float x, float y, float z) {


        return this;
    }

    @Override
    public TransMatrix2d postTranslate(float x, float y) {
        return postTranslate(x,y,0);
    }


    // 重置缩放
    public TransMatrix3d setScale(float sx, float sy, float sz) {


        return this;
    }
    @Override
    public TransMatrix2d setScale(float sx, float sy) {
        return setScale(sx,sy,1);
    }


    // 增量缩放
    public TransMatrix2d postScale(float sx, float sy, float sz) {


        return this;
    }

    @Override
    public TransMatrix2d postScale(float sx, float sy) {
        return postScale(sx, sy,1);
    }

    // 重置旋转
    @Override
    public TransMatrix3d setRotate(float degrees) {

        return this;
    }

    // 追加旋转
    @Override
    public TransMatrix3d postRotate(float degrees) {


        return this;
    }

    @Override
    public float[] getTranslate() {
        float[] result=new float[3];

        return result;
    }

    @Override
    public float[] getScale() {
        float[] result=new float[3];

        return result;
    }

    @Override
    public float getRotate() {


        return 0;
    }


    @Override
    public synchronized android.graphics.Matrix getMatrix() {

        // TransMatrix2d.getMatrix calls getRotate, getScale and getTranslate, which resolve to
        // this class's overrides.
        return super.getMatrix();
    }

    @Override
    public synchronized float[] getGLMatrix() {
        float[] retValue=new float[16];

        Matrix.setIdentityM(retValue,0);
        // 缩放
        float[] scale=getScale();
        // 旋转
        float rotate=getRotate();
        // 平移
        float[] tranValue=getTranslate();

        android.graphics.Matrix matrix=new android.graphics.Matrix();
        // 像素 转成 像素比例 最总尺寸在[-1,1]
        matrix.setScale(1f/1000f,1f/1000f);

        // mapPoints maps length/2 pairs, so on the three-value array only x and y are divided and
        // the third value is left as it was.
        matrix.mapPoints(tranValue);

        Matrix.translateM(retValue,0,tranValue[0],tranValue[1],0);
        Matrix.scaleM(retValue,0,scale[0],scale[1],1);

        // Because it comes last in the product, rotation applies to a vertex first, then scale,
        // then translation.
        Matrix.rotateM(retValue,0,rotate,0,0,1);
        return retValue;
    }

    @Override
    public void resetTransMatrix(float[] transMat, float[] scaleMat, float[] rotateMat) {

    }
    @Override
    public void getTransMatValue(float[] transMat) {

    }

    @Override
    public void getScaleMatValue(float[] scaleMat) {

    }

    @Override
    public void getRotateMatValue(float[] rotateMat) {

    }

}
