/*
 * A transition effect bound as an observer to the earlier of two adjacent clips. When that clip's
 * timing changes, the transition realigns to end at the clip's end. Its length is capped by what
 * the neighbouring clips have left after their own transitions. While playing, the time inside the
 * span is eased through an animator into a progress value. Filter type and duration limits are
 * carried through clones and mementos.
 */
package biz.renvania.ffplayerlibx.materials;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.VideoTransMaterialMeo;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class VideoTransMaterial extends BaseMaterial implements MaterialObserver {

    /**
     * 前一个视频素材和后一个视频素材都是由VideoLayerMaterial监听的，更新在这里
     * @param material 更新的素材
     * @param change 更新类型
     */
    @Override
    public void onMaterialUpdated(BaseMaterial material, MaterialChange change) {
        if (change == MaterialChange.TIMING_CHANGE) {
                // The cut is the watched clip's end; the transition always ends there. For
                // example, cut 5000, duration 800 and limit 600 give the span 4400 to 5000.
                long cutTime = material.getEndTime();
                long durationAdj = computeTransDuration(material);
                // 这个duration 作为转场的最大特效时长，如果用户有了选择，就以选择为准设置特效时长
                long duration = Math.min(getDuration(), durationAdj);

                // While the flag is set, notifyUpdateMaterialTiming drops timing notices, so
                // repositioning here does not announce a new timing change.
                updatingTiming = true;
                setStartTime(cutTime-duration);
                setEndTime(cutTime);
                updatingTiming = false;
        }

    }

    /**
     * Computes the longest allowed transition. It takes the smaller of the watched clip's length
     * less the previous clip's transition and the next clip's length less the next transition's
     * length. For example, 3000-500 and 2000-800 give 1200. The floor is 1, and 1 is also returned
     * when either parent is missing.
     */
    private long computeTransDuration(BaseMaterial neighboringMaterial){
        // 先根据前后材料动态调整转场长度
        //区别前一个后一个视频素材
        BaseMaterial prevMaterial = null;
        BaseMaterial nextMaterial = null;
        VideoTransMaterial prevTrans = null;
        VideoTransMaterial nextTrans = null;

        BaseMaterial parent = neighboringMaterial.getParent();
        BaseMaterial transParent = getParent();
        if(parent == null || transParent == null){
            return 1;
        }
        int index = parent.getIndexOfChild(neighboringMaterial);

        prevMaterial = parent.getChild(index - 1);
        nextMaterial = parent.getChild(index+1);
        if(prevMaterial != null) {
            for (int i = 0; i < prevMaterial.getObserverCount(); i++) {
                MaterialObserver observer = prevMaterial.getObserver(i);
                if (observer instanceof VideoTransMaterial) {
                    prevTrans = (VideoTransMaterial) observer;
                    break;
                }
            }
        }
        if(nextMaterial != null){
            for(int i=0;i<nextMaterial.getObserverCount();i++){
                MaterialObserver observer = nextMaterial.getObserver(i);
                if(observer instanceof  VideoTransMaterial){
                    nextTrans = (VideoTransMaterial)observer;
                    break;
                }
            }
        }
        long durationPrev = neighboringMaterial.getDuration();
        long durationNext = (nextMaterial!=null)?nextMaterial.getDuration():0;;

        if(prevTrans != null){
            durationPrev -= prevTrans.getDuration();
        }
        if(nextTrans != null){
            // Reading the next transition consumes its one-shot override, so later calls see its
            // plain duration.
            durationNext -= nextTrans.takeDurationOverride();
        }

        long durationAdj = Math.min(durationPrev, durationNext);
        if (durationAdj < 1) {
            durationAdj = 1;
        }
        return durationAdj;
    }

    /**
     * One-shot duration read by computeTransDuration when this is the next clip's transition.
     */
    private DurationProvider durationOverride;

    /**
     * Rebuilt whenever the transition's duration changes, so it always runs from 0 to the current
     * duration.
     */
    private ValueAnimator animator;
    protected GPUFilterType filterType = GPUFilterType.NOFILTER;

    /**
     * 更新时间时不发出时间变更通知
     */
    private boolean updatingTiming;

    //时长区间
    private long minDuration;
    /**
     * Duration limits, copied in onClone and stored in and restored from the memento.
     */
    private long maxDuration;
    /**
     * Eased position within the span, from 0 up to the duration.
     */
    private long progress;



    public VideoTransMaterial(GPUFilterType filterType){
        this.filterType = filterType;
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        if(animator == null || animator.getDuration() != getDuration()){
            // With an ease-in-out curve, a 1000 span read 500 into it gives progress 500, while
            // 250 in gives less than 250.
            animator = ValueAnimator.ofInt(0,(int)getDuration());
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(getDuration());
        }
        long duration = playTime.getTimestamp() - getStartTime();
        animator.setCurrentPlayTime(duration);
        Integer value = (Integer)animator.getAnimatedValue();
        progress = value;
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onVideoTransMaterial(this);
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        // Filter type passes through the constructor; min and max duration are copied in onClone.
        return new VideoTransMaterial(filterType);
    }

    @Override
    protected void onClone(BaseMaterial material){
        super.onClone(material);
        if(!(material instanceof VideoTransMaterial)){
            return;
        }
        VideoTransMaterial transMaterial = (VideoTransMaterial)material;
        transMaterial.minDuration = minDuration;
        transMaterial.maxDuration = maxDuration;
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new VideoTransMaterialMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo memento) {
        super.onCreateMemento(memento);
        if(!(memento instanceof VideoTransMaterialMeo)){
            return;
        }
        VideoTransMaterialMeo transMaterialMeo = (VideoTransMaterialMeo)memento;
        transMaterialMeo.setFilterType(filterType);
        transMaterialMeo.setMinDuration(minDuration);
        transMaterialMeo.setMaxDuration(maxDuration);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);
        if(!(memento instanceof VideoTransMaterialMeo)){
            return;
        }
        VideoTransMaterialMeo transMaterialMeo = (VideoTransMaterialMeo)memento;
        filterType = transMaterialMeo.getFilterType();
        minDuration = transMaterialMeo.getMinDuration();
        maxDuration = transMaterialMeo.getMaxDuration();

    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onIniMaterial() {

    }

    @Override
    protected void notifyUpdateMaterialTiming() {
        // Suppressed only while onMaterialUpdated repositions the transition.
        if (!updatingTiming) {
            super.notifyUpdateMaterialTiming();
        }
    }

    public long getProgress(){
        return progress;
    }

    /**
     * Finds the clip that holds this transition as an observer and shortens the span to the
     * computed limit or cutTime, whichever is smaller. It keeps the end fixed, then has that clip
     * send a timing change so onMaterialUpdated and the layer realign.
     */
    public void adjustToNeighbor(long cutTime) {
        if (getParent() != null) {
            BaseMaterial parent = getParent();
            BaseMaterial curMaterial = null;
            for (int i = 0; i < parent.getChildSize(); i++) {
                BaseMaterial child = parent.getChild(i);
                for (int j = 0; j < child.getObserverCount(); j++) {
                    if (child.getObserver(j) == this) {
                        curMaterial = child;
                        break;
                    }
                }
                if (curMaterial != null) {
                    break;
                }

            }
            if (curMaterial == null) {
                return;
            }
            long duration = computeTransDuration(curMaterial);

            long requestDuration = cutTime;
            duration = Math.min(duration, requestDuration);
            // 位置调整到末尾
            setStartTime(getEndTime() - duration);
            // 调整完成后更新
            curMaterial.notifyUpdateMaterial(MaterialChange.TIMING_CHANGE);
        }
    }

    public void setDurationOverride(DurationProvider durationOverride) {
        this.durationOverride = durationOverride;
    }

    // 取出一次性的时长覆盖值，取出后清空
    private long takeDurationOverride() {
        // Without a provider, the transition's own duration is returned.
        long duration = getDuration();
        DurationProvider durationProvider = durationOverride;
        if (durationProvider != null) {
            duration = durationProvider.getDuration();
            durationOverride = null;
        }
        return duration;
    }

    @Override
    public VideoTransMaterial clone() {
        return (VideoTransMaterial)super.clone();
    }

    @Override
    public VideoTransMaterial splitByTime(long splitTime) {
        return (VideoTransMaterial)super.splitByTime(splitTime);
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    /**
     * Set through setDurationOverride to give a duration used for one duration computation only.
     */
    public interface DurationProvider {

        long getDuration();

    }
}
