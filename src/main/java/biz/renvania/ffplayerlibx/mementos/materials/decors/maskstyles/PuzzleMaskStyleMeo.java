/*
 * Stores the settings of an SVG-based puzzle mask: the SVG path and its size, stretch factors,
 * stroke and dash values, and two optional extra drawing passes, a pre-draw and a post-draw. Each
 * pass is off by default and keeps its own color, size and strength values, which stay stored
 * whether or not the pass is enabled. DrawingMaskStyleMeo and TextMaskStyleMeo extend this class,
 * so they inherit all of these fields while building other style types.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import android.graphics.Color;

import mask.MaskStyle;
import mask.PuzzleMaskStyle;

/**
 * 拼图备忘录
 *
 */
public class PuzzleMaskStyleMeo extends BaseMaskStyleMeo {
    private static final long serialVersionUID = 1L;

    // svg拼图
    private String svgPath; // svg路径
    /**
     * lineWidth, svgWidth and svgHeight start at 0 until set, unlike the stretch factors below.
     */
    private float lineWidth; // 线条宽度
    private float svgWidth; // svg的宽度
    private float svgHeight; // svg高度

    /**
     * Both stretch factors start at 1, while most other floats in this class start at 0. scaleDy
     * is the vertical counterpart of scaleDx.
     */
    private float scaleDx = 1f; // 拉伸比例x
    private float scaleDy = 1f; // y

    /**
     * These three values and the two flags below are protected, so subclasses can read them
     * directly. The remaining fields are private and reached only through accessors.
     */
    protected float customStrokeWidth; // 切割后的线宽
    protected float customDashGap; // 画虚线的间隔
    protected float minDashOn; // 虚线需要长度

    protected boolean hollowStrokeEnabled = false; // 是否镂空边缘
    protected boolean roundDashEnabled = false; // 圆形的虚线

    // MaskStyle-- PreDraw 1. 预绘制
    private boolean preDrawEnabled = false; // 启用预绘制
    /**
     * The pre-draw defaults are black, radius 10 and intensity 0.5. They stay stored while
     * preDrawEnabled is false, and setting that flag does not reset them.
     */
    private int preDrawColor = Color.BLACK; // 预绘制颜色
    private float preDrawRadius = 10.0f; // 预绘制半径
    private float preDrawIntensity = 0.5f; // 预绘制强度

    // MaskStyle-- PostDraw 2. 后绘制
    private boolean postDrawEnabled = false; // 启用后绘制
    /**
     * The post-draw defaults are black, width 8, a solid line, dash gap 8 and shrink factor 0.25.
     * The gap and shrink factor are kept even while postDrawDash is false.
     */
    private int postDrawColor = Color.BLACK; // 后绘制颜色
    private float postDrawWidth = 8.0f; // 后绘制线宽
    private boolean postDrawDash = false; // 后绘制为虚线
    private float postDrawDashGap = 8f; // 后绘制虚线间隔
    private float postDrawDashShrinkFactor = 0.25f; // 虚线收缩系数

    /**
     * Defaults to 0, unlike the other post-draw sizes, which start at 8.
     */
    private float postDrawBlurRadius = 0.0f; // 后绘制模糊程度

    public PuzzleMaskStyleMeo() {
    }

    public float getCustomDashGap() {
        return customDashGap;
    }

    public float getCustomStrokeWidth() {
        return customStrokeWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getMinDashOn() {
        return minDashOn;
    }

    public float getPostDrawBlurRadius() {
        return postDrawBlurRadius;
    }

    public int getPostDrawColor() {
        return postDrawColor;
    }

    public float getPostDrawDashGap() {
        return postDrawDashGap;
    }

    public float getPostDrawDashShrinkFactor() {
        return postDrawDashShrinkFactor;
    }

    public float getPostDrawWidth() {
        return postDrawWidth;
    }

    public int getPreDrawColor() {
        return preDrawColor;
    }

    public float getPreDrawIntensity() {
        return preDrawIntensity;
    }

    public float getPreDrawRadius() {
        return preDrawRadius;
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }

    public float getSvgHeight() {
        return svgHeight;
    }

    /**
     * Null until set, and nothing here checks that the path points to an existing file.
     */
    public String getSvgPath() {
        return svgPath;
    }

    public float getSvgWidth() {
        return svgWidth;
    }

    public boolean isHollowStrokeEnabled() {
        return hollowStrokeEnabled;
    }

    public boolean isPostDrawDash() {
        return postDrawDash;
    }

    public boolean isPostDrawEnabled() {
        return postDrawEnabled;
    }

    public boolean isPreDrawEnabled() {
        return preDrawEnabled;
    }

    public boolean isRoundDashEnabled() {
        return roundDashEnabled;
    }

    public void setCustomDashGap(float customDashGap) {
        this.customDashGap = customDashGap;
    }

    public void setCustomStrokeWidth(float customStrokeWidth) {
        this.customStrokeWidth = customStrokeWidth;
    }

    public void setHollowStrokeEnabled(boolean hollowStrokeEnabled) {
        this.hollowStrokeEnabled = hollowStrokeEnabled;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setMinDashOn(float minDashOn) {
        this.minDashOn = minDashOn;
    }

    public void setPostDrawBlurRadius(float postDrawBlurRadius) {
        this.postDrawBlurRadius = postDrawBlurRadius;
    }

    public void setPostDrawColor(int postDrawColor) {
        this.postDrawColor = postDrawColor;
    }

    public void setPostDrawDash(boolean postDrawDash) {
        this.postDrawDash = postDrawDash;
    }

    public void setPostDrawDashGap(float postDrawDashGap) {
        this.postDrawDashGap = postDrawDashGap;
    }

    public void setPostDrawDashShrinkFactor(float postDrawDashShrinkFactor) {
        this.postDrawDashShrinkFactor = postDrawDashShrinkFactor;
    }

    public void setPostDrawEnabled(boolean postDrawEnabled) {
        this.postDrawEnabled = postDrawEnabled;
    }

    public void setPostDrawWidth(float postDrawWidth) {
        this.postDrawWidth = postDrawWidth;
    }

    public void setPreDrawColor(int preDrawColor) {
        this.preDrawColor = preDrawColor;
    }

    public void setPreDrawEnabled(boolean preDrawEnabled) {
        this.preDrawEnabled = preDrawEnabled;
    }

    public void setPreDrawIntensity(float preDrawIntensity) {
        this.preDrawIntensity = preDrawIntensity;
    }

    public void setPreDrawRadius(float preDrawRadius) {
        this.preDrawRadius = preDrawRadius;
    }

    public void setRoundDashEnabled(boolean roundDashEnabled) {
        this.roundDashEnabled = roundDashEnabled;
    }

    /**
     * Any value is accepted, including zero or negative stretch.
     */
    public void setScaleDx(float scaleDx) {
        this.scaleDx = scaleDx;
    }

    public void setScaleDy(float scaleDy) {
        this.scaleDy = scaleDy;
    }

    public void setSvgHeight(float svgHeight) {
        this.svgHeight = svgHeight;
    }

    public void setSvgPath(String svgPath) {
        this.svgPath = svgPath;
    }

    public void setSvgWidth(float svgWidth) {
        this.svgWidth = svgWidth;
    }

    /**
     * Returns a new PuzzleMaskStyle; both subclasses shown override this to return their own style
     * types.
     */
    @Override
    public MaskStyle instanceMaskStyle() {
        return new PuzzleMaskStyle();
    }
}
