/*
 * A sticker item type for local stickers that adds nothing to StickerItemRes.
 */
package mobi.alriro.collagequick.resource;

import sticker.StickerItemRes;

public class LocalStickerRes extends StickerItemRes {

}
