package mobi.alriro.ffplayerlib.part;

import android.animation.Animator;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.VideoTransition;

/**
 * A stretch of a video source (frames startFrameIndex up to endFrameIndex) placed on the project
 * timeline at startTime and played playSpeedMultiple times as fast: a frame shows for the
 * source's frame time divided by the speed, so the part lasts its source length divided by the
 * speed. Also holds how it is shown (crop, move, rotation, mirror, flip), its transitions, the
 * animators that move it and the settings of its sound.
 */
public class VideoPart {

    private final VideoSource videoSource;
    private int startFrameIndex;
    private int endFrameIndex;
    private long startTime;
    private double playSpeedMultiple = 1;

    private VideoTransition headTransition;
    private VideoTransition endTransition;

    private float validWidthScale = 1f, validHeightScale = 1f;
    private int rotate;
    private boolean mirror, flip;
    private float scaleCrop = 1f, translateXCrop, translateYCrop, rotateZCrop, rotateXCrop, rotateYCrop;
    private float translateXVideo, translateYVideo, scaleVideo = 1f, rotateVideo;

    private final List<Animator> animators = new ArrayList<>();

    private float audioVolume = 1f;
    private float fadeInTime, fadeOutTime;
    // settings the sound was last configured with, to see changes
    private float lastVolume = -1, lastSpeed = -1;

    public VideoPart(VideoSource videoSource, int startFrameIndex, int endFrameIndex) {
        this.videoSource = videoSource;
        this.startFrameIndex = startFrameIndex;
        this.endFrameIndex = endFrameIndex;
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    /** Frames of the source the part plays. */
    public int getFrameLength() {
        return endFrameIndex - startFrameIndex;
    }

    public double getPlaySpeedMultiple() {
        return playSpeedMultiple;
    }

    public void setPlaySpeedMultiple(double playSpeedMultiple) {
        this.playSpeedMultiple = playSpeedMultiple > 0 ? playSpeedMultiple : 1;
    }

    /** Time one frame is shown, in ms: the source's frame time divided by the speed. */
    public double getFrameWaitTime() {
        return videoSource.getFrameWaitTime() / playSpeedMultiple;
    }

    /** Frames shown a second. */
    public float getFrameRate() {
        return (float) (1000.0 / getFrameWaitTime());
    }

    /** Length on the timeline in ms. */
    public double getLengthInTime() {
        return getFrameLength() * getFrameWaitTime();
    }

    /** Where the part begins on the project timeline, ms. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return startTime + Math.round(getLengthInTime());
    }

    /** True when the timeline time (ms) falls in the part. */
    public boolean contains(long time) {
        return startTime <= time && time < getEndTime();
    }

    /** True when the source frame number falls in the part. */
    public boolean containsByFrame(int frameIndex) {
        return startFrameIndex <= frameIndex && frameIndex < endFrameIndex;
    }

    /** Source time (ms) played at the given time into the part. */
    public double getSourceTime(long partTime) {
        return startFrameIndex * videoSource.getFrameWaitTime() + partTime * playSpeedMultiple;
    }

    public VideoTransition getHeadTransition() {
        return headTransition;
    }

    public void setHeadTransition(VideoTransition headTransition) {
        this.headTransition = headTransition;
    }

    public VideoTransition getEndTransition() {
        return endTransition;
    }

    public void setEndTransition(VideoTransition endTransition) {
        this.endTransition = endTransition;
    }

    /** Adds an animator moving this part; it is played by setting its time. */
    public void addAnimator(Animator animator) {
        animators.add(animator);
    }

    public boolean isUseAnimators() {
        return !animators.isEmpty();
    }

    /** Puts every animator at the given time (ms) into the part. */
    public void setCurrentPlayTime(long playTime) {
        for (Animator animator : animators) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setCurrentPlayTime(playTime);
            }
        }
    }

    public int getVideoWidth() {
        return videoSource.getVideoWidth();
    }

    public int getVideoHeight() {
        return videoSource.getVideoHeight();
    }

    public float getValidWidthScale() {
        return validWidthScale;
    }

    public float getValidHeightScale() {
        return validHeightScale;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public float getScaleCrop() {
        return scaleCrop;
    }

    /** Zoom of the shown frame; animated by name ("scaleCrop") by the zoom animations. */
    public void setScaleCrop(float scaleCrop) {
        this.scaleCrop = scaleCrop;
    }

    public float getTranslateXCrop() {
        return translateXCrop;
    }

    public float getTranslateYCrop() {
        return translateYCrop;
    }

    public float getRotateZCrop() {
        return rotateZCrop;
    }

    public float getRotateXCrop() {
        return rotateXCrop;
    }

    public float getRotateYCrop() {
        return rotateYCrop;
    }

    public float getTranslateXVideo() {
        return translateXVideo;
    }

    public float getTranslateYVideo() {
        return translateYVideo;
    }

    public float getScaleVideo() {
        return scaleVideo;
    }

    public float getRotateVideo() {
        return rotateVideo;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    /** Fade in and out of the part's sound, ms. */
    public void setFadeTime(float fadeInTime, float fadeOutTime) {
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
    }

    /** Gives the source's sound the part's volume. */
    public void syncAudioVolume() {
        AudioGrabber grabber = videoSource.getmAudioGrabber();
        if (grabber != null) {
            grabber.setVolume(audioVolume);
        }
    }

    /** Plays the source's sound at the part's speed. */
    public void syncAudioSpeed() {
        videoSource.setAudioSpeed((float) playSpeedMultiple);
    }

    /** Gives the source's sound the part's fades, placed at the ends of the part (seconds). */
    public void syncFadeTime() {
        AudioGrabber grabber = videoSource.getmAudioGrabber();
        if (grabber != null) {
            double startSec = startFrameIndex * videoSource.getFrameWaitTime() / 1000.0;
            double endSec = endFrameIndex * videoSource.getFrameWaitTime() / 1000.0;
            grabber.setFadeInTime((float) startSec, fadeInTime / 1000f);
            grabber.setFadeOutTime((float) (endSec - fadeOutTime / 1000.0), fadeOutTime / 1000f);
        }
    }

    /** True when the sound is more than 200 ms from where the timeline time (ms) says. */
    public boolean testSeekAudioByTime(long time) {
        AudioGrabber grabber = videoSource.getmAudioGrabber();
        if (grabber == null || !contains(time)) {
            return false;
        }
        double want = getSourceTime(time - startTime);
        return Math.abs(grabber.getNowAudioPlayTime() - want) > 200;
    }

    /** Moves the sound to the timeline time (ms) when it is off; true when it moved. */
    public boolean seekAudioByTime(long time) {
        if (!testSeekAudioByTime(time)) {
            return false;
        }
        videoSource.getmAudioGrabber().setTimestamp(Math.round(getSourceTime(time - startTime)));
        videoSource.resetSysReadSamplesTime();
        return true;
    }

    /** True when volume or speed changed since the sound was last configured. */
    public boolean checkAudioStatusChanges() {
        return lastVolume != audioVolume || lastSpeed != (float) playSpeedMultiple;
    }

    /** Configures the sound with the part's settings. */
    public void configureAudioFilters() {
        lastVolume = audioVolume;
        lastSpeed = (float) playSpeedMultiple;
        videoSource.configureAudioFilters();
    }
}
