package mobi.alriro.lib.filter.gpu.util;

/**
 * Turn of an image on the way to the screen, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** Degrees of this turn. */
    public int asInt() {
        return ordinal() * 90;
    }
}
