/*
 * Represents one TFLite model by its key, knowing where it lives (an asset or a file under a
 * directory) and the minimum size it must reach. It can fetch the model over HTTP into a temporary
 * file and rename that file into place once it is complete. load maps the model into memory; each
 * inference call then builds an interpreter on that buffer, runs once, closes it and releases the
 * buffer, so load must come before every run. cancel shares a lock with the inference calls to
 * stop a running interpreter and drop the buffer, and it also stops the HTTP call and removes the
 * partial file. Download progress goes to a DownloadListener, and runner objects supply the inputs
 * and outputs.
 */
package app.segment;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.utils.ServerHosts;
import util.NetworkUtil;
import mobi.alriro.collagequick.utils.ServerHosts;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.tensorflow.lite.Interpreter;

/**
 * ModelFile for TFLite models
 */

public class ModelFile {
    /**
     * Lookup key used by the registry, and also the file name under the directory given to
     * setDirectory.
     */
    private String fileName;
    /**
     * When set together with a context, the model is read from this asset instead of from path.
     */
    private String assetName;
    private String url;
    /**
     * Full local path built by setDirectory; downloads are written to this path plus ".tmp" first.
     */
    private String path;
    /**
     * Minimum byte length a file needs to count as complete; if it stays at 0, any existing file
     * counts.
     */
    private long expectedSize;
    /**
     * Memory-mapped model; null until load succeeds, and null again after each inference or cancel
     * releases it.
     */
    private MappedByteBuffer buffer;


    /**
     * Non-null while a download is in flight; both HTTP callbacks reset it together with request,
     * which download uses as its busy flag.
     */
    private Call call;
    private Request request;
    private Context context;
    private Interpreter interpreter = null;
    /**
     * Guards interpreter and buffer so cancel cannot release the buffer while an interpreter is
     * being created on it or closed.
     */
    private final Object lock = new Object();

    public ModelFile(String fileName) {
        this.fileName = fileName;
    }


    /**
     * Streams the body into savePath in 1024-byte chunks, replacing any existing file. The
     * listener's downloadProgress receives the size of each chunk, not a running total. Returns
     * null if a read, write or close fails.
     */
    private File downloadToFile(InputStream inputStream, String saveDir, String savePath, DownloadListener listener) {
        final int BUFFER_SIZE = 1024;
        FileOutputStream fos = null;
        byte[] buf = new byte[BUFFER_SIZE];
        int bytesRead;
        File dirFile = new File(saveDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        File targetFile = new File(savePath);
        File result = null;
        try {
            fos = new FileOutputStream(targetFile);
            while ((bytesRead = inputStream.read(buf)) != -1) {
                if (listener != null) {
                    listener.downloadProgress(this, bytesRead);
                }
                fos.write(buf, 0, bytesRead);
            }
            fos.flush();
            result = targetFile;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // a file that could not be closed is not reported as written
                result = null;
            }
        }
        return result;
    }

    /**
     * Under the lock, marks a running interpreter cancelled and drops the buffer, so the next run
     * needs load again. The HTTP call is then cancelled and any partial ".tmp" file is deleted.
     */
    public void cancel() {
        synchronized (lock) {
            if (interpreter != null) {
                interpreter.setCancelled(true);
            }
            releaseBuffer();
        }
        if (call != null) {
            call.cancel();
            call = null;
        }
        File file = new File(path + ".tmp");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * clear only resets position and limit; dropping the reference is what lets the mapping be
     * reclaimed.
     */
    public void releaseBuffer() {
        if (buffer != null) {
            buffer.clear();
        }
        buffer = null;

    }

    /**
     * Only one download runs at a time: while request is set, the listener just gets
     * onDownloading. Without a network the listener gets onFailure at once and nothing is queued.
     */
    public void download(Context context, DownloadListener listener) {
        if (request != null) {
            if (listener != null) {
                listener.onDownloading(this);

            }
        } else if (NetworkUtil.isNetworkAvailable(context)) {
            String url = ServerHosts.map(this.url);
            // Connect and read timeouts are 35 seconds each; a timeout arrives through onFailure.
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(35, TimeUnit.SECONDS)
                    .readTimeout(35, TimeUnit.SECONDS)
                    .build();
            request = new Request.Builder()
                    .url(ServerHosts.map(url))
                    .build();
            if (listener != null) {
                listener.onStartDownload(this);
            }
            call = okHttpClient.newCall(request);
            // OkHttp runs these callbacks on its own background thread, so listener methods are
            // called from there, not from the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // 下载失败了
                    request = null;
                    if (listener != null) {
                        listener.onFailure(ModelFile.this);
                    }
                    ModelFile.this.call = null;
                }


                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        // 拿到返回的流
                        InputStream bodyStream = response.body().byteStream();
                        // 获取文件所在目录
                        String saveDir = path.substring(0, path.lastIndexOf("/"));
                        String saveName = path + ".tmp";
                        // 将流写入到临时文件中
                        File target = downloadToFile(bodyStream, saveDir, saveName, listener);
                        // The temporary file is renamed into place only once it reaches
                        // expectedSize, so a partial download never appears at path.
                        if (target != null && isFileComplete(target.getAbsolutePath())) {
                            target.renameTo(new File(path));
                            if (listener != null) {
                                listener.onSucceed(ModelFile.this);
                            }
                        } else {
                            if (target != null) {
                                target.delete();
                            }
                            // 下载失败
                            if (listener != null) {
                                listener.onFailure(ModelFile.this);
                            }
                        }
                    } else {
                        response.close();
                        // 下载失败
                        if (listener != null) {
                            listener.onFailure(ModelFile.this);
                        }
                    }
                    // Cleared after every response so a later download call can start a new
                    // request.
                    request = null;
                    ModelFile.this.call = null;
                }
            });

        } else {
            if (listener != null) {
                listener.onFailure(this);
            }

        }

    }

    public String getFileName() {
        return fileName;
    }

    public long getExpectedSize() {
        return expectedSize;
    }



    /**
     * With a context and assetName, availability means the asset can be opened; otherwise it means
     * the file at path is complete.
     */
    public boolean isDownloaded() {
        if (context != null && assetName != null) {
            AssetManager assetManager = context.getAssets();
            try {
                assetManager.open(assetName).close();
                return true;
            } catch (IOException ignored) {
            }
            return false;
        }
        return isFileComplete(path);
    }

    public boolean isFileComplete(String path) {
        File file = new File(path);
        // With expectedSize 1,233,000, a 1,232,999-byte file is incomplete, while any larger file
        // passes.
        return file.exists() && file.length() >= expectedSize;
    }

    /**
     * Returns true without remapping when a buffer is already held, and false when the model is
     * not available or mapping throws.
     */
    public boolean load() {
        if (buffer != null) {
            return true;
        }
        if (!isDownloaded()) {
            return false;
        }
        try {
            if (assetName != null) {
                buffer = ImageUtils.loadModelFromAssets(context, assetName);
            } else {
                buffer = ImageUtils.loadModelFromFile(path);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens an interpreter on the loaded buffer, runs once, then closes it and releases the
     * buffer.
     */
    public boolean runInference(SingleOutputRunner runner) {
        if (runner == null) {
            return false;
        }
        if (!openInterpreter()) {
            return false;
        }
        // The runner is handed the interpreter before its inputs and outputs are requested.
        runner.useInterpreter(interpreter);
        Object input = runner.getInputs();
        Object output = runner.getOutputs();
        boolean failed = false;
        try {
            interpreter.run(input, output);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            failed = true;
        }
        synchronized (lock) {
            interpreter.close();
            if (input instanceof ByteBuffer) {
                ((ByteBuffer) input).clear();
            }
            interpreter = null;
            // If cancel released the buffer during the run, the result is false even when run
            // returned normally.
            boolean succeeded = !failed && buffer != null;
            releaseBuffer();
            return succeeded;
        }
    }

    /**
     * Same open, run and close cycle for several inputs and an output map keyed by output index;
     * success here depends only on run not throwing IllegalArgumentException.
     */
    public boolean runMultiOutputInference(MultiOutputRunner runner) {
        if (runner == null) {
            return false;
        }
        if (!openInterpreter()) {
            return false;
        }
        runner.useInterpreter(interpreter);
        Object[] inputs = runner.getInputs();
        Map outputs = runner.getOutputMap();

        boolean failed = false;
        try {
            interpreter.runForMultipleInputsOutputs(inputs, outputs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            failed = true;
        }
        synchronized (lock) {
            interpreter.close();
            interpreter = null;
            releaseBuffer();
        }
        return !failed;
    }

    // Opens the interpreter on the model buffer under the lock; false when there is no buffer
    // (never loaded, or released by cancel).
    private boolean openInterpreter() {
        synchronized (lock) {
            if (buffer == null) {
                return false;
            }
            // Rewinds so the interpreter sees the model from byte 0, even if an earlier read moved
            // the position.
            buffer.rewind();
            Interpreter.Options options = new Interpreter.Options();
            options.setNumThreads(4);
            // Cancellable must be enabled for cancel's setCancelled call on this interpreter.
            options.setCancellable(true);
            options.setUseXNNPACK(true);
            options.setAllowFp16PrecisionForFp32(true);
            interpreter = new Interpreter(buffer, options);
            return true;
        }
    }

    /**
     * onStartDownload comes before the request, onDownloading answers a call made while one is
     * already running, and each started download ends with exactly one onSucceed or onFailure.
     */
    public interface DownloadListener {
        void onStartDownload(ModelFile model);

        void onDownloading(ModelFile model);

        void onSucceed(ModelFile model);

        void onFailure(ModelFile model);

        void downloadProgress(ModelFile model, long bytesRead);
    }

    public interface SingleOutputRunner {
        void useInterpreter(Interpreter interpreter);

        Object getInputs();

        Object getOutputs();
    }

    public interface MultiOutputRunner {
        void useInterpreter(Interpreter interpreter);

        Object[] getInputs();

        Map getOutputMap();
    }


    public ModelFile setContext(Context context) {
        this.context = context;
        return this;
    }

    public ModelFile setUrl(String url) {
        this.url = url;
        return this;
    }

    public ModelFile setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
        return this;
    }

    /**
     * Joins directory and fileName with the platform separator, so "dir" and "edsrx2" give
     * "dir/edsrx2".
     */
    public ModelFile setDirectory(String directory) {
        this.path = directory + File.separator + fileName;
        return this;
    }

}
