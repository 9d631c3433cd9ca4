/*
 * Groups video clips as consecutive children on one timeline and keeps their timing and scale in
 * step. The layer observes its parent and each child. A shape change from the parent rescales
 * unlocked children to fit. A timing change from a child shifts that child or the next one so
 * clips follow each other, overlapping by the length of any transition bound to the earlier clip.
 * Materials added to the layer are diffed against a snapshot, and each VideoTransMaterial among
 * them is bound as an observer of the clip whose range holds its start, or deleted if it does not
 * fit.
 */
package biz.renvania.ffplayerlibx.materials;

import app.material.BlendMaterial;
import video.VideoMediaData;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.VideoLayerMaterialMeo;
import biz.renvania.ffplayerlibx.view.ViewMaterialRenderer;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 视频图层素材组
 */

public class VideoLayerMaterial extends MaterialGroup implements MaterialObserver {

    // 材质集合快照
    private List<BaseMaterial> materialSnapshot;
    /**
     * Children seen at the last child-count change; onChangedChildCount diffs against it to find
     * added and removed children. Both snapshots are created in onIniMaterial, so they exist
     * before any count change is handled.
     */
    private List<BaseMaterial> childSnapshot;

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onVideoLayerMaterial(this);


    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new VideoLayerMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new VideoLayerMaterialMeo();
    }

    /**
     * Observing the parent is what routes its SHAPE_CHANGE into onMaterialUpdated. The old parent
     * is unhooked first so a reparented layer stops refitting to the previous container.
     */
    @Override
    public void setParent(BaseMaterial parent) {
        BaseMaterial oldParent = getParent();
        if (oldParent != null) {
            oldParent.delObserver(this);
        }
        super.setParent(parent);
        if (parent != null) {
            parent.addObserver(this);
        }
    }

    @Override
    protected void onIniMaterial() {
        materialSnapshot = new ArrayList<>();
        childSnapshot = new ArrayList<>();
    }


    @Override
    public void onMaterialUpdated(BaseMaterial material, MaterialChange change) {
        //当父素材更新的时候，我需要先拿到父宽高，然后根据比例最大化填充
        if (material == getParent()) {
            if(change == MaterialChange.SHAPE_CHANGE){
                fitChildrenToShape(material);
            }
        }
        // Any observed material can report a timing change, including the parent and non-child
        // materials; adjustTiming ignores senders that are not children because their index is -1.
        if(change == MaterialChange.TIMING_CHANGE){
            adjustTiming(material);
        }
    }




    /**
     * 调整时间，材料更新时间线时负责调整后续材料
     * @param sender 调整时间的子材料
     */
    private void adjustTiming(BaseMaterial sender){
        int index = getIndexOfChild(sender);
        if(index != -1){
            // The first child is anchored to the base start; later children start right after
            // their predecessor.
            long startTime = getBaseStartTime();
            // 判断是否是承接上一个转场材料
            if(index > 0){
                BaseMaterial prevChild = getChild(index-1);
                // With no transition, the clip starts one unit after the previous end, e.g.
                // previous end 5000 gives start 5001.
                startTime = prevChild.getEndTime()+1;
                // Only the first VideoTransMaterial observer counts; insertTransition drops older
                // ones, so a clip holds at most one. With a transition of 800 and previous end
                // 5000, the clip starts at 4200 and overlaps the transition span.
                for(int i=0;i<prevChild.getObserverCount();i++){
                    MaterialObserver observer = prevChild.getObserver(i);
                    if(observer instanceof VideoTransMaterial){
                        VideoTransMaterial trans = (VideoTransMaterial)observer;
                        startTime = prevChild.getEndTime() - trans.getDuration();
                        break;
                    }
                }
            }


            // A misplaced start is corrected by moving the whole clip, which keeps its duration.
            // The end is only propagated once the start is already right.
            if(sender.getStartTime() != startTime){
                sender.move(startTime - sender.getStartTime());
            }else {//起始时间不能动，直接处理结束时间
                // 判断当前素材是否是最后一个
                if(index >= getChildSize()-1){
                    setEndTime(sender.getEndTime());
                    return;
                }
                // 后续素材进行迁移
                BaseMaterial nextChild = getChild(index+1);
                if(sender != nextChild){
                    // The next clip is shifted to start one unit after this clip's end, e.g. end
                    // 7000 moves it to 7001. Its own timing change then cascades down the list.
                    nextChild.move(sender.getEndTime()+1 - nextChild.getStartTime());
                }
            }
        }
    }

    /**
     * Start of the first child; 0 here, and subclasses may return another base.
     */
    protected long getBaseStartTime(){
        return 0;
    }

    /**
     * 把转场材料插入父素材轨道
     *
     * @param transMaterial 转场材料
     * @return 是否成功
     */
    private boolean insertTransition(VideoTransMaterial transMaterial) {
        long transStartTime = transMaterial.getStartTime();
        BaseMaterial leftMaterial = null;
        BaseMaterial rightMaterial = null;
        // The last child is never searched, because a transition needs a clip on its right.
        for (int i = 0; i < getChildSize()-1; i++) {
            BaseMaterial material = getChild(i);
            if (material.contains(transStartTime)) {
                leftMaterial = material;
                rightMaterial = getChild(i + 1);
                break;
            }
        }
        if (leftMaterial == null) {
            return false;
        }

        // The transition may not be longer than the shorter of the two clips it joins, e.g. clips
        // of 3000 and 1200 allow at most 1200.
        long maxDuration = Math.min(leftMaterial.getDuration(), rightMaterial.getDuration());
        long transDuration = transMaterial.getDuration();
        if (transDuration > maxDuration) {
            return false;
        }

        // 取下左侧片段的旧转场，其余观察者暂时取下
        List<MaterialObserver> otherObservers = new ArrayList<>();
        // This list collects the non-transition observers. Transitions are
        // deleted directly, and i-- revisits the slot that the next observer shifts into.
        for (int i = 0; i < leftMaterial.getObserverCount(); i++) {
            MaterialObserver observer = leftMaterial.getObserver(i);
            if (observer instanceof VideoTransMaterial) {
                leftMaterial.delObserver(observer);
                i--;
            } else {
                otherObservers.add(observer);
            }
        }
        for (MaterialObserver observer : otherObservers) {
            leftMaterial.delObserver(observer);
        }

        // 插入新的转场
        leftMaterial.addObserver(transMaterial);
        // 重新插入其余观察者，使转场排在最前
        for (MaterialObserver observer : otherObservers) {
            leftMaterial.addObserver(observer);
        }

        // 微调转场
        transMaterial.move(leftMaterial.getEndTime() - transDuration - transMaterial.getStartTime());
        // 调整完成后更新
        leftMaterial.notifyUpdateMaterial(MaterialChange.TIMING_CHANGE);

        return true;

    }

    /**
     * 取消绑定转场材料
     *
     * @param material 转场材料
     */
    private boolean removeTransition(VideoTransMaterial material) {
        for (int i = 0; i < getChildSize(); i++) {
            BaseMaterial child = getChild(i);
            // The first child that held the transition as an observer is the left clip. The clip
            // after it is moved to start exactly at that clip's end, e.g. end 5000 and start 4200
            // give a move of 800.
            if (child.delObserver(material)) {
                // 重调后面材料的时间
                BaseMaterial nextMaterial = getChild(i + 1);
                if (nextMaterial != null) {
                    nextMaterial.move(child.getEndTime() - nextMaterial.getStartTime());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 最大化填充到容器中
     *
     * @param shapeMaterial 提供容器尺寸的素材
     */
    private void fitChildrenToShape(BaseMaterial shapeMaterial){
        if(shapeMaterial == null){
            return;
        }
        // Interior size is the area the children are fitted into; the shape supplies its aspect
        // ratio.
        float parentWidth = shapeMaterial.getInteriorWidth();
        float parentHeight = shapeMaterial.getInteriorHeight();
        VertexShape parentShape = shapeMaterial.getShape();
        if(parentShape == null){
            return;
        }
        float targetRatio = parentShape.getRatio();

        for(int i=0;i<getChildSize();i++){
            BaseMaterial childMaterial = getChild(i);
            // 如果是布局信息跳过
            if(childMaterial.getMainMaterial() instanceof LayoutMaterial){
                continue;
            }
            // 变换锁定跳过
            Transform transform = childMaterial.getTransform();
            if (transform == null || transform.isLocked()) {
                continue;
            }
            VertexShape vertexShape = childMaterial.getShape();
            if(vertexShape == null){
                continue;
            }

            float vertexWidth = vertexShape.getWidth();
            float vertexHeight = vertexShape.getHeight();
            float rotation = Math.abs(transform.getRotation());
            float vertexRatio = vertexShape.getRatio();
            float ratio = targetRatio;
            float width = parentWidth;
            float height = parentHeight;
            // 旋转90度时宽高互换
            if(rotation == 90){
                ratio = 1 / targetRatio;
                width = parentHeight;
                height = parentWidth;
            }


            float scale;
            // The scale fits the child inside the box along its limiting side. For example, box
            // width 1080 over child width 1920 gives 0.5625, and the added 0.01 makes 0.5725.
            if (vertexRatio > ratio) {
                scale = width / vertexWidth;
            } else {
                scale = height / vertexHeight;
            }
            // 稍微放大一些
            scale += 0.01;
            transform.setScale(scale, scale);
        }
    }

    @Override
    protected void onChangedMaterialsCount() {
        // Materials are diffed against the last snapshot to find which were added and which
        // removed.
        List<BaseMaterial> materialList = new ArrayList<>();
        for(int i=0;i<getMaterialSize();i++){
            BaseMaterial material = getMaterial(i);
            materialList.add(material);
        }

        // 材质集合变化
        List<BaseMaterial> addMaterials = new ArrayList<>(materialList);
        addMaterials.removeAll(materialSnapshot);

        List<BaseMaterial> delMaterials = new ArrayList<>(materialSnapshot);
        delMaterials.removeAll(materialList);

        for (BaseMaterial delMaterial : delMaterials) {
            // Removed materials stop reporting to this layer.
            delMaterial.delObserver(this);
        }
        materialSnapshot.clear();
        materialSnapshot.addAll(materialList);

        // 处理新增的材质
        for (BaseMaterial material : addMaterials) {
            if (material instanceof VideoTransMaterial) {
                VideoTransMaterial videoTransMaterial = (VideoTransMaterial) material;
                // A transition that starts on no joinable clip, or is longer than either
                // neighbour, is deleted from the layer again.
                if (!insertTransition(videoTransMaterial)) {
                    // 转场添加不成功则删除
                    delMaterial(material);
                    // A rejected transition is deleted. The other added materials and the removed
                    // transitions from this change are still handled below.
                    continue;
                }
            }
        }

        for (BaseMaterial delMaterial : delMaterials) {
            if (delMaterial instanceof VideoTransMaterial) {
                // Removed transitions are unhooked from their clip, and the following clip is
                // pulled back to close the overlap.
                removeTransition((VideoTransMaterial) delMaterial);
            }
        }


    }

    @Override
    protected void onChangedChildCount() {
        List<BaseMaterial> childList = new ArrayList<>();
        for(int i=0;i<getChildSize();i++){
            childList.add(getChild(i));
        }
        List<BaseMaterial> addChildren = new ArrayList<>(childList);
        addChildren.removeAll(childSnapshot);
        List<BaseMaterial> delChildren = new ArrayList<>(childSnapshot);
        delChildren.removeAll(childList);
        childSnapshot.clear();
        childSnapshot.addAll(childList);
        // Added children are observed, so their timing changes reach adjustTiming; removed
        // children are unhooked.
        for(BaseMaterial addChild:addChildren){
            addChild.addObserver(this);
        }
        for(BaseMaterial delChild:delChildren){
            delChild.delObserver(this);
        }

        //新增的材料都显示第一帧
        for (BaseMaterial material : addChildren) {
            MediaPart mediaPart = material.getMediaPart();
            if (mediaPart != null) {
                MediaData mediaData = mediaPart.getMediaData();
                // Video playback is switched off for newly added clips.
                if(mediaData instanceof VideoMediaData){
                    ((VideoMediaData)mediaData).setPlayEnabled(false);
                }
            }
        }
        // 第一份材料从头开始
        if(getChildSize() > 0){
            BaseMaterial firstChild = getChild(0);
            // Moves the first child so it starts at 0, e.g. start 1500 gives move(-1500). Timing
            // observers then shift the rest along.
            firstChild.move(-firstChild.getStartTime());
        }
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
    }

    @Override
    public void acceptAction(MaterialVisitor2 visitor) {
        PlayTime playTime = visitor.getVisitTime();
        if (playTime == null) {
            return;
        }
        long timeStamp = playTime.getTimestamp();
        // A timestamp of -1 or an infinite layer makes every child and material visit regardless
        // of time.
        if (isInfinite() || (timeStamp == -1) || (contains(timeStamp))) {
            //主素材处理
            List<BaseMaterial> topLayerMaterials = null;
            // Only the view renderer collects filter, blend and canvas-frame materials active at
            // this time. They are drawn right after each child that is active too, rather than in
            // the main-material pass.
            if (getMaterialSize() > 0 && visitor instanceof ViewMaterialRenderer) {
                for (int i = 0; i < getMaterialSize(); i++) {
                    BaseMaterial material = getMaterial(i);
                    if (material != null && material.contains(timeStamp)) {
                        if (material instanceof FilterMaterial ||
                                material instanceof BlendMaterial ||
                                material instanceof CanvasFrameMaterial) {
                            if (topLayerMaterials == null) {
                                topLayerMaterials = new ArrayList<>();
                            }
                            topLayerMaterials.add(material);
                        }
                    }
                }
            }
            //子素材处理
            for (int i = 0; i < getChildSize(); i++) {
                BaseMaterial child = getChild(i);
                if (child != null) {
                child.acceptAction(visitor);
                // Overlays are drawn once per active child, so two clips overlapping inside a
                // transition each get them. Blend materials take the child's transform, and canvas
                // frames sync to it, just before each draw.
                if (topLayerMaterials != null && child.contains(timeStamp)) {
                    for (BaseMaterial material : topLayerMaterials) {
                        if (material != null) {
                            if (material instanceof BlendMaterial && material.contains(timeStamp)) {
                                ((BlendMaterial) material).updateTransformFromParent(child);
                            }
                            if(material instanceof CanvasFrameMaterial&& material.contains(timeStamp)){
                                ((CanvasFrameMaterial)material).syncWithMaterial(child);
                            }
                            material.acceptAction(visitor);
                        }
                    }
                }
            }
            }

            //主素材处理
            List<BaseMaterial> transitions = new ArrayList<>();
            for (int i = 0; i < getMaterialSize(); i++) {
                BaseMaterial material = getMaterial(i);
                if (material != null) {
                    if (material instanceof VideoTransMaterial) {
                        // 转场放到子素材的后面再渲染
                        transitions.add(material);
                    } else {
                        // Overlays already drawn per child are skipped here; other materials draw
                        // after all children.
                        if (topLayerMaterials == null || !topLayerMaterials.contains(material)) {
                            material.acceptAction(visitor);
                        }
                    }

                }
            }
            onAcceptAction(visitor);


            for (BaseMaterial material : transitions) {
                if (material != null) {
                    material.acceptAction(visitor);
                }
            }

        }
    }
}
