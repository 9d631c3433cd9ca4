/*
 * Holds the saved settings of a chroma-key decor: threshold sensitivity, smoothing, the picked
 * color and the point that color was sampled from, each behind a plain getter and setter.
 * instanceMaterialObject supplies a fresh ChromaKeyDecor for this memento type, and none of the
 * stored values are passed into it there.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import decor.ChromaKeyDecor;

/**
 * 抠图贴纸备忘录
 */
public class ChromaDecorMeo extends MaterialDecorMeo {
    private static final long serialVersionUID = 1L;

    /**
     * 相似程度
     */
    private float mThresholdSensitivity;
    /**
     * 平滑
     */
    private float mSmoothing;

    /**
     * 结果颜色
     */
    private int color;

    /**
     * 取色位置
     */
    protected float[] colorLocationPoint;

    public int getColor() {
        return color;
    }

    /**
     * Returns the stored array itself, so writes through it change this memento.
     */
    public float[] getColorLocationPoint() {
        return colorLocationPoint;
    }

    public float getSmoothing() {
        return mSmoothing;
    }

    public float getThresholdSensitivity() {
        return mThresholdSensitivity;
    }

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new ChromaKeyDecor();
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Keeps the caller's array reference as given, and null is accepted.
     */
    public void setColorLocationPoint(float[] colorLocationPoint) {
        this.colorLocationPoint = colorLocationPoint;
    }

    public void setSmoothing(float smoothing) {
        this.mSmoothing = smoothing;
    }

    public void setThresholdSensitivity(float thresholdSensitivity) {
        this.mThresholdSensitivity = thresholdSensitivity;
    }
}
