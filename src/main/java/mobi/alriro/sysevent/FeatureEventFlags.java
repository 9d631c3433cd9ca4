package mobi.alriro.sysevent;

/**
 * Which features a project used, one bit each. A draft keeps the bits (getEventFlags, restoreFlags)
 * so the features used before a reopen still count when the project is saved.
 */
public class FeatureEventFlags {

    /** The features counted; the ordinal is the bit. */
    public enum EventType {
        CLICK_COLLAGE_AI_REMOVE_BG, USED_BLENDING, USED_SUPPORT, USED_MIXER, USED_STICKER,
        USED_COLLAGE_SPACE_TRANS_BUTTON, USED_COLLAGE_SPACE_REPLACE, USED_TEXT, USED_SHAPEX,
        USED_TRANSITION, USED_DRAWING, USED_COLLAGE_FRAME, USED_COLLAGE_SCRAPBOOK, USED_COLLAGE_SHAPE,
        USED_COLLAGE_STROKE, USED_COLLAGE_AI_REMOVE_BG, USED_BATCH_EDIT, USED_CAROUSEL_EDIT,
        USED_COLLAGE_SPACE_SWAN
    }

    private int flags;

    public void addFlags(EventType type) {
        flags |= 1 << type.ordinal();
    }

    public void clearFlags(EventType type) {
        flags &= ~(1 << type.ordinal());
    }

    public boolean hasFlags(EventType type) {
        return (flags & (1 << type.ordinal())) != 0;
    }

    /** The bits as a draft stores them. */
    public int[] getEventFlags() {
        return new int[]{flags};
    }

    public void restoreFlags(int[] eventFlags) {
        flags = eventFlags != null && eventFlags.length > 0 ? eventFlags[0] : 0;
    }
}
