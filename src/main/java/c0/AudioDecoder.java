package c0;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import mobi.alriro.ffplayerlib.core.AudioGrabber;

/**
 * Reads a media file's sound as PCM chunks (16-bit stereo at the grabber's rate), from a time it is
 * moved to: what the music track's loudness curve is measured from.
 */
public class AudioDecoder {

    private final AudioGrabber grabber;

    public AudioDecoder(String path) {
        grabber = new AudioGrabber(path);
        grabber.start();
    }

    public int getSampleRate() {
        return grabber.getSampleRate();
    }

    /** Moves reading to the time (ms). */
    public void seekTo(SyncTimestamp time) {
        grabber.setTimestamp(time.getTimestamp());
    }

    /** The next chunk of samples, null at the end of the sound. */
    public byte[] readAudioBytes() {
        return grabber.readSample();
    }

    /** Samples a channel in the chunk last read (2 bytes each). */
    public int getSampleCount() {
        return grabber.getOutBuffSize() / (2 * grabber.getAudioChannels());
    }
}
