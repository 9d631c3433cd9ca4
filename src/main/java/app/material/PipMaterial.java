/*
 * Wraps a material with its own blend mode, NORMAL by default, and a base alpha of 1.0. An
 * AlphaAnimated, created in onIniMaterial and exposed through AnimateSupport, turns that base
 * alpha into the value returned by getAnimatedAlpha. onClone copies the transform's three
 * nine-value matrices, the alpha and the blend mode into clones. onCreateMemento writes the same
 * values into PIPWrapperMeo mementos, and onRestoreFromMemento reads them back. Visitors are
 * routed to onPIPWrapper.
 */
package app.material;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.animate.AlphaAnimated;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialHolder;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.PIPWrapperMeo;

public class PipMaterial extends MaterialHolder implements AnimateSupport {

    /**
     * This field is null until onIniMaterial runs, and getAnimatedAlpha and getAnimated both
     * depend on it.
     */
    private AlphaAnimated animated;

    private GLBlendMode blendMode = GLBlendMode.NORMAL;
    private float alpha = 1.0f;


    public PipMaterial() {

    }

    @Override
    protected void onIniMaterial() {
        animated = new AlphaAnimated();
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    @Override
    public PipMaterial clone() {
        return (PipMaterial) super.clone();
    }

    @Override
    public PipMaterial splitByTime(long time) {
        return (PipMaterial) super.splitByTime(time);
    }


    @Override
    protected void onClone(BaseMaterial copy) {
        super.onClone(copy);

        // A copy of another type keeps only the base-class state, because the fields set below
        // exist only on PipMaterial.
        if (!(copy instanceof PipMaterial)) {
            return;
        }


        float[] trans9 = new float[9];
        float[] scale9 = new float[9];
        float[] rotate9 = new float[9];


        getTransform().getTransMatValues(trans9);
        getTransform().getScaleMatValues(scale9);
        getTransform().getRotateMatValues(rotate9);

        // getTransform is called on the copy, so a subclass that overrides it, such as
        // TextMaterial, receives the values in the transform it actually exposes.
        copy.getTransform().setMatValues(trans9, scale9, rotate9);

        ((PipMaterial) copy).blendMode = blendMode;
        ((PipMaterial) copy).alpha = alpha;

    }

    @Override
    protected void onSetParent(BaseMaterial parentMaterial) {

    }


    public float getAlpha() {
        return alpha;
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public float getAnimatedAlpha() {
        // The stored alpha is passed to the animator as the base value, so changing it through
        // setAlpha also shifts the animated result.
        return animated.getAnimatedAlpha(alpha);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new PipMaterial(wrappedMaterial.clone());
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onPIPWrapper(this);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);

        // Only a PIPWrapperMeo carries the transform, the alpha and the blend mode; other memento
        // types leave them as they are.
        if(!(materialPartMeo instanceof  PIPWrapperMeo)){
            return;
        }

        PIPWrapperMeo pipWrapperMeo = (PIPWrapperMeo) materialPartMeo;

        // The matrices go through getTransform, so for a TextMaterial they land in the wrapped
        // material's transform.
        getTransform().setMatValues(pipWrapperMeo.getWrapperTransMatValues(),pipWrapperMeo.getWrapperScaleMatValues(),pipWrapperMeo.getWrapperRotateMatValues());
        this.setAlpha(pipWrapperMeo.getAlpha());
        this.setBlendMode(pipWrapperMeo.getBlendMode());
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        if(!(materialPartMeo instanceof  PIPWrapperMeo)){
            return;
        }

        PIPWrapperMeo pipWrapperMeo = (PIPWrapperMeo) materialPartMeo;

        float[] trans9 = new float[9];
        float[] scale9 = new float[9];
        float[] rotate9 = new float[9];

        getTransform().getTransMatValues(trans9);
        getTransform().getScaleMatValues(scale9);
        getTransform().getRotateMatValues(rotate9);

        pipWrapperMeo.setWrapperTransMatValues(trans9);
        pipWrapperMeo.setWrapperScaleMatValues(scale9);
        pipWrapperMeo.setWrapperRotateMatValues(rotate9);

        // The alpha saved here is the base value, not the animated value from getAnimatedAlpha.
        pipWrapperMeo.setAlpha(this.getAlpha());
        pipWrapperMeo.setBlendMode(this.getBlendMode());
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new PIPWrapperMeo();
    }

    @Override
    public AlphaAnimated getAnimated() {
        return animated;
    }

    public PipMaterial(BaseMaterial material) {
        super(material);
    }
}
