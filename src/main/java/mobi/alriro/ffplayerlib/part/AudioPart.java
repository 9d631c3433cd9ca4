package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.AudioSource;

/**
 * A stretch of a piece of music (source times startSourceTime..endSourceTime, ms) placed on the
 * project timeline from startTime, with its volume, speed and fades. While the video plays, its
 * sound is mixed with the video's; the video's own sound is lowered to mainMaxVolume under it.
 */
public class AudioPart {

    private final AudioSource audioSource;
    private long startTime;
    private long startSourceTime;
    private long endSourceTime;
    private float volume = 1f;
    private float speed = 1f;
    private float fadeInTime, fadeOutTime;
    private float mainMaxVolume = 1f;

    public AudioPart(AudioSource audioSource, long startTime, long startSourceTime, long endSourceTime) {
        this.audioSource = audioSource;
        this.startTime = startTime;
        this.startSourceTime = startSourceTime;
        this.endSourceTime = endSourceTime;
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Length on the timeline, ms (the source stretch played at its speed). */
    public long getLengthInTime() {
        return Math.round((endSourceTime - startSourceTime) / speed);
    }

    public long getEndTime() {
        return startTime + getLengthInTime();
    }

    public long getStartSourceTime() {
        return startSourceTime;
    }

    public long getEndSourceTime() {
        return endSourceTime;
    }

    /** True when the timeline time (ms) falls in the part. */
    public boolean contains(long time) {
        return startTime <= time && time < getEndTime();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setSpeed(float speed) {
        this.speed = speed > 0 ? speed : 1f;
    }

    /** Fade in and out at the ends of the part, ms. */
    public void setFadeTime(float fadeInTime, float fadeOutTime) {
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
    }

    /** How loud the video's own sound may be under this music (0..1). */
    public void setMainMaxVolume(float mainMaxVolume) {
        this.mainMaxVolume = mainMaxVolume;
    }

    public void syncAudioVolume() {
        audioSource.getmAudioGrabber().setVolume(volume);
    }

    public void syncAudioSpeed() {
        audioSource.getmAudioGrabber().setAudioSpeed(speed);
    }

    /** Gives the music its fades, placed at the ends of the source stretch (seconds). */
    public void syncFadeTime() {
        AudioGrabber grabber = audioSource.getmAudioGrabber();
        grabber.setFadeInTime(startSourceTime / 1000f, fadeInTime / 1000f);
        grabber.setFadeOutTime((endSourceTime - fadeOutTime) / 1000f, fadeOutTime / 1000f);
    }

    /** Lowers the playing video part's own sound to at most mainMaxVolume. */
    public void syncMainMaxAudio(VideoPart mainPart) {
        AudioGrabber grabber = mainPart == null ? null : mainPart.getVideoSource().getmAudioGrabber();
        if (grabber != null) {
            grabber.setVolume(Math.min(mainPart.getAudioVolume(), mainMaxVolume));
        }
    }

    /** Moves the music to the timeline time (ms) when it is more than 200 ms off; true when moved. */
    public boolean seekAudioByTime(long time) {
        if (!contains(time)) {
            return false;
        }
        long want = startSourceTime + Math.round((time - startTime) * speed);
        AudioGrabber grabber = audioSource.getmAudioGrabber();
        if (Math.abs(grabber.getNowAudioPlayTime() - want) > 200) {
            grabber.setTimestamp(want);
            return true;
        }
        return false;
    }
}
