/*
 * Base class for timeline materials. Each material holds a time range, a vertex shape, a transform
 * and an optional media part, and reports its changes to observers. Setters for time, shape and
 * media first update the media part, then this object's fields through protected on* hooks, then
 * send a MaterialChange to every observer with the node face as the source. Playback reaches the
 * subclass through updatePlayTime and acceptAction, and both are filtered by contains(). Cloning,
 * splitting and mementos copy the same set of fields, and mementos recurse into the children and
 * sub-materials that subclasses expose.
 */
package biz.renvania.ffplayerlibx.materials.base;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.PartX;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * @描述 素材类，具有镜面效果
 */

public abstract class BaseMaterial implements PartX, ObjectOriginator {

    // 这个也是因为镜面效果的原因，返回的可以是这个类的子类
    private BaseMaterial nodeFace; // 镜面脸
    /**
     * Set in the constructor to a random UUID with its hyphens removed, which gives 32 hex
     * characters; a restored memento may replace it.
     */
    protected String id; //素材ID
    // 一般素材从其他素材复制的
    protected String cloneFromId; //复制ID


    /**
     * Only changed through setParent, which also notifies observers with PARENT_CHANGE.
     */
    private BaseMaterial parent;

    /**
     * Starts as a 2000 by 2000 GravityRectShape; shapeWidth, shapeHeight and the interior size are
     * read from it and must be recomputed whenever it is replaced.
     */
    private VertexShape shape; //形状

    //宽高 为了计算
    private float shapeWidth; //宽度
    private float shapeHeight; //高度
    //在2000标准下 的宽高
    private float interiorWidth;
    /**
     * Result of VertexShape.scaleTo2000 on the shape size, cast to int so any fraction is dropped
     * (1333.7 becomes 1333); iniMaterial, onUpdateShape and onRestoreFromMemento each recompute it
     * the same way.
     */
    private float interiorHeight;

    private Transform transform; //转换矩阵包含平移 缩放 旋转

    // 媒体信息
    private MediaPart mediaPart; //素材内容

    // 时间
    private long startTime; //开始时间
    /**
     * startTime and endTime are both inclusive bounds for contains(); getDuration is their
     * difference.
     */
    private long endTime; //结束时间

    // 标记，用于判断撤销和重做
    protected long mementoMark; //备忘录标志
    /**
     * When true, contains() accepts every timestamp and acceptAction skips its range check; the
     * start and end values are still kept and copied.
     */
    private boolean infiniteDuration = false; //是否无限时长

    // 观察者
    private List<MaterialObserver> observers;


    /**
     * With the default true, updatePlayTime passes only FRAME-synced times to onUpdatePlayTime;
     * the media part is updated regardless.
     */
    private boolean acceptUpdateOnlyFromFrame = true;

    public BaseMaterial() {
        id = UUID.randomUUID().toString().replaceAll("-", "");
        cloneFromId = id;
        // Taken from hashCode() once at construction, so the memento mark stays fixed even if
        // setId later changes the id.
        mementoMark = this.hashCode();

        transform = new Transform();

        // The default shape must exist before iniMaterial, which reads its width and height.
        shape = new GravityRectShape(2000, 2000);

        observers = new CopyOnWriteArrayList<>();

        // onIniMaterial is called from here, during the base constructor, so subclass field
        // initializers have not yet run when it executes.
        iniMaterial(); //初始化必要的数据
    }

    /**
     * 初始化素材一些私有数据
     */
    protected void iniMaterial() {
        shapeWidth = shape.getWidth();
        shapeHeight = shape.getHeight();
        PointF size2000 = VertexShape.scaleTo2000(shapeWidth, shapeHeight);
        interiorWidth = (int) size2000.x;
        interiorHeight = (int) size2000.y;

        // nodeFace is reset to this before onIniMaterial, so a subclass that calls setNodeFace
        // inside onIniMaterial keeps its own face as the source of every notification.
        nodeFace = this;
        onIniMaterial();
    }

    /**
     * 子类的初始化
     */
    protected abstract void onIniMaterial();

    /**
     * 获取子素材
     *
     * @param index 索引
     * @return 部分编辑器对象
     */
    public BaseMaterial getMaterial(int index) {
        // Leaf default: no sub-materials exist, so index lookups return null and the add and
        // delete variants below report failure until a container subclass overrides them.
        return null;
    }

    /**
     * 添加子素材
     *
     * @param index    索引
     * @param material 部分编辑器
     * @return 是否成功
     */
    public boolean addMaterial(int index, BaseMaterial material) {
        return false;
    }

    /**
     * 添加子素材
     *
     * @param index     索引
     * @param materials 素材列表,可以添加多个子素材
     * @return 是否成功
     */
    public boolean addMaterial(int index, BaseMaterial... materials) {
        return false;
    }

    /**
     * 添加子素材,可以添加多个
     *
     * @param materials 素材列表
     * @return 是否成功
     */
    public boolean addMaterial(BaseMaterial... materials) {
        return false;
    }

    /**
     * 删除子素材
     *
     * @param index 索引
     * @return 被删除的素材
     */
    public BaseMaterial delMaterial(int index) {
        return null;
    }

    /**
     * @return 素材个数
     */
    public int getMaterialSize() {
        // Returning 0 means the sub-material loop in onCreateMemento does nothing for leaf
        // materials.
        return 0;
    }

    /**
     * 获取孩子
     *
     * @param index 索引
     * @return 部分编辑器对象
     */
    public BaseMaterial getChild(int index) {
        return null;
    }

    /**
     * 添加孩子
     *
     * @param index 索引
     * @param child 部分编辑器对象
     * @return 是否成功
     */
    public boolean addChild(int index, BaseMaterial child) {
        return false;
    }

    /**
     * 添加孩子,可以添加多个
     *
     * @param index    索引
     * @param children 孩子列表
     * @return 是否成功
     */
    public boolean addChild(int index, BaseMaterial... children) {
        return false;
    }

    /**
     * 添加孩子,可以添加多个
     *
     * @param children 孩子列表
     * @return 是否成功
     */
    public boolean addChild(BaseMaterial... children) {
        return false;
    }

    /**
     * 删除孩子
     *
     * @param index 索引
     * @return 被删除的孩子
     */
    public BaseMaterial delChild(int index) {
        return null;
    }

    /**
     * @return 孩子的数量
     */
    public int getChildSize() {
        // Returning 0 means the child loop in onCreateMemento does nothing unless a subclass
        // reports children.
        return 0;
    }

    /**
     * 按时间偏移移动
     *
     * @param timestamp 偏移量
     */
    @Override
    public void move(long timestamp) {
        // The media part is shifted first, then this material's own range, and only then is
        // TIMING_CHANGE sent, so observers see both already moved.
        if (mediaPart != null) {
            mediaPart.move(timestamp);
        }
        onMove(timestamp);
        notifyUpdateMaterialTiming();
    }

    /**
     * 按时间偏移移动
     *
     * @param timestamp 偏移量
     */
    protected void onMove(long timestamp) {
        // A negative offset moves the range earlier; start 100 and end 500 moved by -50 become 50
        // and 450.
        startTime = startTime + timestamp;
        endTime = endTime + timestamp;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public float getInteriorWidth() {
        return interiorWidth;
    }

    public float getInteriorHeight() {
        return interiorHeight;
    }

    /**
     * 复制主要是动态参数
     */
    protected void onClone(BaseMaterial clone) {
        // The clone keeps its own new id and records this material's id as its source.
        clone.cloneFromId = id;

        // Goes through setShape, so the clone's onUpdateShape recomputes its shape and interior
        // sizes from the copied shape.
        clone.setShape(getShape().copy());

        float[] trMat = new float[9];
        float[] scMat = new float[9];
        float[] roMat = new float[9];

        // A copied media part still passes through setMediaPart, which drops it if its state is
        // not available.
        if (getMediaPart() != null) {
            clone.setMediaPart(getMediaPart().copy());
        }

        getTransform().getTransMatValues(trMat);
        getTransform().getScaleMatValues(scMat);
        getTransform().getRotateMatValues(roMat);
        // The transform is copied as three 3x3 matrices (translate, scale, rotate), nine floats
        // each.
        clone.getTransform().setMatValues(trMat, scMat, roMat);

        // Times are copied after the media part is set, so the clone's setters also push these
        // times into its new media part.
        clone.setStartTime(getStartTime());
        clone.setEndTime(getEndTime());
        clone.setInfinite(isInfinite());
    }

    /**
     * @param visitor 访问者
     */
    public void acceptAction(MaterialVisitor2 visitor) {
        PlayTime playTime = visitor.getVisitTime();
        if (playTime != null) {
            long timestamp = playTime.getTimestamp();
            // A timestamp of -1 bypasses the range check, so a visit without a concrete time
            // reaches every material; a null play time reaches none.
            if (!infiniteDuration && timestamp != -1 && !contains(timestamp))
                return;
            onAcceptAction(visitor); // 这个操作是用于子类的
        }
    }

    protected abstract void onAcceptAction(MaterialVisitor2 visitor);

    public String getCloneFromId() {
        return cloneFromId;
    }

    public void setCloneFromId(String cloneFromId) {
        this.cloneFromId = cloneFromId;
    }

    @Override
    public long getDuration() {
        // Not adjusted for infinite materials; an infinite material from 0 to 0 reports 0.
        return getEndTime() - getStartTime();
    }


    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        // The media part is given the new start before this object's own field changes, and
        // observers get TIMING_CHANGE last.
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
    public long getEndTime() {
        return endTime;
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


    public Transform getTransform() {
        return transform;
    }

    /**
     * @return 是否无限时长
     */
    public boolean isInfinite() {
        return this.infiniteDuration;
    }

    /**
     * Changes only the flag, with no observer notification and no change to the media part.
     */
    public void setInfinite(boolean infinite) {
        this.infiniteDuration = infinite;
    }

    @Override
    public void updatePlayTime(PlayTime playTime) {

        if (mediaPart != null) {
            mediaPart.updatePlayTime(playTime);
        }
        // A non-FRAME sync type returns here unless a subclass has turned the flag off with
        // setAcceptUpdateOnlyFromFrame(false).
        if (acceptUpdateOnlyFromFrame && playTime.getSyncType() != PlayTime.SyncType.FRAME)
            return;
        // With the range 0 to 1000, timestamps 0 and 1000 both reach onUpdatePlayTime and 1001
        // does not.
        if (contains(playTime.getTimestamp())) {
            onUpdatePlayTime(playTime);
        }
    }

    protected void setAcceptUpdateOnlyFromFrame(boolean acceptUpdateOnlyFromFrame) {
        this.acceptUpdateOnlyFromFrame = acceptUpdateOnlyFromFrame;
    }

    /**
     * 更新时间戳
     *
     * @param playTime 播放时间
     */
    protected abstract void onUpdatePlayTime(PlayTime playTime);

    /**
     * 释放
     */
    @Override
    public void release() {
        // The media part is released before the subclass hook; observers are notified last and
        // remain attached afterwards.
        if (mediaPart != null) {
            mediaPart.release();
        }
        onRelease(); // 子类释放
        notifyUpdateMaterial(MaterialChange.RELEASE_MATERIAL);
    }

    /**
     * 子类释放
     */
    protected abstract void onRelease();

    /**
     * 包含该时间戳
     *
     * @param timestamp 时间戳
     * @return 是否包含该时间戳
     */
    @Override
    public boolean contains(long timestamp) {
        // Infinite duration wins over the stored start and end times.
        if (infiniteDuration)
            return true;
        return startTime <= timestamp && timestamp <= endTime;
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    public float getShapeHeight() {
        return shapeHeight;
    }

    /**
     * @return 获取素材的形状
     */
    public VertexShape getShape() {
        return shape;
    }

    /**
     * 设置素材的形状
     *
     * @param shape 形状
     */
    public void setShape(VertexShape shape) {
        // The subclass hook stores the shape first, then notifyUpdateShape recomputes the cached
        // sizes and sends SHAPE_CHANGE.
        onSetShape(shape);
        notifyUpdateShape();
    }

    protected void onSetShape(VertexShape shape) {
        this.shape = shape;
    }

    @Nullable
    public MediaPart getMediaPart() {
        return mediaPart;
    }

    public void setMediaPart(MediaPart part) {
        // A null part or one whose state is not available is stored as null, so getMediaPart never
        // returns an unavailable part set through here; MEDIA_PART_CHANGE is sent in both cases.
        if (part != null && part.getState().isAvailable()) { // 如果媒体有效就直接设置，失效也屏蔽掉
            onSetMediaPart(part);
        } else {
            onSetMediaPart(null);
        }
        notifyUpdateMediaPart();
    }

    protected void onSetMediaPart(MediaPart mediaPart) {
        this.mediaPart = mediaPart;
    }

    /**
     * @return 备忘录标志
     */
    @Override
    public long getOriginatorMark() {
        return mementoMark;
    }


    @Override
    public BaseMaterial splitByTime(long timestamp) {
        // SPLIT_MATERIAL is sent even when onSplitByTime returns null because the timestamp lay
        // outside the range.
        BaseMaterial taijiMaterial = onSplitByTime(timestamp);
        notifyUpdateMaterial(MaterialChange.SPLIT_MATERIAL);
        return taijiMaterial;
    }

    /**
     * @param timestamp 时间戳
     * @return 分割素材对象
     */
    protected BaseMaterial onSplitByTime(long timestamp) {
        // Splitting 0 to 1000 at 400 leaves this material on 0 to 400 and gives a copy on 401 to
        // 1000; the setters also move each media part's start or end.
        if (contains(timestamp)) {
            BaseMaterial copy = clone();
            copy.setStartTime(timestamp + 1);
            setEndTime(timestamp);
            if (mediaPart != null) {
                // The original's media range is rebuilt from its media start plus its duration, so
                // it ends where its shortened part ends.
                mediaPart.setTimeRange(mediaPart.getMediaStart(), mediaPart.getMediaStart() + mediaPart.getDuration());
            }
            MediaPart copyMediaPart = copy.getMediaPart();
            if (copyMediaPart != null) {
                // The copy's media range is anchored at its media end and extended back by its
                // duration, so it starts where the copy now begins.
                copyMediaPart.setTimeRange(copyMediaPart.getMediaEnd() - copyMediaPart.getDuration(), copyMediaPart.getMediaEnd());
            }
            return copy;
        }
        return null;
    }

    /**
     * @return 复制素材对象
     */
    @Override
    public BaseMaterial clone() {
        // Subclasses supply an empty instance; onClone then copies the shared fields into it.
        BaseMaterial clone = instanceCloneMaterial();
        if (clone == null){
            Log.i("MyData", " material name "+getClass().getSimpleName());
        }
        // When a subclass cannot create an instance, the class name is logged and null is returned
        // without any notification.
        if (clone == null) return null;
        onClone(clone);
        // CLONE_MATERIAL is sent from the source material, not from the clone, which has no
        // observers yet.
        notifyUpdateMaterial(MaterialChange.CLONE_MATERIAL);
        return clone;
    }

    /**
     * @return 实例化复制素材对象
     */
    protected abstract BaseMaterial instanceCloneMaterial();

    public boolean delMaterial(BaseMaterial material) {
        // 空实现 执行在子类中
        return false;
    }

    /**
     * 添加到素材中
     *
     * @param material 素材类型
     * @return 是否添加成功
     */

    public boolean addMaterial(BaseMaterial material) {
        return false;
    }

    public boolean delChild(BaseMaterial child) {
        // 空实现 执行在子类中
        return false;
    }

    /**
     * 添加到孩子素材中
     *
     * @param child 孩子素材
     * @return 是否添加成功
     */

    public boolean addChild(BaseMaterial child) {
        return false;
    }

    /**
     * @return 素材备忘录
     */
    @Override
    public MaterialPartMeo createMemento() {
        // A subclass may return null, and callers then get null with no common fields filled in.
        MaterialPartMeo meo = instanceCreateMemento();
        if (meo != null)
            onCreateMemento(meo);
        return meo;
    }

    /**
     * 创建子素材通用备忘录
     *
     * @param meo 素材备忘录
     */
    protected void onCreateMemento(MaterialPartMeo meo) {
        // The mark, rather than the id, ties this memento to its originator.
        meo.setOriginatorMark(mementoMark);
        meo.setMaterialId(id);

        // Each child and sub-material builds its own memento recursively; null entries are
        // skipped, so memento order can differ from index order.
        for (int i = 0; i < getChildSize(); i++) {
            BaseMaterial part = getChild(i);
            if (part != null) {
                MaterialPartMeo child = part.createMemento();
                meo.addChildren(child);
            }
        }
        for (int i = 0; i < getMaterialSize(); i++) {
            BaseMaterial part = getMaterial(i);
            if (part != null) {
                MaterialPartMeo materialMeo = part.createMemento();
                meo.addMaterial(materialMeo);
            }
        }

        // 记录 MediaPart部分
        if (mediaPart != null) {
            MediaPartXMeo mediaMeo = mediaPart.createMemento();
            meo.setMediaPartXMeo(mediaMeo);
        }

        if (shape != null) {
            // Shapes other than GravityRectShape are recorded with centered gravity.
            int gravity = Gravity.CENTER;
            if (shape instanceof GravityRectShape) {
                gravity = ((GravityRectShape) shape).getGravity();
            }
            // Width and height are truncated to int, while the maximum sizes are passed as the
            // shape returns them.
            meo.setShape((int) shape.getWidth(), (int) shape.getHeight(), shape.getMaxWidth(), shape.getMaxHeight(), gravity);
            List<Vertex3d> vertexShape = new ArrayList<>();
            for (int i = 0; i < shape.getVertexCount(); i++) {
                Vertex3d vertex3d = shape.getVertex(i);
                if (vertex3d != null) {
                    // The memento stores clone() results rather than the shape's own vertex
                    // objects.
                    vertexShape.add(vertex3d.clone());
                }
            }
            // An empty vertex list is not stored, so restoring leaves the shape's current vertices
            // in place.
            if (vertexShape.size() > 0){
                meo.setVertexShape(vertexShape);
            }
            List<Vertex3d> vertices = shape.getVertices();
            if (vertices != null) {
                // The original vertices are copied into a new list before iteration; unlike the
                // vertex list above, an empty list is still stored.
                vertices = new ArrayList<>(vertices);
                List<Vertex3d> oriVertexShape = new ArrayList<>();
                for (Vertex3d vertex3d : vertices) {
                    if (vertex3d != null) {
                        oriVertexShape.add(vertex3d.clone());
                    }
                }
                meo.setOriVertexShape(oriVertexShape);
            }
        }

        // 记录 Transform部分
        if (transform != null) {
            // Same three nine-float matrices as in onClone, plus the posted flag that
            // onRestoreFromMemento restores.
            float[] trans = new float[9];
            float[] scalar = new float[9];
            float[] rotate = new float[9];
            transform.getTransMatValues(trans);
            transform.getScaleMatValues(scalar);
            transform.getRotateMatValues(rotate);
            meo.setTransform(trans, scalar, rotate);
            meo.setTransformPosted(transform.isTransformPosted());
        }
        meo.setStartTime(getStartTime());
        meo.setEndTime(getEndTime());
        meo.setInfiniteDuration(isInfinite());
    }

    /**
     * @return 实例化构建备忘录对象
     */
    protected abstract MaterialPartMeo instanceCreateMemento();

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored entirely, leaving this material unchanged.
        if (memento instanceof MaterialPartMeo) {
            MaterialPartMeo meo = (MaterialPartMeo) memento;

            // 1.恢复自己
            onRestoreFromMemento(meo);

            // 2.恢复渲染对象(mediaPart)
            if (meo.getMediaPartXMeo() == null) {
                // Restoring a memento that had no media part clears the current one and sends
                // MEDIA_PART_CHANGE.
                setMediaPart(null);
            } else {
                MediaPartXMeo mediaPartXMeo = meo.getMediaPartXMeo();
                // An existing media part is restored in place and cleared if its state afterwards
                // is not available.
                if (mediaPart != null) { // 已有 MediaPart 时直接恢复
                    mediaPart.restoreFromMemento(mediaPartXMeo);
                    if (!mediaPart.getState().isAvailable()) {
                        setMediaPart(null);
                    }
                } else {
                    // Otherwise the memento builds a new media object; if it cannot, the material
                    // keeps no media part and no notification is sent.
                    MediaPart newMedia = mediaPartXMeo.instanceMediaObject();
                    if (newMedia != null) {
                        newMedia.restoreFromMemento(mediaPartXMeo);
                        setMediaPart(newMedia);
                    }
                }

            }
        }


    }

    /**
     * 对备忘录进行还原
     *
     * @param meo 素材备忘录
     */
    protected void onRestoreFromMemento(MaterialPartMeo meo) {

        String materialId = meo.getMaterialId();
        // A null or empty stored id keeps the current id.
        if (!TextUtils.isEmpty(materialId))
            setId(materialId);

        // Guards against a null shape by creating a 100 by 100 one, which the stored sizes then
        // overwrite.
        if (shape == null) {
            shape = new GravityRectShape(100, 100);
        }
        // The memento's parent width and height become the shape's maximum size.
        shape.setSizeAndMax(meo.getWidth(), meo.getHeight(), meo.getParentWidth(), meo.getParentHeight());
        if (shape instanceof GravityRectShape) {
            ((GravityRectShape) shape).setGravity(meo.getGravity());
        }
        List<Vertex3d> vertexShape = meo.getVertexShape();
        if (vertexShape != null) {
            shape.setVertex3ds(vertexShape);
        }

        List<Vertex3d> oriVShape = meo.getOriVertexShape();
        if (oriVShape != null) {
            shape.setVertices(oriVShape);
        }

        // Cached sizes are recomputed here directly, because this path sets fields without calling
        // setShape or sending SHAPE_CHANGE.
        shapeWidth = shape.getWidth();
        shapeHeight = shape.getHeight();

        PointF size2000 = VertexShape.scaleTo2000(shapeWidth, shapeHeight);
        interiorWidth = (int) size2000.x;
        interiorHeight = (int) size2000.y;

        // Transform and times are written straight into the fields, so no TRANSFORM_CHANGE or
        // TIMING_CHANGE is sent and the media part's times are left to its own memento.
        transform.setMatValues(meo.getTransMatValues(), meo.getScaleMatValues(), meo.getRotateMatValues());
        transform.setTransformPosted(meo.isTransformPosted());
        infiniteDuration = meo.isInfiniteDuration();
        startTime = meo.getStartTime();
        endTime = meo.getEndTime();
    }

    /**
     * @param observer 观察者
     */
    public void addObserver(MaterialObserver observer) {
        // Duplicates are not rejected; an observer added twice is notified twice.
        observers.add(observer);
    }

    /**
     * @param observer 观察者
     * @return 是否移除成功
     */
    public boolean delObserver(MaterialObserver observer) {
        return observers.remove(observer);
    }

    /**
     * @return 观察者的个数
     */
    public int getObserverCount() {
        return observers.size();
    }

    /**
     * @param index 观察者的索引
     * @return 获取对应索引中的素材观察者
     */
    public MaterialObserver getObserver(int index) {
        try {
            // Indexing a snapshot copy keeps the size check and the get consistent even while
            // other threads modify the list.
            List<MaterialObserver> observers = new ArrayList<>(BaseMaterial.this.observers);
            // An index at or past the size returns null; a negative index throws inside the try
            // and also ends in null.
            if (observers.size() > index)
                return observers.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void notifyUpdateChildCount() {
        onChangedChildCount();
        notifyUpdateMaterial(MaterialChange.CHILD_COUNT_CHANGE);
    }

    protected void onChangedChildCount() {
        //子类的更新
    }

    public void notifyUpdateMaterialCount() {
        onChangedMaterialsCount();
        notifyUpdateMaterial(MaterialChange.MATERIALS_COUNT_CHANGE);
    }

    protected void onChangedMaterialsCount() {
        //子类的更新
    }

    public void notifyUpdateMediaPart() {
        onUpdateMediaPart();
        notifyUpdateMaterial(MaterialChange.MEDIA_PART_CHANGE);
    }

    protected void onUpdateMediaPart() {
        //子类的更新
    }

    public void notifyUpdateTransform() {
        onUpdateTransform();
        notifyUpdateMaterial(MaterialChange.TRANSFORM_CHANGE);
    }

    protected void onUpdateTransform() {
        //子类的更新
    }

    public void notifyUpdateShape() {
        onUpdateShape();
        notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);
    }

    protected void onUpdateShape() {
        // A null shape leaves the cached sizes unchanged.
        if (shape == null) return;
        shapeWidth = shape.getWidth();
        shapeHeight = shape.getHeight();
        PointF size2000 = VertexShape.scaleTo2000(shapeWidth, shapeHeight);

        interiorWidth = (int) size2000.x;
        interiorHeight = (int) size2000.y;
    }


    protected void notifyUpdateMaterialTiming() {
        onUpdateMaterialTiming();
        notifyUpdateMaterial(MaterialChange.TIMING_CHANGE);
    }

    protected void onUpdateMaterialTiming() {
        //子类的更新
    }

    public void notifyUpdateMaterial(MaterialChange change) {
        // Iteration runs over the copy-on-write list's snapshot, so observers added or removed
        // during a callback do not affect this pass.
        for (MaterialObserver observer : observers) {
            observer.onMaterialUpdated(nodeFace, change);
        }
    }

    protected void setNodeFace(BaseMaterial nodeFace) {
        // Observers receive this value as the changed material, so a subclass can make
        // notifications name another material.
        this.nodeFace = nodeFace;
    }

    public BaseMaterial getNodeFace() {
        return nodeFace;
    }

    /**
     * Returns this material itself; a subclass may override it to return another material.
     */
    public BaseMaterial getMainMaterial() {
        return this;
    }

    public int getIndexOfChild(BaseMaterial child) {
        return -1;
    }

    /**
     * 获取子素材位置索引
     *
     * @param material 素材
     * @return 位置索引
     */
    public int getIndexOfMaterial(BaseMaterial material) {
        return -1;
    }

    /**
     * @return 父素材
     */
    @Nullable
    public BaseMaterial getParent() {
        return parent;
    }

    /**
     * 设置父素材
     *
     * @param parent 父素材
     */
    protected void setParent(BaseMaterial parent) {
        // The field is set before the notification, so observers already see the new parent.
        this.parent = parent;
        notifyUpdateMaterial(MaterialChange.PARENT_CHANGE);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        String type = this.getClass().getSimpleName();

        // Prints the runtime subclass name, id and both times on one line, then the media part's
        // text if one is present.
        buffer.append(type).append(" id=").append(id).append(" startTime=").append(startTime).append(" endTime=").append(endTime).append("\n");

        String media = mediaPart != null ? (" mediaPart:{" + mediaPart + "}") : "";
        buffer.append(media);

        return buffer.toString();
    }

}
