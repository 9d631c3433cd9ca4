package mobi.alriro.lib.sticker.util;

/**
 * The name the collage views implement the sticker canvas callbacks under; the same events as
 * StickerCallBack, so such a view can be handed to StickerCanvasView.setStickerCallBack.
 */
public interface StickerEventListener extends StickerCallBack {
}
