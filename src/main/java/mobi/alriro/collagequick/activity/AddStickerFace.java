/*
 * Lets a sticker picker hand a chosen sticker to its host and close itself.
 */
package mobi.alriro.collagequick.activity;

import sticker.StickerItemRes;

public interface AddStickerFace
{
     void addSticker(StickerItemRes sticker);
     void removeStickerSelectLayout();
}
