/*
 * Decorates a wrapped material with an optional shape style. When a style is set, it supplies the
 * sizes, vertex shape, shown rects and mask and frame textures; without one, these queries fall
 * back to the base decor or return null. The decor also keeps its own Transform and AlphaAnimated,
 * both created in onIniMaterial, and uses that Transform instead of the inherited one only for
 * text content. Mementos and clones carry the style and the three 9-value transform matrices, and
 * play-time updates and release are passed on to the style.
 */
package decor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.animate.AlphaAnimated;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecor;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.MediaRect;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.ShapeDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;

import java.util.List;

import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;

public class ShapeDecorMaterial extends MaterialDecor implements AnimateSupport {

    protected BaseShapeStyle shapeStyle; // 所指向的显示的形状

    /**
     * Read by getTransform only when useOwnTransform is set, but always saved to mementos and
     * copied on clone.
     */
    private Transform transform;  // 素材在形状内的变换

    private AlphaAnimated animated;

    /**
     * Only ever set to true, in onMainMaterialSet; nothing in this class turns it back off.
     */
    private boolean useOwnTransform; //是否使用自变换

    public ShapeDecorMaterial() {
    }

    public ShapeDecorMaterial(@Nullable BaseMaterial material) {
        super(material);
    }

    @Override
    protected void onMainMaterialSet(BaseMaterial mainMaterial) {

        // The test is on mainMaterial.getMainMaterial(), not on mainMaterial itself, so text one
        // level inside the given material is what switches on the own transform.
        BaseMaterial baseMaterial = mainMaterial.getMainMaterial();
        if (baseMaterial instanceof TextMaterial) {
            this.useOwnTransform = true;
        }

    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        // Only the wrapped material is cloned here; the style and the transform matrices are
        // handed over separately in onClone.
        return new ShapeDecorMaterial(wrappedMaterial.clone());
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new ShapeDecorMeo();
    }

    @NonNull
    @Override
    public ShapeDecorMaterial clone() {
        return (ShapeDecorMaterial) super.clone();
    }

    @Override
    protected void onCreateMemento(@NonNull MaterialPartMeo meo) {
        super.onCreateMemento(meo);

        // Other memento types receive just the base decor state.
        if (!(meo instanceof ShapeDecorMeo)) {
            return;
        }
        ShapeDecorMeo shapeMeo = (ShapeDecorMeo) meo;

        // With no style, no style memento is stored, so restoring it later leaves the target's
        // current style untouched.
        if (this.shapeStyle != null) {
            BaseShapeStyleMeo partMeo = this.shapeStyle.createMemento();
            shapeMeo.setShapeStyleMeo(partMeo);
        }

        // Each array receives one 3x3 matrix as 9 floats; the transform is saved even when
        // useOwnTransform is false.
        float[] masTValues = new float[9];
        float[] matSValues = new float[9];
        float[] matRValues = new float[9];

        this.transform.getTransMatValues(masTValues);
        this.transform.getScaleMatValues(matSValues);
        this.transform.getRotateMatValues(matRValues);
        meo.setTransform(masTValues, matSValues, matRValues);
    }

    @Override
    protected void onRestoreFromMemento(@NonNull MaterialPartMeo meo) {
        super.onRestoreFromMemento(meo);

        if (!(meo instanceof ShapeDecorMeo)) {
            return;
        }
        ShapeDecorMeo shapeMeo = (ShapeDecorMeo) meo;
        BaseShapeStyleMeo partMeo = shapeMeo.getShapeStyleMeo();
        if (partMeo != null) {
            // A decor without a style builds one of the memento's kind and links it back to this
            // decor before loading values; an existing style is reused and overwritten in place.
            if (this.shapeStyle == null) {
                this.shapeStyle = partMeo.instanceShapeStyle();
                this.shapeStyle.setShapeDecor(this);
            }
            this.shapeStyle.restoreFromMemento(partMeo);
        }

        // Runs whether or not a style memento was present, so the matrices are always restored.
        this.transform.setMatValues(meo.getTransMatValues(), meo.getScaleMatValues(), meo.getRotateMatValues());
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 actuator) {
        actuator.onShapeDecor(this);
    }

    @Override
    protected void onClone(BaseMaterial fromMater) {
        super.onClone(fromMater);

        // Only a ShapeDecorMaterial can receive the style and transform.
        if (!(fromMater instanceof ShapeDecorMaterial)) {
            return;
        }
        ShapeDecorMaterial toMater = (ShapeDecorMaterial) fromMater;

        // Data flows from this instance into fromMater: the style copy is relinked to that
        // material, and each MediaRect of this style is cloned and appended to the copy's rect
        // list.
        if (this.shapeStyle != null) {
            BaseShapeStyle styleCopy = this.shapeStyle.copy();
            styleCopy.setShapeDecor(toMater);
            List<MediaRect> rectList = styleCopy.getShowRect();
            for (MediaRect mediaRect : this.shapeStyle.getShowRect()) {
                rectList.add(mediaRect.clone());
            }
            // setShapeStyle releases any style the target already held before storing the copy.
            toMater.setShapeStyle(styleCopy);

        }

        float[] masTValues = new float[9];
        float[] matSValues = new float[9];
        float[] matRValues = new float[9];

        this.transform.getTransMatValues(masTValues);
        this.transform.getScaleMatValues(matSValues);
        this.transform.getRotateMatValues(matRValues);
        // Copies matrix values into the target's own Transform, so the two materials do not share
        // a Transform object.
        toMater.transform.setMatValues(masTValues, matSValues, matRValues);
    }

    @Override
    protected void onIniMaterial() {

        // Until this runs, transform and animated are null, and the memento, clone, getTransform
        // and getAnimatedAlpha paths depend on them.
        this.transform = new Transform();
        this.animated = new AlphaAnimated();
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        // Without a style, play time goes nowhere in this class.
        if (this.shapeStyle != null) {
            this.shapeStyle.updatePlayTime(playTime);
        }

    }

    @Override
    protected void onRelease() {
        if (this.shapeStyle != null) {
            this.shapeStyle.release();
        }

    }

    @Override
    public float getInteriorWidth() {
        // With a style, each size getter reports the style's value; without one, it reports the
        // base decor's.
        if (this.shapeStyle != null) {
            return this.shapeStyle.getInteriorWidth();
        }
        return super.getInteriorWidth();
    }

    @Override
    public float getShapeWidth() {
        if (this.shapeStyle != null) {
            return this.shapeStyle.getShapeWidth();
        }
        return super.getShapeWidth();
    }

    @Override
    public float getInteriorHeight() {
        if (this.shapeStyle != null) {
            return this.shapeStyle.getInteriorHeight();
        }
        return super.getInteriorHeight();
    }

    @Override
    public float getShapeHeight() {
        if (this.shapeStyle != null) {
            return this.shapeStyle.getShapeHeight();
        }
        return super.getShapeHeight();
    }

    public BaseShapeStyle getShapeStyle() {
        return shapeStyle;
    }

    @Override
    public VertexShape getShape() {
        if (this.shapeStyle != null) {
            return this.shapeStyle.getShape();
        }
        return super.getShape();
    }

    /**
     * Unlike getShape, this gives null rather than a fallback when there is no style.
     */
    public VertexShape getMediaShape() {
        if (this.shapeStyle != null) {
            return this.shapeStyle.getMediaShape();
        }
        return null;
    }

    /**
     * Gives the style's list as returned, or null without a style; getMediaRects below gives an
     * empty list in that case instead.
     */
    public List getShowRect() {
        if (this.shapeStyle != null) {
            return this.shapeStyle.getShowRect();
        }
        return null;
    }

    /**
     * The old style is released even if the same instance is passed again, and the new style is
     * not linked back to this decor by this method.
     */
    public void setShapeStyle(final BaseShapeStyle shapeStyle) {
        if (this.shapeStyle != null) {
            this.shapeStyle.release();
        }
        this.shapeStyle = shapeStyle;
    }

    public Canvas2dTexture getMaskTexture() {
        if (this.shapeStyle != null) {
            return this.shapeStyle.getMaskTexture();
        }
        return null;
    }

    public Canvas2dTexture getFrameTexture() {
        if (this.shapeStyle != null) {
            return this.shapeStyle.getFrameTexture();
        }
        return null;
    }

    public float getAnimatedAlpha() {
        // 1f is the base alpha the animation scales; with no active animation, the result depends
        // on AlphaAnimated.
        return animated.getAnimatedAlpha(1f);
    }

    @Override
    public Transform getTransform() {
        // Only decors over text use their own transform; all others share the inherited one.
        if (this.useOwnTransform) {
            return transform;
        }

        return super.getTransform();
    }

    @Override
    public AlphaAnimated getAnimated() {
        return animated;
    }

    // The rects of the shape style the content shows in; empty without a style.
    public java.util.List<biz.renvania.ffplayerlibx.materials.decors.shapestyles.MediaRect> getMediaRects() {
        // A new empty list is made on each call without a style, so adding to it changes nothing
        // in the decor.
        return shapeStyle == null ? new java.util.ArrayList<>() : shapeStyle.getShowRect();
    }

    // Shape of the decorated content (the picture the rects show).
    public biz.renvania.ffplayerlibx.graphics.utils.VertexShape getContentShape() {
        // Reads the wrapped material's shape directly, so it can differ from getShape when a style
        // is set.
        return wrappedMaterial.getShape();
    }
}
