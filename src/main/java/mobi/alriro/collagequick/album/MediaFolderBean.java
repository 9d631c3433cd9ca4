package mobi.alriro.collagequick.album;

/**
 * One folder of the device's media: its name, its directory path and how many photos and videos
 * it holds. An empty bean (no path) stands for all media.
 */
public class MediaFolderBean {

    private String name;
    private String path;
    private int imageNumber;
    private int videoNumber;
    private boolean isVideo;

    public MediaFolderBean() {
    }

    public MediaFolderBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getImageNumber() {
        return imageNumber;
    }

    public void setImageNumber(int imageNumber) {
        this.imageNumber = imageNumber;
    }

    public int getVideoNumber() {
        return videoNumber;
    }

    public void setVideoNumber(int videoNumber) {
        this.videoNumber = videoNumber;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }
}
