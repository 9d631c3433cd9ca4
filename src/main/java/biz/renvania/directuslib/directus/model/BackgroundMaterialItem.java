/*
 * Holds the settings of one background material entry as a mutable serializable bean: names and
 * description, icon and origin paths with their item suffixes, a resource root, an item count, a
 * minimum version code, a sort value, a status and three flags. Every field is read and written
 * only through its own getter and setter, with no checks, defaults or derived values, so the code
 * that fills an instance decides what each value means.
 */
package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

public class BackgroundMaterialItem implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable after compatible field changes;
     * change it if the class changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Primitive flags start false and itemCount starts at zero, so an unset value reads the same
     * as an explicit false or zero.
     */
    private boolean is000ItemName;
    private String description;
    private String displayName;
    private String iconItemSuffix;
    private String iconPath;
    private String internalName;
    private int itemCount;
    private String materialId;
    /**
     * Boxed, unlike the flags and the count, so it is null when never set; callers must check it
     * before unboxing to int.
     */
    private Integer minVersionCode;
    private String originItemSuffix;
    private String originPath;
    private String quickGridBgId;
    private String resourceRootUrl;
    /**
     * Also boxed and possibly null, which matters to any comparator that sorts by it.
     */
    private Integer sort;
    private String status;
    private boolean vip;
    private boolean zipOriginal;

    public String getDescription() {
        return description;
    }

    /** The group's shown name, from its Material. */
    public String getDisplayName() {
        return displayName;
    }

    public String getIconItemSuffix() {
        return iconItemSuffix;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getInternalName() {
        return internalName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getMaterialId() {
        return materialId;
    }

    public Integer getMinVersionCode() {
        return minVersionCode;
    }

    public String getOriginItemSuffix() {
        return originItemSuffix;
    }

    public String getOriginPath() {
        return originPath;
    }

    public String getQuickGridBgId() {
        return quickGridBgId;
    }

    public String getResourceRootUrl() {
        return resourceRootUrl;
    }

    public Integer getSort() {
        return sort;
    }

    public String getStatus() {
        return status;
    }

    public boolean is000ItemName() {
        return is000ItemName;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isZipOriginal() {
        return zipOriginal;
    }

    /**
     * Writes the is000ItemName field; the setter name leaves out the field's is prefix.
     */
    public void set000ItemName(boolean is000ItemName) {
        this.is000ItemName = is000ItemName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The group's shown name, from its Material. */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIconItemSuffix(String iconItemSuffix) {
        this.iconItemSuffix = iconItemSuffix;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setMinVersionCode(Integer minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public void setOriginItemSuffix(String originItemSuffix) {
        this.originItemSuffix = originItemSuffix;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public void setQuickGridBgId(String quickGridBgId) {
        this.quickGridBgId = quickGridBgId;
    }

    public void setResourceRootUrl(String resourceRootUrl) {
        this.resourceRootUrl = resourceRootUrl;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setZipOriginal(boolean zipOriginal) {
        this.zipOriginal = zipOriginal;
    }
}
