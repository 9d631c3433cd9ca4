package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * One piece of music in the local and online music lists: its name, author, where it lies on this
 * device and online, its length, the chosen play range and whether it is being downloaded.
 * A copy (clone) travels back to the editor as the user's choice.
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

    /** Path of the audio file on this device; null while an online piece is not downloaded. */
    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    /** Address the audio file is played from and downloaded from. */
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

    /** Length in milliseconds. */
    public long getMusicTotalTime() {
        return musicTotalTime;
    }

    public void setMusicTotalTime(long musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    /** Length as shown in the list ("mm:ss"). */
    public String getMusicTotalTimeMMSS() {
        return musicTotalTimeMMSS;
    }

    public void setMusicTotalTimeMMSS(String musicTotalTimeMMSS) {
        this.musicTotalTimeMMSS = musicTotalTimeMMSS;
    }

    /** Start of the chosen range, milliseconds into the piece. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** End of the chosen range, milliseconds into the piece. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isDownloadIng() {
        return downloadIng;
    }

    public void setDownloadIng(boolean downloadIng) {
        this.downloadIng = downloadIng;
    }

    /** A field-by-field copy, handed to the editor so later list changes don't touch the choice. */
    @Override
    public MusicRes clone() throws CloneNotSupportedException {
        return (MusicRes) super.clone();
    }
}
