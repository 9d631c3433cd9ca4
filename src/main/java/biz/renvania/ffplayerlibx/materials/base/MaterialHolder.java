/*
 * Every path that sets the held material goes through wrapMaterial, which rejects a MaterialHolder
 * as content and then calls onWrapMaterial. That is true of the constructor, setContentMaterial
 * and restore alike, so a subclass hooks its content setup there once. The no-arg constructor
 * leaves the content null. The size, parent, node face, media part, notify and release calls check
 * for that. The shape, timing, child and observer calls use the content directly, so they need a
 * material to be held first. A visit reaches the content before the holder's own hook runs.
 */
package biz.renvania.ffplayerlibx.materials.base;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * A material that holds one other material (background, picture-in-picture, blend, text holder)
 * and adds its own transform and drawing settings. Timing, shape, media, children and observers
 * are the held material's: those calls are passed on to it. Its memento nests the held material's.
 */
public abstract class MaterialHolder extends BaseMaterial {

    /**
     * The held material. It is null only for a holder built with the no-arg constructor, until
     * wrapMaterial or restoreFromMemento fills it.
     */
    protected BaseMaterial wrappedMaterial;

    /**
     * Leaves the holder empty; restoreFromMemento can later build its content from the memento's
     * nested content part.
     */
    public MaterialHolder() {
    }

    public MaterialHolder(BaseMaterial material) {
        super();
        // Uses wrapMaterial so the holder check and the onWrapMaterial hook run here just as for
        // later content changes.
        wrapMaterial(material);
    }

    // Holds the given material; only one holder layer is allowed.
    protected void wrapMaterial(BaseMaterial material) {
        if (material instanceof MaterialHolder) {
            throw new IllegalArgumentException("a material can be held by one holder only");
        }
        // Assigned before the hook, so onWrapMaterial already sees the new content through
        // getContent.
        wrappedMaterial = material;
        onWrapMaterial(material);
    }

    // Called after a material is taken in (also on restore).
    protected void onWrapMaterial(BaseMaterial material) {
    }

    // Called when the holder is placed under a parent.
    protected void onSetParent(BaseMaterial parentMaterial) {
    }

    /**
     * getContent, getContentMaterial and getBaseMaterial all return the same field; unlike
     * getMainMaterial they go down one level only.
     */
    public BaseMaterial getContent() {
        return wrappedMaterial;
    }

    public BaseMaterial getContentMaterial() {
        return wrappedMaterial;
    }

    // Holds another material in place of the current one (a decor put between holder and content).
    public void setContentMaterial(BaseMaterial material) {
        wrapMaterial(material);
    }

    public BaseMaterial getBaseMaterial() {
        return wrappedMaterial;
    }

    @Override
    public BaseMaterial getMainMaterial() {
        // Recurses into the content's getMainMaterial, so the answer comes from the innermost
        // material; an empty holder answers with itself.
        return wrappedMaterial == null ? this : wrappedMaterial.getMainMaterial();
    }

    /**
     * Visits only while the held material is active at the visit time (always for infinite ones
     * and the undefined time -1): the held material first, then this holder.
     */
    @Override
    public void acceptAction(MaterialVisitor2 visitor) {
        PlayTime time = visitor.getVisitTime();
        // A visitor with a null time, or an empty holder, visits nothing at all.
        if (time == null || wrappedMaterial == null) return;
        long t = time.getTimestamp();
        // contains reads the content's range. For example, if contains(3000) is true and
        // contains(6000) false, a visit at 3000 reaches content and holder, while one at 6000
        // reaches neither unless the content is infinite. MaterialVisitor starts at -1, so by
        // default everything is visited.
        if (wrappedMaterial.isInfinite() || t == -1 || contains(t)) {
            wrappedMaterial.acceptAction(visitor);
            // The holder's hook runs after the content, so the visitor sees the content first.
            onAcceptAction(visitor);
        }
    }

    @Override
    public void updatePlayTime(PlayTime playTime) {
        // The content's play time is updated first, then the holder's own state through super.
        if (wrappedMaterial != null) wrappedMaterial.updatePlayTime(playTime);
        super.updatePlayTime(playTime);
    }

    @Override
    public void setShape(VertexShape shape) {
        // Shape and its sizes are the content's; these calls need a held material.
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
    public MediaPart getMediaPart() {
        // Null-safe: an empty holder has no media part.
        return wrappedMaterial == null ? null : wrappedMaterial.getMediaPart();
    }

    @Override
    protected void onSetMediaPart(MediaPart mediaPart) {
        // The content stores the media part, so getMediaPart reads it back from there.
        wrappedMaterial.setMediaPart(mediaPart);
    }

    // Parent and node face live on the held material.
    @Override
    protected void setParent(BaseMaterial parent) {
        wrappedMaterial.setParent(parent);
        // The hook runs after the content has its parent, so a subclass can already read getParent
        // inside it.
        onSetParent(parent);
    }

    @Override
    public BaseMaterial getParent() {
        return wrappedMaterial == null ? null : wrappedMaterial.getParent();
    }

    @Override
    protected void setNodeFace(BaseMaterial nodeFace) {
        if (wrappedMaterial != null) wrappedMaterial.setNodeFace(nodeFace);
    }

    @Override
    public BaseMaterial getNodeFace() {
        // An empty holder is its own node face; otherwise the content's node face is returned.
        return wrappedMaterial == null ? this : wrappedMaterial.getNodeFace();
    }

    @Override
    public boolean addMaterial(BaseMaterial material) {
        // Both the material list and the child list belong to the content, so anything added or
        // removed through the holder goes under the content.
        return wrappedMaterial.addMaterial(material);
    }

    @Override
    public boolean addMaterial(BaseMaterial... materials) {
        return wrappedMaterial.addMaterial(materials);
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
    public int getMaterialSize() {
        // Reports 0 when empty instead of throwing, like getChildSize below.
        return wrappedMaterial == null ? 0 : wrappedMaterial.getMaterialSize();
    }

    @Override
    public int getIndexOfMaterial(BaseMaterial material) {
        return wrappedMaterial.getIndexOfMaterial(material);
    }

    @Override
    public boolean addChild(BaseMaterial child) {
        return wrappedMaterial.addChild(child);
    }

    @Override
    public boolean addChild(BaseMaterial... children) {
        return wrappedMaterial.addChild(children);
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
    public int getChildSize() {
        return wrappedMaterial == null ? 0 : wrappedMaterial.getChildSize();
    }

    @Override
    public int getIndexOfChild(BaseMaterial child) {
        return wrappedMaterial.getIndexOfChild(child);
    }

    @Override
    public void setStartTime(long startTime) {
        // Timing is the content's: setting or moving the holder's times changes the content, and
        // contains, which acceptAction relies on, reads the content's range.
        wrappedMaterial.setStartTime(startTime);
    }

    @Override
    public long getStartTime() {
        return wrappedMaterial.getStartTime();
    }

    @Override
    public void setEndTime(long endTime) {
        wrappedMaterial.setEndTime(endTime);
    }

    @Override
    public long getEndTime() {
        return wrappedMaterial.getEndTime();
    }

    @Override
    public long getDuration() {
        return wrappedMaterial.getDuration();
    }

    @Override
    public void move(long step) {
        wrappedMaterial.move(step);
    }

    @Override
    public boolean contains(long time) {
        return wrappedMaterial.contains(time);
    }

    @Override
    public void setInfinite(boolean infinite) {
        wrappedMaterial.setInfinite(infinite);
    }

    @Override
    public boolean isInfinite() {
        return wrappedMaterial.isInfinite();
    }

    @Override
    public void addObserver(MaterialObserver observer) {
        // Observers are registered on the content, so they get its notices whether a change came
        // through the holder or the content directly.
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

    // Change notices go to the held material's observers (null-safe: the no-arg holder is empty).
    @Override
    public void notifyUpdateMaterial(MaterialChange change) {
        if (wrappedMaterial != null) wrappedMaterial.notifyUpdateMaterial(change);
    }

    @Override
    public void notifyUpdateShape() {
        if (wrappedMaterial != null) wrappedMaterial.notifyUpdateShape();
    }

    @Override
    public void notifyUpdateTransform() {
        if (wrappedMaterial != null) wrappedMaterial.notifyUpdateTransform();
    }

    @Override
    public void notifyUpdateMediaPart() {
        if (wrappedMaterial != null) wrappedMaterial.notifyUpdateMediaPart();
    }

    @Override
    protected void notifyUpdateMaterialTiming() {
        if (wrappedMaterial != null) wrappedMaterial.notifyUpdateMaterialTiming();
    }

    @Override
    public void notifyUpdateChildCount() {
        if (wrappedMaterial != null) wrappedMaterial.notifyUpdateChildCount();
    }

    @Override
    public void notifyUpdateMaterialCount() {
        if (wrappedMaterial != null) wrappedMaterial.notifyUpdateMaterialCount();
    }

    @Override
    protected void onClone(BaseMaterial clone) {
        // The clone records this holder's id as the id it was cloned from.
        clone.setCloneFromId(id);
    }

    // Releases the held material with the holder.
    @Override
    public void release() {
        if (wrappedMaterial != null) wrappedMaterial.release();
        // The content is released before the holder's own onRelease hook runs.
        onRelease();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo meo) {
        // Only a MaterialWrapperMeo is filled; any other memento type is left as it is.
        if (!(meo instanceof MaterialWrapperMeo)) return;
        meo.setOriginatorMark(mementoMark);
        meo.setMaterialId(id);
        // The content's memento is nested inside the holder's, so one memento restores both; an
        // empty holder nests none.
        if (wrappedMaterial != null) {
            ((MaterialWrapperMeo) meo).setContentMeo(wrappedMaterial.createMemento());
        }
    }

    /**
     * Restores the holder's own state, then the held material: in place when there is one, else
     * built from its memento.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof MaterialWrapperMeo)) return;
        MaterialWrapperMeo meo = (MaterialWrapperMeo) memento;
        // The holder's own state, including its id, is restored before the content.
        onRestoreFromMemento(meo);
        MaterialPartMeo contentMeo = meo.getContentMeo();
        if (contentMeo == null) return;
        BaseMaterial content = wrappedMaterial;
        // A holder that has content restores it in place; an empty one builds it from the nested
        // memento.
        if (content == null) content = contentMeo.instanceMaterialObject();
        if (content == null) return;
        content.restoreFromMemento(contentMeo);
        // Wrapping again runs the holder check and onWrapMaterial, so subclass hooks see the
        // restored content. When the content already existed, the same object is wrapped again.
        wrapMaterial(content);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo meo) {
        String materialId = meo.getMaterialId();
        // A null or empty id in the memento keeps the current id.
        if (!TextUtils.isEmpty(materialId)) setId(materialId);
    }

    /**
     * Each subclass supplies its own MaterialWrapperMeo type, which onCreateMemento then fills.
     */
    @Override
    protected abstract MaterialWrapperMeo instanceCreateMemento();
}
