/*
 * Holds the per-draw settings a canvas reads when drawing a primitive: opacity, blend mode,
 * border, mask flags, projective mode, and an optional crop rectangle with its background color.
 * Most setters return this so calls can chain. The later group of methods only forwards to the
 * earlier setters and getters, so both sets of names read and write the same fields.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.base;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

public class PaintX {

    /**
     * Defaults are alpha 1 and NORMAL blending; the int and boolean fields start at 0 and false.
     */
    private float alpha = 1.0f;
    private GLBlendMode blandMode = GLBlendMode.NORMAL;
    private int borderMode;
    private boolean isMaskReverse;
    private boolean isMaskEffect;
    private int borderWidth;
    private int projectiveMode;

    /**
     * Stored by reference, not copied, so later changes to the caller's array show through; null
     * until set.
     */
    private int[] cropRect;

    /**
     * null until setCropBgColor runs; each call allocates a fresh four-element RGBA array, so an
     * array returned earlier keeps the old color.
     */
    private float[] cropBgColor;

    public PaintX setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public void setMaskEffect(boolean maskEffect) {
        isMaskEffect = maskEffect;
    }

    public boolean isMaskEffect() {
        return isMaskEffect;
    }

    public PaintX setBorderMode(int borderMode) {
        this.borderMode = borderMode;
        return this;
    }

    public void setMaskReverse(boolean maskReverse) {
        isMaskReverse = maskReverse;
    }

    public boolean isMaskReverse() {
        return isMaskReverse;
    }

    public GLBlendMode getBlandMode() {
        return blandMode;
    }

    public void setBlandMode(GLBlendMode blandMode) {
        this.blandMode = blandMode;
    }

    public PaintX setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public PaintX setProjectiveMode(int projectiveMode) {
        this.projectiveMode = projectiveMode;
        return this;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getBorderMode() {
        return borderMode;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getProjectiveMode() {

        return projectiveMode;
    }

    public void setCanvasCrop(int[] crop) {
        this.cropRect = crop;
    }

    public int[] getCanvasCrop() {
        return cropRect;
    }

    public void setCropBgColor(float r, float g, float b, float a) {
        cropBgColor = new float[4];
        cropBgColor[0] = r;
        cropBgColor[1] = g;
        cropBgColor[2] = b;
        cropBgColor[3] = a;
    }

    public float[] getCropBgColor() {
        return cropBgColor;
    }

    // The names the material renderer sets this paint by.
    public PaintX setMask(boolean mask) {
        setMaskEffect(mask);
        return this;
    }

    public PaintX setMaskInvert(boolean invert) {
        setMaskReverse(invert);
        return this;
    }

    public PaintX setBlendMode(GLBlendMode blendMode) {
        setBlandMode(blendMode);
        return this;
    }

    public GLBlendMode getBlendMode() {
        return getBlandMode();
    }

    public PaintX setClipRect(int[] clipRect) {
        setCanvasCrop(clipRect);
        return this;
    }

    public PaintX setClipColor(float r, float g, float b, float a) {
        setCropBgColor(r, g, b, a);
        return this;
    }
}
