package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.AudioPart;

/**
 * A music added to the project: one or more stretches (audio parts) played one after another
 * from startTime on the timeline.
 */
public class AddMusicPart {

    private final List<AudioPart> audioPartList = new ArrayList<>();
    private long startTime;

    public AddMusicPart(long startTime) {
        this.startTime = startTime;
    }

    public void addAudioPart(AudioPart part) {
        audioPartList.add(part);
    }

    public List<AudioPart> getAudioPartList() {
        return audioPartList;
    }

    /** The first stretch; null when there is none. */
    public AudioPart getAudioPart() {
        return audioPartList.isEmpty() ? null : audioPartList.get(0);
    }

    public long getStartTime() {
        return startTime;
    }

    /** Length in ms: the stretches' lengths added up. */
    public long getLengthInTime() {
        long len = 0;
        for (AudioPart part : audioPartList) {
            len += part.getLengthInTime();
        }
        return len;
    }

    /** Length in samples of the output sound. */
    public long getLengthInSamples() {
        return getLengthInTime() * AudioGrabber.OUT_SAMPLE_RATE / 1000;
    }

    /** True when the time (ms) from the music's start falls in it. */
    public boolean contains(long time) {
        return 0 <= time && time < getLengthInTime();
    }
}
