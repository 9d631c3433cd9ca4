/*
 * Plays one audio source over a range of the timeline, mapping each timeline time to a position in
 * the source and deciding on each audio tick whether the source should seek or read the next
 * samples. Volume, mute, speed and fade settings are kept here and pushed to the AudioSourceVir
 * made by createMediaSource, so fades follow later changes to the source range. Cloning and
 * mementos rebuild the part through the same setters, in an order that matters because setting the
 * volume clears the mute flag. Music name and author are stored but play no part in playback.
 */
package biz.renvania.ffplayerlibx.medias.parts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.DrawTimestamp;
import biz.renvania.ffplayerlibx.DelayedSyncTime;
import biz.renvania.ffplayerlibx.medias.base.AudioSourceX;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPartGroup;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.AudioSourceVir;
import biz.renvania.ffplayerlibx.mementos.medias.AudioMediaPartMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

/**
 * 音频多媒体
 */
public class AudioMediaPart extends MediaPartGroup {

    /**
     * Volume as last set; kept while muted so unmuting restores it.
     */
    protected float audioVolume = 1f;
    protected boolean isMute;
    protected float audioSpeed = 1f;
    protected AudioSourceVir audioSourceVir;
    protected long fadeInTime;
    protected long fadeOutTime;
    /**
     * Separate delayed-sync timestamps are handed to seekByTime and readFrame, both with the same
     * timeline-to-source mapping.
     */
    private DrawTimestamp seekSampleTime;
    private DrawTimestamp readSampleTime;
    private String musicName;
    private String musicAuthor;
    // What is known of the music's source (its path and length): the exporter and the track view ask each playing part for it.
    private final MediaData mediaData = new MediaData(getMediaPath()) {
        @Override
        public long getDuration() {
            return getSource() == null ? 0 : getSource().getTotalTime();
        }
    };

    @Override
    public MediaData getMediaData() {
        return mediaData;
    }

    public AudioMediaPart(@NonNull MediaPath mediaPath) {
        super(mediaPath);
        iniSynTimestamp();
    }

    public AudioMediaPart(@NonNull MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        super(mediaPath, startSourceTime, endSourceTime);
        iniSynTimestamp();
    }

    /**
     * Source position is the source start plus the time elapsed since the part's timeline start.
     * Example: part starts at 2000, source start 500, timestamp 3000 gives 1500.
     */
    private void iniSynTimestamp() {
        readSampleTime = new DelayedSyncTime(timestamp -> {
            return getStartSourceTime() + (timestamp - getStartTime());
        });

        seekSampleTime = new DelayedSyncTime(timestamp -> {
            return getStartSourceTime() + (timestamp - getStartTime());
        });
    }

    @NonNull
    @Override
    protected MediaSourceX createMediaSource(@NonNull MediaPath mediaPath) {
        audioSourceVir = new AudioSourceVir();
        audioSourceVir.setDataSource(mediaPath);
        return audioSourceVir;
    }

    @Override
    protected void onUpdatePlayTime(@Nullable PlayTime syncTimestamp) {

        // Only AUDIO ticks drive this part.
        if (syncTimestamp.getSyncType() != SyncTimestamp.SyncType.AUDIO) {
            return;
        }

        readSampleTime.setSyncTimestamp(syncTimestamp);
        seekSampleTime.setSyncTimestamp(syncTimestamp);

        long sampleTime = readSampleTime.getTimestamp();
        long eTime = getSource().getPlayTime();
        long totalTime = getSource().getTotalTime();

        // At or past the source's total length there is nothing left to read, so the source is
        // left alone.
        if (sampleTime >= totalTime) {
            return;
        }

        // A gap over 200 in either direction seeks; a smaller gap reads only when the source is at
        // or behind the target. Example with target 1500: source at 1000 seeks, at 1400 reads, at
        // 1550 does nothing and waits for the timeline to catch up.
        if (Math.abs(eTime - sampleTime) > 200) {
            getSource().seekByTime(seekSampleTime);
        } else if (eTime <= sampleTime) {
            getSource().readFrame(readSampleTime);
        }
    }

    /**
     * 设置音频是否静音
     *
     * @param mute 是否静音
     */
    public void setMute(boolean mute) {
        isMute = mute;
        // Muting sets only the source's volume to 0, leaving audioVolume for the unmute.
        if (mute) {
            audioSourceVir.setAudioVolume(0f);
        } else {
            audioSourceVir.setAudioVolume(audioVolume);
        }
    }

    /**
     * 判断是否静音
     *
     * @return 被静音了吗
     */
    public boolean isMute() {
        return isMute;
    }

    /**
     * 设置音频音量
     *
     * @param volume 音量
     */
    public void setAudioVolume(float volume) {
        // Setting a volume also unmutes, so callers restoring both must set the volume first.
        this.audioVolume = volume;
        audioSourceVir.setAudioVolume(volume);
        isMute = false;
    }

    /**
     * 获取音频音量
     *
     * @return 返回音量，静音时为0
     */
    public float getAudioVolume() {
        return isMute ? 0f : audioVolume;
    }

    /**
     * 获取音频播放速度
     */
    public float getAudioSpeed() {
        return audioSpeed;
    }

    /**
     * 设置音频速度
     */
    public void setAudioSpeed(float speed) {
        this.audioSpeed = speed;
        // The speed is stored even while no source exists.
        if (audioSourceVir == null) {
            return;
        }
        audioSourceVir.setAudioSpeed(speed);
    }

    /**
     * 设置音频渐入渐出时长
     */
    public void setFadeTime(long fadeInTime, long fadeOutTime) {
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        updateFadeTime();
    }

    /**
     * Fade-in begins at the source start and fade-out ends at the source end, each lasting its own
     * length; 0 turns one off by passing (0, 0). Example: source range 1000 to 9000 with fade-out
     * 2000 starts the fade-out at 7000. Returns early while no source exists.
     */
    protected void updateFadeTime() {
        if (audioSourceVir == null) {
            return;
        }
        if (fadeInTime == 0) {
            audioSourceVir.setFadeInTime(0, 0);
        } else {
            audioSourceVir.setFadeInTime((float) getStartSourceTime(), fadeInTime);
        }

        if (fadeOutTime == 0) {
            audioSourceVir.setFadeOutTime(0, 0);
        } else {
            audioSourceVir.setFadeOutTime((float) (getEndSourceTime() - fadeOutTime), fadeOutTime);
        }
    }

    @Override
    public void setSourceTimeRange(long startSourceTime, long endSourceTime) {
        // Fades are re-anchored after every trim since their positions depend on the range.
        super.setSourceTimeRange(startSourceTime, endSourceTime);
        updateFadeTime();
    }

    public long getFadeInTime() {
        return fadeInTime;
    }


    public long getFadeOutTime() {
        return fadeOutTime;
    }

    /**
     *  设置音频作者
     */
    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    /**
     * 获取音频作者
     */
    public String getMusicAuthor() {
        return musicAuthor;
    }

    /**
     * 获取音频名称
     * @return 音频名称
     */
    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }



    @NonNull
    @Override
    public AudioMediaPart splitByTime(long splitTime) {
        return (AudioMediaPart) super.splitByTime(splitTime);
    }

    @Nullable
    @Override
    public AudioSourceX getSource() {
        return (AudioSourceX) super.getSource();
    }

    @NonNull
    @Override
    public AudioMediaPart clone() {
        // Rebuilt with a cloned path and the same source range, then the timeline range and cloned
        // children are copied.
        AudioMediaPart audioMediaPart = new AudioMediaPart(getMediaPath().clone(), getStartSourceTime(), getEndSourceTime());
        audioMediaPart.setStartTime(getStartTime());
        audioMediaPart.setEndTime(getEndTime());
        for (MediaPartX mp : children) {
            audioMediaPart.addMedia(mp.clone());
        }

        // Volume before mute: setAudioVolume clears the mute flag, so the reverse order would drop
        // it.
        audioMediaPart.setAudioVolume(audioVolume);
        audioMediaPart.setMute(isMute);
        audioMediaPart.setFadeTime(fadeInTime, fadeOutTime);
        audioMediaPart.setAudioSpeed(audioSpeed);
        audioMediaPart.setMusicName(musicName);
        audioMediaPart.setMusicAuthor(musicAuthor);
        return audioMediaPart;
    }

    @NonNull
    @Override
    protected MediaPartXMeo onCreateMemento() {
        AudioMediaPartMeo audioMediaPartMeo = new AudioMediaPartMeo();
        audioMediaPartMeo.setMute(isMute);
        audioMediaPartMeo.setAudioVolume(audioVolume);
        audioMediaPartMeo.setAudioSpeed(audioSpeed);
        audioMediaPartMeo.setFadeInTime(fadeInTime);
        audioMediaPartMeo.setFadeOutTime(fadeOutTime);
        audioMediaPartMeo.setMusicName(musicName);
        audioMediaPartMeo.setMusicAuthor(musicAuthor);
        return audioMediaPartMeo;
    }

    @Override
    protected void onRestoreFromMemento(@NonNull MediaPartXMeo memento) {
        if (!(memento instanceof AudioMediaPartMeo)) {
            return;
        }
        AudioMediaPartMeo audioMediaPartMeo = (AudioMediaPartMeo) memento;
        // Same order as in clone, for the same reason.
        setAudioVolume(audioMediaPartMeo.getAudioVolume());
        setMute(audioMediaPartMeo.isMute());
        setAudioSpeed(audioMediaPartMeo.getAudioSpeed());
        setFadeTime(audioMediaPartMeo.getFadeInTime(), audioMediaPartMeo.getFadeOutTime());
        setMusicName(audioMediaPartMeo.getMusicName());
        setMusicAuthor(audioMediaPartMeo.getMusicAuthor());
    }
}
