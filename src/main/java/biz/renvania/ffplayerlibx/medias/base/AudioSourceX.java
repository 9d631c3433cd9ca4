/*
 * Abstract audio source that adds a sample rate, a channel count and a has-audio flag to
 * MediaSourceX. Subclasses supply volume, fade-in and fade-out, playback speed, the output buffer
 * size and sample reading.
 */
package biz.renvania.ffplayerlibx.medias.base;


public abstract class AudioSourceX extends MediaSourceX {

    protected int sampleRate;

    protected int audioChannels;

    /**
     * Starts true; only subclasses can clear it, because the field is protected and has no setter.
     */
    protected boolean hasAudio = true;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public abstract void setAudioVolume(float volume);

    public abstract float getAudioVolume();

    /**
     * The fade setters take the part's total duration together with the fade length.
     */
    public abstract void setFadeInTime(float totalDuration, float fadeIn);

    public abstract float getFadeInTime();

    public abstract void setFadeOutTime(float totalDuration, float fadeOut);

    public abstract float getFadeOutTime();

    public abstract byte[] readSample();

    public boolean isHasAudio() {
        return hasAudio;
    }

    public abstract int getOutBuffSize();

    public abstract float getAudioSpeed();

    public abstract void setAudioSpeed(float audioSpeed);
}
