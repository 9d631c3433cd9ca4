package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter that animates: it gets the play time (ms) before each pass.
 */
public interface FilterTimeChangeListener {
    void setTime(long time);
}
