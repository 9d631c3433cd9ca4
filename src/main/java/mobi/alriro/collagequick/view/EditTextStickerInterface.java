package mobi.alriro.collagequick.view;

import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * The host screen of a collage view, asked to reopen a text sticker in the text editor when the
 * user double-taps it.
 */
public interface EditTextStickerInterface {
    void editTextSticker(TextDrawer textDrawer);
}
