package mobi.alriro.ffplayerlib.resource;

/**
 * An animated GIF sticker: the path of its GIF file.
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
