package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter whose effect depends on the frame height in pixels (scan lines, stripes).
 */
public interface FilterHeightChangeListener {
    void setHeight(int height);
}
