/*
 * Collects the settings for one sticker material item as a plain bean. It has no @SerializedName
 * annotations, so a name-based mapper such as Gson would use the camelCase field names as keys,
 * for example "quickGridStickerId". The boolean and int fields are primitives, so they read false
 * or 0 when never set. minVersionCode and sort are Integer and read null when never set. Nothing
 * here checks that the path, suffix and URL fields fit together.
 */
package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * @Description 贴纸素材条目
 */
public class StickerMaterialItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String backgroundColor;

    private String iconItemSuffix;

    private String iconPath;

    /**
     * Kept as text. Nothing here parses it as a number or checks its range.
     */
    private String iconScale;

    private String internalName;

    /**
     * getIs000ItemName and is000ItemName both read this field, and set000ItemName and
     * setIs000ItemName both write it, so either name in each pair gives the same effect.
     */
    private boolean is000ItemName;

    /**
     * A primitive int, so it reads 0 both when the count is truly zero and when it was never set.
     * No negative check is made.
     */
    private int itemCount;

    private String materialId;

    /**
     * Integer, so null can mean "not set", which itemCount cannot express.
     */
    private Integer minVersionCode;

    private String originItemSuffix;

    private String originPath;

    private String quickGridStickerId;

    private String resourceRootUrl;

    private Integer sort;

    private String status;

    /**
     * Exposed through isVip and setVip, so bean-style tools see a property named "vip".
     */
    private boolean vip;

    /**
     * Defaults to false unless setZipOriginal is called. No other member reads or changes it.
     */
    private boolean zipOriginal;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getIconItemSuffix() {
        return iconItemSuffix;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getIconScale() {
        return iconScale;
    }

    public String getInternalName() {
        return internalName;
    }

    public boolean getIs000ItemName() {
        return is000ItemName;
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

    public String getQuickGridStickerId() {
        return quickGridStickerId;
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

    public void set000ItemName(boolean is000ItemName) {
        this.is000ItemName = is000ItemName;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setIconItemSuffix(String iconItemSuffix) {
        this.iconItemSuffix = iconItemSuffix;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconScale(String iconScale) {
        this.iconScale = iconScale;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public void setIs000ItemName(boolean is000ItemName) {
        this.is000ItemName = is000ItemName;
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

    public void setQuickGridStickerId(String quickGridStickerId) {
        this.quickGridStickerId = quickGridStickerId;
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
