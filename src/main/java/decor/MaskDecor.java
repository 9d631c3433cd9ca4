/*
 * Masks a wrapped material by painting a mask shape into a canvas-backed texture. Wrapping creates
 * the texture, and its draw callback clears the canvas and then lets the current MaskStyle draw
 * onto it. Play-time updates call prepare on the style, and release resets it. Swapping styles
 * through setMaskStyle carries the old style's version, center, angle and radius over to the new
 * one. The decor also owns an alpha animation and a mask brush; both the brush and the style go
 * through cloning and mementos.
 */
package decor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.animate.AlphaAnimated;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecor;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.materials.decors.maskstyles.MaskBrush;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaskDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import mask.MaskStyle;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;

/**
 * 遮罩装饰者
 */
public class MaskDecor extends MaterialDecor implements AnimateSupport {

    /**
     * May be null, in which case drawMask leaves a fully cleared canvas.
     */
    private MaskStyle maskStyle;
    /**
     * Null until onWrapMaterial runs.
     */
    private Canvas2dTexture drawer;

    /**
     * Created in onIniMaterial. getAnimatedAlpha dereferences it, so that method needs
     * initialisation to have happened first.
     */
    private AlphaAnimated alphaAnimated;

    /**
     * CLEAR mode makes drawPaint erase every pixel, so each frame starts from a transparent
     * canvas.
     */
    private Paint clearPaint = new Paint();

    // 遮罩笔刷
    private MaskBrush maskBrush;

    /**
     * Both constructors set up the clear paint and a brush the same way, so maskBrush is non-null
     * from construction.
     */
    public MaskDecor() {
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskBrush = new MaskBrush();

    }

    public MaskDecor(BaseMaterial material) {
        super(material);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskBrush = new MaskBrush();
    }


    @Override
    public AlphaAnimated getAnimated() {
        return alphaAnimated;
    }

    public float getAnimatedAlpha() {
        return alphaAnimated.getAnimatedAlpha(1.0f);
    }

    @Override
    protected void onIniMaterial() {
        alphaAnimated = new AlphaAnimated();
    }

    @Override
    protected void onWrapMaterial(BaseMaterial material) {
        // The renderer is looked up inside a lambda, so RenderManager is queried when the texture
        // calls the supplier, not at wrap time.
        drawer = new Canvas2dTextureVir(() -> { return RenderManager.getInstance().getRenderer(); });
        // 需要设置监听器
        drawer.setCanvasCallBack(new Canvas2dTexture.CanvasCallBack() {
            @Override
            public void onDraw(Canvas canvas) {
                drawMask(canvas);
            }
        });

    }


    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {

        // Only this decor is reported to the visitor; the style and the brush are not passed to it
        // here.
        visitor.onMaskDecor(this);

    }

    /**
     * 绘制遮罩
     * @param canvas
     */
    public void drawMask(Canvas canvas){
        // 清屏
        canvas.drawPaint(clearPaint);

        // When there is no style, the mask stays fully transparent after the clear.
        if(maskStyle == null){
            return;
        }
        maskStyle.draw(canvas);
    }

    public Canvas2dTexture getDrawer() {
        return drawer;
    }

    @Override
    public MaskDecor clone() {
        return (MaskDecor) super.clone();
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new MaskDecor(wrappedMaterial.clone());
    }

    @Override
    protected void onClone(BaseMaterial material) {
        super.onClone(material);

        if(!(material instanceof MaskDecor)){
            return;
        }

        MaskDecor targetDecor = (MaskDecor) material;

        // A mask style, when set, is copied. The copy is retargeted to the clone, and radius, angle and center
        // are copied explicitly so the clone starts at the same placement.
        if(maskStyle != null){
            MaskStyle targetMaskStyle = maskStyle.copy();
            targetMaskStyle.setTarget(targetDecor);
            targetMaskStyle.setRadius(maskStyle.getRadius());
            targetMaskStyle.setAngle(maskStyle.getAngle());
            PointF maskStyleCenter = maskStyle.getCenterPoint();
            if(maskStyleCenter != null){
                targetMaskStyle.setCenter(maskStyleCenter.x, maskStyleCenter.y);
            }
            // If the clone already held a style, setMaskStyle would overwrite these copied values
            // with that old style's values and reset the old one.
            targetDecor.setMaskStyle(targetMaskStyle);
        }
        // 复制笔刷
        targetDecor.maskBrush = maskBrush.clone();
    }

    public MaskStyle getMaskStyle() {
        return maskStyle;
    }

    public void setMaskStyle(MaskStyle maskStyle) {
        // The carry-over only runs when both the old and the new style are non-null. Passing null
        // just drops the old style without resetting it. Passing the style already held copies its
        // values onto itself and then resets it.
        if(this.maskStyle != null && maskStyle != null){
            maskStyle.setVersion(this.maskStyle.getVersion());
            PointF centerPoint = this.maskStyle.getCenterPoint();
            if(centerPoint != null){
                maskStyle.setCenter(centerPoint.x, centerPoint.y);

            }

            maskStyle.setAngle(this.maskStyle.getAngle());
            maskStyle.setRadius(this.maskStyle.getRadius());

            // The outgoing style is reset before it is replaced.
            this.maskStyle.reset();
        }
        this.maskStyle = maskStyle;
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new MaskDecorMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if(materialPartMeo instanceof MaskDecorMeo){
            MaskDecorMeo maskDecorMeo = (MaskDecorMeo) materialPartMeo;

            // The brush is always saved. The constructors guarantee it exists.
            maskDecorMeo.setMaskBrushMeo(maskBrush.createMemento());


            // With no style, the memento carries no style entry, and a later restore leaves
            // whatever style is present.
            if(maskStyle != null){
                maskDecorMeo.setMaskStyleMeo(maskStyle.createMemento());
            }

        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if(materialPartMeo instanceof MaskDecorMeo){
            MaskDecorMeo maskDecorMeo = (MaskDecorMeo) materialPartMeo;

            // 还原蒙版
            BaseMaskStyleMeo maskStyleMeo = maskDecorMeo.getMaskStyleMeo();
            if(maskStyleMeo != null){
                // A style is only built from the memento when none is present and is then targeted
                // at this decor. An existing style keeps its own type and only takes state from
                // the memento.
                if(maskStyle == null){
                    MaskStyle targetMaskStyle = maskStyleMeo.instanceMaskStyle();
                    targetMaskStyle.setTarget(this);
                    this.maskStyle = targetMaskStyle;
                }
                if(this.maskStyle != null){
                    this.maskStyle.restoreFromMemento(maskStyleMeo);
                }
            }
            // 还原笔刷
            if(maskBrush == null){
                // getMaskBrushMeo() is dereferenced without a check, so a MaskDecorMeo being
                // restored must contain a brush memento.
                maskBrush= maskDecorMeo.getMaskBrushMeo().instanceMaskBrush();
            }
            maskBrush.restoreFromMemento(maskDecorMeo.getMaskBrushMeo());
        }
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        if(maskStyle != null){
            // Each play-time update lets the style prepare for that time before the texture draws
            // it.
            maskStyle.prepare(playTime);
        }
    }

    @Override
    protected void onRelease() {
        if(maskStyle != null){
            // The style is reset but kept, so the decor can still draw with it afterward.
            maskStyle.reset();
        }
    }


    public MaskBrush getMaskBrush() {
        return maskBrush;
    }

}
