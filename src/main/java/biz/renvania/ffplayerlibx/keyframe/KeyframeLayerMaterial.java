/*
 * Keeps the keyframes of one subject material and applies them as playback time moves. Children
 * may only be KeyframeMaterials and are sorted by key timestamp in onChangedChildCount. setParent
 * registers this layer as an observer of the parent and takes the parent's node face as the
 * subject. addKeyframe snapshots the subject through KeyframeBuilder, and onUpdatePlayTime picks
 * the keyframes around the current time and lets KeyframeRender visit the subject. builder, render
 * and playTime are created in onIniMaterial, which must have run before keyframes are added or
 * time is updated. After onRelease, observer callbacks and time updates do nothing and setParent
 * no longer registers.
 */
package biz.renvania.ffplayerlibx.keyframe;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.KeyframeLayerMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.material.PipMaterial;
import decor.MaskDecor;
import decor.PlaySpeedDecor;
import decor.ShapeDecorMaterial;
import finder.TypeFinder;

public class KeyframeLayerMaterial extends MaterialGroup implements MaterialObserver {

    protected KeyframeRender render;

    protected KeyframeBuilder builder;

    protected BaseMaterial nowSubject;

    protected PlayTime playTime;

    /**
     * Width of the match window in getKeyframe: a keyframe matches within half of this on either
     * side.
     */
    protected long findKeyframeRange = 200;

    private boolean isReleased;

    @Override
    public boolean addChild(BaseMaterial baseMaterial) {

        // Rejected with false and not added, which keeps the casts in getChild and the sort
        // comparator valid.
        if (!(baseMaterial instanceof KeyframeMaterial)) {
            return false;
        }

        return super.addChild(baseMaterial);
    }

    @Override
    public KeyframeMaterial getChild(int index) {
        return (KeyframeMaterial) super.getChild(index);
    }


    @Override
    public boolean addChild(BaseMaterial... materials) {

        for (BaseMaterial baseMaterial : materials) {
            // One non-keyframe rejects the whole batch, so none of it is added.
            if (!(baseMaterial instanceof KeyframeMaterial)) {
                return false;
            }
        }

        return super.addChild(materials);
    }

    @Override
    public boolean addChild(int index, BaseMaterial baseMaterial) {
        if (!(baseMaterial instanceof KeyframeMaterial)) {
            return false;
        }

        return super.addChild(index, baseMaterial);
    }

    public void addKeyframe(PlayTime playTime) {
        if (nowSubject != null) {
            // The old keyframe is looked up before the new one is added, so the lookup cannot find
            // the new keyframe; the old one is deleted only after its replacement is in place.
            KeyframeMaterial old = getKeyframe(playTime.getTimestamp());

            builder.buildKeyframe(nowSubject, playTime);

            // 添加关键帧
            addChild(builder.getResult());

            //旧的delChild
            if (old != null) {
                delChild(old);
            }
        }

    }


    public KeyframeMaterial getKeyframe(long playTime) {

        // nowSubject must not be null here. The time is moved to the speed-scaled timeline because
        // KeyframeBuilder stores key timestamps there.
        TypeFinder typeFinder = new TypeFinder(PlaySpeedDecor.class, nowSubject);

        nowSubject.acceptAction(typeFinder);

        PlaySpeedDecor playSpeedDecor = (PlaySpeedDecor) typeFinder.getResult();

        if (playSpeedDecor != null) {
            playTime = playSpeedDecor.toScaledTime(playTime);
        }

        long keyframeTime;

        for (int i = 0; i < getChildSize(); i++) {
            KeyframeMaterial keyframeMaterial = getChild(i);
            keyframeTime = keyframeMaterial.getKeyTimestamp();

            // Example: range 200 gives 100 on each side, so a keyframe at 5000 matches times
            // strictly between 4900 and 5100; the first match in ascending order wins.
            long spaceTime = findKeyframeRange / 2;
            if ((playTime - spaceTime < keyframeTime) && (keyframeTime < playTime + spaceTime)) {
                return keyframeMaterial;
            }
        }

        return null;

    }


    public BaseMaterial getNowSubject() {
        return nowSubject;
    }


    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new KeyframeLayerMaterial();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 materialAction) {

    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {

        return new KeyframeLayerMaterialMeo();
    }

    @Override
    protected void onChangedChildCount() {
        super.onChangedChildCount();

        // 按关键帧时间升序排序
        Collections.sort(children, (material1, material2) -> {

            KeyframeMaterial c1 = (KeyframeMaterial) material1;
            KeyframeMaterial c2 = (KeyframeMaterial) material2;

            // Collections.sort is stable, so keyframes with equal timestamps keep their insertion
            // order.
            if (c1.getKeyTimestamp() == c2.getKeyTimestamp()) {
                return 0;
            } else if (c1.getKeyTimestamp() > c2.getKeyTimestamp()) {
                return 1;
            } else {
                return -1;
            }
        });

    }

    @Override
    protected void onIniMaterial() {
        builder = new KeyframeBuilder();
        render = new KeyframeRender();
        playTime = new PlayTime();

        this.setInfinite(true);
    }

    @Override
    public void onMaterialUpdated(BaseMaterial baseMaterial, MaterialChange materialChange) {
        if (!isReleased) {
            // A parent change makes the updated material the new subject and re-keys stored states
            // to its ids.
            if (materialChange == MaterialChange.PARENT_CHANGE) {
                replaceNowSubject(baseMaterial);
            }

            if (materialChange == MaterialChange.TIMING_CHANGE) {
                for (int i = 0; i < getChildSize(); i++) {
                    BaseMaterial child = getChild(i);

                    if (nowSubject != null) {
                        // A keyframe whose start time falls outside the subject's main material is
                        // deleted; i-- revisits the index that now holds the next child.
                        if (!nowSubject.getMainMaterial().contains(child.getStartTime())) {
                            delChild(child);
                            i--;
                        }
                    }

                }
            }


        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Unregisters from the parent that setParent registered with.
        if (this.getParent() != null) {
            this.getParent().delObserver(this);
        }

        isReleased = true;
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

        if (!isReleased) {
            // The timestamp is copied into this layer's own PlayTime, so the speed conversion
            // below does not change the caller's object.
            this.playTime.setTimestamp(playTime.getTimestamp());

            if (nowSubject == null || getChildSize() == 0) {
                return;
            }

            KeyframeMaterial recent = null;
            KeyframeMaterial next = null;
            List<KeyframeMaterial> keyframeMaterials = new ArrayList<>();

            for (int i = 0; i < getChildSize(); i++) {
                keyframeMaterials.add(getChild(i));
            }

            // Children are sorted ascending, so the last keyframe at or before the time is the
            // most recent one. Example: keys 1000, 3000, 5000 and time 3500 give recent 3000 and
            // next 5000; time 6000 gives recent 5000 and no next.
            for (KeyframeMaterial keyframeMaterial : keyframeMaterials) {
                if (keyframeMaterial.getKeyTimestamp() <= playTime.getTimestamp()) {
                    recent = keyframeMaterial;
                }
            }

            // 第一次可能为null
            if (recent == null) {
                // Before the first keyframe, e.g. time 500 in the example above, the first
                // keyframe is used with no next one.
                recent = keyframeMaterials.get(0);
            } else {
                int index = keyframeMaterials.indexOf(recent);
                if (index < keyframeMaterials.size() - 1) {
                    next = keyframeMaterials.get(index + 1);
                }
            }

            // 最近的二个关键帧
            render.setRecentKeyframe(recent, next);


            // The keyframe choice above compares the incoming timestamp as received; this
            // conversion only changes the time handed to the render.
            TypeFinder typeFinder = new TypeFinder(PlaySpeedDecor.class, nowSubject);

            nowSubject.acceptAction(typeFinder);

            PlaySpeedDecor playSpeedDecor = (PlaySpeedDecor) typeFinder.getResult();
            if (playSpeedDecor != null) {
                this.playTime.setTimestamp(playSpeedDecor.toUnscaledTime(this.playTime.getTimestamp()));
            }

            render.setPlayTime(this.playTime);

            if (nowSubject != null) {
                nowSubject.acceptAction(render);
            }
        }

    }


    /**
     * 1. 变更有动画关键帧的素材
     * 2. 将关键帧中以变更前素材ID保存的状态，改为以变更后素材的ID保存
     */
    protected void replaceNowSubject(BaseMaterial newSubject) {

        // A null subject, or the one already held, is ignored, leaving keyframe states as they
        // are.
        if (newSubject == null || nowSubject == newSubject) {
            return;
        }

        nowSubject = newSubject;
        // replaceTarget runs only from the eight callbacks of ReplaceCloneIDActor, so only parts
        // of those kinds are re-keyed.
        ReplaceCloneIDActor replaceCloneIDActor = new ReplaceCloneIDActor();
        nowSubject.acceptAction(replaceCloneIDActor);
    }

    /**
     * 设置关键帧周围有效范围
     */
    public void setFindKeyframeRange(long range) {
        // For example, 400 widens the match to 200 on each side.
        findKeyframeRange = range;
    }

    @Override
    public void setParent(BaseMaterial baseMaterial) {

        // super runs first; then, unless released, this layer observes the new parent and takes
        // its node face as the subject. A null parent only goes through super.
        super.setParent(baseMaterial);
        if (!isReleased && baseMaterial != null) {
            baseMaterial.addObserver(this);

            replaceNowSubject(baseMaterial.getNodeFace());
        }

    }

    /**
     * Walks the new subject and, in every keyframe, moves a state store from the part's
     * clone-source id to its current id.
     */
    private class ReplaceCloneIDActor extends MaterialVisitor {

        private PlayTime visitTime;

        public ReplaceCloneIDActor() {
            this.visitTime = new PlayTime();
            // -1 is the visit time reported before any setVisitTime call.
            this.visitTime.setTimestamp(-1);
        }

        private void replaceTarget(BaseMaterial subjectMaterial) {
            for (int i = 0; i < getChildSize(); i++) {

                KeyframeMaterial km = getChild(i);
                // Keyframes with no store under the clone-source id are left unchanged.
                StateStore stateStore = km.getStateStore(subjectMaterial.getCloneFromId());
                if (stateStore != null) {
                    km.delStateStore(subjectMaterial.getCloneFromId());
                    km.addStateStore(subjectMaterial.getId(), stateStore);
                }
            }

        }

        @Override
        public PlayTime getVisitTime() {
            return visitTime;
        }

        @Override
        public void setVisitTime(PlayTime playTime) {
            visitTime = playTime;
        }

        @Override
        public void onFilterMaterial(FilterMaterial filterMaterial) {
            replaceTarget(filterMaterial);
        }

        @Override
        public void onMaskDecor(MaskDecor maskDecor) {
            replaceTarget(maskDecor);
        }

        @Override
        public void onPIPWrapper(PipMaterial pipMaterial) {
            replaceTarget(pipMaterial);
        }

        @Override
        public void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor) {
            replaceTarget(playSpeedDecor);
        }

        @Override
        public void onShapeDecor(ShapeDecorMaterial shapeDecorMaterial) {
            replaceTarget(shapeDecorMaterial);
        }

        @Override
        public void onTextMaterial(TextMaterial textMaterial) {
            replaceTarget(textMaterial);
        }

        @Override
        public void onTextWrapper(app.material.TextMaterial textMaterial) {
            replaceTarget(textMaterial);
        }

        @Override
        public void onTextureMaterial(TextureMaterial textureMaterial) {
            replaceTarget(textureMaterial);
        }
    }
}
