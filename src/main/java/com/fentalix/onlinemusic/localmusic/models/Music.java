/*
 * Holds one track's title, artist, duration, file path, favorite and recent flags, and the two
 * time strings that the database helper stores. Two instances count as the same track whenever
 * their localPath matches, whatever their other fields hold. This matches the file_path primary
 * key of the table, so a list or set of tracks holds each file once.
 */
package com.fentalix.onlinemusic.localmusic.models;

import java.util.Objects;

public class Music {
    private String title;
    private int duration; // 歌曲时长
    private String localPath; // 音乐文件的本地路径
    private boolean isFavorite;
    private boolean isRecent;
    private String artist;
    /**
     * Read back from the favorite_time column; the helper writes it in the yyyy-MM-dd HH:mm:ss
     * form.
     */
    private String favoriteTime; // 收藏时间的日期字符串
    private String recentlyUsedTime; // 最近使用时间的日期字符串

    // 构造函数
    public Music() {}

    // 构造函数
    public Music(String title, int duration, String localPath, String artist, boolean isFavorite, boolean isRecent) {
        // This constructor leaves both time strings null; insertMusic stamps its own current time
        // and does not read them.
        this.title = title;
        this.duration = duration;
        this.localPath = localPath;
        this.artist = artist;
        this.isFavorite = isFavorite;
        this.isRecent = isRecent;
    }
    /**
     * Used by the database helper when it turns a row back into an object.
     */
    public Music(String title, int duration, String localPath, String artist, boolean isFavorite, boolean isRecent, String favoriteTime, String recentlyUsedTime) {
        this.title = title;
        this.duration = duration;
        this.localPath = localPath;
        this.artist = artist;
        this.isFavorite = isFavorite;
        this.isRecent = isRecent;
        this.favoriteTime = favoriteTime;
        this.recentlyUsedTime = recentlyUsedTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals a plain Music.
        if (o == null || getClass() != o.getClass()) return false;
        // Only the path is compared, so two objects with different titles or flags but the same
        // file are equal, and two null paths are equal too.
        Music music = (Music) o;
        // 比较localPath
        return Objects.equals(localPath, music.localPath);
    }
    // 获取歌手姓名
    public String getArtist() {
        return artist;
    }
    // 获取歌曲时长
    public int getDuration() {
        return duration;
    }
    // 获取收藏时间的日期字符串
    public String getFavoriteTime() {
        return favoriteTime;
    }
    // 获取音乐文件的本地路径
    public String getLocalPath() {
        return localPath;
    }
    // 获取最近使用时间的日期字符串
    public String getRecentlyUsedTime() {
        return recentlyUsedTime;
    }

    // 获取歌曲标题
    public String getTitle() {
        return title;
    }

    /**
     * Hashes only localPath so that equal objects get equal codes; a null path hashes to 0.
     */
    @Override
    public int hashCode() {
        // 计算哈希码，以字段 localPath 为标准
        return localPath != null ? localPath.hashCode() : 0;
    }
    // 检查是否为收藏
    public boolean isFavorite() {
        return isFavorite;
    }

    // 检查是否为最近使用
    public boolean isRecent() {
        return isRecent;
    }

    // 设置歌手姓名
    public void setArtist(String artist) {
        this.artist = artist;
    }

    // 设置歌曲时长
    public void setDuration(int duration) {
        this.duration = duration;
    }

    // 设置收藏
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    // 设置收藏时间的日期字符串
    public void setFavoriteTime(String favoriteTime) {
        this.favoriteTime = favoriteTime;
    }

    // 设置音乐文件的本地路径
    public void setLocalPath(String localPath) {
        // Changes the object's identity for equals and hashCode, so an object already stored in a
        // hash-based set or map can no longer be found under its new path.
        this.localPath = localPath;
    }

    // 设置最近使用
    public void setRecent(boolean recent) {
        isRecent = recent;
    }

    // 设置最近使用时间的日期字符串
    public void setRecentlyUsedTime(String recentlyUsedTime) {
        this.recentlyUsedTime = recentlyUsedTime;
    }

    // 设置歌曲标题
    public void setTitle(String title) {
        this.title = title;
    }

}
