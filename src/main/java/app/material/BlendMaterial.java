/*
 * Wraps a material that is drawn with a GL blend mode, SCREEN by default, at an opacity that
 * starts at 1.0. When a parent is attached, setParent resets the transform to no translation, unit
 * scale and the parent image's rotation. The blend mode, the alpha and the three nine-value
 * transform matrices travel together through onClone and through BlandWrapperMeo mementos.
 * setEndTime pushes each new end time down to every child material so that they all end together.
 * Visitors are routed to onBlandWrapper.
 */
package app.material;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialHolder;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.BlandWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import media.ImageMediaData;

public class BlendMaterial extends MaterialHolder  {

    private GLBlendMode blendMode = GLBlendMode.SCREEN;
    private float alpha = 1.0f;


    public BlendMaterial() {

    }

    @Override
    protected void onIniMaterial() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        // Children read through getMaterial take the holder's end time; a holder with no children
        // updates only itself.
        for (int i = 0; i < getMaterialSize(); i++) {
            getMaterial(i).setEndTime(endTime);
        }
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    @Override
    public BlendMaterial clone() {
        return (BlendMaterial) super.clone();
    }

    @Override
    public BlendMaterial splitByTime(long time) {
        return (BlendMaterial) super.splitByTime(time);
    }


    @Override
    protected void onClone(BaseMaterial copy) {
        super.onClone(copy);

        // A copy that is not a BlendMaterial keeps only the base state, because the fields
        // assigned below exist only on this class.
        if (!(copy instanceof BlendMaterial)) {
            return;
        }


        float[] trans9 = new float[9];
        float[] scale9 = new float[9];
        float[] rotate9 = new float[9];


        getTransform().getTransMatValues(trans9);
        getTransform().getScaleMatValues(scale9);
        getTransform().getRotateMatValues(rotate9);

        // Besides the transform matrices, the blend mode and the alpha are copied field by field
        // so that the copy renders the same way.
        copy.getTransform().setMatValues(trans9, scale9, rotate9);

        ((BlendMaterial) copy).blendMode = blendMode;
        ((BlendMaterial) copy).alpha = alpha;

    }

    @Override
    protected void setParent(BaseMaterial parentMaterial) {
        // The base setParent runs first, and then the transform is rebuilt from the new parent,
        // which discards any translation or scale set earlier.
        super.setParent(parentMaterial);
        updateTransformFromParent(parentMaterial);
    }

    /**
     * 根据父素材设置变换
     *
     * @param parent 父素材
     */
    public void updateTransformFromParent(BaseMaterial parent) {
        // Rotation stays 0 unless the parent has a media part whose data is an ImageMediaData. For
        // example, an image whose getRotation returns 90 gives translate (0, 0), rotate 90 and
        // scale (1, 1).
        int outAngle = 0;
        if (parent != null) {
            MediaPart part = parent.getMediaPart();
            if (part != null) {
                MediaData data = part.getMediaData();
                if (data instanceof ImageMediaData){
                    ImageMediaData mediaPicture = (ImageMediaData) data;
                    outAngle = mediaPicture.getRotation();
                }
            }
        }
        // A null parent still resets the transform, leaving it at zero translation, unit scale and
        // rotation 0.
        getTransform().setTranslate(0, 0);
        getTransform().setRotate(outAngle);
        getTransform().setScale(1, 1);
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


    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new BlendMaterial(wrappedMaterial.clone());
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onBlandWrapper(this);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);

        if(!(materialPartMeo instanceof  BlandWrapperMeo)){
            return;
        }

        BlandWrapperMeo pipWrapperMeo = (BlandWrapperMeo) materialPartMeo;

        getTransform().setMatValues(pipWrapperMeo.getWrapperTransMatValues(),pipWrapperMeo.getWrapperScaleMatValues(),pipWrapperMeo.getWrapperRotateMatValues());
        // The blend mode is restored whatever the flag says; only the alpha depends on it.
        this.setBlendMode(pipWrapperMeo.getBlendMode());

        // onCreateMemento always stores flag 1 together with the alpha. A flag of 0 therefore
        // marks a memento without a stored alpha, and the material falls back to fully opaque.
        if(pipWrapperMeo.getOldFlag()==0) {
            this.setAlpha(1);
        }else {
            this.setAlpha(pipWrapperMeo.getAlpha());
        }

    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        if(!(materialPartMeo instanceof  BlandWrapperMeo)){
            return;
        }

        BlandWrapperMeo pipWrapperMeo = (BlandWrapperMeo) materialPartMeo;

        float[] trans9 = new float[9];
        float[] scale9 = new float[9];
        float[] rotate9 = new float[9];

        getTransform().getTransMatValues(trans9);
        getTransform().getScaleMatValues(scale9);
        getTransform().getRotateMatValues(rotate9);

        pipWrapperMeo.setWrapperTransMatValues(trans9);
        pipWrapperMeo.setWrapperScaleMatValues(scale9);
        pipWrapperMeo.setWrapperRotateMatValues(rotate9);

        pipWrapperMeo.setBlendMode(this.getBlendMode());
        pipWrapperMeo.setAlpha(this.getAlpha());
        // Flag 1 tells onRestoreFromMemento that the alpha saved here is valid and must be used.
        pipWrapperMeo.setOldFlag(1);
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new BlandWrapperMeo();
    }

    public BlendMaterial(BaseMaterial material) {
        super(material);
    }
}
