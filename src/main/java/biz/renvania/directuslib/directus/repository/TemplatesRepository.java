/*
 * Fetches posters and tags, keeps only posters that pass a per-user visibility check, and answers
 * per-tag queries by joining a tag-to-poster-id lookup against a cached full poster list. Two
 * caches share cacheLock. One is the unfiltered list of all posters, replaced on each successful
 * getAllPosters or by setCachedAllPosters. The other holds poster ids per tag and is filled the
 * first time a tag is asked for. Network calls run outside the lock, and caches are read and
 * written as copies. A 403 reply yields an empty list; other failures surface as IOException.
 */
package biz.renvania.directuslib.directus.repository;

import android.text.TextUtils;
import android.util.Log;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.api.DirectusApi;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.Tag;
import biz.renvania.directuslib.directus.response.DirectusResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class TemplatesRepository {

    private static final String TAG = "TemplatesRepository";

    private final DirectusApi api;
    /**
     * Holds the rows as the server returned them; visibility filtering happens on each read, not
     * when stored. It is reassigned under cacheLock and so is not final.
     */
    private List<Poster> cachedAllPosters = new ArrayList<>();
    /**
     * Entries are only ever added in this class, never removed, so once fetched a tag's poster ids
     * stay fixed for the repository's lifetime.
     */
    private final Map<String, List<String>> cachedPosterIdsByTag = new HashMap<>();
    private final Object cacheLock = new Object();

    public TemplatesRepository(DirectusClient directusClient) {
        this.api = directusClient.getApi();
    }

    public List<Poster> getAllPosters() throws IOException {
        try {
            Map<String, String> queryParams = new HashMap<>();
            // A limit of -1 asks Directus for all rows instead of one page, and -publish_time
            // orders newest first.
            queryParams.put("limit", "-1");
            queryParams.put("sort", "-publish_time");

            Response<DirectusResponse<List<Poster>>> response = api.getPosters(queryParams).execute();

            if (response.isSuccessful()
                    && response.body() != null
                    && response.body().getData() != null) {
                List<Poster> allPosters = response.body().getData();
                // The cache gets the unfiltered rows so tag queries can work from them; the caller
                // gets only visible posters.
                synchronized (cacheLock) {
                    cachedAllPosters = allPosters == null ? new ArrayList<>() : new ArrayList<>(allPosters);
                }
                return filterVisiblePosters(allPosters);
            }
            if (response.code() == 403) {
                Log.w(TAG, "getAllPosters forbidden, returning empty posters");
                return new ArrayList<>();
            }
            throw new IOException("Failed to fetch all posters: " + response.message());
        } catch (Exception e) {
            Log.e(TAG, "getAllPosters exception: " + e.getMessage());
            throw new IOException("Failed to fetch all posters", e);
        }
    }

    public List<Tag> getAllTags() throws IOException {
        try {
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("limit", "-1");

            Response<DirectusResponse<List<Tag>>> response = api.getTags(queryParams).execute();

            if (response.isSuccessful()
                    && response.body() != null
                    && response.body().getData() != null) {
                List<Tag> allTags = response.body().getData();
                // Unlike posters, tags are returned as the server's list without copying or
                // visibility filtering.
                return allTags == null ? new ArrayList<>() : allTags;
            }
            if (response.code() == 403) {
                Log.w(TAG, "getAllTags forbidden, returning empty tags");
                return new ArrayList<>();
            }
            throw new IOException("Failed to fetch tags: " + response.message());
        } catch (Exception e) {
            Log.e(TAG, "getAllTags exception: " + e.getMessage());
            throw new IOException("Failed to fetch tags", e);
        }
    }

    /**
     * Checks the cache under the lock, then releases it for the network call, so two threads
     * asking for the same uncached tag can both fetch and the later put wins. A copy is returned
     * either way. A 403 result is returned empty but not cached, so the next call asks again.
     */
    private List<String> getPosterIdsByTag(String tagId) throws IOException {
        synchronized (cacheLock) {
            List<String> cachedIds = cachedPosterIdsByTag.get(tagId);
            if (cachedIds != null) {
                return new ArrayList<>(cachedIds);
            }
        }
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        // Requests only the Posters_id field of this tag's junction rows; ids of any type are
        // turned into strings for comparison with poster ids.
        queryParams.put("filter[Tags_id][_eq]", tagId);
        queryParams.put("fields", "Posters_id");

        Response<DirectusResponse<List<Map<String, Object>>>> response =
                api.getPostersTags(queryParams).execute();

        if (!response.isSuccessful()
                || response.body() == null
                || response.body().getData() == null) {
            if (response.code() == 403) {
                Log.w(TAG, "getPosterIdsByTag forbidden, returning empty ids");
                return new ArrayList<>();
            }
            throw new IOException("Failed to fetch posters for tag: " + response.message());
        }

        List<Map<String, Object>> posterTags = response.body().getData();
        List<String> posterIds = new ArrayList<>();
        for (Map<String, Object> posterTag : posterTags) {
            Object posterIdObj = posterTag.get("Posters_id");
            if (posterIdObj != null) {
                posterIds.add(String.valueOf(posterIdObj));
            }
        }
        synchronized (cacheLock) {
            cachedPosterIdsByTag.put(tagId, new ArrayList<>(posterIds));
        }
        return posterIds;
    }

    /**
     * An empty tag id means all posters. Otherwise the cached list is used when it is non-empty
     * and is loaded when it is not. A tag with no poster ids returns empty without scanning;
     * otherwise matching uses List.contains, so the cost grows with posters times tagged ids.
     */
    public List<Poster> getPostersByTag(String tagId) throws IOException {
        if (TextUtils.isEmpty(tagId)) {
            return getAllPosters();
        }
        try {
            List<Poster> allPosters = getCachedAllPosters();
            if (allPosters.isEmpty()) {
                // getAllPosters refreshes the cache and already returns only visible posters, so
                // the final filter changes nothing on this path.
                allPosters = getAllPosters();
            }

            List<String> posterIds = getPosterIdsByTag(tagId);
            if (posterIds.isEmpty()) {
                return new ArrayList<>();
            }

            List<Poster> filteredPosters = new ArrayList<>();
            for (Poster poster : allPosters) {
                if (poster != null && posterIds.contains(poster.getId())) {
                    filteredPosters.add(poster);
                }
            }
            return filterVisiblePosters(filteredPosters);
        } catch (Exception e) {
            Log.e(TAG, "getPostersByTag exception: " + e.getMessage());
            throw new IOException("Failed to fetch posters for tag", e);
        }
    }

    private List<Poster> filterVisiblePosters(List<Poster> source) {
        List<Poster> result = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return result;
        }
        for (Poster poster : source) {
            if (poster != null && poster.isVisibleForUser()) {
                result.add(poster);
            }
        }
        return result;
    }

    /**
     * Reads the count and then writes it back in two separate requests. The server's current value
     * wins over currentCount, which is used only when the fetch fails or returns no data. A null
     * count becomes 0 and a negative one is raised to 0. So a server count of 41 writes 42, and a
     * failed fetch with a null currentCount writes 1. Failures and exceptions are logged and
     * reported as false.
     */
    public boolean increasePosterDownloadCount(String posterId, Long currentCount) {
        if (TextUtils.isEmpty(posterId)) {
            return false;
        }
        try {
            Response<DirectusResponse<Poster>> fetchResponse = api.getPoster(posterId).execute();
            Long resolvedCurrentCount = currentCount;
            if (fetchResponse.isSuccessful() && fetchResponse.body() != null && fetchResponse.body().getData() != null) {
                Poster current = fetchResponse.body().getData();
                resolvedCurrentCount = current.getDownloadCount();
            }

            long safeCurrent = resolvedCurrentCount == null ? 0L : Math.max(0L, resolvedCurrentCount);
            long updatedCount = safeCurrent + 1L;

            // The payload object sets only the download count.
            Poster payload = new Poster();
            payload.setDownloadCount(updatedCount);
            Response<DirectusResponse<Poster>> updateResponse = api.updatePoster(posterId, payload).execute();
            if (updateResponse.isSuccessful()) {
                return true;
            }

            Log.w(TAG, "increasePosterDownloadCount failed, code=" + updateResponse.code()
                    + ", message=" + updateResponse.message() + ", posterId=" + posterId);
        } catch (Exception e) {
            Log.w(TAG, "increasePosterDownloadCount exception, posterId=" + posterId + ", err=" + e.getMessage());
        }
        return false;
    }

    /**
     * Replaces the unfiltered cache with a copy; null empties it, which makes the next
     * getPostersByTag load all posters again.
     */
    public void setCachedAllPosters(List<Poster> posters) {
        synchronized (cacheLock) {
            cachedAllPosters = posters == null ? new ArrayList<>() : new ArrayList<>(posters);
        }
    }

    private List<Poster> getCachedAllPosters() {
        synchronized (cacheLock) {
            return new ArrayList<>(cachedAllPosters);
        }
    }
}
