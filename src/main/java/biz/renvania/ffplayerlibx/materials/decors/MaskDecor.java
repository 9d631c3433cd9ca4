/*
 * A decor that wraps a material and draws a mask into a canvas-backed texture through a
 * replaceable mask style, with a brush and an alpha animation attached. The texture is rebuilt
 * whenever content is set. Its draw callback clears the canvas and then lets the current style
 * draw, if there is one. Play-time updates are forwarded to the style, and actor visits end with
 * onMaskDecor. The clone and memento paths carry the style and brush across, and the cloned style
 * is bound to the new decor.
 */
package biz.renvania.ffplayerlibx.materials.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.animate.AlphaAnimated;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import biz.renvania.ffplayerlibx.materials.base.MaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.decors.maskstyles.BaseMaskStyle;
import biz.renvania.ffplayerlibx.materials.decors.maskstyles.MaskBrush;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaskDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;

/**
 * 遮罩装饰器，通过遮罩样式在画布纹理上绘制遮罩
 */

public class MaskDecor extends MaterialDecor implements AnimateSupport {

    /**
     * Created in onIniMaterial rather than at declaration, so getAnimatedAlpha and getAnimated
     * depend on that hook having run.
     */
    private AlphaAnimated alphaAnimated;
    private BaseMaskStyle maskStyle;

    /**
     * Replaced each time content is set, because onIniContent creates a new one.
     */
    private Canvas2dTexture texture;

    // 用于清空画布
    private Paint clearPaint = new Paint();

    /**
     * Both constructors create a brush; onClone replaces the clone's brush with a copy of this
     * one.
     */
    private MaskBrush maskBrush;

    public MaskDecor() {
        super();
        // The CLEAR mode makes drawPaint reset every pixel to transparent, so each redraw starts
        // from an empty canvas.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskBrush = new MaskBrush();
    }

    public MaskDecor(MaterialPart content) {
        super(content);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskBrush = new MaskBrush();
    }


    @Override
    protected void onIniMaterial() {
        alphaAnimated = new AlphaAnimated();
    }

    @Override
    protected void onIniContent(MaterialPart content) {
        // The texture size comes from a supplier that reads the global render options, not from a
        // fixed value.
        texture = new Canvas2dTextureVir(() -> RenderOptions.getOptions().getBaseRenderTextureSize());
        texture.setCanvasCallBack(new Canvas2dTexture.CanvasCallBack() {
            @Override
            public void onDraw(Canvas canvas) {
                drawMask(canvas);
            }
        });
    }

    @Override
    protected void onAcceptAction(MaterialActor materialActor) {
        materialActor.onMaskDecor(this);
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp timeStamp) {
        if (maskStyle != null) {
            maskStyle.updatePlayTime(timeStamp);
        }
    }

    public void drawMask(Canvas canvas) {
        // The canvas is cleared even when no style is set, so removing the style leaves an empty
        // mask.
        canvas.drawPaint(clearPaint);

        if (maskStyle == null) {
            return;
        }
        maskStyle.draw(canvas);
    }

    public BaseMaskStyle getMaskStyle() {
        return maskStyle;
    }

    /**
     * 设置遮罩效果，沿用旧样式的时间、中心点、角度和半径
     *
     * @param maskStyle
     */
    public void setMaskStyle(BaseMaskStyle maskStyle) {
        // State is carried over only when both the old and the new style are non-null. Timestamp,
        // center, angle and radius move to the new style, and then the old one is released.
        // Passing null just clears the field.
        if (this.maskStyle != null && maskStyle != null) {
            maskStyle.setMaskTimestamp(this.maskStyle.getMaskTimestamp());

            PointF pointF = this.maskStyle.getLineCentPoint();
            if (pointF != null) {
                maskStyle.setLineCentPoint(pointF.x, pointF.y);
            }
            maskStyle.setMaskAngle(this.maskStyle.getMaskAngle());
            maskStyle.setMaskRadius(this.maskStyle.getMaskRadius());

            this.maskStyle.release();
        }

        this.maskStyle = maskStyle;
    }


    public Canvas2dTexture getGlTexture() {
        return texture;
    }

    public MaskBrush getMaskBrush() {
        return maskBrush;
    }

    public void setBrushType(MaskBrush.BrushType brushType) {
        maskBrush.setBrushType(brushType);
    }

    /**
     * 获得动画当前透明度
     *
     * @return 相乘的透明值
     */
    public float getAnimatedAlpha() {
        // Passes 1f as the base value, so the result is the animation's alpha factor applied to
        // full opacity.
        return alphaAnimated.getAnimatedAlpha(1f);
    }

    @Override
    public AlphaAnimated getAnimated() {
        return alphaAnimated;
    }

    @Override
    public MaskDecor clone() {
        return (MaskDecor) super.clone();
    }

    @Override
    protected MaterialPart instanceCloneMaterial() {
        // The content is cloned first. The constructor then runs iniContent, which gives the copy
        // its own texture instead of sharing this one.
        MaskDecor decor = new MaskDecor(content.clone());
        return decor;
    }

    @Override
    protected void onClone(MaterialPart cloneMaterial) {
        // The base call stores this decor's id as the clone's source id.
        super.onClone(cloneMaterial);
        if (!(cloneMaterial instanceof MaskDecor)) {
            return;
        }

        MaskDecor maskDecor = (MaskDecor) cloneMaterial;
        // This applies only when a mask style is set. The cloned style is bound to the new decor, and its radius,
        // angle and center are copied explicitly.
        if (maskStyle != null) {
            // The clone starts with no style, so setMaskStyle below only assigns it. Radius, angle
            // and center are copied onto the cloned style explicitly, and the style is bound to
            // the new decor.
            BaseMaskStyle clone = maskStyle.clone();
            clone.setMaskDecor(maskDecor);
            clone.setMaskRadius(maskStyle.getMaskRadius());
            clone.setMaskAngle(maskStyle.getMaskAngle());
            PointF pointF = maskStyle.getLineCentPoint();
            if (pointF != null) {
                clone.setLineCentPoint(pointF.x, pointF.y);
            }
            maskDecor.setMaskStyle(clone);
        }

        // Replaces the brush the clone's constructor created, so the two decors never share one
        // brush object.
        maskDecor.maskBrush = maskBrush.clone();
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new MaskDecorMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo objectMemento) {
        // The base class writes the id, mark and nested content memento first. After that the
        // brush is always saved and the style only when one is set.
        super.onCreateMemento(objectMemento);
        if (!(objectMemento instanceof MaskDecorMeo)) {
            return;
        }
        MaskDecorMeo maskDecorMeo = (MaskDecorMeo) objectMemento;
        maskDecorMeo.setMaskBrushMeo(maskBrush.createMemento());
        if (maskStyle != null) {
            maskDecorMeo.setMaskStyleMeo(maskStyle.createMemento());
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo originatorMemento) {
        super.onRestoreFromMemento(originatorMemento);
        if (!(originatorMemento instanceof MaskDecorMeo)) {
            return;
        }
        MaskDecorMeo maskDecorMeo = (MaskDecorMeo) originatorMemento;

        // 备忘录中可能没有遮罩样式
        if (maskStyle == null && maskDecorMeo.getMaskStyleMeo() != null) {
            maskStyle = maskDecorMeo.getMaskStyleMeo().instanceMaskStyle();
            if (maskStyle != null) {
                maskStyle.setMaskDecor(this);
            }
        }
        if (maskStyle != null) {
            maskStyle.restoreFromMemento(maskDecorMeo.getMaskStyleMeo());
        }

        // The constructors always create a brush, so normally the existing one is restored in
        // place.
        if (maskBrush == null) {
            maskBrush = maskDecorMeo.getMaskBrushMeo().instanceMaskBrush();
        }
        maskBrush.restoreFromMemento(maskDecorMeo.getMaskBrushMeo());
    }

    @Override
    protected void onRelease()
    {
        if (maskStyle != null)
        {
            // Releases the current style when the decor is released.
            maskStyle.release();
        }
    }
}
