package render;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import mobi.alriro.ffplayerlib.core.AudioGrabber;

/**
 * Reads a media file's audio as PCM chunks from a given time, for drawing its level track
 * (AudioTrackDbPool). It reads through an AudioGrabber: 16-bit stereo at the grabber's output rate.
 */
public class AudioDecoder {

    private final AudioGrabber grabber;

    public AudioDecoder(MediaPath mediaPath) {
        grabber = new AudioGrabber(mediaPath.getPath());
        grabber.start();
    }

    /** Sample rate of the chunks handed out. */
    public int getSampleRate() {
        return grabber.getSampleRate();
    }

    /** Samples per channel in one chunk. */
    public int getSampleCount() {
        return grabber.getAudioFrameSize();
    }

    /** Moves reading to the given time (ms). */
    public void seekTo(PlayTime playTime) {
        grabber.setTimestamp(playTime.getTimestamp());
    }

    /** The next chunk, or null at the end (or when the file has no readable audio). */
    public byte[] readAudioBytes() {
        return grabber.readSample();
    }
}
