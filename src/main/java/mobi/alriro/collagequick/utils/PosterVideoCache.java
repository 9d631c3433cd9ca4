/*
 * Caches poster cover videos as "<poster id>.mp4" files in the "poster_videos" folder of the
 * external cache directory. getCachedPathOrDownload returns the local path when a non-empty file
 * exists; otherwise it starts a download into a ".tmp" file and returns the remote URL for now.
 * When the download completes, the temp file is renamed to the final name, and the listeners
 * registered for that poster id are notified and then dropped. Listener lists live in one shared
 * concurrent map, and each list is guarded by synchronizing on the list itself.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.text.TextUtils;

import biz.renvania.directuslib.directus.model.Poster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import mobi.alriro.sysdownloader.DownloadCallback;
import mobi.alriro.sysdownloader.DownloadManager;

public class PosterVideoCache {
    public static final String CACHE_DIR_NAME = "poster_videos";
    /**
     * Maps a poster id to its waiting listeners. A list leaves the map when it becomes empty or
     * after its download completes, so each listener is called at most once.
     */
    private static final ConcurrentMap<String, List<DownloadListener>> listeners = new ConcurrentHashMap<>();

    public static void addDownloadListener(String posterId, DownloadListener listener) {
        if (posterId == null || listener == null) return;
        // 使用 computeIfAbsent 保证原子性：如果 key 不存在，则创建新的 List<DownloadListener> 并添加 listener
        while (true) {
            List<DownloadListener> list = listeners.computeIfAbsent(posterId, k -> new ArrayList<>());
            synchronized (list) {
                // Another thread may remove this list between computeIfAbsent and taking the lock.
                // Adding only when the map still holds this exact list keeps a listener from
                // landing in a detached list; otherwise the loop retries and gets a fresh list.
                if (listeners.get(posterId) == list) {
                    list.add(listener);
                    return;
                }
            }
        }
    }


    /**
     * 核心接口1：获取本地缓存路径，如果没有则触发下载
     */
    public static String getCachedPathOrDownload(Context context, Poster poster) {
        String url = poster.getCoverPath();
        // A null, empty or non-video cover path comes back unchanged, so the caller may receive
        // null. For example, "a.JPG" fails isVideo and is returned as is.
        if (TextUtils.isEmpty(url) || !isVideo(url)) {
            return url; // 该 poster 没用视频
        }
        File cachedFile = getCachedFile(context, poster);
        // A zero-length file counts as not cached, so it leads to another download.
        if (cachedFile.exists() && cachedFile.length() > 0) {
            // 本地已缓存
            return cachedFile.getAbsolutePath();
        } else {
            // Each call that misses the cache hands a new task to DownloadManager under the poster
            // id.
            triggerDownload(context, poster);
            // 返回原链接
            return url;
        }
    }

    public interface DownloadListener {
        void onDownloaded(String posterId, String videoPath);
    }

    public static void removeDownloadListener(String posterId, DownloadListener listener) {
        if (posterId == null || listener == null) return;

        // 获取对应的监听器列表
        final List<DownloadListener> list = listeners.get(posterId);
        if (list != null) {
            synchronized (list) {
                list.remove(listener);
                if (list.isEmpty()) {
                    // 如果列表为空，可以从 map 中移除这个 posterId 键（可选）
                    listeners.remove(posterId);
                }
            }
        }
    }

    /**
     * Creates the folder if it is missing, so that the download has somewhere to write.
     */
    private static File getCachedFile(Context context, Poster poster) {
        File dir = new File(context.getExternalCacheDir(), CACHE_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name always ends in ".mp4", even for a ".mov", ".mkv" or ".avi" source.
        String fileName = poster.getId() + ".mp4";
        return new File(dir, fileName);
    }

    private static boolean isVideo(String url) {
        if (TextUtils.isEmpty(url)) return false;
        // Case-insensitive suffix test. A URL with a query after the extension, such as
        // "x.mp4?t=1", is not treated as video.
        String lower = url.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".mov")
                || lower.endsWith(".mkv") || lower.endsWith(".avi");
    }

    /**
     * Makes the same checks as getCachedPathOrDownload but never starts a download.
     */
    public static boolean hasCachedVideo(Context context, Poster poster) {
        String url = poster.getCoverPath();
        if (TextUtils.isEmpty(url) || !isVideo(url)) return false;
        File cachedFile = getCachedFile(context, poster);
        return cachedFile.exists() && cachedFile.length() > 0;
    }

    private static void triggerDownload(Context context, Poster poster) {
        String url = poster.getCoverPath();
        // Builds the same path as getCachedFile, but without creating the folder.
        File dir = new File(context.getExternalCacheDir(), CACHE_DIR_NAME);
        String fileName = poster.getId() + ".mp4";
        File cachedFile = new File(dir, fileName);
        String tempFileName = fileName + ".tmp";
        File tempFile = new File(dir, tempFileName);

        // The limit is 1 × 60 × 60 × 1000 = 3,600,000 ms. A younger temp file is left in place for
        // the new task.
        if(tempFile.exists() && System.currentTimeMillis() - tempFile.lastModified() > 1 * 60 * 60 * 1000L){
            // 临时文件超过一小时未完成，视为过期，删除
            tempFile.delete();
        }

        DownloadManager.getDownloadManager().addDownloadTask(poster.getId(), url, tempFile.getAbsolutePath(), new DownloadCallback() {
            @Override
            public void onDownloadCompleted(String s) {
                // 下载完成后再重命名，确保文件写入完成
                if (tempFile.exists()) {
                    // What File.renameTo does when the target already exists depends on the
                    // platform, so the old file is deleted first.
                    if (cachedFile.exists()) {
                        // 如果文件已经存在，先删除
                        cachedFile.delete();
                    }
                    tempFile.renameTo(cachedFile);
                    // 通知所有监听器视频已下载完成
                    List<DownloadListener> list = listeners.get(poster.getId());
                    if (list != null) {
                        synchronized (list) {
                            // 下载完成后移除监听器
                            listeners.remove(poster.getId(), list);
                            // 遍历所有监听器并通知
                            for (DownloadListener listener : new ArrayList<>(list)) {
                                // Exceptions are swallowed so that one failing listener does not
                                // stop the others from being notified.
                                try {
                                    listener.onDownloaded(poster.getId(), cachedFile.getAbsolutePath());
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }

            // After a failure the listeners stay registered, and any temp file stays until the
            // one-hour check removes it.
            @Override
            public void onDownloadFailed(DownloadManager.ResponseType responseType, String s) {
                // 失败不处理
            }
        }, 2);
    }


}
