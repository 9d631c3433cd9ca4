/*
 * Wraps one content material so that it plays at a changed speed, keeping two time scales: this
 * decor's start and end are the time at which it is shown, while the content keeps its own span,
 * whose duration is this decor's duration times speedMultiple. Setting the speed, start or end
 * recomputes the other side and pushes new bounds into the content. When actors visit or the
 * player reports a time, the incoming timestamp is wrapped in a TimestampConvert proxy that maps
 * it through convertContentTime or convertPlayTime before the content sees it, with separate
 * proxies for frame-synced and audio-synced timestamps.
 */
package biz.renvania.ffplayerlibx.materials.decors;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.SyncTimestampProxy;
import biz.renvania.ffplayerlibx.TimestampConvert;
import biz.renvania.ffplayerlibx.materials.base.MaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.parts.AudioMediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.PlaySpeedDecorMeo;

public class PlaySpeedDecor extends MaterialDecor {

    //播放速度倍率
    private float speedMultiple;

    //开始时间
    private long startTime;
    //结束时间
    private long endTime;

    /**
     * Proxies fed by updatePlayTime; both map player time to content time through convertPlayTime.
     */
    private SyncTimestampProxy videoPlayTime;
    private SyncTimestampProxy audioPlayTime;

    /**
     * Proxies used during actor visits; both map the visit time through convertContentTime.
     */
    private SyncTimestampProxy videoActorTime;
    private SyncTimestampProxy audioActorTime;

    public PlaySpeedDecor() {
    }

    public PlaySpeedDecor(MaterialPart content) {
        super(content);
    }

    @Override
    protected void onIniMaterial() {
        // A multiplier of 1 keeps content and decor durations equal until setSpeedMultiple changes
        // it.
        speedMultiple = 1;

        videoPlayTime = new TimestampConvert(this::convertPlayTime);
        audioPlayTime = new TimestampConvert(this::convertPlayTime);

        videoActorTime = new TimestampConvert(this::convertContentTime);
        audioActorTime = new TimestampConvert(this::convertContentTime);
    }

    @Override
    protected void onIniContent(MaterialPart content) {
        // Aligns this decor's start with the content's start, then recomputes the end from the
        // content duration, e.g. content 0 to 10000 at speed 2 gives end 5000.
        startTime = content.getStartTime();
        setSpeedMultiple(speedMultiple);
    }

    @Override
    public void acceptAction(MaterialActor materialActor) {
        SyncTimestamp currentTime = materialActor.getVisitTime();
        if (currentTime == null) return;

        //按同步类型选择视频或音频的遍历时间
        SyncTimestampProxy actorTime;
        if (currentTime.getSyncType() == SyncTimestamp.SyncType.FRAME) {
            actorTime = videoActorTime;
        } else {
            actorTime = audioActorTime;
        }
        // The proxy keeps the original timestamp; the content later reads it converted into its
        // own time.
        actorTime.setSyncTimestamp(currentTime);


        long curTime = currentTime.getTimestamp();
        // Infinite content and a timestamp of -1 are visited regardless of this decor's range.
        if (content.isInfinite()
                || (curTime == -1)
                || contains(curTime)
        ) {
            actorTransmit.screening(this);
            //切换遍历时间
            materialActor.setVisitTime(actorTime);
            // Content and downstream actors see the converted time, but the visit time is restored
            // before onAcceptAction so this decor is handled with the unconverted time, and
            // restored again at the end so the caller's actor is left as it was.
            content.acceptAction(materialActor);
            //切换回来
            materialActor.setVisitTime(currentTime);

            onAcceptAction(materialActor);

            //切换遍历时间
            materialActor.setVisitTime(actorTime);
            actorTransmit.acceptAction(materialActor);
            materialActor.setVisitTime(currentTime);
        }
    }

    @Override
    protected void onAcceptAction(MaterialActor materialActor) {
        materialActor.onPlaySpeedDecor(this);
    }

    /**
     * 播放时更新的播放时间
     *
     * @param playTime 播放时间
     */
    @Override
    public void updatePlayTime(SyncTimestamp playTime) {
        // Times outside this decor's span are ignored, so the content is not updated for them.
        if (!contains(playTime.getTimestamp())) return;

        SyncTimestampProxy actorTime;
        if (playTime.getSyncType() == SyncTimestamp.SyncType.FRAME) {
            actorTime = videoPlayTime;
        } else {
            actorTime = audioPlayTime;
        }
        actorTime.setSyncTimestamp(playTime);

        // Each audio update pushes the current multiplier to every AudioMediaPart among the merged
        // media children, so a speed change reaches the audio on the next audio tick.
        if (playTime.getSyncType() == SyncTimestamp.SyncType.AUDIO
                && content.getMediaPart() != null) {
            for (MediaPartX x : content.getMediaPart().getMergeChild()) {
                if (x instanceof AudioMediaPart) {
                    ((AudioMediaPart) x).setAudioSpeed(speedMultiple);
                }
            }
        }

        content.updatePlayTime(actorTime);

        onUpdatePlayTime(playTime);
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp playTime) {

    }

    @Override
    public long getDuration() {
        // Duration in shown time; the content covers this duration times speedMultiple.
        return getEndTime() - getStartTime();
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;

        onSetStartTime(startTime);
    }

    @Override
    protected void onSetStartTime(long startTime) {
        if (content == null) return;

        // Example: start 1000, end 6000, speed 2 gives target 10000; the content's start becomes
        // its end minus 10000, then the content is shifted so its start lands on 1000.
        long contentTargetDuration = Math.round(getDuration() * speedMultiple);

        //按目标时长调整内容开始时间，再将内容移动到本装饰的开始时间
        content.setStartTime(content.getEndTime() - contentTargetDuration);
        long moveTime = getStartTime() - content.getStartTime();
        content.move(moveTime);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;

        onSetEndTime(endTime);
    }

    @Override
    protected void onSetEndTime(long endTime) {
        if (content == null) return;

        long contentTargetDuration = Math.round(getDuration() * speedMultiple);

        //使原内容的开始时间不变
        content.setEndTime(getStartTime() + contentTargetDuration);
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void move(long moveTime) {
        startTime += moveTime;
        endTime += moveTime;

        onMove(moveTime);
    }

    @Override
    protected void onMove(long moveTime) {
        // The content is moved by the gap between this decor's already shifted start and the
        // content's start, not by moveTime, which brings the content's start onto this decor's
        // start.
        long moveTime2 = getStartTime() - content.getStartTime();

        content.move(moveTime2);
    }

    @Override
    public boolean contains(long time) {
        // Both ends of the span are inclusive.
        return isInfinite() || ((startTime <= time) && (time <= endTime));
    }

    /**
     * 设置播放速度倍率
     *
     * @param speedMultiple 播放速度倍率
     */
    public void setSpeedMultiple(float speedMultiple) {
        // Zero is ignored and the previous multiplier kept, so the division below never uses zero.
        if (speedMultiple == 0) {
            return;
        }

        this.speedMultiple = speedMultiple;

        // Without content only the multiplier is stored; onIniContent calls this again to compute
        // the bounds.
        if (content == null) return;

        long oldTime = content.getDuration();
        // Example: content lasting 10000 gives 5000 at speed 2 and 20000 at speed 0.5; setEndTime
        // then also resets the content's end.
        long changedTime = Math.round(oldTime / speedMultiple);

        setEndTime(getStartTime() + changedTime);
    }

    /**
     * [获取Float]播放速度倍率
     *
     * @return [Float]播放速度倍率
     */
    public float getSpeedMultiple() {
        return speedMultiple;
    }

    /**
     * 将速度改变后的时间转为内容原本的时间，内容时间
     *
     * @param curTime [long] 速度改变后的时间
     * @return [long] 内容时间
     */
    public long convertContentTime(long curTime) {
        //播放时长 * 速度倍率
        long playTime = curTime - getStartTime();
        // Example: start 1000, speed 2, curTime 1500: 500 shown units become 1000, giving 2000;
        // convertSpeedTime maps 2000 back to 1500.
        long contentTime = Math.round(playTime * speedMultiple);

        return getStartTime() + contentTime;
    }

    /**
     * 将原本的内容时间转为速度改变后的时间
     *
     * @param time [long] 内容时间
     * @return [long] 速度改变后的时间
     */
    public long convertSpeedTime(long time) {
        //播放时长 / 速度倍率
        long contentTime = time - getStartTime();
        long playTime = Math.round(contentTime / speedMultiple);

        return getStartTime() + playTime;
    }

    /**
     * 将播放时间转换为内容的时间
     *
     * @param time [long] 播放时间
     * @return [long] 内容时间
     */
    public long convertPlayTime(long time) {
        if (content == null) return time;

        //计算偏差值，再累加内容的开头时间
        long diff = (long) ((time - startTime) * speedMultiple);
        return content.getStartTime() + diff;
    }

    @Override
    public PlaySpeedDecor splitByTime(long splitTime) {
        if (!contains(splitTime)) return null;
        //因为改变了速度，传进来的是演示时间
        //在处理content的时候，不能使用该时间
        //获取被分割的content的演示时间
        long splitContentTime = convertContentTime(splitTime);
        MaterialPart part = content.splitByTime(splitContentTime);
        // If the content cannot be split there, this decor is left unchanged.
        if (part == null) {
            return null;
        }

        //临时记录结束时间
        long tempEnd = endTime;
        // Shortening this decor also trims the content's end through onSetEndTime.
        setEndTime(splitTime);

        PlaySpeedDecor speedDecor = new PlaySpeedDecor();
        // The multiplier is set while the new decor has no content, so only the value is stored;
        // start and end are set after the content is attached, start first.
        speedDecor.setSpeedMultiple(speedMultiple);
        speedDecor.setContent(part);
        speedDecor.setStartTime(splitTime);
        speedDecor.setEndTime(tempEnd);

        return speedDecor;
    }

    @Override
    public PlaySpeedDecor clone() {
        return (PlaySpeedDecor) super.clone();
    }

    @Override
    protected MaterialPart instanceCloneMaterial() {
        return new PlaySpeedDecor(content.clone());
    }

    @Override
    protected void onClone(MaterialPart cloneMaterial) {
        super.onClone(cloneMaterial);
        if (!(cloneMaterial instanceof PlaySpeedDecor)) return;

        PlaySpeedDecor decor = (PlaySpeedDecor) cloneMaterial;
        // Reapplying the multiplier recomputes the clone's end from its own content's duration.
        decor.setSpeedMultiple(speedMultiple);
    }

    @Override
    protected void onRelease() {
        // Puts the merged audio parts back to normal speed so they do not keep this multiplier
        // after release.
        if (content.getMediaPart() == null) {
            return;
        }

        for (MediaPartX x : content.getMediaPart().getMergeChild()) {
            if (x instanceof AudioMediaPart) {
                ((AudioMediaPart) x).setAudioSpeed(1);
            }
        }
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new PlaySpeedDecorMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo memento) {
        super.onCreateMemento(memento);
        if (!(memento instanceof PlaySpeedDecorMeo)) return;

        PlaySpeedDecorMeo speedMeo = (PlaySpeedDecorMeo) memento;
        speedMeo.setSpeedMultiple(speedMultiple);
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);
        if (!(memento instanceof PlaySpeedDecorMeo)) return;

        PlaySpeedDecorMeo speedMeo = (PlaySpeedDecorMeo) memento;
        startTime = memento.getStartTime();
        endTime = memento.getEndTime();
        // Start and end are assigned directly, then setSpeedMultiple recomputes the end from the
        // content duration when content is present.
        setSpeedMultiple(speedMeo.getSpeedMultiple());
    }


    @Override
    public String toString() {
        // Only the video play-time proxy is included in the text.
        return "PlaySpeedDecor{" +
                "speedMultiple=" + speedMultiple +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", playTime=" + videoPlayTime +
                '}';
    }
}
