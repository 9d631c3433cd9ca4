package mobi.alriro.stickeremoji.resources;

/**
 * Holder of the sticker modes: one per sticker class shipped under assets/stickers (and RECENT for
 * the use history). A group entry of the menu carries its mode.
 */
public class StikcerListAdapter {

    /** The sticker classes; the name matches the assets folder in upper case. */
    public enum StickerMode {
        SNAP, EMOJI, CUTE, FRESH, GOLDEN, MAKEUP, GIDDY, QUEEN, STICKY, SUMMER, DECORATE, WRITING,
        GIRL, CARTOON, AMOJI, PIXEL, RECENT
    }
}
