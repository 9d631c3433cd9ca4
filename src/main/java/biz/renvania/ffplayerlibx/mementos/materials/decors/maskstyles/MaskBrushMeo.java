/*
 * Holds the settings of a mask brush: brush type, filter type, blur radius, pixel and zoom sizes,
 * a reverse flag, a color with its mix ratio, and three texture transform arrays. Defaults are set
 * on the fields themselves, so a freshly built memento already has blur radius 6, pixel size 0.01,
 * zoom size -1, white color and zero mix, while the brush and filter types stay null.
 * instanceMaskBrush returns a new default MaskBrush and does not copy these values into it.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import android.graphics.Color;

import biz.renvania.ffplayerlibx.materials.decors.maskstyles.MaskBrush;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class MaskBrushMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    /**
     * 笔刷的类型
     */
    private MaskBrush.BrushType brushType;
    /**
     * 模糊半径
     */
    private float blurRadius = 6;

    /**
     * 滤镜类型
     */
    protected GPUFilterType gpuFilterType;

    /**
     * 像素尺寸
     */
    private float pixelSize = 0.01f;

    /**
     * 缩放尺寸
     */
    private float zoomSize = -1f;

    /**
     * 是否反向
     */
    private boolean isReverse;

    /**
     * 选择颜色
     */
    private int color = Color.WHITE;

    /**
     * 颜色混合比例
     */
    private float colorMix = 0f;

    /**
     * 材质平移矩阵
     */
    protected float[] transMatValues;
    /**
     * 材质缩放矩阵
     */
    protected float[] scaleMatValues;
    /**
     * 材质旋转矩阵
     */
    protected float[] rotateMatValues;

    public float getBlurRadius() {
        return blurRadius;
    }

    public MaskBrush.BrushType getBrushType() {
        return brushType;
    }

    public int getColor() {
        return color;
    }

    public float getColorMix() {
        return colorMix;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public float getPixelSize() {
        return pixelSize;
    }

    /**
     * The three texture getters return the stored arrays themselves, under names that differ from
     * the fields transMatValues, scaleMatValues and rotateMatValues.
     */
    public float[] getTextureRotateMatValues() {
        return rotateMatValues;
    }

    public float[] getTextureScaleMatValues() {
        return scaleMatValues;
    }

    public float[] getTextureTransMatValues() {
        return transMatValues;
    }

    public float getZoomSize() {
        return zoomSize;
    }

    public boolean isReverse() {
        return isReverse;
    }

    /**
     * There is no bounds check, so a value such as a negative radius is stored unchanged.
     */
    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setBrushType(MaskBrush.BrushType brushType) {
        this.brushType = brushType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorMix(float colorMix) {
        this.colorMix = colorMix;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    public void setPixelSize(float pixelSize) {
        this.pixelSize = pixelSize;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }

    /**
     * Sets all three arrays in one call, so changing one of them means passing the other two
     * again. References are kept as given, and a null argument replaces whatever was stored.
     */
    public void setTextureTransform(float[] transMatValues, float[] scaleMatValues, float[] rotateMatValues) {
        this.transMatValues = transMatValues;
        this.scaleMatValues = scaleMatValues;
        this.rotateMatValues = rotateMatValues;
    }

    public void setZoomSize(float zoomSize) {
        this.zoomSize = zoomSize;
    }

    public MaskBrush instanceMaskBrush() {
        return new MaskBrush();
    }
}
