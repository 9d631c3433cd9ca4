/*
 * Uploads one poster to Directus in a fixed order: make sure its dictionary records exist, create
 * the poster row, then link it to its tags and app. The public upload method makes the app, tag,
 * ratio and category records through DictionaryService and builds a PosterCreateRequest with
 * defaults filled in. It sends the request straight through DirectusApi in a private helper, and
 * uses PosterService only for the link rows afterwards. Linking has to come after creation because
 * it needs the new poster id.
 */
package biz.renvania.directuslib.directus.uploader;

import android.util.Log;

import biz.renvania.directuslib.directus.api.DirectusApi;
import biz.renvania.directuslib.directus.model.Category;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.PosterCreateRequest;
import biz.renvania.directuslib.directus.model.Ratio;
import biz.renvania.directuslib.directus.model.Tag;
import biz.renvania.directuslib.directus.response.DirectusResponse;
import biz.renvania.directuslib.directus.service.DictionaryService;
import biz.renvania.directuslib.directus.service.PosterService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Upload a Draft Builder poster payload to Directus, ensuring the related
 * app, tag, ratio and category dictionary entries exist and linking them.
 */
public class DraftBuilderUploader {

    private static final String TAG = "DraftBuilderUploader";

    /**
     * The same string serves as the category id and its name, so the category is looked up and
     * created under one value.
     */
    public static final String DRAFT_BUILDER_CATEGORY_ID = "Draft Builder";
    public static final String DRAFT_BUILDER_CATEGORY_NAME = "Draft Builder";

    private static final String DEFAULT_APP_ID = "quickgrid";
    private static final String DEFAULT_APP_NAME = "QuickGrid";

    private final PosterService posterService;
    private final DictionaryService dictionaryService;
    /**
     * Used only for the direct create call; dictionary work and linking go through the two
     * services.
     */
    private final DirectusApi api;

    public DraftBuilderUploader(PosterService posterService, DictionaryService dictionaryService, DirectusApi api) {
        this.posterService = posterService;
        this.dictionaryService = dictionaryService;
        this.api = api;
    }

    /**
     * Create the poster directly through the API without validating cover/zip paths.
     * Only internalName, category, width, height and ratio are checked.
     *
     * @param request the poster create request
     * @return the created poster
     * @throws IOException if creation fails
     */
    private Poster createPosterSkipPathValidation(PosterCreateRequest request) throws IOException {
        // These checks throw before any network call, and the caller logs and rethrows the
        // IOException unchanged.
        if (request.getInternalName() == null || request.getInternalName().isEmpty()) {
            throw new IOException("Poster internalName cannot be null or empty");
        }
        if (request.getCategory() == null || request.getCategory().isEmpty()) {
            throw new IOException("Poster category cannot be null or empty");
        }
        if (request.getWidth() == null || request.getWidth() <= 0) {
            throw new IOException("Poster width must be > 0");
        }
        if (request.getHeight() == null || request.getHeight() <= 0) {
            throw new IOException("Poster height must be > 0");
        }
        if (request.getRatio() == null || request.getRatio().isEmpty()) {
            throw new IOException("Poster ratio cannot be null or empty");
        }

        // execute() runs the request synchronously on the calling thread, so the whole upload
        // blocks until the reply arrives and has to be run off the Android main thread.
        retrofit2.Response<DirectusResponse<Poster>> response = api.createPosterPayload(request).execute();

        // A successful status with no body also counts as failure. The error body is read only to
        // enrich the message, and a failure while reading it is swallowed so the HTTP code and
        // message are still reported.
        if (!response.isSuccessful() || response.body() == null) {
            String errorMsg = null;
            try {
                if (response.errorBody() != null) {
                    errorMsg = response.errorBody().string();
                }
            } catch (IOException ignored) {
            }
            throw new IOException("Failed to create Draft Builder poster: HTTP " + response.code()
                    + " - " + response.message() + (errorMsg != null ? " | " + errorMsg : ""));
        }

        // The response envelope wraps the created record in data; a reply whose data is null is
        // still treated as failure.
        Poster poster = response.body().getData();
        if (poster == null) {
            throw new IOException("Response body data is null");
        }
        return poster;
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat instances hold mutable state
     * that must not be shared across threads. The UTC zone makes the literal Z suffix accurate.
     */
    private String generatePublishTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Upload one Draft Builder poster.
     *
     * @param internalName   unique internal name
     * @param displayName    display name; falls back to internalName when blank
     * @param description    optional description
     * @param tags           dictionary tags to ensure/link
     * @param scale          aspect ratio scale, e.g. 1.0, 4/3, 3/4, 16/9
     * @param imageNumber    number of input media items
     * @param pages          number of pages; 1 if not positive
     * @param width          output width; 1000 if not positive
     * @param height         output height; computed from width 1000 and scale if not positive
     * @param isVideo        whether the poster is a video
     * @return created Poster object
     */
    public Poster uploadDraftBuilderPoster(
            String internalName,
            String displayName,
            String description,
            List<Tag> tags,
            float scale,
            int imageNumber,
            int pages,
            int width,
            int height,
            boolean isVideo
    ) throws IOException {

        Log.d(TAG, "开始上传 Draft Builder 海报: " + internalName);

        // Only internalName is required; a blank displayName is replaced by it instead of being
        // rejected.
        if (isBlank(internalName)) {
            throw new IOException("internalName 不能为空");
        }
        if (isBlank(displayName)) {
            displayName = internalName;
        }

        // The app record is best-effort: any exception is logged and the upload continues, and the
        // app link at the end is still attempted.
        try {
            dictionaryService.getOrCreateApp(DEFAULT_APP_ID, DEFAULT_APP_NAME);
            Log.d(TAG, "App 已处理: " + DEFAULT_APP_ID);
        } catch (Exception e) {
            Log.w(TAG, "无法验证/创建 App 记录（可能无读权限，继续上传）: " + e.getMessage());
        }

        // The LinkedHashSet drops duplicate ids and keeps the order given, so each tag is linked
        // once. A tag enters the set only after its dictionary call returned without throwing; a
        // failed tag is logged and never linked.
        Set<String> tagIds = new LinkedHashSet<>();
        if (tags != null) {
            for (Tag tag : tags) {
                if (tag == null || isBlank(tag.getId())) {
                    continue;
                }
                try {
                    dictionaryService.getOrCreateTag(tag.getId(), tag.getName() != null ? tag.getName() : tag.getId());
                    tagIds.add(tag.getId());
                    Log.d(TAG, "Tag 已处理: " + tag.getId());
                } catch (Exception e) {
                    Log.e(TAG, "处理 Tag 失败: " + tag.getId() + " - " + e.getMessage());
                }
            }
        }

        // A count tag such as "3 Photos" for imageNumber 3 is made only for a positive count. If a
        // supplied tag already has that id, the set keeps one copy.
        if (imageNumber > 0) {
            String photosTagId = imageNumber + " Photos";
            try {
                dictionaryService.getOrCreateTag(photosTagId, photosTagId);
                tagIds.add(photosTagId);
            } catch (Exception e) {
                Log.w(TAG, "无法创建图片数量 Tag: " + e.getMessage());
            }
        }

        // Unlike app and tag failures, a ratio or category failure aborts the upload, since the
        // request needs both ids.
        Ratio ratio;
        try {
            ratio = dictionaryService.getOrCreateRatioFromScale(scale);
            Log.d(TAG, "Ratio 已处理: " + ratio.getId());
        } catch (Exception e) {
            Log.e(TAG, "处理 Ratio 失败，scale=" + scale, e);
            throw new IOException("Failed to process ratio for scale: " + scale, e);
        }

        Category category;
        try {
            category = dictionaryService.getOrCreateCategory(DRAFT_BUILDER_CATEGORY_ID, DRAFT_BUILDER_CATEGORY_NAME);
            Log.d(TAG, "Category 已处理: " + category.getId());
        } catch (Exception e) {
            Log.e(TAG, "处理 Category 失败", e);
            throw new IOException("Failed to process category", e);
        }

        PosterCreateRequest request = new PosterCreateRequest();
        request.setInternalName(internalName);
        request.setDisplayName(displayName);
        request.setDescription(description);
        request.setCategory(category.getId());
        request.setCoverPath("");
        request.setZipPath("");
        // Width defaults to 1000 and pages to 1 when not positive. The fallback height always
        // divides 1000, not the given width, by scale: scale 2 gives 500, scale 0.75 gives 1333,
        // and scale 5000 rounds to 0, which Math.max raises to 1.
        request.setWidth(width > 0 ? width : 1000);
        request.setHeight(height > 0 ? height : Math.max(1, Math.round(1000f / scale)));
        request.setPages(pages > 0 ? pages : 1);
        request.setRatio(ratio.getId());
        request.setInputMediaCount(imageNumber);
        request.setPublishTime(generatePublishTime());
        request.setIsVideo(isVideo);

        Log.d(TAG, "请求体已准备: internalName=" + internalName
                + ", category=" + category.getId()
                + ", ratio=" + ratio.getId()
                + ", width=" + request.getWidth()
                + ", height=" + request.getHeight()
                + ", pages=" + request.getPages());

        // When creation fails, no tag or app links are attempted.
        Poster poster;
        try {
            poster = createPosterSkipPathValidation(request);
            Log.d(TAG, "海报创建成功: id=" + poster.getId());
        } catch (IOException e) {
            Log.e(TAG, "创建海报失败: " + internalName, e);
            throw e;
        }

        // Link failures are only logged, so a returned poster may lack some of its tag or app
        // links.
        for (String tagId : tagIds) {
            try {
                posterService.linkPosterToTag(poster.getId(), tagId);
                Log.d(TAG, "关联 Tag 成功: " + tagId);
            } catch (Exception e) {
                Log.w(TAG, "关联 Tag 跳过 tag=" + tagId + ": " + e.getMessage());
            }
        }

        try {
            posterService.linkPosterToApp(poster.getId(), DEFAULT_APP_ID);
            Log.d(TAG, "关联 App 成功");
        } catch (Exception e) {
            Log.d(TAG, "关联 App 跳过（可能无权限）: " + e.getMessage());
        }

        return poster;
    }
}
