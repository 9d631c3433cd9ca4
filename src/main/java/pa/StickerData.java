package pa;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.stickeremoji.resources.StickerImageRes;

/**
 * The stickers picked in the sticker store, handed to the screen that opens next (the store
 * returns to MoreStickersActivity, which starts the scrapbook with them).
 */
public class StickerData {
    public static List<StickerImageRes> stickers = new ArrayList<>();
}
