/*
 * Wraps another material and gives it its own Transform, created in onIniMaterial and returned by
 * getTransform, so getTransform yields null until that hook has run. The only state this class
 * adds is that transform's translation, scale and rotation matrices, nine floats each. onClone
 * copies these matrices into the copy, onCreateMemento writes them into a BgWrapperMeo, and
 * onRestoreFromMemento reads them back. Visitors are routed to onBgWrapper, and clones wrap a
 * clone of the wrapped material.
 */
package app.material;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialHolder;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.BgWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;

public class BgMaterial extends MaterialHolder {

    private Transform transform;

    public BgMaterial() {

    }

    @Override
    protected void onIniMaterial() {
        transform = new Transform();
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    @Override
    public BgMaterial clone() {
        return (BgMaterial) super.clone();
    }

    @Override
    public BgMaterial splitByTime(long time) {
        return (BgMaterial) super.splitByTime(time);
    }


    @Override
    protected void onClone(BaseMaterial copy) {
        super.onClone(copy);

        // A copy of another type gets only the base-class state, because the matrix copy below
        // needs a BgMaterial target.
        if (!(copy instanceof BgMaterial)) {
            return;
        }


        // Fresh nine-element buffers, one per 3x3 matrix, receive this transform's values before
        // they are applied to the copy's transform.
        float[] trans9 = new float[9];
        float[] scale9 = new float[9];
        float[] rotate9 = new float[9];


        getTransform().getTransMatValues(trans9);
        getTransform().getScaleMatValues(scale9);
        getTransform().getRotateMatValues(rotate9);

        BgMaterial bgMaterial = (BgMaterial) copy;

        bgMaterial.getTransform().setMatValues(trans9, scale9, rotate9);

    }

    @Override
    protected void onSetParent(BaseMaterial parentMaterial) {

    }

    @Override
    public Transform getTransform() {
        return transform;
    }


    @Override
    protected BaseMaterial instanceCloneMaterial() {
        // The new holder wraps a clone of the wrapped material, not the same instance.
        return new BgMaterial(wrappedMaterial.clone());
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onBgWrapper(this);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);

        // A memento of another wrapper type leaves the transform as the base restore set it.
        if(!(materialPartMeo instanceof  BgWrapperMeo)){
            return;
        }

        BgWrapperMeo bgWrapperMeo = (BgWrapperMeo) materialPartMeo;

        transform.setMatValues(bgWrapperMeo.getWrapperTransMatValues(),bgWrapperMeo.getWrapperScaleMatValues(),bgWrapperMeo.getWrapperRotateMatValues());

    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        // Only a BgWrapperMeo has slots for the wrapper matrices, so other memento types get only
        // the base-class fields.
        if(!(materialPartMeo instanceof  BgWrapperMeo)){
            return;
        }

        MaterialWrapperMeo pipWrapperMeo = (BgWrapperMeo) materialPartMeo;

        float[] trans9 = new float[9];
        float[] scale9 = new float[9];
        float[] rotate9 = new float[9];

        transform.getTransMatValues(trans9);
        transform.getScaleMatValues(scale9);
        transform.getRotateMatValues(rotate9);

        pipWrapperMeo.setWrapperTransMatValues(trans9);
        pipWrapperMeo.setWrapperScaleMatValues(scale9);
        pipWrapperMeo.setWrapperRotateMatValues(rotate9);

    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new BgWrapperMeo();
    }

    /**
     * Wraps the given material; instanceCloneMaterial builds clones through this constructor.
     */
    public BgMaterial(BaseMaterial material) {
        super(material);
    }
}
