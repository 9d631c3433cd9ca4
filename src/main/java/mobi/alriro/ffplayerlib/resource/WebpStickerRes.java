package mobi.alriro.ffplayerlib.resource;

/**
 * A moving sticker played from an animated WebP file.
 */
public class WebpStickerRes extends VideoStickerRes {

    private String webpPath;

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }
}
