/*
 * Playback events a player posts to its handler thread; SlideshowPlayer calls every method except
 * updatePartAnims and playTimeInPart.
 */
package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

public interface VideoPlayListener {
    public void start();
    public void playProgress(int progress);
    public void stop();
    public void playTime(long playTime, String timeStr);
    public void resumePlay();

    public void pause();

    public void updatePartAnims(VideoPart videoPart);
    public void playTimeInPart(int index, double spareTime);


}
