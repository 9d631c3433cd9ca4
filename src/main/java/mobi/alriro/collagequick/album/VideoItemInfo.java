package mobi.alriro.collagequick.album;

/**
 * A video from the media store: path, title, album, artist, mime type, byte size and duration in
 * milliseconds. Type is VIDEO.
 */
public class VideoItemInfo extends CollageItemInfo {

    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private long size;
    private long duration;
    private String name;
    private boolean isVideo = true;
    private boolean checked;

    public VideoItemInfo() {
        type = VIDEO;
    }

    /** A media store row of the video table. */
    public VideoItemInfo(int id, String title, String album, String artist, String displayName, String mimeType,
                         String path, long size, long duration) {
        super(id, path);
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        type = VIDEO;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Length of the video in milliseconds, as the media store gives it. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
