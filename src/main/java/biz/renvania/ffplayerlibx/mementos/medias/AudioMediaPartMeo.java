/*
 * Adds audio playback settings and music credits to the media part memento as plain fields with
 * get/set pairs. The part's path, time ranges and children stay in the parent memento.
 */
package biz.renvania.ffplayerlibx.mementos.medias;

/**
 * Saved state of an audio media part: mute, volume, speed, fade times and the music's name and
 * author.
 */
public class AudioMediaPartMeo extends MediaPartXMeo {
    private static final long serialVersionUID = 1L;

    /**
     * mute is saved apart from audioVolume, so a muted part keeps its volume value.
     */
    private boolean mute;
    private float audioVolume;
    /**
     * Starts at 0.0, not 1, when never set; every float and long here starts at 0 and every String
     * at null.
     */
    private float audioSpeed;
    /**
     * Fade times are not checked against the part's start and end times or against each other.
     */
    private long fadeInTime;
    private long fadeOutTime;
    private String musicName;
    private String musicAuthor;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    public float getAudioSpeed() {
        return audioSpeed;
    }

    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = audioSpeed;
    }

    public long getFadeInTime() {
        return fadeInTime;
    }

    public void setFadeInTime(long fadeInTime) {
        this.fadeInTime = fadeInTime;
    }

    public long getFadeOutTime() {
        return fadeOutTime;
    }

    public void setFadeOutTime(long fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }
}
