package mobi.alriro.ffplayerlib.resource;

/**
 * A moving sticker played from a GIF file.
 */
public class GifStickerRes extends VideoStickerRes {

    private String gifPath;

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }
}
