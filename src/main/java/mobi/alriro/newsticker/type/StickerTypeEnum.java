package mobi.alriro.newsticker.type;

import java.util.Locale;

/**
 * The sticker categories of the sticker store. Each names the assets folder its stickers are
 * listed from (getName); HISTORY and DIY are filled from the use history and from files instead.
 */
public enum StickerTypeEnum {
    HISTORY("stickers/recent"),
    DIY("diy"),
    POPULAR("stickers/popular"),
    EASTER_01("stickers/easter_01"),
    SPRING("stickers/spring"),
    VALENTINE_1("stickers/valentine_1"),
    VALENTINE_2("stickers/valentine_2"),
    VALENTINE_3("stickers/valentine_3"),
    VALENTINE_4("stickers/valentine_4"),
    NewYear_2("stickers/newyear_2"),
    CHRISTMAS_3("stickers/christmas_3"),
    VAPOR_WAVE("stickers/vapor_wave"),
    SOCIAL("stickers/social"),
    ICON_01("stickers/icon_01"),
    ICON_02("stickers/icon_02"),
    ICON_03("stickers/icon_03"),
    BIRTHDAY("stickers/birthday"),
    AMOJI("stickers/amoji"),
    FLOWER("stickers/flower"),
    THUGLIFE("stickers/thuglife"),
    NUICORN("stickers/unicorn"),
    LIGHT("stickers/light"),
    BUBBLE("stickers/bubble"),
    EMOJI("stickers/emoji");

    private final String name;

    StickerTypeEnum(String name) {
        this.name = name;
    }

    /** The assets folder of the category, e.g. "stickers/emoji". */
    public String getName() {
        return name;
    }

    /** The key a category is marked unlocked under (see StickerActivity.unlockCategory), as stickertype.StickerType keys. */
    public String getKey() {
        return name().toLowerCase(Locale.US);
    }
}
