package mobi.alriro.collagequick.widget;

import android.util.Log;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.io.File;
import java.io.IOException;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.utils.ZipUtils;

import http.HttpCall;
import http.HttpCallback;
import http.HttpResponse;

/**
 * Receives the HTTP result for downloading a whole background group as one zip. The body is saved
 * into destFileDir as path plus ".tmp" while group progress is reported, then renamed to path and
 * unpacked into destFileDir. The final state is posted through postDownloadUiUpdate: on success
 * the group is shown at 100 and downloaded, the bannerRes download count is raised, and the group
 * is expanded; otherwise it is reset to 0 and not downloaded, and a failed unpack removes
 * destFileDir.
 */
class BgImageNewView$7 implements HttpCallback {
    final /* synthetic */ BgImageNewView owner;
    final /* synthetic */ int groupPosition;
    final /* synthetic */ GroupedRecyclerViewAdapter adapter;
    final /* synthetic */ String destFileDir;
    final /* synthetic */ String path;
    final /* synthetic */ OnLineBgImageRes bannerRes;

    BgImageNewView$7(BgImageNewView owner, int groupPosition, GroupedRecyclerViewAdapter adapter, String destFileDir, String path, OnLineBgImageRes bannerRes) {
        this.owner = owner;
        this.groupPosition = groupPosition;
        this.adapter = adapter;
        this.destFileDir = destFileDir;
        this.path = path;
        this.bannerRes = bannerRes;
    }

    @Override
     public void onFailure(HttpCall call, IOException e) {
        Log.e("OkHttpClient", String.valueOf(e.getMessage()));
        // A network failure only logs and resets the group's state; no file has been written at
        // this point.
        this.owner.postDownloadUiUpdate(() -> this.owner.updateGroupDownloadState(this.groupPosition, this.adapter, false, 0, false));
    }

    @Override
     public void onResponse(HttpCall call, HttpResponse response) {
        boolean success = false;
        // An unsuccessful status skips saving and falls through with success false, so the failed
        // state is posted.
        if (response.isSuccessful()) {
            try {
                // With no body, the length is -1 and a null stream is handed to saveFile.
                long contentLength = response.body() == null ? -1L : response.body().contentLength();
                File targetFile = this.owner.saveFile(response.body() == null ? null : response.body().byteStream(), this.destFileDir, this.path + ".tmp", (current, total) -> {
                    // When the total is unknown the percent is -1 and no update is sent, so the
                    // bar keeps its last value instead of dropping to 0. For example, 512 of 2048
                    // bytes gives 25.
                    int percent = total > 0L ? (int)Math.min(100L, current * 100L / total) : -1;
                    if (percent >= 0) {
                        this.owner.updateGroupDownloadProgress(this.groupPosition, this.adapter, percent);
                    }
                }, contentLength);
                // Unzipping starts only after the rename succeeds, and success is set only after
                // unZipFolder returns normally.
                if (targetFile != null && targetFile.renameTo(new File(this.path))) {
                    ZipUtils.unZipFolder(this.path, this.destFileDir);
                    success = true;
                }
            } catch (RuntimeException e) {
                // A corrupt archive or a full disk while unpacking removes the directory, as
                // BgImageNewView.download does on an unzip error, and the failed state is posted.
                this.owner.deleteDirectoryQuietly(new File(this.destFileDir));
            } finally {
                // The body is closed on every path through the try, whether saving succeeded or
                // not.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }

        boolean downloaded = success;
        this.owner.postDownloadUiUpdate(() -> {
            this.owner.updateGroupDownloadState(this.groupPosition, this.adapter, false, downloaded ? 100 : 0, downloaded);
            if (downloaded) {
                this.owner.incrementBackgroundDownloadCount(this.bannerRes);
                // The group is expanded after the count is raised, inside the same UI update.
                this.owner.expandDownloadedGroup(this.groupPosition, this.adapter);
            }
        });
    }
}
