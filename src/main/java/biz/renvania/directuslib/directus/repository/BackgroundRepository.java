/*
 * Builds the list of background menu entries by joining QuickGridBG rows with the materials
 * catalog and a map from resource-type id to file suffix, all fetched through a MaterialService.
 * Each kept row passes status, version and visibility checks. toBackgroundItem then turns the row
 * and its material into a BackgroundMaterialItem, taking icon, origin and root URLs from the URL
 * helpers, which rewrite bare keys and s3: references into http(s) URLs.
 * getBackgroundMenuItemsIfChanged first compares a remote version number with the caller's local
 * one and rebuilds the whole list only when they differ or nothing is cached. The class keeps no
 * mutable state, so every call fetches afresh.
 */
package biz.renvania.directuslib.directus.repository;

import android.text.TextUtils;
import android.util.Log;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.DirectusRuntimeConfig;
import biz.renvania.directuslib.directus.DirectusVisibilityFilter;
import biz.renvania.directuslib.directus.model.BackgroundMaterialItem;
import biz.renvania.directuslib.directus.model.Material;
import biz.renvania.directuslib.directus.model.QuickGridBg;
import biz.renvania.directuslib.directus.model.ResourceType;
import biz.renvania.directuslib.directus.service.MaterialService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackgroundRepository {

    private static final String TAG = "BackgroundRepository";
    /**
     * Version id passed to the material-version lookup; the number it yields is what
     * getBackgroundMenuItemsIfChanged compares with the caller's local version.
     */
    private static final String QUICK_GRID_BG_VERSION_ID = "QuickGridBG";
    /**
     * Prepended directly to bare keys in toRemoteHttpUrl and to the default folder in
     * resolveRemoteFolderPath, so it must keep its trailing slash.
     */
    private static final String RESOURCE_HTTP_ROOT = "https://cdn.example/";
    /**
     * Used whenever an item type id is missing or maps to no usable suffix.
     */
    private static final String DEFAULT_ITEM_SUFFIX = "webp";

    private final MaterialService materialService;

    public BackgroundRepository(DirectusClient client) {
        this.materialService = new MaterialService(client);
    }

    /**
     * Built-in type-id table that loadResourceTypeSuffixById starts from: remote entries override
     * matching ids, and ids absent remotely keep these values.
     */
    private Map<Integer, String> createFallbackResourceTypeSuffixById() {
        Map<Integer, String> out = new HashMap<>();
        out.put(1, "zip");
        out.put(2, "webp");
        out.put(3, "png");
        out.put(4, "jpg");
        out.put(5, "gif");
        return out;
    }

    /**
     * Returns the fallback map overlaid with remote types. For each type the suffix is the first
     * non-empty value among extension, key and name after normalizeSuffix, so extension ".PNG"
     * gives "png". A type with none of them keeps the fallback for its id. Any exception, whether
     * from the remote call or inside the loop, keeps whatever has been merged so far and returns
     * it.
     */
    private Map<Integer, String> loadResourceTypeSuffixById() {
        Map<Integer, String> out = createFallbackResourceTypeSuffixById();
        try {
            List<ResourceType> types = materialService.getResourceTypes();
            if (types == null || types.isEmpty()) {
                return out;
            }
            for (ResourceType type : types) {
                if (type == null || type.getId() == null) continue;
                String suffix = normalizeSuffix(type.getExtension());
                if (TextUtils.isEmpty(suffix)) {
                    suffix = normalizeSuffix(type.getKey());
                }
                if (TextUtils.isEmpty(suffix)) {
                    suffix = normalizeSuffix(type.getName());
                }
                if (!TextUtils.isEmpty(suffix)) {
                    out.put(type.getId(), suffix);
                }
            }
        } catch (Exception ignored) {
            // Keep fallback suffix map when remote lookup is unavailable.
        }
        return out;
    }

    /**
     * Trims and lower-cases with Locale.US so the result does not depend on the device locale,
     * then strips every leading dot: "..JPG" becomes "jpg" and null becomes "".
     */
    private String normalizeSuffix(String raw) {
        String suffix = safe(raw).toLowerCase(Locale.US);
        while (suffix.startsWith(".")) {
            suffix = suffix.substring(1);
        }
        return suffix;
    }

    /**
     * Prefers the material's cover path resolved through toRemoteHttpUrl; otherwise it assumes an
     * icon.webp file inside the given folder.
     */
    private String resolveIconPath(Material material, String folderPath) {
        String iconPath = toRemoteHttpUrl(material.getCoverPath());
        if (!TextUtils.isEmpty(iconPath)) {
            return iconPath;
        }
        return folderPath + "/icon.webp";
    }

    /**
     * A missing id, an empty map, an unmapped id or a blank mapped value all yield
     * DEFAULT_ITEM_SUFFIX. The stored value is normalized again, so callers may pass any map.
     */
    private String resolveItemSuffix(Integer itemTypeId, Map<Integer, String> suffixById) {
        if (itemTypeId == null || suffixById == null || suffixById.isEmpty()) {
            // Unknown item type; default to webp.
            return DEFAULT_ITEM_SUFFIX;
        }
        String suffix = normalizeSuffix(suffixById.get(itemTypeId));
        if (TextUtils.isEmpty(suffix)) {
            return DEFAULT_ITEM_SUFFIX;
        }
        return suffix;
    }

    /**
     * Derives the material's remote directory. Without a resource path it falls back to
     * RESOURCE_HTTP_ROOT + "grid/background/" + internalName. Otherwise the query and one trailing
     * slash are removed. When the last dot comes after the last slash, the final segment is taken
     * as a file name and dropped: ".../bg/a1/original.zip" gives ".../bg/a1", while ".../bg/a1" is
     * kept as is.
     */
    private String resolveRemoteFolderPath(Material material, String internalName) {
        String resourcePath = toRemoteHttpUrl(material.getResourcePath());
        if (TextUtils.isEmpty(resourcePath)) {
            return RESOURCE_HTTP_ROOT + "grid/background/" + internalName;
        }
        String clean = stripQuery(resourcePath);
        if (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        int slash = clean.lastIndexOf('/');
        int dot = clean.lastIndexOf('.');
        // If the path ends with a filename, drop it to keep the directory path.
        if (dot > slash) {
            return clean.substring(0, slash);
        }
        return clean;
    }

    /**
     * Unlike resolveRemoteFolderPath, this keeps a file name at the end of the resource path and
     * only removes trailing slashes. It falls back to the folder path when the material has no
     * resource path.
     */
    private String resolveResourceRootUrl(Material material, String folderPath) {
        String resourcePath = toRemoteHttpUrl(material.getResourcePath());
        if (!TextUtils.isEmpty(resourcePath)) {
            return stripTrailingSlash(resourcePath);
        }
        return folderPath;
    }

    /**
     * Null-safe trim used throughout, so later string calls never see null.
     */
    private String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Cuts everything from the first '?', so a query string never reaches the suffix, dot or slash
     * checks.
     */
    private String stripQuery(String url) {
        int q = url.indexOf('?');
        return q >= 0 ? url.substring(0, q) : url;
    }

    private String stripTrailingSlash(String url) {
        String out = safe(url);
        while (out.endsWith("/")) {
            out = out.substring(0, out.length() - 1);
        }
        return out;
    }

    /**
     * Returns null when the trimmed internal name is blank, and the caller treats that as a
     * skipped row. The folder path computed here feeds the icon fallback, the origin path and the
     * root URL, so all three agree. Placement and access fields (sort, status, VIP, minimum
     * version) come from the QuickGridBG row; content fields come from the Material.
     */
    private BackgroundMaterialItem toBackgroundItem(QuickGridBg bg, Material material, Map<Integer, String> suffixById) {
        String internalName = safe(material.getInternalName());
        if (TextUtils.isEmpty(internalName)) {
            return null;
        }

        String folderPath = resolveRemoteFolderPath(material, internalName);
        boolean isZip = Boolean.TRUE.equals(material.getIsZipOriginal());
        String iconPath = resolveIconPath(material, folderPath);
        // Zip originals are addressed as folder/original.zip; otherwise the path is
        // folder/original with no extension, and the suffix travels separately in
        // originItemSuffix.
        String originPath = isZip ? (folderPath + "/original.zip") : (folderPath + "/original");

        BackgroundMaterialItem item = new BackgroundMaterialItem();
        item.setMaterialId(material.getId());
        item.setQuickGridBgId(bg.getId());
        item.setInternalName(internalName);
        item.setDisplayName(safe(material.getDisplayName()));
        item.setSort(bg.getSort());
        item.setStatus(bg.getStatus());
        item.setVip(Boolean.TRUE.equals(bg.getIsVip()));
        // A missing, zero or negative item count is stored as 1.
        item.setItemCount(material.getItemCount() == null || material.getItemCount() <= 0 ? 1 : material.getItemCount());
        item.setIconPath(iconPath);
        item.setOriginPath(originPath);
        item.setResourceRootUrl(resolveResourceRootUrl(material, folderPath));
        item.setIconItemSuffix(resolveItemSuffix(material.getItemIconType(), suffixById));
        item.setOriginItemSuffix(resolveItemSuffix(material.getOriginalType(), suffixById));
        item.setZipOriginal(isZip);
        item.set000ItemName(Boolean.TRUE.equals(material.getIs000ItemName()));
        item.setDescription(safe(material.getDescription()));
        item.setMinVersionCode(bg.getMinVersionCode());
        return item;
    }

    private String toRemoteHttpUrl(String value) {
        String raw = stripQuery(safe(value));
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        String lower = raw.toLowerCase(Locale.US);
        if (lower.startsWith("https://") || lower.startsWith("http://")) {
            return raw;
        }
        if (lower.startsWith("s3:")) {
            String path = raw.substring(3);
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            int slash = path.indexOf('/');
            if (slash > 0 && slash < path.length() - 1) {
                String bucket = path.substring(0, slash);
                String key = path.substring(slash + 1);
                return "https://" + bucket + ".s3.us-east-2.amazonaws.com/" + trimLeadingSlash(key);
            }
            return "";
        }
        String key = trimLeadingSlash(raw);
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return RESOURCE_HTTP_ROOT + key;
    }

    private String trimLeadingSlash(String value) {
        String out = value;
        while (out.startsWith("/")) {
            out = out.substring(1);
        }
        return out;
    }

    /**
     * Fetches the QuickGridBG rows for the given statuses, the material catalog and the suffix
     * map, then builds items in row order. IOException from the first two calls propagates, while
     * the suffix lookup never throws. Materials are indexed by id, and a later duplicate replaces
     * an earlier one. A row is dropped when it is null, has no material id, fails
     * DirectusVisibilityFilter, points to a missing or invisible material, or yields a null item.
     */
    public List<BackgroundMaterialItem> getBackgroundMenuItems(List<String> statuses) throws IOException {
        List<QuickGridBg> rows = materialService.getQuickGridBgsByStatuses(statuses);
        List<Material> materials = materialService.getMaterialsCatalog();
        Map<Integer, String> suffixById = loadResourceTypeSuffixById();

        Map<String, Material> materialById = new HashMap<>();
        if (materials != null) {
            for (Material material : materials) {
                if (material != null && !TextUtils.isEmpty(material.getId())) {
                    materialById.put(material.getId(), material);
                }
            }
        }

        List<BackgroundMaterialItem> out = new ArrayList<>();
        if (rows == null) {
            return out;
        }
        for (QuickGridBg bg : rows) {
            try {
                if (bg == null || TextUtils.isEmpty(bg.getMaterial())) {
                    continue;
                }
                if (!DirectusVisibilityFilter.shouldDisplay(bg.getStatus(), bg.getMinVersionCode())) {
                    continue;
                }

                Material material = materialById.get(bg.getMaterial());
                if (material == null || !material.isVisible()) {
                    continue;
                }

                BackgroundMaterialItem item = toBackgroundItem(bg, material, suffixById);
                if (item != null) {
                    out.add(item);
                }
            } catch (RuntimeException e) {
                // A RuntimeException while handling one row is logged and skips only that row.
                Log.w(TAG, "Skip invalid QuickGridBG id=" + (bg == null ? "?" : bg.getId()) + ": " + e.getMessage());
            }
        }
        return out;
    }

    /**
     * Always asks for published rows, and also for draft rows when the runtime config is in create
     * mode.
     */
    public List<BackgroundMaterialItem> getBackgroundMenuItemsForRuntime() throws IOException {
        List<String> statuses = new ArrayList<>();
        statuses.add("published");
        if (DirectusRuntimeConfig.isCreateMode()) {
            statuses.add("draft");
        }
        return getBackgroundMenuItems(statuses);
    }

    /**
     * Decides whether the caller must refresh. With a remote version, it refreshes when nothing is
     * cached or the versions differ: local 4 and remote 5 refreshes, local 5 and remote 5 with
     * cached items does not, and a null local version also refreshes. With no remote version it
     * refreshes only when nothing is cached. The result always carries the remote version,
     * possibly null, and its items are null when no refresh was done.
     */
    public BackgroundMenuSyncResult getBackgroundMenuItemsIfChanged(Integer localVersion, boolean hasLocalItems) throws IOException {
        Integer remoteVersion = getQuickGridBgVersionOrNull();
        boolean shouldRefresh = remoteVersion == null
                ? !hasLocalItems
                : (!hasLocalItems || !remoteVersion.equals(localVersion));

        if (!shouldRefresh) {
            return new BackgroundMenuSyncResult(false, remoteVersion, null);
        }

        List<BackgroundMaterialItem> items = getBackgroundMenuItemsForRuntime();
        return new BackgroundMenuSyncResult(true, remoteVersion, items);
    }

    /**
     * A null result makes getBackgroundMenuItemsIfChanged decide only on whether local items
     * exist.
     */
    public Integer getQuickGridBgVersionOrNull() {
        return materialService.getMaterialVersionValueOrNull(QUICK_GRID_BG_VERSION_ID);
    }

    /**
     * Immutable outcome of a version check: the refresh flag, the remote version seen and, only
     * when refreshing, the newly built items.
     */
    public static class BackgroundMenuSyncResult {
        private final boolean shouldRefresh;
        private final Integer remoteVersion;
        private final List<BackgroundMaterialItem> items;

        public BackgroundMenuSyncResult(boolean shouldRefresh, Integer remoteVersion,
                                        List<BackgroundMaterialItem> items) {
            this.shouldRefresh = shouldRefresh;
            this.remoteVersion = remoteVersion;
            this.items = items;
        }

        public boolean shouldRefresh() {
            return shouldRefresh;
        }

        public Integer getRemoteVersion() {
            return remoteVersion;
        }

        public List<BackgroundMaterialItem> getItems() {
            return items;
        }
    }
}
