package biz.renvania.ffplayerlibx.player;

import java.util.ArrayList;
import java.util.List;

import biz.renvania.ffplayerlibx.medias.sources.FFAudioSource;
import biz.renvania.ffplayerlibx.medias.sources.TrackAudioSource;
import mobi.alriro.ffplayerlib.core.AudioDevice;

/**
 * The one audio path of the player: the sources that sound (addPlaySource) are mixed by the audio
 * track (iniTrack), and the track publishes each mixed chunk here. A chunk goes to the write
 * subscriber when one is set (the exporter's encoder), else to the speaker; nothing passes while
 * playAudio is off (paused).
 */
public class AudioDecodeExecutor {

    private static AudioDecodeExecutor audioDecodeExecutor;

    private TrackAudioSource track;
    private final List<FFAudioSource> playSources = new ArrayList<>();
    private volatile boolean playAudio;
    private volatile AudioWriteSubscribe audioWriteSubscribe;
    private AudioDevice audioDevice;
    private int deviceSampleRate;
    private int deviceChannels;

    public static synchronized AudioDecodeExecutor getAudioDecodeExecutor() {
        if (audioDecodeExecutor == null) {
            audioDecodeExecutor = new AudioDecodeExecutor();
        }
        return audioDecodeExecutor;
    }

    /** Takes the track that mixes the play sources; sources added before it join it now. */
    public synchronized void iniTrack(TrackAudioSource track) {
        this.track = track;
        for (FFAudioSource source : playSources) {
            track.addMixAudioSource(source);
        }
    }

    /** A source that sounds from now on (mixed into the track). */
    public synchronized void addPlaySource(FFAudioSource source) {
        if (source == null || playSources.contains(source)) {
            return;
        }
        playSources.add(source);
        if (track != null) {
            track.addMixAudioSource(source);
        }
    }

    public synchronized void delPlaySource(FFAudioSource source) {
        playSources.remove(source);
        if (track != null) {
            track.delMixAudioSource(source);
        }
    }

    public void setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
    }

    public void setAudioWriteSubscriber(AudioWriteSubscribe subscriber) {
        this.audioWriteSubscribe = subscriber;
    }

    public AudioWriteSubscribe getAudioWriteSubscribe() {
        return audioWriteSubscribe;
    }

    /**
     * One mixed chunk of 16-bit PCM (size samples) from the track: to the subscriber when there is
     * one, else played on a device opened for the track's format.
     */
    public void publishAudioSamples(byte[] samples, int size) {
        if (!playAudio) {
            return;
        }
        AudioWriteSubscribe subscriber = audioWriteSubscribe;
        if (subscriber != null) {
            subscriber.writeSamples(samples, size);
            return;
        }
        if (samples == null || track == null) {
            return;
        }
        AudioDevice device;
        synchronized (this) {
            int rate = track.getSampleRate();
            int channels = track.getAudioChannels();
            if (rate <= 0) {
                return;
            }
            if (audioDevice == null || rate != deviceSampleRate || channels != deviceChannels) {
                if (audioDevice != null) {
                    audioDevice.release();
                }
                audioDevice = new AudioDevice(rate, channels);
                deviceSampleRate = rate;
                deviceChannels = channels;
            }
            device = audioDevice;
        }
        device.writeSamples(samples);
    }

    /** Receives the mixed audio instead of the speaker (the exporter writes it to the file). */
    public interface AudioWriteSubscribe {
        void writeSamples(byte[] buf, int size);
    }
}
