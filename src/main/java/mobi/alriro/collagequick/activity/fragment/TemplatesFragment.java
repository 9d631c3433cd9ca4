/*
 * A Fragment that shows a horizontal strip of template tags above a two-column grid of posters,
 * loading both from Directus repositories. onViewCreated sets up the adapters and calls
 * loadAllData. On a background thread, loadAllData fetches tags and passes them to
 * applyTagsAndLoadAll, which puts a local "All" tag first and starts loadPostersByTag("All"). The
 * "All" posters pass through a SharedPreferences cache that is checked against a page version,
 * while other tags are fetched directly. The shared lists tags and currentPosters are changed only
 * inside runnables posted to the UI thread, and an AtomicInteger token drops results from poster
 * loads that a newer load has replaced.
 */
package mobi.alriro.collagequick.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.Tag;
import biz.renvania.directuslib.directus.repository.HomeContentRepository;
import biz.renvania.directuslib.directus.repository.TemplatesRepository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import billing.BillingController;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.activity.RecommendProActivity;
import mobi.alriro.collagequick.activity.adapter.HomePosterCardAdapter;
import mobi.alriro.collagequick.activity.adapter.TemplateTagAdapter;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.resource.CurrentPuzzleResHolder;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PosterConverter;

/**
 * Templates Fragment.
 * Shows "Templates" category list and a posters list for the selected tag.
 */
public class TemplatesFragment extends Fragment {

    private static final String TAG = "TemplatesFragment";
    /**
     * Base URL for the single DirectusClient built in onCreate, which both repositories share.
     */
    private static final String DIRECTUS_BASE_URL = "https://material.example/";

    // Local cache for templates page version + all posters (latest refreshed from Directus).
    private static final String TEMPLATES_CACHE_PREFS = "directus_templates_cache";
    /**
     * Stored next to the "All" posters JSON so that loadAllPostersWithCachePolicy can tell whether
     * that JSON is stale; a missing value reads back as -1.
     */
    private static final String KEY_TEMPLATES_VERSION = "templates_version";
    private static final String KEY_TEMPLATES_ALL_POSTERS = "templates_all_posters";
    // Tag list cache.
    private static final String KEY_TEMPLATES_TAGS = "templates_tags";
    /**
     * Page identifiers for the version lookup; the legacy identifier is asked only when the first
     * one yields null.
     */
    private static final String TEMPLATES_PAGE_ID = "quick grid templates";
    private static final String LEGACY_TEMPLATES_PAGE_ID = "quick grid templates home";

    private TemplatesRepository repository;
    private HomeContentRepository homeContentRepository;
    private final Gson gson = new Gson();

    private TemplateTagAdapter tagAdapter;
    private HomePosterCardAdapter posterAdapter;

    private RecyclerView rvPostersGrid;
    private View loadingView;
    private View emptyView;

    /**
     * The same list instance is passed to TemplateTagAdapter, so it is cleared and refilled in
     * place and then the adapter is notified, never reassigned.
     */
    private final List<Tag> tags = new ArrayList<>();
    /**
     * Shared by reference with HomePosterCardAdapter. Because it is a fragment field, it keeps its
     * posters when the view is rebuilt from the back stack.
     */
    private final List<Poster> currentPosters = new ArrayList<>();

    /**
     * Each loadPostersByTag call increments this value and remembers its own number. For example,
     * tapping tag A gives token 1 and then tapping B gives token 2; if A's fetch finishes last,
     * its callback sees 1 != 2 and returns, so the grid keeps B's posters.
     */
    private final AtomicInteger posterLoadRequestToken = new AtomicInteger(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client gets the application context, which outlives the hosting activity, because
        // the repositories are used from background threads.
        DirectusClient directusClient = new DirectusClient(
                requireContext().getApplicationContext(),
                DIRECTUS_BASE_URL
        );
        repository = new TemplatesRepository(directusClient);
        homeContentRepository = new HomeContentRepository(directusClient);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_templates, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The isAdded check keeps a late click on a detached fragment from touching its fragment
        // manager.
        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            if (isAdded()) getParentFragmentManager().popBackStack();
        });

        RecyclerView rvTags = view.findViewById(R.id.rv_tags);
        rvPostersGrid = view.findViewById(R.id.rv_posters_grid);
        loadingView = view.findViewById(R.id.layout_templates_loading);
        emptyView = view.findViewById(R.id.layout_templates_empty);

        rvTags.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        rvPostersGrid.setLayoutManager(new GridLayoutManager(requireContext(), 2));

        posterAdapter = new HomePosterCardAdapter(requireContext(), currentPosters, this::onPosterClick);
        rvPostersGrid.setAdapter(posterAdapter);

        // Tag taps pass forceRemoteRefresh=true. That flag only decides whether the loading view
        // appears when posters are already shown; the "All" cache policy still applies.
        tagAdapter = new TemplateTagAdapter(requireContext(), tags, (tag, data) -> {
            scrollPosterListToTop();
            loadPostersByTag(tag, true);
        });
        rvTags.setAdapter(tagAdapter);

        // When the view is rebuilt with posters still in currentPosters, the spinner stays hidden
        // and the old grid shows while data reloads.
        setLoadingVisible(currentPosters.isEmpty());
        setEmptyVisible(false);
        loadAllData();
    }

    private void scrollPosterListToTop() {
        if (rvPostersGrid != null) {
            rvPostersGrid.scrollToPosition(0);
        }
    }

    /**
     * Loads tags and then the "All" posters. Outside create mode, applyTagsAndLoadAll can run
     * twice: once with cached tags and once with the remote tags.
     */
    private void loadAllData() {
        // Show loading only when nothing is displayed yet.
        if (currentPosters.isEmpty()) {
            runOnUiThreadSafe(() -> {
                setEmptyVisible(false);
                setLoadingVisible(true);
            });
        }

        // The repository calls and the SharedPreferences reads run off the main thread; every UI
        // change goes back through runOnUiThreadSafe.
        new Thread(() -> {
            List<Tag> loadedTags = new ArrayList<>();
            boolean hasCachedTags = false;
            // normal mode: show cached tags first, then refresh tags from remote
            if (!TemplateMaker.isCreateMode) {
                loadedTags = readCachedTags();
                if (!loadedTags.isEmpty()) {
                    applyTagsAndLoadAll(loadedTags);
                    hasCachedTags = true;
                }
            }
            try {
                // create mode and normal mode always get tags from remote
                loadedTags = repository.getAllTags();
                if (!TemplateMaker.isCreateMode) {
                    // normal mode: cache the tags
                    cacheTags(loadedTags);
                }
                applyTagsAndLoadAll(loadedTags);
            } catch (IOException e) {
                Log.e(TAG, "Failed to load tags: " + e.getMessage(), e);
                // In create mode a failed tag fetch shows only a toast, with no "All" fallback, so
                // the grid stays empty unless it was already filled.
                if (TemplateMaker.isCreateMode) {
                    // create mode: tags failed => no All tag fallback
                    runOnUiThreadSafe(() -> {
                        setLoadingVisible(false);
                        setEmptyVisible(currentPosters.isEmpty());
                        Toast.makeText(getContext(), "Failed to load tags", Toast.LENGTH_SHORT).show();
                    });
                } else {
                    // An empty loadedTags here means no usable tag cache existed. A lone "All" tag
                    // still lets the poster grid load.
                    if (loadedTags.isEmpty()) {
                        // normal mode: tags failed and no cache => still provide All tag fallback
                        List<Tag> fallbackTags = new ArrayList<>();
                        fallbackTags.add(new Tag("All", "All"));
                        applyTagsAndLoadAll(fallbackTags);
                    } else if (!hasCachedTags) {
                        // normal mode: tags failed but cache exists => apply cached tags once
                        if (getActivity() != null) {
                            applyTagsAndLoadAll(loadedTags);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * buildDisplayTags runs on the calling thread. The UI runnable then replaces the tags, selects
     * index 0 (always the local "All"), and loads "All" without forcing the spinner.
     */
    private void applyTagsAndLoadAll(List<Tag> loadedTags) {
        List<Tag> displayTags = buildDisplayTags(loadedTags);
        runOnUiThreadSafe(() -> {
            tags.clear();
            tags.addAll(displayTags);
            tagAdapter.notifyDataSetChanged();
            tagAdapter.setSelectedPosition(0);
            scrollPosterListToTop();
            setEmptyVisible(false);
            loadPostersByTag("All", false);
        });
    }

    private void loadPostersByTag(String tag, boolean forceRemoteRefresh) {
        // The token is taken on the calling thread before the fetch starts, so the order of calls
        // decides which request is newest.
        int requestToken = posterLoadRequestToken.incrementAndGet();
        runOnUiThreadSafe(() -> {
            if (forceRemoteRefresh || currentPosters.isEmpty()) {
                setEmptyVisible(false);
                setLoadingVisible(true);
            }
        });

        new Thread(() -> {
            try {
                List<Poster> posters;
                // "All" is the locally added tag. Any other tag id goes straight to
                // getPostersByTag with no local cache.
                if ("All".equals(tag)) {
                    posters = loadAllPostersWithCachePolicy();
                    // Keep raw All data cached in the repository.
                    repository.setCachedAllPosters(posters);
                } else {
                    posters = repository.getPostersByTag(tag);
                }
                // Filtering runs on the worker thread, so the UI runnable only swaps list
                // contents.
                List<Poster> visiblePosters = filterVisiblePosters(posters);
                runOnUiThreadSafe(() -> {
                    // If a newer request has started, this result is dropped without touching the
                    // list or the loading and empty views.
                    if (requestToken != posterLoadRequestToken.get()) {
                        return;
                    }
                    currentPosters.clear();
                    currentPosters.addAll(visiblePosters);
                    posterAdapter.notifyDataSetChanged();
                    setLoadingVisible(false);
                    setEmptyVisible(currentPosters.isEmpty());
                });
            } catch (IOException e) {
                Log.e(TAG, "Failed to load posters for tag " + tag + ": " + e.getMessage(), e);
                runOnUiThreadSafe(() -> {
                    if (requestToken != posterLoadRequestToken.get()) {
                        return;
                    }
                    setLoadingVisible(false);
                    setEmptyVisible(currentPosters.isEmpty());
                    Toast.makeText(getContext(), "Failed to load posters", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Checks run in order: a pro poster for a non-VIP user opens RecommendProActivity; then a
     * poster that fails isVisibleForUser is ignored; a HomeActivity host handles the selection
     * itself; otherwise the poster is converted and media selection opens.
     */
    private void onPosterClick(Poster poster) {
        if (poster == null || getActivity() == null) {
            return;
        }
        Log.d(TAG, "Poster clicked: " + poster.getDisplayName());
        if (poster.isPro() && !BillingController.getInstance().isVipUser()) {
            Intent intent = new Intent(requireContext(), RecommendProActivity.class);
            startActivity(intent);
            return;
        }
        if (!poster.isVisibleForUser()) {
            return;
        }
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).onPosterSelected(poster);
            return;
        }
        // If conversion returns null, the failure is logged and nothing is opened.
        OnLinePuzzleRes puzzleRes = PosterConverter.toPuzzleRes(poster);
        if (puzzleRes == null) {
            Log.w(TAG, "Failed to convert poster to PuzzleRes: " + poster.getDisplayName());
            return;
        }
        // The converted resource goes into CurrentPuzzleResHolder before the activity starts; the
        // intent carries only the picture limit (the resource's image count) and the gallery type.
        CurrentPuzzleResHolder.set(puzzleRes);
        Intent intent = new Intent(requireContext(), MediaManageActivity.class);
        intent.putExtra("max_select_pic_key", puzzleRes.getImageNumber());
        intent.putExtra("gallery_type_key", MediaManageActivity.MAGAZINE_ACTIVITY);
        startActivity(intent);
    }

    /**
     * Background threads may finish after the fragment detaches; getActivity() is then null and
     * the action is dropped without running.
     */
    private void runOnUiThreadSafe(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * The local "All" always comes first. Remote entries that are null, or whose id or name equals
     * "All" ignoring case, are skipped. For example, remote [null, a tag named "ALL", a tag named
     * "Travel"] gives [All, Travel].
     */
    private List<Tag> buildDisplayTags(List<Tag> remoteTags) {
        List<Tag> display = new ArrayList<>();
        // Always first local "All" tag.
        display.add(new Tag("All", "All"));
        // Then remote tags, skipping null entries and any remote "All" tag.
        if (remoteTags != null) {
            for (Tag t : remoteTags) {
                if (t == null) continue;
                if ("All".equalsIgnoreCase(t.getId()) || "All".equalsIgnoreCase(t.getName())) continue;
                display.add(t);
            }
        }
        return display;
    }

    /**
     * Returns null when the repository is not set or when neither page identifier yields a
     * version.
     */
    private Integer getTemplatesPageVersionOrNull() {
        if (homeContentRepository == null) return null;
        Integer version = homeContentRepository.getHomePageVersionOrNull(TEMPLATES_PAGE_ID);
        if (version != null) return version;
        return homeContentRepository.getHomePageVersionOrNull(LEGACY_TEMPLATES_PAGE_ID);
    }

    /**
     * In normal mode with a cached version of 3: a remote version of 3 and a non-empty cache
     * return the cache with no fetch; a remote version of 4 fetches and stores 4; a null remote
     * version returns a non-empty cache, or fetches and keeps version 3.
     */
    private List<Poster> loadAllPostersWithCachePolicy() throws IOException {
        // In createMode: always load latest data from Directus and do not compare with cache.
        if (TemplateMaker.isCreateMode) {
            Log.d(TAG, "[CreateMode] Templates forcing fresh fetch for All posters");
            List<Poster> allPosters = repository.getAllPosters();
            Log.d(TAG, "[CreateMode] Templates fresh data loaded, posters="
                    + (allPosters == null ? 0 : allPosters.size()));
            // Create mode writes the fresh posters but keeps the stored version, so a later
            // normal-mode load still compares against the old version.
            cacheAllPosters(allPosters, readCachedTemplatesVersion());
            return allPosters;
        }

        // not in createMode: use cached data unless the page version changed
        List<Poster> cachedPosters = readCachedAllPosters();
        int cachedVersion = readCachedTemplatesVersion();
        Integer remoteVersion = getTemplatesPageVersionOrNull();
        // A null remote version counts as a match, so when the version lookup gives nothing, only
        // an empty cache leads to a fetch.
        boolean isVersionMatch = remoteVersion == null
                ? true
                : remoteVersion.intValue() == cachedVersion;
        // Version unavailable or matching and cache not empty => return cached posters.
        if (isVersionMatch && !cachedPosters.isEmpty()) {
            return cachedPosters;
        }
        // Version mismatched or cache empty => fetch from remote and update cache.
        List<Poster> allPosters = repository.getAllPosters();
        // If no remote version was found, the old cached version (-1 when none existed) is stored
        // again with the fresh list.
        cacheAllPosters(allPosters, remoteVersion != null ? remoteVersion : cachedVersion);
        return allPosters;
    }

    /**
     * This runs on worker threads, so the isAdded check skips writing once the fragment has
     * detached. A null list is stored as an empty JSON array, and apply() writes asynchronously.
     */
    private void cacheAllPosters(List<Poster> allPosters, int version) {
        if (!isAdded()) return;
        SharedPreferences sp = requireContext().getSharedPreferences(TEMPLATES_CACHE_PREFS, Context.MODE_PRIVATE);
        sp.edit()
                .putInt(KEY_TEMPLATES_VERSION, version)
                .putString(KEY_TEMPLATES_ALL_POSTERS, gson.toJson(allPosters == null ? new ArrayList<>() : allPosters))
                .apply();
    }

    /**
     * Returns -1 when the fragment is detached or no version has been stored.
     */
    private int readCachedTemplatesVersion() {
        if (!isAdded()) return -1;
        SharedPreferences sp = requireContext().getSharedPreferences(TEMPLATES_CACHE_PREFS, Context.MODE_PRIVATE);
        return sp.getInt(KEY_TEMPLATES_VERSION, -1);
    }

    /**
     * Returns an empty list for a detached fragment, a missing key, an empty string, JSON that
     * parses to null, or any parse exception, so callers can rely on isEmpty() to detect "no
     * cache".
     */
    private List<Poster> readCachedAllPosters() {
        if (!isAdded()) return new ArrayList<>();
        SharedPreferences sp = requireContext().getSharedPreferences(TEMPLATES_CACHE_PREFS, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_TEMPLATES_ALL_POSTERS, null);
        if (TextUtils.isEmpty(json)) return new ArrayList<>();
        try {
            Type type = new TypeToken<List<Poster>>() {}.getType();
            List<Poster> cached = gson.fromJson(json, type);
            return cached == null ? new ArrayList<>() : cached;
        } catch (Exception e) {
            Log.w(TAG, "readCachedAllPosters failed: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * The tag list is cached raw, without the local "All" that buildDisplayTags adds later. A null
     * list is stored as an empty array.
     */
    private void cacheTags(List<Tag> tagList) {
        if (!isAdded()) return;
        List<Tag> safe = tagList == null ? new ArrayList<>() : tagList;
        SharedPreferences sp = requireContext().getSharedPreferences(TEMPLATES_CACHE_PREFS, Context.MODE_PRIVATE);
        sp.edit()
                .putString(KEY_TEMPLATES_TAGS, gson.toJson(safe))
                .apply();
    }

    /**
     * Follows the same fallbacks as readCachedAllPosters. An empty result is what loadAllData
     * reads as "no cached tags".
     */
    private List<Tag> readCachedTags() {
        if (!isAdded()) return new ArrayList<>();
        SharedPreferences sp = requireContext().getSharedPreferences(TEMPLATES_CACHE_PREFS, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_TEMPLATES_TAGS, null);
        if (TextUtils.isEmpty(json)) return new ArrayList<>();
        try {
            Type type = new TypeToken<List<Tag>>() {}.getType();
            List<Tag> cached = gson.fromJson(json, type);
            return cached == null ? new ArrayList<>() : cached;
        } catch (Exception e) {
            Log.w(TAG, "readCachedTags failed: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Null posters and posters that fail isVisibleForUser are dropped; a null or empty source
     * yields a new empty list.
     */
    private List<Poster> filterVisiblePosters(List<Poster> source) {
        List<Poster> visible = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return visible;
        }
        for (Poster poster : source) {
            if (poster == null) {
                continue;
            }
            if (poster.isVisibleForUser()) {
                visible.add(poster);
            }
        }
        return visible;
    }

    /**
     * The null check covers calls from background callbacks that run before onViewCreated has
     * looked up the views.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null-guarded for the same reason as setLoadingVisible.
     */
    private void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
