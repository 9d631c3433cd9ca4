package mobi.alriro.ffplayerlib.part;

/**
 * Told when playing moves from one part to the next (from is null for the first part).
 */
public interface ChangePartListener {
    void onChange(VideoPart from, VideoPart to);
}
