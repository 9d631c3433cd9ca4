package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * A part listener that also follows transitions: one starts from the previous part, plays (time
 * in ms into it) and ends.
 */
public interface ChangeTransPartListener extends ChangePartListener {

    void startTransition(VideoTransition transition, VideoPart fromPart);

    void playTransition(long time);

    void endTransition(VideoTransition transition);
}
