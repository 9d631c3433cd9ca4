package biz.renvania.ffplayerlibx.medias.base;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * Where a media file lives (sd card or assets), what kind of media it is, and whether it can still
 * be read. Serializable because media-part mementos carry it into drafts.
 */
public class MediaPath implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public enum LocationType {
        SDCARD,
        ASSERT,
    }

    public enum MediaType {
        IMAGE,
        VIDEO,
        AUDIO,
        GIF,
        WEBP,
    }

    private String path;
    private LocationType locationType = LocationType.SDCARD;
    private MediaType mediaType;
    private String onlineUri;
    private boolean available = true;

    // A file on the sd card; the media type is taken from the file name.
    public MediaPath(String path) {
        this(path, LocationType.SDCARD, typeOfName(path));
    }

    public MediaPath(String path, MediaType mediaType) {
        this(path, LocationType.SDCARD, mediaType);
    }

    public MediaPath(String path, LocationType locationType, MediaType mediaType) {
        this.path = path;
        this.locationType = locationType;
        this.mediaType = mediaType;
    }

    // Guesses the media type from the extension: gif, webp, common audio and video types, else image.
    static MediaType typeOfName(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".gif")) return MediaType.GIF;
        if (p.endsWith(".webp")) return MediaType.WEBP;
        if (p.endsWith(".mp3") || p.endsWith(".aac") || p.endsWith(".m4a") || p.endsWith(".wav") || p.endsWith(".ogg") || p.endsWith(".flac"))
            return MediaType.AUDIO;
        if (p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mkv") || p.endsWith(".webm") || p.endsWith(".mov") || p.endsWith(".avi"))
            return MediaType.VIDEO;
        return MediaType.IMAGE;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    // Copies every field of another path into this one.
    public void setMediaPath(MediaPath other) {
        path = other.path;
        locationType = other.locationType;
        mediaType = other.mediaType;
        onlineUri = other.onlineUri;
        available = other.available;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getOnlineUri() {
        return onlineUri;
    }

    public void setOnlineUri(String onlineUri) {
        this.onlineUri = onlineUri;
    }

    // False once the source was found unreadable; materials then drop the media part.
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    // True when the file is on local storage; asset paths always count as present.
    public boolean existLocal() {
        if (locationType == LocationType.ASSERT) {
            return path != null;
        }
        return path != null && new File(path).exists();
    }

    @Override
    public MediaPath clone() {
        MediaPath p = new MediaPath(path, locationType, mediaType);
        p.onlineUri = onlineUri;
        p.available = available;
        return p;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaPath)) return false;
        MediaPath that = (MediaPath) o;
        return Objects.equals(path, that.path) && locationType == that.locationType && mediaType == that.mediaType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, locationType, mediaType);
    }

    @Override
    public String toString() {
        return "MediaPath{" + path + ", " + locationType + ", " + mediaType + "}";
    }
}
