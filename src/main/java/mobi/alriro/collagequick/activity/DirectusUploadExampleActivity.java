/*
 * Android screen that pushes local sticker and background resources into a Directus backend and
 * builds list entries from the stored rows, each action started by its own button. Every action
 * checks that the integration exists, disables the buttons and shows the progress bar. It then
 * runs its network calls on a new thread and returns to the UI thread through runOnUiThread to
 * post progress, a summary and, when items failed, a dialog with a numbered failure report.
 * Material uploads fetch type ids and existing rows once, then update the row with the same
 * internal name or create a new one. The QuickGridSticker and QuickGridBg actions read Materials
 * back and create one entry for each material id not yet listed, while URL helpers rewrite s3 and
 * older https paths into one https form; the last failure report is kept so a long press on the
 * status text can copy it.
 */
package mobi.alriro.collagequick.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import biz.renvania.directuslib.directus.Directus;
import biz.renvania.directuslib.directus.model.Material;
import biz.renvania.directuslib.directus.model.MaterialType;
import biz.renvania.directuslib.directus.model.QuickGridBg;
import biz.renvania.directuslib.directus.model.QuickGridSticker;
import biz.renvania.directuslib.directus.model.ResourceType;
import biz.renvania.directuslib.directus.service.MaterialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.BgIconManager;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.resource.OnLineBannerRes;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.utils.MagazinePuzzleDirectusIntegration;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * Directus 上传示例 Activity
 * 演示如何使用 Directus SDK 上传材质和海报
 */
public class DirectusUploadExampleActivity extends AppCompatActivity {

    private static final String TAG = "DirectusUploadExample";
    /**
     * Material type keys are lower case because resolveMaterialTypeId compares them against the
     * lower-cased key and name of each MaterialType.
     */
    private static final String BACKGROUND_MATERIAL_KEY = "background";
    private static final String STICKER_MATERIAL_KEY = "sticker";
    private static final String BACKGROUND_GROUP_NAME = "background";
    private static final String STICKER_GROUP_NAME = "sticker";
    /**
     * Background uploads resolve this extension once per run, and the resulting id fills both the
     * original type and the item-icon type of every background Material.
     */
    private static final String DEFAULT_RESOURCE_TYPE_EXT = "webp";
    /**
     * Every QuickGridSticker and QuickGridBg row created here starts with this status.
     */
    private static final String DEFAULT_QUICK_GRID_STATUS = "draft";
    /**
     * Used only for the sticker type, when MaterialTypes is refused, empty or has no sticker
     * entry; the background lookup passes no fallback and throws instead.
     */
    private static final int FALLBACK_STICKER_MATERIAL_TYPE_ID = 1;
    /**
     * The legacy prefix is the start of the target prefix, so replaceLegacyHttpsResourcePrefix
     * must check for the target first, or an already rewritten URL would get the host suffix
     * twice.
     */
    private static final String LEGACY_HTTPS_RESOURCE_PREFIX = "https://sample-assets";
    private static final String TARGET_HTTPS_RESOURCE_PREFIX = "https://sample-assets.s3.us-east-2.amazonaws.com";
    /**
     * Appended after the bucket name when an s3 path is turned into a virtual-host https URL.
     */
    private static final String AWS_S3_VIRTUAL_HOST_SUFFIX = ".s3.us-east-2.amazonaws.com";
    private static final String S3_PROTOCOL_PREFIX = "s3:";
    private static final String S3_PROTOCOL_WITH_SLASH_PREFIX = "s3://";
    private static final String HTTPS_PROTOCOL_WITH_SLASH_PREFIX = "https://";
    /**
     * Sticker resource paths are this prefix plus the internal name, converted to https
     * afterwards.
     */
    private static final String S3_RESOURCE_PREFIX = "s3://sample-assets/grid/sticker/";

    /**
     * Stays null when the constructor in initializeDirectus throws, and every action stops at its
     * null check in that case.
     */
    private MagazinePuzzleDirectusIntegration integration;
    private Button btnUploadAll;
    private Button btnUploadSingle;
    private Button btnUploadBackground;
    private Button btnSyncQuickGridSticker;
    private Button btnSyncQuickGridBg;
    private Button btnFixMaterialResourcePath;
    private ProgressBar progressBar;
    private TextView tvStatus;
    /**
     * Empty means no failure report is kept. Each run clears it, and it is set again only when
     * that run ends with failures.
     */
    private String lastFailureReport = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directus_upload_example);

        // The views must be bound before initializeDirectus, because that method writes to
        // tvStatus at once.
        initializeUI();
        initializeDirectus();
    }

    private void initializeUI() {
        btnUploadAll = findViewById(R.id.btn_upload_all);
        btnUploadSingle = findViewById(R.id.btn_upload_single);
        btnUploadBackground = findViewById(R.id.btn_upload_background);
        btnSyncQuickGridSticker = findViewById(R.id.btn_sync_quick_grid_sticker);
        btnSyncQuickGridBg = findViewById(R.id.btn_sync_quick_grid_bg);
        // Looked up by resource name so that a layout without this button still works; the null
        // checks below and in setUIEnabled depend on that.
        btnFixMaterialResourcePath = findOptionalButtonByName("btn_fix_material_resource_path");
        progressBar = findViewById(R.id.progress_bar);
        tvStatus = findViewById(R.id.tv_status);

        btnUploadAll.setOnClickListener(v -> uploadAllPosters());
        // The single-upload button is wired to the sticker material sync, and its label is
        // replaced below to match.
        btnUploadSingle.setOnClickListener(v -> uploadAllStickerMaterials());
        btnUploadBackground.setOnClickListener(v -> uploadAllBackgroundMaterials());
        btnSyncQuickGridSticker.setOnClickListener(v -> syncAllMaterialsToQuickGridStickers());
        btnSyncQuickGridBg.setOnClickListener(v -> syncBackgroundMaterialsToQuickGridBg());
        if (btnFixMaterialResourcePath != null) {
            btnFixMaterialResourcePath.setOnClickListener(v -> fixAllMaterialResourcePaths());
        }

        // Labels set here override whatever text the layout gives these buttons.
        btnUploadSingle.setText("一键上传 Sticker Materials");
        btnUploadBackground.setText("一键上传 Background Materials");
        btnSyncQuickGridSticker.setText("一键生成 QuickGridSticker");
        btnSyncQuickGridBg.setText("一键生成 QuickGridBg");
        if (btnFixMaterialResourcePath != null) {
            btnFixMaterialResourcePath.setText("修正 Materials 的 resource_path");
        }
        // A long press copies the report of the most recent run that had failures. Both branches
        // return true so the event counts as handled.
        tvStatus.setOnLongClickListener(v -> {
            if (lastFailureReport.isEmpty()) {
                Toast.makeText(this, "当前没有失败明细", Toast.LENGTH_SHORT).show();
                return true;
            }
            copyTextToClipboard("sticker_material_sync_errors", lastFailureReport);
            Toast.makeText(this, "失败明细已复制", Toast.LENGTH_SHORT).show();
            return true;
        });
    }

    private void initializeDirectus() {
        // Any exception from the constructor leaves integration null, so later clicks only show
        // the prompt to initialize instead of running.
        try {
            // 创建 Directus 集成实例
            integration = new MagazinePuzzleDirectusIntegration(
                    this,
                    "https://cms.example/"
            );

            updateStatus("Directus 已初始化");
            Log.d(TAG, "Directus 初始化成功");
        } catch (Exception e) {
            updateStatus("初始化失败: " + e.getMessage());
            Log.e(TAG, "初始化失败", e);
        }
    }

    /**
     * 上传所有海报
     */
    private void uploadAllPosters() {
        if (integration == null) {
            updateStatus("请先初始化 Directus");
            return;
        }

        updateStatus("正在上传所有海报...");
        setUIEnabled(false);
        showProgress(true);

        // The upload runs off the main thread. Both outcomes restore the buttons and hide the
        // progress bar on the UI thread.
        new Thread(() -> {
            try {
                // 上传所有海报
                integration.uploadAllPuzzles();

                runOnUiThread(() -> {
                    updateStatus("所有海报上传完成");
                    setUIEnabled(true);
                    showProgress(false);
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    updateStatus("上传失败: " + e.getMessage());
                    setUIEnabled(true);
                    showProgress(false);
                    Log.e(TAG, "上传失败", e);
                });
            }
        }).start();
    }

    /**
     * 上传所有贴纸素材
     */
    private void uploadAllStickerMaterials() {
        // Sticker-only mode: the background list stays empty and its loop is never entered.
        uploadMaterials(true, false);
    }

    /**
     * 上传所有背景素材
     */
    private void uploadAllBackgroundMaterials() {
        uploadMaterials(false, true);
    }

    /**
     * Shared worker for both material uploads. The flags choose which local lists are read; a kind
     * that is not requested contributes an empty list, no type lookup and no loop iterations.
     */
    private void uploadMaterials(boolean includeStickerMaterials, boolean includeBackgroundMaterials) {
        if (integration == null) {
            updateStatus("请先初始化 Directus");
            return;
        }

        // Builds the label for status texts, for example (true, false) gives "Sticker" and (false,
        // true) gives "Background".
        String modeName = includeStickerMaterials && includeBackgroundMaterials
                ? "Sticker + Background"
                : (includeStickerMaterials ? "Sticker" : "Background");
        updateStatus("正在同步 " + modeName + " Materials...");
        setUIEnabled(false);
        showProgress(true);

        new Thread(() -> {
            try {
                Directus directus = integration.getDirectus();
                MaterialService materialService = directus.getMaterialService();

                // Lists that are not requested are empty, so the totals and sort offsets below
                // need no extra branches.
                List<WBImageRes> stickerMaterialList = includeStickerMaterials
                        ? NewStickerMenuManger.getInstance(DirectusUploadExampleActivity.this).getList()
                        : new ArrayList<>();
                List<OnLineBgImageRes> backgroundMaterialList = includeBackgroundMaterials
                        ? loadOnlineBackgroundResources()
                        : new ArrayList<>();
                // The sticker manager list may be null, so it is tested here and at every later
                // use. The background loader always returns a list.
                boolean hasStickers = !(stickerMaterialList == null || stickerMaterialList.isEmpty());
                boolean hasBackgrounds = !backgroundMaterialList.isEmpty();
                // Stops the run when a requested kind has nothing to send, before any type lookup
                // is made.
                if ((includeStickerMaterials && !hasStickers) || (includeBackgroundMaterials && !hasBackgrounds)) {
                    runOnUiThread(() -> {
                        String message;
                        if (includeStickerMaterials && includeBackgroundMaterials) {
                            message = "没有可上传的 Sticker 或 Background 资源";
                        } else if (includeStickerMaterials) {
                            message = "没有可上传的 Sticker 资源";
                        } else {
                            message = "没有可上传的 Background 资源";
                        }
                        updateStatus(message);
                        setUIEnabled(true);
                        showProgress(false);
                    });
                    return;
                }

                // -1 marks a type id that this mode does not need; the loop that would put it into
                // a payload is not entered.
                int stickerMaterialTypeId = includeStickerMaterials
                        ? resolveStickerMaterialTypeId(materialService)
                        : -1;
                int backgroundMaterialTypeId = includeBackgroundMaterials
                        ? resolveBackgroundMaterialTypeId(materialService)
                        : -1;
                // Resource type ids, material type ids and existing rows are fetched once per run,
                // so each item afterwards costs only one create or update call.
                Map<String, Integer> resourceTypeIdMap = loadResourceTypeIdMap(materialService);
                // Throws if the map has no webp entry, and that ends the whole run through the
                // outer catch.
                Integer zipOriginalResourceTypeId = resolveResourceTypeId(resourceTypeIdMap, DEFAULT_RESOURCE_TYPE_EXT);
                // This lookup decides, by internal name, whether each resource updates an existing
                // row or creates a new one.
                Map<String, Material> existingMaterialsByInternalName = loadExistingMaterialsByInternalName(materialService);

                int createCount = 0;
                int updateCount = 0;
                int skipCount = 0;
                // Cleared before the loops, and filled again only if this run ends with failures.
                lastFailureReport = "";
                List<String> failedItems = new ArrayList<>();
                // Counts every entry, skipped ones included. With 10 stickers and no backgrounds,
                // the fourth entry shows 4/10.
                int total = (stickerMaterialList == null ? 0 : stickerMaterialList.size()) + backgroundMaterialList.size();
                int progress = 0;

                for (int index = 0; includeStickerMaterials && stickerMaterialList != null && index < stickerMaterialList.size(); index++) {
                    WBImageRes wbRes = stickerMaterialList.get(index);
                    progress++;

                    // Only online banner resources carry the URLs and suffixes the payload needs.
                    // Other entries count as skipped.
                    if (!(wbRes instanceof OnLineBannerRes)) {
                        skipCount++;
                        int currentProgress = progress;
                        runOnUiThread(() -> updateStatus("素材同步中: " + currentProgress + "/" + total
                                + " (Sticker)"));
                        continue;
                    }

                    OnLineBannerRes bannerRes = (OnLineBannerRes) wbRes;
                    String internalName = safeText(bannerRes.getName());
                    // An empty name cannot be matched against existing rows, so the entry is
                    // skipped without a request.
                    if (internalName.isEmpty()) {
                        skipCount++;
                        continue;
                    }

                    int currentIndex = index;
                    int currentProgress = progress;
                    // Sort follows the 1-based position in the manager list, skipped entries
                    // included, so index 4 gets sort 5.
                    int sort = currentIndex + 1;

                    try {
                        Material payload = buildMaterialPayload(
                                bannerRes,
                                sort,
                                stickerMaterialTypeId,
                                resourceTypeIdMap
                        );
                        Material existingMaterial = existingMaterialsByInternalName.get(internalName);

                        // An existing row counts only when it has a non-empty id. Otherwise a new
                        // row is created.
                        if (existingMaterial != null && existingMaterial.getId() != null && !existingMaterial.getId().isEmpty()) {
                            materialService.updateMaterial(existingMaterial.getId(), payload);
                            updateCount++;
                        } else {
                            Material createdMaterial = materialService.createMaterial(payload);
                            createCount++;
                            // Storing the created row means a later resource with the same
                            // internal name updates it instead of creating a second row.
                            if (createdMaterial != null) {
                                existingMaterialsByInternalName.put(internalName, createdMaterial);
                            }
                        }
                    } catch (Exception singleError) {
                        // A failure of one item is recorded and the loop goes on. The item is
                        // counted both as skipped and in the failure list.
                        skipCount++;
                        String failedInfo = internalName + " -> " + singleError.getMessage();
                        failedItems.add(failedInfo);
                        Log.e(TAG, "上传单个 Material 失败: " + failedInfo, singleError);
                    }

                    // Progress is posted after each handled sticker, whether it succeeded or
                    // failed.
                    runOnUiThread(() -> updateStatus("素材同步中: " + currentProgress + "/" + total
                            + " (Sticker)"));
                }

                for (int index = 0; includeBackgroundMaterials && index < backgroundMaterialList.size(); index++) {
                    OnLineBgImageRes bgRes = backgroundMaterialList.get(index);
                    progress++;

                    String internalName = safeText(bgRes.getName());
                    if (internalName.isEmpty()) {
                        skipCount++;
                        int currentProgress = progress;
                        runOnUiThread(() -> updateStatus("素材同步中: " + currentProgress + "/" + total
                                + " (Background)"));
                        continue;
                    }

                    int currentIndex = index;
                    int currentProgress = progress;
                    // Background sort continues after the sticker positions: with 20 stickers,
                    // background index 0 gets 21. In background-only mode the sticker list is
                    // empty, so sort starts at 1.
                    int sort = (stickerMaterialList == null ? 0 : stickerMaterialList.size()) + currentIndex + 1;

                    try {
                        Material payload = buildBackgroundMaterialPayload(
                                bgRes,
                                sort,
                                backgroundMaterialTypeId,
                                zipOriginalResourceTypeId
                        );
                        Material existingMaterial = existingMaterialsByInternalName.get(internalName);

                        if (existingMaterial != null && existingMaterial.getId() != null && !existingMaterial.getId().isEmpty()) {
                            materialService.updateMaterial(existingMaterial.getId(), payload);
                            updateCount++;
                        } else {
                            Material createdMaterial = materialService.createMaterial(payload);
                            createCount++;
                            if (createdMaterial != null) {
                                existingMaterialsByInternalName.put(internalName, createdMaterial);
                            }
                        }
                    } catch (Exception singleError) {
                        skipCount++;
                        String failedInfo = internalName + " -> " + singleError.getMessage();
                        failedItems.add(failedInfo);
                        Log.e(TAG, "上传单个 Background Material 失败: " + failedInfo, singleError);
                    }

                    runOnUiThread(() -> updateStatus("素材同步中: " + currentProgress + "/" + total
                            + " (Background)"));
                }

                // Copies are taken into final locals because the UI lambda cannot capture the loop
                // counters, which change.
                final int createdCount = createCount;
                final int updatedCount = updateCount;
                final int skippedCount = skipCount;
                runOnUiThread(() -> {
                    String summary = modeName + " 同步完成, 新增: " + createdCount
                            + ", 更新: " + updatedCount
                            + ", 跳过: " + skippedCount;
                    // The failure count is appended only when something failed, so a clean run
                    // shows just new, updated and skipped.
                    if (!failedItems.isEmpty()) {
                        summary += "，失败: " + failedItems.size();
                    }
                    updateStatus(summary);
                    // Uses the default title. An empty report shows no dialog and leaves the field
                    // as it was cleared above.
                    String failureReport = buildFailureReport(failedItems);
                    if (!failureReport.isEmpty()) {
                        lastFailureReport = failureReport;
                        showFailureDialog(failureReport);
                    }
                    setUIEnabled(true);
                    showProgress(false);
                });
            } catch (Exception e) {
                // Errors outside the per-item try, such as type lookups or list reads, end the run
                // here, and the counts gathered so far are not shown.
                runOnUiThread(() -> {
                    updateStatus(modeName + " 同步失败: " + e.getMessage());
                    setUIEnabled(true);
                    showProgress(false);
                    Log.e(TAG, modeName + " 同步失败", e);
                });
            }
        }).start();
    }

    /**
     * 根据贴纸资源构建 Material 数据
     */
    private Material buildMaterialPayload(
            OnLineBannerRes sourceData,
            int sort,
            int stickerMaterialTypeId,
            Map<String, Integer> resourceTypeIdMap
    ) {
        // Builds one sticker Material from a banner resource. The extensions decide the type ids
        // through the resource type map, and the internal name serves as both the matching key and
        // the display name.
        String internalName = safeText(sourceData.getName());
        // The cover URL gets only the s3-to-https rewrite, not the legacy prefix rewrite that
        // background paths get.
        String iconUrl = replaceS3ProtocolWithHttps(safeText(sourceData.getIconUrl()));
        String originUrl = safeText(sourceData.getOriginUrl());

        // The declared suffix wins. The URL extension is used only when no suffix is set, so an
        // empty suffix and a URL ending in icon.png?v=2 give png.
        String iconItemExt = normalizeExtension(safeText(sourceData.getIconItemSuffix()));
        if (iconItemExt.isEmpty()) {
            iconItemExt = extractExtension(iconUrl);
        }

        String originalExt = normalizeExtension(safeText(sourceData.getOriginItemSuffix()));
        if (originalExt.isEmpty()) {
            originalExt = extractExtension(originUrl);
        }
        // Either call throws when the extension is unknown and the map has no webp entry. The
        // caller records that as a failure of this item.
        Integer itemIconTypeId = resolveResourceTypeId(resourceTypeIdMap, iconItemExt);
        Integer originalTypeId = resolveResourceTypeId(resourceTypeIdMap, originalExt);

        Material payload = new Material();
        payload.setSort(sort);
        payload.setInternalName(internalName);
        payload.setDisplayName(internalName);
        payload.setDescription("auto-sync from NewStickerMenuManger");
        payload.setCoverPath(iconUrl);
        // Built from the s3 sticker prefix and then converted, so an internal name cat becomes the
        // https form of the bucket with the key grid/sticker/cat.
        payload.setResourcePath(replaceS3ProtocolWithHttps(S3_RESOURCE_PREFIX + internalName));
        payload.setVersion(1);
        payload.setDeleted(false);
        payload.setHidden(false);
        payload.setMaterialType(stickerMaterialTypeId);
        payload.setIsGroup(true);
        payload.setItemCount(sourceData.getItemCount());
        payload.setOriginalType(originalTypeId);
        payload.setItemIconType(itemIconTypeId);
        // With a non-null source, the resource's own zip flag decides.
        payload.setIsZipOriginal(resolveIsZipOriginal(sourceData, originUrl));
        // The scale is stored as its text form.
        payload.setIconScale(String.valueOf(sourceData.getScale()));
        payload.setGroupName(STICKER_GROUP_NAME);
        // A color of 0 writes no value. Otherwise the alpha byte is dropped, so 0xFF112233 becomes
        // #112233.
        int bgColor = sourceData.getBackgroundColor();
        if (bgColor != 0) {
            payload.setBackgroundColor(String.format(Locale.US, "#%06X", (0xFFFFFF & bgColor)));
        }
        return payload;
    }

    private Material buildBackgroundMaterialPayload(
            OnLineBgImageRes sourceData,
            int sort,
            int backgroundMaterialTypeId,
            Integer zipOriginalResourceTypeId
    ) {
        String internalName = safeText(sourceData.getName());
        // Background cover paths go through both rewrites: s3 to https, then the legacy https
        // prefix.
        String iconUrl = normalizeResourcePath(safeText(sourceData.getIconUrl()));
        // The resource path is the folder that holds the original file, not the file itself.
        String resourcePath = deriveBackgroundResourceRoot(sourceData, internalName);

        Material payload = new Material();
        payload.setSort(sort);
        payload.setInternalName(internalName);
        payload.setDisplayName(internalName);
        // The description only records the resource's isImage flag, as text such as isImage=true.
        payload.setDescription("isImage=" + sourceData.isImage());
        payload.setCoverPath(iconUrl);
        payload.setResourcePath(resourcePath);
        payload.setVersion(1);
        payload.setDeleted(false);
        payload.setHidden(false);
        payload.setMaterialType(backgroundMaterialTypeId);
        payload.setIsGroup(true);
        // The item count is at least 1, so a source that reports 0 items is stored as 1.
        payload.setItemCount(Math.max(1, sourceData.getItemCount()));
        // Every background Material uses the same webp-derived type id for its original and for
        // its item icon.
        payload.setOriginalType(zipOriginalResourceTypeId);
        payload.setItemIconType(zipOriginalResourceTypeId);
        // Background originals are always marked as zip, whatever the origin URL ends with.
        payload.setIsZipOriginal(true);
        payload.setGroupName(BACKGROUND_GROUP_NAME);
        return payload;
    }

    private QuickGridSticker buildQuickGridStickerPayload(Material material, int sort) {
        // New entries have no downloads and no VIP or new flags. Only sort and material id differ
        // between them.
        QuickGridSticker payload = new QuickGridSticker();
        payload.setSort(sort);
        payload.setMaterial(material.getId());
        payload.setStatus(DEFAULT_QUICK_GRID_STATUS);
        payload.setDownloadCount(0L);
        payload.setIsVip(false);
        payload.setIsNew(false);
        return payload;
    }

    private QuickGridBg buildQuickGridBgPayload(Material material, int sort) {
        // Same defaults as the sticker entry, for the QuickGridBg collection.
        QuickGridBg payload = new QuickGridBg();
        payload.setSort(sort);
        payload.setMaterial(material.getId());
        payload.setStatus(DEFAULT_QUICK_GRID_STATUS);
        payload.setDownloadCount(0L);
        payload.setIsVip(false);
        payload.setIsNew(false);
        return payload;
    }

    private Map<String, Material> loadExistingMaterialsByInternalName(MaterialService materialService)
            throws Exception {
        List<Material> existingMaterials;
        try {
            // If the read is refused with a forbidden error, an empty map is returned, so every
            // item is created. Any other error propagates and ends the run.
            existingMaterials = materialService.getMaterials();
        } catch (Exception e) {
            if (isPermissionForbidden(e)) {
                Log.w(TAG, "Materials 列表读取被拒绝，将走仅创建模式（无法预判更新）");
                return new HashMap<>();
            }
            throw e;
        }

        Map<String, Material> mapping = new HashMap<>();
        if (existingMaterials == null) {
            return mapping;
        }

        // Null rows and rows with a blank internal name are left out. When two rows share a name,
        // the later one in the list wins.
        for (Material material : existingMaterials) {
            if (material == null) {
                continue;
            }
            String internalName = safeText(material.getInternalName());
            if (internalName.isEmpty()) {
                continue;
            }
            mapping.put(internalName, material);
        }
        return mapping;
    }

    private Map<String, QuickGridSticker> loadExistingQuickGridByMaterial(MaterialService materialService)
            throws Exception {
        List<QuickGridSticker> existingStickers;
        try {
            // Same refusal rule as for Materials. Keyed by material id, so the sync can skip
            // materials that already have an entry.
            existingStickers = materialService.getQuickGridStickers();
        } catch (Exception e) {
            if (isPermissionForbidden(e)) {
                Log.w(TAG, "QuickGridSticker 列表读取被拒绝，将走仅创建模式（无法预判重复）");
                return new HashMap<>();
            }
            throw e;
        }

        Map<String, QuickGridSticker> mapping = new HashMap<>();
        if (existingStickers == null) {
            return mapping;
        }

        for (QuickGridSticker sticker : existingStickers) {
            if (sticker == null) {
                continue;
            }
            // Entries without a material id cannot be matched and are ignored. Duplicates keep the
            // last entry.
            String materialId = safeText(sticker.getMaterial());
            if (materialId.isEmpty()) {
                continue;
            }
            mapping.put(materialId, sticker);
        }
        return mapping;
    }

    private Map<String, QuickGridBg> loadExistingQuickGridBgByMaterial(MaterialService materialService)
            throws Exception {
        List<QuickGridBg> existingBgItems;
        try {
            // Same pattern for QuickGridBg: a forbidden error gives an empty map, and other errors
            // propagate.
            existingBgItems = materialService.getQuickGridBgs();
        } catch (Exception e) {
            if (isPermissionForbidden(e)) {
                Log.w(TAG, "QuickGridBG 列表读取被拒绝，将走仅创建模式（无法预判重复）");
                return new HashMap<>();
            }
            throw e;
        }

        Map<String, QuickGridBg> mapping = new HashMap<>();
        if (existingBgItems == null) {
            return mapping;
        }

        for (QuickGridBg item : existingBgItems) {
            if (item == null) {
                continue;
            }
            String materialId = safeText(item.getMaterial());
            if (materialId.isEmpty()) {
                continue;
            }
            mapping.put(materialId, item);
        }
        return mapping;
    }

    /**
     * Builds a table from a normalized extension token to a ResourceType id. The local fallback
     * table is used when the server list is refused, null, or yields no usable token.
     */
    private Map<String, Integer> loadResourceTypeIdMap(MaterialService materialService) throws Exception {
        Map<String, Integer> idMap = new HashMap<>();
        List<ResourceType> resourceTypes;
        try {
            resourceTypes = materialService.getResourceTypes();
        } catch (Exception e) {
            if (isPermissionForbidden(e)) {
                Log.w(TAG, "ResourceTypes 读取被拒绝，使用本地兜底扩展名映射");
                return createFallbackResourceTypeIdMap();
            }
            throw e;
        }
        if (resourceTypes == null) {
            return createFallbackResourceTypeIdMap();
        }

        for (ResourceType type : resourceTypes) {
            if (type == null || type.getId() == null) {
                continue;
            }
            // Each type is indexed by extension, key and name, so a lookup of png matches
            // whichever field holds it. A later type with the same token overwrites the earlier
            // one.
            putExtMapping(idMap, type.getExtension(), type.getId());
            putExtMapping(idMap, type.getKey(), type.getId());
            putExtMapping(idMap, type.getName(), type.getId());
        }
        if (idMap.isEmpty()) {
            return createFallbackResourceTypeIdMap();
        }
        return idMap;
    }

    /**
     * Local extension-to-id table; jpg and jpeg share one id.
     */
    private Map<String, Integer> createFallbackResourceTypeIdMap() {
        Map<String, Integer> fallback = new HashMap<>();
        fallback.put("zip", 1);
        fallback.put("webp", 2);
        fallback.put("png", 3);
        fallback.put("jpg", 4);
        fallback.put("jpeg", 4);
        fallback.put("gif", 5);
        return fallback;
    }

    /**
     * Walks the background manager by index and keeps only online image resources. An empty
     * manager gives an empty list, which uploadMaterials reports as nothing to upload.
     */
    private List<OnLineBgImageRes> loadOnlineBackgroundResources() {
        List<OnLineBgImageRes> result = new ArrayList<>();
        BgIconManager bgIconManager = BgIconManager.getInstance(this);
        int count = bgIconManager.getCount();
        for (int i = 0; i < count; i++) {
            WBRes res = bgIconManager.getRes(i);
            if (res instanceof OnLineBgImageRes) {
                result.add((OnLineBgImageRes) res);
            }
        }
        return result;
    }

    private void putExtMapping(Map<String, Integer> map, String key, Integer typeId) {
        // Tokens that are blank, or made only of dots, normalize to empty and are not stored.
        String normalized = normalizeExtension(key);
        if (!normalized.isEmpty()) {
            map.put(normalized, typeId);
        }
    }

    /**
     * 按扩展名解析 ResourceType ID，zip 优先映射为 webp，未匹配时回退到 webp
     */
    private Integer resolveResourceTypeId(Map<String, Integer> resourceTypeIdMap, String extension) {
        // Examples: zip with a webp entry returns the webp id; zip without one looks up zip
        // itself; png with an entry returns its own id; an unknown extension returns the webp id
        // with a warning; with no webp entry, an unmatched extension throws IllegalStateException.
        String ext = normalizeExtension(extension);
        if ("zip".equals(ext)) {
            Integer webpId = resourceTypeIdMap.get("webp");
            if (webpId != null) return webpId;
        }
        Integer typeId = resourceTypeIdMap.get(ext);
        if (typeId != null) {
            return typeId;
        }

        Integer fallbackTypeId = resourceTypeIdMap.get("webp");
        if (fallbackTypeId != null) {
            Log.w(TAG, "ResourceTypes 未匹配扩展名 " + extension + "，默认回退到 webp");
            return fallbackTypeId;
        }
        throw new IllegalStateException("ResourceTypes 未匹配到扩展名: " + extension + " (normalized=" + ext + ")");
    }

    private int resolveStickerMaterialTypeId(MaterialService materialService) throws Exception {
        // The sticker type has a fallback id, so this lookup never throws for a refused, empty or
        // unmatched type list.
        return resolveMaterialTypeId(materialService, STICKER_MATERIAL_KEY, FALLBACK_STICKER_MATERIAL_TYPE_ID);
    }

    private int resolveBackgroundMaterialTypeId(MaterialService materialService) throws Exception {
        // No fallback is passed, so every way of failing to find the background type ends in an
        // exception.
        return resolveMaterialTypeId(materialService, BACKGROUND_MATERIAL_KEY, null);
    }

    /**
     * Looks up the id of the MaterialType whose key or name equals targetKey. When no usable match
     * is found, it returns fallbackTypeId, or throws IllegalStateException when that is null.
     */
    private int resolveMaterialTypeId(MaterialService materialService, String targetKey, Integer fallbackTypeId) throws Exception {
        List<MaterialType> materialTypes;
        try {
            materialTypes = materialService.getMaterialTypes();
        } catch (Exception e) {
            // Only a forbidden error may use the fallback. Any other error from the read is
            // rethrown unchanged.
            if (isPermissionForbidden(e)) {
                if (fallbackTypeId != null) {
                    Log.w(TAG, "MaterialTypes 读取被拒绝，使用兜底类型ID=" + fallbackTypeId + ", key=" + targetKey);
                    return fallbackTypeId;
                }
                throw new IllegalStateException("MaterialTypes 读取被拒绝，无法获取 material_type=" + targetKey, e);
            }
            throw e;
        }
        if (materialTypes == null || materialTypes.isEmpty()) {
            if (fallbackTypeId != null) {
                Log.w(TAG, "MaterialTypes 为空，使用兜底类型ID=" + fallbackTypeId + ", key=" + targetKey);
                return fallbackTypeId;
            }
            throw new IllegalStateException("MaterialTypes 为空，无法获取 material_type=" + targetKey);
        }

        for (MaterialType materialType : materialTypes) {
            if (materialType == null) {
                continue;
            }
            // Key and name are trimmed and lower-cased, so a type named "Sticker " still matches
            // sticker.
            String typeKey = safeText(materialType.getKey()).toLowerCase(Locale.US);
            String typeName = safeText(materialType.getName()).toLowerCase(Locale.US);
            if (targetKey.equals(typeKey) || targetKey.equals(typeName)) {
                Integer matchedTypeId = materialType.getId();
                if (matchedTypeId != null) {
                    return matchedTypeId;
                }
                // A match without an id ends the search, so later types with the same key are not
                // considered and the fallback or exception applies.
                break;
            }
        }

        if (fallbackTypeId != null) {
            Log.w(TAG, "未找到 key/name=" + targetKey + " 的 MaterialType，使用兜底ID=" + fallbackTypeId);
            return fallbackTypeId;
        }
        throw new IllegalStateException("未找到 key/name=" + targetKey + " 的 MaterialType");
    }

    private boolean isPermissionForbidden(Exception exception) {
        // Detects a refused request only from the exception message, case-insensitively, by the
        // word forbidden or the digits 403 anywhere in it. A null message counts as not forbidden.
        if (exception == null || exception.getMessage() == null) {
            return false;
        }
        String message = exception.getMessage().toLowerCase(Locale.US);
        return message.contains("forbidden") || message.contains("403");
    }

    private boolean resolveIsZipOriginal(OnLineBannerRes sourceData, String originUrl) {
        if (sourceData != null) {
            return sourceData.isZipOriginal();
        }
        // The URL ending in .zip, in any case, is consulted only when the source is null.
        return safeText(originUrl).toLowerCase(Locale.US).endsWith(".zip");
    }

    private String normalizeExtension(String extension) {
        // Trims, lower-cases and strips every leading dot, so " ..PNG" becomes png and null
        // becomes empty.
        String ext = safeText(extension).toLowerCase(Locale.US);
        while (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return ext;
    }

    private String extractExtension(String url) {
        String safeUrl = safeText(url);
        // The query is cut off first, then the text after the last dot is taken: a/b.webp?x=1
        // gives webp, while a/b. or a path with no dot gives empty.
        int queryIndex = safeUrl.indexOf('?');
        if (queryIndex >= 0) {
            safeUrl = safeUrl.substring(0, queryIndex);
        }
        int lastDot = safeUrl.lastIndexOf('.');
        if (lastDot < 0 || lastDot == safeUrl.length() - 1) {
            return "";
        }
        return safeUrl.substring(lastDot + 1);
    }

    private String safeText(String text) {
        // Null becomes empty and other text is trimmed, which lets every helper that calls this
        // accept null input.
        return text == null ? "" : text.trim();
    }

    private String deriveBackgroundResourceRoot(OnLineBgImageRes sourceData, String internalName) {
        // The origin URL is normalized first, so the folder returned is already in https form.
        String originUrl = normalizeResourcePath(safeText(sourceData.getOriginUrl()));
        String lowerOrigin = originUrl.toLowerCase(Locale.US);
        // A path ending in /original.zip, in any case, loses that file part: .../bg1/original.zip
        // gives .../bg1.
        if (lowerOrigin.endsWith("/original.zip")) {
            return originUrl.substring(0, originUrl.length() - "/original.zip".length());
        }
        if (!originUrl.isEmpty()) {
            int lastSlash = originUrl.lastIndexOf('/');
            if (lastSlash > "https://".length()) {
                return originUrl.substring(0, lastSlash);
            }
        }
        // With no usable origin URL, the folder is built from the target prefix, grid/background
        // and the internal name.
        return TARGET_HTTPS_RESOURCE_PREFIX + "/grid/background/" + internalName;
    }

    private String normalizeResourcePath(String resourcePath) {
        String normalized = safeText(resourcePath);
        // The s3 form is converted first, so the legacy prefix step then sees an https URL that
        // may already carry the target host.
        normalized = replaceS3ProtocolWithHttps(normalized);
        normalized = replaceLegacyHttpsResourcePrefix(normalized);
        return normalized;
    }

    private String replaceS3ProtocolWithHttps(String resourcePath) {
        String normalized = safeText(resourcePath);
        String lowerCase = normalized.toLowerCase(Locale.US);
        // The check ignores case. Anything that does not start with s3: is returned trimmed but
        // otherwise unchanged.
        if (!lowerCase.startsWith(S3_PROTOCOL_PREFIX)) {
            return normalized;
        }

        String withoutProtocol;
        if (lowerCase.startsWith(S3_PROTOCOL_WITH_SLASH_PREFIX)) {
            withoutProtocol = normalized.substring(S3_PROTOCOL_WITH_SLASH_PREFIX.length());
        } else {
            withoutProtocol = normalized.substring(S3_PROTOCOL_PREFIX.length());
            while (withoutProtocol.startsWith("/")) {
                withoutProtocol = withoutProtocol.substring(1);
            }
        }

        int slashIndex = withoutProtocol.indexOf('/');
        String bucket = slashIndex >= 0 ? withoutProtocol.substring(0, slashIndex) : withoutProtocol;
        String objectKey = slashIndex >= 0 ? withoutProtocol.substring(slashIndex + 1) : "";
        if (bucket.isEmpty()) {
            Log.w(TAG, "无效的 S3 resource_path，保持原值: " + normalized);
            return normalized;
        }

        StringBuilder httpsResourcePath = new StringBuilder();
        httpsResourcePath.append(HTTPS_PROTOCOL_WITH_SLASH_PREFIX)
                .append(bucket)
                .append(AWS_S3_VIRTUAL_HOST_SUFFIX);
        if (!objectKey.isEmpty()) {
            httpsResourcePath.append('/').append(objectKey);
        }
        return httpsResourcePath.toString();
    }

    private String replaceLegacyHttpsResourcePrefix(String url) {
        String normalized = safeText(url);
        // A URL that already contains the target prefix is returned as is; this check must come
        // first because the legacy prefix is contained in the target.
        if (normalized.isEmpty() || normalized.contains(TARGET_HTTPS_RESOURCE_PREFIX)) {
            return normalized;
        }
        if (normalized.contains(LEGACY_HTTPS_RESOURCE_PREFIX)) {
            // Every occurrence of the legacy prefix is replaced, not only a leading one.
            return normalized.replace(LEGACY_HTTPS_RESOURCE_PREFIX, TARGET_HTTPS_RESOURCE_PREFIX);
        }
        return normalized;
    }

    private Button findOptionalButtonByName(String name) {
        // getIdentifier returns 0 when no id of that name exists in the package. A view of another
        // type also yields null.
        int id = getResources().getIdentifier(name, "id", getPackageName());
        if (id == 0) {
            return null;
        }
        android.view.View view = findViewById(id);
        return view instanceof Button ? (Button) view : null;
    }

    private void updateStatus(String message) {
        // The update is posted to the UI thread, so worker threads may call this directly. Every
        // message is also logged.
        runOnUiThread(() -> {
            tvStatus.setText(message);
            Log.d(TAG, message);
        });
    }

    private void setUIEnabled(boolean enabled) {
        // Touches views, so it must run on the UI thread. The calls shown are either in click
        // handlers or inside runOnUiThread.
        btnUploadAll.setEnabled(enabled);
        btnUploadSingle.setEnabled(enabled);
        btnUploadBackground.setEnabled(enabled);
        btnSyncQuickGridSticker.setEnabled(enabled);
        btnSyncQuickGridBg.setEnabled(enabled);
        if (btnFixMaterialResourcePath != null) {
            btnFixMaterialResourcePath.setEnabled(enabled);
        }
    }

    private void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void fixAllMaterialResourcePaths() {
        if (integration == null) {
            updateStatus("请先初始化 Directus");
            return;
        }

        updateStatus("正在检查 Materials 的 resource_path...");
        setUIEnabled(false);
        showProgress(true);

        new Thread(() -> {
            try {
                MaterialService materialService = integration.getDirectus().getMaterialService();
                // Unlike the upload path, a forbidden error here gets no special handling and ends
                // in the outer catch.
                List<Material> materials = materialService.getMaterials();
                if (materials == null || materials.isEmpty()) {
                    runOnUiThread(() -> {
                        updateStatus("Materials 表中没有可处理的数据");
                        setUIEnabled(true);
                        showProgress(false);
                    });
                    return;
                }

                lastFailureReport = "";
                List<String> fixFailures = new ArrayList<>();
                // Failures from individual updates go into the list, and the run continues with
                // the next row.
                int fixedCount = normalizeMaterialResourcePaths(materialService, materials, fixFailures);
                String finalSummary = "resource_path 修正完成, 总数: " + materials.size() + ", 修正: " + fixedCount
                        + (fixFailures.isEmpty() ? "" : "，失败: " + fixFailures.size());
                String finalFailureReport = buildFailureReport(fixFailures, "resource_path 修正失败明细");
                runOnUiThread(() -> {
                    updateStatus(finalSummary);
                    if (!finalFailureReport.isEmpty()) {
                        lastFailureReport = finalFailureReport;
                        showFailureDialog(finalFailureReport);
                    }
                    setUIEnabled(true);
                    showProgress(false);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    updateStatus("resource_path 修正失败: " + e.getMessage());
                    setUIEnabled(true);
                    showProgress(false);
                    Log.e(TAG, "resource_path 修正失败", e);
                });
            }
        }).start();
    }

    /**
     * Sends back each Material whose stored resource_path changes under normalizeResourcePath, and
     * returns how many updates succeeded. Rows without an id or a path, and rows already in
     * normalized form, are left alone and not counted.
     */
    private int normalizeMaterialResourcePaths(
            MaterialService materialService,
            List<Material> materials,
            List<String> failedItems
    ) {
        if (materials == null || materials.isEmpty()) {
            return 0;
        }

        int updatedCount = 0;
        int total = materials.size();
        for (int index = 0; index < materials.size(); index++) {
            Material material = materials.get(index);
            if (material == null) {
                continue;
            }

            String materialId = safeText(material.getId());
            if (materialId.isEmpty()) {
                continue;
            }

            String rawResourcePath = safeText(material.getResourcePath());
            if (rawResourcePath.isEmpty()) {
                continue;
            }

            String normalizedResourcePath = normalizeResourcePath(rawResourcePath);
            if (!rawResourcePath.equals(normalizedResourcePath)) {
                try {
                    // The object in the caller's list is changed before the request, so later
                    // steps of the same run see the new path.
                    material.setResourcePath(normalizedResourcePath);
                    materialService.updateMaterial(materialId, material);
                    updatedCount++;
                } catch (Exception e) {
                    String materialLabel = safeText(material.getInternalName());
                    if (materialLabel.isEmpty()) {
                        // Failures are labeled by internal name, or by id when the name is blank.
                        materialLabel = materialId;
                    }
                    String failureInfo = "resource_path修正失败 " + materialLabel + " -> " + e.getMessage();
                    failedItems.add(failureInfo);
                    Log.e(TAG, failureInfo, e);
                }

                // Progress is posted only for rows that needed a change, so the shown counter can
                // jump.
                int currentIndex = index + 1;
                runOnUiThread(() -> updateStatus("resource_path 检查中: " + currentIndex + "/" + total));
            }
        }
        return updatedCount;
    }

    private void syncAllMaterialsToQuickGridStickers() {
        if (integration == null) {
            updateStatus("请先初始化 Directus");
            return;
        }

        updateStatus("正在从 Materials 生成 QuickGridSticker...");
        setUIEnabled(false);
        showProgress(true);

        new Thread(() -> {
            try {
                Directus directus = integration.getDirectus();
                MaterialService materialService = directus.getMaterialService();

                List<Material> materials = materialService.getMaterials();
                if (materials == null || materials.isEmpty()) {
                    runOnUiThread(() -> {
                        updateStatus("Materials 表中没有可处理的数据");
                        setUIEnabled(true);
                        showProgress(false);
                    });
                    return;
                }

                List<String> failedItems = new ArrayList<>();
                // Resource paths of all Materials are normalized before entries are created.
                // Failures from that step share this list with failures from the creation step.
                int fixedResourcePathCount = normalizeMaterialResourcePaths(materialService, materials, failedItems);
                Map<String, QuickGridSticker> existingByMaterial = loadExistingQuickGridByMaterial(materialService);
                int created = 0;
                int skipped = 0;
                // New entries are sorted after the existing ones: with 5 existing entries, the
                // third one created gets 5 + 2 + 1 = 8.
                int baseSort = existingByMaterial.size();
                lastFailureReport = "";
                int total = materials.size();

                for (int index = 0; index < materials.size(); index++) {
                    Material material = materials.get(index);
                    String materialId = material == null ? "" : safeText(material.getId());
                    String materialName = material == null ? "" : safeText(material.getInternalName());
                    // Null rows, rows without an id, and materials that already have an entry all
                    // count as skipped.
                    if (material == null || materialId.isEmpty() || existingByMaterial.containsKey(materialId)) {
                        skipped++;
                        continue;
                    }

                    int nextSort = baseSort + created + 1;
                    try {
                        QuickGridSticker payload = buildQuickGridStickerPayload(material, nextSort);
                        QuickGridSticker createdSticker = materialService.createQuickGridSticker(payload);
                        created++;
                        // Recording the new entry stops a repeated material id later in the list
                        // from getting a second entry.
                        if (createdSticker != null) {
                            existingByMaterial.put(materialId, createdSticker);
                        }
                    } catch (Exception e) {
                        skipped++;
                        String label = materialName.isEmpty() ? materialId : materialName;
                        String failureInfo = label + " -> " + e.getMessage();
                        failedItems.add(failureInfo);
                        Log.e(TAG, "创建 QuickGridSticker 失败: " + failureInfo, e);
                    }

                    // The counter follows the list position, so skipped rows are passed over
                    // without a progress update.
                    int currentIndex = index + 1;
                    runOnUiThread(() -> updateStatus("QuickGridSticker 生成中: " + currentIndex + "/" + total));
                }

                final int finalCreated = created;
                final int finalSkipped = skipped;
                final int finalResourcePathFixed = fixedResourcePathCount;
                final String finalFailureReport = buildFailureReport(failedItems, "QuickGridSticker 同步失败明细");
                runOnUiThread(() -> {
                    String summary = "QuickGridSticker 同步完成, 新增: " + finalCreated
                            + ", 跳过: " + finalSkipped + ", resource_path修正: " + finalResourcePathFixed;
                    if (!failedItems.isEmpty()) {
                        summary += "，失败: " + failedItems.size();
                    }
                    updateStatus(summary);
                    if (!finalFailureReport.isEmpty()) {
                        lastFailureReport = finalFailureReport;
                        showFailureDialog(finalFailureReport);
                    }
                    setUIEnabled(true);
                    showProgress(false);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    updateStatus("QuickGridSticker 同步失败: " + e.getMessage());
                    setUIEnabled(true);
                    showProgress(false);
                    Log.e(TAG, "QuickGridSticker 同步失败", e);
                });
            }
        }).start();
    }

    private void syncBackgroundMaterialsToQuickGridBg() {
        if (integration == null) {
            updateStatus("请先初始化 Directus");
            return;
        }

        updateStatus("正在从 Materials 生成 QuickGridBg...");
        setUIEnabled(false);
        showProgress(true);

        new Thread(() -> {
            try {
                Directus directus = integration.getDirectus();
                MaterialService materialService = directus.getMaterialService();
                // The background type must resolve because there is no fallback id; if it cannot
                // be found, the run ends in the outer catch.
                int backgroundMaterialTypeId = resolveBackgroundMaterialTypeId(materialService);

                // Only Materials of the background type are read, and their resource paths are not
                // normalized in this action.
                List<Material> backgroundMaterials = materialService.getMaterialsByType(backgroundMaterialTypeId);
                if (backgroundMaterials == null || backgroundMaterials.isEmpty()) {
                    runOnUiThread(() -> {
                        updateStatus("未找到 material_type=background 的 Materials 数据");
                        setUIEnabled(true);
                        showProgress(false);
                    });
                    return;
                }

                Map<String, QuickGridBg> existingByMaterial = loadExistingQuickGridBgByMaterial(materialService);
                int created = 0;
                int skipped = 0;
                // Same sort rule as for stickers: new entries follow the count of existing
                // QuickGridBg rows.
                int baseSort = existingByMaterial.size();
                List<String> failedItems = new ArrayList<>();
                lastFailureReport = "";
                int total = backgroundMaterials.size();

                for (int index = 0; index < backgroundMaterials.size(); index++) {
                    Material material = backgroundMaterials.get(index);
                    String materialId = material == null ? "" : safeText(material.getId());
                    String materialName = material == null ? "" : safeText(material.getInternalName());
                    // Skips null rows, rows without an id, and materials that already have a
                    // QuickGridBg entry.
                    if (material == null || materialId.isEmpty() || existingByMaterial.containsKey(materialId)) {
                        skipped++;
                        continue;
                    }

                    int nextSort = baseSort + created + 1;
                    try {
                        QuickGridBg payload = buildQuickGridBgPayload(material, nextSort);
                        QuickGridBg createdItem = materialService.createQuickGridBg(payload);
                        created++;
                        if (createdItem != null) {
                            // Recording the new entry keeps a repeated material id from being
                            // created twice in one run.
                            existingByMaterial.put(materialId, createdItem);
                        }
                    } catch (Exception e) {
                        skipped++;
                        String label = materialName.isEmpty() ? materialId : materialName;
                        String failureInfo = label + " -> " + e.getMessage();
                        failedItems.add(failureInfo);
                        Log.e(TAG, "创建 QuickGridBg 失败: " + failureInfo, e);
                    }

                    int currentIndex = index + 1;
                    runOnUiThread(() -> updateStatus("QuickGridBg 生成中: " + currentIndex + "/" + total));
                }

                final int finalCreated = created;
                final int finalSkipped = skipped;
                final String finalFailureReport = buildFailureReport(failedItems, "QuickGridBg 同步失败明细");
                runOnUiThread(() -> {
                    String summary = "QuickGridBg 同步完成, 新增: " + finalCreated + ", 跳过: " + finalSkipped;
                    if (!failedItems.isEmpty()) {
                        summary += "，失败: " + failedItems.size();
                    }
                    updateStatus(summary);
                    if (!finalFailureReport.isEmpty()) {
                        lastFailureReport = finalFailureReport;
                        showFailureDialog(finalFailureReport);
                    }
                    setUIEnabled(true);
                    showProgress(false);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    updateStatus("QuickGridBg 同步失败: " + e.getMessage());
                    setUIEnabled(true);
                    showProgress(false);
                    Log.e(TAG, "QuickGridBg 同步失败", e);
                });
            }
        }).start();
    }

    private String buildFailureReport(List<String> failedItems) {
        // The default title is used by the material upload summary.
        return buildFailureReport(failedItems, "Materials 上传失败明细");
    }

    private String buildFailureReport(List<String> failedItems, String title) {
        // Returns empty for a null or empty list, and callers treat an empty report as no
        // failures. Otherwise the result is the title followed by numbered lines, for example
        // "title", then "1. a", then "2. b".
        if (failedItems == null || failedItems.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(title);
        for (int i = 0; i < failedItems.size(); i++) {
            builder.append("\n")
                    .append(i + 1)
                    .append(". ")
                    .append(failedItems.get(i));
        }
        return builder.toString();
    }

    private void showFailureDialog(String failureReport) {
        // No dialog is built for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("存在上传失败项")
                .setMessage(failureReport)
                .setPositiveButton("复制", (dialog, which) -> {
                    // Every failure report is copied under the same clipboard label, whichever
                    // action produced it.
                    copyTextToClipboard("sticker_material_sync_errors", failureReport);
                    Toast.makeText(this, "失败明细已复制", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    private void copyTextToClipboard(String label, String text) {
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // If the clipboard service is not available, nothing is copied, yet the callers still show
        // their toast.
        if (manager == null) {
            return;
        }
        manager.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Directus.resetInstance is called only when initializeDirectus created an integration.
        if (integration != null) {
            Directus.resetInstance();
        }
    }
}
