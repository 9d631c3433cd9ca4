/*
 * Coordinates downloads for the whole process. A lazily created singleton keeps a key-to-task map
 * that rejects duplicate keys, and hands each accepted task to a DownloadQueue. Adding and bulk
 * cancelling both run under the map's lock, so a check and its insert never interleave with
 * another thread's. removeDownloadTask only forgets the key; it does not cancel anything in the
 * queue.
 */
package mobi.alriro.sysdownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class DownloadManager {

    public static enum ResponseType {
        success,
        fail,
        network_error,
        null_response,
        save_error,
        down_pause,
    }

    private final DownloadQueue downloadQueue;
    private final Map<String, DownloadTask> downloadTasks;

    /**
     * Volatile, so the unlocked first read in getDownloadManager sees a fully constructed
     * instance.
     */
    private static volatile DownloadManager downloadManager;

    public static DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            synchronized (DownloadManager.class) {
                if (downloadManager == null) {
                    downloadManager = new DownloadManager(MAX_CONCURRENT_DOWNLOADS);
                }
            }
        }
        return downloadManager;
    }

    private static final String BASE_URL = "https://resources.example";
    private static final int MAX_CONCURRENT_DOWNLOADS = 6;

    private final Retrofit retrofit;

    private DownloadManager(int maxConcurrentDownloads) {
        OkHttpClient okHttpClient=new OkHttpClient();
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30,TimeUnit.SECONDS);
        builder.connectionPool(new ConnectionPool(5,5, TimeUnit.MINUTES));
        builder.retryOnConnectionFailure(true);
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(builder.build())
                .build();
        // The queue limit comes from MAX_CONCURRENT_DOWNLOADS, passed in by getDownloadManager.
        downloadQueue = new DownloadQueue(maxConcurrentDownloads);
        downloadTasks = new HashMap<>();
    }

    public boolean addDownloadTask(String url, String key, String savePath, DownloadCallback callback, int priority) {
        synchronized (downloadTasks) {
            // Keys are unique. A request whose key is already present returns false and queues
            // nothing, until removeDownloadTask or cancelAllDownloadTasks drops that key.
            if (downloadTasks.containsKey(key)) {
                return false;
            }
            DownloadTask task=new DownloadTask(url,key,savePath,priority);
            task.setCallback(callback);
            // Every task shares the one client built in the constructor.
            task.setRetrofit(retrofit);
            downloadTasks.put(key, task);
            downloadQueue.addTask(task);
        }
        return true;
    }

    public void cancelAllDownloadTasks() {
        List<DownloadTask> cancelTasks=new ArrayList<>();
        synchronized (downloadTasks) {
            // Tasks with priority 3 or higher are not canceled
            for (DownloadTask task : downloadTasks.values()) {
                if (task.getPriority() >= 3) {
                    cancelTasks.add(task);
                }
            }
            // Only tasks below priority 3 reach cancelTask. With priorities 1, 3 and 5, only the
            // priority-1 task is cancelled.
            for (DownloadTask task:downloadTasks.values()){
                if (!cancelTasks.contains(task)){
                    downloadQueue.cancelTask(task);
                }
            }
            // The map is emptied entirely, so even the kept high-priority tasks lose their key,
            // and the same key can then be queued again.
            downloadTasks.clear();
        }
    }
    public void removeDownloadTask(String key) {
        synchronized (downloadTasks) {
            downloadTasks.remove(key);
        }
    }
}
