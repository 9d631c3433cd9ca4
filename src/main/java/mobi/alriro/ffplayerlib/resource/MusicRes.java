package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * One music track as the music screens and the editors pass it around: its name, author, online
 * address, local file once downloaded, total length (ms and "mm:ss" text) and the chosen start and
 * end of the part to use (ms). The pickers hand a clone to the editor, so later changes to a list
 * item do not reach it.
 */
public class MusicRes extends WBRes implements Cloneable {

    private String musicId;
    private String musicName;
    private String musicAuthor;
    private String musicNativePath;
    private String urLPath;
    private String imgURL;
    private long musicTotalTime;
    private String musicTotalTimeMMSS;
    private long startTime;
    private long endTime;
    private boolean downloadIng;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    /** Path of the track's file on this device; null until it is downloaded. */
    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    /** Address the track is streamed and downloaded from. */
    public String getUrLPath() {
        return urLPath;
    }

    public void setUrLPath(String urLPath) {
        this.urLPath = urLPath;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public long getMusicTotalTime() {
        return musicTotalTime;
    }

    public void setMusicTotalTime(long musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    public String getMusicTotalTimeMMSS() {
        return musicTotalTimeMMSS;
    }

    public void setMusicTotalTimeMMSS(String musicTotalTimeMMSS) {
        this.musicTotalTimeMMSS = musicTotalTimeMMSS;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** True while the track's download is running. */
    public boolean isDownloadIng() {
        return downloadIng;
    }

    public void setDownloadIng(boolean downloadIng) {
        this.downloadIng = downloadIng;
    }

    @Override
    public MusicRes clone() throws CloneNotSupportedException {
        return (MusicRes) super.clone();
    }
}
