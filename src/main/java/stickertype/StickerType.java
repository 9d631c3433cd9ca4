package stickertype;

import java.util.Locale;

/**
 * The kind of a sticker group: ON_LINE groups come from the material server, the others are
 * listed from an assets folder (getAssetsDir). The sticker pager gives some kinds a 4-column grid.
 */
public enum StickerType {
    ON_LINE(null),
    HISTORY("stickers/recent"),
    SOCIAL("stickers/social"),
    ICON_02("stickers/icon_02"),
    AMOJI("stickers/amoji"),
    EMOJI("stickers/emoji"),
    CHRISTMAS_3("stickers/christmas_3");

    private final String assetsDir;

    StickerType(String assetsDir) {
        this.assetsDir = assetsDir;
    }

    /** The assets folder whose files are the group's stickers; null for ON_LINE. */
    public String getAssetsDir() {
        return assetsDir;
    }

    /** The key under which a rewarded unlock of this kind is recorded. */
    public String getKey() {
        return name().toLowerCase(Locale.US);
    }
}
