package mobi.alriro.collagequick.album;

/**
 * A photo from the media store or a file: path, pixel size and a display name. Type is PHOTO.
 */
public class ImageItemInfo extends CollageItemInfo {

    private String title;
    private String displayName;
    private String mimeType;
    private long size;
    private String name;
    private int width;
    private int height;

    public ImageItemInfo() {
        type = PHOTO;
    }

    /** A media store row: id, title, display name, mime type, file path and byte size. */
    public ImageItemInfo(int id, String title, String displayName, String mimeType, String path, long size) {
        super(id, path);
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        type = PHOTO;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
