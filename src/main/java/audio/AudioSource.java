package audio;

import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

/**
 * The sound of a material on the timeline: a media part over an audio stream (a music file or the
 * sound of a video) with its volume, mute and play speed, which the player applies when it mixes.
 */
public class AudioSource extends MediaPart {

    private float volume = 1f;
    private boolean mute;
    private float playSpeed = 1f;
    private String name;
    // What is known of the sound's source (its path): the exporter and the track view ask each playing part for it.
    private final MediaData mediaData = new MediaData(getMediaPath()) { };

    // An audio part over [startTime, endTime] of the project, reading the source from its start.
    public AudioSource(MediaPath mediaPath, long startTime, long endTime) {
        super(mediaPath);
        setStartTime(startTime);
        setEndTime(endTime);
        setTimeRange(0, endTime - startTime);
    }

    @Override
    public MediaData getMediaData() {
        return mediaData;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setMuted(boolean muted) {
        setMute(muted);
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    // Speed the sound plays at (a speed decor sets it while its material plays).
    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Length of the source range read, in ms.
    public long getLengthInTime() {
        return getMediaEnd() - getMediaStart();
    }

    @Override
    protected MediaPart instanceCopy() {
        AudioSource copy = new AudioSource(getMediaPath().clone(), getStartTime(), getEndTime());
        copy.volume = volume;
        copy.mute = mute;
        copy.playSpeed = playSpeed;
        copy.name = name;
        return copy;
    }
}
