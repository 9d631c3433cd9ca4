/*
 * Maps one poster record from a JSON payload through Gson annotations and decides whether that
 * poster should be shown. The minimum grid version arrives as either a number or a string, so it
 * is kept as an Object and parsed on every read by parseMinGridVersionCode. isVisibleForUser
 * checks the deleted and hidden flags, then the version bound through isMinVersionSupported, then
 * the publish status unless create mode is on; its shorter overloads fill in the missing arguments
 * from DirectusRuntimeConfig at call time.
 */
package biz.renvania.directuslib.directus.model;

import biz.renvania.directuslib.directus.DirectusRuntimeConfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Poster implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * A nullable list with no default, as is tags, unlike the lists in HomePageContent; setApp and
     * setTags store the given list without copying.
     */
    private List<String> app;
    private String category;
    @SerializedName("cover_path")
    private String coverPath;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("date_updated")
    private String dateUpdated;
    /**
     * The annotations on deleted, hidden and status repeat the field name, so renaming these
     * fields keeps their JSON keys.
     */
    @SerializedName("deleted")
    private Boolean deleted;
    private String description;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("download_count")
    private Long downloadCount;
    private Integer height;
    @SerializedName("hidden")
    private Boolean hidden;
    private String id;
    @SerializedName("input_media_count")
    private Integer inputMediaCount;
    @SerializedName("internal_name")
    private String internalName;
    @SerializedName("is_pro")
    private Boolean isPro;
    @SerializedName("is_video")
    private Boolean isVideo;
    /**
     * 兼容 Directus：
     * - 可能为 number
     * - 也可能为 string
     */
    @SerializedName("min_grid_version_code")
    private Object minGridVersionCode;
    private Integer pages;
    @SerializedName("preview_folder")
    private String previewFolder;
    @SerializedName("publish_time")
    private String publishTime;
    private String ratio;
    @SerializedName("readme_path")
    private String readmePath;
    @SerializedName("resource_package")
    private String resourcePackage;
    private Integer sort;
    @SerializedName("status")
    private String status;
    private List<String> tags;
    @SerializedName("user_created")
    private String userCreated;
    @SerializedName("user_updated")
    private String userUpdated;
    private Integer width;
    @SerializedName("zip_path")
    private String zipPath;

    /**
     * Returns the bound as an Integer or null. Gson's default mapping reads a JSON number into an
     * Object field as a Double, so 120.0 becomes 120; a string is trimmed and parsed, so " 120 "
     * gives 120. Blank strings, text such as "abc" and any other type give null, which callers
     * treat as no bound.
     */
    private Integer parseMinGridVersionCode() {
        if (minGridVersionCode == null) {
            return null;
        }
        if (minGridVersionCode instanceof Number) {
            // intValue drops any fraction, so 120.9 becomes 120.
            return ((Number) minGridVersionCode).intValue();
        }
        if (minGridVersionCode instanceof String) {
            String s = ((String) minGridVersionCode).trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                // parseInt rejects decimals such as "120.0" and values beyond the int range; those
                // throw and fall back to null, the same as no bound.
                return Integer.parseInt(s);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }

        return null;
    }

    public List<String> getApp() {
        return app;
    }

    public String getCategory() {
        return category;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public Boolean getDeleted() {
        return deleted;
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

    public Boolean getHidden() {
        return hidden;
    }

    public String getId() {
        return id;
    }

    public Integer getInputMediaCount() {
        return inputMediaCount;
    }

    public String getInternalName() {
        return internalName;
    }

    public Boolean getIsPro() {
        return isPro;
    }

    public Boolean getIsVideo() {
        return isVideo;
    }

    /**
     * Parses the stored value on every call; nothing is cached.
     */
    public Integer getMinGridVersionCode() {
        return parseMinGridVersionCode();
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

    public String getResourcePackage() {
        return resourcePackage;
    }

    public Integer getSort() {
        return sort;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getUserCreated() {
        return userCreated;
    }

    public String getUserUpdated() {
        return userUpdated;
    }

    public Integer getWidth() {
        return width;
    }

    public String getZipPath() {
        return zipPath;
    }

    /**
     * Returns true when there is no bound, or when versionCode is zero or negative, which counts
     * as an unknown version. Otherwise it compares: bound 120 with version 119 gives false, and
     * with 120 or 121 gives true.
     */
    public boolean isMinVersionSupported(int versionCode) {
        Integer minVersion = parseMinGridVersionCode();
        if (minVersion == null) {
            return true;
        }
        if (versionCode <= 0) {
            return true;
        }

        return minVersion <= versionCode;
    }

    /**
     * Null counts as not pro; only an explicit TRUE returns true.
     */
    public boolean isPro() {
        return Boolean.TRUE.equals(isPro);
    }

    /**
     * Reads create mode and version code from DirectusRuntimeConfig on each call rather than
     * holding them.
     */
    public boolean isVisibleForUser() {
        return isVisibleForUser(DirectusRuntimeConfig.isCreateMode(), DirectusRuntimeConfig.getVersionCode());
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

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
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

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInputMediaCount(Integer inputMediaCount) {
        this.inputMediaCount = inputMediaCount;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public void setIsPro(Boolean isPro) {
        this.isPro = isPro;
    }

    public void setIsVideo(Boolean isVideo) {
        this.isVideo = isVideo;
    }

    /**
     * With two overloads, a literal null argument needs a cast to choose between this Integer
     * setter and the String one below.
     */
    public void setMinGridVersionCode(Integer minGridVersionCode) {
        this.minGridVersionCode = minGridVersionCode;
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

    public void setResourcePackage(String resourcePackage) {
        this.resourcePackage = resourcePackage;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setUserCreated(String userCreated) {
        this.userCreated = userCreated;
    }

    public void setUserUpdated(String userUpdated) {
        this.userUpdated = userUpdated;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * Takes create mode from the caller but still reads the version code from
     * DirectusRuntimeConfig.
     */
    public boolean isVisibleForUser(boolean createMode) {
        return isVisibleForUser(createMode, DirectusRuntimeConfig.getVersionCode());
    }

    /**
     * 用于显式写入字符串形式的版本号。
     */
    public void setMinGridVersionCode(String minGridVersionCode) {
        // Stored as given and only parsed on read, so an unparsable string is accepted here and
        // later reads as no bound.
        this.minGridVersionCode = minGridVersionCode;
    }

    /**
     * Checks run in order: deleted or hidden set to TRUE hides the poster first, then a failed
     * version bound, and only after both does create mode skip the status check. For example,
     * status "draft", bound 100 and version 120 gives true in create mode and false otherwise; "
     * published " passes either way.
     */
    public boolean isVisibleForUser(boolean createMode, int versionCode) {
        if (Boolean.TRUE.equals(deleted) || Boolean.TRUE.equals(hidden)) {
            return false;
        }
        if (!isMinVersionSupported(versionCode)) {
            return false;
        }
        if (createMode) {
            return true;
        }
        // Same trimmed, case-insensitive check as MyMovieSticker.isPublished, so a null status
        // hides the poster outside create mode.
        return status != null && "published".equalsIgnoreCase(status.trim());
    }
}
