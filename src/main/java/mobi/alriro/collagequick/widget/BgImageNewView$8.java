/*
 * Receives the HTTP result for one step of a group download that fetches several files one after
 * another. currentIndex is a one-element array shared by all the chained callbacks and serves as
 * the position in urls. Each response is saved into destFileDir as stagedPath plus ".tmp", then
 * renamed to stagedPath. The counter is then advanced, group progress is reported, and
 * downloadSingleBgOriginItem is called again with the same lists. Any failure deletes all of
 * stagingRootDir, which drops the files staged in earlier steps, and posts a failed group state,
 * ending the chain.
 */
package mobi.alriro.collagequick.widget;

import android.util.Log;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;

import http.HttpCall;
import http.HttpCallback;
import http.HttpResponse;

class BgImageNewView$8 implements HttpCallback {
    final /* synthetic */ BgImageNewView owner;
    final /* synthetic */ String url;
    final /* synthetic */ File stagingRootDir;
    final /* synthetic */ int groupPosition;
    final /* synthetic */ GroupedRecyclerViewAdapter adapter;
    final /* synthetic */ String destFileDir;
    final /* synthetic */ String stagedPath;
    /**
     * A single-element array, so each step in the chain can advance the same counter.
     */
    final /* synthetic */ int[] currentIndex;
    final /* synthetic */ List urls;
    final /* synthetic */ OnLineBgImageRes bannerRes;
    final /* synthetic */ List localPaths;
    final /* synthetic */ List stagedPaths;
    final /* synthetic */ boolean shouldTrackFirstNonZipDownload;

    @Override
     public void onFailure(HttpCall call, IOException e) {
        Log.e("downloadSingleBgOriginItem", "url=" + this.url + ", error=" + e.getMessage());
        this.owner.deleteDirectoryQuietly(this.stagingRootDir);
        this.owner.postDownloadUiUpdate(() -> this.owner.updateGroupDownloadState(this.groupPosition, this.adapter, false, 0, false));
    }

    @Override
     public void onResponse(HttpCall call, HttpResponse response) {
        // An unsuccessful status or a missing body aborts the whole group, not just this item.
        if (!response.isSuccessful() || response.body() == null) {
            if (response.body() != null) {
                response.close();
            }
            this.owner.deleteDirectoryQuietly(this.stagingRootDir);
            this.owner.postDownloadUiUpdate(() -> this.owner.updateGroupDownloadState(this.groupPosition, this.adapter, false, 0, false));
            return;
        }

        try {
            File stageDir = new File(this.destFileDir);
            // The destination directory is created if it is missing, because saveFile writes into
            // it.
            if (!stageDir.exists()) {
                stageDir.mkdirs();
            }

            String tmpPath = this.stagedPath + ".tmp";
            // The index is captured before saving, so the progress lambda keeps measuring the item
            // being downloaded now.
            final int itemIndex = this.currentIndex[0];
            final int totalItems = this.urls.size();
            long contentLength = response.body().contentLength();
            File targetTemp = this.owner.saveFile(response.body().byteStream(), this.destFileDir, tmpPath, (current, total) -> {
                int itemProgress = total > 0L ? (int)Math.min(100L, current * 100L / total) : 0;
                // Item progress is spread across the whole group. For example, with 4 urls, item
                // index 1 at 50 percent gives (100 + 50) / 4 = 37. Math.max keeps an empty list
                // from dividing by zero.
                int groupProgress = (int)Math.min(100L, (itemIndex * 100L + itemProgress) / Math.max(1, totalItems));
                this.owner.updateGroupDownloadProgress(this.groupPosition, this.adapter, groupProgress);
            }, contentLength);
            // A failed save or rename discards everything staged so far and reports the group as
            // failed.
            if (targetTemp == null || !targetTemp.renameTo(new File(this.stagedPath))) {
                this.owner.deleteDirectoryQuietly(this.stagingRootDir);
                this.owner.postDownloadUiUpdate(() -> this.owner.updateGroupDownloadState(this.groupPosition, this.adapter, false, 0, false));
                return;
            }

            int nextIndex = ++this.currentIndex[0];
            // After a completed item, progress snaps to a whole share of the group. For example,
            // finishing the second of 4 gives 2*100/4 = 50.
            int groupProgress = (int)Math.min(100L, nextIndex * 100L / Math.max(1, this.urls.size()));
            this.owner.updateGroupDownloadProgress(this.groupPosition, this.adapter, groupProgress);
            // This callback does no finishing work itself; the next call receives the same shared
            // counter and lists.
            this.owner.downloadSingleBgOriginItem(this.groupPosition, this.bannerRes, this.adapter, this.urls, this.localPaths, this.stagedPaths, this.stagingRootDir, this.currentIndex, this.shouldTrackFirstNonZipDownload);
        } catch (Exception e) {
            Log.e("downloadSingleBgOriginItem", "url=" + this.url + ", exception=" + e.getMessage(), e);
            this.owner.deleteDirectoryQuietly(this.stagingRootDir);
            this.owner.postDownloadUiUpdate(() -> this.owner.updateGroupDownloadState(this.groupPosition, this.adapter, false, 0, false));
        } finally {
            // The response is closed on every path, including after the recursive call and after
            // an exception.
            response.close();
        }

    }

    BgImageNewView$8(BgImageNewView owner, String url, File stagingRootDir, int groupPosition, GroupedRecyclerViewAdapter adapter, String destFileDir, String stagedPath, int[] currentIndex, List urls, OnLineBgImageRes bannerRes, List localPaths, List stagedPaths, boolean shouldTrackFirstNonZipDownload) {
        this.owner = owner;
        this.url = url;
        this.stagingRootDir = stagingRootDir;
        this.groupPosition = groupPosition;
        this.adapter = adapter;
        this.destFileDir = destFileDir;
        this.stagedPath = stagedPath;
        this.currentIndex = currentIndex;
        this.urls = urls;
        this.bannerRes = bannerRes;
        this.localPaths = localPaths;
        this.stagedPaths = stagedPaths;
        this.shouldTrackFirstNonZipDownload = shouldTrackFirstNonZipDownload;
    }
}
