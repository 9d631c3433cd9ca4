package mobi.alriro.ffplayerlib.core;

/**
 * An audio file used as music: read through its AudioGrabber (PCM chunks), moved with seekTime.
 */
public class AudioSource {

    private final String audioPath;
    private final AudioGrabber mAudioGrabber;

    public AudioSource(String audioPath) {
        this.audioPath = audioPath;
        mAudioGrabber = new AudioGrabber(audioPath);
        mAudioGrabber.start();
    }

    public String getAudioPath() {
        return audioPath;
    }

    public AudioGrabber getmAudioGrabber() {
        return mAudioGrabber;
    }

    public int getSampleRate() {
        return mAudioGrabber.getSampleRate();
    }

    /** Length in ms. */
    public long getLengthInTime() {
        return mAudioGrabber.getLengthInTime() / 1000;
    }

    /** Moves reading to the given time in ms. */
    public void seekTime(long time) {
        mAudioGrabber.setTimestamp(time);
    }

    /** The next chunk of PCM; null at the end. */
    public byte[] readSample() {
        return mAudioGrabber.readSample();
    }

    public void release() {
        mAudioGrabber.release();
    }
}
