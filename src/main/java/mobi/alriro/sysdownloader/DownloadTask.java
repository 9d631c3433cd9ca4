/*
 * Downloads one URL through a Retrofit service, streams the body into a staging file in the cache,
 * then moves that file to savePath. run() enqueues the request. A successful response is handed to
 * a shared pool, where saveFile copies it while polling the pause and cancel flags. Every outcome
 * removes the task from DownloadManager by url and reports through the optional callback.
 * setRetrofit must be called before run, or nothing happens.
 */
package mobi.alriro.sysdownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import mobi.alriro.collagequick.utils.ServerHosts;

/**
 * <展示说明>下载项
 */
public class DownloadTask implements Runnable {

    /**
     * Shared by all tasks, so at most four bodies are written at once and further ones wait in the
     * pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    // 定义优先级常量
    public static final int LOW_PRIORITY = 1;
    public static final int DEFAULT_PRIORITY = 2;
    public static final int HIGH_PRIORITY = 3;

    private final String name;
    private final String url;
    private final int priority;
    private final String savePath;
    /**
     * isPaused and isCancel are checked between reads in saveFile; setting either ends the copy,
     * and the partial data is discarded.
     */
    private volatile boolean isPaused;
    private boolean isCompleted;
    private boolean isFailed;
    private volatile boolean isCancel;

    private DownloadCallback callback;
    private Retrofit retrofit;

    public DownloadTask(String name, String url, String savePath, int priority) {
        this.name = name;
        this.url = url;
        this.savePath = savePath;
        this.priority = priority;

        this.isPaused = false;
        this.isCompleted = false;
        this.isFailed = false;
        this.isCancel = false;
    }

    /**
     * Creates a uniquely named .part file under cacheDir/sysdownloader, or under java.io.tmpdir
     * (then ".") when no context has been registered.
     */
    private File createStagingFile() throws IOException {
        Context context = DownloadAppContext.context;
        File cacheRoot = context != null
                ? context.getCacheDir()
                : new File(System.getProperty("java.io.tmpdir", "."));
        File stagingDir = new File(cacheRoot, "sysdownloader");
        // The second isDirectory check lets the call succeed when mkdirs fails only because
        // another thread created the directory first.
        if (!stagingDir.isDirectory() && !stagingDir.mkdirs() && !stagingDir.isDirectory()) {
            throw new IOException("Unable to create download cache directory: " + stagingDir);
        }

        return File.createTempFile("download-", ".part", stagingDir);
    }

    /**
     * Fills a hidden sibling first, e.g. /a/b.apk is staged as /a/.b.apk.tmp, so destination is
     * replaced only once the new content is complete. A cheap rename is tried first; if it fails,
     * for example across filesystems, the bytes are copied instead.
     */
    private static void publish(File source, File destination) throws IOException {
        File destinationParent = destination.getAbsoluteFile().getParentFile();
        if (destinationParent != null
                && !destinationParent.isDirectory()
                && !destinationParent.mkdirs()
                && !destinationParent.isDirectory()) {
            throw new IOException("Unable to create directory: " + destinationParent);
        }

        File temporaryDestination = new File(destinationParent,
                "." + destination.getName() + ".tmp");
        // A stale temp from an earlier attempt would otherwise make the rename or copy target
        // collide.
        if (temporaryDestination.exists() && !temporaryDestination.delete()) {
            throw new IOException("Unable to clear temporary file: " + temporaryDestination);
        }

        try {
            if (source.renameTo(temporaryDestination)) {
                // File.renameTo may fail when the target already exists, so the old file is
                // deleted first.
                if (destination.exists() && !destination.delete()) {
                    throw new IOException("Unable to replace file: " + destination);
                }
                if (!temporaryDestination.renameTo(destination)) {
                    throw new IOException("Unable to publish file: " + destination);
                }
                return;
            }

            // Copy fallback leaves source in place; saveFile's finally block deletes it.
            try (BufferedSource input = Okio.buffer(Okio.source(source));
                 BufferedSink output = Okio.buffer(Okio.sink(temporaryDestination))) {
                output.writeAll(input);
            }

            if (destination.exists() && !destination.delete()) {
                throw new IOException("Unable to replace file: " + destination);
            }
            if (!temporaryDestination.renameTo(destination)) {
                throw new IOException("Unable to publish file: " + destination);
            }
        } finally {
            // Removes the half-written temp after any exception; after a successful rename it no
            // longer exists.
            if (temporaryDestination.exists()) {
                boolean ignored = temporaryDestination.delete();
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public boolean isPaused() {
        return isPaused;
    }


    @Override
    public void run() {
        // No request is made and no callback fires when no Retrofit instance has been set.
        if (retrofit == null) {
            return;
        }

        // 创建下载服务的实例
        FileDownloadService downloadService = retrofit.create(FileDownloadService.class);

        // 开始下载请求
        downloadService.downloadFile(ServerHosts.map(url)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                // Non-2xx codes count as failures and report the HTTP code, e.g. 404.
                if (response.isSuccessful()) {
                    // 处理下载的文件
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                saveFile(responseBody);
                            } else {
                                // 下载失败
                                isFailed = true;
                                DownloadManager.getDownloadManager().removeDownloadTask(url);
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (callback != null) {
                                        callback.onDownloadFailed(DownloadManager.ResponseType.null_response, "返回数据为空");
                                    }
                                });
                            }
                        }
                    });

                } else {
                    // 下载失败
                    isFailed = true;
                    DownloadManager.getDownloadManager().removeDownloadTask(url);
                    if (callback != null) {
                        callback.onDownloadFailed(DownloadManager.ResponseType.fail, "下载失败，错误码: " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // 处理下载过程中发生的错误
                isFailed = true;
                DownloadManager.getDownloadManager().removeDownloadTask(url);
                // An IOException here means the transport failed and is reported as network_error;
                // any other throwable is reported as fail.
                if (t instanceof IOException) {
                    // 网络错误
                    if (callback != null) {
                        callback.onDownloadFailed(DownloadManager.ResponseType.network_error, "网络错误: " + t.getMessage());
                    }
                } else {
                    // 其他错误
                    if (callback != null) {
                        callback.onDownloadFailed(DownloadManager.ResponseType.fail, "下载失败: " + t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * contentLength is -1 when the server sends no length, which disables the completeness check
     * below. Example: for 20000 bytes paused after two reads, 16384 bytes are written, the loop
     * stops, down_pause is reported and the staging file is deleted.
     */
    private void saveFile(ResponseBody body) {
        File tempFile = null;
        try {
            tempFile = createStagingFile();
            long contentLength = body.contentLength();
            long totalLengthRead = 0;

            try (BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
                 BufferedSource source = body.source()) {
                Buffer buffer = new Buffer();
                long readLength;
                // The flags are tested before each read, so a pause or cancel takes effect within
                // one 8192-byte chunk.
                while (!isPaused && !isCancel &&
                        (readLength = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, readLength);
                    totalLengthRead += readLength;

                }
                sink.flush();
            }

            // A short body, e.g. 900 of 1000 bytes, is reported with the same down_pause type as a
            // real pause or cancel.
            if (isPaused || isCancel || contentLength >= 0 && totalLengthRead != contentLength) {
                DownloadManager.getDownloadManager().removeDownloadTask(url);
                // Callbacks are posted to the main looper so receivers run on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.onDownloadFailed(DownloadManager.ResponseType.down_pause, "下载已暂停");
                    }
                });
                return;
            }

            publish(tempFile, new File(savePath));
            // Empty bodies are still published but are not recorded in the database.
            if (totalLengthRead != 0) {
                DownloadedFileDatabaseHelper.getDatabaseHelper(DownloadAppContext.context)
                        .addDownloadedFile(name, totalLengthRead);
            }
            isCompleted = true;
            DownloadManager.getDownloadManager().removeDownloadTask(url);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onDownloadCompleted(name);
                }
            });

        } catch (IOException e) {
            isFailed = true;
            DownloadManager.getDownloadManager().removeDownloadTask(url);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onDownloadFailed(DownloadManager.ResponseType.save_error, "文件保存失败: " + e.getMessage());
                }
            });
        } finally {
            // Runs on every path; after a successful rename the staging file is already gone.
            if (tempFile != null && tempFile.exists()) {
                boolean ignored = tempFile.delete();
            }
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Read only by the copy loop in saveFile, so it has no effect before the response arrives.
     */
    public void setCanceled(boolean canceled) {
        isCancel = canceled;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    /**
     * Pausing discards progress; a later download starts from the first byte.
     */
    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }
}
