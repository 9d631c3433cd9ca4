package assets;

import java.util.List;

import sticker.StickerItemRes;

/**
 * A set of stickers a sticker grid page shows (StickerSelectGridFragment.initData): the items of
 * one group, in order.
 */
public interface AssetsManager {

    List<StickerItemRes> getItems();
}
