/*
 * Shows a two-column grid of posters that match a given image count, loaded from a remote template
 * repository and cached per image count in shared preferences. The constructor builds the
 * repositories, inflates the layout and calls loadData. On a background thread, loadData draws any
 * cached list first and then uses loadPostersWithCachePolicy to decide whether to fetch again. A
 * fetch matches tags through matchesImageTag and resolveMatchedTagIds, and falls back to an exact
 * media-count match. Every UI change goes through runOnUiThreadSafe, and taps reach
 * MagazineListener with a callback that raises the poster's download count.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.Tag;
import biz.renvania.directuslib.directus.repository.HomeContentRepository;
import biz.renvania.directuslib.directus.repository.TemplatesRepository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import mobi.alriro.collagequick.tracks.DisposeTack;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.HomePosterCardAdapter;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.resource.PuzzleRes;

public class MagazineView extends FrameLayout {
    private static final String TAG = "MagazineView";

    /**
     * Preferences file that holds the poster list of every image count; the version key is one
     * value in it, not one per image count.
     */
    private static final String CACHE_PREFS = "directus_templates_cache";
    private static final String KEY_MAGAZINE_POSTERS_PREFIX = "magazine_posters_image_";
    private static final String KEY_MAGAZINE_VERSION = "magazine_posters_version";
    private static final String DIRECTUS_BASE_URL = "https://cdn.example/";
    private static final String LEGACY_TEMPLATES_PAGE_ID = "quick grid templates home";
    /**
     * Captures the first run of digits, used by extractFirstNumber.
     */
    private static final Pattern FIRST_NUMBER_PATTERN = Pattern.compile("(\\d+)");

    private final DisposeTack disposeTask;
    private final int magazineNumber;
    private final int imageNumber;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Backing list handed to the adapter by reference; renderPosters replaces its contents in
     * place on the main thread, so it must never be reassigned.
     */
    private final List<Poster> posters = new ArrayList<>();

    private TemplatesRepository repository;
    private HomeContentRepository homeContentRepository;
    private HomePosterCardAdapter adapter;
    private RecyclerView recyclerView;
    private View loadingView;
    private View emptyView;
    private MagazineListener magazineListener;
    /**
     * When true, sanitizePostersBeforeDisplay drops posters with more than one page; the flag is
     * read at each render.
     */
    private boolean filterPagesGreaterThanOne = true;

    /**
     * Order matters: loadData starts a thread that uses the repository from initRepo and renders
     * into the adapter created by initView.
     */
    public MagazineView(@NonNull Context context,DisposeTack disposeTask,int magazineNumber,int imageNumber) {
        super(context);

        this.disposeTask = disposeTask;
        this.magazineNumber = magazineNumber;
        this.imageNumber = imageNumber;

        initRepo();
        initView();
        loadData();
    }

    public void setMagazineListener(MagazineListener magazineListener) {
        this.magazineListener = magazineListener;
    }

    /**
     * Stores the list as JSON under this image count's key and the version beside it in one apply,
     * so both are written together; a null source is saved as an empty list. A new version drops
     * the other image counts' lists, which were fetched for the old one.
     */
    private void cachePostersForImage(List<Poster> source, int version) {
        SharedPreferences prefs = getCachePrefs();
        List<Poster> data = source != null ? source : new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        if (version != readCachedVersion()) {
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith(KEY_MAGAZINE_POSTERS_PREFIX)) editor.remove(key);
            }
        }
        editor
                .putInt(KEY_MAGAZINE_VERSION, version)
                .putString(posterCacheKey(), gson.toJson(data))
                .apply();
    }

    /**
     * Returns the first digit run as an int, e.g. "tag-12abc" gives 12; gives null for empty text,
     * text without digits, or a run too long for an int.
     */
    private Integer extractFirstNumber(@Nullable String text) {
        if (TextUtils.isEmpty(text)) return null;
        Matcher m = FIRST_NUMBER_PATTERN.matcher(text.toLowerCase(Locale.US));
        if (!m.find()) return null;
        try {
            return Integer.parseInt(m.group(1));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Collects visible posters from every tag that matches imageNumber, keyed by id in a
     * LinkedHashMap so a poster in several tags appears once, at its first position. Only when
     * that yields nothing does it load all posters, store them in the repository's cache and keep
     * those whose input media count equals imageNumber exactly. Repository IOExceptions pass to
     * the caller.
     */
    private List<Poster> fetchPostersByImageNumber() throws IOException {
        List<Tag> allTags = repository.getAllTags();
        List<String> matchedTagIds = resolveMatchedTagIds(allTags);
        LinkedHashMap<String, Poster> byId = new LinkedHashMap<>();
        if (!matchedTagIds.isEmpty()) {
            for (String tagId : matchedTagIds) {
                List<Poster> tagPosters = repository.getPostersByTag(tagId);
                for (Poster poster : tagPosters) {
                    if (poster == null || TextUtils.isEmpty(poster.getId())) continue;
                    if (!poster.isVisibleForUser()) continue;
                    byId.put(poster.getId(), poster);
                }
            }
        }

        if (byId.isEmpty()) {
            // fallback: input_media_count exact match
            List<Poster> allPosters = repository.getAllPosters();
            repository.setCachedAllPosters(allPosters);
            for (Poster poster : allPosters) {
                if (poster == null || TextUtils.isEmpty(poster.getId())) continue;
                if (!poster.isVisibleForUser()) continue;
                Integer inputCount = poster.getInputMediaCount();
                if (inputCount == null || inputCount != imageNumber) continue;
                byId.put(poster.getId(), poster);
            }
        }

        return new ArrayList<>(byId.values());
    }

    private SharedPreferences getCachePrefs() {
        return getContext().getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE);
    }

    @Nullable
    private Integer getTemplatesPageVersionOrNull() {
        if (homeContentRepository == null) return null;
        return homeContentRepository.getHomePageVersionOrNull(LEGACY_TEMPLATES_PAGE_ID);
    }

    private void initRepo() {
        // Both repositories share one client, which is given the application context rather than
        // this view's context.
        DirectusClient client = new DirectusClient(getContext().getApplicationContext(), DIRECTUS_BASE_URL);
        repository = new TemplatesRepository(client);
        homeContentRepository = new HomeContentRepository(client);
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.magazine_view, this, true);

        recyclerView = findViewById(R.id.recycler_magazine);
        loadingView = findViewById(R.id.layout_templates_loading);
        emptyView = findViewById(R.id.layout_templates_empty);

        // Two columns; the adapter reads the posters list directly and reports taps to
        // onPosterClick.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new HomePosterCardAdapter(getContext(), posters, poster -> onPosterClick(poster));
        recyclerView.setAdapter(adapter);

        // Starts in the loading state until the first render.
        setLoadingVisible(true);
        setEmptyVisible(false);
    }

    public void selectPos(int pos){

    }

    public void unSelect(){

    }

    private void loadData() {
        // The loading state is reset only when nothing is shown yet, so a reload keeps the posters
        // already on screen.
        if (posters.isEmpty()) {
            runOnUiThreadSafe(() -> {
                setEmptyVisible(false);
                setLoadingVisible(true);
            });
        }

        // Cache reads, the version check and network calls all run off the main thread; UI changes
        // return through runOnUiThreadSafe.
        new Thread(() -> {
            List<Poster> cached = readCachedPostersForImage();
            // Outside create mode a non-empty cache is drawn at once, and the result of the cache
            // policy then redraws over it.
            if (!TemplateMaker.isCreateMode && !cached.isEmpty()) {
                renderPosters(cached);
            }
            try {
                List<Poster> display = loadPostersWithCachePolicy(cached);
                renderPosters(display);
            } catch (IOException e) {
                Log.w(TAG, "loadData failed: " + e.getMessage());
                // When cached posters are already on screen, a failure stays silent; only an empty
                // cache ends in the empty state and a toast.
                if (cached.isEmpty()) {
                    runOnUiThreadSafe(() -> {
                        setLoadingVisible(false);
                        setEmptyVisible(true);
                        Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }).start();
    }

    /**
     * Create mode always fetches and rewrites the list but keeps the stored version. Otherwise it
     * fetches when the remote version differs from the stored one or the cache is empty: stored 3
     * and remote 4 fetches, remote 3 returns the cache, and an unknown remote version returns a
     * non-empty cache unchanged. A version never saved reads as -1, so any known remote version
     * forces the first fetch.
     */
    private List<Poster> loadPostersWithCachePolicy(List<Poster> cached) throws IOException {
        if (TemplateMaker.isCreateMode) {
            List<Poster> fetched = fetchPostersByImageNumber();
            cachePostersForImage(fetched, readCachedVersion());
            return fetched;
        }

        int cachedVersion = readCachedVersion();
        Integer remoteVersionObj = getTemplatesPageVersionOrNull();
        boolean shouldRefreshOnOpen = false;
        if (remoteVersionObj != null) {
            // The Integer is unboxed here, so this is a numeric comparison.
            shouldRefreshOnOpen = (remoteVersionObj != cachedVersion);
        }
        boolean shouldRequest = shouldRefreshOnOpen
                || cached == null
                || cached.isEmpty();

        if (!shouldRequest && cached != null) {
            return cached;
        }

        List<Poster> fetched = fetchPostersByImageNumber();
        // Saves the remote version when known and otherwise keeps the stored one.
        cachePostersForImage(fetched, remoteVersionObj != null ? remoteVersionObj : cachedVersion);
        return fetched;
    }

    /**
     * For imageNumber 4, an id or name of exactly "4" matches, as does a name like "4 photos";
     * "14" fails because its first number is 14, and "v2-4" fails because its first number is 2.
     */
    private boolean matchesImageTag(Tag tag) {
        if (tag == null) return false;
        String num = String.valueOf(imageNumber);
        String tagId = tag.getId();
        String tagName = tag.getName();
        if (num.equalsIgnoreCase(tagId) || num.equalsIgnoreCase(tagName)) return true;

        Integer idNum = extractFirstNumber(tagId);
        if (idNum != null && idNum == imageNumber) return true;
        Integer nameNum = extractFirstNumber(tagName);
        return nameNum != null && nameNum == imageNumber;
    }

    private void onPosterClick(Poster poster) {
        if (poster == null || !poster.isVisibleForUser()) return;
        if (magazineListener != null) {
            // The listener handles the use request and calls the callback when done, which records
            // the download.
            magazineListener.onUsePosterRequested(poster, () -> reportPosterDownloadCompleted(poster));
        }
    }

    private String posterCacheKey() {
        return KEY_MAGAZINE_POSTERS_PREFIX + imageNumber;
    }

    /**
     * A missing, empty or unparsable entry gives an empty list, so callers never see null.
     */
    private List<Poster> readCachedPostersForImage() {
        SharedPreferences prefs = getCachePrefs();
        String json = prefs.getString(posterCacheKey(), null);
        if (TextUtils.isEmpty(json)) return new ArrayList<>();
        try {
            Type type = new TypeToken<List<Poster>>() {}.getType();
            List<Poster> list = gson.fromJson(json, type);
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            Log.w(TAG, "readCachedPostersForImage failed: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    private int readCachedVersion() {
        return getCachePrefs().getInt(KEY_MAGAZINE_VERSION, -1);
    }

    /**
     * Filtering runs on the calling thread; only the swap of the shared list and the visibility
     * changes run on the main thread. The empty state follows the filtered list, so a list made
     * only of multi-page posters shows as empty.
     */
    private void renderPosters(List<Poster> source) {
        List<Poster> display = sanitizePostersBeforeDisplay(source);
        runOnUiThreadSafe(() -> {
            posters.clear();
            posters.addAll(display);
            if (adapter != null) adapter.notifyDataSetChanged();
            setLoadingVisible(false);
            setEmptyVisible(posters.isEmpty());
        });
    }

    /**
     * Keeps the ids of matching tags in tag order, skipping empty ids and duplicates.
     */
    private List<String> resolveMatchedTagIds(List<Tag> allTags) {
        List<String> matched = new ArrayList<>();
        if (allTags == null || allTags.isEmpty()) return matched;
        for (Tag tag : allTags) {
            if (!matchesImageTag(tag)) continue;
            String id = tag.getId();
            if (!TextUtils.isEmpty(id) && !matched.contains(id)) {
                matched.add(id);
            }
        }
        return matched;
    }

    /**
     * Runs the task inline when already on the main thread, otherwise posts it to the main looper.
     */
    private void runOnUiThreadSafe(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Posters with a null page count are kept; only a known count above one is dropped. With the
     * filter off, the source list itself is returned.
     */
    private List<Poster> sanitizePostersBeforeDisplay(@Nullable List<Poster> source) {
        List<Poster> src = source != null ? source : new ArrayList<>();
        if (!filterPagesGreaterThanOne) return src;
        List<Poster> out = new ArrayList<>(src.size());
        for (Poster poster : src) {
            if (poster == null) continue;
            Integer pages = poster.getPages();
            if (pages != null && pages > 1) {
                continue;
            }
            out.add(poster);
        }
        return out;
    }

    private void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Both methods have empty defaults, so implementers override only what they use.
     */
    public interface MagazineListener {
        default void onSelectMagazine(PuzzleRes magazineRes) {
        }

        default void onUsePosterRequested(@NonNull Poster poster, @NonNull DownloadCountCallback onDownloadCountUpdated) {
        }
    }

    public interface DownloadCountCallback {
        void onPosterDownloadCompleted();
    }

    /**
     * Runs the repository write on a new thread and updates the in-memory count only when the
     * repository reports a direct write. The local count becomes the old value clamped at zero
     * plus one: null gives 1, 7 gives 8, -2 gives 1.
     */
    public void reportPosterDownloadCompleted(Poster poster) {
        if (poster == null || TextUtils.isEmpty(poster.getId()) || repository == null) return;
        String posterId = poster.getId();
        Long oldCountObj = poster.getDownloadCount();
        new Thread(() -> {
            boolean usedDirectRepositoryWrite = repository.increasePosterDownloadCount(posterId, oldCountObj);
            if (usedDirectRepositoryWrite) {
                long oldCount = oldCountObj != null ? Math.max(0L, oldCountObj) : 0L;
                poster.setDownloadCount(oldCount + 1L);
            }
        }).start();
    }

    /**
     * Takes effect at the next renderPosters call, including one from a load already running.
     */
    public void setFilterPagesGreaterThanOne(boolean enabled) {
        this.filterPagesGreaterThanOne = enabled;
    }
}
