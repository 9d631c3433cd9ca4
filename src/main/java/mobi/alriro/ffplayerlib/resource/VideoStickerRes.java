package mobi.alriro.ffplayerlib.resource;

/**
 * A moving sticker (animated GIF or WebP): its still image/icon is the picture, the frames come
 * from the animation file of the subclass.
 */
public class VideoStickerRes extends ImgStickerRes {
}
