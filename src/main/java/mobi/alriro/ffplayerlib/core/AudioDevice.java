package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays 16-bit PCM through an AudioTrack in streaming mode.
 */
public class AudioDevice {

    private AudioTrack track;

    /** A device for the given sample rate and channel count (1 mono, else stereo). */
    public AudioDevice(int sampleRate, int channels) {
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
            track.play();
        } catch (Exception e) {
            e.printStackTrace();
            track = null;
        }
    }

    /** Writes little-endian PCM bytes; blocks while the track's buffer is full. */
    public void writeSamples(byte[] samples) {
        if (track != null && samples != null) {
            track.write(samples, 0, samples.length);
        }
    }

    public void release() {
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            track.release();
            track = null;
        }
    }
}
