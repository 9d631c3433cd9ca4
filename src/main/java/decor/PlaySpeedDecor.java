/*
 * Changes the playback speed of a wrapped material by giving the decor its own start and end,
 * whose span is the inner duration divided by speedMultiple. Play times inside that span are
 * turned into source times through DelayedSyncTime wrappers, one for frames and one for audio,
 * before they reach the inner material, and audio children get the speed as their play speed. When
 * a visitor passes through, the visit time is swapped for a scaled wrapper while the inner
 * material and its animations are visited, then put back. The start and end setters, moving and
 * splitting all resize or shift the inner material to keep the two timelines aligned.
 */
package decor;

import biz.renvania.ffplayerlibx.animate.AnimateActorTransmit;
import biz.renvania.ffplayerlibx.DelayedSyncTime;
import biz.renvania.ffplayerlibx.DrawTimestamp;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecor;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.PlaySpeedDecorMeo;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import audio.AudioSource;

/**
 * 播放速度装饰者
 */
public class PlaySpeedDecor extends MaterialDecor {

    /**
     * Source time per unit of play time: 2.0 plays 10000 ms of source in 5000 ms. Zero is never
     * stored by setSpeedMultiple.
     */
    // Passes visits on to the animations the decorated material holds.
    private final AnimateActorTransmit animateTransmit = new AnimateActorTransmit();

    /**
     * Set to 1.0 in onIniMaterial and read by every conversion below. At the default 0 of a float,
     * setSpeedMultiple changes nothing.
     */
    private float speedMultiple;
    /**
     * This decor's own timeline. The getters below return these fields, not anything held by the
     * base class.
     */
    private long startTime;
    private long endTime;

    // 同步时间
    private DrawTimestamp framePlayTime;

    /**
     * The visit-time counterparts of the play-time wrappers. They convert through toScaledTime and
     * are handed to visitors in acceptAction.
     */
    private DrawTimestamp frameVisitTime;

    /**
     * Audio has its own wrapper so that audio syncs and frame syncs do not overwrite each other's
     * timestamp.
     */
    private DrawTimestamp audioPlayTime;

    private DrawTimestamp audioVisitTime;

    public PlaySpeedDecor() {
    }

    public PlaySpeedDecor(BaseMaterial material) {
        super(material);
    }

    @Override
    protected void onWrapMaterial(BaseMaterial material) {
        // 起始时间取自内部组件
        startTime = material.getStartTime();
        // Re-applies the current speed so that endTime is recomputed from the inner duration. If
        // speedMultiple is still 0, the call returns without changing it.
        setSpeedMultiple(speedMultiple);
    }

    @Override
    public void move(long moveDuration) {
        // Both bounds shift by the same amount. onMove then moves the inner material by the gap
        // between the two starts, not by moveDuration, so any earlier misalignment is also
        // corrected. For example, with both starting at 1000 and a move of 500, the inner material
        // moves by 1500 - 1000 = 500.
        startTime += moveDuration;
        endTime += moveDuration;
        onMove(moveDuration);
    }

    @Override
    protected void onMove(long moveDuration) {
        // 让内部组件对齐自己的起始时间
        wrappedMaterial.move(getStartTime() - wrappedMaterial.getStartTime());
    }

    @Override
    protected void onSetStartTime(long startTime) {
        if(wrappedMaterial == null){
            return;
        }
        // 按播放速度换算内部组件时长
        long targetDuration = Math.round(getDuration() * speedMultiple);
        // The inner material keeps its end, and its start is pulled back to end minus the scaled
        // length; it is then shifted to start where the decor starts. For example, a decor of
        // 2000–6000 at speed 2 needs 8000. An inner end of 12000 gives a start of 4000, and the
        // move of -2000 leaves the inner material at 2000–10000.
        wrappedMaterial.setStartTime(wrappedMaterial.getEndTime() - targetDuration);
        wrappedMaterial.move(getStartTime() - wrappedMaterial.getStartTime());
    }

    @Override
    protected void onSetEndTime(long endTime) {
        if(wrappedMaterial == null){
            return;
        }
        // 按播放速度换算内部组件时长
        long targetDuration = Math.round(getDuration() * speedMultiple);
        // This assumes the inner start equals the decor start, as onMove and onSetStartTime
        // arrange. For example, a decor of 0–5000 at speed 2 gives an inner end of 10000.
        wrappedMaterial.setEndTime(getStartTime() + targetDuration);
    }

    @Override
    protected void onIniMaterial() {

        speedMultiple = 1.0f; // 默认值

        // Each wrapper is given a conversion function. Play-time wrappers map to source time, and
        // visit-time wrappers map to scaled time.
        framePlayTime = new DelayedSyncTime(time -> {
            return toSourceTime(time);
        });

        audioPlayTime = new DelayedSyncTime(time -> {
            return toSourceTime(time);
        });

        frameVisitTime = new DelayedSyncTime(time -> {
            return toScaledTime(time);
        });

        audioVisitTime = new DelayedSyncTime(time -> {
            return toScaledTime(time);
        });

    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        BaseMaterial newSource = wrappedMaterial.clone();
        return new PlaySpeedDecor(newSource);
    }

    @Override
    protected void onClone(BaseMaterial material) {
        super.onClone(material);
        if(!(material instanceof PlaySpeedDecor)){
            return;
        }
        PlaySpeedDecor speedDecor = (PlaySpeedDecor)material;
        // Setting the speed on the clone also recomputes its end from its own cloned inner
        // duration.
        speedDecor.setSpeedMultiple(speedMultiple);
    }

    @Override
    public PlaySpeedDecor clone() {
        return (PlaySpeedDecor)super.clone();
    }

    @Override
    public PlaySpeedDecor splitByTime(long time) {
        // A time outside this decor gives null, and nothing is changed.
        if(!contains(time)){
            return null;
        }
        // 分割点换算成内部组件的时间
        long sourceTime = toScaledTime(time);
        // If the inner material refuses the split, this decor is left untouched.
        BaseMaterial splitMaterial = wrappedMaterial.splitByTime(sourceTime);
        if(splitMaterial == null){
            return null;
        }
        // For example, splitting a decor of 0–5000 at speed 2 (inner 0–10000) at 2000 splits the
        // inner material at 4000. This decor becomes 0–2000. The new decor starts at 4000 with an
        // end of 7000, is moved to 2000–5000 with its inner material at 2000–8000, and
        // setEndTime(5000) keeps the inner end at 2000 + 3000 * 2 = 8000.
        long oldEndTime = this.endTime;
        setEndTime(time);
        PlaySpeedDecor speedDecor = new PlaySpeedDecor();
        // Speed is set before wrapping so the recompute in onWrapMaterial uses it. The explicit
        // start (moved, not trimmed) and end afterward override that recompute.
        speedDecor.setSpeedMultiple(speedMultiple);
        speedDecor.wrapMaterial(splitMaterial);
        speedDecor.move(time - speedDecor.getStartTime());
        speedDecor.setEndTime(oldEndTime);
        return speedDecor;
    }

    public void setSpeedMultiple(float speedMultiple) {

        // Zero is ignored and the previous speed is kept, which also keeps the later divisions
        // away from zero.
        if(speedMultiple == 0){
            return;
        }

        this.speedMultiple = speedMultiple;


        if(wrappedMaterial != null){
            // 内部组件时间不变
            long sourceDuration = wrappedMaterial.getDuration();
            // 长度=原时长/(播放速度)
            long duration = Math.round(sourceDuration / speedMultiple);
            // 终点 = 起始点 + 播放时长
            long endTime = getStartTime() + duration;
            // For example, an inner duration of 10000 at speed 2 gives 5000, so a start of 1000
            // ends at 6000. setEndTime then sets the inner end to 1000 + 5000 * 2 = 11000, so an
            // inner start of 1000 keeps its length.
            setEndTime(endTime);
        }



    }

    public float getSpeedMultiple() {
        return speedMultiple;
    }

    @Override
    public void updatePlayTime(PlayTime playTime) {
        // 判断是否遮盖当前时间
        long compareTime = playTime.getTimestamp();
        // Outside the span, neither the inner material nor onUpdatePlayTime is updated.
        if(!contains(compareTime)){
            return;
        }

        // Any sync type other than FRAME is treated as audio.
        if(playTime.getSyncType() == PlayTime.SyncType.FRAME){
            framePlayTime.setSyncTimestamp(playTime);
        }else{
            audioPlayTime.setSyncTimestamp(playTime);
        }

        // 音频加速处理
        if(playTime.getSyncType() == PlayTime.SyncType.AUDIO && wrappedMaterial.getMediaPart() != null){
            for(MediaPart mediaPart : wrappedMaterial.getMediaPart().getChildParts()){
                if(mediaPart instanceof AudioSource){
                    AudioSource audioSource = (AudioSource) mediaPart;
                    audioSource.setPlaySpeed(speedMultiple);
                }
            }
        }

        if(playTime.getSyncType() == PlayTime.SyncType.FRAME){
            // The inner material receives the converting wrapper, never the original play time.
            wrappedMaterial.updatePlayTime(framePlayTime);
        }else{
            wrappedMaterial.updatePlayTime(audioPlayTime);
        }


        onUpdatePlayTime(playTime);// 有需要的话子实现做更新播放时间
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        onSetStartTime(startTime);
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        onSetEndTime(endTime);
    }

    @Override
    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    /**
     * 把传入的组件时间转换成原始视频时间
     *
     * @param retouchTime 组件时间（传入播放时间）
     * @return 素材时间（还可以当绘制时间）
     */
    public long toSourceTime(final long retouchTime) {
        if(wrappedMaterial == null){
            return retouchTime;
        }
        // For example, with both starts at 1000 and speed 2, a play time of 3000 maps to 1000 +
        // 2000 * 2 = 5000. The cast truncates: 333 * 1.5 gives 499 here, while toScaledTime rounds
        // it to 500.
        final float multiple = speedMultiple;
        final long retouchStartTime = getStartTime();
        // 组件时间与组件起始时间的差值
        long timeDifference = retouchTime - retouchStartTime;
        // 加速或减速后的播放时间
        long multipleTime = (long) (timeDifference * multiple);
        return wrappedMaterial.getStartTime() + multipleTime;
    }

    /**
     * 把传入的时间转换成缩放后的时间（播放时间/遍历时间）
     *
     * @param unscaledTime 传入时间：正常时间
     * @return 缩放时间
     */
    public long toScaledTime(final long unscaledTime) {
        // This offsets from the decor's own start, not the inner start. The two agree only when
        // the starts are aligned.
        return getStartTime() + Math.round((unscaledTime - getStartTime()) * speedMultiple);
    }

    /**
     * 把传入的时间转换成正常的时间（用于从缩放的东西进来）
     *
     * @param scaledTime 缩放时间
     * @return 正常时间
     */
    public long toUnscaledTime(final long scaledTime) {
        // The inverse of toScaledTime. For example, with a start of 1000 and speed 2, 5000 maps
        // back to 1000 + 4000 / 2 = 3000.
        return getStartTime() + Math.round((scaledTime - getStartTime()) / speedMultiple);
    }

    @Override
    protected void onRelease() {
        // Puts audio children back to normal speed, so they do not keep the speed set during
        // updatePlayTime.
        if(wrappedMaterial.getMediaPart() != null){
            for (MediaPart mediaPart : wrappedMaterial.getMediaPart().getChildParts()) {
                if (mediaPart instanceof AudioSource) {
                    ((AudioSource) mediaPart).setPlaySpeed(1.0f);

                }
            }
        }
    }

    @Override
    public String toString() {
        // Only the frame play-time wrapper is printed; the audio and visit wrappers are left out.
        return "PlaySpeedDecor{" +
                "speedMultiple=" + speedMultiple +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", playTime=" + framePlayTime +
                '}';
    }

    /**
     * 是否包含某一个时间点
     *
     * @param time
     * @return
     */
    @Override
    public boolean contains(long time) {
        if (isInfinite()) {
            return true;
        }
        // Both ends are inclusive, so a time equal to endTime still counts as inside.
        return startTime <= time && time <= endTime;
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if(materialPartMeo instanceof PlaySpeedDecorMeo){
            PlaySpeedDecorMeo speedDecorMeo = (PlaySpeedDecorMeo) materialPartMeo;
            speedDecorMeo.setSpeedMultiple(speedMultiple);
            speedDecorMeo.setStartTime(startTime);
            speedDecorMeo.setEndTime(endTime);
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if(materialPartMeo instanceof PlaySpeedDecorMeo){
            PlaySpeedDecorMeo speedDecorMeo = (PlaySpeedDecorMeo) materialPartMeo;

            // The fields are set directly so that the setters do not resize the inner material.
            // setSpeedMultiple then recomputes the end from the inner duration, which can replace
            // the saved end.
            startTime = materialPartMeo.getStartTime();
            endTime = materialPartMeo.getEndTime();

            setSpeedMultiple(speedDecorMeo.getSpeedMultiple());
        }
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new PlaySpeedDecorMeo();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {

        visitor.onPlaySpeedDecor(this);

    }


    @Override
    public void acceptAction(MaterialVisitor2 visitor) {
        PlayTime retouchTime = visitor.getVisitTime();
        // Without a visit time, nothing is visited at all, not even this decor.
        if(retouchTime == null){
            return;
        }

        // The wrapper is chosen by sync type, with the same FRAME-or-else split as updatePlayTime.
        DrawTimestamp speedDrawTime = retouchTime.getSyncType() == PlayTime.SyncType.FRAME? frameVisitTime:audioVisitTime;
        speedDrawTime.setSyncTimestamp(retouchTime);

        long retouchTimestamp = retouchTime.getTimestamp();

        // A timestamp of -1 is let through along with infinite inner materials and in-range times.
        if (wrappedMaterial.isInfinite() || retouchTimestamp == -1 || contains(retouchTimestamp)) {

            // 上下游过滤
            animateTransmit.screening(this);

            visitor.setVisitTime(speedDrawTime);// 改变访问下级时间，子组件时间来自装饰者

            wrappedMaterial.acceptAction(visitor);// 访问被装饰的组件

            visitor.setVisitTime(retouchTime);// 放回，不影响其他人访问

            // This decor is reported with the unconverted time, between the two scaled visits.
            onAcceptAction(visitor);

            // The animations are visited with the same scaled time as the inner material.
            visitor.setVisitTime(speedDrawTime);
            animateTransmit.acceptAction(visitor);
            visitor.setVisitTime(retouchTime);// 恢复

        }
    }

}
