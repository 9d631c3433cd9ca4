/*
 * Downloads a list of MediaPath items from their online URIs to their local paths and reports
 * progress to one listener. download() drops items already in completes and starts a DownloadTask
 * on its own thread. The task issues one request per item through the shared CLIENT, and each
 * usable response body goes to a pool of at most MAX_CONCURRENT workers. Each worker writes the
 * body to a temp file, then stores it as a single file or unpacks it as a zip. Every item, good or
 * bad, ends in onItemDone, which fills completes or failures, computes progress and fires
 * finishDownload or failDownload after the last item. Results persist across calls, so calling
 * download() again only retries items not yet in completes.
 */
package mobi.alriro.collagequick.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import mobi.alriro.ffplayerlib.player.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mobi.alriro.sysdownloader.DownloadedFileDatabaseHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OnlineMediaDownloader {

    private static final String TAG = "OnlineMediaDownloader";
    private static final int MAX_CONCURRENT = 5;

    /**
     * Built once when the class loads and shared by every instance and every task.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(35, TimeUnit.SECONDS)
            .readTimeout(35, TimeUnit.SECONDS)
            .build();

    /**
     * Extensions that mark a URL as a plain file. For these, handleResponse never checks the body
     * for the zip signature, so a .png whose bytes start with PK is still stored as-is unless its
     * target sits in the frame folder.
     */
    private static final Set<String> SINGLE_FILE_EXT = new HashSet<>(Arrays.asList(
            "png", "jpg", "jpeg", "webp", "gif", "bmp", "heic", "heif", "svg",
            "mp4", "mov", "webm", "mkv", "3gp",
            "mp3", "aac", "m4a", "wav", "ogg", "flac",
            "ttf", "otf", "json", "txt", "pag", "cube", "acv"
    ));

    /**
     * Fixed after construction. completes and failures use copy-on-write lists because worker
     * threads append to them while callers may read them through the getters.
     */
    private final List<MediaPath> toDownloads;
    private final List<MediaPath> completes;
    private final List<MediaPath> failures;

    /**
     * volatile so that cancelDownload, which reads it without the lock, sees the task set by
     * download().
     */
    private volatile DownloadTask downloadTask;
    private DownloadListener mDownloadListener;

    public interface DownloadListener {
        void downloadProgress(int progress);

        void finishDownload();

        void failDownload();
    }

    public OnlineMediaDownloader(List<MediaPath> items) {
        this.toDownloads = items == null ? new ArrayList<>() : new ArrayList<>(items);
        this.completes = new CopyOnWriteArrayList<>();
        this.failures = new CopyOnWriteArrayList<>();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    /**
     * The same batch heard item by item: when it ends, each saved item is reported with the place
     * it was saved to, then the end of the batch (or the error, when some failed).
     */
    public void setDownloadListener(mobi.alriro.collagequick.utils.DownloadListener listener) {
        setDownloadListener(new DownloadListener() {
            @Override
            public void downloadProgress(int progress) {
                listener.onDownload(null, null, progress);
            }

            @Override
            public void finishDownload() {
                reportCompletes();
                listener.onDownloadAllFinish();
            }

            @Override
            public void failDownload() {
                reportCompletes();
                listener.onDownloadError(new Exception("Download failed: " + failures.size() + " file(s)"));
            }

            private void reportCompletes() {
                for (MediaPath path : completes) {
                    listener.onDownloadSuccess(path, path.getOnlineUri(), toLocalPath(path.getPath()));
                }
            }
        });
        listener.onDownloadStart();
    }

    public void download() {
        // The lock serialises concurrent download() calls so that only one new task starts. The
        // previous task is stopped first, which also silences its listener callbacks, because
        // onItemDone skips them once stopDownload is set.
        synchronized (this) {
            if (downloadTask != null) {
                downloadTask.stopTask();
            }
            List<MediaPath> filtered = new ArrayList<>();
            for (MediaPath mediaPath : this.toDownloads) {
                if (!this.completes.contains(mediaPath)) {
                    filtered.add(mediaPath);
                }
            }
            // Failures are cleared for the new run but completes are kept, so getFailures only
            // reports the current attempt.
            this.failures.clear();

            // With nothing left to fetch, the listener gets 100 and finishDownload synchronously
            // on the caller's thread instead of on a worker thread.
            if (filtered.isEmpty()) {
                if (this.mDownloadListener != null) {
                    this.mDownloadListener.downloadProgress(100);
                    this.mDownloadListener.finishDownload();
                }
                return;
            }

            this.downloadTask = new DownloadTask(filtered);
            // run only issues the requests and returns; the files are written later on the
            // executor threads.
            new Thread(this.downloadTask, TAG).start();
        }
    }

    /**
     * Items already finished stay in completes, and no further listener callbacks arrive for this
     * task.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.stopTask();
        }
    }

    public List<MediaPath> getCompletes() {
        return completes;
    }

    public List<MediaPath> getFailures() {
        return failures;
    }

    public List<MediaPath> getToDownloads() {
        return toDownloads;
    }

    class DownloadTask implements Runnable {
        /**
         * Checked by run, saveStream, handleResponse and onItemDone. Once it is true, the task
         * never reports to the listener again.
         */
        volatile boolean stopDownload;
        /**
         * Each task owns its pool. It is shut down gently after the last item, or forcibly by
         * stopTask.
         */
        final ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_CONCURRENT);
        private final List<MediaPath> tasks;
        /**
         * Guarded by the task's monitor in onItemDone. notified makes the final callback fire
         * once.
         */
        private int finishedCount;
        private boolean notified;

        DownloadTask(List<MediaPath> tasks) {
            this.tasks = tasks;
        }

        private void stopTask() {
            // Set under the task's monitor so no onItemDone of this task records a result after
            // stopTask returns.
            synchronized (this) {
                this.stopDownload = true;
            }
            // shutdownNow interrupts running handlers and makes later execute calls throw, which
            // onResponse catches and counts as a failure.
            mExecutor.shutdownNow();
        }

        @Override
        public void run() {
            // Requests start back to back without waiting for earlier ones; the loop only stops
            // issuing new requests when the task is stopped.
            for (MediaPath mediaPath : tasks) {
                if (stopDownload) {
                    break;
                }
                call(mediaPath);
            }
        }

        private void call(MediaPath mediaPath) {
            String url = mediaPath.getOnlineUri() == null ? null : mediaPath.getOnlineUri().trim();
            String targetPath = toLocalPath(mediaPath.getPath());
            // An item with a missing or non-http(s) URI, or an empty local path, fails at once
            // without a network call but still counts toward progress.
            if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://")) || TextUtils.isEmpty(targetPath)) {
                Log.w(TAG, "invalid download item, uri=" + url + " path=" + targetPath);
                onItemDone(mediaPath, false);
                return;
            }
            Request request;
            try {
                // A malformed url that passes the prefix check is rejected here and counted as a
                // failure.
                request = new Request.Builder().url(ServerHosts.map(url)).build();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "bad url: " + url, e);
                onItemDone(mediaPath, false);
                return;
            }
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "download failed: " + url, e);
                    onItemDone(mediaPath, false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A stopped task, a non-success status or a missing body closes the response
                    // and counts as a failure. The status is logged only in the non-success case.
                    if (stopDownload || !response.isSuccessful() || response.body() == null) {
                        if (!response.isSuccessful()) {
                            Log.w(TAG, "http " + response.code() + ": " + url);
                        }
                        response.close();
                        onItemDone(mediaPath, false);
                        return;
                    }
                    try {
                        // Body reading runs on the bounded pool, so at most MAX_CONCURRENT files
                        // are written at once. The response is always closed in finally, and a
                        // result that arrives after a stop is counted as a failure.
                        mExecutor.execute(() -> {
                            boolean ok = false;
                            try {
                                ok = handleResponse(url, targetPath, response);
                            } catch (Throwable t) {
                                Log.e(TAG, "handle response failed: " + url, t);
                            } finally {
                                response.close();
                            }
                            onItemDone(mediaPath, ok && !stopDownload);
                        });
                    } catch (Exception e) {
                        response.close();
                        onItemDone(mediaPath, false);
                    }
                }
            });
        }

        /**
         * Download to temp, then either copy as single file or unzip and place.
         */
        final boolean handleResponse(String url, String targetPath, Response response) {
            // The target's parent folder must exist or be creatable; a target with no parent
            // fails.
            File target = new File(targetPath);
            File parent = target.getParentFile();
            if (parent == null) {
                return false;
            }
            if (!parent.exists() && !parent.mkdirs()) {
                return false;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return false;
            }

            // The nanoTime suffix keeps two items with the same target name from sharing a temp
            // file. The finally block always deletes it, which does nothing if moveOrCopy already
            // renamed it away.
            File tmp = new File(parent, target.getName() + "." + System.nanoTime() + ".tmp");
            try {
                // A stop during or right after the write aborts before anything reaches the
                // target.
                if (!saveStream(body.byteStream(), tmp) || stopDownload) {
                    return false;
                }

                String urlExt = getUrlExtension(url);
                String targetExt = getFileExtension(targetPath);
                // Targets under the frame resource folder are always treated as zips and unpacked
                // into the shared frame folder.
                boolean legacyFrameZip = targetPath.contains("files/online_resource/frame/");
                // For example, a url ending in pack.zip gives urlExt "zip" and is unpacked. One
                // ending in img.png is never unpacked. One like get?id=7, with no extension, is
                // unpacked only if its content starts with a zip signature.
                boolean zipNeedsUnpack = legacyFrameZip
                        || "zip".equals(urlExt)
                        || (!SINGLE_FILE_EXT.contains(urlExt) && isZipFile(tmp));

                if (!zipNeedsUnpack || "zip".equals(targetExt)) {
                    // Stored as a single file; a zip target is also unpacked next to it
                    if (!moveOrCopy(tmp, target)) {
                        return false;
                    }
                    recordDownloaded(target);
                    if ("zip".equals(targetExt)) {
                        // Every entry's canonical path must stay within parent before anything is
                        // extracted.
                        if (!entriesStayInside(target, parent)) {
                            Log.w(TAG, "zip entry outside target folder: " + url);
                            return false;
                        }
                        ZipUtils.unZipFolder(target.getPath(), parent.getPath());
                    }
                    // Success requires a non-empty file at target; the result of the unzip is not
                    // checked.
                    return target.exists() && target.length() > 0;
                }

                // The body is chosen for unpacking by URL extension or by folder, yet it can still
                // turn out not to be a zip.
                if (!isZipFile(tmp)) {
                    Log.w(TAG, "expect zip but content is not zip: " + url);
                    return false;
                }
                boolean ok = legacyFrameZip
                        ? unzipFrameLegacy(tmp)
                        : unzipAndPlace(tmp, target);
                if (ok) {
                    recordDownloaded(target);
                }
                return ok;
            } finally {
                deleteRecursively(tmp);
            }
        }

        /**
         * State is updated under the task's monitor, but the listener is called after the lock is
         * released, so a slow listener does not block other workers.
         */
        final void onItemDone(MediaPath mediaPath, boolean success) {
            DownloadListener listener;
            boolean finishAll;
            boolean hasFailures;
            int progress;
            synchronized (this) {
                // Once the final result is reported or the task is stopped, any later call is
                // ignored.
                if (this.notified || this.stopDownload) {
                    return;
                }
                if (success) {
                    // Duplicates are skipped in completes but not in failures.
                    if (!OnlineMediaDownloader.this.completes.contains(mediaPath)) {
                        OnlineMediaDownloader.this.completes.add(mediaPath);
                    }
                } else {
                    OnlineMediaDownloader.this.failures.add(mediaPath);
                }
                this.finishedCount++;
                // For example, with 3 tasks the first result gives ceil(33.33) = 34, the second 67
                // and the third 100. The min in the callback caps any rounding above 100.
                progress = (int) Math.ceil(this.finishedCount / (float) this.tasks.size() * 100f);
                finishAll = this.finishedCount >= this.tasks.size();
                hasFailures = !OnlineMediaDownloader.this.failures.isEmpty();
                listener = OnlineMediaDownloader.this.mDownloadListener;
                if (finishAll) {
                    this.notified = true;
                }
            }
            if (finishAll) {
                // A gentle shutdown lets the pool threads end once the last handler returns.
                mExecutor.shutdown();
            }
            // A stopped task reports nothing, not even progress. The final callback chooses
            // failDownload whenever any item of this run failed.
            if (listener != null && !this.stopDownload) {
                listener.downloadProgress(Math.min(progress, 100));
                if (finishAll) {
                    if (hasFailures) {
                        listener.failDownload();
                    } else {
                        listener.finishDownload();
                    }
                }
            }
        }

        /**
         * Records the stored file by name and size. A failure to record is only logged and never
         * fails the download.
         */
        private void recordDownloaded(File file) {
            try {
                DownloadedFileDatabaseHelper.getDatabaseHelper(AppContext.context).addDownloadedFile(
                        file.getName(), file.length());
            } catch (Exception e) {
                Log.w(TAG, "record downloaded failed", e);
            }
        }

        /**
         * Any existing file at out is removed first, and try-with-resources closes the stream. The
         * method returns false on a stop between chunks, on an IO error or for an empty body,
         * leaving any partial file for the caller to delete.
         */
        private boolean saveStream(InputStream in, File out) {
            if (out.exists()) {
                deleteRecursively(out);
            }
            try (InputStream input = in;
                 FileOutputStream output = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    if (stopDownload) {
                        return false;
                    }
                    output.write(buffer, 0, len);
                }
                output.flush();
                return out.length() > 0;
            } catch (IOException e) {
                Log.w(TAG, "save failed: " + out, e);
                return false;
            }
        }

        /**
         * Unpack zip into a hidden sibling dir, then move the requested target into place.
         */
        private boolean unzipAndPlace(File zip, File target) {
            File parent = target.getParentFile();
            if (parent == null) {
                return false;
            }
            // The work folder is a dot-prefixed sibling with a nanoTime suffix, so parallel items
            // under the same parent don't mix. The finally block removes it.
            File workDir = new File(parent, ".unzip_" + target.getName() + "_" + System.nanoTime());
            try {
                if (!workDir.mkdirs()) {
                    return false;
                }
                // Extraction is refused if any entry would resolve outside workDir.
                if (!entriesStayInside(zip, workDir)) {
                    Log.w(TAG, "zip entry outside target folder: " + zip);
                    return false;
                }
                ZipUtils.unZipFolder(zip.getPath(), workDir.getPath());
                if (stopDownload) {
                    return false;
                }
                // __MACOSX metadata folders are ignored when deciding whether anything was
                // unpacked.
                List<File> roots = new ArrayList<>();
                File[] children = workDir.listFiles();
                if (children != null) {
                    for (File f : children) {
                        if (!"__MACOSX".equals(f.getName())) {
                            roots.add(f);
                        }
                    }
                }
                if (roots.isEmpty()) {
                    Log.w(TAG, "zip is empty or unzip failed: " + zip);
                    return false;
                }

                // A breadth-first search finds a file named like the target, and the folder
                // containing it is merged into parent. For example, target /d/a.png and entry
                // pack/a.png move the contents of pack into /d, giving /d/a.png plus its siblings.
                File found = findFileByName(workDir, target.getName());
                if (found != null && found.getParentFile() != null) {
                    moveOrCopy(found.getParentFile(), parent);
                    return target.isFile();
                }

                // Target without extension is a directory: move the single top-level folder, or the whole unpacked tree, there.
                if (TextUtils.isEmpty(getFileExtension(target.getPath()))) {
                    // For example, for target /d/res, a zip holding only top/x.png gives
                    // /d/res/x.png. A zip with x.png and y.png at its top level puts both into
                    // /d/res.
                    File src = roots.size() == 1 && roots.get(0).isDirectory() ? roots.get(0) : workDir;
                    moveOrCopy(src, target);
                    return target.isDirectory();
                }

                // Unknown layout: unpack into parent next to target.
                moveOrCopy(workDir, parent);
                // Success means only that something now exists at the exact target path.
                if (!target.exists()) {
                    Log.w(TAG, "target not found in zip: " + target);
                }
                return target.exists();
            } finally {
                deleteRecursively(workDir);
            }
        }

        /**
         * Legacy frame zip: unpack directly into the shared online_resource/frame/ folder.
         */
        private boolean unzipFrameLegacy(File zip) {
            // Always unpacks into the app-wide frame folder, whatever the item's own path. Returns
            // true once extraction is attempted, without checking what was written.
            String base = AppContext.filesDirPath + "/online_resource/frame/";
            File dir = new File(base);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            if (!entriesStayInside(zip, dir)) {
                Log.w(TAG, "zip entry outside target folder: " + zip);
                return false;
            }
            ZipUtils.unZipFolder(zip.getPath(), base);
            return true;
        }
    }

    /**
     * Deletes children before their directory, because a non-empty directory cannot be deleted. A
     * null or missing file does nothing, and individual delete results are ignored.
     */
    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Breadth-first, so the shallowest file whose name matches exactly wins. Subdirectories at
     * each level are sorted by path, so ties between equally deep matches resolve the same way on
     * every run; __MACOSX folders are skipped.
     */
    private static File findFileByName(File root, String name) {
        if (root == null || TextUtils.isEmpty(name)) {
            return null;
        }
        ArrayDeque<File> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            File dir = queue.poll();
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }
            List<File> subDirs = new ArrayList<>();
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!"__MACOSX".equals(child.getName())) {
                        subDirs.add(child);
                    }
                } else if (child.getName().equals(name)) {
                    return child;
                }
            }
            Collections.sort(subDirs);
            queue.addAll(subDirs);
        }
        return null;
    }

    /**
     * Directories are merged recursively into dst, replacing a file that sits where the directory
     * belongs; the result is false if any child fails. A file first replaces any existing dst,
     * then tries a rename and falls back to a byte copy when the rename fails. After a copy the
     * source stays behind for the caller's cleanup.
     */
    private static boolean moveOrCopy(File src, File dst) {
        if (src.isDirectory()) {
            if (dst.exists() && !dst.isDirectory()) {
                deleteRecursively(dst);
            }
            if (!dst.exists() && !dst.mkdirs()) {
                return false;
            }
            boolean ok = true;
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!"__MACOSX".equals(child.getName())) {
                        ok &= moveOrCopy(child, new File(dst, child.getName()));
                    }
                }
            }
            return ok;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        if (dst.exists()) {
            deleteRecursively(dst);
        }
        if (src.renameTo(dst)) {
            return true;
        }
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + src + " -> " + dst, e);
            return false;
        }
    }

    /**
     * Compares canonical paths, so an entry such as ../x is rejected. base adds the separator so a
     * sibling such as /d/res2 does not pass as inside /d/res. An unreadable zip also fails the
     * check.
     */
    private static boolean entriesStayInside(File zip, File destDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String root = destDir.getCanonicalPath();
            String base = root + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String path = new File(destDir, entry.getName()).getCanonicalPath();
                if (!path.equals(root) && !path.startsWith(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "read zip entries failed: " + zip, e);
            return false;
        }
    }

    /**
     * Checks the first four bytes for the zip local-header signature PK\3\4 or the empty-archive
     * end record PK\5\6. Files shorter than 4 bytes are never zips.
     */
    private static boolean isZipFile(File file) {
        if (file == null || !file.isFile() || file.length() < 4) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] head = new byte[4];
            if (in.read(head) != 4) {
                return false;
            }
            return head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4
                    || head[0] == 'P' && head[1] == 'K' && head[2] == 5 && head[3] == 6;
        } catch (IOException e) {
            return false;
        }
    }

    static String getUrlExtension(String url) {
        String path = null;
        try {
            Uri uri = Uri.parse(url);
            path = uri.getPath();
        } catch (Exception ignored) {
            // fall through
        }
        if (path == null) {
            int q = url.indexOf('?');
            if (q >= 0) {
                url = url.substring(0, q);
            }
            int h = url.indexOf('#');
            if (h >= 0) {
                url = url.substring(0, h);
            }
            path = url;
        }
        return getFileExtension(path);
    }

    /**
     * Looks only at the last path segment and returns the lowercased text after its last dot. It
     * returns "" when there is no dot, when the dot comes first as in ".nomedia", or when it comes
     * last as in "a.". For example, /d/x.tar.GZ gives "gz".
     */
    static String getFileExtension(String pathOrName) {
        if (TextUtils.isEmpty(pathOrName)) {
            return "";
        }
        int slash = pathOrName.lastIndexOf('/');
        if (slash >= 0) {
            pathOrName = pathOrName.substring(slash + 1);
        }
        int dot = pathOrName.lastIndexOf('.');
        if (dot <= 0 || dot == pathOrName.length() - 1) {
            return "";
        }
        return pathOrName.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static String toLocalPath(String path) {
        if (path == null) {
            return null;
        }
        String value = path.trim();
        if (value.startsWith("file://")) {
            return value.substring("file://".length());
        }
        return value;
    }
}
