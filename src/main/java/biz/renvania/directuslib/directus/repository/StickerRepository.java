/*
 * Builds the sticker menu by joining three remote lists: sticker rows fetched by publish status,
 * the shared material catalog keyed by material id, and resource types mapped to file suffixes. A
 * sticker is kept only if it names a material, passes the visibility filter, and finds a visible
 * material with a non-empty internal name. It then becomes an item whose icon, original and root
 * URLs are derived from the material's cover and resource paths. getStickerMenuItemsIfChanged runs
 * before this and compares the remote version value with the caller's cached one, so the whole
 * fetch can be skipped.
 */
package biz.renvania.directuslib.directus.repository;

import android.text.TextUtils;
import android.util.Log;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.DirectusRuntimeConfig;
import biz.renvania.directuslib.directus.DirectusVisibilityFilter;
import biz.renvania.directuslib.directus.model.Material;
import biz.renvania.directuslib.directus.model.QuickGridSticker;
import biz.renvania.directuslib.directus.model.ResourceType;
import biz.renvania.directuslib.directus.model.StickerMaterialItem;
import biz.renvania.directuslib.directus.service.MaterialService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 杂字资料仓库（Directus 标准接口版）。
 *
 * 该仓库负责把 Directus 的杂字资料主表、公共素材表和类型表组合成本地可直接渲染的数据。
 * 业务层不必关心接口返回结构，只要调用 getStickerMenuItems(...) 就能拿到
 * 杂字资料菜单项列表。
 *
 * 注意：
 * 1. 返回结果仅包含可显示的项目。
 * 2. 原图路径为资料目录下的 original 或 original.zip；没有封面地址时图标为资料目录下的 icon.webp。
 * 3. Material_Icon_Type / Original_Type 优先取 Directus Resource_Type；接口不可达时使用本地兜底映射。
 * 4. 相对路径基于 RESOURCE_HTTP_ROOT；没有 resourcePath 时资料目录形如 grid/sticker/<internalName>。
 */
public class StickerRepository {

    private static final String TAG = "StickerRepository";
    private static final String RESOURCE_HTTP_ROOT = "https://resources.example/";
    private static final String STICKER_ROOT = "sticker/";

    private static final String DEFAULT_ITEM_SUFFIX = "webp";
    /**
     * Id of the version row whose value is compared against the caller's cached version in
     * getStickerMenuItemsIfChanged.
     */
    private static final String QUICK_GRID_STICKER_VERSION_ID = "QuickGridSticker";

    private final MaterialService materialService;

    public StickerRepository(DirectusClient directusClient) {
        this.materialService = new MaterialService(directusClient);
    }

    /**
     * Outcome of a version check. When shouldRefresh is false the items are null and the caller
     * keeps its own cache; remoteVersion can be null when the version lookup returned nothing.
     */
    public static class StickerMenuSyncResult {
        private final boolean shouldRefresh;
        private final Integer remoteVersion;
        private final List<StickerMaterialItem> items;

        public StickerMenuSyncResult(boolean shouldRefresh, Integer remoteVersion, List<StickerMaterialItem> items) {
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

        public List<StickerMaterialItem> getItems() {
            return items;
        }
    }

    public Integer getQuickGridStickerVersionOrNull() {
        return materialService.getMaterialVersionValueOrNull(QUICK_GRID_STICKER_VERSION_ID);
    }

    /**
     * Published rows are always requested; draft rows are added only when DirectusRuntimeConfig
     * reports create mode.
     */
    public List<StickerMaterialItem> getStickerMenuItemsForRuntime() throws IOException {
        List<String> statuses = new ArrayList<>();
        statuses.add("published");
        if (DirectusRuntimeConfig.isCreateMode()) {
            statuses.add("draft");
        }
        return getStickerMenuItems(statuses);
    }

    public StickerMenuSyncResult getStickerMenuItemsIfChanged(Integer localVersion, boolean hasLocalCache) throws IOException {
        Integer remoteVersion = getQuickGridStickerVersionOrNull();
        boolean shouldRefresh;
        if (remoteVersion == null) {
            // 版本号拿不到时：无缓存时拉远程，有缓存时走缓存。
            shouldRefresh = !hasLocalCache;
        } else {
            // A missing local cache always forces a refresh, and a null localVersion never equals
            // a non-null remote. Example: local 7, remote 8, cache present means refresh; local 7,
            // remote 7, cache present means no list fetch at all.
            shouldRefresh = !hasLocalCache || !remoteVersion.equals(localVersion);
        }

        if (!shouldRefresh) {
            return new StickerMenuSyncResult(false, remoteVersion, null);
        }

        List<StickerMaterialItem> items = getStickerMenuItemsForRuntime();
        return new StickerMenuSyncResult(true, remoteVersion, items);
    }

    /**
     * 获取杂字资料菜单项列表
     *
     * @return 本地可渲染的杂字资料菜单项
     */
    public List<StickerMaterialItem> getStickerMenuItems(List<String> forVersionStatuses) throws IOException {
        // Sticker rows and the catalog are loaded first, and failures of these calls propagate to
        // the caller; the resource-type load catches its own failures and falls back to the local
        // table.
        List<QuickGridSticker> stickerList = materialService.getQuickGridStickersByStatuses(forVersionStatuses);
        List<Material> materialList = materialService.getMaterialsCatalog();
        Map<Integer, String> resourceSuffixMap = loadResourceTypeSuffixById();

        // Catalog indexed by material id for lookup per sticker; rows with an empty id are skipped
        // and a duplicate id keeps the last entry.
        Map<String, Material> materialMap = new HashMap<>();
        if (materialList != null) {
            for (Material material : materialList) {
                if (material != null && !TextUtils.isEmpty(material.getId())) {
                    materialMap.put(material.getId(), material);
                }
            }
        }

        List<StickerMaterialItem> result = new ArrayList<>();
        // A null sticker list yields an empty result, never null.
        if (stickerList == null) {
            return result;
        }
        for (QuickGridSticker sticker : stickerList) {
            if (sticker == null) {
                continue;
            }
            // A RuntimeException from one row's data is logged and drops only that row, so one
            // malformed record cannot empty the whole menu.
            try {
                if (TextUtils.isEmpty(sticker.getMaterial())) {
                    continue;
                }
                // Visibility is decided from the sticker's status and minimum version code, and
                // the linked material must then also report itself visible.
                if (!DirectusVisibilityFilter.shouldDisplay(sticker.getStatus(), sticker.getMinVersionCode())) {
                    continue;
                }
                Material material = materialMap.get(sticker.getMaterial());
                if (material == null) {
                    continue;
                }
                if (!material.isVisible()) {
                    continue;
                }

                StickerMaterialItem item = toStickerItem(sticker, material, resourceSuffixMap);
                if (item != null) {
                    result.add(item);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Skip invalid QuickGridSticker id=" + sticker.getId() + ": " + e.getMessage());
            }
        }
        return result;
    }

    private StickerMaterialItem toStickerItem(QuickGridSticker sticker, Material material,
                                              Map<Integer, String> resourceSuffixMap) {
        // The internal name is trimmed; an empty name returns null, which the caller skips.
        String internalName = safe(material.getInternalName());
        if (TextUtils.isEmpty(internalName)) {
            return null;
        }
        String remoteFolderPath = resolveRemoteFolderPath(material, internalName);
        // 公共素材表明确声明资料包类型，原图路径必须和它完全匹配，不探测服务器文件。
        boolean isZipOriginal = Boolean.TRUE.equals(material.getIsZipOriginal());
        String iconPath = resolveIconPath(material, remoteFolderPath);
        String originPath;
        // Example: folder ".../grid/sticker/abc" gives ".../grid/sticker/abc/original.zip" when
        // the flag is TRUE and ".../original" otherwise; a null flag counts as false.
        if (isZipOriginal) {
            originPath = remoteFolderPath + "/original.zip";
        } else {
            originPath = remoteFolderPath + "/original";
        }

        StickerMaterialItem item = new StickerMaterialItem();
        item.setMaterialId(material.getId());
        item.setQuickGridStickerId(sticker.getId());
        item.setInternalName(internalName);
        item.setSort(sticker.getSort());
        item.setStatus(sticker.getStatus());
        item.setVip(Boolean.TRUE.equals(sticker.getIsVip()));
        // Item count falls back to 1 when null, zero or negative: 0 gives 1, 12 stays 12.
        int itemCount = material.getItemCount() == null ? 1 : material.getItemCount();
        item.setItemCount(itemCount > 0 ? itemCount : 1);
        item.setIconScale(safe(material.getIconScale()));
        item.setBackgroundColor(safe(material.getBackgroundColor()));
        item.setIconPath(iconPath);
        item.setOriginPath(originPath);
        item.setResourceRootUrl(resolveResourceRootUrl(material, remoteFolderPath));

        // Suffixes are looked up by type id in the map built for this call; an unknown id falls
        // back to webp.
        item.setIconItemSuffix(resolveItemSuffix(material.getItemIconType(), resourceSuffixMap));
        item.setOriginItemSuffix(resolveItemSuffix(material.getOriginalType(), resourceSuffixMap));
        item.setZipOriginal(isZipOriginal);
        item.setIs000ItemName(Boolean.TRUE.equals(material.getIs000ItemName()));

        item.setMinVersionCode(sticker.getMinVersionCode());
        return item;
    }

    /**
     * The cover goes through toRemoteHttpUrl, so relative, s3: and absolute forms are all
     * accepted; a cover that converts to empty, such as an s3: path with no key, falls back to
     * icon.webp.
     */
    private String resolveIconPath(Material material, String remoteFolderPath) {
        // 优先使用封面地址，没有时使用资料目录下的 icon.webp。
        String coverHttpUrl = toRemoteHttpUrl(material.getCoverPath());
        if (!TextUtils.isEmpty(coverHttpUrl)) {
            return coverHttpUrl;
        }
        return remoteFolderPath + "/icon.webp";
    }

    /**
     * Without a resource path the folder is RESOURCE_HTTP_ROOT plus "grid/sticker/" plus the
     * internal name. If the last segment contains a dot it is treated as a file name and dropped.
     * Example: "grid/x/pack.zip?v=2" becomes ROOT + "grid/x/pack.zip" and then ROOT + "grid/x";
     * "grid/x/" becomes ROOT + "grid/x".
     */
    private String resolveRemoteFolderPath(Material material, String internalName) {
        String resourceHttpUrl = toRemoteHttpUrl(material.getResourcePath());
        if (TextUtils.isEmpty(resourceHttpUrl)) {
            return RESOURCE_HTTP_ROOT + "grid/" + STICKER_ROOT + internalName;
        }
        String noQuery = stripQuery(resourceHttpUrl);
        if (noQuery.endsWith("/")) {
            noQuery = noQuery.substring(0, noQuery.length() - 1);
        }
        int slash = noQuery.lastIndexOf('/');
        int dot = noQuery.lastIndexOf('.');
        if (dot > slash) {
            return noQuery.substring(0, slash);
        }
        return noQuery;
    }

    /**
     * Unlike the folder path, this keeps the whole resource URL including any file name and strips
     * only trailing slashes. So "grid/x/pack.zip" gives ROOT + "grid/x/pack.zip" here but ROOT +
     * "grid/x" as the folder.
     */
    private String resolveResourceRootUrl(Material material, String remoteFolderPath) {
        String resourceHttpUrl = toRemoteHttpUrl(material.getResourcePath());
        if (!TextUtils.isEmpty(resourceHttpUrl)) {
            return stripTrailingSlash(resourceHttpUrl);
        }
        // resourcePath 为空时使用资料目录。
        return remoteFolderPath;
    }

    /**
     * Returns webp when the id is null, the map is null or empty, or the mapped value is blank
     * after normalising.
     */
    private String resolveItemSuffix(Integer typeId, Map<Integer, String> resourceTypeToSuffix) {
        if (typeId == null || resourceTypeToSuffix == null || resourceTypeToSuffix.isEmpty()) {
            return DEFAULT_ITEM_SUFFIX;
        }
        String fromDirectus = normalizeSuffix(resourceTypeToSuffix.get(typeId));
        if (TextUtils.isEmpty(fromDirectus)) {
            return DEFAULT_ITEM_SUFFIX;
        }
        return fromDirectus;
    }

    /**
     * Starts from the fallback table so ids the server does not list still resolve, and server
     * entries override fallback entries with the same id. For each type the suffix is taken from
     * the extension, then the key, then the name. An exception part-way through keeps the entries
     * already merged.
     */
    private Map<Integer, String> loadResourceTypeSuffixById() {
        Map<Integer, String> result = createFallbackResourceTypeSuffixById();
        try {
            List<ResourceType> resourceTypes = materialService.getResourceTypes();
            if (resourceTypes == null || resourceTypes.isEmpty()) {
                return result;
            }
            for (ResourceType type : resourceTypes) {
                if (type == null || type.getId() == null) {
                    continue;
                }
                String suffix = normalizeSuffix(type.getExtension());
                if (TextUtils.isEmpty(suffix)) {
                    suffix = normalizeSuffix(type.getKey());
                }
                if (TextUtils.isEmpty(suffix)) {
                    suffix = normalizeSuffix(type.getName());
                }
                if (!TextUtils.isEmpty(suffix)) {
                    result.put(type.getId(), suffix);
                }
            }
        } catch (Exception ignored) {
            // 失败时保持本地兜底映射。
        }
        return result;
    }

    /**
     * Local id-to-suffix table used as the base map and as the whole map when resource types
     * cannot be loaded.
     */
    private Map<Integer, String> createFallbackResourceTypeSuffixById() {
        Map<Integer, String> result = new HashMap<>();
        result.put(1, "zip");
        result.put(2, "webp");
        result.put(3, "png");
        result.put(4, "jpg");
        result.put(5, "gif");
        return result;
    }

    /**
     * Trims, lower-cases with Locale.US so casing does not depend on the device locale, and strips
     * every leading dot: " .PNG" gives "png", null gives "".
     */
    private String normalizeSuffix(String value) {
        String result = safe(value).toLowerCase(Locale.US);
        while (result.startsWith(".")) {
            result = result.substring(1);
        }
        return result;
    }

    private String toRemoteHttpUrl(String rawPath) {
        String path = stripQuery(safe(rawPath));
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String lower = path.toLowerCase(Locale.US);
        if (lower.startsWith("https://") || lower.startsWith("http://")) {
            return path;
        }
        if (lower.startsWith("s3:")) {
            String s3Remain = path.substring(3);
            while (s3Remain.startsWith("/")) {
                s3Remain = s3Remain.substring(1);
            }
            int slash = s3Remain.indexOf('/');
            if (slash > 0 && slash < s3Remain.length() - 1) {
                String bucket = s3Remain.substring(0, slash);
                String key = s3Remain.substring(slash + 1);
                return "https://" + bucket + ".s3.us-east-2.amazonaws.com/" + trimLeadingSlash(key);
            }
            return "";
        }

        String key = trimLeadingSlash(path);
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return RESOURCE_HTTP_ROOT + key;
    }

    private String trimLeadingSlash(String path) {
        String value = path;
        while (value.startsWith("/")) {
            value = value.substring(1);
        }
        return value;
    }

    private String stripTrailingSlash(String path) {
        String value = safe(path);
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Cuts at the first "?"; a "#" fragment without a query is kept.
     */
    private String stripQuery(String path) {
        int q = path.indexOf('?');
        if (q >= 0) {
            return path.substring(0, q);
        }
        return path;
    }

    /**
     * Null becomes "" and other values are trimmed, so callers can chain string calls without null
     * checks.
     */
    private String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
