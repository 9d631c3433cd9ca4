package mobi.alriro.ffplayerlib.core;

/**
 * Base of the players: the play state shared with their threads (playing, the frame number in
 * the current part, the wait between frames in ms, auto play) and the calls a screen makes.
 */
public abstract class Player {

    protected volatile boolean play;
    protected volatile int curFrameNumber;
    protected long rate = 33;
    protected boolean autoPlay;

    public void play() {
        play = true;
    }

    public void pause() {
        play = false;
    }

    public void stop() {
        play = false;
    }

    /** Moves to the given frame of the current part. */
    public void seek(int frameNumber) {
        curFrameNumber = frameNumber;
    }

    public boolean isPlaying() {
        return play;
    }

    public abstract boolean isAutoPlay();

    public abstract void setAutoPlay(boolean autoPlay);

    public abstract int getWidth();

    public abstract int getHeight();

    /** Frees the frame buffers. */
    public abstract void destroy();
}
