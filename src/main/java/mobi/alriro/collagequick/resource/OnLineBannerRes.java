/*
 * Describes one remote sticker group and derives every per-item name, URL and on-device path from
 * a few stored fields. Items are numbered from 1 and formatted as two- or three-digit names
 * depending on use000ItemName, and suffixes are normalised with a webp fallback. The save paths
 * sit under the application's online material folder in sticker/ plus the group name, which
 * hasDownloadedOriginalFiles inspects to decide whether the originals are already on the device.
 */
package mobi.alriro.collagequick.resource;

import android.text.TextUtils;

import sticker.StickerGroupRes;

import java.io.File;
import java.util.Locale;

import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * 分类 Banner 信息
 */

public class OnLineBannerRes extends StickerGroupRes {

    /**
     * Used whenever a suffix is null, blank or made only of dots.
     */
    private static final String DEFAULT_ITEM_SUFFIX = "webp";

    private int itemCount;
    /**
     * Stays 0 unless a parsed color was set.
     */
    private int backgroundColor;
    private String iconUrl;
    private String originUrl;
    private String materialId;
    private String quickGridStickerId;
    private String resourceRootUrl;
    private String iconItemSuffix;
    private String originItemSuffix;
    private boolean zipOriginal;
    private boolean use000ItemName;

    /**
     * Indexes below 1 are clamped to 1, so 0 and -3 both give 01; index 7 becomes 007 with
     * three-digit naming and 07 otherwise, and 123 stays 123 either way.
     */
    private String formatItemIndex(int index) {
        int realIndex = Math.max(1, index);
        return use000ItemName
                ? String.format(Locale.US, "%03d", realIndex)
                : String.format(Locale.US, "%02d", realIndex);
    }

    /**
     * Trims, lowercases and strips leading dots: " .PNG" becomes png, while null, blank or ".."
     * fall back to webp.
     */
    private String normalizeSuffix(String suffix) {
        if (suffix == null) {
            return DEFAULT_ITEM_SUFFIX;
        }
        String normalized = suffix.trim().toLowerCase(Locale.US);
        while (normalized.startsWith(".")) {
            normalized = normalized.substring(1);
        }
        return normalized.isEmpty() ? DEFAULT_ITEM_SUFFIX : normalized;
    }

    /**
     * Null becomes an empty string and every trailing slash is removed, so a/b// becomes a/b.
     */
    private String stripTrailingSlash(String path) {
        String normalized = path == null ? "" : path.trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Both suffix getters return the normalised value, not the raw one stored by the setter.
     */
    public String getIconItemSuffix() {
        return normalizeSuffix(iconItemSuffix);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getItemIndexName(int index) {
        return formatItemIndex(index);
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getOriginItemSuffix() {
        return normalizeSuffix(originItemSuffix);
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getQuickGridStickerId() {
        return quickGridStickerId;
    }

    /**
     * For origin URL base/, item 3, two-digit naming and no origin suffix this gives base/03.webp;
     * an empty or missing origin URL gives an empty string.
     */
    public String getRemoteOriginItemUrl(int index) {
        String baseUrl = stripTrailingSlash(getOriginUrl());
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        return baseUrl + "/" + formatItemIndex(index) + "." + getOriginItemSuffix();
    }

    public String getResourceRootUrl() {
        return resourceRootUrl;
    }

    /**
     * Depends on getName, so the group name must be set first; the same folder is checked for both
     * zip and non-zip groups.
     */
    public String getSaveOriginFilePath() {
        return CollageQuickApplication.ONLINE_MATERIAL_PATH + "sticker/" + getName() + "/original";
    }

    public String getSaveOriginItemPath(int index) {
        return getSaveOriginFilePath() + "/" + formatItemIndex(index) + "." + getOriginItemSuffix();
    }

    /**
     * Target file for a zip original, placed beside the original folder rather than inside it.
     */
    public String getSaveOriginPath() {
        return CollageQuickApplication.ONLINE_MATERIAL_PATH + "sticker/" + getName() + "/original.zip";
    }

    /**
     * For zip groups the original folder existing as a directory is enough. Otherwise every item
     * file from 1 to itemCount must exist, and with itemCount 0 or less item 1 is still required.
     */
    public boolean hasDownloadedOriginalFiles() {
        if (zipOriginal) {
            File originalZip = new File(getSaveOriginFilePath());
            return originalZip.exists() && originalZip.isDirectory();
        }

        File originalDir = new File(getSaveOriginFilePath());
        if (!originalDir.exists() || !originalDir.isDirectory()) {
            return false;
        }

        int checkCount = Math.max(1, itemCount);
        for (int i = 1; i <= checkCount; i++) {
            File itemFile = new File(getSaveOriginItemPath(i));
            if (!itemFile.exists()) {
                return false;
            }
        }
        return true;
    }

    public boolean isUse000ItemName() {
        return use000ItemName;
    }

    public boolean isZipOriginal() {
        return zipOriginal;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setIconItemSuffix(String iconItemSuffix) {
        this.iconItemSuffix = iconItemSuffix;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setOriginItemSuffix(String originItemSuffix) {
        this.originItemSuffix = originItemSuffix;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setQuickGridStickerId(String quickGridStickerId) {
        this.quickGridStickerId = quickGridStickerId;
    }

    public void setResourceRootUrl(String resourceRootUrl) {
        this.resourceRootUrl = resourceRootUrl;
    }

    public void setUse000ItemName(boolean use000ItemName) {
        this.use000ItemName = use000ItemName;
    }

    public void setZipOriginal(boolean zipOriginal) {
        this.zipOriginal = zipOriginal;
    }
}
