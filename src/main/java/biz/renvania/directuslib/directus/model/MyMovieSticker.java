/*
 * Maps one sticker record from a JSON payload through Gson annotations, with snake_case keys such
 * as is_vip put into camelCase fields and every number and flag boxed so missing keys stay null.
 * Beyond plain accessors it offers isPublished, a status check, and a toString of identifying
 * fields.
 */
package biz.renvania.directuslib.directus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 我的影集 - 贴纸模型
 */
public class MyMovieSticker implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("date_updated")
    private String dateUpdated;
    /**
     * Long rather than Integer, so counts beyond the int range still fit.
     */
    @SerializedName("download_count")
    private Long downloadCount;
    private String id;
    @SerializedName("is_new")
    private Boolean isNew;
    @SerializedName("is_vip")
    private Boolean isVip;
    /**
     * Kept as a plain string, not a nested Material object; Gson throws if the payload sends a
     * JSON object for this key.
     */
    private String material;
    @SerializedName("min_version_code")
    private Integer minVersionCode;
    private Integer sort;
    private String status;
    @SerializedName("user_created")
    private String userCreated;
    @SerializedName("user_updated")
    private String userUpdated;

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public Long getDownloadCount() {
        return downloadCount;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    /**
     * Boxed, so this returns null when is_vip is absent; check it before using it in a boolean
     * condition.
     */
    public Boolean getIsVip() {
        return isVip;
    }

    public String getMaterial() {
        return material;
    }

    public Integer getMinVersionCode() {
        return minVersionCode;
    }

    public Integer getSort() {
        return sort;
    }

    public String getStatus() {
        return status;
    }

    public String getUserCreated() {
        return userCreated;
    }

    public String getUserUpdated() {
        return userUpdated;
    }

    /**
     * Trims and compares ignoring case, so " Published " gives true, while null, an empty string
     * or "draft" gives false. The null check comes first because trim on null would throw.
     */
    public boolean isPublished() {
        return status != null && "published".equalsIgnoreCase(status.trim());
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setDownloadCount(Long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setMinVersionCode(Integer minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserCreated(String userCreated) {
        this.userCreated = userCreated;
    }

    public void setUserUpdated(String userUpdated) {
        this.userUpdated = userUpdated;
    }

    /**
     * Leaves out dates, users, sort and download count; null fields print as the text null.
     */
    @Override
    public String toString() {
        return "MyMovieSticker{" +
                "id='" + id + '\'' +
                ", material='" + material + '\'' +
                ", status='" + status + '\'' +
                ", isVip=" + isVip +
                ", isNew=" + isNew +
                ", minVersionCode=" + minVersionCode +
                '}';
    }
}
