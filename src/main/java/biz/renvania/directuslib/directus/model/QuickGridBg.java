/*
 * Holds one quick-grid background record as Gson reads it from, or writes it to, JSON. Snake_case
 * keys are mapped through @SerializedName. Every field is nullable, so a key missing from the JSON
 * leaves null. isPublished is the only method that derives a value, and toString prints a
 * six-field summary.
 */
package biz.renvania.directuslib.directus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Description 快格背景
 */
public class QuickGridBg implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both timestamps are kept as raw strings. Nothing here parses them or checks their format.
     */
    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("date_updated")
    private String dateUpdated;

    @SerializedName("download_count")
    private Long downloadCount;

    private String id;

    @SerializedName("is_new")
    private Boolean isNew;

    @SerializedName("is_vip")
    private Boolean isVip;

    private String material;

    /**
     * Null when the record carries no value. Any comparison against an app version code must
     * handle that case itself.
     */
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
     * A null status returns false before trim is reached, which avoids a NullPointerException.
     * Otherwise surrounding spaces and letter case are ignored, so " Published " gives true, while
     * "draft" or "" gives false.
     */
    public boolean isPublished() {
        return this.status != null && "published".equalsIgnoreCase(this.status.trim());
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

    @Override
    public String toString() {
        // Only id, material, status, isVip, isNew and minVersionCode appear. The dates, counts,
        // sort and user fields are left out.
        return "QuickGridBg{" +
                "id='" + id + '\'' +
                ", material='" + material + '\'' +
                ", status='" + status + '\'' +
                ", isVip=" + isVip +
                ", isNew=" + isNew +
                ", minVersionCode=" + minVersionCode +
                '}';
    }
}
