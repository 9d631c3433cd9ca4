package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.PicPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

/**
 * What the players play: video parts one after another (each starts where the one before ends),
 * or for a slideshow the pictures at the project's frame time, with music over them, a
 * background and the output settings.
 */
public class VideoProject {

    private final List<VideoPart> videoPartList = new ArrayList<>();
    private final List<PicPart> picPartList = new ArrayList<>();
    private final List<AudioPart> audioPartList = new ArrayList<>();
    private final List<AddMusicPart> musicPartList = new ArrayList<>();
    private double frameWaitTime = 1000.0 / 30;
    private boolean canPlayTransitions;
    private boolean useVignette;
    private boolean loopMusic;
    private BackgroundRes backgroundRes;

    /** Adds a video part at the end and places it on the timeline. */
    public void addVideoPart(VideoPart part) {
        videoPartList.add(part);
        layoutParts();
    }

    /** Places each part where the one before ends. */
    public void layoutParts() {
        long t = 0;
        for (VideoPart part : videoPartList) {
            part.setStartTime(t);
            t = part.getEndTime();
        }
    }

    public void addPicPart(PicPart part) {
        picPartList.add(part);
    }

    public void addAudioPart(AudioPart part) {
        audioPartList.add(part);
    }

    public void addMusicPart(AddMusicPart part) {
        musicPartList.add(part);
    }

    /** The part at the index; null when there is none. */
    public VideoPart getVideoPart(int index) {
        return index >= 0 && index < videoPartList.size() ? videoPartList.get(index) : null;
    }

    public int getVideoPartSize() {
        return videoPartList.size();
    }

    public List<VideoPart> getVideoPartList() {
        return videoPartList;
    }

    public int indexOfPart(VideoPart part) {
        return videoPartList.indexOf(part);
    }

    public PicPart getPicPart(int index) {
        return index >= 0 && index < picPartList.size() ? picPartList.get(index) : null;
    }

    /** Index of the picture shown at the time (ms); the last one past the end. */
    public int getCurPicPos(long time) {
        for (int i = 0; i < picPartList.size(); i++) {
            if (picPartList.get(i).contains(time)) {
                return i;
            }
        }
        return Math.max(0, picPartList.size() - 1);
    }

    public AudioPart getAudioPart(int index) {
        return index >= 0 && index < audioPartList.size() ? audioPartList.get(index) : null;
    }

    public int getAudioPartSize() {
        return audioPartList.size();
    }

    public List<AddMusicPart> getMusicPartList() {
        return musicPartList;
    }

    public AddMusicPart getMusicPart(int index) {
        return index >= 0 && index < musicPartList.size() ? musicPartList.get(index) : null;
    }

    /** Frame time (ms) of a slideshow. */
    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    /** Length in ms: the end of the last video part, else of the last picture. */
    public long getLengthInTime() {
        if (!videoPartList.isEmpty()) {
            return videoPartList.get(videoPartList.size() - 1).getEndTime();
        }
        return picPartList.isEmpty() ? 0 : picPartList.get(picPartList.size() - 1).getEndTime();
    }

    /** Frames of all video parts, else of the slideshow at its frame time. */
    public int getLengthInFrames() {
        if (!videoPartList.isEmpty()) {
            int n = 0;
            for (VideoPart part : videoPartList) {
                n += part.getFrameLength();
            }
            return n;
        }
        return (int) Math.round(getLengthInTime() / frameWaitTime);
    }

    /** Project frame number shown at the time (ms). */
    public int getFrameNumberFromTime(long time) {
        if (videoPartList.isEmpty()) {
            return (int) (time / frameWaitTime);
        }
        int passed = 0;
        for (VideoPart part : videoPartList) {
            if (part.contains(time)) {
                return passed + (int) ((time - part.getStartTime()) / part.getFrameWaitTime());
            }
            passed += part.getFrameLength();
        }
        return passed;
    }

    /** A time in ms as "mm:ss". */
    public String msConvertedMin(double time) {
        long s = Math.round(time / 1000.0);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public boolean isCanPlayTransitions() {
        return canPlayTransitions;
    }

    public void setCanPlayTransitions(boolean canPlayTransitions) {
        this.canPlayTransitions = canPlayTransitions;
    }

    public boolean isUseVignette() {
        return useVignette;
    }

    public void setUseVignette(boolean useVignette) {
        this.useVignette = useVignette;
    }

    public boolean isLoopMusic() {
        return loopMusic;
    }

    public void setLoopMusic(boolean loopMusic) {
        this.loopMusic = loopMusic;
    }

    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(BackgroundRes backgroundRes) {
        this.backgroundRes = backgroundRes;
    }
}
