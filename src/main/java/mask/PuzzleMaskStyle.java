/*
 * Draws a mask in the shape of an SVG path. The shape is loaded from svgPath and fitted to the
 * canvas by the first updateShape. transformPath then places it so its box centre sits on center,
 * scaled and rotated there, and drawMask clips it to the canvas and fills or strokes it. Two extra
 * canvas textures redraw a blurred glow (drawPreGlow) and an outline (drawPostStroke) from the
 * same transformed path. Option setters call notifyChange on a real change, which also passes the
 * version to both layers, while setScale and scaleBy call markDirty. Settings are saved to and
 * restored from PuzzleMaskStyleMeo.
 */
package mask;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.player.AppContext;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.PuzzleMaskStyleMeo;

import decor.MaskDecor;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import biz.renvania.ffplayerlibx.materials.utils.SvgPathShape;

public class PuzzleMaskStyle extends MaskStyle {

    /**
     * Paint for the mask itself; updatePaintStyle resets its style, width, caps, joins and dash on
     * every drawMask, and drawMask attaches maskFilter just before drawing.
     */
    protected Paint strokePaint;
    /**
     * Blur set by applyRadius; null when the radius is 0 or less, which leaves the mask edge
     * sharp.
     */
    protected BlurMaskFilter maskFilter;
    protected Matrix rotateMatrix;

    protected float lineWidth;

    /**
     * Size of the loaded shape's bounds, read from svgShape by loadSvgShape; transformPath scales
     * about half of these and updateShape fits them to the canvas.
     */
    protected float svgWidth;
    protected float svgHeight;

    protected String svgPath;

    /**
     * Null until loadSvgShape runs with a non-null svgPath; drawMask and both layer draws return
     * without drawing while it is null.
     */
    protected SvgPathShape svgShape;

    /**
     * Scale used by transformPath; exactly 1,1 is what updateShape takes as not yet fitted.
     */
    protected float scaleDx = 1.0f;
    protected float scaleDy = 1.0f;

    /**
     * Cleared by the first updateShape, so the automatic fit is tried at most once per instance.
     */
    protected boolean needsFit = true;
    protected float baseScale = 1.0f;

    /**
     * Together with roundDash, selects the mask paint in updatePaintStyle: fill, plain stroke or
     * round dashed stroke.
     */
    protected boolean hollowStroke = false;

    protected boolean roundDash = false;

    protected float customStrokeWidth = 8.0f;

    protected float customDashGap = 8.0f;

    protected float minDashLength = 1.0f;

    /**
     * Used only for roundDash: the dash is customStrokeWidth times dashRatio, shortened by
     * dashShrink times the gap, and never below minDashLength.
     */
    protected float dashRatio = 1.5f;

    protected float dashShrink = 0.25f;

    /**
     * Glow on preDrawLayer; the colour's own alpha is scaled by preDrawIntensity and preDrawRadius
     * becomes the blur sigma.
     */
    protected boolean preDrawEnabled = false;

    protected int preDrawColor = Color.BLACK;

    protected float preDrawRadius = 10f;

    protected float preDrawIntensity = 0.5f;

    /**
     * Outline on postDrawLayer with its own colour, width, optional dash and blur.
     */
    protected boolean postDrawEnabled = false;

    protected int postDrawColor = Color.BLACK;

    protected float postDrawWidth = 8f;

    protected boolean postDrawDash = false;

    protected float postDrawDashGap = 8f;

    protected float postDrawDashShrink = 0.25f;

    protected float postDrawBlurRadius = 0f;

    private Canvas2dTexture preDrawLayer;

    private Canvas2dTexture postDrawLayer;

    /**
     * Paint with the CLEAR transfer mode, used to wipe a layer canvas to transparent before each
     * redraw.
     */
    private Paint clearPaint;

    float[] point = new float[2]; // 记录对角线的中点

    Matrix scaleMatrix = new Matrix(); // 动态缩放和移动

    /**
     * Leaves svgPath and svgShape null; copy() builds on this and relies on updateShape to load
     * the shape later from the copied svgPath.
     */
    public PuzzleMaskStyle() {
        initPaint();
        initLayers();
    }

    /**
     * @param maskDecor 蒙版装饰
     * @param svgPath   svg 路径
     */
    public PuzzleMaskStyle(MaskDecor maskDecor, String svgPath) {
        // Paints and layers come from the delegated constructor; loading the shape here sets
        // svgWidth and svgHeight before updateShape uses them for the fit.
        this(maskDecor);
        this.svgPath = svgPath;
        loadSvgShape();
    }

    public PuzzleMaskStyle(MaskDecor maskDecor) {
        super(maskDecor);
        initPaint();
        initLayers();
    }

    /**
     * Example: a 100 by 50 shape whose bounds start at 0,0, scale 2 and center 300,200. The box
     * centre 50,25 stays put under the scale and moves by 250,175 onto 300,200, while corner 0,0
     * goes to -50,-25 and then 200,150. The result is rotated by angle about 300,200. Both
     * matrices and point are fields reset on each call, so drawMask, drawPreGlow and
     * drawPostStroke get the same placement.
     */
    private void transformPath(Path path) {
        rotateMatrix.reset();
        scaleMatrix.reset();

        point[0] = center.x;
        point[1] = center.y;

        //---- path.transform 通过组合矩阵的形式，实现缩放、移动和旋转
        //确定对角线中点（原点）
        float halfWidth = svgWidth * 0.5f;
        float halfHeight = svgHeight * 0.5f;
        //从原点缩放
        scaleMatrix.setTranslate(-svgShape.getLeft(), -svgShape.getTop());
        scaleMatrix.postScale(scaleDx, scaleDy, halfWidth, halfHeight);
        //移动部分
        scaleMatrix.postTranslate(point[0] - halfWidth, point[1] - halfHeight);
        // 旋转部分
        rotateMatrix.setRotate(angle, point[0], point[1]);

        path.transform(scaleMatrix);
        path.transform(rotateMatrix);

    }


    /**
     * A null svgPath returns early and leaves svgShape as it was; otherwise a new shape is built
     * from the app context and loaded, and its size overwrites svgWidth and svgHeight.
     */
    private void loadSvgShape() {
        if (svgPath == null) {
            return;
        }

        svgShape = new SvgPathShape(AppContext.context, svgPath);
        svgShape.load();
        svgWidth = svgShape.getWidth();
        svgHeight = svgShape.getHeight();

    }

    private void initPaint() {
        lineWidth = 1000f;
        rotateMatrix = new Matrix();
        strokePaint = new Paint();
        strokePaint.setAlpha(0);
        strokePaint.setMaskFilter(maskFilter);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeWidth(customStrokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
    }


    @Override
    protected BaseMaskStyleMeo newMemento() {
        PuzzleMaskStyleMeo memento = new PuzzleMaskStyleMeo();
        writeToMemento(memento);
        return memento;
    }

    /**
     * Writes the saved settings, leaving out baseScale, the loaded shape and the layers;
     * restoreFromMemento reads the same fields back.
     */
    protected void writeToMemento(PuzzleMaskStyleMeo memento) {
        memento.setLineWidth(lineWidth);
        memento.setSvgWidth(svgWidth);
        memento.setSvgHeight(svgHeight);
        memento.setSvgPath(svgPath);
        memento.setScaleDx(scaleDx);
        memento.setScaleDy(scaleDy);

        memento.setHollowStrokeEnabled(hollowStroke);
        memento.setRoundDashEnabled(roundDash);

        memento.setCustomStrokeWidth(customStrokeWidth);
        memento.setCustomDashGap(customDashGap);

        // 蒙版前后描边
        memento.setPreDrawEnabled(preDrawEnabled);
        memento.setPreDrawColor(preDrawColor);
        memento.setPreDrawRadius(preDrawRadius);
        memento.setPreDrawIntensity(preDrawIntensity);

        memento.setPostDrawEnabled(postDrawEnabled);
        memento.setPostDrawColor(postDrawColor);
        memento.setPostDrawWidth(postDrawWidth);
        memento.setPostDrawDash(postDrawDash);
        memento.setPostDrawDashGap(postDrawDashGap);
        memento.setPostDrawDashShrinkFactor(postDrawDashShrink);
        memento.setPostDrawBlurRadius(postDrawBlurRadius);
    }

    /**
     * notifyChange is called only when the flag really changes; the paint picks up the flag in
     * updatePaintStyle on the next drawMask.
     */
    public void setRoundDashEnabled(boolean enabled) {
        if (roundDash != enabled) {
            notifyChange();
        }
        roundDash = enabled;
    }

    /**
     * Replaces the scale outright and calls markDirty rather than notifyChange, so the layers'
     * version is not updated here.
     */
    public void setScale(float scaleDx, float scaleDy) {
        this.scaleDx = scaleDx;
        this.scaleDy = scaleDy;
        markDirty();
    }

    /**
     * Neither flag fills the shape with no stroke width. hollowStroke alone strokes with butt caps
     * and miter joins. roundDash, with or without hollowStroke, strokes with round caps and joins
     * and a dash pattern. The path effect is cleared first, so a dash from an earlier call does
     * not carry over.
     */
    protected void updatePaintStyle() {
        strokePaint.setPathEffect(null);
        if (!hollowStroke && !roundDash) {
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setStrokeWidth(0f);
            return;
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Math.max(1f, customStrokeWidth));
        if (roundDash) {
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            // 计算虚线参数，保证不会出现 0 长度，且线与线之间有可视空隙
            float length = Math.max(minDashLength, customStrokeWidth * dashRatio);
            float gap = Math.max(1f, customDashGap);
            float dashOnEffect = Math.max(minDashLength, length - dashShrink * gap);
            strokePaint.setPathEffect(new DashPathEffect(new float[]{dashOnEffect, gap}, 0f));
        } else {
            strokePaint.setStrokeCap(Paint.Cap.BUTT);
            strokePaint.setStrokeJoin(Paint.Join.MITER);
        }
    }

    @Override
    public PuzzleMaskStyle copy() {
        PuzzleMaskStyle copy = new PuzzleMaskStyle();
        copyFieldsTo(copy);
        return copy;
    }

    /**
     * Copies base state through copyStateTo, then this class's settings. svgShape is not copied,
     * so the target loads its own from svgPath in updateShape, and the target keeps the layers its
     * own constructor built.
     */
    protected void copyFieldsTo(PuzzleMaskStyle target) {
        copyStateTo(target);
        target.lineWidth = lineWidth;
        target.svgWidth = svgWidth;
        target.svgHeight = svgHeight;
        target.svgPath = svgPath;
        target.scaleDx = scaleDx;
        target.scaleDy = scaleDy;
        target.baseScale = baseScale;
        target.hollowStroke = hollowStroke;
        target.roundDash = roundDash;
        target.customStrokeWidth = customStrokeWidth;
        target.customDashGap = customDashGap;
        // 蒙版前后描边
        target.preDrawEnabled = preDrawEnabled;
        target.preDrawColor = preDrawColor;
        target.preDrawRadius = preDrawRadius;
        target.preDrawIntensity = preDrawIntensity;
        target.postDrawEnabled = postDrawEnabled;
        target.postDrawColor = postDrawColor;
        target.postDrawWidth = postDrawWidth;
        target.postDrawDash = postDrawDash;
        target.postDrawDashGap = postDrawDashGap;
        target.postDrawDashShrink = postDrawDashShrink;
        target.postDrawBlurRadius = postDrawBlurRadius;
    }

    /**
     * Builds a fresh Path and Paint on each call and returns without drawing while center or the
     * shape is missing or the option is off. The width is at least 1 even though setPostDrawWidth
     * allows 0.
     */
    protected void drawPostStroke(Canvas canvas) {
        if (center == null || svgShape == null || !postDrawEnabled) {
            return;
        }
        Path strokePath = new Path(svgShape.getPath());
        // 将路径变换到目标矩形
        transformPath(strokePath);
        // 创建用于描边的画笔
        Paint pStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        pStroke.setStyle(Paint.Style.STROKE);
        pStroke.setColor(postDrawColor);
        pStroke.setStrokeWidth(Math.max(1f, postDrawWidth));
        pStroke.setStrokeJoin(Paint.Join.ROUND);
        pStroke.setStrokeCap(postDrawDash ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        if (postDrawDash) {
            float gap = Math.max(1f, postDrawDashGap);
            // 近似 ROUND 样式下的计算方式，略微应用缩减
            float dashLen = Math.max(1f, pStroke.getStrokeWidth() * 2f) * (1f - Math.max(0f, Math.min(1f, postDrawDashShrink)));
            pStroke.setPathEffect(new DashPathEffect(new float[]{dashLen, gap}, 0f));
        } else {
            pStroke.setPathEffect(null);
        }
        // A radius of 0, which setPostDrawBlurRadius gives for negative input, draws the outline
        // unblurred.
        if (postDrawBlurRadius > 0f) {
            pStroke.setMaskFilter(new BlurMaskFilter(postDrawBlurRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            pStroke.setMaskFilter(null);
        }
        canvas.drawPath(strokePath, pStroke);
    }

    /**
     * Draws nothing for a null canvas, a disabled option, a radius of 0 or less, a missing center
     * or shape, or an intensity of 0.
     */
    protected void drawPreGlow(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (!preDrawEnabled || preDrawRadius <= 0f || center == null || svgShape == null) {
            return;
        }
        Path glowPath = new Path(svgShape.getPath());
        transformPath(glowPath);
        // 颜色强度：使用颜色自身的 alpha 乘以 intensity，并限制范围
        int baseA = (preDrawColor >>> 24) & 0xFF;
        float finalAlpha = Math.max(0f, Math.min(1f, preDrawIntensity));
        if (finalAlpha <= 0f) {
            return;
        }
        int finalA = Math.max(0, Math.min(255, Math.round(baseA * finalAlpha)));
        int color = (finalA << 24) | (preDrawColor & 0x00FFFFFF);
        // With radius 10 and intensity 0.5, sigma is 10 and the stroke width is max(1, 10 * 2 *
        // 0.5) = 10, so a lower intensity narrows the stroke as well as fading it.
        float sigma = Math.max(0.5f, preDrawRadius);
        float strokeWidth = Math.max(1f, sigma * 2f * finalAlpha);

        // 先画描边外发光
        Paint pStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        pStroke.setStyle(Paint.Style.STROKE);
        pStroke.setColor(color);
        pStroke.setStrokeWidth(strokeWidth);
        pStroke.setMaskFilter(new BlurMaskFilter(sigma, BlurMaskFilter.Blur.NORMAL));
        // The blurred stroke spreads the glow past the outline and the blurred fill covers the
        // inside, both in the same colour.
        canvas.drawPath(glowPath, pStroke);

        // 再画填充外发光
        Paint pFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        pFill.setStyle(Paint.Style.FILL);
        pFill.setColor(color);
        pFill.setMaskFilter(new BlurMaskFilter(sigma, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(glowPath, pFill);
    }

    public float getCustomDashGap() {
        return customDashGap;
    }

    public float getCustomStrokeWidth() {
        return customStrokeWidth;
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

    public float getPostDrawDashShrink() {
        return postDrawDashShrink;
    }

    public float getPostDrawWidth() {
        return postDrawWidth;
    }

    public Canvas2dTexture getPostDrawLayer() {
        return postDrawLayer;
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

    public Canvas2dTexture getPreDrawLayer() {
        return preDrawLayer;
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

    public String getSvgPath() {
        return svgPath;
    }

    public float getSvgWidth() {
        return svgWidth;
    }

    /**
     * Creates two virtual canvas textures that get their render context from RenderManager through
     * a supplier. copy() gets its own pair because its constructor runs this again.
     */
    protected void initLayers() {
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        preDrawLayer = new Canvas2dTextureVir(() -> RenderManager.getInstance().getRenderContext());
        // Each callback wipes the canvas with clearPaint before drawing, so a redraw does not
        // stack on the previous content.
        preDrawLayer.setCanvasCallBack(canvas -> {
            canvas.drawPaint(clearPaint);
            drawPreGlow(canvas);
        });
        postDrawLayer = new Canvas2dTextureVir(() -> RenderManager.getInstance().getRenderContext());
        postDrawLayer.setCanvasCallBack(canvas -> {
            canvas.drawPaint(clearPaint);
            drawPostStroke(canvas);
        });
    }

    /**
     * Returns copy(), so a clone gets new layers and loads its shape itself instead of sharing
     * them.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public boolean hasPostDrawLayer() {
        return postDrawLayer != null;
    }

    public boolean hasPreDrawLayer() {
        return preDrawLayer != null;
    }

    public boolean isHollowStrokeEnabled() {
        return hollowStroke;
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
        return roundDash;
    }

    /**
     * Multiplies the current scale, so two calls with 2 give 4; like setScale, it calls only
     * markDirty.
     */
    public void scaleBy(float multiplicativeDx, float multiplicativeDy) {
        scaleDx *= multiplicativeDx;
        scaleDy *= multiplicativeDy;
        markDirty();
    }

    /**
     * Resets the scale to 1,1 so that the fit in updateShape multiplies by the new value. Once the
     * first updateShape has cleared needsFit, the value is stored but the scale stays 1,1.
     */
    public void setBaseScale(float value) {
        baseScale = value;
        scaleDx = 1f;
        scaleDy = 1f;
    }

    /**
     * The blur sigma is 170 times the radius, so 0.1 gives 17; drawMask attaches it to strokePaint
     * on the next draw.
     */
    @Override
    protected void applyRadius(float radius) {
        if (radius > 0) {
            maskFilter = new BlurMaskFilter(radius * 170f, BlurMaskFilter.Blur.NORMAL);
        } else {
            maskFilter = null;
        }
    }

    /**
     * Gaps below 1 become 1, and notifyChange runs only when the clamped value differs.
     */
    public void setDashGap(float dashGap) {
        float newGap = Math.max(1f, dashGap);
        if (customDashGap != newGap) {
            customDashGap = newGap;
            notifyChange();
        }
    }

    /**
     * The fit runs only on the first call and only while the scale is exactly 1,1, so a scale set
     * by setScale or restored from a memento is kept. Example: a 1080 by 1920 canvas and a 200 by
     * 100 shape give 1080 / 200 = 5.4, and with baseScale 0.8 a scale of 4.32 on both axes, which
     * keeps the aspect ratio.
     */
    @Override
    protected void updateShape(PlayTime playTime) {
        if (needsFit) {

            //初始化Scale值
            if (scaleDx == 1.0f && scaleDy == 1.0f) {
                float scale = Math.min(height, width) / Math.max(svgHeight, svgWidth);
                scaleDx *= scale;
                scaleDy *= scale;
                scaleDx *= baseScale;
                scaleDy *= baseScale;
            }
            needsFit = false;
        }

        // Loads the shape for instances that have svgPath but no shape, such as copies. This runs
        // after the fit, which therefore uses the svgWidth and svgHeight already held.
        if (svgShape == null && svgPath != null) {
            loadSvgShape();
        }
    }


    /**
     * Widths below 1 become 1; the paint takes the new width through updatePaintStyle when
     * drawMask next runs.
     */
    public void setCustomStrokeWidth(float customStrokeWidth) {
        float newWidth = Math.max(1f, customStrokeWidth);
        if (this.customStrokeWidth != newWidth) {
            notifyChange();
        }
        this.customStrokeWidth = newWidth;
    }

    public void setHollowStrokeEnabled(boolean enabled) {
        if (hollowStroke != enabled) {
            notifyChange();
        }
        hollowStroke = enabled;
    }

    /**
     * Negative radii become 0, which drawPostStroke treats as no blur.
     */
    public void setPostDrawBlurRadius(float value) {
        float newVal = Math.max(0f, value);
        if (Float.compare(postDrawBlurRadius, newVal) == 0) {
            return;
        }
        postDrawBlurRadius = newVal;
        notifyChange();
    }

    /**
     * After the base class has run, its current version is copied to both layers. The null checks
     * cover calls made before initLayers has run in the constructor.
     */
    @Override
    protected void notifyChange() {
        super.notifyChange();
        if (preDrawLayer != null) {
            preDrawLayer.setVersion(version);
        }
        if (postDrawLayer != null) {
            postDrawLayer.setVersion(version);
        }
    }

    public void setPostDrawColor(int postDrawColor) {
        if (this.postDrawColor == postDrawColor) {
            return;
        }
        this.postDrawColor = postDrawColor;
        notifyChange();
    }

    /**
     * updatePaintStyle runs before the null check, so the paint is current even when nothing is
     * drawn. A fresh copy of the loaded path is transformed each time, so svgShape's own path
     * keeps its original coordinates.
     */
    @Override
    protected void drawMask(Canvas canvas) {
        updatePaintStyle();
        if (center == null || svgShape == null) {
            return;
        }
        strokePaint.setMaskFilter(maskFilter);
        Path shapePath = new Path(svgShape.getPath());
        // 将路径变换到目标矩形
        transformPath(shapePath);
        // Intersecting with the canvas rectangle keeps only the part of the shape on the canvas.
        // In the stroke styles the outline therefore also runs along the canvas edge where the
        // shape crosses it.
        RectF rect = new RectF(0, 0, width, height);
        Path rectPath = new Path();
        rectPath.addRect(rect, Path.Direction.CCW);
        rectPath.op(shapePath, Path.Op.INTERSECT);
        canvas.drawPath(rectPath, strokePaint);
    }

    public void setPostDrawDash(boolean postDrawDash) {
        if (this.postDrawDash == postDrawDash) {
            return;
        }
        this.postDrawDash = postDrawDash;
        notifyChange();
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);

        // The base state is restored for any memento type; only a PuzzleMaskStyleMeo sets this
        // class's fields.
        if (!(memento instanceof PuzzleMaskStyleMeo)) {
            return;
        }

        PuzzleMaskStyleMeo puzzle = (PuzzleMaskStyleMeo) memento;

        lineWidth = puzzle.getLineWidth();
        // When the path differs, loadSvgShape overwrites these sizes from the new shape, so the
        // stored values last only while the same path is kept.
        svgWidth = puzzle.getSvgWidth();
        svgHeight = puzzle.getSvgHeight();
        String restoredPath = puzzle.getSvgPath();
        boolean otherSvg = svgPath == null ? restoredPath != null : !svgPath.equals(restoredPath);
        svgPath = restoredPath;
        // Another svg path loads its own shape in place of the one drawn so far.
        if (otherSvg) {
            loadSvgShape();
        }

        // A zero scale in the memento keeps the current value, so the shape is not collapsed to
        // nothing.
        if (puzzle.getScaleDx() != 0f) {
            scaleDx = puzzle.getScaleDx();
        }
        if (puzzle.getScaleDy() != 0f) {
            scaleDy = puzzle.getScaleDy();
        }

        hollowStroke = puzzle.isHollowStrokeEnabled();
        roundDash = puzzle.isRoundDashEnabled();

        customStrokeWidth = puzzle.getCustomStrokeWidth();

        customDashGap = puzzle.getCustomDashGap();

        // 蒙版前后描边
        preDrawEnabled = puzzle.isPreDrawEnabled();
        preDrawColor = puzzle.getPreDrawColor();
        preDrawRadius = puzzle.getPreDrawRadius();
        preDrawIntensity = puzzle.getPreDrawIntensity();

        postDrawEnabled = puzzle.isPostDrawEnabled();
        postDrawColor = puzzle.getPostDrawColor();
        postDrawWidth = puzzle.getPostDrawWidth();
        postDrawDash = puzzle.isPostDrawDash();
        postDrawDashGap = puzzle.getPostDrawDashGap();
        postDrawDashShrink = puzzle.getPostDrawDashShrinkFactor();
        postDrawBlurRadius = puzzle.getPostDrawBlurRadius();

        // Brings strokePaint in line with the restored flags.
        updatePaintStyle();
    }


    /**
     * Negative gaps become 0 here; drawPostStroke raises the gap to at least 1 when drawing.
     */
    public void setPostDrawDashGap(float postDrawDashGap) {
        float newVal = Math.max(0f, postDrawDashGap);
        if (Float.compare(this.postDrawDashGap, newVal) == 0) {
            return;
        }
        this.postDrawDashGap = newVal;
        notifyChange();
    }

    /**
     * Clamped to 0..1; at 1, the dash length in drawPostStroke becomes 0.
     */
    public void setPostDrawDashShrink(float value) {
        float newVal = Math.max(0f, Math.min(1f, value));
        if (Float.compare(postDrawDashShrink, newVal) == 0) {
            return;
        }
        postDrawDashShrink = newVal;
        notifyChange();
    }

    public void setPostDrawEnabled(boolean enabled) {
        if (this.postDrawEnabled == enabled) {
            return;
        }
        this.postDrawEnabled = enabled;
        notifyChange();
    }

    public void setPostDrawWidth(float value) {
        float newVal = Math.max(0f, value);
        if (Float.compare(postDrawWidth, newVal) == 0) {
            return;
        }
        postDrawWidth = newVal;
        notifyChange();
    }

    public void setPreDrawColor(int preDrawColor) {
        if (this.preDrawColor == preDrawColor) {
            return;
        }
        this.preDrawColor = preDrawColor;
        notifyChange();
    }

    public void setPreDrawEnabled(boolean enabled) {
        if (this.preDrawEnabled == enabled) {
            return;
        }
        this.preDrawEnabled = enabled;
        notifyChange();
    }

    /**
     * Clamped to 0..1; at 0, drawPreGlow returns without drawing.
     */
    public void setPreDrawIntensity(float value) {
        float newVal = Math.max(0f, Math.min(1f, value));
        if (Float.compare(preDrawIntensity, newVal) == 0) {
            return;
        }
        preDrawIntensity = newVal;
        notifyChange();
    }

    /**
     * At 0, drawPreGlow returns without drawing; a small positive radius such as 0.2 is raised to
     * a sigma of 0.5 there.
     */
    public void setPreDrawRadius(float value) {
        float newVal = Math.max(0f, value);
        if (Float.compare(preDrawRadius, newVal) == 0) {
            return;
        }
        preDrawRadius = newVal;
        notifyChange();
    }
}
