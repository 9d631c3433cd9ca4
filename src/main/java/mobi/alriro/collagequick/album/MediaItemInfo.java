package mobi.alriro.collagequick.album;

import android.net.Uri;

import java.io.Serializable;

/**
 * Base media entry for the album: a photo or video identified by its path, plus a selection
 * counter.
 */
public class MediaItemInfo implements Serializable {

    public static final int PHOTO = 1;// 图片类型
    public static final int VIDEO = 2;// 视频类型
    protected int id;// 数据库 ID
    protected String path;// 文件路径
    protected int type = PHOTO;// 类型 PHOTO : 图片 VIDEO : 视频
    private int totalNumber = 0;
    protected String addedTime;
    // transient: the picked items travel as Gson JSON and Java serialization, and a Uri is
    // neither (Gson can't rebuild the abstract Uri, and Uri isn't Serializable); the path is.
    private transient Uri uri;
    protected String onlineUri;// 在线资源地址, null for local media

    public MediaItemInfo() {

    }

    public MediaItemInfo(int id, String path) {
        super();
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /** The address the media was downloaded from, or null for a local file. */
    public String getOnlineUri() {
        return onlineUri;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Two items are equal when their paths match, whatever their id, type or class, so a holder
     * equals the item it wraps. The path of this object must not be null here.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaItemInfo) {
            MediaItemInfo info = (MediaItemInfo) o;
            return path.equals(info.getPath());
        } else {
            return super.equals(o);
        }

    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumberAll() {
        this.totalNumber = 0;
    }

    /**
     * Each call adds one. reduceTotalNumber takes one back but never goes below zero, and
     * setTotalNumberAll resets the count to zero.
     */
    public void setTotalNumber() {
        totalNumber += 1;
    }

    public void reduceTotalNumber() {
        if (totalNumber > 0) {
            totalNumber -= 1;
        }
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }
}
