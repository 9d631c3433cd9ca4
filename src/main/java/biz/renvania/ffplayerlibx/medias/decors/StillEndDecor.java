/*
 * Wraps one media part and plays it once, then holds its last video frame while the decorator's
 * timeline range runs on. Construction fixes the source range to the content's full length and
 * rebases the content to start at zero; play times inside the decorator's range are then converted
 * separately for video and audio and forwarded to the content. Video offsets are capped near the
 * end of the source, while audio offsets are passed through uncapped, so audio past the end is
 * left to the content.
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
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXDecorMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

public class StillEndDecor extends MediaPartDecor {

    private long startTime;
    private long endTime;
    private DrawTimestamp videoPlayTime;
    private DrawTimestamp audioPlayTime;

    public StillEndDecor() {
        super(null);
        iniSynTimestamp();
        // Runs after iniSynTimestamp and reads the content's length to set the source range.
        iniStillDecor();
    }

    public StillEndDecor(@Nullable MediaPartX content) {
        super(content);
        iniSynTimestamp();
        iniStillDecor();
    }

    private void iniSynTimestamp() {
        videoPlayTime = new DelayedSyncTime(this::convertVideoTimestamp);
        audioPlayTime = new DelayedSyncTime(this::convertAudioTimestamp);
    }

    private void iniStillDecor() {
        if (getContent() == null) {
            return;
        }
        setSourceTimeRange(0, getContent().getDuration());
    }

    /**
     * Turns a timeline time into an offset from the decorator's start, bounded by the source range
     * stored through setSourceTimeRange.
     */
    private long convertVideoTimestamp(long timestamp) {
        if (content == null) {
            return timestamp;
        }

        long sourceDuration = getEndSourceTime() - getStartSourceTime();
        // With no source length there is nothing to clamp against, so the time passes through.
        if (sourceDuration == 0) {
            return timestamp;
        }

        // 超过源时长后停留在末尾画面
        long loopTime = timestamp - getStartTime();
        // The video offset is capped 200 below the source length, but never below 0, so times past
        // the end keep asking for a frame just before the end. Example: length 5000, start 1000,
        // timestamp 9000 gives offset 8000, capped to 4800.
        if (loopTime >= sourceDuration - 200) {
            loopTime = Math.max(0, sourceDuration - 200);
        }

        return loopTime;
    }

    /**
     * Same offset as the video path but without the cap. Example: start 1000, timestamp 9000 gives
     * 8000 even when the source is 5000 long.
     */
    private long convertAudioTimestamp(long timestamp) {
        if (content == null) {
            return timestamp;
        }

        long sourceDuration = getEndSourceTime() - getStartSourceTime();
        if (sourceDuration == 0) {
            return timestamp;
        }

        return timestamp - getStartTime();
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
    public void setSourceTimeRange(long startSourceTime, long endSourceTime) {
        // Empty or inverted ranges are dropped, leaving the previous range and content times
        // untouched.
        if (endSourceTime <= startSourceTime) {
            return;
        }
        super.setSourceTimeRange(startSourceTime, endSourceTime);
        // Rebases the content to its own zero so the offsets from the convert methods index it
        // directly. Example: range 2000 to 7000 gives the content times 0 to 5000.
        getContent().setStartTime(0);
        getContent().setEndTime(endSourceTime - startSourceTime);
    }

    /**
     * Returns 0 when no content is wrapped.
     */
    public long getContentDuration() {
        if (getContent() != null) {
            return getContent().getDuration();
        }
        return 0;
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

    @Override
    protected void onIniPart(@NonNull MediaPath mediaPath) {
        // 不需要初始化操作
    }

    @Override
    protected void onUpdatePlayTime(@Nullable PlayTime syncTimestamp) {
        // 不监听播放时间
    }

    /**
     * Filters by the decorator's inclusive range, then forwards a converted timestamp to the
     * content; FRAME requests use the capped video mapping, all others the audio one.
     */
    @Override
    public void updatePlayTime(PlayTime syncTimestamp) {
        if (!contains(syncTimestamp.getTimestamp())) {
            return;
        }

        DrawTimestamp times;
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
    public StillEndDecor splitByTime(long splitTime) {
        return (StillEndDecor) super.splitByTime(splitTime);
    }

    @NonNull
    @Override
    public StillEndDecor clone() {
        // Only the content and the timeline range are copied; the new instance's constructor
        // derives the source range again from the cloned content's length.
        StillEndDecor cloneDecor = new StillEndDecor(content.clone());
        cloneDecor.setStartTime(startTime);
        cloneDecor.setEndTime(endTime);
        return cloneDecor;
    }

    @Nullable
    @Override
    protected MediaPartXDecorMeo onCreateMemento() {
        return null;
    }

    @Override
    protected void onRestoreFromMemento(@NonNull MediaPartXMeo memento) {
        if (!(memento instanceof MediaPartXDecorMeo)) {
            return;
        }
    }

    @Override
    public String toString() {
        return "StillEndDecor{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", playTime=" + videoPlayTime +
                ", content=" + content +
                '}';
    }
}
