package com.fentalix.giphy.http;

/**
 * Told how a file download goes: percent done, finished, or failed with a message.
 */
public interface DownloadListener {

    void onDownloading(int progress);

    void onSuccess();

    void onFailed(String errorMsg);
}
