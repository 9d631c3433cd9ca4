package biz.renvania.ffplayerlibx.materials.base;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.animate.AnimateActorTransmit;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix2d;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 素材修饰类
 *
 */
public abstract class MaterialDecor extends MaterialPart {

    /**
     * 内容
     */
    protected MaterialPart content;
    /**
     * One per decor; each visit screens it against this decor before the actor is passed on.
     */
    protected final AnimateActorTransmit actorTransmit = new AnimateActorTransmit();

    /**
     * 构造函数
     */
    public MaterialDecor() {
    }

    /**
     * 构造函数
     *
     * @param content 内容
     */
    public MaterialDecor(MaterialPart content) {
        // onIniContent runs here, inside the constructor, before subclass field initializers, so a
        // subclass must not rely on its own initialized fields in it.
        this.content = transContent(content);
        onIniContent(this.content);
    }

    /**
     * 设置内容
     *
     * @param content 内容
     */
    public void setContent(MaterialPart content) {
        this.content = transContent(content);
        onIniContent(this.content);
    }

    /**
     * 内容转化
     */
    protected MaterialPart transContent(MaterialPart content) {
        // Only one wrapper level is removed; a wrapper nested inside a wrapper is kept as content.
        if (content instanceof MaterialWrapper) {
            return ((MaterialWrapper) content).getContent();
        } else {
            return content;
        }
    }

    protected abstract void onIniContent(MaterialPart content);

    @Override
    public void acceptAction(MaterialActor materialActor) {
        // A null visit time skips the whole visit, content included.
        SyncTimestamp visitTime = materialActor.getVisitTime();
        if (visitTime == null) {
            return;
        }
        long timeMillis = visitTime.getTimestamp();
        // -1 means the visit is not bound to a timestamp
        if (content.isInfinite() || timeMillis == -1L
                || contains(timeMillis)) {
            // Order: screen animations, visit content, run this decor's own step, then pass to
            // animation actors. The content is always handled before the decor.
            actorTransmit.screening(this);
            content.acceptAction(materialActor);
            onAcceptAction(materialActor);
            actorTransmit.acceptAction(materialActor);
        }
    }


    @Override
    public void updatePlayTime(SyncTimestamp syncTimestamp) {
        // Content gets the play time before the decor's own time update.
        content.updatePlayTime(syncTimestamp);
        super.updatePlayTime(syncTimestamp);
    }

    @Override
    public void notifyUpdateShape() {
        // The notify methods go only to content and do nothing when it is null; observers also
        // live on content, so the decor has no separate notification path.
        if(content != null) {
            content.notifyUpdateShape();
        }
    }

    @Override
    public void notifyUpdateMaterial(MaterialChangeEvent changeEvent) {
        if(content != null) {
            content.notifyUpdateMaterial(changeEvent);
        }
    }

    @Override
    public void notifyUpdateTransform() {
        if(content != null) {
            content.notifyUpdateTransform();
        }
    }

    @Override
    public void notifyUpdateMediaPart() {
        if(content != null) {
            content.notifyUpdateMediaPart();
        }
    }

    @Override
    protected void notifyUpdateMaterialTiming() {
        if(content != null) {
            content.notifyUpdateMaterialTiming();
        }
    }

    @Override
    public void notifyUpdateChildCount() {
        if(content != null) {
            content.notifyUpdateChildCount();
        }
    }

    @Override
    public void notifyUpdateMaterialCount() {
        if(content != null) {
            content.notifyUpdateMaterialCount();
        }
    }

    @Override
    public MaterialPart getMainMaterial() {
        // Unlike the notify methods, this and most delegates below dereference content without a
        // null check, so they need content to be set.
        return content.getMainMaterial();
    }

    /**
     * 获取内容
     *
     * @return 内容
     */
    public MaterialPart getContent() {
        return content;
    }

    @Override
    protected void onSetMediaPart(MediaPartX mediaPart) {
        content.setMediaPart(mediaPart);
    }

    @Override
    public MediaPartX getMediaPart() {
        return content.getMediaPart();
    }

    /**
     * Parent and node face are stored only on content; the decor itself keeps neither.
     */
    @Override
    protected void setParent(MaterialPart parent) {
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

    /**
     * Tree, timing, shape and observer operations all go to content, so the decor looks like its
     * content to callers.
     */
    @Override
    public boolean addMaterial(MaterialPart... father) {
        return content.addMaterial(father);
    }

    @Override
    public boolean addMaterial(MaterialPart father) {
        return content.addMaterial(father);
    }

    @Override
    public boolean addMaterial(int index, MaterialPart father) {
        return content.addMaterial(index, father);
    }

    @Override
    public boolean addMaterial(int index, MaterialPart... father) {
        return content.addMaterial(index, father);
    }

    @Override
    public boolean delMaterial(MaterialPart father) {
        return content.delMaterial(father);
    }

    @Override
    public MaterialPart delMaterial(int index) {
        return content.delMaterial(index);
    }

    @Override
    public MaterialPart getMaterial(int index) {
        return content.getMaterial(index);
    }

    @Override
    public int getIndexOfMaterial(MaterialPart materialPart) {
        return content.getIndexOfMaterial(materialPart);
    }

    @Override
    public int getChildSize() {
        return content.getChildSize();
    }

    @Override
    public long getDuration() {
        return content.getDuration();
    }

    @Override
    public boolean addChild(MaterialPart... children) {
        return content.addChild(children);
    }

    @Override
    public boolean addChild(MaterialPart child) {
        return content.addChild(child);
    }

    @Override
    public boolean addChild(int index, MaterialPart child) {
        return content.addChild(index, child);
    }

    @Override
    public boolean addChild(int index, MaterialPart... children) {
        return content.addChild(index, children);
    }

    @Override
    public boolean delChild(MaterialPart child) {
        return content.delChild(child);
    }

    @Override
    public MaterialPart delChild(int index) {
        return content.delChild(index);
    }

    @Override
    public MaterialPart getChild(int index) {
        return content.getChild(index);
    }

    @Override
    public int getIndexOfChild(MaterialPart materialPart) {
        return content.getIndexOfChild(materialPart);
    }

    @Override
    public int getMaterialSize() {
        return content.getMaterialSize();
    }

    @Override
    public void setStartTime(long startTime) {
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
    public void move(long startTime) {
        content.move(startTime);
    }

    @Override
    public boolean contains(long timestamp) {
        return content.contains(timestamp);
    }

    @Override
    public TransMatrix2d getTransform() {
        return content.getTransform();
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
    public float getInteriorWidth() {
        return content.getInteriorWidth();
    }

    @Override
    public float getInteriorHeight() {
        return content.getInteriorHeight();
    }

    @Override
    public void setInfinite(boolean isInfinite) {
        content.setInfinite(isInfinite);
    }

    @Override
    public boolean isInfinite() {
        return content.isInfinite();
    }

    @Override
    public void addObserver(MaterialObserver observer) {
        content.addObserver(observer);
    }

    @Override
    public boolean delObserver(MaterialObserver observer) {
        return content.delObserver(observer);
    }

    @Override
    public int getObserverCount() {
        return content.getObserverCount();
    }

    @Override
    public MaterialObserver getObserver(int index) {
        return content.getObserver(index);
    }

    @Override
    protected void onClone(MaterialPart materialPart) {
        // A clone records this decor's id as its source id.
        materialPart.cloneFromId = this.id;
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        // A memento of any other type is ignored and left unchanged.
        if (!(materialPartMeo instanceof MaterialDecorMeo)) {
            return;
        }
        materialPartMeo.setOriginatorMark(this.mementoMark);
        materialPartMeo.setMaterialId(this.id);

        MaterialPart materialPart = this.content;
        // The content memento is nested only when content exists; a decor without content saves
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
        // The decor's own id is restored before its content.
        this.onRestoreFromMemento(materialDecorMeo);

        MaterialPart contentInstance = this.content;
        MaterialPartMeo contentMeo = materialDecorMeo.getContentMeo();
        // An existing content object is restored in place; a new one is built from the memento
        // only when there is none.
        if (contentInstance == null) {
            contentInstance = contentMeo.instanceMaterialObject();
        }
        if (contentInstance == null) {
            return;
        }

        contentInstance.restoreFromMemento(contentMeo);
        // setContent unwraps again and re-runs onIniContent, so the subclass re-initializes
        // against the restored content.
        setContent(contentInstance);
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
