/*
 * Shows the stickers of one group, picked from the sticker menu list by the group index in the
 * fragment arguments, and fetches that group's original files when the group is an online one. Zip
 * groups download a single archive to a temp file, check it, rename it into place and unzip it on
 * the DisposeTack executor. Per-item groups download every item in turn, or only the tapped item
 * through a cache staging folder. Every network outcome ends in onDownloadSuccess or
 * onDownloadFailed, which post to the main-thread handler to reset isDownloading and
 * isStickerCanUse and to redraw the download button. onCreateView must run initData before
 * initView, because initView indexes the menu list with groupPosition.
 */
package mobi.alriro.collagequick.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.directuslib.directus.Directus;
import biz.renvania.directuslib.directus.model.QuickGridSticker;
import biz.renvania.directuslib.directus.service.MaterialService;

import billing.BillingController;

import mobi.alriro.collagequick.tracks.DisposeTack;
import util.NetworkUtil;

import assets.AssetsManager;

import sticker.StickerGroupRes;
import sticker.StickerItemRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.StickerSelectAdapter;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.NewStickerManager;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.resource.OnLineBannerRes;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.collagequick.utils.FileUtils;
import mobi.alriro.collagequick.utils.ZipUtils;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import mobi.alriro.collagequick.utils.ServerHosts;

/**
 * Sticker selection fragment.
 * Handles online sticker downloads either per item or as a zip archive.
 */
public class StickerSelectGridFragment extends Fragment {
    /**
     * Log tag shared by every download, restore and count-update message below, so one filter
     * shows a whole download from start to end.
     */
    private static final String TAG = "StickerDownload";
    /**
     * One per-item download target, with its folder and temp path derived from localPath. Example:
     * localPath "/a/b/c.png" gives destDir "/a/b" and tmpPath "/a/b/c.png.tmp". localPath must
     * contain a '/', otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    private static class OriginDownloadItem {
        final String url;
        final String localPath;
        final String destDir;
        final String tmpPath;

        OriginDownloadItem(String url, String localPath) {
            this.url = url;
            this.localPath = localPath;
            this.destDir = localPath.substring(0, localPath.lastIndexOf('/'));
            this.tmpPath = localPath + ".tmp";
        }
    }


    /**
     * Argument keys written by getInstance and read back by initData().
     */
    public static final String DATA = "data";
    public static final String COLUMN_COUNT = "column_count";

    /**
     * Views bound in initView from rootView, so they stay null until onCreateView has inflated the
     * layout.
     */
    private ImageView ad_icon;
    private View btn_download;
    private RelativeLayout rl_content;
    private TextView tv_download;
    private ImageView iv_download;

    private AssetsManager assetsManager;
    private StickerSelectAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Grid column count; the default is replaced by the arguments, by initData(AssetsManager,
     * int), and for groups that are not online by the fixed 5 or 4 chosen in initView.
     */
    private int column = 4;
    private StickerGroupRes bannerRes;
    private int padding = -1;

    private RecyclerView sticker;
    private View rootView;
    /**
     * Index into the NewStickerMenuManger list that selects this fragment's group; it is set from
     * the arguments in initData().
     */
    int groupPosition = 0;
    private OnItemClickListener listener;
    /**
     * Download button label saved before progress text replaces it, so restoreDownloadButtonText
     * can put back the purchase-specific label after a failure.
     */
    private CharSequence defaultDownloadText;

    private List<StickerItemRes> resList = new ArrayList<>();
    OnSelectItemListener selectItemListener;
    public DisposeTack disposeTack;

    /**
     * Main-looper handler; background callbacks post every view change and flag reset through it,
     * and onDestroy drops whatever is still queued.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Gates item taps in the adapter listener; onDownloadFailed, onDownloadSuccess, initView, the
     * button handler and refreshStickerView set it.
     */
    boolean isStickerCanUse = true;
    /**
     * Single guard against overlapping downloads; it is set on the calling thread and cleared
     * inside main-thread posts, so it is volatile to keep both sides seeing the latest value.
     */
    volatile boolean isDownloading = false;
    /**
     * True while tryRestoreFromZipCache is unzipping, so repeated calls report the request as
     * handled instead of starting a second unzip or a download.
     */
    private volatile boolean isRestoringZipCache = false;

    /**
     * Item indices are 1-based and run up to getItemCount, with at least one attempt when the
     * count is 0 or less. Entries with an empty url or path are skipped. Example: a count of 3
     * where item 2 has no url gives a list of two items.
     */
    private List<OriginDownloadItem> buildOriginDownloadItems(OnLineBannerRes bannerRes) {
        List<OriginDownloadItem> items = new ArrayList<>();
        int itemCount = Math.max(1, bannerRes.getItemCount());
        for (int index = 1; index <= itemCount; index++) {
            String itemUrl = bannerRes.getRemoteOriginItemUrl(index);
            String itemLocalPath = bannerRes.getSaveOriginItemPath(index);
            if (TextUtils.isEmpty(itemUrl) || TextUtils.isEmpty(itemLocalPath)) {
                continue;
            }
            items.add(new OriginDownloadItem(itemUrl, itemLocalPath));
        }
        return items;
    }

    /**
     * Posted runnables may run after the view is gone, because onDestroyView keeps pending posts;
     * every UI update checks this first.
     */
    private boolean canSafelyUpdateUi() {
        return isAdded() && getContext() != null && getView() != null;
    }

    /**
     * Streams source into target in 8 KB chunks and reports an IOException as false after logging
     * it. moveFileToTarget uses it when a rename fails.
     */
    private boolean copyFile(@NonNull File source, @NonNull File target) {
        try (FileInputStream inputStream = new FileInputStream(source);
             FileOutputStream outputStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int readCount;
            while ((readCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readCount);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "resource download failed(item-click): copy fail", e);
            return false;
        }
    }

    /**
     * Builds cacheDir/sticker_item_origin_cache/item_<position>_<millis>, so each click attempt
     * gets its own folder. A folder left with the same name is wiped first. Returns null when
     * there is no context or either mkdirs fails.
     */
    private File createSingleItemStagingDir(int position) {
        if (getContext() == null) {
            return null;
        }
        File stagingRootDir = new File(getContext().getCacheDir(), "sticker_item_origin_cache");
        if (!stagingRootDir.exists() && !stagingRootDir.mkdirs()) {
            return null;
        }

        File stagingDir = new File(stagingRootDir,
                "item_" + position + "_" + System.currentTimeMillis());
        if (stagingDir.exists()) {
            deleteDirectoryQuietly(stagingDir);
        }
        if (!stagingDir.mkdirs()) {
            return null;
        }
        return stagingDir;
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. A null
     * listFiles result, from an I/O error or a plain file, skips straight to deleting the entry
     * itself.
     */
    final void deleteDirectoryQuietly(@Nullable File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectoryQuietly(child);
                }
            }
        }
        // Directory cleanup is best-effort; callers should not depend on this result.
        file.delete();
    }

    /**
     * Releases the adapter and detaches it from the grid; called from onDestroy. Once adapter is
     * null, later setSingleItemLoading posts do nothing.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null); // 清除适配器
            recyclerView.removeAllViews();
        }
    }

    /**
     * Group download entry point. It shows a toast when offline and does nothing for groups that
     * are not online or while any download is running. isDownloading is set before the progress UI
     * is posted, so a second tap made in between is already ignored.
     */
    private void download() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(bannerRes instanceof OnLineBannerRes) || isDownloading) {
            return;
        }

        isDownloading = true;
        startDownloadingUi();

        OnLineBannerRes onlineBanner = (OnLineBannerRes) bannerRes;

        if (onlineBanner.isZipOriginal()) {
            downloadZipOriginal(onlineBanner);
        } else {
            // The count decision is taken before any item is written, because it checks that the
            // group folder does not exist and saveFile creates that folder.
            boolean countDownload = shouldIncreaseNonZipGroupDownloadCount(onlineBanner);
            downloadOriginalItems(onlineBanner, countDownload);
        }
    }

    /**
     * An empty item list fails at once and goes through the normal failure UI. Otherwise one
     * client with 35-second connect and read timeouts serves the whole chain, starting at index 0.
     */
    private void downloadOriginalItems(@NonNull OnLineBannerRes bannerRes, boolean trackDownloadCountOnSuccess) {
        List<OriginDownloadItem> items = buildOriginDownloadItems(bannerRes);
        if (items.isEmpty()) {
            Log.e(TAG, "resource download failed(items): no valid items, group=" + bannerRes.getName());
            onDownloadFailed();
            return;
        }

        Log.d(TAG, "resource download start(items): group=" + bannerRes.getName()
                + ", itemCount=" + items.size());

        OkHttpClient itemClient = new OkHttpClient().newBuilder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build();

        downloadOriginalItemSequentially(itemClient, items, 0, trackDownloadCountOnSuccess);
    }

    /**
     * Downloads items one after another: each successful onResponse enqueues the next index on the
     * client's callback thread. The first failure stops the chain, and items already moved into
     * place stay. Reaching index == size reports success once. Example with 3 items: group
     * progress reads 33, 66 and then 100 percent.
     */
    private void downloadOriginalItemSequentially(@NonNull OkHttpClient client,
                                                  @NonNull List<OriginDownloadItem> items,
                                                  int index,
                                                  boolean trackDownloadCountOnSuccess) {
        if (index >= items.size()) {
            Log.d(TAG, "resource download success(items): all items completed, total=" + items.size());
            onDownloadSuccess(trackDownloadCountOnSuccess);
            return;
        }

        OriginDownloadItem item = items.get(index);
        Log.d(TAG, "resource download start(item): index=" + (index + 1) + "/" + items.size()
                + ", url=" + item.url + ", localPath=" + item.localPath);
        Request request = new Request.Builder()
                .url(ServerHosts.map(item.url))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "resource download failed(item): index=" + (index + 1) + "/" + items.size()
                        + ", url=" + item.url, e);
                deleteFileQuietly(new File(item.tmpPath));
                onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed here by hand because this early return happens before the
                // try whose finally closes it.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.e(TAG, "resource download failed(item): index=" + (index + 1) + "/" + items.size()
                            + ", httpCode=" + response.code() + ", url=" + item.url);
                    response.close();
                    deleteFileQuietly(new File(item.tmpPath));
                    onDownloadFailed();
                    return;
                }

                // contentLength is -1 when the server sends no length; saveFile then skips both
                // progress and the size check.
                long maxFileSize = response.body().contentLength();
                InputStream inputStream = null;
                try {
                    inputStream = response.body().byteStream();

                    boolean success = saveFile(inputStream, item.destDir, item.tmpPath, maxFileSize);
                    File tmpFile = new File(item.tmpPath);
                    if (!success) {
                        Log.e(TAG, "resource download failed(item): save fail, index=" + (index + 1) + "/" + items.size()
                                + ", tmpPath=" + item.tmpPath);
                        deleteFileQuietly(tmpFile);
                        onDownloadFailed();
                        return;
                    }

                    // The old target is removed first because File.renameTo may fail when the
                    // destination already exists.
                    File targetFile = new File(item.localPath);
                    if (targetFile.exists()) {
                        deleteFileQuietly(targetFile);
                    }
                    if (!tmpFile.renameTo(targetFile)) {
                        Log.e(TAG, "resource download failed(item): rename fail, index=" + (index + 1) + "/" + items.size()
                                + ", from=" + item.tmpPath + ", to=" + item.localPath);
                        deleteFileQuietly(tmpFile);
                        onDownloadFailed();
                        return;
                    }

                    Log.d(TAG, "resource download success(item): index=" + (index + 1) + "/" + items.size()
                            + ", localPath=" + item.localPath);
                    // saveFile has already shown per-file percentages for this item; this sets the
                    // label to the group's share of finished items.
                    updateGroupDownloadProgress(index + 1, items.size());

                    downloadOriginalItemSequentially(client, items, index + 1, trackDownloadCountOnSuccess);
                } catch (Exception e) {
                    Log.e(TAG, "resource download failed(item): exception, index=" + (index + 1) + "/" + items.size()
                            + ", tmpPath=" + item.tmpPath, e);
                    deleteFileQuietly(new File(item.tmpPath));
                    onDownloadFailed();
                } finally {
                    // Runs for every exit of the try block, including the path that has already
                    // enqueued the next item.
                    response.close();
                }
            }
        });
    }

    /**
     * Fetches one missing original when a per-item sticker is tapped. It returns silently on null
     * arguments, a running download, an empty local path or an empty url. An existing file runs
     * onReady at once on the caller's thread. The url index is position + 1 because adapter
     * positions start at 0 and remote items at 1. Data flows from the temp file to item.cache in
     * staging, then to localPath.
     */
    final void downloadSingleOriginalItem(@Nullable OnLineBannerRes bannerRes, @Nullable OnLineStickerRes stickerRes,
                                          int position, @Nullable Runnable onReady) {
        if (bannerRes == null || stickerRes == null || isDownloading) {
            return;
        }
        String localPath = stickerRes.getOriginalPath();
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        File localFile = new File(localPath);
        if (localFile.exists()) {
            if (onReady != null) {
                onReady.run();
            }
            return;
        }

        String url = bannerRes.getRemoteOriginItemUrl(position + 1);
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "resource download failed(item): empty url, group=" + bannerRes.getName()
                    + ", position=" + position);
            return;
        }

        // Set before the loading spinner, so group downloads and other item taps are ignored until
        // a posted reset clears it.
        isDownloading = true;
        setSingleItemLoading(position, true);

        // Without a staging folder the request is never sent; flags are reset here and
        // onDownloadFailed also shows the failure toast.
        File stagingDir = createSingleItemStagingDir(position);
        if (stagingDir == null) {
            setSingleItemLoading(position, false);
            isDownloading = false;
            onDownloadFailed();
            return;
        }
        String stagePath = new File(stagingDir, "item.cache").getAbsolutePath();
        String tmpPath = stagePath + ".tmp";
        String stageDir = stagingDir.getAbsolutePath();
        Log.d(TAG, "resource download start(item-click): group=" + bannerRes.getName()
                + ", url=" + url + ", localPath=" + localPath);

        // Decided before the move, because moveFileToTarget creates the target's parent folders.
        // Example: the first item tapped in a never-downloaded group counts once, and later taps
        // find the folder and do not count.
        boolean trackDownloadCountOnSuccess = shouldIncreaseNonZipGroupDownloadCount(bannerRes);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(ServerHosts.map(url)).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "resource download failed(item-click): group=" + bannerRes.getName()
                        + ", url=" + url, e);
                deleteFileQuietly(new File(tmpPath));
                deleteDirectoryQuietly(stagingDir);
                setSingleItemLoading(position, false);
                // onDownloadFailed keeps item clicks enabled for per-item groups, so a failed item
                // click can be tried again.
                onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Log.e(TAG, "resource download failed(item-click): group=" + bannerRes.getName()
                            + ", httpCode=" + response.code() + ", url=" + url);
                    response.close();
                    deleteFileQuietly(new File(tmpPath));
                    deleteDirectoryQuietly(stagingDir);
                    setSingleItemLoading(position, false);
                    onDownloadFailed();
                    return;
                }

                long maxFileSize = response.body().contentLength();
                try {
                    InputStream inputStream = response.body().byteStream();

                    boolean success = saveFile(inputStream, stageDir, tmpPath, maxFileSize);
                    File tmpFile = new File(tmpPath);
                    if (!success) {
                        Log.e(TAG, "resource download failed(item-click): save fail, group=" + bannerRes.getName()
                                + ", tmpPath=" + tmpPath);
                        deleteFileQuietly(tmpFile);
                        deleteDirectoryQuietly(stagingDir);
                        setSingleItemLoading(position, false);
                        onDownloadFailed();
                        return;
                    }

                    File stagedFile = new File(stagePath);
                    if (!tmpFile.renameTo(stagedFile)) {
                        Log.e(TAG, "resource download failed(item-click): stage rename fail, group=" + bannerRes.getName()
                                + ", from=" + tmpPath + ", to=" + stagePath);
                        deleteFileQuietly(tmpFile);
                        deleteDirectoryQuietly(stagingDir);
                        setSingleItemLoading(position, false);
                        onDownloadFailed();
                        return;
                    }

                    // Commit: move the staged item from the staging dir to its target path.
                    if (!moveFileToTarget(stagedFile, localFile)) {
                        Log.e(TAG, "resource download failed(item-click): rename fail, group=" + bannerRes.getName()
                                + ", from=" + stagePath + ", to=" + localPath);
                        deleteDirectoryQuietly(stagingDir);
                        setSingleItemLoading(position, false);
                        onDownloadFailed();
                        return;
                    }
                    // The staged file has already left the folder, so this only removes the now
                    // empty staging folder.
                    deleteDirectoryQuietly(stagingDir);

                    Log.d(TAG, "resource download success(item-click): group=" + bannerRes.getName()
                            + ", localPath=" + localPath);
                    // The count update runs on the callback thread here and is handed to
                    // disposeTack inside incrementStickerDownloadCount.
                    if (trackDownloadCountOnSuccess) {
                        incrementStickerDownloadCount(bannerRes);
                    }

                    // Flags, spinner and onReady run together on the main thread, so the tap
                    // callback sees isDownloading already cleared.
                    handler.post(() -> {
                        isDownloading = false;
                        isStickerCanUse = true;
                        setSingleItemLoading(position, false);
                        if (onReady != null) {
                            onReady.run();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "resource download failed(item-click): exception, group=" + bannerRes.getName()
                            + ", tmpPath=" + tmpPath, e);
                    deleteFileQuietly(new File(tmpPath));
                    deleteDirectoryQuietly(stagingDir);
                    setSingleItemLoading(position, false);
                    onDownloadFailed();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns false for a null or missing source, a null target, a parent folder that cannot be
     * made, or an existing target that cannot be deleted. renameTo can fail, for example across
     * file systems, so it falls back to copying and then deleting the source. The result is true
     * only when the source is gone afterwards.
     */
    final boolean moveFileToTarget(@Nullable File source, @Nullable File target) {
        if (source == null || !source.exists() || target == null) {
            return false;
        }

        File targetParent = target.getParentFile();
        if (targetParent != null && !targetParent.exists() && !targetParent.mkdirs()) {
            return false;
        }

        if (target.exists() && !target.delete()) {
            return false;
        }

        // Prefer rename, then fallback to copy, then remove source.
        if (source.renameTo(target)) {
            return true;
        }
        if (!copyFile(source, target)) {
            return false;
        }
        return !source.exists() || source.delete();
    }

    /**
     * Nothing happens without a group, an executor, a context, or at least one of the two ids. The
     * application context is taken now because the task runs later on disposeTack, when the
     * fragment may already be detached.
     */
    final void incrementStickerDownloadCount(@Nullable OnLineBannerRes bannerRes) {
        if (bannerRes == null || disposeTack == null) {
            return;
        }
        Context appContext = getContext() == null ? null : getContext().getApplicationContext();
        if (appContext == null) {
            return;
        }

        String quickGridStickerId = bannerRes.getQuickGridStickerId();
        String materialId = bannerRes.getMaterialId();
        if (TextUtils.isEmpty(quickGridStickerId) && TextUtils.isEmpty(materialId)) {
            return;
        }

        // Read-modify-write on the remote record: read the current count, add one and write it
        // back. Example: a stored 7 becomes 8. Any exception, including IOException from the
        // lookups, is logged as a warning and swallowed, so a failed count never affects the
        // download result.
        disposeTack.execute(() -> {
            try {
                Directus directus = Directus.getInstance(appContext, "https://content.example/");
                MaterialService materialService = directus.getMaterialService();
                String stickerId = resolveQuickGridStickerId(materialService, quickGridStickerId, materialId);
                if (TextUtils.isEmpty(stickerId)) {
                    return;
                }

                // Starts at 1, so a missing record, a null count, or a count of 0 or less all
                // become 1.
                long newDownloadCount = 1L;
                QuickGridSticker sticker = materialService.getQuickGridSticker(stickerId);
                if (sticker != null && sticker.getDownloadCount() != null
                        && sticker.getDownloadCount() > 0) {
                    newDownloadCount = sticker.getDownloadCount() + 1L;
                }

                QuickGridSticker update = new QuickGridSticker();
                update.setDownloadCount(newDownloadCount);
                materialService.updateQuickGridSticker(stickerId, update);

                Log.d(TAG, "QuickGridSticker download count updated: id=" + stickerId + " -> " + newDownloadCount);
            } catch (Exception e) {
                Log.w(TAG, "Failed to update QuickGridSticker download count", e);
            }
        });
    }

    /**
     * A direct sticker id wins. Otherwise the whole sticker list is fetched and the first entry
     * whose material equals materialId supplies the id. Empty ids or no match give "". Example: no
     * direct id and materialId "m1" returns the id of the first sticker whose material is "m1".
     * IOException reaches the caller's catch.
     */
    private String resolveQuickGridStickerId(@NonNull MaterialService materialService,
                                             @Nullable String quickGridStickerId,
                                             @Nullable String materialId) throws IOException {
        if (!TextUtils.isEmpty(quickGridStickerId)) {
            return quickGridStickerId;
        }
        if (TextUtils.isEmpty(materialId)) {
            return "";
        }

        List<QuickGridSticker> stickers = materialService.getQuickGridStickers();
        if (stickers == null || stickers.isEmpty()) {
            return "";
        }
        for (QuickGridSticker sticker : stickers) {
            if (sticker == null) {
                continue;
            }
            if (TextUtils.equals(materialId, sticker.getMaterial())) {
                return sticker.getId();
            }
        }
        return "";
    }

    /**
     * Downloads the group archive. Example: saveOriginPath "/x/y/group.zip" gives extract folder
     * "/x/y" and temp file "/x/y/group.zip.tmp". The archive only reaches saveOriginPath after it
     * passes isValidZipFile.
     */
    private void downloadZipOriginal(@NonNull OnLineBannerRes bannerRes) {
        String url = bannerRes.getOriginUrl();
        String saveOriginPath = bannerRes.getSaveOriginPath();
        String path = saveOriginPath.substring(0, saveOriginPath.lastIndexOf("/"));
        String tmpPath = saveOriginPath + ".tmp";
        Log.d(TAG, "resource download start(zip): group=" + bannerRes.getName()
                + ", url=" + url + ", savePath=" + saveOriginPath);

        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(ServerHosts.map(url)).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "resource download failed(zip): group=" + bannerRes.getName()
                        + ", url=" + url, e);
                onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Log.e(TAG, "resource download failed(zip): group=" + bannerRes.getName()
                            + ", httpCode=" + response.code() + ", url=" + url);
                    response.close();
                    onDownloadFailed();
                    return;
                }

                long maxFileSize = response.body().contentLength();
                try {
                    InputStream inputStream = response.body().byteStream();

                    boolean success = saveFile(inputStream, path, tmpPath, maxFileSize);
                    File tmpFile = new File(tmpPath);
                    // Checking before the rename keeps a truncated or non-archive body from
                    // replacing the archive at saveOriginPath.
                    if (!success || !isValidZipFile(tmpFile)) {
                        Log.e(TAG, "resource download failed(zip): invalid zip, group=" + bannerRes.getName()
                                + ", tmpPath=" + tmpPath);
                        deleteFileQuietly(tmpFile);
                        onDownloadFailed();
                        return;
                    }

                    File targetFile = new File(saveOriginPath);
                    if (targetFile.exists()) {
                        deleteFileQuietly(targetFile);
                    }
                    if (!tmpFile.renameTo(targetFile)) {
                        Log.e(TAG, "resource download failed(zip): rename fail, group=" + bannerRes.getName()
                                + ", from=" + tmpPath + ", to=" + saveOriginPath);
                        deleteFileQuietly(tmpFile);
                        onDownloadFailed();
                        return;
                    }

                    // Unzipping is moved off the network callback thread. On success the archive
                    // stays at saveOriginPath, the same path tryRestoreFromZipCache later checks
                    // with FileUtils.hasZipCache; on failure it is deleted.
                    disposeTack.execute(() -> {
                        try {
                            ZipUtils.unZipFolder(saveOriginPath, path);
                            Log.d(TAG, "resource download success(zip): group=" + bannerRes.getName()
                                    + ", path=" + saveOriginPath);
                            // Zip groups always pass true, so every completed archive download is
                            // counted.
                            onDownloadSuccess(true);
                        } catch (Exception e) {
                            Log.e(TAG, "resource download failed(zip): unzip fail, group=" + bannerRes.getName()
                                    + ", path=" + saveOriginPath, e);
                            deleteFileQuietly(new File(saveOriginPath));
                            onDownloadFailed();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "resource download failed(zip): save fail, group=" + bannerRes.getName()
                            + ", tmpPath=" + tmpPath, e);
                    deleteFileQuietly(new File(tmpPath));
                    onDownloadFailed();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Posts the failure state. Taps stay enabled only for online per-item groups, so a failed item
     * click can be retried; zip groups are locked again. Per-item groups keep the button hidden.
     * Other groups show it enabled with its original label, and show the ad icon only when a
     * purchase type other than VIP_PRO is set. Flags are reset even when the view is gone.
     */
    final void onDownloadFailed() {
        handler.post(() -> {
            isDownloading = false;
            isStickerCanUse = bannerRes instanceof OnLineBannerRes && !((OnLineBannerRes) bannerRes).isZipOriginal();
            if (!canSafelyUpdateUi()) {
                return;
            }
            if (bannerRes instanceof OnLineBannerRes && !((OnLineBannerRes) bannerRes).isZipOriginal()) {
                btn_download.setVisibility(View.GONE);
                ad_icon.setVisibility(View.GONE);
            } else {
                btn_download.setVisibility(View.VISIBLE);
                btn_download.setEnabled(true);
                restoreDownloadButtonText();
                if (bannerRes != null && bannerRes.getBuyMaterial() != null &&
                        !TextUtils.equals(bannerRes.getBuyMaterial().getBuyName(), "VIP_PRO")) {
                    ad_icon.setVisibility(View.VISIBLE);
                } else {
                    ad_icon.setVisibility(View.GONE);
                }
            }
            if (getContext() != null) {
                Toast.makeText(getContext(), "Download failed, please retry", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The count update is scheduled on the calling thread, which can be a network, executor or
     * main thread. The posted part unlocks taps and hides the button and ad icon.
     */
    final void onDownloadSuccess(boolean trackDownloadCountOnSuccess) {
        if (trackDownloadCountOnSuccess && bannerRes instanceof OnLineBannerRes) {
            incrementStickerDownloadCount((OnLineBannerRes) bannerRes);
        }

        handler.post(() -> {
            isDownloading = false;
            isStickerCanUse = true;
            if (!canSafelyUpdateUi()) {
                return;
            }
            btn_download.setVisibility(View.GONE);
            ad_icon.setVisibility(View.GONE);
        });
    }

    /**
     * Puts back the label saved before the download, or the plain download string if none was
     * saved. It redraws the VIP_PRO gradient, or clears the shader and applies the theme text
     * color, since startDownloadingUi left white text without a shader. The video icon shows only
     * for WATCH_AD.
     */
    private void restoreDownloadButtonText() {
        if (!canSafelyUpdateUi()) {
            return;
        }
        if (tv_download != null) {
            if (!TextUtils.isEmpty(defaultDownloadText)) {
                tv_download.setText(defaultDownloadText);
            } else {
                tv_download.setText(R.string.download);
            }
            if (bannerRes != null && bannerRes.getBuyMaterial() != null &&
                    TextUtils.equals(bannerRes.getBuyMaterial().getBuyName(), "VIP_PRO")) {
                setTextColor(tv_download);
            } else {
                tv_download.getPaint().setShader(null);
                tv_download.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
            }
        }

        if (bannerRes != null && bannerRes.getBuyMaterial() != null &&
                TextUtils.equals(bannerRes.getBuyMaterial().getBuyName(), "WATCH_AD")) {
            iv_download.setVisibility(View.VISIBLE);
        } else {
            iv_download.setVisibility(View.GONE);
        }
    }

    /**
     * Two checks: the first two bytes must read 'P' and 'K', as in the ZIP standard, and
     * java.util.zip.ZipFile must be able to open the file. Files shorter than 4 bytes, missing
     * files and any IOException all give false.
     */
    final boolean isValidZipFile(@Nullable File file) {
        if (file == null || !file.exists() || file.length() < 4) {
            return false;
        }
        byte[] header = new byte[4];
        try (FileInputStream fis = new FileInputStream(file)) {
            int read = fis.read(header);
            if (read < 4 || header[0] != 'P' || header[1] != 'K') {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        try {
            new ZipFile(file).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Used on temp, staged and broken target files in every failure path; a file that is already
     * gone is not an error.
     */
    final void deleteFileQuietly(@Nullable File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Cleanup is best-effort; failures are intentionally ignored.
        file.delete();
    }

    /**
     * Posted so the adapter is only touched on the main thread; after clearBitmapMemory has nulled
     * the adapter the post does nothing.
     */
    final void setSingleItemLoading(int position, boolean loading) {
        handler.post(() -> {
            if (adapter != null) {
                adapter.setItemLoading(position, loading);
            }
        });
    }

    /**
     * Only groupPosition and column go into the arguments bundle; disposeTack is kept in a plain
     * field set here.
     */
    public static StickerSelectGridFragment getInstance(int groupPosition, int column, DisposeTack disposeTack) {
        StickerSelectGridFragment fragment = new StickerSelectGridFragment();
        fragment.disposeTack = disposeTack;
        Bundle args = new Bundle();
        args.putInt(DATA, groupPosition);
        args.putInt(COLUMN_COUNT, column);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Apply gradient color to TextView
     */
    private void setTextColor(TextView textView) {
        // Horizontal gradient whose span is estimated as character count times text size, with the
        // end color reached at 70 percent and clamped after it. Example: 10 characters at 40 px
        // give a 400 px span, with the end color from 280 px on.
        int startColor = Color.parseColor("#B6FA2D");
        int endColor = Color.parseColor("#7DE9FF");
        int[] colors = new int[]{startColor, endColor};
        float[] positions = new float[]{0.0f, 0.7f};
        LinearGradient gradient = new LinearGradient(0, 0, textView.getText().length() * textView.getTextSize(),
                0, colors, positions, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(gradient);
    }

    /**
     * Counts only non-zip groups, and only when the parent folder of getSaveOriginFilePath does
     * not exist yet, meaning no item of the group has been saved on this device.
     */
    private boolean shouldIncreaseNonZipGroupDownloadCount(@Nullable OnLineBannerRes bannerRes) {
        if (bannerRes == null || bannerRes.isZipOriginal()) {
            return false;
        }
        File groupDir = new File(bannerRes.getSaveOriginFilePath()).getParentFile();
        // Count only when the local group cache directory does not exist yet.
        return groupDir != null && !groupDir.exists();
    }

    /**
     * Zip groups need FileUtils.isExists to agree on the archive path and the extracted path;
     * per-item groups report through hasDownloadedOriginalFiles.
     */
    private boolean hasStickerOriginalsReady(@Nullable OnLineBannerRes bannerRes) {
        if (bannerRes == null) {
            return false;
        }
        if (bannerRes.isZipOriginal()) {
            return FileUtils.isExists(bannerRes.getSaveOriginPath(), bannerRes.getSaveOriginFilePath());
        }
        return bannerRes.hasDownloadedOriginalFiles();
    }

    /**
     * Saves the label only the first time, while it still holds the purchase text, then shows an
     * enabled button reading "0%" in white with both icons hidden. It is posted, so callers on any
     * thread may use it.
     */
    private void startDownloadingUi() {
        handler.post(() -> {
            if (!canSafelyUpdateUi()) {
                return;
            }
            if (defaultDownloadText == null && tv_download != null) {
                defaultDownloadText = tv_download.getText();
            }
            btn_download.setVisibility(View.VISIBLE);
            btn_download.setEnabled(true);
            ad_icon.setVisibility(View.GONE);
            iv_download.setVisibility(View.GONE);
            tv_download.getPaint().setShader(null);
            tv_download.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
            tv_download.setText("0%");
        });
    }

    /**
     * Returns true when the request is handled, either because a restore has just started or
     * because a restore or download is already running. It returns false when the caller should
     * fall back to download: the group is not zip, files are already extracted, no zip cache
     * exists, or no executor is set.
     */
    private boolean tryRestoreFromZipCache(@Nullable OnLineBannerRes bannerRes) {
        if (bannerRes == null || !bannerRes.isZipOriginal()) {
            return false;
        }
        if (isRestoringZipCache || isDownloading) {
            return true;
        }
        if (FileUtils.isExists(bannerRes.getSaveOriginPath(), bannerRes.getSaveOriginFilePath())) {
            return false;
        }
        if (!FileUtils.hasZipCache(bannerRes.getSaveOriginPath())) {
            return false;
        }
        if (disposeTack == null) {
            return false;
        }

        isRestoringZipCache = true;
        isDownloading = true;
        startDownloadingUi();

        String saveOriginPath = bannerRes.getSaveOriginPath();
        String path = bannerRes.getSaveOriginFilePath().substring(0, bannerRes.getSaveOriginPath().lastIndexOf('/'));
        Log.d(TAG, "resource restore start(zip-cache): group=" + bannerRes.getName()
                + ", zipPath=" + saveOriginPath);

        disposeTack.execute(() -> {
            try {
                ZipUtils.unZipFolder(saveOriginPath, path);
                Log.d(TAG, "resource restore success(zip-cache): group=" + bannerRes.getName()
                        + ", zipPath=" + saveOriginPath);
                // Both outcomes return to the main thread. The restore flag is cleared before the
                // shared handler runs, and success passes false because a restore from a local
                // archive is not counted.
                handler.post(() -> {
                    isRestoringZipCache = false;
                    onDownloadSuccess(false);
                });
            } catch (Exception e) {
                Log.e(TAG, "resource restore failed(zip-cache): group=" + bannerRes.getName()
                        + ", zipPath=" + saveOriginPath, e);
                handler.post(() -> {
                    isRestoringZipCache = false;
                    onDownloadFailed();
                });
            }
        });
        return true;
    }

    /**
     * Ignored once isDownloading is false, so a late progress post cannot overwrite the label that
     * a success or failure has restored.
     */
    private void updateDownloadProgress(int percent) {
        handler.post(() -> {
            if (!canSafelyUpdateUi()) {
                return;
            }
            if (tv_download != null && isDownloading) {
                tv_download.setText(percent + "%");
            }
        });
    }

    /**
     * A total of 0 or less counts as finished. Otherwise the percent is clamped to 0..100.
     * Example: 2 of 3 items gives 200/3 = 66.6, truncated to 66.
     */
    private void updateGroupDownloadProgress(int downloadedCount, int totalCount) {
        if (totalCount <= 0) {
            updateDownloadProgress(100);
            return;
        }
        int percent = Math.min(100, Math.max(0, (int) ((downloadedCount * 100.0f) / totalCount)));
        updateDownloadProgress(percent);
    }

    /**
     * Writes the stream to desFileName and always closes the input stream. A folder that cannot be
     * made surfaces as an IOException when the file is opened, and returns false. Progress is
     * posted only when the integer percent changes, at most 101 times per file. Example: 1,000,000
     * of 2,000,000 bytes gives 50. totalSize is a long, so totalSize * 100 cannot overflow for
     * large files.
     */
    final boolean saveFile(InputStream inputStream, String desDir, String desFileName, long maxFileSize) {
        byte[] buffer = new byte[8192];
        int length;

        File desDirFile = new File(desDir);
        if (!desDirFile.exists()) {
            desDirFile.mkdirs();
        }

        File oldFile = new File(desFileName);
        if (oldFile.exists()) {
            oldFile.delete();
        }

        File downLoadFile = new File(desFileName);
        long totalSize = 0;
        int lastProgress = -1;

        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(downLoadFile)) {
                while ((length = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                    totalSize += length;
                    if (maxFileSize > 0) {
                        int progress = Math.min(100, Math.max(0, (int) ((totalSize * 100) / maxFileSize)));
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            updateDownloadProgress(progress);
                        }
                    }
                }
                fileOutputStream.flush();
                // With a known length, a short or long body is a failure and its file is deleted.
                if (maxFileSize > 0 && totalSize != maxFileSize) {
                    deleteFileQuietly(downLoadFile);
                    return false;
                }
                // With an unknown length, any non-empty file is accepted, and an empty body fails.
                return downLoadFile.length() > 0;
            } catch (IOException e) {
                Log.e(TAG, "resource download failed: write file fail, filePath=" + desFileName, e);
                deleteFileQuietly(downLoadFile);
                return false;
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "resource download failed: close stream fail", e);
                }
            }
        }
    }

    /**
     * Setter for the host: it fills the adapter from assetsManager only when the adapter exists
     * and is still empty, so repeated calls do not duplicate items.
     */
    public void initData(AssetsManager assetsManager, int column) {
        this.assetsManager = assetsManager;
        this.column = column;
        if (adapter != null && adapter.getItemCount() == 0) {
            adapter.addData(assetsManager.getItems());
        }
    }

    public void setOnSelectItemListener(OnSelectItemListener selectItemListener) {
        this.selectItemListener = selectItemListener;
    }

    /**
     * Binds views, picks the group, builds the adapter and grid, and wires the item and button
     * listeners. Online groups get a label by purchase type. Per-item groups always allow taps
     * because missing items download on click. Zip groups allow taps only when their files are
     * ready and the group is free or unlocked.
     */
    public void initView() {
        rl_content = rootView.findViewById(R.id.rl_content);
        btn_download = rootView.findViewById(R.id.btn_download);
        ad_icon = rootView.findViewById(R.id.ad_icon);
        iv_download = rootView.findViewById(R.id.iv_download);
        tv_download = rootView.findViewById(R.id.tv_download_title);
        tv_download.setTypeface(CollageQuickApplication.BoldFont);
        recyclerView = rootView.findViewById(R.id.recycler_view);


        List<WBImageRes> list = NewStickerMenuManger.getInstance(getActivity()).getList();
        // groupPosition must already be loaded from the arguments by initData(). An index outside the
        // menu list throws here.
        bannerRes = (StickerGroupRes) list.get(groupPosition);

        NewStickerManager manager = new NewStickerManager(getActivity(), bannerRes);

        resList = manager.getResList();
        if (bannerRes instanceof OnLineBannerRes) {
            btn_download.setVisibility(View.VISIBLE);
            if (bannerRes.getBuyMaterial() != null) {
                String buyName = bannerRes.getBuyMaterial().getBuyName();
                if (TextUtils.equals(buyName, "WATCH_AD")) {
                    iv_download.setVisibility(View.VISIBLE);
                    tv_download.setText(R.string.free);
                } else if (TextUtils.equals(buyName, "VIP_PRO")) {
                    iv_download.setVisibility(View.GONE);
                    tv_download.setText(R.string.free_trial);
                    setTextColor(tv_download);
                } else {
                    tv_download.setText(R.string.download);
                    iv_download.setVisibility(View.GONE);
                }
            } else {
                tv_download.setText(R.string.download);
            }
            // Saved after the purchase-specific label is chosen, so a failed download restores
            // that label.
            defaultDownloadText = tv_download.getText();
            OnLineBannerRes onLineBannerRes = (OnLineBannerRes) bannerRes;
            if (!onLineBannerRes.isZipOriginal()) {
                isStickerCanUse = true;
                btn_download.setVisibility(View.GONE);
                ad_icon.setVisibility(View.GONE);
            } else {
                // When files are missing a restore from the zip cache may start here; the
                // visibility below still uses the value read before it, and the restore posts its
                // own progress and result.
                boolean hasOriginalFilesReady = hasStickerOriginalsReady(onLineBannerRes);
                if (!hasOriginalFilesReady) {
                    tryRestoreFromZipCache(onLineBannerRes);
                }

                // Files ready and no purchase type, or files ready and the group unlocked, allow
                // taps and hide the button. Every other case locks taps and shows the button, with
                // the ad icon for purchase types other than VIP_PRO.
                if (hasOriginalFilesReady && bannerRes.getBuyMaterial() == null) {
                    isStickerCanUse = true;
                    btn_download.setVisibility(View.GONE);
                    ad_icon.setVisibility(View.GONE);
                } else if (hasOriginalFilesReady && bannerRes.getBuyMaterial() != null && bannerRes.isCanUse()) {
                    isStickerCanUse = true;
                    btn_download.setVisibility(View.GONE);
                    ad_icon.setVisibility(View.GONE);
                } else {
                    isStickerCanUse = false;
                    btn_download.setVisibility(View.VISIBLE);
                    if (bannerRes.getBuyMaterial() != null) {
                        if (TextUtils.equals(bannerRes.getBuyMaterial().getBuyName(), "VIP_PRO")) {
                            ad_icon.setVisibility(View.GONE);
                        } else {
                            ad_icon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // A color of 0 leaves the layout's own background in place.
            if (((OnLineBannerRes) bannerRes).getBackgroundColor() != 0) {
                rl_content.setBackgroundColor(((OnLineBannerRes) bannerRes).getBackgroundColor());
            }

        } else {
            isStickerCanUse = true;
            btn_download.setVisibility(View.GONE);
            ad_icon.setVisibility(View.GONE);
            if (TextUtils.equals(bannerRes.getName(), "Emoji")) {
                column = 5;
            } else {
                column = 4;
            }

            recyclerView.setVisibility(View.VISIBLE);
        }
        // A positive group scale is passed to the adapter; otherwise the adapter's own default is
        // used.
        if (bannerRes.getScale() > 0) {
            adapter = new StickerSelectAdapter(getContext(), resList, column, bannerRes.getScale());
        } else {
            adapter = new StickerSelectAdapter(getContext(), resList, column);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), column);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //关闭EdgeEffect
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A local copy of groupPosition is captured for the listener calls, while the banner lookup
        // below reads the field.
        int groupPosition = this.groupPosition;
        // Taps are ignored while locked, without a host listener, or when the manager has no
        // sticker at that position. Non-VIP users tapping a locked group that has a purchase type
        // get onPromptClick. A per-item online sticker whose file is missing is downloaded first
        // and reported from the callback; everything else is reported at once.
        adapter.setOnItemClickListeners(new StickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!isStickerCanUse) {
                    return;
                }
                if (selectItemListener == null) {
                    return;
                }
                OnSelectItemListener listener = selectItemListener;
                // The group is looked up again on each tap, so the lock check uses its current
                // isCanUse value.
                StickerGroupRes banner = (StickerGroupRes) list.get(StickerSelectGridFragment.this.groupPosition);
                StickerItemRes sticker = (StickerItemRes) manager.getRes(position);
                if (sticker == null) {
                    return;
                }
                if (!BillingController.initInstance(CollageQuickApplication.context).isVipUser() && banner != null && !banner.isCanUse() && banner.getBuyMaterial() != null) {
                    selectItemListener.onPromptClick();
                } else {
                    if (banner instanceof OnLineBannerRes) {
                        OnLineBannerRes onlineBanner = (OnLineBannerRes) banner;
                        if (!onlineBanner.isZipOriginal() && sticker instanceof OnLineStickerRes) {
                            OnLineStickerRes onlineSticker = (OnLineStickerRes) sticker;
                            File file = new File(onlineSticker.getOriginalPath());
                            if (!file.exists()) {
                                // The callback runs on the main thread after the download; isAdded
                                // is checked because the fragment may have been detached while the
                                // file was fetched.
                                downloadSingleOriginalItem(onlineBanner, onlineSticker, position, () ->  {
                                    if (listener == null) {
                                        return;
                                    }
                                    if (isAdded()) {
                                        listener.stickerItemClick(onlineSticker, groupPosition, position);
                                    }
                                });
                                return;
                            }
                        }
                    }
                    listener.stickerItemClick(sticker, groupPosition, position);
                }


            }
        });

        // Offline taps only show a toast. VIP users and groups without a purchase type unlock
        // per-item groups at once and otherwise restore from the zip cache or download. Non-VIP
        // users on VIP_PRO or WATCH_AD groups are passed to the host to buy.
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                String buyName = "";
                if (bannerRes.getBuyMaterial() != null) {
                    buyName = bannerRes.getBuyMaterial().getBuyName();
                }
                if (BillingController.initInstance(getContext()).isVipUser()) {
                    // The cast relies on the button being shown only for online groups; initView
                    // hides it for all others.
                    OnLineBannerRes onLineBannerRes = (OnLineBannerRes) bannerRes;
                    if (!onLineBannerRes.isZipOriginal()) {
                        isStickerCanUse = true;
                        btn_download.setVisibility(View.GONE);
                        ad_icon.setVisibility(View.GONE);
                        return;
                    }
                    if (hasStickerOriginalsReady(onLineBannerRes)) {
                        isStickerCanUse = true;
                        return;
                    }
                    // download() runs only when no restore took over and none was already running.
                    if (!tryRestoreFromZipCache(onLineBannerRes)) {
                        download();
                    }
                } else if (TextUtils.equals(buyName, "VIP_PRO") || TextUtils.equals(buyName, "WATCH_AD")) {
                    // For paid groups the host decides what happens next; refreshStickerView can
                    // then apply the unlocked state.
                    selectItemListener.onSelectGroupNeedBuy(bannerRes);
                } else {
                    OnLineBannerRes onLineBannerRes = (OnLineBannerRes) bannerRes;
                    if (!onLineBannerRes.isZipOriginal()) {
                        isStickerCanUse = true;
                        btn_download.setVisibility(View.GONE);
                        ad_icon.setVisibility(View.GONE);
                        return;
                    }
                    if (hasStickerOriginalsReady(onLineBannerRes)) {
                        isStickerCanUse = true;
                        btn_download.setVisibility(View.GONE);
                        ad_icon.setVisibility(View.GONE);
                        return;
                    }
                    if (!tryRestoreFromZipCache(onLineBannerRes)) {
                        download();
                    }
                }

            }
        });
    }


    /**
     * Requires arguments, as set by getInstance; getArguments() returns null for an instance built
     * any other way. The current column value is the fallback when no count was passed.
     */
    public void initData() {
        groupPosition = getArguments().getInt(DATA, 0);
        column = getArguments().getInt(COLUMN_COUNT, column);
    }

    /**
     * Inflate, then read the arguments, then build the view; initView needs both rootView and
     * groupPosition.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sticker_gird_fragment, container, false);
        initData();
        initView();
        return rootView;
    }

    /**
     * Releases the adapter and drops queued posts. Posts made later by downloads still in flight
     * stop at canSafelyUpdateUi, isAdded or the null adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmapMemory();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the group and, when it is now usable, unlocks per-item groups at once or makes zip
     * groups ready by restoring from cache, downloading, or simply hiding the button. It casts to
     * OnLineBannerRes and touches views, so it must be called for an online group after
     * onCreateView. An unusable group leaves the current state unchanged.
     */
    public void refreshStickerView(StickerGroupRes bannerRes) {
        this.bannerRes = bannerRes;
        if (bannerRes.isCanUse()) {
            OnLineBannerRes onLineBannerRes = (OnLineBannerRes) this.bannerRes;
            if (!onLineBannerRes.isZipOriginal()) {
                btn_download.setVisibility(View.GONE);
                ad_icon.setVisibility(View.GONE);
                isStickerCanUse = true;
                return;
            }
            if (!hasStickerOriginalsReady(onLineBannerRes)) {
                if (!tryRestoreFromZipCache(onLineBannerRes)) {
                    download();
                }
            } else {
                btn_download.setVisibility(View.GONE);
                ad_icon.setVisibility(View.GONE);
                isStickerCanUse = true;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending posts are kept so the flag resets queued by onDownloadFailed and
        // onDownloadSuccess still run; they are dropped in onDestroy.
    }

    public interface OnItemClickListener {
        public void item(WBRes res, int position);
    }

    /**
     * Host callbacks: stickerItemClick delivers the chosen sticker with its group and item
     * positions, onSelectGroupNeedBuy comes from the download button for paid groups, and
     * onPromptClick comes from tapping a locked item.
     */
    public interface OnSelectItemListener {
        void stickerItemClick(StickerItemRes stickerItemRes, int groupPosition, int itemPosition);

        void onCloseClick();

        void onSelectGroupNeedBuy(StickerGroupRes stickerGroupRes);

        void onPromptClick();
    }

}
