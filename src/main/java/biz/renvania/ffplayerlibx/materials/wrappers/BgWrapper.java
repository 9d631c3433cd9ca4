/*
 * Wraps a material part as a background and gives it its own 2D transform. Visitors reach it
 * through onAcceptAction. Cloning and mementos carry the transform along in three 9-value arrays:
 * translation, scale and rotation. Each override calls the base class first and then adds the
 * wrapper's own data, and it returns early when the target is not a BgWrapper type. The content,
 * play-time and release hooks are empty.
 */
package biz.renvania.ffplayerlibx.materials.wrappers;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix2d;
import biz.renvania.ffplayerlibx.materials.base.MaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.base.MaterialWrapper;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.BgWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;

/**
 * 底图包装器
 *
 */
public class BgWrapper extends MaterialWrapper {

    /**
     * Created in onIniMaterial and returned by getTransform, so the rest of the wrapper machinery
     * uses this matrix rather than an inherited one.
     */
    private TransMatrix2d bgTransform;//底图变换矩阵

    public BgWrapper() {
        super();
    }

    public BgWrapper(MaterialPart materialPart) {
        super(materialPart);
    }

    @Override
    protected void onIniMaterial() {
        bgTransform = new TransMatrix2d();
    }

    @Override
    protected void onAcceptAction(MaterialActor actor) {
        actor.onBgWrapper(this);
    }

    @Override
    public TransMatrix2d getTransform() {
        return bgTransform;
    }

    @Override
    public BgWrapper splitByTime(long cutGlobalTimestamp) {
        // The cast expects the base split to produce a BgWrapper; any other type throws
        // ClassCastException.
        return (BgWrapper) super.splitByTime(cutGlobalTimestamp);
    }

    @Override
    public BgWrapper clone() {
        return (BgWrapper) super.clone();
    }

    @Override
    protected MaterialPart instanceCloneMaterial() {
        // Wraps a clone of the content, so the copy does not share the content object with this
        // wrapper.
        return new BgWrapper(content.clone());
    }

    @Override
    protected void onClone(MaterialPart cloneMat) {
        super.onClone(cloneMat);
        if (!(cloneMat instanceof BgWrapper)) {
            return;
        }

        BgWrapper bgWrapper = (BgWrapper) cloneMat;

        // Each matrix is read out as 9 floats, a 3x3 matrix, and written into the clone. The clone
        // then gets equal values rather than a reference to this matrix.
        float[] wt = new float[9];
        float[] ws = new float[9];
        float[] wr = new float[9];
        this.getTransform().getTransMatValue(wt);
        this.getTransform().getScaleMatValue(ws);
        this.getTransform().getRotateMatValue(wr);

        bgWrapper.getTransform().resetTransMatrix(wt, ws, wr);
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new BgWrapperMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof BgWrapperMeo)) {
            return;
        }
        BgWrapperMeo bgWrapperMeo = (BgWrapperMeo) materialPartMeo;
        float[] wt = new float[9];
        float[] ws = new float[9];
        float[] wr = new float[9];
        // The same three arrays that onClone copies are saved. onRestoreFromMemento reads them
        // back in the same translation, scale, rotation order.
        this.bgTransform.getTransMatValue(wt);
        this.bgTransform.getScaleMatValue(ws);
        this.bgTransform.getRotateMatValue(wr);
        bgWrapperMeo.setWrapperTransMatValues(wt);
        bgWrapperMeo.setWrapperScaleMatValues(ws);
        bgWrapperMeo.setWrapperRotateMatValues(wr);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof BgWrapperMeo)) {
            return;
        }
        BgWrapperMeo bgWrapperMeo = (BgWrapperMeo) materialPartMeo;
        // The restore replaces the whole transform from the saved arrays after the base restore
        // has finished.
        this.bgTransform.resetTransMatrix(bgWrapperMeo.getWrapperTransMatValues(),
                bgWrapperMeo.getWrapperScaleMatValues(),
                bgWrapperMeo.getWrapperRotateMatValues());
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
}
