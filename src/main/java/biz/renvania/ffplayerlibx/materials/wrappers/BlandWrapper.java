/*
 * Wraps a material part so that it is drawn with a GL blend mode, which is SCREEN unless set
 * otherwise. The transform comes from the inherited getTransform. Clones and mementos carry the
 * translation, scale and rotation matrices as 9-value arrays together with the blend mode. Each
 * override runs the base class first and returns early when the target is not a BlandWrapper type.
 * Visitors reach the wrapper through onBlandWrapper.
 */
package biz.renvania.ffplayerlibx.materials.wrappers;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.MaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.base.MaterialWrapper;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.BlandWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;

/**
 * 带混合模式的包装器
 *
 */
public class BlandWrapper extends MaterialWrapper {

    /**
     * 混合模式
     */
    private GLBlendMode blendMode = GLBlendMode.SCREEN;


    public BlandWrapper() {
        super();
    }

    public BlandWrapper(MaterialPart content) {
        super(content);
    }


    @Override
    protected void onAcceptAction(MaterialActor materialActor) {
        // Double dispatch: the actor learns the concrete wrapper type through this call.
        materialActor.onBlandWrapper(this);
    }

    @Override
    public BlandWrapper splitByTime(long cutGlobalTimestamp) {
        // The cast expects the base split to create a BlandWrapper; any other type throws
        // ClassCastException.
        return (BlandWrapper) super.splitByTime(cutGlobalTimestamp);
    }


    @Override
    public BlandWrapper clone() {
        return (BlandWrapper) super.clone();
    }

    @Override
    protected void onClone(MaterialPart cloneMat) {
        // The base copy runs first. The type guard then skips the wrapper-specific fields when the
        // clone is some other MaterialPart.
        super.onClone(cloneMat);
        if (!(cloneMat instanceof BlandWrapper)) {
            return;
        }

        BlandWrapper bgWrapper = (BlandWrapper) cloneMat;

        float[] wt = new float[9];
        float[] ws = new float[9];
        float[] wr = new float[9];
        this.getTransform().getTransMatValue(wt);
        this.getTransform().getScaleMatValue(ws);
        this.getTransform().getRotateMatValue(wr);

        // Copies matrix values into the clone's own transform, so later edits to either wrapper do
        // not affect the other.
        bgWrapper.getTransform().resetTransMatrix(wt, ws, wr);
        bgWrapper.blendMode = this.blendMode;
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }


    @Override
    protected MaterialPart instanceCloneMaterial() {
        // Clones the content too. onClone then fills in the transform and blend mode of the new
        // wrapper.
        BlandWrapper blandWrapper = new BlandWrapper(content.clone());
        return blandWrapper;
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new BlandWrapperMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof BlandWrapperMeo)) {
            return;
        }
        BlandWrapperMeo bgWrapperMeo = (BlandWrapperMeo) materialPartMeo;
        float[] wt = new float[9];
        float[] ws = new float[9];
        float[] wr = new float[9];
        this.getTransform().getTransMatValue(wt);
        this.getTransform().getScaleMatValue(ws);
        this.getTransform().getRotateMatValue(wr);
        bgWrapperMeo.setWrapperTransMatValues(wt);
        bgWrapperMeo.setWrapperScaleMatValues(ws);
        bgWrapperMeo.setWrapperRotateMatValues(wr);
        // The blend mode is saved next to the three matrices. Without it, an undo would fall back
        // to the default SCREEN mode.
        bgWrapperMeo.setBlendMode(this.blendMode);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof BlandWrapperMeo)) {
            return;
        }
        BlandWrapperMeo wrapperMeo = (BlandWrapperMeo) materialPartMeo;
        // The matrices are restored first, then the blend mode, both after the base restore.
        this.getTransform().resetTransMatrix(wrapperMeo.getWrapperTransMatValues(),
                wrapperMeo.getWrapperScaleMatValues(),
                wrapperMeo.getWrapperRotateMatValues());

        this.setBlendMode(wrapperMeo.getBlendMode());
    }

    @Override
    protected void onIniContent(MaterialPart materialPart) {

    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp playTime) {

    }

    @Override
    protected void onRelease() {

    }


    @Override
    protected void onIniMaterial() {

    }
}
