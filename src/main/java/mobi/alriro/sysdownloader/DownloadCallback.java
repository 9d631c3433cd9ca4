package mobi.alriro.sysdownloader;

/**
 * Told how a queued download ended: completed (with the task's name) or failed (with the kind of
 * failure and a message).
 */
public interface DownloadCallback {

    void onDownloadCompleted(String name);

    void onDownloadFailed(DownloadManager.ResponseType type, String message);
}
