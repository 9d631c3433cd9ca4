/*
 * Abstract base for one collage cell. It keeps the cell's rectangle in layout coordinates, maps it
 * into a 2000-unit square in which the parent layout is centred, and derives blur, corner and
 * padding settings from the owning LayoutMaterial. The cell is painted into its own
 * Canvas2dTexture: the texture's size is computed on demand from the view size and the parent's
 * child count, and its content comes from drawSpace, which clears the canvas and then calls the
 * subclass's onDrawSpace. setSpaceMaterial must run before any shape update or size request,
 * because updateMaterialShape and provideTexSize read the space material without a null check.
 * Every change flows through updateMaterialShape, which ends in pushFrame to redraw, and state
 * round-trips through createMemento and restoreFromMemento.
 */
package biz.renvania.ffplayerlibx.collage;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.TextureSizeProvider;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.utils.MementosUtils;

import java.util.UUID;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;

import mobi.alriro.lib.collage.core.LayoutBase;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;

/**
 * 拼图空间样式
 */
public abstract class SpaceStyle implements LayoutBase, ObjectOriginator {
    // 圆角比例
    protected float roundScale;
    // 模糊半径
    protected float blurRadius;

    /**
     * Space material this style draws for; its parent decides the layout settings and the shape
     * that receives the mapped rectangle.
     */
    protected SpaceMaterial spaceMaterial;
    protected LayoutMaterial layoutMaterial;
    /**
     * Non-null exactly while the layout has a non-zero blur radius, and getGLDrawShape uses that
     * to pick the enlarged blurShape.
     */
    protected BlurMaskFilter spaceBlurFilter;
    // 裁剪遮罩画笔
    protected Paint clipPaint;
    // 清空画布的画笔
    private final Paint clearPaint;

    //空间画笔
    protected Paint paddingPaint;

    /**
     * Cell rectangle in layout coordinates; setLocationRect copies into it, and clone gives each
     * copy its own instance.
     */
    protected RectF layoutLocation;

    /**
     * 32 characters: a random UUID with its hyphens removed; restoreFromMemento replaces it with
     * the saved id.
     */
    protected String id;

    //是否自由调整比例
    private boolean isFreedomLocation;

    // 将布局坐标平移到形状坐标的矩阵
    private final Matrix normMatrix = new Matrix();

    /**
     * Kept as a field so that getSpaceTextureSize reads the same size source that the texture
     * uses.
     */
    private TextureSizeProvider texSizeCallback;

    // 模糊的自定义扩展
    protected GravityRectShape blurShape;
    /**
     * Reused scratch rectangle holding the shape rectangle grown for blur, so no RectF is
     * allocated on each update.
     */
    protected RectF blurShapeRect;

    // 空间纹理
    private Canvas2dTexture clipTexture;

    /**
     * Create style
     */
    public SpaceStyle() {
        this.id = UUID.randomUUID().toString().replaceAll("-", "");
        this.layoutLocation = new RectF();
        // Shifts layout coordinates by -1000 on both axes before updateMaterialShape adds the
        // centring offset.
        this.normMatrix.postTranslate(-1000f, -1000f);

        this.clipPaint = new Paint();
        this.clipPaint.setStyle(Paint.Style.FILL);
        this.clipPaint.setAlpha(0);
        this.clipPaint.setColor(Color.BLACK);
        this.clipPaint.setAntiAlias(true);

        clearPaint = new Paint();
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint.setXfermode(mode);

        // Stroke paint with DST_OUT that erases the destination wherever it draws; the width of
        // 100 is replaced by updateSpacePadding.
        this.paddingPaint = new Paint();
        this.paddingPaint.setStyle(Paint.Style.STROKE);
        paddingPaint.setColor(Color.BLACK);
        paddingPaint.setStrokeWidth(100);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paddingPaint.setXfermode(xfermode);
        paddingPaint.setAntiAlias(true);

        texSizeCallback = this::provideTexSize;
        // The texture asks for its size through the callback whenever it needs it, so the size
        // follows later changes to the parent's child count and to the view size.
        Canvas2dTextureVir canvasLayer = new Canvas2dTextureVir(texSizeCallback::getTextureSize);
        // Auto-clear is off because drawSpace clears the canvas itself with clearPaint before each
        // paint.
        canvasLayer.setAutoClear(false);//空间纹理不自动清理
        canvasLayer.setCanvasCallBack(this::drawSpace);
        clipTexture = canvasLayer;

        blurShape = new GravityRectShape(1000, 1000);
        blurShapeRect = new RectF();
    }

    /**
     * 提供空间纹理的大小
     *
     * @return 纹理尺寸
     */
    private Point provideTexSize() {
        // Without a parent the plain view size is used; with one, the texture shrinks as the
        // layout holds more cells.
        if (spaceMaterial.getParent() != null) {
            //添加纹理的尺寸算法
            Point viewSize = RenderManager.getInstance().getViewSize();
            Point texSize = new Point();
            //当前空间占整个画布的比例
            int childSize = Math.round(spaceMaterial.getParent().getChildSize());
            if(childSize == 0){
                texSize.x = texSize.y = viewSize.x;
            }else {
                // Square side from the view area shared among the cells, plus 20% and capped at
                // the view width. Example: view 1080x1920 with 4 children gives sqrt(518400) =
                // 720, times 1.2 = 864, so the texture is 864x864.
                int px = (int) Math.round(Math.sqrt((double) (viewSize.x * viewSize.y) / childSize) * 1.2f);
                if (px > viewSize.x) {
                    px = viewSize.x;
                }
                texSize.x = texSize.y = px;
            }
            // Also stores the computed size as the RenderManager view size before returning it.
            RenderManager.getInstance().setViewSize(texSize);
            return texSize;
        } else {
            return RenderManager.getInstance().getViewSize();
        }
    }

    /**
     * 计算与另一布局的中心距离
     */
    public abstract float centreDistance(LayoutBase layout);

    /**
     * 空间是否被裁剪
     *
     * @return true 空间样式被裁剪
     */
    public abstract boolean isClipSpace();

    /**
     * 更新素材形状时回调
     */
    public abstract void onUpdateMaterialShape();

    /**
     * Make some data from style path and then can be drawing
     */
    public void updateMaterialShape() {
        // Works on a copy so layoutLocation itself stays in layout coordinates.
        RectF rectF = new RectF(layoutLocation);
        normMatrix.mapRect(rectF);
        BaseMaterial parent = spaceMaterial.getParent();
        float padding = 0.0f;
        if (layoutMaterial != null) {
            padding = layoutMaterial.getLayoutPadding();
        }
        if (parent instanceof LayoutMaterial) {
            LayoutMaterial materialParent = (LayoutMaterial) parent;
            // The shape rectangle is left unchanged while the parent reports space drawing, but
            // the blur, corner, padding and redraw steps below still run.
            if (!materialParent.isSpaceDrawing()) {
                float parentWidth = parent.getShapeWidth();
                float parentHeight = parent.getShapeHeight();

                Matrix matrix = new Matrix();
                // Centres the parent box in the 2000-unit square and insets by the layout padding.
                // Example: layout rect (1000,1000,1500,1500) becomes (0,0,500,500) after
                // normMatrix; with a parent width and height of 1600 and a padding of 10, tx = ty
                // = 210, which gives (210,210,710,710).
                float tx = (2000 - parentWidth) / 2f + padding;
                float ty = (2000 - parentHeight) / 2f + padding;
                matrix.setTranslate(tx, ty);
                //再将坐标偏移到中心
                matrix.mapRect(rectF);

                // Hook that lets subclasses adjust the mapped rectangle before it is handed to the
                // shape.
                onUpdateShapeRect(rectF);

                VertexShape vertexShape = spaceMaterial.getShape();
                if (vertexShape instanceof GravityRectShape) {
                    ((GravityRectShape) vertexShape).setRect(rectF);
                }

                //模糊扩展
                if (materialParent.getSpaceBlurRadius() != 0) {
                    // Grows the blur shape by twice the blur radius on every side. Example: radius
                    // 15 turns (210,210,710,710) into (180,180,740,740).
                    blurShapeRect.set(rectF);
                    blurShapeRect.left -= materialParent.getSpaceBlurRadius() * 2;
                    blurShapeRect.top -= materialParent.getSpaceBlurRadius() * 2;
                    blurShapeRect.right += materialParent.getSpaceBlurRadius() * 2;
                    blurShapeRect.bottom += materialParent.getSpaceBlurRadius() * 2;
                    blurShape.setRect(blurShapeRect);
                } else {
                    blurShape.setRect(rectF);
                }

            }
        }

        // Blur is computed first and pushFrame runs last, so the redraw sees the new filter,
        // corner ratio and stroke width.
        updateBlurRadius();
        updateRoundScale();
        spaceMaterial.notifyUpdateShape();
        onUpdateMaterialShape();
        updateSpacePadding();
        pushFrame();
    }

    protected void onUpdateShapeRect(RectF rectF) {
        //Nothing
    }

    /**
     * 绘制空间
     *
     * @param canvas 画布
     */
    public abstract void onDrawSpace(Canvas canvas);

    /**
     * 绘制空间
     *
     * @param canvas 画布
     */
    public void drawSpace(Canvas canvas) {
        //clear canvas
        canvas.drawPaint(clearPaint);
        // drawSpace is registered as the texture's canvas callback in the constructor, so
        // subclasses only paint and never clear.
        onDrawSpace(canvas);
    }

    /**
     * 获取空间纹理
     *
     * @return 空间纹理
     */
    public Canvas2dTexture getClipTexture() {
        return clipTexture;
    }

    /**
     * 获取渲染用的空间形状
     *
     * @return 空间形状
     */
    public VertexShape getGLDrawShape() {
        // While blur is active the enlarged rectangle is drawn, which leaves the blurred edge room
        // beyond the cell.
        if (spaceBlurFilter != null) {
            return blurShape;
        }
        return spaceMaterial.getShape();
    }

    /**
     * 获取选中虚线框的路径
     *
     * @return 选中框路径
     */
    public abstract Path getSelectPath();

    /**
     * 获取空间帧ID
     */
    public String getId() {
        return id;
    }

    /**
     * 获取模板布局
     */
    public LayoutMaterial getLayoutMaterial() {
        return layoutMaterial;
    }

    @Override
    public void getLocationRect(RectF rectF) {
        rectF.set(layoutLocation);
    }

    /**
     * 获取样式的路径
     *
     * @return 样式路径
     */
    public abstract Path getStylePath();

    /**
     * @return 空间纹理的尺寸
     */
    public Point getSpaceTextureSize() {
        return texSizeCallback.getSize();
    }

    /**
     * 是否自由调整比例
     *
     * @return true自由调整比例
     */
    public boolean isFreedomLocation() {
        return isFreedomLocation;
    }

    /**
     * 推送一个新的帧
     */
    public void pushFrame() {
        // Stamps the update with the current time so the texture repaints through drawSpace; any
        // decoration on the space material is asked to redraw as well.
        clipTexture.requestUpdate(System.currentTimeMillis());
        if (spaceMaterial != null) {
            SpaceDrawDecorate decorate = spaceMaterial.getDecorate();
            if (decorate != null) {
                decorate.pushFrame();
            }
        }
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored and leaves the style unchanged.
        if (!(memento instanceof BaseSpaceStyleMeo)) {
            return;
        }
        BaseSpaceStyleMeo baseSpaceStyleMeo = (BaseSpaceStyleMeo) memento;
        // Only fields are set here; the shape, blur filter and texture are not recomputed by this
        // method.
        id = baseSpaceStyleMeo.getMaterialId();
        blurRadius = baseSpaceStyleMeo.getBlurRadius();
        if (layoutLocation != null) {
            layoutLocation = new RectF();
        }
        // 根据串的值设置RectF的位置
        MementosUtils.setRectFFromShortString(layoutLocation, baseSpaceStyleMeo.getLayoutLocation());
        isFreedomLocation = baseSpaceStyleMeo.isFreedomLocation();
        roundScale = baseSpaceStyleMeo.getRoundScale();
    }

    /**
     * 按坐标缩放空间
     *
     * @param x x坐标
     * @param y y坐标
     */
    public abstract void scalingToXY(float x, float y);

    /**
     * 空间是否包含该点
     *
     * @param x x坐标
     * @param y y坐标
     * @return true 包含该点
     */
    public abstract boolean contains(float x, float y);

    /**
     * 设置是否自由调整比例
     *
     * @param freedomLocation true自由调整比例
     */
    public void setFreedomLocation(boolean freedomLocation) {
        isFreedomLocation = freedomLocation;
    }

    /**
     * 设置空间模板
     *
     * @param layoutMaterial 空间模板
     */
    public void setLayoutMaterial(LayoutMaterial layoutMaterial) {
        this.layoutMaterial = layoutMaterial;
    }

    /**
     * 设置空间位置
     *
     * @param rectF 空间位置容器
     */
    @Override
    public void setLocationRect(RectF rectF) {
        this.layoutLocation.set(rectF);
        updateMaterialShape();
    }

    /**
     * 设置空间素材
     *
     * @param spaceMaterial 空间素材
     */
    public void setSpaceMaterial(SpaceMaterial spaceMaterial) {
        // Adopts the parent as layout material only when it is a LayoutMaterial; otherwise
        // layoutMaterial keeps its earlier value.
        this.spaceMaterial = spaceMaterial;
        BaseMaterial parent = spaceMaterial.getParent();
        if (parent instanceof LayoutMaterial) {
            layoutMaterial = (LayoutMaterial) parent;
        }
    }

    /**
     * 更新模糊
     */
    public void updateBlurRadius() {
        //判断是否需要应用模糊
        if (layoutMaterial != null) {
            // Nothing changes when layoutMaterial is null, so earlier filter and radius values
            // stay in place.
            float blurRadius = layoutMaterial.getSpaceBlurRadius();
            //需要模糊
            if (blurRadius != 0) {
                //计算从打印比例到显示比例的半径倍率
                float drawScale = spaceMaterial.getInteriorWidth() / spaceMaterial.getShapeWidth();
                //空间内部尺寸
                float spaceBrushWidth = spaceMaterial.getInteriorWidth();
                float spaceBrushHeight = spaceMaterial.getInteriorHeight();
                //空间防止，避免模糊过度
                float spaceSize = Math.min(spaceBrushWidth, spaceBrushHeight);
                float maxBlur = spaceSize * 0.25f;
                // Half the scaled radius, capped at a quarter of the smaller interior side.
                // Example: radius 40, interior 500x400, shape width 1000 gives a drawScale of 0.5
                // and a mask of 10 (the cap is 100), and blurRadius becomes 20.
                float maskBlur = blurRadius * 0.5f * drawScale;
                if (maskBlur > maxBlur) {
                    maskBlur = maxBlur;
                }
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(maskBlur, BlurMaskFilter.Blur.NORMAL);
                //设置遮罩模糊
                this.spaceBlurFilter = blurMaskFilter;
                // The same filter softens both the clip mask and the padding stroke, so their
                // edges blur alike.
                this.clipPaint.setMaskFilter(blurMaskFilter);
                paddingPaint.setMaskFilter(blurMaskFilter);
                this.blurRadius = blurRadius * drawScale;
            } else {
                spaceBlurFilter = null;
                clipPaint.setMaskFilter(null);
                paddingPaint.setMaskFilter(null);
                this.blurRadius = 0;
            }
        }
    }

    /**
     * 更新圆角比例
     */
    public void updateRoundScale() {
        //设置圆角比例
        if (layoutMaterial != null) {
            // Stores the corner as a fraction of the 2000-unit square. Example: a round of 200
            // gives 0.1.
            roundScale = layoutMaterial.getSpaceRound() / 2000.0f;
        }
    }

    /**
     * 更新空间边距画笔的粗细
     */
    public void updateSpacePadding() {
        //计算空间的画笔粗细
        float spacePadding = 0;
        if (layoutMaterial != null) {
            // A stroke is centred on its path, so doubling makes each side of the stroke as wide
            // as the padding. Example: padding 10 with a drawScale of 0.5 gives a width of 10.
            spacePadding = layoutMaterial.getSpacePadding() * 2;
            //计算从打印比例到显示比例的粗细
            float drawScale = spaceMaterial.getInteriorWidth() / spaceMaterial.getShapeWidth();
            spacePadding *= drawScale;
        }
        // With no layout material the width becomes 0.
        paddingPaint.setStrokeWidth(spacePadding);
    }

    @Override
    public SpaceStyle clone() {
        // The subclass builds the instance; only the roundness, blur, location and freedom flag
        // are copied here, and the location is copied into a new RectF.
        SpaceStyle style = onClone();
        style.roundScale = roundScale;
        style.blurRadius = blurRadius;
        style.layoutLocation = new RectF(layoutLocation.left, layoutLocation.top, layoutLocation.right, layoutLocation.bottom);
        style.isFreedomLocation = isFreedomLocation;
        return style;
    }

    @Override
    public abstract void addLeftLayout(LayoutBase box);

    @Override
    public abstract void addRightLayout(LayoutBase box);

    @Override
    public abstract void addTopLayout(LayoutBase box);

    @Override
    public abstract void addBottomLayout(LayoutBase box);

    @Override
    public abstract void changeLeftMobile(float mobile);

    @Override
    public abstract void changeRightMobile(float mobile);

    @Override
    public abstract void changeTopMobile(float mobile);

    @Override
    public abstract void changeBottomMobile(float mobile);

    public abstract SpaceStyle onClone();

    @Override
    public String getName() {
        return null;
    }

    public void setName(String name) {

    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public BaseSpaceStyleMeo createMemento() {
        BaseSpaceStyleMeo meo = instanceCreateMemento();
        meo.setBlurRadius(blurRadius);
        // The location is saved with toShortString and read back by setRectFFromShortString, so the
        // two formats must match.
        meo.setLayoutLocation(layoutLocation.toShortString());
        meo.setFreedomLocation(isFreedomLocation);
        meo.setRoundScale(roundScale);
        meo.setMaterialId(id);
        return meo;
    }

    protected abstract BaseSpaceStyleMeo instanceCreateMemento();
}
