package sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker set picked as one item: the template collage adds each of its stickers, spread
 * around the centre.
 */
public class StickerSetRes extends StickerItemRes {

    private final List<StickerItemRes> items = new ArrayList<>();

    /** The stickers of the set, in order. */
    public List<StickerItemRes> getItems() {
        return items;
    }
}
