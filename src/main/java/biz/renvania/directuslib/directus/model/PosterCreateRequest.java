/*
 * Carries the fields for creating a poster record, as a plain bean that Gson turns into a JSON
 * object. Each @SerializedName maps a camelCase field to the snake_case key sent, so coverPath is
 * written as "cover_path". Every field is a reference type, so anything never set stays null.
 * Gson's default settings leave null fields out of the output rather than writing them as null, so
 * a request can carry only the fields that were set.
 */
package biz.renvania.directuslib.directus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 海报(Poster)创建请求
 */
public class PosterCreateRequest implements Serializable {

    /**
     * Pinned so that Java serialization does not derive a version id from the class shape, which
     * would change whenever a member is added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Written as a JSON array of strings. The setter keeps the caller's own list, so later changes
     * to that list show up in the request.
     */
    @SerializedName("app")
    private List<String> app;

    @SerializedName("category")
    private String category;

    @SerializedName("cover_path")
    private String coverPath;

    @SerializedName("description")
    private String description;

    @SerializedName("display_name")
    private String displayName;

    /**
     * Long rather than long, so an unset count stays null and is left out instead of being sent as
     * 0.
     */
    @SerializedName("download_count")
    private Long downloadCount;

    /**
     * Integer, like inputMediaCount, pages and width, so each can be left unset instead of
     * defaulting to 0. No range check is made here.
     */
    @SerializedName("height")
    private Integer height;

    @SerializedName("input_media_count")
    private Integer inputMediaCount;

    @SerializedName("internal_name")
    private String internalName;

    /**
     * The accessors are getIsVideo and setIsVideo, but Gson reads the field itself, so the key
     * stays "is_video" whatever the accessor names are.
     */
    @SerializedName("is_video")
    private Boolean isVideo;

    @SerializedName("pages")
    private Integer pages;

    @SerializedName("preview_folder")
    private String previewFolder;

    /**
     * Held as plain text. Nothing here parses it or checks its format, so the caller must supply a
     * form the server accepts.
     */
    @SerializedName("publish_time")
    private String publishTime;

    @SerializedName("ratio")
    private String ratio;

    @SerializedName("readme_path")
    private String readmePath;

    /**
     * Handled like app: stored by reference and written as a JSON array. An empty list is sent as
     * [], while null is left out.
     */
    @SerializedName("tags")
    private List<String> tags;

    @SerializedName("width")
    private Integer width;

    @SerializedName("zip_path")
    private String zipPath;

    public List<String> getApp() {
        return app;
    }

    public String getCategory() {
        return category;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Long getDownloadCount() {
        return downloadCount;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getInputMediaCount() {
        return inputMediaCount;
    }

    public String getInternalName() {
        return internalName;
    }

    public Boolean getIsVideo() {
        return isVideo;
    }

    public Integer getPages() {
        return pages;
    }

    public String getPreviewFolder() {
        return previewFolder;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getRatio() {
        return ratio;
    }

    public String getReadmePath() {
        return readmePath;
    }

    public List<String> getTags() {
        return tags;
    }

    public Integer getWidth() {
        return width;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setApp(List<String> app) {
        this.app = app;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDownloadCount(Long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setInputMediaCount(Integer inputMediaCount) {
        this.inputMediaCount = inputMediaCount;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public void setIsVideo(Boolean isVideo) {
        this.isVideo = isVideo;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public void setPreviewFolder(String previewFolder) {
        this.previewFolder = previewFolder;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setReadmePath(String readmePath) {
        this.readmePath = readmePath;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }
}
