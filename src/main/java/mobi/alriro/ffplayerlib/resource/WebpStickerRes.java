package mobi.alriro.ffplayerlib.resource;

/**
 * An animated WebP sticker: the path of its WebP file.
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
