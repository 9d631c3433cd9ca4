/*
 * Maps one material record from a JSON payload through Gson annotations, putting snake_case keys
 * such as display_name into camelCase fields. Every flag and number is boxed, so a key missing
 * from the payload leaves null rather than false or zero. Dates and user fields stay as raw
 * strings with no parsing. The only logic is isVisible, which hides a record only when deleted or
 * hidden is explicitly true, plus a toString of identifying fields.
 */
package biz.renvania.directuslib.directus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Material implements Serializable {

    /**
     * Fixed serial version so stored instances stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Each annotation names the exact, case-sensitive JSON key; renaming the Java field is
     * harmless, but changing the annotation string stops that key from filling the field.
     */
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("cover_path")
    private String coverPath;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("date_updated")
    private String dateUpdated;
    /**
     * Carries no annotation, like hidden, description, id, sort and version, because the JSON key
     * equals the field name; renaming any of these fields changes the key it reads.
     */
    private Boolean deleted;
    private String description;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("group_name")
    private String groupName;
    private Boolean hidden;
    @SerializedName("icon_scale")
    private String iconScale;
    private String id;
    @SerializedName("internal_name")
    private String internalName;
    @SerializedName("is_000_item_name")
    private Boolean is000ItemName;
    @SerializedName("is_group")
    private Boolean isGroup;
    @SerializedName("is_zip_original")
    private Boolean isZipOriginal;
    @SerializedName("item_count")
    private Integer itemCount;
    /**
     * Type codes are kept as raw integers; this class maps none of them to named values.
     */
    @SerializedName("item_icon_type")
    private Integer itemIconType;
    @SerializedName("material_type")
    private Integer materialType;
    @SerializedName("original_type")
    private Integer originalType;
    @SerializedName("readme_path")
    private String readmePath;
    @SerializedName("resource_package")
    private String resourcePackage;
    @SerializedName("resource_path")
    private String resourcePath;
    private Integer sort;
    @SerializedName("user_created")
    private String userCreated;
    @SerializedName("user_updated")
    private String userUpdated;
    /**
     * Boxed, so an absent version stays null.
     */
    private Integer version;

    public String getBackgroundColor() {
        return backgroundColor;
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

    public String getGroupName() {
        return groupName;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public String getIconScale() {
        return iconScale;
    }

    public String getId() {
        return id;
    }

    public String getInternalName() {
        return internalName;
    }

    /**
     * Returns a boxed Boolean that is null when the key was absent; unboxing it straight into a
     * boolean then throws NullPointerException.
     */
    public Boolean getIs000ItemName() {
        return is000ItemName;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public Boolean getIsZipOriginal() {
        return isZipOriginal;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public Integer getItemIconType() {
        return itemIconType;
    }

    public Integer getMaterialType() {
        return materialType;
    }

    public Integer getOriginalType() {
        return originalType;
    }

    public String getReadmePath() {
        return readmePath;
    }

    public String getResourcePackage() {
        return resourcePackage;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public Integer getSort() {
        return sort;
    }

    public String getUserCreated() {
        return userCreated;
    }

    public String getUserUpdated() {
        return userUpdated;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Treats null as not set: only an explicit TRUE hides the record. For example, deleted null
     * and hidden false gives true, while hidden TRUE gives false whatever deleted holds.
     * Boolean.TRUE.equals avoids unboxing a null.
     */
    public boolean isVisible() {
        return !Boolean.TRUE.equals(deleted) && !Boolean.TRUE.equals(hidden);
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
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

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setIconScale(String iconScale) {
        this.iconScale = iconScale;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public void setIs000ItemName(Boolean is000ItemName) {
        this.is000ItemName = is000ItemName;
    }

    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsZipOriginal(Boolean isZipOriginal) {
        this.isZipOriginal = isZipOriginal;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemIconType(Integer itemIconType) {
        this.itemIconType = itemIconType;
    }

    public void setMaterialType(Integer materialType) {
        this.materialType = materialType;
    }

    public void setOriginalType(Integer originalType) {
        this.originalType = originalType;
    }

    public void setReadmePath(String readmePath) {
        this.readmePath = readmePath;
    }

    public void setResourcePackage(String resourcePackage) {
        this.resourcePackage = resourcePackage;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setUserCreated(String userCreated) {
        this.userCreated = userCreated;
    }

    public void setUserUpdated(String userUpdated) {
        this.userUpdated = userUpdated;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Prints only the id, the names, the type, the zip flag and the two visibility flags, leaving
     * out paths, dates and users; null fields print as the text null.
     */
    @Override
    public String toString() {
        return "Material{" +
                "id='" + id + '\'' +
                ", internalName='" + internalName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", materialType=" + materialType +
                ", isZipOriginal=" + isZipOriginal +
                ", deleted=" + deleted +
                ", hidden=" + hidden +
                '}';
    }
}
