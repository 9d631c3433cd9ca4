package assets;

import java.util.List;

import sticker.StickerItemRes;

/**
 * A source of stickers kept in the app's assets: StickerSelectGridFragment.initData fills its grid
 * with getItems().
 */
public interface AssetsManager {

    /** The stickers, in the order the grid shows them. */
    List<StickerItemRes> getItems();
}
