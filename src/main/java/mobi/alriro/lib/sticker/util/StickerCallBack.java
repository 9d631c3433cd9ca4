package mobi.alriro.lib.sticker.util;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;

/**
 * What a StickerCanvasView reports to its host: selection, taps, the panel's delete and copy
 * buttons, moves and the end of a gesture. The last four have empty defaults, since not every
 * host listens to them.
 */
public interface StickerCallBack {

    void noStickerSelected();

    void stickerSelected(Sticker sticker);

    void onImageDown(Sticker sticker);

    void onDoubleClicked();

    /** The panel's delete button was pressed on the current sticker. */
    void editButtonClicked();

    /** The panel's copy button was pressed on the current sticker. */
    void onCopyClicked(StickerRenderable stickerRenderable);

    default void onMoveSticker() {
    }

    default void onStickerChanged() {
    }

    default void onCurrentStickerChanged(StickerRenderable renderable) {
    }

    default void onStickerReleased() {
    }
}
