package biz.renvania.ffplayerlibx.materials.base;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 素材修饰类
 *
 */
public abstract class MaterialDecor extends BaseMaterial {

    /**
     * 内容
     */
    protected BaseMaterial wrappedMaterial;

    /**
     * 构造函数
     */
    public MaterialDecor() {
    }

    /**
     * 构造函数
     *
     * @param wrappedMaterial 内容
     */
    public MaterialDecor(BaseMaterial wrappedMaterial) {
        // onWrapMaterial runs here, inside the constructor, before subclass field initializers, so a
        // subclass must not rely on its own initialized fields in it.
        this.wrappedMaterial = transContent(wrappedMaterial);
        onWrapMaterial(this.wrappedMaterial);
        if (this.wrappedMaterial != null) onMainMaterialSet(this.wrappedMaterial);
    }

    /**
     * 设置内容
     *
     * @param wrappedMaterial 内容
     */
    public void wrapMaterial(BaseMaterial wrappedMaterial) {
        this.wrappedMaterial = transContent(wrappedMaterial);
        onWrapMaterial(this.wrappedMaterial);
        if (this.wrappedMaterial != null) onMainMaterialSet(this.wrappedMaterial);
    }

    /**
     * 内容转化
     */
    protected BaseMaterial transContent(BaseMaterial wrappedMaterial) {
        // Only one wrapper level is removed; a wrapper nested inside a wrapper is kept as wrappedMaterial.
        if (wrappedMaterial instanceof MaterialHolder) {
            return ((MaterialHolder) wrappedMaterial).getContent();
        } else {
            return wrappedMaterial;
        }
    }

    // Called after a material is taken in (also on restore), then onMainMaterialSet with it.
    protected void onWrapMaterial(BaseMaterial material) {
    }

    protected void onMainMaterialSet(BaseMaterial mainMaterial) {
    }

    // Called after the decor's start or end time was set.
    protected void onSetStartTime(long startTime) {
    }

    protected void onSetEndTime(long endTime) {
    }

    @Override
    public void acceptAction(MaterialVisitor2 visitor) {
        // A null visit time skips the whole visit, wrappedMaterial included.
        PlayTime visitTime = visitor.getVisitTime();
        if (visitTime == null) {
            return;
        }
        long timeMillis = visitTime.getTimestamp();
        // -1 means the visit is not bound to a timestamp
        if (wrappedMaterial.isInfinite() || timeMillis == -1L
                || contains(timeMillis)) {
            // The wrappedMaterial is always visited before the decor.
            wrappedMaterial.acceptAction(visitor);
            onAcceptAction(visitor);
        }
    }


    @Override
    public void updatePlayTime(PlayTime syncTimestamp) {
        // Content gets the play time before the decor's own time update.
        wrappedMaterial.updatePlayTime(syncTimestamp);
        super.updatePlayTime(syncTimestamp);
    }

    @Override
    public void notifyUpdateShape() {
        // The notify methods go only to wrappedMaterial and do nothing when it is null; observers also
        // live on wrappedMaterial, so the decor has no separate notification path.
        if(wrappedMaterial != null) {
            wrappedMaterial.notifyUpdateShape();
        }
    }

    @Override
    public void notifyUpdateMaterial(MaterialChange changeEvent) {
        if(wrappedMaterial != null) {
            wrappedMaterial.notifyUpdateMaterial(changeEvent);
        }
    }

    @Override
    public void notifyUpdateTransform() {
        if(wrappedMaterial != null) {
            wrappedMaterial.notifyUpdateTransform();
        }
    }

    @Override
    public void notifyUpdateMediaPart() {
        if(wrappedMaterial != null) {
            wrappedMaterial.notifyUpdateMediaPart();
        }
    }

    @Override
    protected void notifyUpdateMaterialTiming() {
        if(wrappedMaterial != null) {
            wrappedMaterial.notifyUpdateMaterialTiming();
        }
    }

    @Override
    public void notifyUpdateChildCount() {
        if(wrappedMaterial != null) {
            wrappedMaterial.notifyUpdateChildCount();
        }
    }

    @Override
    public void notifyUpdateMaterialCount() {
        if(wrappedMaterial != null) {
            wrappedMaterial.notifyUpdateMaterialCount();
        }
    }

    @Override
    public BaseMaterial getMainMaterial() {
        // Unlike the notify methods, this and most delegates below dereference wrappedMaterial without a
        // null check, so they need wrappedMaterial to be set.
        return wrappedMaterial.getMainMaterial();
    }

    /**
     * 获取内容
     *
     * @return 内容
     */
    public BaseMaterial getContent() {
        return wrappedMaterial;
    }

    @Override
    protected void onSetMediaPart(MediaPart mediaPart) {
        wrappedMaterial.setMediaPart(mediaPart);
    }

    @Override
    public MediaPart getMediaPart() {
        return wrappedMaterial.getMediaPart();
    }

    /**
     * Parent and node face are stored only on wrappedMaterial; the decor itself keeps neither.
     */
    @Override
    protected void setParent(BaseMaterial parent) {
        wrappedMaterial.setParent(parent);
    }

    @Override
    public BaseMaterial getParent() {
        return wrappedMaterial.getParent();
    }

    @Override
    protected void setNodeFace(BaseMaterial nodeFace) {
        wrappedMaterial.setNodeFace(nodeFace);
    }

    @Override
    public BaseMaterial getNodeFace() {
        return wrappedMaterial.getNodeFace();
    }

    /**
     * Tree, timing, shape and observer operations all go to wrappedMaterial, so the decor looks like its
     * wrappedMaterial to callers.
     */
    @Override
    public boolean addMaterial(BaseMaterial... materials) {
        return wrappedMaterial.addMaterial(materials);
    }

    @Override
    public boolean addMaterial(BaseMaterial material) {
        return wrappedMaterial.addMaterial(material);
    }

    @Override
    public boolean addMaterial(int index, BaseMaterial material) {
        return wrappedMaterial.addMaterial(index, material);
    }

    @Override
    public boolean addMaterial(int index, BaseMaterial... materials) {
        return wrappedMaterial.addMaterial(index, materials);
    }

    @Override
    public boolean delMaterial(BaseMaterial material) {
        return wrappedMaterial.delMaterial(material);
    }

    @Override
    public BaseMaterial delMaterial(int index) {
        return wrappedMaterial.delMaterial(index);
    }

    @Override
    public BaseMaterial getMaterial(int index) {
        return wrappedMaterial.getMaterial(index);
    }

    @Override
    public int getIndexOfMaterial(BaseMaterial materialPart) {
        return wrappedMaterial.getIndexOfMaterial(materialPart);
    }

    @Override
    public int getChildSize() {
        return wrappedMaterial.getChildSize();
    }

    @Override
    public long getDuration() {
        return wrappedMaterial.getDuration();
    }

    @Override
    public boolean addChild(BaseMaterial... children) {
        return wrappedMaterial.addChild(children);
    }

    @Override
    public boolean addChild(BaseMaterial child) {
        return wrappedMaterial.addChild(child);
    }

    @Override
    public boolean addChild(int index, BaseMaterial child) {
        return wrappedMaterial.addChild(index, child);
    }

    @Override
    public boolean addChild(int index, BaseMaterial... children) {
        return wrappedMaterial.addChild(index, children);
    }

    @Override
    public boolean delChild(BaseMaterial child) {
        return wrappedMaterial.delChild(child);
    }

    @Override
    public BaseMaterial delChild(int index) {
        return wrappedMaterial.delChild(index);
    }

    @Override
    public BaseMaterial getChild(int index) {
        return wrappedMaterial.getChild(index);
    }

    @Override
    public int getIndexOfChild(BaseMaterial child) {
        return wrappedMaterial.getIndexOfChild(child);
    }

    @Override
    public int getMaterialSize() {
        return wrappedMaterial.getMaterialSize();
    }

    @Override
    public void setStartTime(long startTime) {
        wrappedMaterial.setStartTime(startTime);
        onSetStartTime(startTime);
    }

    @Override
    public long getStartTime() {
        return wrappedMaterial.getStartTime();
    }

    @Override
    public void setEndTime(long endTime) {
        wrappedMaterial.setEndTime(endTime);
        onSetEndTime(endTime);
    }

    @Override
    public long getEndTime() {
        return wrappedMaterial.getEndTime();
    }

    @Override
    public void move(long startTime) {
        wrappedMaterial.move(startTime);
    }

    @Override
    public boolean contains(long timestamp) {
        return wrappedMaterial.contains(timestamp);
    }

    @Override
    public Transform getTransform() {
        return wrappedMaterial.getTransform();
    }

    @Override
    public void setShape(VertexShape shape) {
        wrappedMaterial.setShape(shape);
    }

    @Override
    public VertexShape getShape() {
        return wrappedMaterial.getShape();
    }

    @Override
    public float getShapeWidth() {
        return wrappedMaterial.getShapeWidth();
    }

    @Override
    public float getShapeHeight() {
        return wrappedMaterial.getShapeHeight();
    }

    @Override
    public float getInteriorWidth() {
        return wrappedMaterial.getInteriorWidth();
    }

    @Override
    public float getInteriorHeight() {
        return wrappedMaterial.getInteriorHeight();
    }

    @Override
    public void setInfinite(boolean isInfinite) {
        wrappedMaterial.setInfinite(isInfinite);
    }

    @Override
    public boolean isInfinite() {
        return wrappedMaterial.isInfinite();
    }

    @Override
    public void addObserver(MaterialObserver observer) {
        wrappedMaterial.addObserver(observer);
    }

    @Override
    public boolean delObserver(MaterialObserver observer) {
        return wrappedMaterial.delObserver(observer);
    }

    @Override
    public int getObserverCount() {
        return wrappedMaterial.getObserverCount();
    }

    @Override
    public MaterialObserver getObserver(int index) {
        return wrappedMaterial.getObserver(index);
    }

    @Override
    protected void onClone(BaseMaterial clone) {
        // A clone records this decor's id as its source id.
        clone.setCloneFromId(this.id);
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        // A memento of any other type is ignored and left unchanged.
        if (!(materialPartMeo instanceof MaterialDecorMeo)) {
            return;
        }
        materialPartMeo.setOriginatorMark(this.mementoMark);
        materialPartMeo.setMaterialId(this.id);

        BaseMaterial materialPart = this.wrappedMaterial;
        // The wrappedMaterial memento is nested only when wrappedMaterial exists; a decor without wrappedMaterial saves
        // just its mark and id.
        if (materialPart != null) {
            MaterialDecorMeo materialDecorMeo = (MaterialDecorMeo) materialPartMeo;
            materialDecorMeo.setContentMeo(materialPart.createMemento());
        }
    }

    @Override
    protected abstract MaterialDecorMeo instanceCreateMemento();

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (!(objectMemento instanceof MaterialDecorMeo)) {
            return;
        }
        MaterialDecorMeo materialDecorMeo = (MaterialDecorMeo) objectMemento;
        // The decor's own id is restored before its wrappedMaterial.
        this.onRestoreFromMemento(materialDecorMeo);

        BaseMaterial contentInstance = this.wrappedMaterial;
        MaterialPartMeo contentMeo = materialDecorMeo.getContentMeo();
        if (contentInstance == null && contentMeo == null) {
            return;
        }
        // An existing wrappedMaterial object is restored in place; a new one is built from the memento
        // only when there is none.
        if (contentInstance == null) {
            contentInstance = contentMeo.instanceMaterialObject();
        }
        if (contentInstance == null) {
            return;
        }

        contentInstance.restoreFromMemento(contentMeo);
        // wrapMaterial unwraps again and re-runs onWrapMaterial, so the subclass re-initializes
        // against the restored wrappedMaterial.
        wrapMaterial(contentInstance);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        String materialId = materialPartMeo.getMaterialId();
        // An empty saved id keeps the current id.
        if (!TextUtils.isEmpty(materialId)) {
            this.setId(materialId);
        }
    }

    @Override
    public void release() {
        // Content is not released here.
        super.release();
    }
}
