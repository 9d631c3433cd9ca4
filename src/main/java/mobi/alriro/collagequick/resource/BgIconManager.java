/*
 * Singleton WBManager that serves the background menu list: three fixed local entries built from
 * assets, followed by groups described by a remote background repository. The first getInstance
 * call builds the fixed entries, immediately applies any remote groups cached in SharedPreferences
 * as Gson JSON, then starts a thread that asks the repository whether its data changed. When a
 * refresh comes back, the list is rebuilt, the cache is rewritten with the remote version and data
 * listeners are told. Every access to resList synchronizes on the list itself, and listeners are
 * always called on the main looper.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import biz.renvania.directuslib.directus.Directus;
import biz.renvania.directuslib.directus.DirectusVisibilityFilter;
import biz.renvania.directuslib.directus.model.BackgroundMaterialItem;
import biz.renvania.directuslib.directus.repository.BackgroundRepository;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.collagequick.R;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgIconManager implements WBManager {

    private static final String TAG = "BgIconManager";

    public static final String PNG_BG_NAME = "Png";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static BgIconManager bgIconManager = null;

    public interface OnLoadingStateChangedListener {
        void onLoadingStateChanged(boolean loading);
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Public and kept as a field so addPngBg and removePngBg can add or drop it by reference; it
     * uses the same icon asset as the blur entry.
     */
    public BgImageRes pngBgRes;
    private BgImageRes colorBgRes, blurBgRes;
    private Context mContext;
    /**
     * Order is fixed entries first, then remote groups. Every rebuild clears the list and appends
     * the fixed entries again, so an earlier removePngBg does not survive a rebuild.
     */
    private final List<WBRes> resList = new ArrayList<>();
    private final List<OnDataChangedListener> dataChangedListeners = new CopyOnWriteArrayList<>();
    private final List<OnLoadingStateChangedListener> loadingStateChangedListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Checked and set inside synchronized(this), so the fixed entries are built at most once per
     * instance.
     */
    private volatile boolean initialized = false;
    /**
     * Set while a fetch is running; it blocks a second fetch and is reset in the finally block
     * whatever the outcome.
     */
    private volatile boolean loadingRemote = false;

    private static final String DIRECTUS_BASE_URL = "https://material.example/";
    private static final String GRID_HTTP_ROOT = "https://resources.example/grid/";
    private static final String BG_CACHE_PREFS = "directus_bg_cache";
    private static final String KEY_BG_CACHE_PAYLOAD = "bg_cache_payload";
    /**
     * Internal names containing any of these words are treated as tiled patterns rather than
     * images by parseIsImage.
     */
    private static final List<String> DEFAULT_TILE_NAME_HINTS = Arrays.asList(
            "texture", "line", "tile", "polka", "noise", "pattern", "watercolor", "mosaic"
    );

    private BgIconManager(Context context) {
        // Keeping the application context means the singleton never holds the caller's own
        // context.
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * initData runs only on the call that creates the instance; later calls return the existing
     * one whatever context they pass.
     */
    public static BgIconManager getInstance(Context context) {
        if (bgIconManager == null) {
            bgIconManager = new BgIconManager(context);
            bgIconManager.initData(context);
        }
        return bgIconManager;
    }

    private void initData(Context context) {
        if (context == null) {
            return;
        }
        synchronized (this) {
            if (initialized) {
                return;
            }
            initialized = true;
            mContext = context.getApplicationContext();

            // The PNG entry is named by PNG_BG_NAME, while the color and blur names come from
            // string resources and so follow the locale.
            pngBgRes = initAssetItem(PNG_BG_NAME, "bg_icons/img_blur.webp", PNG_BG_NAME, BgResType.PNG);
            colorBgRes = initAssetItem(mContext.getResources().getString(R.string.color), "bg_icons/img_bg_color.webp", mContext.getResources().getString(R.string.color), BgResType.COLOR);
            blurBgRes = initAssetItem(mContext.getResources().getString(R.string.blur), "bg_icons/img_blur.webp", mContext.getResources().getString(R.string.blur), BgResType.BLUR);

            resList.clear();
            appendFixedLocalEntries(resList);
        }

        // Applying the cache synchronously first lets the menu show the last known groups before
        // the network answer, which may replace them.
        applyCachedBackgroundGroupsIfAny(mContext);
        fetchRemoteBackgroundGroupsAsync(mContext);
    }

    protected BgImageRes initAssetItem(String name, String iconFile, String imageFile, BgResType resType) {
        BgImageRes res = new BgImageRes();
        res.setContext(mContext);
        res.setName(name);
        res.setIconFileName(iconFile);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setBgType(resType);
        res.setImageFileName(imageFile);
        res.setImageType(WBRes.LocationType.ASSERT);
        return res;
    }

    private void appendFixedLocalEntries(List<WBRes> out) {
        if (out == null) {
            return;
        }
        if (pngBgRes != null) {
            out.add(pngBgRes);
        }
        if (colorBgRes != null) {
            out.add(colorBgRes);
        }
        if (blurBgRes != null) {
            out.add(blurBgRes);
        }
    }

    private void fetchRemoteBackgroundGroupsAsync(final Context context) {
        if (loadingRemote || context == null) {
            return;
        }
        loadingRemote = true;
        notifyLoadingStateChanged(true);

        new Thread(() -> {
            try {
                Directus directus = Directus.getInstance(context, DIRECTUS_BASE_URL);
                BackgroundRepository repository = directus.getBackgroundRepository();

                BackgroundCachePayload cache = readBackgroundCachePayload(context);
                // The cached version, and whether any cached items exist, are passed so the
                // repository can decide if a refresh is needed. With no refresh the thread
                // returns, the finally block still reports loading false, and the cached list
                // stays.
                boolean hasCache = cache != null && cache.items != null && !cache.items.isEmpty();
                Integer localVersion = cache == null ? null : cache.version;

                BackgroundRepository.BackgroundMenuSyncResult syncResult =
                        repository.getBackgroundMenuItemsIfChanged(localVersion, hasCache);

                if (!syncResult.shouldRefresh()) {
                    return;
                }

                List<BackgroundMaterialItem> remoteItems = syncResult.getItems();
                List<WBRes> menuItems = buildMenuItems(context, remoteItems);

                // The clear and refill happen under one lock, so getCount and getRes never see a
                // half-built list.
                synchronized (resList) {
                    resList.clear();
                    appendFixedLocalEntries(resList);
                    resList.addAll(menuItems);
                }
                // The cache is written only after a successful refresh, together with the remote
                // version used on the next sync.
                writeBackgroundCachePayload(context, syncResult.getRemoteVersion(), remoteItems);
                notifyDataChanged();
            } catch (Exception e) {
                Log.w(TAG, "Load background groups from Directus failed: " + e.getMessage());
            } finally {
                loadingRemote = false;
                notifyLoadingStateChanged(false);
            }
        }, "bg-menu-sync").start();
    }

    private void applyCachedBackgroundGroupsIfAny(final Context context) {
        BackgroundCachePayload cache = readBackgroundCachePayload(context);
        if (cache == null || cache.items == null || cache.items.isEmpty()) {
            return;
        }
        List<WBRes> menuItems = buildMenuItems(context, cache.items);
        synchronized (resList) {
            resList.clear();
            appendFixedLocalEntries(resList);
            resList.addAll(menuItems);
        }
        notifyDataChanged();
    }

    /**
     * Null items, items the visibility filter rejects and items without an internal name are
     * skipped, so the result can be shorter than the input or empty.
     */
    private List<WBRes> buildMenuItems(Context context, List<BackgroundMaterialItem> items) {
        List<WBRes> menuItems = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return menuItems;
        }
        for (BackgroundMaterialItem item : items) {
            if (item == null) {
                continue;
            }
            if (!DirectusVisibilityFilter.shouldDisplay(item.getStatus(), item.getMinVersionCode())) {
                continue;
            }
            OnLineBgImageRes groupRes = toGroupRes(context, item);
            if (groupRes != null) {
                menuItems.add(groupRes);
            }
        }
        return menuItems;
    }

    private OnLineBgImageRes toGroupRes(Context context, BackgroundMaterialItem item) {
        if (item == null || TextUtils.isEmpty(item.getInternalName())) {
            return null;
        }

        String iconSuffix = normalizeSuffix(item.getIconItemSuffix());
        String originSuffix = normalizeSuffix(item.getOriginItemSuffix());
        boolean use000 = item.is000ItemName();
        boolean isImage = parseIsImage(item.getDescription(), item.getInternalName());

        // toS3Path only trims; a null or blank value becomes an empty string, which triggers the
        // fallbacks below.
        String root = toS3Path(item.getResourceRootUrl());

        String firstIndex = formatItemIndex(1, use000);
        String iconUrl = toS3Path(item.getIconPath());
        if (TextUtils.isEmpty(iconUrl)) {
            // Fallback example: root "r", two-digit naming and suffix webp give "r/icon/01.webp".
            iconUrl = root + "/icon/" + firstIndex + "." + iconSuffix;
        }

        String originPath = toS3Path(item.getOriginPath());
        if (TextUtils.isEmpty(originPath)) {
            // Without an explicit origin path, zipped groups point at root/original.zip and others
            // at root/original.
            originPath = item.isZipOriginal() ? (root + "/original.zip") : (root + "/original");
        }

        OnLineBgImageRes group = new OnLineBgImageRes();
        group.setContext(context);
        group.setName(item.getInternalName());
        group.setMaterialId(item.getMaterialId());
        group.setQuickGridBgId(item.getQuickGridBgId());
        group.setShowName(item.getInternalName());
        group.setIconType(WBRes.LocationType.ONLINE);
        group.setImageType(WBRes.LocationType.ONLINE);
        group.setBgType(BgResType.ONLINE);
        // A group always has at least one item, even when the remote count is zero or negative.
        group.setItemCount(Math.max(1, item.getItemCount()));
        group.setImage(isImage);
        group.setIconUrl(iconUrl);
        group.setOriginUrl(originPath);
        group.setOriginItemSuffix(originSuffix);
        group.setZipOriginal(item.isZipOriginal());
        group.setUse000ItemName(use000);
        group.setResourceRootUrl(root);
        group.setList(initListOnLineItem(group, root, iconSuffix, originSuffix, use000, isImage));
        // The purchase requirement set here is copied onto every child item in initListOnLineItem.
        if (item.isVip()) {
            group.setBuyMaterial(new BuyMaterial("VIP_PRO"));
        }
        return group;
    }

    /**
     * Builds one child per item index, from 1 to the item count. Example: group "dots", count 2,
     * three-digit naming, icon suffix png and origin suffix jpg give children dots_1 and dots_2,
     * with icon root/icon/001.png and original path background/dots/original/001.jpg. All children
     * share the group's origin URL.
     */
    private List<OnLineBgImageRes> initListOnLineItem(OnLineBgImageRes iconRes,
                                                      String root,
                                                      String iconSuffix,
                                                      String originSuffix,
                                                      boolean use000,
                                                      boolean isImage) {
        List<OnLineBgImageRes> tmpList = new ArrayList<>();
        int count = Math.max(1, iconRes.getItemCount());
        for (int i = 1; i <= count; i++) {
            String number = formatItemIndex(i, use000);
            OnLineBgImageRes tmp = new OnLineBgImageRes();
            tmp.setContext(mContext);
            tmp.setName(new StringBuilder(iconRes.getName()).append("_").append(i).toString());
            tmp.setMaterialId(iconRes.getMaterialId());
            tmp.setQuickGridBgId(iconRes.getQuickGridBgId());
            tmp.setIconType(WBRes.LocationType.ONLINE);
            tmp.setBgType(BgResType.ONLINE);
            tmp.setGroupName(iconRes.getName());
            tmp.setImageType(WBRes.LocationType.ONLINE);
            tmp.setImage(isImage);
            tmp.setIconUrl(root + "/icon/" + number + "." + iconSuffix);
            tmp.setOriginalPath("background/" + iconRes.getName() + "/original/" + number + "." + originSuffix);
            tmp.setOriginUrl(iconRes.getOriginUrl());
            if (iconRes.getBuyMaterial() != null) {
                tmp.setBuyMaterial(iconRes.getBuyMaterial());
            }
            tmpList.add(tmp);
        }
        return tmpList;
    }

    /**
     * Indexes below 1 are clamped to 1, and the widths are minimums: 7 gives "07" or "007", while
     * 123 gives "123" either way.
     */
    private String formatItemIndex(int index, boolean use000) {
        int safeIndex = Math.max(1, index);
        return use000 ? String.format(Locale.US, "%03d", safeIndex) : String.format(Locale.US, "%02d", safeIndex);
    }

    /**
     * Example: " .PNG " becomes "png" and "..webp" becomes "webp"; null, blank or dots-only input
     * falls back to "webp".
     */
    private String normalizeSuffix(String raw) {
        String suffix = safe(raw).toLowerCase(Locale.US);
        while (suffix.startsWith(".")) {
            suffix = suffix.substring(1);
        }
        return TextUtils.isEmpty(suffix) ? "webp" : suffix;
    }

    /**
     * The description flag wins first: spaces are removed and case ignored, so "isImage = TRUE"
     * gives true, and if both values appear, true wins. Otherwise a name such as "blue_noise"
     * matches a tile hint and gives false; anything else gives true.
     */
    private boolean parseIsImage(String description, String internalName) {
        String desc = safe(description).replace(" ", "").toLowerCase(Locale.US);
        if (desc.contains("isimage=true")) {
            return true;
        }
        if (desc.contains("isimage=false")) {
            return false;
        }

        String name = safe(internalName).toLowerCase(Locale.US);
        for (String hint : DEFAULT_TILE_NAME_HINTS) {
            if (name.contains(hint)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing, empty or unparsable payload yields null, which callers treat as having no cache.
     */
    private BackgroundCachePayload readBackgroundCachePayload(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(BG_CACHE_PREFS, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_BG_CACHE_PAYLOAD, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, BackgroundCachePayload.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The items are copied into the payload, and apply() writes the preferences asynchronously.
     */
    private void writeBackgroundCachePayload(Context context, Integer version, List<BackgroundMaterialItem> items) {
        if (context == null || items == null) {
            return;
        }
        BackgroundCachePayload payload = new BackgroundCachePayload();
        payload.version = version;
        payload.items = new ArrayList<>(items);
        SharedPreferences sp = context.getSharedPreferences(BG_CACHE_PREFS, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_BG_CACHE_PAYLOAD, gson.toJson(payload)).apply();
    }

    private String toS3Path(String pathOrUrl) {
        String v = safe(pathOrUrl);
        if (TextUtils.isEmpty(v)) {
            return "";
        }
        return v;
    }

    private String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Puts the PNG entry back at the front, only if it is not already in the list.
     */
    public void addPngBg() {
        synchronized (resList) {
            if (pngBgRes != null && !resList.contains(pngBgRes)) {
                resList.add(0, pngBgRes);
            }
        }
    }

    public void removePngBg() {
        synchronized (resList) {
            if (pngBgRes != null) {
                resList.remove(pngBgRes);
            }
        }
    }

    /**
     * Out-of-range indexes are ignored instead of throwing.
     */
    public void removeRes(int index) {
        synchronized (resList) {
            if (index >= 0 && index < resList.size()) {
                resList.remove(index);
            }
        }
    }

    @Override
    public int getCount() {
        synchronized (resList) {
            return resList.size();
        }
    }

    @Override
    public WBRes getRes(int position) {
        synchronized (resList) {
            if (position < 0 || position >= resList.size()) {
                return null;
            }
            return resList.get(position);
        }
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }

    /**
     * Linear search that returns the first entry whose name matches exactly; an empty or null name
     * returns null without searching.
     */
    @Override
    public WBRes getRes(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        synchronized (resList) {
            for (WBRes res : resList) {
                if (res != null && TextUtils.equals(name, res.getName())) {
                    return res;
                }
            }
            return null;
        }
    }

    /**
     * Duplicates and null are ignored. The copy-on-write list lets listeners add or remove
     * themselves while a notification loop is iterating.
     */
    public void addOnDataChangedListener(OnDataChangedListener listener) {
        if (listener != null && !dataChangedListeners.contains(listener)) {
            dataChangedListeners.add(listener);
        }
    }

    public void removeOnDataChangedListener(OnDataChangedListener listener) {
        if (listener != null) {
            dataChangedListeners.remove(listener);
        }
    }

    public void addOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        if (listener != null && !loadingStateChangedListeners.contains(listener)) {
            loadingStateChangedListeners.add(listener);
            // A new listener is sent the current loading state right away, on the main thread.
            mainHandler.post(() -> listener.onLoadingStateChanged(loadingRemote));
        }
    }

    public void removeOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        if (listener != null) {
            loadingStateChangedListeners.remove(listener);
        }
    }

    public boolean isLoadingRemote() {
        return loadingRemote;
    }

    /**
     * Runs on the main looper whatever thread calls it; an exception from one listener is
     * swallowed so the rest are still notified.
     */
    private void notifyDataChanged() {
        mainHandler.post(() -> {
            for (OnDataChangedListener listener : dataChangedListeners) {
                try {
                    listener.onDataChanged();
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void notifyLoadingStateChanged(boolean loading) {
        mainHandler.post(() -> {
            for (OnLoadingStateChangedListener listener : loadingStateChangedListeners) {
                try {
                    listener.onLoadingStateChanged(loading);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Shape of the Gson cache: version may be null, and items holds the raw remote items, rebuilt
     * into menu entries on each read.
     */
    private static class BackgroundCachePayload {
        Integer version;
        List<BackgroundMaterialItem> items;
    }
}
