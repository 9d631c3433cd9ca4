package sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack picked as one item: the magazine editor adds each of its stickers, spread
 * around one random point.
 */
public class StickerPageCategoryRes extends StickerItemRes {

    private final List<StickerItemRes> stickerList = new ArrayList<>();

    /** The stickers of the pack, in order. */
    public List<StickerItemRes> getStickerList() {
        return stickerList;
    }
}
