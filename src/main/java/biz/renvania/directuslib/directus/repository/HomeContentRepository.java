/*
 * Fetches home-page sections, posters and two link tables (section to posters, poster to tags)
 * over DirectusApi, and assembles them into a HomePageContent. loadHomeContent runs every fetch
 * first and hands the results to assemble. assemble keeps the visible posters, then fills each
 * enabled section up to its item limit from explicit links, then from tag matches, then from any
 * poster. The section and poster fetches fail with IOException except on a 403, which gives an
 * empty list. The version and link-table fetches swallow errors and yield null or empty maps, so a
 * page can still be built without them.
 */
package biz.renvania.directuslib.directus.repository;

import android.text.TextUtils;
import android.util.Log;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.api.DirectusApi;
import biz.renvania.directuslib.directus.model.GridHomeSection;
import biz.renvania.directuslib.directus.model.HomePageConfig;
import biz.renvania.directuslib.directus.model.HomePageContent;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.response.DirectusResponse;
import biz.renvania.directuslib.directus.service.MaterialService;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 首页内容仓库：
 * 把 Directus 上的 {@link GridHomeSection} / {@link Poster} /
 * 多对多关系表 全部拉下来，装配成端侧直接可用的 {@link HomePageContent}。
 *
 * 装配规则：
 *  1. 关闭或无内容的分组直接跳过。
 *  2. 先取关系表里分组绑定的可见 poster（按关系表顺序），跳过不可见。
 *  3. 再按分组 tag 从全库补充，最多取 N 条（Section.maxItems 或默认值）。
 *  4. 仍为空时不限标签从全库填充。
 */
public class HomeContentRepository {

    private static final String TAG = "HomeContentRepository";
    /**
     * Limit used when a section's maxItems is null, zero or negative; a positive value such as 3
     * is used as is.
     */
    private static final int DEFAULT_MAX_ITEMS = 6;

    private final DirectusApi api;

    public HomeContentRepository(DirectusClient client) {
        this.api = client.getApi();
    }

    /** 拉取并装配整页内容；disabled/空分组已剔除。 */
    public HomePageContent loadHomeContent(String pageKey) throws IOException {
        // Argument evaluation fixes the call order: version, sections, posters, section links, tag
        // links. An IOException from sections or posters aborts the load, while a failed version
        // lookup ends up as version 0 in the result.
        return assemble(
                getHomePageVersionOrNull(pageKey),
                fetchSections(),
                fetchPosters(),
                fetchSectionPosterMap(),
                fetchPosterTagMap());
    }

    /**
     * Throws IOException when the call fails, and also when the status is successful but the body
     * or its data is missing. On an unsuccessful status the error body is printed to stdout before
     * throwing.
     */
    public Integer getHomePageVersion(String pageKey) throws IOException {
        Response<DirectusResponse<HomePageConfig>> response =
                api.getHomePage(pageKey).execute();
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            return response.body().getData().getVersion();
        }
        if(!response.isSuccessful()) {
            System.out.println(response.errorBody().string());
        }
        throw new IOException("Failed to fetch home page version: " + response.message());
    }

    /**
     * Wraps getHomePageVersion, logging any exception and returning null instead.
     */
    public Integer getHomePageVersionOrNull(String pageKey) {
        try {
            return getHomePageVersion(pageKey);
        } catch (Exception e) {
            Log.w(TAG, "getHomePageVersionOrNull: " + e.getMessage());
            return null;
        }
    }

    /** 全量 Poster（仅去掉 null）。 */
    public List<Poster> getAllPosters() throws IOException {
        return fetchPosters();
    }

    /** 关系表：poster id → 其标签 id 列表。 */
    public Map<String, List<String>> getPosterTagMap() {
        return fetchPosterTagMap();
    }

    /** 关系表：section id → poster id 列表。 */
    public Map<String, List<String>> getSectionPosterMap() {
        return fetchSectionPosterMap();
    }

    /**
     * posterById keeps only posters with an id that pass isPosterVisible. Explicit links resolve
     * through it, so a linked poster that is hidden or absent from the catalog is dropped. Tagged
     * and fallback filling instead walk the raw posters list in fetch order and check visibility
     * again. All passes share one picked list and stop at maxItems: with maxItems 6 and 4 explicit
     * posters, tag matching adds at most 2. Sections that end with no posters are left out.
     */
    private HomePageContent assemble(Integer version,
                                     List<GridHomeSection> sections,
                                     List<Poster> posters,
                                     Map<String, List<String>> posterIdsBySection,
                                     Map<String, List<String>> tagIdsByPoster) {
        HomePageContent result = new HomePageContent();
        result.setVersion(version == null ? 0 : version);

        Map<String, Poster> posterById = new LinkedHashMap<>();
        for (Poster poster : posters) {
            if (poster == null || TextUtils.isEmpty(poster.getId()) || !isPosterVisible(poster)) {
                continue;
            }
            posterById.put(poster.getId(), poster);
        }

        List<HomePageContent.Section> outSections = new ArrayList<>();
        for (GridHomeSection section : sections) {
            try {
                // Only an explicit false disables a section; a null enabled flag keeps it.
                if (section == null || Boolean.FALSE.equals(section.getEnabled())) {
                    continue;
                }
                HomePageContent.Section out = new HomePageContent.Section();
                out.setId(section.getId());
                out.setTitle(section.getTitle());
                out.setSubtitle(section.getSubtitle());
                out.setSeeMoreButton(Boolean.TRUE.equals(section.getSeeMoreButton()));
                out.setPosterSource(section.getPosterSource());
                out.setTag(section.getTag());

                int maxItems = section.getMaxItems() != null && section.getMaxItems() > 0
                        ? section.getMaxItems() : DEFAULT_MAX_ITEMS;
                List<Poster> picked = new ArrayList<>();
                // A section id missing from the link map gives null, which appendExplicitPosters
                // treats as having no explicit posters.
                appendExplicitPosters(picked, posterById, posterIdsBySection.get(section.getId()), maxItems);
                appendTaggedPosters(picked, posters, tagIdsByPoster, section.getTag(), maxItems);
                if (picked.isEmpty()) {
                    // 兜底：仍为空时不限标签从全库填充。
                    appendTaggedPosters(picked, posters, tagIdsByPoster, null, maxItems);
                }
                out.setPosters(picked);
                if (!picked.isEmpty()) {
                    outSections.add(out);
                }
            } catch (RuntimeException e) {
                // A RuntimeException from one section is logged and skips only that section.
                Log.w(TAG, "Skip invalid GridHomeSection id=" + (section == null ? "?" : section.getId())
                        + ": " + e.getMessage());
            }
        }
        result.setSections(outSections);
        return result;
    }

    /**
     * Adds linked posters in link-table order, skipping unknown ids, invisible posters and posters
     * already picked. It stops as soon as target reaches maxItems and adds nothing if target is
     * already full.
     */
    private void appendExplicitPosters(List<Poster> target,
                                       Map<String, Poster> posterById,
                                       List<String> explicitIds,
                                       int maxItems) {
        if (explicitIds == null || explicitIds.isEmpty() || target.size() >= maxItems) {
            return;
        }
        for (String posterId : explicitIds) {
            Poster poster = posterById.get(posterId);
            if (poster == null || !isPosterVisible(poster) || containsPoster(target, poster.getId())) {
                continue;
            }
            target.add(poster);
            if (target.size() >= maxItems) {
                return;
            }
        }
    }

    /**
     * 从 allPosters 全量遍历，按标签追加直到满 N 条：tag 为空 = 不限标签。
     */
    private void appendTaggedPosters(List<Poster> target,
                                     List<Poster> allPosters,
                                     Map<String, List<String>> tagIdsByPoster,
                                     String tagId,
                                     int maxItems) {
        if (target.size() >= maxItems) {
            return;
        }
        for (Poster candidate : allPosters) {
            if (candidate == null || TextUtils.isEmpty(candidate.getId())
                    || containsPoster(target, candidate.getId()) || !isPosterVisible(candidate)) {
                continue;
            }
            // A blank tagId accepts every candidate. Otherwise the poster's tag list from the link
            // table must contain it, so posters with no tag links never match.
            if (TextUtils.isEmpty(tagId) || hasTag(tagIdsByPoster.get(candidate.getId()), tagId)) {
                target.add(candidate);
                if (target.size() >= maxItems) {
                    return;
                }
            }
        }
    }

    /**
     * Linear id match over the picked list; a blank id is never reported as present.
     */
    private boolean containsPoster(List<Poster> posters, String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        for (Poster poster : posters) {
            if (id.equals(poster.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Poster 可见性；判定出错时视为不可见。 */
    private boolean isPosterVisible(Poster poster) {
        if (poster == null) {
            return false;
        }
        try {
            return poster.isVisibleForUser();
        } catch (RuntimeException e) {
            Log.w(TAG, "Skip invalid Poster id=" + poster.getId() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false for a null list or a blank tag. The untagged fallback works only because
     * appendTaggedPosters checks for a blank tag before calling this.
     */
    private boolean hasTag(List<String> tagIds, String tagId) {
        if (tagIds == null || TextUtils.isEmpty(tagId)) {
            return false;
        }
        for (String id : tagIds) {
            if (tagId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ---- 拉取 ----

    private List<GridHomeSection> fetchSections() throws IOException {
        Map<String, String> query = new HashMap<>();
        // limit -1 asks Directus for every row instead of a single page.
        query.put("limit", "-1");
        query.put("sort", "sort");
        // The server-side filter returns only enabled sections, ordered by their sort field.
        query.put("filter[enabled][_eq]", "true");
        Response<JsonElement> sectionResponse = MaterialService.executeCatalog(
                api.getGridHomeSectionsCatalog(query),
                "GridHomeSections");
        // A 403 is treated as having no sections rather than as an error, so a page without read
        // access still loads; other statuses go on to parseCatalog.
        if (sectionResponse.code() == 403) {
            Log.w(TAG, "fetchSections forbidden, returning empty sections");
            return new ArrayList<>();
        }
        return MaterialService.parseCatalog(sectionResponse, GridHomeSection.class, "GridHomeSections");
    }

    private List<Poster> fetchPosters() throws IOException {
        Map<String, String> query = new HashMap<>();
        query.put("limit", "-1");
        // Sorts by sort ascending, then by publish_time descending; the tag and fallback passes in
        // assemble pick posters in this order.
        query.put("sort", "sort,-publish_time");
        Response<JsonElement> posterResponse = MaterialService.executeCatalog(
                api.getPostersCatalog(query),
                "Posters");
        if (posterResponse.code() == 403) {
            Log.w(TAG, "fetchPosters forbidden, returning empty posters");
            return new ArrayList<>();
        }
        List<Poster> posters = MaterialService.parseCatalog(posterResponse, Poster.class, "Posters");
        List<Poster> out = new ArrayList<>();
        // Nulls are removed here, so later loops only need id and visibility checks.
        for (Poster poster : posters) {
            if (poster != null) {
                out.add(poster);
            }
        }
        return out;
    }

    /** section_id -> poster_id 列表。 */
    private Map<String, List<String>> fetchSectionPosterMap() {
        Map<String, String> query = new HashMap<>();
        query.put("limit", "-1");
        // Any failure, including an unsuccessful status or an empty body, yields an empty map, and
        // sections then rely only on tag and fallback filling.
        try {
            Response<DirectusResponse<List<Map<String, Object>>>> response =
                    api.getGridHomeSectionsPosters(query).execute();
            if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                return buildLinkMap(response.body().getData(),
                        "GridHomeSections_id", "Posters_id");
            }
        } catch (Exception e) {
            Log.w(TAG, "fetchSectionPosterMap failed: " + e.getMessage());
        }
        return new LinkedHashMap<>();
    }

    /** poster_id -> tag_id 列表。 */
    private Map<String, List<String>> fetchPosterTagMap() {
        Map<String, String> query = new HashMap<>();
        query.put("limit", "-1");
        // A failed fetch gives an empty map, so every tag pass matches nothing and sections
        // without explicit posters fall back to untagged filling.
        try {
            Response<DirectusResponse<List<Map<String, Object>>>> response =
                    api.getPostersTags(query).execute();
            if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                return buildLinkMap(response.body().getData(), "Posters_id", "Tags_id");
            }
        } catch (Exception e) {
            Log.w(TAG, "fetchPosterTagMap failed: " + e.getMessage());
        }
        return new LinkedHashMap<>();
    }

    /**
     * Groups rows into key-to-value lists, keeping the first-seen order of keys and values. Rows
     * that are null or lack either field are skipped, and a repeated pair is added once: rows
     * (s1,p2), (s1,p1), (s1,p2) give s1 → [p2, p1].
     */
    private Map<String, List<String>> buildLinkMap(List<Map<String, Object>> rows,
                                                   String keyField,
                                                   String valueField) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            if (row == null) {
                continue;
            }
            String key = valueAsString(row.get(keyField));
            String value = valueAsString(row.get(valueField));
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            List<String> list = out.get(key);
            if (list == null) {
                list = new ArrayList<>();
                out.put(key, list);
            }
            if (!list.contains(value)) {
                list.add(value);
            }
        }
        return out;
    }

    /**
     * Turns an id of any type into text with String.valueOf, so keys only match section and poster
     * ids whose text form is identical.
     */
    private String valueAsString(Object raw) {
        return raw == null ? null : String.valueOf(raw);
    }

}
