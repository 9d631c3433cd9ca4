/*
 * Decorates a material with an optional shape style that, when set, supplies the drawn shape, its
 * outer and interior sizes, frame and mask textures, media rectangles and media shape; without a
 * style the size and shape getters fall back to the base decor and the texture, rectangle and
 * media-shape getters return null. When the wrapped content's main material is a text material,
 * getTransform returns this decor's own matrix instead of the inherited one. It carries its own
 * alpha animation, forwards play-time updates to the style, and copies the style and the transform
 * matrices on clone and into mementos.
 */
package biz.renvania.ffplayerlibx.materials.decors;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.animate.AlphaAnimated;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix2d;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.MediaRect;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.ShapeDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;

import java.util.List;

/**
 * 图形装饰
 */

public class ShapeDecor extends MaterialDecor implements AnimateSupport {

    //单独的透明度动画
    private AlphaAnimated alphaAnimated;

    /**
     * Own transform, returned only when isUseShapeTransform is set; it is still copied on clone
     * and saved in mementos either way.
     */
    private TransMatrix2d shapeTransform;

    /**
     * Set only in onIniContent and never cleared, so it stays false unless the content's main
     * material is text.
     */
    private boolean isUseShapeTransform;

    //图形样式
    protected BaseShapeStyle shapeStyle;


    public ShapeDecor() {
    }

    public ShapeDecor(MaterialPart content) {
        super(content);
    }

    @Override
    protected void onIniMaterial() {
        shapeTransform = new TransMatrix2d();
        alphaAnimated = new AlphaAnimated();
    }

    @Override
    protected void onIniContent(MaterialPart content) {
        if (content.getMainMaterial() instanceof TextMaterial) {
            //文字素材使用图形自己的变换
            isUseShapeTransform = true;
        }
    }

    public void setShapeStyle(BaseShapeStyle shapeStyle) {
        // The replaced style is released before the new one is stored; passing null releases the
        // current style and leaves none.
        if (this.shapeStyle != null) {
            this.shapeStyle.release();
        }
        this.shapeStyle = shapeStyle;
    }

    public BaseShapeStyle getShapeStyle() {
        return shapeStyle;
    }

    @Override
    public TransMatrix2d getTransform() {
        if (isUseShapeTransform) {
            return shapeTransform;
        }
        return super.getTransform();
    }

    @Override
    public VertexShape getShape() {
        if (shapeStyle != null) {
            return shapeStyle.getShape();
        }
        return super.getShape();
    }

    @Override
    public float getShapeWidth() {
        if (shapeStyle != null) {
            return shapeStyle.getShapeWidth();
        }
        return super.getShapeWidth();
    }

    @Override
    public float getShapeHeight() {
        if (shapeStyle != null) {
            return shapeStyle.getShapeHeight();
        }
        return super.getShapeHeight();
    }

    @Override
    public float getInteriorWidth() {
        if (shapeStyle != null) {
            return shapeStyle.getInteriorWidth();
        }
        return super.getInteriorWidth();
    }

    @Override
    public float getInteriorHeight() {
        if (shapeStyle != null) {
            return shapeStyle.getInteriorHeight();
        }
        return super.getInteriorHeight();
    }

    /**
     * This getter and the next three return null without a style, so callers must handle null.
     */
    public Canvas2dTexture getFrameTexture() {
        if (shapeStyle != null) {
            return shapeStyle.getFrameTexture();
        }
        return null;
    }

    public Canvas2dTexture getMaskTexture() {
        if (shapeStyle != null) {
            return shapeStyle.getMaskTexture();
        }
        return null;
    }

    public List<MediaRect> getShowRect() {
        if (shapeStyle != null) {
            return shapeStyle.getShowRect();
        }
        return null;
    }

    public VertexShape getMediaShape() {
        if (shapeStyle != null) {
            return shapeStyle.getMediaShape();
        }
        return null;
    }


    @Override
    protected void onAcceptAction(MaterialActor materialActor) {
        materialActor.onShapeDecor(this);
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp playTime) {
        // Only the style receives play-time updates; without a style this hook does nothing.
        if (shapeStyle != null) {
            shapeStyle.updatePlayTime(playTime);
        }
    }

    public float getAnimatedAlpha() {
        // Reads the alpha animation with 1 as the argument.
        return alphaAnimated.getAnimatedAlpha(1);
    }

    @Override
    public AlphaAnimated getAnimated() {
        return alphaAnimated;
    }

    @Override
    public ShapeDecor clone() {
        return (ShapeDecor) super.clone();
    }

    @Override
    protected MaterialPart instanceCloneMaterial() {
        return new ShapeDecor(content.clone());
    }

    @Override
    protected void onClone(MaterialPart cloneMaterial) {
        super.onClone(cloneMaterial);
        if (!(cloneMaterial instanceof ShapeDecor)) return;

        ShapeDecor shapeDecor = (ShapeDecor) cloneMaterial;

        if (shapeStyle != null) {
            // The cloned style is bound to the clone decor, then a clone of each of this style's
            // media rectangles is appended to the cloned style's list before it is installed.
            BaseShapeStyle shapeStyle = this.shapeStyle.clone();
            shapeStyle.setShapeDecor(shapeDecor);

            List<MediaRect> showRect = shapeStyle.getShowRect();
            for (MediaRect mediaRect : this.shapeStyle.getShowRect()) {
                showRect.add(mediaRect.clone());
            }
            shapeDecor.setShapeStyle(shapeStyle);
        }
        // Each of the three matrices is read as 9 floats, a 3x3 matrix, and the clone's transform
        // is rebuilt from them.
        float[] transMatValue = new float[9];
        float[] scaleMatValue = new float[9];
        float[] rotateMatValue = new float[9];
        shapeTransform.getTransMatValue(transMatValue);
        shapeTransform.getScaleMatValue(scaleMatValue);
        shapeTransform.getRotateMatValue(rotateMatValue);

        shapeDecor.shapeTransform.resetTransMatrix(transMatValue, scaleMatValue, rotateMatValue);
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new ShapeDecorMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo memento) {
        super.onCreateMemento(memento);

        if (!(memento instanceof ShapeDecorMeo)) return;

        ShapeDecorMeo decorMeo = (ShapeDecorMeo) memento;
        // The style memento is stored only when a style exists.
        if (shapeStyle != null) {
            decorMeo.setShapeStyleMeo(shapeStyle.createMemento());
        }

        float[] matrix1 = new float[9];
        float[] matrix2 = new float[9];
        float[] matrix3 = new float[9];
        shapeTransform.getTransMatValue(matrix1);
        shapeTransform.getScaleMatValue(matrix2);
        shapeTransform.getRotateMatValue(matrix3);
        memento.setTransform(matrix1, matrix2, matrix3);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);

        if (!(memento instanceof ShapeDecorMeo)) return;

        ShapeDecorMeo decorMeo = (ShapeDecorMeo) memento;
        BaseShapeStyleMeo shapeStyleMeo = decorMeo.getShapeStyleMeo();
        if (shapeStyleMeo != null) {
            // A missing style is created from the memento and bound to this decor; an existing
            // style is reused and only restored.
            if (shapeStyle == null) {
                shapeStyle = shapeStyleMeo.instanceShapeStyle();
                shapeStyle.setShapeDecor(this);
            }
            shapeStyle.restoreFromMemento(shapeStyleMeo);
        }

        // The transform is restored even when the memento carries no style.
        shapeTransform.resetTransMatrix(memento.getTransMatValues(),
                memento.getScaleMatValues(), memento.getRotateMatValues());
    }

    @Override
    protected void onRelease() {
        // Releases the style, if any, together with this decor.
        if (shapeStyle != null) {
            shapeStyle.release();
        }
    }
}
