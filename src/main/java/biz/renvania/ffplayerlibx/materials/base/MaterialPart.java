/*
 * Abstract base for timeline materials. Each one holds an inclusive time span, an optional media
 * part, a vertex shape with cached sizes, a 2D transform and a list of observers. Most public
 * mutators follow one pattern: forward the change to the media part if there is one, run a
 * protected on-hook that subclasses may override, then tell every observer with a
 * MaterialChangeEvent whose source is nodeFace. Playback calls are gated on the time span before
 * they reach abstract hooks. Cloning and mementos are template methods: the subclass makes the new
 * instance and this class copies the shared state into it.
 */
package biz.renvania.ffplayerlibx.materials.base;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;

import biz.renvania.ffplayerlibx.PartX;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.utils.RectVertexShape;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix2d;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

public abstract class MaterialPart implements PartX, ObjectOriginator {

    /**
     * When true, contains() accepts any time and acceptAction skips the timestamp check; only the
     * visit time's null check still applies.
     */
    private boolean infiniteDuration = false;

    /**
     * Defaults to true, so updatePlayTime ignores every timestamp whose sync type is not FRAME;
     * subclasses change it through the protected setter.
     */
    private boolean acceptUpdateOnlyFromFrame = true;

    // 材料ID
    protected String id;
    // 被克隆的材料ID
    protected String cloneFromId;
    // 内存标记
    protected long mementoMark;
    /**
     * Both ends are inclusive in contains(), while getDuration is end minus start; for a span of
     * 100..200, contains matches 101 values but the duration is 100.
     */
    private long startTime;
    private long endTime;

    //父节点
    private MaterialPart parent;
    //主节点
    private MaterialPart nodeFace;

    // 变换矩阵
    private TransMatrix2d transform;
    // 顶点arr
    private VertexShape shape;
    // 宽度
    private float shapeWidth;
    // 高度
    private float shapeHeight;
    // 归一化以后的宽度
    private float interiorWidth;
    // 归一化以后的高度
    private float interiorHeight;
    // 属性观察者
    private List<MaterialObserver> observers;
    /**
     * Optional. Timing calls reach it before this material's own fields change.
     */
    private MediaPartX mediaPart;

    /**
     * mementoMark takes the identity hash at construction. The id is a random UUID with its dashes
     * removed, and cloneFromId starts equal to it, so a new material names itself as its own
     * origin. iniMaterial runs last and calls onIniMaterial while the subclass's own field
     * initializers have not run yet.
     */
    public MaterialPart() {
        mementoMark = hashCode();
        transform = new TransMatrix2d();
        shape = new RectVertexShape(2000, 2000);
        observers = new CopyOnWriteArrayList<>();
        cloneFromId = id = UUID.randomUUID().toString().replaceAll("-", "");
        iniMaterial();
    }

    /**
     * Stores the media part directly, so the media path availability check and the
     * MEDIA_PART_CHANGE notice in setMediaPart are both skipped here.
     */
    public MaterialPart(MediaPartX mediaPart) {
        this();
        this.mediaPart = mediaPart;
    }

    /**
     * Caches the shape's size and its normalized size; the normalized values are cut to whole
     * numbers before being stored in float fields. nodeFace starts as this, so observers receive
     * this material as the source until setNodeFace changes it.
     */
    protected void iniMaterial() {
        shapeWidth = shape.getWidth();
        shapeHeight = shape.getHeight();
        PointF p = VertexShape.normalization(shapeWidth, shapeHeight);
        interiorWidth = (int) p.x;
        interiorHeight = (int) p.y;
        nodeFace = this;
        onIniMaterial();
    }

    protected abstract void onIniMaterial();


    /**
     * 执行
     */
    public void acceptAction(MaterialActor action) {
        // With no visit time the action is dropped, even for infinite materials.
        SyncTimestamp syncTimestamp = action.getVisitTime();
        if (syncTimestamp == null) {
            return;
        }
        long time = syncTimestamp.getTimestamp();


        //无限制
        if (infiniteDuration) {
            onAcceptAction(action);
            return;
        }

        // 验证是否在自己的时间内
        if (time == -1 || contains(time)) {
            onAcceptAction(action);
        }
    }

    /**
     * 执行任务
     */
    protected abstract void onAcceptAction(MaterialActor action);

    @Override
    public void updatePlayTime(SyncTimestamp syncTimestamp) {

        // The media part gets every timestamp, before both the FRAME filter and the span check
        // below.
        if (mediaPart != null) {
            mediaPart.updatePlayTime(syncTimestamp);
        }


        if (acceptUpdateOnlyFromFrame){
            if (syncTimestamp.getSyncType() != SyncTimestamp.SyncType.FRAME) {
                return;
            }
        }

        long time = syncTimestamp.getTimestamp();
        //判断当前时间位是否在本物体时间段
        if (this.contains(time)) {
            onUpdatePlayTime(syncTimestamp);
        }

    }

    protected abstract void onUpdatePlayTime(SyncTimestamp syncTimestamp);

    /**
     * Order: media part first, then the own field through the hook, then TIMING_CHANGE. An
     * override of onSetStartTime that doesn't call super leaves getStartTime unchanged.
     */
    @Override
    public void setStartTime(long startTime) {
        if (mediaPart != null) {
            mediaPart.setStartTime(startTime);
        }

        onSetStartTime(startTime);
        notifyUpdateMaterialTiming();
    }

    protected void onSetStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        if (mediaPart != null) {
            mediaPart.setEndTime(endTime);
        }

        onSetEndTime(endTime);
        notifyUpdateMaterialTiming();
    }

    protected void onSetEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * For the span 100..200 this gives 100. No guard exists when end is before start.
     */
    @Override
    public long getDuration() {
        return getEndTime() - getStartTime();
    }


    /**
     * Shifts the media part and both ends by dt; a negative dt moves the material earlier. It
     * sends one TIMING_CHANGE.
     */
    @Override
    public void move(long dt) {
        if (mediaPart != null) {
            mediaPart.move(dt);
        }

        onMove(dt);
        notifyUpdateMaterialTiming();
    }

    protected void onMove(long dt) {
        startTime += dt;
        endTime += dt;
    }

    @Override
    public boolean contains(long time) {
        if (infiniteDuration) {
            return true;
        }

        if (startTime <= time && time <= endTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SPLIT_MATERIAL is sent even when the time lies outside the span and null is returned.
     */
    @Override
    public MaterialPart splitByTime(long time) {

        MaterialPart copyM = onSplitByTime(time);

        notifyUpdateMaterial(MaterialChangeEvent.SPLIT_MATERIAL);

        return copyM;
    }

    /**
     * For the span 0..100 split at 40, the clone copies 0..100 and then gets start 41, so it
     * covers 41..100, while this one becomes 0..40. Each setter forwards to its own media part and
     * sends TIMING_CHANGE. The clone also sends CLONE_MATERIAL to this material's observers. A
     * time outside the span returns null and changes nothing.
     */
    protected MaterialPart onSplitByTime(long time) {
        if (contains(time)) { // 当前存在于我的时间条中
            // 后半段
            MaterialPart copyM = clone();
            copyM.setStartTime(time + 1);
            this.setEndTime(time);
            if (mediaPart != null) {
                // 重新设置媒体的源时间范围
                mediaPart.setSourceTimeRange(mediaPart.getStartSourceTime(), mediaPart.getStartSourceTime() + mediaPart.getDuration());

            }
            // The back half is anchored at its source end and starts one media duration earlier,
            // so it plays the tail of the source.
            if (copyM.getMediaPart() != null) {
                // 重新设置媒体的源时间范围
                copyM.getMediaPart().setSourceTimeRange(copyM.getMediaPart().getEndSourceTime() - copyM.getMediaPart().getDuration(), copyM.getMediaPart().getEndSourceTime());

            }
            return copyM;
        }
        return null;
    }


    /**
     * Order: media part, then the subclass hook, then RELEASE_MATERIAL. Observers stay registered.
     */
    @Override
    public void release() {
        if (mediaPart != null) {
            mediaPart.release();
        }
        onRelease();
        notifyUpdateMaterial(MaterialChangeEvent.RELEASE_MATERIAL);
    }

    /**
     * 释放操作
     */
    protected abstract void onRelease();

    /**
     * 通知自己的shape被改变
     */
    public void notifyUpdateShape() {
        // Recomputes the cached sizes before observers hear SHAPE_CHANGE, so listeners read the
        // new values.
        onUpdateShape();
        notifyUpdateMaterial(MaterialChangeEvent.SHAPE_CHANGE);
    }

    /**
     * 子类重写
     */
    protected void onUpdateShape() {
        // With a null shape the old cached sizes stay in place, but notifyUpdateShape still sends
        // SHAPE_CHANGE.
        if (shape == null) {
            return;
        }
        shapeWidth = shape.getWidth();
        shapeHeight = shape.getHeight();
        PointF p = VertexShape.normalization(shapeWidth, shapeHeight);
        interiorWidth = (int) p.x;
        interiorHeight = (int) p.y;

    }

    protected void onUpdateTransform() {

    }

    /**
     * 变换矩阵有变化时通知
     */
    public void notifyUpdateTransform() {
        // The transform is changed in place through getTransform(), so callers must call this
        // afterwards for observers to learn of it.
        onUpdateTransform();
        notifyUpdateMaterial(MaterialChangeEvent.TRANSFORM_CHANGE);

    }


    protected void onUpdateMediaPart() {

    }

    /**
     * 媒体部分发生变化
     */
    public void notifyUpdateMediaPart() {
        // setMediaPart calls this on every call, including when the media part is cleared.
        onUpdateMediaPart();
        notifyUpdateMaterial(MaterialChangeEvent.MEDIA_PART_CHANGE);
    }

    protected void onUpdateMaterialTiming() {

    }

    /**
     * 时间轴发生变化
     */
    protected void notifyUpdateMaterialTiming() {
        // setStartTime, setEndTime and move each call this once per call.
        onUpdateMaterialTiming();
        notifyUpdateMaterial(MaterialChangeEvent.TIMING_CHANGE);
    }

    /**
     * 子节点数量发生变化
     */
    public void notifyUpdateChildCount() {
        onChangedChildCount();
        notifyUpdateMaterial(MaterialChangeEvent.CHILD_COUNT_CHANGE);
    }

    protected void onChangedChildCount() {

    }

    /**
     * 内部material数量发生变化
     */
    public void notifyUpdateMaterialCount() {
        onChangedMaterialsCount();
        notifyUpdateMaterial(MaterialChangeEvent.MATERIALS_COUNT_CHANGE);
    }

    protected void onChangedMaterialsCount() {

    }

    /**
     * 通知属性观察者
     */
    public void notifyUpdateMaterial(MaterialChangeEvent event) {
        // CopyOnWriteArrayList iterates over a snapshot, so observers may add or remove observers
        // during a notice without an exception; those changes apply from the next notice. The
        // source passed is nodeFace, which is not always this.
        for (MaterialObserver observer : observers) {
            observer.onMaterialUpdated(nodeFace, event);
        }
    }

    /**
     * 添加观察者
     */
    public void addObserver(MaterialObserver observer) {
        // Duplicates are allowed: an observer added twice is notified twice, and each delObserver
        // removes only one entry.
        observers.add(observer);
    }

    /**
     * 删除观察者
     */
    public boolean delObserver(MaterialObserver observer) {
        return observers.remove(observer);
    }

    /**
     * @param i 观察者的序号
     * @return 返回当前序号的观察者
     */
    public MaterialObserver getObserver(int i) {
        // Works on a copy. An index at or past the size returns null; a negative index throws
        // inside the try and also returns null.
        try {
            MaterialObserver observer = null;
            List<MaterialObserver> list = new ArrayList<>(observers);
            //拷贝一份再取
            if (list.size() > i) {
                observer = list.get(i);
            }
            return observer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getObserverCount(){
        return observers.size();
    }

    /**
     * Returns the live matrix, not a copy.
     */
    public TransMatrix2d getTransform() {
        return transform;
    }

    /**
     * Stores the shape, then recomputes the cached sizes and sends SHAPE_CHANGE.
     */
    public void setShape(VertexShape shape) {
        onSetShape(shape);
        notifyUpdateShape();
    }

    protected void onSetShape(VertexShape shape) {
        this.shape = shape;
    }

    public VertexShape getShape() {
        return shape;
    }

    /**
     * By default a material is its own main material; containers may override this.
     */
    public MaterialPart getMainMaterial() {
        return this;
    }

    /**
     * Leaf default: no sub-materials, so the memento loops over materials do nothing.
     */
    public MaterialPart getMaterial(int i) {
        return null;
    }

    /**
     * 获取subitem的数量
     */
    public int getMaterialSize() {
        return 0;
    }

    /**
     * A media part whose path is not available is treated like null. MEDIA_PART_CHANGE is sent in
     * every case.
     */
    public void setMediaPart(MediaPartX mediaPart) {
        if (mediaPart != null) {
            if (mediaPart.getMediaPath().isAvailable()) {
                onSetMediaPart(mediaPart);
            } else {
                onSetMediaPart(null);
            }
        } else {
            onSetMediaPart(null);
        }

        notifyUpdateMediaPart();
    }

    protected void onSetMediaPart(MediaPartX mediaPart) {
        this.mediaPart = mediaPart;
    }

    public float getInteriorWidth() {
        return interiorWidth;
    }

    public float getInteriorHeight() {
        return interiorHeight;
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    public float getShapeHeight() {
        return shapeHeight;
    }

    public MediaPartX getMediaPart() {
        return mediaPart;
    }

    /**
     * Protected, so parents are set by container subclasses; sends PARENT_CHANGE to this
     * material's observers.
     */
    protected void setParent(MaterialPart parent) {
        this.parent = parent;
        notifyUpdateMaterial(MaterialChangeEvent.PARENT_CHANGE);
    }

    public MaterialPart getParent() {
        return parent;
    }

    /**
     * Changes the source that later notices report. It sends no notice itself.
     */
    protected void setNodeFace(MaterialPart nodeFace) {
        this.nodeFace = nodeFace;
    }

    public MaterialPart getNodeFace() {
        return nodeFace;
    }

    /**
     * Sends no notice. The memento restore uses this to put back a saved id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }


    public void setCloneFromId(String cloneFromId) {
        this.cloneFromId = cloneFromId;
    }

    public String getCloneFromId() {
        return cloneFromId;
    }

    /**
     * 添加子节点
     */
    public boolean addChild(MaterialPart child) {
        return false;
    }

    /**
     * 在某处添加子节点
     */
    public boolean addChild(int index, MaterialPart child) {
        return false;
    }

    /**
     * 添加子节点
     */
    public boolean addChild(MaterialPart... child) {
        return false;
    }

    /**
     * 在某处添加子节点
     */
    public boolean addChild(int index, MaterialPart... children) {
        return false;
    }

    /**
     * 添加Material
     */
    public boolean addMaterial(MaterialPart material) {
        return false;
    }

    /**
     * 在某处添加Material
     */
    public boolean addMaterial(int index, MaterialPart material) {
        return false;
    }

    /**
     * 添加Material
     */
    public boolean addMaterial(MaterialPart... materials) {
        return false;
    }

    /**
     * 在某处添加Material
     */
    public boolean addMaterial(int index, MaterialPart... material) {
        return false;
    }


    /**
     * 通过序号移除子节点
     */
    public MaterialPart delChild(int i) {
        return null;
    }

    /**
     * 通子节点移除节点
     */
    public boolean delChild(MaterialPart child) {
        return false;
    }


    /**
     * 通过序号移除Material
     */
    public MaterialPart delMaterial(int i) {
        return null;
    }

    /**
     * 通子节点移除节点
     */
    public boolean delMaterial(MaterialPart subItem) {
        return false;
    }

    /**
     * 通过序号获取子节点
     */
    public MaterialPart getChild(int i) {
        return null;
    }

    /**
     * 获取子节点个数
     */
    public int getChildSize() {
        return 0;
    }


    /**
     * 获取树节点序号
     */
    public int getIndexOfChild(MaterialPart item) {
        return -1;
    }

    /**
     * 获取树节点序号
     */
    public int getIndexOfMaterial(MaterialPart item) {
        return -1;
    }

    /**
     * @return 内部存储对象的变化标记
     */
    @Override
    public long getOriginatorMark() {
        // Stays the identity hash taken at construction; restoring a memento does not change it.
        return mementoMark;
    }

    /**
     * 设置无尽的时间属性
     */
    public void setInfinite(boolean infiniteDuration) {
        this.infiniteDuration = infiniteDuration;
    }

    public boolean isInfinite() {
        return infiniteDuration;
    }

    protected void setAcceptUpdateOnlyFromFrame(boolean acceptUpdateOnlyFromFrame){
        this.acceptUpdateOnlyFromFrame = acceptUpdateOnlyFromFrame;
    }

    /**
     * If the subclass returns no instance, nothing is copied and no event is sent. CLONE_MATERIAL
     * reaches this material's observers; the copy starts with its own empty observer list.
     */
    @Override
    public MaterialPart clone() {
        MaterialPart copy = instanceCloneMaterial();
        if (copy == null) {
            return null;
        }

        onClone(copy);
        notifyUpdateMaterial(MaterialChangeEvent.CLONE_MATERIAL);

        return copy;
    }

    /**
     * 每个物体的克隆方法
     *
     * @return 克隆的新对象
     */
    protected abstract MaterialPart instanceCloneMaterial();

    /**
     * The copy keeps its own fresh id but records this id as cloneFromId. The media part is set
     * before the times, so the setters forward the copied span to the cloned media part.
     * setMediaPart drops the clone if its path is not available. Each 9-float array holds one 3x3
     * matrix of the transform.
     */
    protected void onClone(MaterialPart copy) {
        copy.cloneFromId = id;
        copy.setShape(getShape().clone());
        float[] trans = new float[9];
        float[] scale = new float[9];
        float[] rotate = new float[9];
        if (getMediaPart() != null) {
            copy.setMediaPart(getMediaPart().clone());
        }
        getTransform().getTransMatValue(trans);
        getTransform().getScaleMatValue(scale);
        getTransform().getRotateMatValue(rotate);
        copy.getTransform().resetTransMatrix(trans, scale, rotate);

        copy.setStartTime(getStartTime());
        copy.setEndTime(getEndTime());
        copy.setInfinite(isInfinite());
    }

    @Override
    public MaterialPartMeo createMemento() {
        // A null from the subclass gives no memento, so a parent's addChildren or addMaterial gets
        // null for this node.
        MaterialPartMeo mpm = instanceCreateMemento();
        if (mpm == null) {
            return null;
        }

        onCreateMemento(mpm);
        return mpm;
    }

    /**
     * @return 返回对象的实现对象
     */
    protected abstract MaterialPartMeo instanceCreateMemento();

    /**
     * Recursive: each child and sub-material builds its own memento through createMemento, so the
     * result mirrors the whole subtree.
     */
    protected void onCreateMemento(MaterialPartMeo mpm) {
        mpm.setOriginatorMark(mementoMark);
        mpm.setMaterialId(id);
        for (int i = 0; i < getChildSize(); i++) {
            MaterialPart child = getChild(i);
            if (child != null) {
                mpm.addChildren(child.createMemento());
            }
        }

        for (int i = 0; i < getMaterialSize(); i++) {
            MaterialPart subItem = getMaterial(i);
            if (subItem != null) {
                mpm.addMaterial(subItem.createMemento());
            }
        }

        if (this.mediaPart != null) {
            mpm.setMediaPartXMeo(this.mediaPart.createMemento());
        }

        if (shape != null) {
            // Shapes other than RectVertexShape have no gravity of their own, so CENTER is stored
            // for them.
            int gravity = Gravity.CENTER;
            if (shape instanceof RectVertexShape) {
                gravity = ((RectVertexShape) shape).getGravity();
            }
            // Width and height are cut to whole numbers here.
            mpm.setShape((int) shape.getWidth(), (int) shape.getHeight(), shape.getParentWidth(), shape.getParentHeight(), gravity);
            List<Vertex3d> meoVertexList = new ArrayList<>();
            for (int i = 0; i < shape.getVertexCount(); i++) {
                Vertex3d v = shape.getAVertex(i);
                if (v != null) {
                    // Each vertex is stored through clone(), and null vertices are skipped. An
                    // empty result is not stored at all.
                    meoVertexList.add(v.clone());
                }
            }
            if (meoVertexList.size() > 0) {
                mpm.setVertexShape(meoVertexList);
            }

            if (shape.getOriVertex3ds() != null) {
                //拷贝一份再遍历
                List<Vertex3d> vertex3ds = new ArrayList<>(shape.getOriVertex3ds());
                List<Vertex3d> oriVertexList = new ArrayList<>();
                for (Vertex3d vertex3d : vertex3ds) {
                    if (vertex3d != null) {
                        oriVertexList.add(vertex3d.clone());
                    }
                }
                mpm.setOriVertexShape(oriVertexList);
            }
        }
        if (transform != null) {
            float[] trans = new float[9];
            float[] scale = new float[9];
            float[] rotate = new float[9];
            transform.getTransMatValue(trans);
            transform.getScaleMatValue(scale);
            transform.getRotateMatValue(rotate);
            // Stores the transform as three 3x3 matrices, the same layout resetTransMatrix reads
            // back.
            mpm.setTransform(trans, scale, rotate);
        }
        mpm.setStartTime(getStartTime());
        mpm.setEndTime(getEndTime());
        mpm.setInfiniteDuration(isInfinite());
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Mementos of any other type are ignored, and nothing changes.
        if (!(objectMemento instanceof MaterialPartMeo)) {
            return;
        }
        MaterialPartMeo mpm = (MaterialPartMeo) objectMemento;
        // Base state first, then the media part: an existing one is restored in place and dropped
        // if its path is no longer available; otherwise a new one is built from the memento. A
        // memento without media clears the media part.
        onRestoreFromMemento(mpm);
        if (mpm.getMediaPartXMeo() != null) {
            MediaPartXMeo meo = mpm.getMediaPartXMeo();
            if (mediaPart != null) {//判断是否已经存在mediapart
                //如果存在，就直接恢复
                mediaPart.restoreFromMemento(meo);
                if (!mediaPart.getMediaPath().isAvailable()) {
                    // Clearing through setMediaPart also sends MEDIA_PART_CHANGE; the in-place
                    // path with an available media path sends no notice.
                    setMediaPart(null);
                }
            } else {//不存在就从meo中实例化新的mediapart
                MediaPartX mediaPartX = meo.instanceMediaObject();
                if (mediaPartX != null) {
                    mediaPartX.restoreFromMemento(meo);
                    setMediaPart(mediaPartX);
                }
            }


        } else {
            setMediaPart(null);
        }
    }

    protected void onRestoreFromMemento(MaterialPartMeo mpm) {
        // A null or empty id keeps the current id.
        String id = mpm.getMaterialId();
        if (!TextUtils.isEmpty(id)) {
            setId(id);
        }
        // Uses the shape made in the constructor, or the last one set. Null vertex lists leave the
        // current vertices as they are.
        shape.resetShapeSize(mpm.getWidth(), mpm.getHeight(), mpm.getParentWidth(), mpm.getParentHeight());
        if (shape instanceof RectVertexShape) {
            ((RectVertexShape) shape).resetGravity(mpm.getGravity());
        }
        List<Vertex3d> meoVertexList = mpm.getVertexShape();
        if (meoVertexList != null) {
            shape.resetVertex(meoVertexList);
        }

        List<Vertex3d> oriVertexList = mpm.getOriVertexShape();
        if (oriVertexList != null) {
            shape.resetOriVertex(oriVertexList);
        }

        // Same cache step as iniMaterial, done inline so that onUpdateShape overrides are not run
        // during a restore.
        shapeWidth = shape.getWidth();
        shapeHeight = shape.getHeight();
        PointF p = VertexShape.normalization(shapeWidth, shapeHeight);
        interiorWidth = (int) p.x;
        interiorHeight = (int) p.y;
        transform.resetTransMatrix(mpm.getTransMatValues(), mpm.getScaleMatValues(), mpm.getRotateMatValues());

        // Fields are set directly, so no TIMING_CHANGE is sent and the times are not forwarded to
        // the media part, which gets its own times from its memento. Saved children and materials
        // are not rebuilt here.
        infiniteDuration = mpm.isInfiniteDuration();

        startTime = mpm.getStartTime();
        endTime = mpm.getEndTime();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Gives the class name, id and both times, then the media part on a new line if there is
        // one.
        sb.append(getClass().getSimpleName())
                .append(" id=")
                .append(id)
                .append(" startTime=")
                .append(startTime)
                .append(" endTime=")
                .append(endTime)
                .append("\n")
                .append(mediaPart != null ? " mediaPart:{" + mediaPart + "}" : "");
        return sb.toString();
    }
}
