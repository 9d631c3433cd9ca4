/*
 * Wraps one media part and replays it in a loop across its own timeline range, which is set
 * separately from the wrapped part. Play times inside that range are mapped to an offset modulo
 * the content's length and forwarded to the content through one of two delayed-sync timestamps,
 * one for video frames and one for audio. The decorator reports an unbounded source range and
 * ignores source trimming, so only its start and end times define it; those two values are also
 * what cloning and mementos carry.
 */
package biz.renvania.ffplayerlibx.medias.decors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.DrawTimestamp;
import biz.renvania.ffplayerlibx.DelayedSyncTime;
import biz.renvania.ffplayerlibx.medias.base.MediaPartDecor;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.mementos.medias.decors.LoopPlayDecorMeo;

public class LoopPlayDecor extends MediaPartDecor {

    /**
     * Timeline start; also the zero point of the loop offset in convertTimestamp.
     */
    private long startTime;
    private long endTime;
    /**
     * Kept apart from audioPlayTime so video and audio requests each hold their own converted
     * time.
     */
    private DrawTimestamp videoPlayTime;
    private DrawTimestamp audioPlayTime;

    public LoopPlayDecor() {
        super(null);
        iniSynTimestamp();
    }

    public LoopPlayDecor(@Nullable MediaPartX content) {
        super(content);
        iniSynTimestamp();
    }

    private void iniSynTimestamp() {
        videoPlayTime = new DelayedSyncTime(this::convertTimestamp);
        audioPlayTime = new DelayedSyncTime(this::convertTimestamp);
    }

    /**
     * Maps a timeline time to a position inside the content: the offset from this decorator's
     * start, wrapped by the content's length. Example: start 1000, content length 3000, timestamp
     * 7500 gives 6500 % 3000 = 500. Java's remainder keeps the sign of the offset, so a time
     * before start would map to a negative value; updatePlayTime only forwards times that contains
     * accepts.
     */
    private long convertTimestamp(long timestamp) {
        if (content == null) {
            return timestamp;
        }

        long loopTime = content.getDuration();
        // A zero length would make the modulo throw ArithmeticException, so the time passes
        // through unchanged.
        if (loopTime == 0) {
            return timestamp;
        }

        return (timestamp - getStartTime()) % loopTime;
    }


    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getDuration() {
        return endTime - startTime;
    }

    @Override
    public void move(long offset) {
        startTime += offset;
        endTime += offset;
    }

    @Override
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    /**
     * An open-ended source range (0 to Long.MAX_VALUE) lets the loop run for any timeline length.
     */
    @Override
    public long getEndSourceTime() {
        return Long.MAX_VALUE;
    }

    @Override
    public long getStartSourceTime() {
        return 0;
    }

    @Override
    public void setSourceTimeRange(long startSourceTime, long endSourceTime) {
        // 需要无限播放 忽略该方法
    }

    @Override
    protected void onIniPart(@NonNull MediaPath mediaPath) {
        // 不需要执行任何操作
    }

    @Override
    protected void onUpdatePlayTime(@Nullable PlayTime syncTimestamp) {
        // 不需要执行任何操作
    }

    /**
     * Overrides the whole update instead of the onUpdatePlayTime hook, so the content receives the
     * looped timestamp rather than the raw one.
     */
    @Override
    public void updatePlayTime(PlayTime syncTimestamp) {
        if (!contains(syncTimestamp.getTimestamp())) {
            return;
        }

        DrawTimestamp times;
        // FRAME requests use the video timestamp; every other sync type goes to audio.
        if (syncTimestamp.getSyncType() == SyncTimestamp.SyncType.FRAME) {
            times = videoPlayTime;
        } else {
            times = audioPlayTime;
        }

        times.setSyncTimestamp(syncTimestamp);

        content.updatePlayTime(times);
    }

    @NonNull
    @Override
    public LoopPlayDecor splitByTime(long splitTime) {
        return (LoopPlayDecor) super.splitByTime(splitTime);
    }

    @NonNull
    @Override
    public LoopPlayDecor clone() {
        // The content is cloned so the copy holds its own content object.
        LoopPlayDecor cloneDecor = new LoopPlayDecor(content.clone());
        cloneDecor.setStartTime(startTime);
        cloneDecor.setEndTime(endTime);
        return cloneDecor;
    }

    @NonNull
    @Override
    protected LoopPlayDecorMeo onCreateMemento() {
        // Only the timeline range is recorded; restore reads the same two fields back.
        LoopPlayDecorMeo loopPlayDecorMeo = new LoopPlayDecorMeo();
        loopPlayDecorMeo.setEndTime(endTime);
        loopPlayDecorMeo.setStartTime(startTime);
        return loopPlayDecorMeo;
    }

    @Override
    protected void onRestoreFromMemento(@NonNull MediaPartXMeo memento) {
        if (!(memento instanceof LoopPlayDecorMeo)) {
            return;
        }
        LoopPlayDecorMeo loopPlayDecorMeo = (LoopPlayDecorMeo) memento;

        setStartTime(loopPlayDecorMeo.getStartTime());
        setEndTime(loopPlayDecorMeo.getEndTime());
    }

    @Override
    public String toString() {
        return "LoopPlayDecor{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", playTime=" + videoPlayTime +
                ", content=" + content +
                '}';
    }
}
