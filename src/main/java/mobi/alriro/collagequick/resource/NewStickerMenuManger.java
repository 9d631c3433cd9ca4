/*
 * Keeps the sticker menu: a list whose first entry is a GiphyPlaceholderRes, followed by one
 * OnLineBannerRes per displayable remote sticker group. The singleton's initData seeds the list
 * with the placeholder, replaces it with groups rebuilt from a JSON cache in SharedPreferences,
 * then starts a background thread that asks the Directus sticker repository whether the menu
 * changed since the cached version and, if so, rebuilds the list and rewrites the cache. resList
 * is guarded by its own monitor because the sync thread and the UI both touch it, and data and
 * loading-state listeners are called on the main thread.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import biz.renvania.directuslib.directus.Directus;
import biz.renvania.directuslib.directus.DirectusVisibilityFilter;
import biz.renvania.directuslib.directus.model.StickerMaterialItem;
import biz.renvania.directuslib.directus.repository.StickerRepository;

import com.google.gson.Gson;

import stickertype.StickerType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 贴纸Menu数据管理类，从 Directus 远端与缓存两侧整合分组列表。
 */
public class NewStickerMenuManger implements WBManager {

    private static final String DIRECTUS_BASE_URL = "https://materials.example/";
    private static final String STICKER_CACHE_PREFS = "directus_sticker_cache";
    private static final String KEY_STICKER_CACHE_PAYLOAD = "sticker_cache_payload";
    private static final String TAG = "NewStickerMenuManger";

    /**
     * Readers lock on this list, and the cache and remote paths swap its whole content in one
     * locked clear-and-add so readers never see a half-built menu.
     */
    private final List<WBImageRes> resList = new ArrayList<>();
    /**
     * Copy-on-write lists let the main-thread notification loops iterate while listeners are added
     * or removed from another thread or from inside a callback.
     */
    private final List<OnDataChangedListener> dataChangedListeners = new CopyOnWriteArrayList<>();
    private final List<OnLoadingStateChangedListener> loadingStateChangedListeners = new CopyOnWriteArrayList<>();

    private static NewStickerMenuManger stickerMenuManger = null;

    /**
     * All listener callbacks are posted through this handler, so they run on the main thread even
     * when triggered from the sync thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Set by the first initData so the placeholder seeding happens only once.
     */
    private volatile boolean initialized;
    /**
     * True while a sync thread is running; it blocks starting a second sync and is reported to
     * loading-state listeners.
     */
    private volatile boolean loadingRemote;

    public interface OnLoadingStateChangedListener {
        void onLoadingStateChanged(boolean loading);
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Null and already registered listeners are ignored.
     */
    public void addOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        if (listener == null || loadingStateChangedListeners.contains(listener)) {
            return;
        }
        loadingStateChangedListeners.add(listener);
        // A new listener is told the current loading state right away instead of waiting for the
        // next change; data listeners get no such replay.
        mainHandler.post(() -> listener.onLoadingStateChanged(loadingRemote));
    }

    public void addOnDataChangedListener(OnDataChangedListener listener) {
        if (listener == null || dataChangedListeners.contains(listener)) {
            return;
        }
        dataChangedListeners.add(listener);
    }

    /**
     * Synchronously rebuilds the menu from the stored payload; with no cache, or a cache holding
     * no items, the current list is kept untouched and nobody is notified.
     */
    private void applyCachedStickerGroupsIfAny(Context appContext) {
        StickerCachePayload payload = readStickerCachePayload(appContext);
        if (payload == null || payload.items == null || payload.items.isEmpty()) {
            return;
        }
        List<WBImageRes> menuItems = buildMenuItems(appContext, payload.items);
        synchronized (resList) {
            resList.clear();
            resList.addAll(menuItems);
        }
        notifyDataChanged();
    }

    /**
     * 根据远端/缓存的分组模型拼装菜单：
     * 1. 首项为 Giphy 入口
     * 2. 把可显示的远端分组统一转换成 OnLineBannerRes
     */
    private List<WBImageRes> buildMenuItems(Context appContext, List<StickerMaterialItem> materialItems) {
        // Even a missing or empty group list yields a one-entry menu holding the placeholder; the
        // returned singleton list is only read, since callers copy it into resList.
        if (materialItems == null || materialItems.isEmpty()) {
            return Collections.singletonList(iniGiphyItem(appContext));
        }
        List<WBImageRes> menuItems = new ArrayList<>();
        menuItems.add(iniGiphyItem(appContext));

        // Groups without an internal name, or rejected by the visibility filter for their status
        // and minimum version code, are dropped, so menu positions need not match positions in
        // materialItems.
        for (StickerMaterialItem item : materialItems) {
            if (item == null || TextUtils.isEmpty(item.getInternalName())) {
                continue;
            }
            if (!DirectusVisibilityFilter.shouldDisplay(item.getStatus(), item.getMinVersionCode())) {
                continue;
            }
            OnLineBannerRes banner = new OnLineBannerRes();
            banner.setContext(appContext);
            banner.setImageType(WBRes.LocationType.ONLINE);
            banner.setIconType(WBRes.LocationType.ONLINE);
            banner.setTypeEnum(StickerType.ON_LINE);
            banner.setName(item.getInternalName());
            banner.setMaterialId(item.getMaterialId());
            banner.setQuickGridStickerId(item.getQuickGridStickerId());
            banner.setIconUrl(item.getIconPath());
            banner.setOriginUrl(item.getOriginPath());
            banner.setResourceRootUrl(item.getResourceRootUrl());
            banner.setIconItemSuffix(item.getIconItemSuffix());
            banner.setOriginItemSuffix(item.getOriginItemSuffix());
            // 标记为 zip，或原始素材地址以 .zip 结尾时，都按 zip 处理
            banner.setZipOriginal(item.isZipOriginal() || isZipOriginPath(item.getOriginPath()));
            banner.setUse000ItemName(item.getIs000ItemName());
            banner.setItemCount(item.getItemCount());
            // Scale falls back to 1 for missing, unparsable or non-positive values, as parseScale
            // shows.
            banner.setScale(parseScale(item.getIconScale()));
            if (!TextUtils.isEmpty(item.getBackgroundColor())) {
                // An unparsable color is skipped, leaving the banner's background color at the int
                // default 0.
                Integer backgroundColor = parseColor(item.getBackgroundColor());
                if (backgroundColor != null) {
                    banner.setBackgroundColor(backgroundColor);
                }
            }
            if (item.isVip()) {
                banner.setBuyMaterial(new BuyMaterial("VIP_PRO"));
            }
            menuItems.add(banner);
        }
        return menuItems;
    }

    /**
     * 子线程拉取 Directus 分组列表，成功后更新缓存并通知主线程刷新。
     */
    private void fetchRemoteStickerGroupsAsync(Context appContext) {
        // Only one sync runs at a time: a call made while loadingRemote is set returns at once,
        // and the flag is cleared in the finally block whatever the outcome.
        if (loadingRemote || appContext == null) {
            return;
        }
        loadingRemote = true;
        notifyLoadingStateChanged(true);
        new Thread(() -> {
            try {
                StickerRepository repository = Directus.getInstance(appContext, DIRECTUS_BASE_URL).getStickerRepository();
                // The cached version, null when nothing is stored, and whether a non-empty cached
                // list exists are handed to the repository, which decides whether a refresh is
                // needed.
                StickerCachePayload cachedPayload = readStickerCachePayload(appContext);
                boolean hasLocalCache = cachedPayload != null && cachedPayload.items != null && !cachedPayload.items.isEmpty();
                StickerRepository.StickerMenuSyncResult syncResult = repository.getStickerMenuItemsIfChanged(
                        cachedPayload == null ? null : cachedPayload.version,
                        hasLocalCache);
                // This early return still runs the finally block, so the loading flag is reset and
                // listeners are told false.
                if (!syncResult.shouldRefresh()) {
                    return;
                }
                List<StickerMaterialItem> materialItems = syncResult.getItems();
                List<WBImageRes> menuItems = buildMenuItems(appContext, materialItems);
                synchronized (resList) {
                    resList.clear();
                    resList.addAll(menuItems);
                }
                // The cache stores the raw material items with the remote version, not the built
                // menu, so the next start runs buildMenuItems on them again, visibility filter
                // included.
                writeStickerCachePayload(appContext, syncResult.getRemoteVersion(), materialItems);
                notifyDataChanged();
            } catch (Exception e) {
                Log.w(TAG, "Load sticker groups from Directus failed: " + e.getMessage());
            } finally {
                loadingRemote = false;
                notifyLoadingStateChanged(false);
            }
        }, "sticker-menu-sync").start();
    }

    /**
     * Lazily creates the single instance and runs initData once on creation; later calls return it
     * unchanged whatever Context they pass.
     */
    public static NewStickerMenuManger getInstance(Context context) {
        if (stickerMenuManger == null) {
            stickerMenuManger = new NewStickerMenuManger();
            stickerMenuManger.initData(context);
        }
        return stickerMenuManger;
    }

    private WBImageRes iniGiphyItem(Context context) {
        GiphyPlaceholderRes res = new GiphyPlaceholderRes();
        res.setContext(context);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName("stickers/img_giphy_icon.png");
        return res;
    }

    private boolean isZipOriginPath(String path) {
        // Case and surrounding whitespace are ignored, so " FILE.ZIP " counts as a zip path, while
        // null or empty does not.
        return !TextUtils.isEmpty(path) && path.trim().toLowerCase(Locale.ROOT).endsWith(".zip");
    }

    private void notifyDataChanged() {
        // Each listener runs in its own try block so one throwing listener does not stop the rest
        // from being told.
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
     * Accepts what Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, and returns null
     * instead of throwing for anything else.
     */
    private Integer parseColor(String colorText) {
        try {
            return Color.parseColor(colorText);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example "1.5" gives 1.5, while "0", "-2" or "abc" all give 1.
     */
    private float parseScale(String scaleValue) {
        if (TextUtils.isEmpty(scaleValue)) {
            return 1f;
        }
        try {
            float parsed = Float.parseFloat(scaleValue);
            return parsed > 0f ? parsed : 1f;
        } catch (Exception e) {
            return 1f;
        }
    }

    /**
     * Returns null for no context, nothing stored, or stored JSON that Gson cannot parse, so
     * callers treat a corrupt cache like an absent one.
     */
    private StickerCachePayload readStickerCachePayload(Context appContext) {
        if (appContext == null) {
            return null;
        }
        SharedPreferences preferences = appContext.getSharedPreferences(STICKER_CACHE_PREFS, Context.MODE_PRIVATE);
        String payloadJson = preferences.getString(KEY_STICKER_CACHE_PAYLOAD, null);
        if (TextUtils.isEmpty(payloadJson)) {
            return null;
        }
        try {
            return gson.fromJson(payloadJson, StickerCachePayload.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Copies the items into a fresh list before serialising and writes with apply, which persists
     * asynchronously; a null item list leaves the previous cache in place.
     */
    private void writeStickerCachePayload(Context appContext, Integer version, List<StickerMaterialItem> items) {
        if (appContext == null || items == null) {
            return;
        }
        StickerCachePayload payload = new StickerCachePayload();
        payload.version = version;
        payload.items = new ArrayList<>(items);
        String payloadJson = gson.toJson(payload);
        appContext.getSharedPreferences(STICKER_CACHE_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_STICKER_CACHE_PAYLOAD, payloadJson)
                .apply();
    }

    /**
     * May be called again after getInstance: the placeholder seeding runs only the first time, but
     * each call re-applies the cache and tries to start a sync, which is skipped while one is
     * already running.
     */
    public void initData(Context context) {
        if (context == null) {
            return;
        }
        synchronized (this) {
            if (!initialized) {
                initialized = true;
                resList.clear();
                resList.add(iniGiphyItem(context.getApplicationContext()));
            }
        }

        // Only the application context is handed to the menu items and the sync thread, not the
        // caller's context.
        Context appContext = context.getApplicationContext();
        applyCachedStickerGroupsIfAny(appContext);
        fetchRemoteStickerGroupsAsync(appContext);
    }

    public void removeOnDataChangedListener(OnDataChangedListener listener) {
        if (listener == null) {
            return;
        }
        dataChangedListeners.remove(listener);
    }

    public void removeOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        if (listener == null) {
            return;
        }
        loadingStateChangedListeners.remove(listener);
    }

    public boolean isLoadingRemote() {
        return loadingRemote;
    }

    @Override
    public int getCount() {
        synchronized (resList) {
            return resList.size();
        }
    }

    /**
     * Returns a snapshot copy, so callers can iterate it while a sync replaces the menu.
     */
    public List<WBImageRes> getList() {
        synchronized (resList) {
            return new ArrayList<>(resList);
        }
    }

    @Override
    public WBRes getRes(int index) {
        // Out-of-range indexes give null rather than an exception, since the list can change size
        // under a concurrent refresh.
        synchronized (resList) {
            if (index < 0 || index >= resList.size()) {
                return null;
            }
            return resList.get(index);
        }
    }

    @Override
    public WBRes getRes(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        synchronized (resList) {
            for (WBImageRes res : resList) {
                // TextUtils.equals tolerates an item without a name, and the first entry with a
                // matching name wins.
                if (res != null && TextUtils.equals(name, res.getName())) {
                    return res;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String tag) {
        return getRes(tag) != null;
    }

    /**
     * Gson-serialised shape of the cache: the remote version and the raw material items.
     */
    private static class StickerCachePayload {
        Integer version;
        List<StickerMaterialItem> items;
    }

}
