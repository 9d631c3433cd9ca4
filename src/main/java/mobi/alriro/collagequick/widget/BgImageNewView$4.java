/*
 * Receives the HTTP result for downloading one online background item as a single file. The body
 * is streamed into stagingDir as tmpPath, renamed to stagedPath, then moved to targetFile. The
 * download counts as a success only when every step passes and targetFile exists with a non-zero
 * length. Both outcomes remove itemKey from inFlightOnlineBgItems and, when tracking is on, remove
 * groupCountKey from pendingFirstBgGroupCounts. UI changes go through postDownloadUiUpdate. On
 * success the callbacks queued under itemKey run; on failure they are cleared without running.
 */
package mobi.alriro.collagequick.widget;

import android.util.Log;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.io.File;
import java.io.IOException;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;

import http.HttpCall;
import http.HttpCallback;
import http.HttpResponse;

class BgImageNewView$4 implements HttpCallback {
    final /* synthetic */ BgImageNewView owner;
    final /* synthetic */ String url;
    final /* synthetic */ File stagingDir;
    final /* synthetic */ boolean shouldTrackFirstNonZipDownload;
    final /* synthetic */ String groupCountKey;
    final /* synthetic */ String itemKey;
    final /* synthetic */ int groupPosition;
    final /* synthetic */ int childPosition;
    final /* synthetic */ GroupedRecyclerViewAdapter adapter;
    final /* synthetic */ String tmpPath;
    final /* synthetic */ String stagedPath;
    final /* synthetic */ File targetFile;
    final /* synthetic */ OnLineBgImageRes groupRes;

    @Override
     public void onFailure(HttpCall call, IOException e) {
        Log.e("downloadOnlineBgItemIfNeeded", "url=" + this.url + ", error=" + e.getMessage());
        // On a network failure the staging directory is removed right away, so no partial file is
        // left behind.
        this.owner.deleteDirectoryQuietly(this.stagingDir);
        if (this.shouldTrackFirstNonZipDownload) {
            this.owner.pendingFirstBgGroupCounts.remove(this.groupCountKey);
        }
        this.owner.inFlightOnlineBgItems.remove(this.itemKey);
        this.owner.clearOnlineBgItemCallbacks(this.itemKey);
        // The cell goes back to not downloading, with progress 0 and marked not downloaded.
        this.owner.postDownloadUiUpdate(() -> this.owner.updateChildDownloadState(this.groupPosition, this.childPosition, this.adapter, false, 0, false));
    }

    @Override
     public void onResponse(HttpCall call, HttpResponse response) {
        boolean success = false;
        try {
            if (response.isSuccessful() && response.body() != null) {
                long contentLength = response.body().contentLength();
                File resultFile = this.owner.saveFile(response.body().byteStream(), this.stagingDir.getAbsolutePath(), this.tmpPath, (current, total) -> {
                    int progress = 0;
                    // An unknown (-1) or zero length leaves progress at 0 and avoids a divide by
                    // zero. For example, 300 of 1200 bytes gives 300*100/1200 = 25, and the value
                    // is capped at 100.
                    if (contentLength > 0L) {
                        progress = (int)Math.min(100L, current * 100L / contentLength);
                    }
                    this.owner.updateChildDownloadProgress(this.groupPosition, this.childPosition, this.adapter, progress);
                }, contentLength);
                File targetTemp = new File(this.stagedPath);
                // The checks short-circuit in order: save, rename inside staging, move to the
                // final place, then confirm the final file is not empty. The first one that fails
                // leaves success false.
                if (resultFile != null && resultFile.renameTo(targetTemp) && this.owner.moveFile(targetTemp, this.targetFile) && this.targetFile.exists() && this.targetFile.length() > 0L) {
                    success = true;
                }
            }
        } catch (Exception e) {
            Log.e("downloadOnlineBgItemIfNeeded", "url=" + this.url + ", exception=" + e.getMessage(), e);
        } finally {
            // The response is closed and the staging directory deleted on every path, including
            // after an exception or an unsuccessful status.
            response.close();
            this.owner.deleteDirectoryQuietly(this.stagingDir);
        }

        // success is copied into a final local so the posted lambda can capture it.
        boolean finalSuccess = success;
        // This bookkeeping is done here, before the UI update is posted, not inside the posted
        // block.
        this.owner.inFlightOnlineBgItems.remove(this.itemKey);
        if (this.shouldTrackFirstNonZipDownload) {
            this.owner.pendingFirstBgGroupCounts.remove(this.groupCountKey);
        }

        this.owner.postDownloadUiUpdate(() -> {
            this.owner.updateChildDownloadState(this.groupPosition, this.childPosition, this.adapter, false, finalSuccess ? 100 : 0, finalSuccess);
            if (!finalSuccess) {
                this.owner.clearOnlineBgItemCallbacks(this.itemKey);
            } else {
                // The group's download count rises only on a successful download, and only when
                // this download was marked for tracking.
                if (this.shouldTrackFirstNonZipDownload) {
                    this.owner.incrementBackgroundDownloadCount(this.groupRes);
                }

                this.owner.runOnlineBgItemCallbacks(this.itemKey);
            }
        });
    }

    BgImageNewView$4(BgImageNewView owner, String url, File stagingDir, boolean shouldTrackFirstNonZipDownload, String groupCountKey, String itemKey, int groupPosition, int childPosition, GroupedRecyclerViewAdapter adapter, String tmpPath, String stagedPath, File targetFile, OnLineBgImageRes res) {
        this.owner = owner;
        this.url = url;
        this.stagingDir = stagingDir;
        this.shouldTrackFirstNonZipDownload = shouldTrackFirstNonZipDownload;
        this.groupCountKey = groupCountKey;
        this.itemKey = itemKey;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.adapter = adapter;
        this.tmpPath = tmpPath;
        this.stagedPath = stagedPath;
        this.targetFile = targetFile;
        this.groupRes = res;
    }
}
