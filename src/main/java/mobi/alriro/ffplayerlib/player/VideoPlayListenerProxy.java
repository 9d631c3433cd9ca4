/*
 * Gives every VideoPlayListener callback an empty body, so a subclass overrides only the events it
 * cares about; being abstract, it must be subclassed to be used.
 */
package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

public abstract class VideoPlayListenerProxy implements VideoPlayListener {

    @Override
    public void start() {

    }

    @Override
    public void playProgress(int progress) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void playTime(long playTime, String timeStr) {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void updatePartAnims(VideoPart videoPart) {

    }

    @Override
    public void playTimeInPart(int index, double spareTime) {

    }
}
