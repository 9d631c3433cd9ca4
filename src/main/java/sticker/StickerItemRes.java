package sticker;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * One sticker of a group: its grid icon and the image added to the collage (asset or online
 * kinds subclass it).
 */
public class StickerItemRes extends WBImageRes {
}
