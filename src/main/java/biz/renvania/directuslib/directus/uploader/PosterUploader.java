/*
 * Uploads posters that carry cover and zip paths to Directus, each through a dictionary-first
 * sequence. It makes sure the app, group tag, photo-count tag, ratio and category records exist,
 * creates the poster through PosterService, then links its tags and app. The two shorter
 * uploadPoster overloads forward to the ten-argument one with the JSON builder category, and the
 * shortest also passes a null previewFolder. uploadPosters runs that version over a list of
 * PosterData beans and keeps only the successes. App and link failures are logged and skipped,
 * while tag, ratio, category and creation failures throw IOException.
 */
package biz.renvania.directuslib.directus.uploader;

import android.util.Log;

import biz.renvania.directuslib.directus.model.Category;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.PosterCreateRequest;
import biz.renvania.directuslib.directus.model.Ratio;
import biz.renvania.directuslib.directus.service.DictionaryService;
import biz.renvania.directuslib.directus.service.PosterService;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class PosterUploader {

    private static final String TAG = "PosterUploader";

    private static final String SVG_CATEGORY_ID = "SVG Bulider";
    private static final String SVG_CATEGORY_NAME = "SVG Bulider";

    private static final String JSON_CATEGORY_ID = "Json Bulider";
    private static final String JSON_CATEGORY_NAME = "Json Bulider";

    private static final String DEFAULT_APP_ID = "quickgrid";
    private static final String DEFAULT_APP_NAME = "QuickGrid";

    private final PosterService posterService;
    private final DictionaryService dictionaryService;

    public PosterUploader(PosterService posterService, DictionaryService dictionaryService) {
        this.posterService = posterService;
        this.dictionaryService = dictionaryService;
    }

    private boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Mutable bean carrying one upload's arguments for uploadPosters. The seven-argument
     * constructor leaves previewFolder, categoryId and categoryName null, which the upload turns
     * into no preview folder and the JSON builder category.
     */
    public static class PosterData {
        private String internalName;
        private String displayName;
        private String groupName;
        private float scale;
        private int imageNumber;
        private String coverPath;
        private String zipPath;
        private String previewFolder;
        private String categoryId;
        private String categoryName;

        public PosterData() {}

        public PosterData(String internalName, String displayName, String groupName,
                        float scale, int imageNumber, String coverPath, String zipPath) {
            this.internalName = internalName;
            this.displayName = displayName;
            this.groupName = groupName;
            this.scale = scale;
            this.imageNumber = imageNumber;
            this.coverPath = coverPath;
            this.zipPath = zipPath;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCoverPath() {
            return coverPath;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getImageNumber() {
            return imageNumber;
        }

        public String getInternalName() {
            return internalName;
        }

        public String getPreviewFolder() {
            return previewFolder;
        }

        public float getScale() {
            return scale;
        }

        public String getZipPath() {
            return zipPath;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setImageNumber(int imageNumber) {
            this.imageNumber = imageNumber;
        }

        public void setInternalName(String internalName) {
            this.internalName = internalName;
        }

        public void setPreviewFolder(String previewFolder) {
            this.previewFolder = previewFolder;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setZipPath(String zipPath) {
            this.zipPath = zipPath;
        }
    }

    /**
     * 无预览文件夹，Category 使用 "Json Bulider"
     */
    public Poster uploadPoster(String internalName, String displayName, String groupName,
                               float scale, int imageNumber, String coverPath, String zipPath) throws IOException {
        return uploadPoster(internalName, displayName, groupName, scale, imageNumber, coverPath, zipPath, null, JSON_CATEGORY_ID, JSON_CATEGORY_NAME);
    }

    /**
     * Category 使用 "Json Bulider"
     */
    public Poster uploadPoster(String internalName, String displayName, String groupName,
                               float scale, int imageNumber, String coverPath, String zipPath, String previewFolder) throws IOException {
        return uploadPoster(internalName, displayName, groupName, scale, imageNumber, coverPath, zipPath, previewFolder, JSON_CATEGORY_ID, JSON_CATEGORY_NAME);
    }

    /**
     * Each item is uploaded on its own: an IOException is logged and that item dropped, so the
     * result can be shorter than the input and positions need not match. Other exceptions, a null
     * list or a null element are not caught and end the loop.
     */
    public List<Poster> uploadPosters(List<PosterData> posters) {
        List<Poster> result = new ArrayList<>();
        for (PosterData posterData : posters) {
            try {
                Poster uploadedPoster = uploadPoster(
                        posterData.getInternalName(),
                        posterData.getDisplayName(),
                        posterData.getGroupName(),
                        posterData.getScale(),
                        posterData.getImageNumber(),
                        posterData.getCoverPath(),
                        posterData.getZipPath(),
                        posterData.getPreviewFolder(),
                        posterData.getCategoryId(),
                        posterData.getCategoryName()
                );
                result.add(uploadedPoster);
            } catch (IOException e) {
                Log.e(TAG, "上传海报失败: " + posterData.getInternalName(), e);
            }
        }
        return result;
    }

    /**
     * 完整版（所有参数都可指定）
     *
     * @param internalName   海报内部名称，用于系统内部标识
     * @param displayName    海报显示名称，为空时使用 internalName
     * @param groupName      分组名称，作为海报的 tag
     * @param scale          宽高比，用于计算 Ratio 和高度
     * @param imageNumber    图片数量
     * @param coverPath      封面图片路径
     * @param zipPath        ZIP文件路径
     * @param previewFolder  预览文件夹路径
     * @param categoryId     分类ID，为空时使用 "Json Bulider"
     * @param categoryName   分类名称，为空时使用分类ID
     * @return 上传成功的海报对象
     * @throws IOException 当上传过程中发生错误时抛出
     */
    public Poster uploadPoster(String internalName, String displayName, String groupName,
                               float scale, int imageNumber, String coverPath, String zipPath,
                               String previewFolder,
                               String categoryId, String categoryName) throws IOException {

        Log.d(TAG, "准备上传海报: " + internalName);

        // Only internalName must be present. A blank displayName falls back to it, and displayName
        // also becomes the group tag name when groupName is blank.
        if (isBlank(internalName)) {
            throw new IOException("internalName 不能为空");
        }
        if (isBlank(displayName)) {
            displayName = internalName;
        }

        // 确保 App 存在（App表）
        try {
            dictionaryService.getOrCreateApp(DEFAULT_APP_ID, DEFAULT_APP_NAME);
            Log.d(TAG, "App 已处理: " + DEFAULT_APP_ID);
        } catch (Exception e) {
            Log.w(TAG, "Warning: Could not verify/create app record: " + DEFAULT_APP_ID + " - " + e.getMessage());
            // 不抛出异常，继续上传
        }

        // 确保 tag 存在（Tag表）
        String tagId = buildStableTagId(groupName, internalName);
        // Tag id and name come from the same source: groupName "Travel" gives "Travel" for both,
        // while a blank groupName gives internalName as id but displayName as name.
        String tagName = isBlank(groupName) ? displayName : groupName;
        // Photo-count tags use one string as both id and name, with the count clamped to at least
        // 1, so imageNumber 0 or -2 yields "1 Photos" and 3 yields "3 Photos".
        String photosTagName = buildPhotosTagName(imageNumber);
        String photosTagId = buildPhotosTagId(imageNumber);
        // Both tag records must succeed: unlike the app step, any failure here aborts before the
        // poster is created.
        try {
            dictionaryService.getOrCreateTag(tagId, tagName);
            dictionaryService.getOrCreateTag(photosTagId, photosTagName);
            Log.d(TAG, "Tags 已处理: [" + tagId + ", " + photosTagId + "]");
        } catch (Exception e) {
            Log.e(TAG, "Failed to create/get tags: [" + tagId + ", " + photosTagId + "]", e);
            throw new IOException("Failed to process tags", e);
        }

        // 处理 Ratio
        Ratio ratio;
        // An IllegalArgumentException from the ratio service is reported as an invalid scale, and
        // any other failure gets a generic message. Both become IOException with the cause kept.
        try {
            ratio = dictionaryService.getOrCreateRatioFromScale(scale);
        } catch (IllegalArgumentException e) {
            throw new IOException("scale 非法，无法转换为 Directus Ratio: " + scale, e);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create/get ratio for scale: " + scale, e);
            throw new IOException("Failed to process ratio for scale: " + scale, e);
        }
        Log.d(TAG, "Ratio 已处理: " + ratio.getId());

        // 处理 category ID
        String finalCategoryId = categoryId;
        // A blank category id selects the JSON builder category, and a blank name reuses the
        // chosen id. Passing "Posters" with no name sends "Posters" as both id and name.
        if (isBlank(categoryId)) {
            finalCategoryId = JSON_CATEGORY_ID;
        }

        // 处理 category Name
        String finalCategoryName = isBlank(categoryName) ? finalCategoryId : categoryName;

        // 确保 Category 存在
        Category category;
        try {
            category = dictionaryService.getOrCreateCategory(finalCategoryId, finalCategoryName);
            Log.d(TAG, "Category 已处理: " + category.getId());
        } catch (Exception e) {
            Log.e(TAG, "Failed to create/get category", e);
            throw new IOException("Failed to process category", e);
        }

        // 构建请求体
        PosterCreateRequest request = new PosterCreateRequest();
        request.setInternalName(internalName);
        request.setDisplayName(displayName);
        request.setCategory(category.getId());
        request.setCoverPath(coverPath);
        request.setZipPath(zipPath);
        request.setPreviewFolder(previewFolder);
        // Width is fixed at 1000 and pages at 1. Height is 1000 divided by scale and rounded, so
        // scale 1 gives 1000 and 4/3 gives 750, and Math.max keeps it at least 1.
        request.setWidth(1000);
        request.setHeight(Math.max(1, Math.round(1000f / scale)));
        request.setPages(1);
        request.setRatio(ratio.getId());
        request.setPublishTime(generatePublishTime());
        request.setInputMediaCount(imageNumber); // 输入媒体数量

        Log.d(TAG, "海报请求体已准备，开始上传: category=" + category.getId()
                + ", tags=[" + tagId + ", " + photosTagId + "]"
                + ", ratio=" + ratio.getId()
                + ", width=" + request.getWidth()
                + ", height=" + request.getHeight());

        // 执行上传
        Poster poster;
        try {
            // Unlike the Draft Builder path, creation goes through PosterService with coverPath,
            // zipPath and previewFolder as given. An IOException is logged and rethrown, and then
            // no links are made.
            poster = posterService.createPoster(request);
            Log.d(TAG, "海报上传成功: " + poster.getId());
        } catch (IOException e) {
            Log.e(TAG, "Failed to create poster: " + internalName, e);
            throw e;
        }

        // 建立多对多关联（tag）：分组 tag 和图片数量 tag
        Set<String> linkTagIds = new LinkedHashSet<>();
        linkTagIds.add(tagId);
        linkTagIds.add(photosTagId);
        for (String linkTagId : linkTagIds) {
            try {
                posterService.linkPosterToTag(poster.getId(), linkTagId);
            } catch (Exception e) {
                Log.d(TAG, "linkPosterToTag 跳过 tag=" + linkTagId + ": " + e.getMessage());
            }
        }
        // The app link is tried even if the earlier app record step failed. A failure leaves the
        // poster without an app link, and the poster is still returned.
        try {
            posterService.linkPosterToApp(poster.getId(), DEFAULT_APP_ID);
        } catch (Exception e) {
            Log.d(TAG, "linkPosterToApp 跳过（无权限或表不存在）: " + e.getMessage());
        }

        return poster;
    }

    private String buildPhotosTagId(int imageNumber) {
        // Delegating to the name builder keeps the count tag's id and name identical for every
        // input.
        return buildPhotosTagName(imageNumber);
    }

    private String buildPhotosTagName(int imageNumber) {
        int safeCount = Math.max(1, imageNumber);
        return safeCount + " Photos";
    }

    /**
     * Returns groupName when it has non-whitespace text, otherwise internalName. uploadPoster
     * rejects a blank internalName before calling this, so the result there is never blank.
     */
    private String buildStableTagId(String groupName, String internalName) {
        String source = !isBlank(groupName) ? groupName : internalName;
        if (!isBlank(source)) {
            return source;
        }
        return internalName;
    }

    private String sanitizeId(String value) {
        if (isBlank(value)) return "";
        return value.replaceAll("[^a-zA-Z0-9_-]", "").replaceAll("\\s+", "_").toLowerCase(Locale.ROOT);
    }

    // UTC timestamp in format: yyyy-MM-ddTHH:mm:ssZ
    private String generatePublishTime() {
        // A new formatter is built on each call because SimpleDateFormat instances hold mutable
        // state that must not be shared across threads.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }
}
