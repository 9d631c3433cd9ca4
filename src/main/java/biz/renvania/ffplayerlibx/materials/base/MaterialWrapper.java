/*
 * Wraps one inner material and forwards nearly every structural, timing, shape, observer and
 * notification call to it, so callers see the wrapper as that material. Content arrives through
 * the constructor or setContent. Both go through iniContent, which rejects a nested wrapper and
 * then calls the subclass hook onIniContent. During an actor visit, acceptAction checks the visit
 * time and then hands the actor to the content, the animation transmitter and the subclass hook,
 * in that order. Mementos store the wrapper's id and mark plus a nested memento of the content,
 * and restore rebuilds the content from that nested memento when none is present.
 */
package biz.renvania.ffplayerlibx.materials.base;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.animate.AnimateActorTransmit;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 素材的包装对象，包含一个内部元素，大部分操作都转发给内部元素
 */

public abstract class MaterialWrapper extends MaterialPart {

    /**
     * Each wrapper instance owns its own transmitter. acceptAction screens it against this wrapper
     * and then gives it the actor after the content has handled it.
     */
    private final AnimateActorTransmit actorTransmit = new AnimateActorTransmit();

    /**
     * Holds the single wrapped part. Most forwarding methods dereference it without a null check,
     * so it must be set before they are called; only the notifyUpdate methods skip a null content.
     */
    protected MaterialPart content;//子部件

    /**
     * Leaves content null; setContent has to run before any unguarded forwarding call, or that
     * call throws a NullPointerException.
     */
    public MaterialWrapper() {

    }

    public MaterialWrapper(MaterialPart content) {
        super();
        iniContent(content);
    }

    public void setContent(MaterialPart content) {
        iniContent(content);
    }

    /**
     * A null argument passes the instanceof test and is stored, so onIniContent can receive null.
     */
    protected void iniContent(MaterialPart content) {

        // Allows only one wrapper layer: wrapping a wrapper fails immediately and leaves the
        // current content unchanged.
        if (content instanceof MaterialWrapper) {
            throw new IllegalArgumentException("一个素材只允许添加一层MaterialWrapper，不能再次包装");
        }

        this.content = content;

        // Runs after the assignment, so a subclass hook already sees this.content; MaskDecor
        // builds its mask texture here.
        this.onIniContent(content);
    }

    protected abstract void onIniContent(MaterialPart content);

    @Override
    public MaterialPart getMainMaterial() {
        // Resolves to whatever the content reports as its main material, never to the wrapper
        // itself.
        return content.getMainMaterial();
    }

    /**
     * 获得内部的元素
     */
    public MaterialPart getContent() {
        return content;
    }

    @Override
    public void acceptAction(MaterialActor materialActor) {

        SyncTimestamp timestamp = materialActor.getVisitTime();
        // With no visit time the actor is ignored completely, and no hook runs.
        if (timestamp == null) {
            return;
        }
        long currentPlayTime = timestamp.getTimestamp();

        // Timing comes from the content, so contains uses the content's range. Example: content
        // from 1000 to 5000 and a visit at 6000 gives contains false; unless the content is
        // infinite, nothing is dispatched. A timestamp of -1 always passes.
        if (content.isInfinite() || currentPlayTime == -1 || contains(currentPlayTime)) {
            // The transmitter is screened against this wrapper before any dispatch. The content
            // then receives the actor first, the transmitter second and the subclass hook last, so
            // a decor's actor callback runs after the inner material's.
            actorTransmit.screening(this);

            content.acceptAction(materialActor);
            actorTransmit.acceptAction(materialActor);
            onAcceptAction(materialActor);
        }
    }

    @Override
    public void setShape(VertexShape shape) {
        content.setShape(shape);
    }

    @Override
    public VertexShape getShape() {
        return content.getShape();
    }

    @Override
    public float getShapeWidth() {
        return content.getShapeWidth();
    }

    @Override
    public float getShapeHeight() {
        return content.getShapeHeight();
    }

    @Override
    public MediaPartX getMediaPart() {
        return content.getMediaPart();
    }

    @Override
    protected void onSetMediaPart(MediaPartX mediaPart) {
        // 继续分发给内部的元素
        content.setMediaPart(mediaPart);
    }

    @Override
    protected void setParent(MaterialPart parent) {
        // Parent and node face live on the content, so the wrapper and its content always report
        // the same tree position.
        content.setParent(parent);
    }

    @Override
    public MaterialPart getParent() {
        return content.getParent();
    }

    @Override
    protected void setNodeFace(MaterialPart nodeFace) {
        content.setNodeFace(nodeFace);
    }

    @Override
    public MaterialPart getNodeFace() {
        return content.getNodeFace();
    }

    @Override
    public boolean addMaterial(MaterialPart material) {
        return content.addMaterial(material);
    }

    @Override
    public boolean addMaterial(MaterialPart... materials) {
        return content.addMaterial(materials);
    }

    @Override
    public boolean addMaterial(int index, MaterialPart material) {
        return content.addMaterial(index, material);
    }

    @Override
    public boolean addMaterial(int index, MaterialPart... materials) {
        return content.addMaterial(index, materials);
    }

    @Override
    public boolean delMaterial(MaterialPart material) {
        return content.delMaterial(material);
    }

    @Override
    public MaterialPart delMaterial(int location) {
        return content.delMaterial(location);
    }

    @Override
    public MaterialPart getMaterial(int location) {
        return content.getMaterial(location);
    }

    @Override
    public int getIndexOfMaterial(MaterialPart material) {
        return content.getIndexOfMaterial(material);
    }

    public int getChildSize()
    {
        return content.getChildSize();
    }

    @Override
    public long getDuration() {
        return content.getDuration();
    }

    @Override
    public boolean addChild(MaterialPart material)
    {

        return content.addChild(material);
    }

    @Override
    public boolean addChild(MaterialPart... children)
    {
        return content.addChild(children);
    }

    @Override
    public boolean addChild(int location, MaterialPart child)
    {
        return content.addChild(location, child);
    }

    @Override
    public boolean addChild(int location, MaterialPart... children)
    {
        return content.addChild(location, children);
    }

    @Override
    public boolean delChild(MaterialPart child)
    {
        return content.delChild(child);
    }

    @Override
    public MaterialPart delChild(int location)
    {
        return content.delChild(location);
    }

    @Override
    public MaterialPart getChild(int location)
    {
        return content.getChild(location);
    }

    @Override
    public int getIndexOfChild(MaterialPart child)
    {
        return content.getIndexOfChild(child);
    }

    @Override
    public int getMaterialSize()
    {
        return content.getMaterialSize();
    }

    @Override
    public void updatePlayTime(SyncTimestamp timeStamp) {
        // The content's play time is updated before the wrapper's own base handling runs.
        content.updatePlayTime(timeStamp);
        super.updatePlayTime(timeStamp);
    }

    @Override
    public void notifyUpdateShape() {
        // The notify methods tolerate missing content, so they are safe to call before setContent.
        if (content != null) {
            content.notifyUpdateShape();
        }
    }

    @Override
    public void notifyUpdateTransform() {
        if (content != null) {
            content.notifyUpdateTransform();
        }
    }

    @Override
    public void notifyUpdateMediaPart() {
        if (content != null) {
            content.notifyUpdateMediaPart();
        }
    }

    @Override
    protected void notifyUpdateMaterialTiming() {
        if (content != null) {
            content.notifyUpdateMaterialTiming();
        }
    }

    @Override
    public void notifyUpdateChildCount() {
        if (content != null) {
            content.notifyUpdateChildCount();
        }
    }

    @Override
    public void notifyUpdateMaterialCount() {
        if (content != null) {
            content.notifyUpdateMaterialCount();
        }
    }

    @Override
    public void setStartTime(long startTime) {
        // The wrapper keeps no time range of its own; start, end, move and contains all act on the
        // content's range.
        content.setStartTime(startTime);

    }

    @Override
    public long getStartTime() {
        return content.getStartTime();
    }

    @Override
    public void setEndTime(long endTime) {
        content.setEndTime(endTime);
    }

    @Override
    public long getEndTime() {
        return content.getEndTime();
    }

    @Override
    public void move(long step) {
        content.move(step);
    }

    @Override
    public boolean contains(long timeStamp) {
        return content.contains(timeStamp);
    }

    @Override
    public float getInteriorWidth() {
        return content.getInteriorWidth();
    }

    @Override
    public float getInteriorHeight() {
        return content.getInteriorHeight();
    }

    @Override
    public void setInfinite(boolean b) {
        // The infinite flag also lives on the content, and acceptAction reads it to bypass the
        // time check.
        content.setInfinite(b);
    }

    @Override
    public boolean isInfinite() {
        return content.isInfinite();
    }

    @Override
    public void addObserver(MaterialObserver observer) {
        // Observers register on the content, so they receive the content's change notifications.
        content.addObserver(observer);
    }

    @Override
    public boolean delObserver(MaterialObserver observer)
    {
        return content.delObserver(observer);
    }

    @Override
    public int getObserverCount()
    {
        return content.getObserverCount();
    }

    @Override
    public MaterialObserver getObserver(int location)
    {
        return content.getObserver(location);
    }

    @Override
    public void notifyUpdateMaterial(final MaterialChangeEvent changeEvent) {
        if (content != null) {
            content.notifyUpdateMaterial(changeEvent);
        }
    }

    @Override
    protected void onClone(MaterialPart cloneMaterial) {
        // Records only the source id here; the content itself is cloned in the subclass's
        // instanceCloneMaterial.
        cloneMaterial.cloneFromId = this.id;
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo objectMemento) {
        // Any other memento type is left untouched.
        if (!(objectMemento instanceof MaterialWrapperMeo)) {
            return;
        }

        objectMemento.setOriginatorMark(mementoMark);
        objectMemento.setMaterialId(id);

        if (content != null) {
            ((MaterialWrapperMeo) objectMemento).setContentMeo(content.createMemento());
        }
    }

    @Override
    public void restoreFromMemento(ObjectMemento originatorMemento) {
        if (!(originatorMemento instanceof MaterialWrapperMeo)) {
            return;
        }
        MaterialWrapperMeo wrapperMeo = (MaterialWrapperMeo) originatorMemento;
        // Runs first through dynamic dispatch, so subclass overrides restore their own state
        // before the content is rebuilt.
        onRestoreFromMemento(wrapperMeo);

        MaterialPart contentPart = this.content;
        MaterialPartMeo mpm = wrapperMeo.getContentMeo();
        // Without a nested content memento the current content stays as it is.
        if (mpm == null) {
            return;
        }

        // An existing content object is reused and restored in place; a new one is created only
        // when the wrapper has none.
        if (contentPart == null) {
            contentPart = mpm.instanceMaterialObject();
        }

        if (contentPart == null) {
            return;
        }

        contentPart.restoreFromMemento(mpm);
        // Reassigning goes back through iniContent, so the nesting check repeats and onIniContent
        // runs again; MaskDecor, for example, gets a fresh texture.
        setContent(contentPart);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo originatorMemento) {
        String materialId = originatorMemento.getMaterialId();
        // A null or empty id leaves the current id unchanged.
        if (!TextUtils.isEmpty(materialId)) {
            setId(materialId);
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getClass().getSimpleName());
        stringBuilder.append(" id=");
        stringBuilder.append(id);
        stringBuilder.append(" startTime=");
        stringBuilder.append(getStartTime());
        stringBuilder.append(" endTime=");
        stringBuilder.append(getEndTime());

        // Start and end times come from the content, which is then printed through its own
        // toString inside braces.
        stringBuilder.append("\n content:{");
        stringBuilder.append(content);
        stringBuilder.append("}");

        return stringBuilder.toString();
    }

    /**
     * 每个子类都需要实现
     */
    @Override
    protected abstract MaterialWrapperMeo instanceCreateMemento();
}
