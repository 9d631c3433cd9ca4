package mobi.alriro.ffplayerlib.resource;

/**
 * An animated sticker (GIF or WebP file) whose image file is its first frame's source.
 */
public class VideoStickerRes extends ImgStickerRes {
}
