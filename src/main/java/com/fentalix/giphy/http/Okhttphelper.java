/*
 * Wraps one shared OkHttpClient behind a lazily created instance from getInstance; the client has
 * 10-second connect, write and read timeouts and retries on connection failure. Every request URL
 * is first passed through ServerHosts.map. download streams a response into a temporary file,
 * moves it into place and reports progress, success or failure to a DownloadListener. getJsonData
 * and postJsonData read the whole body as a string for an OkhttpListener. All three enqueue their
 * calls, so listener methods run on OkHttp's background threads, not on the caller's thread.
 */
package com.fentalix.giphy.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.utils.ServerHosts;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Okhttphelper {
    private static Okhttphelper instance = null;
    private int lastprogress = 0;
    private OkHttpClient okHttpClient;

    private Okhttphelper() {
        okHttpClient=new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public static Okhttphelper getInstance(){
        if (instance==null){
            instance=new Okhttphelper();
        }
        return  instance;
    }

    /**
     * Fallback for download when renameTo fails, for example across file systems. It copies the
     * bytes in 8 KB chunks and closes each stream in its own try, so a failure closing one still
     * lets the other close; errors while copying reach the caller.
     */
    private void copyTempToTarget(File tempFile, File targetFile) throws IOException {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(tempFile);
            os = new FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];
            int len;

            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
            try {
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A null url returns at once with no listener call. The file ends up at dir/fileName; while
     * loading it is written to dir/fileName.download, which is removed whether the download
     * succeeds or fails.
     */
    public void download(String url, final String dir, final String fileName, final DownloadListener downloadListener) {
        if(url==null){
            return;
        }
        Request request = new Request.Builder()
                .url(ServerHosts.map(url))
                .build();
        if(okHttpClient==null){
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                byte[] buf = new byte[2048];
                int len;
                int lastprogress = 0;

                File targetFile = new File(dir, fileName);
                File tempFile = new File(dir, fileName + ".download");
                File targetDir = new File(dir);

                // Any exception here, including a non-2xx status, a missing body or a failed
                // directory creation, goes to onFailed with its message, and onSuccess is then not
                // called.
                try {
                    if (!targetDir.exists()) {
                        boolean createDir = targetDir.mkdirs();
                        if (!createDir) {
                            throw new IOException("Failed to create download dir: " + dir);
                        }
                    }

                    // Clears a temp file left by an earlier attempt before this one writes.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response code: " + response.code());
                    }
                    inputStream = response.body() == null ? null : response.body().byteStream();
                    if (inputStream == null) {
                        throw new IOException("Empty response body");
                    }
                    fileOutputStream = new FileOutputStream(tempFile);

                    // contentLength is -1 when the server sends no length; total is then not
                    // positive, progress stays 0 and onDownloading is never called.
                    long total = response.body().contentLength();
                    long current = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                        current = current + len;
                        int progress = 0;
                        if (total > 0) {
                            // Percentage of bytes written so far: with total 10000 and a first
                            // read of 2048 bytes, 2048/10000*100 = 20.48, truncated to 20.
                            progress = (int) (((current * 1.0f) / total) * 100.0f);
                        }
                        // Reports only non-zero values that differ from the previous read's value,
                        // so several reads within the same percent give one call.
                        if (progress != 0 && progress != lastprogress) {
                            downloadListener.onDownloading(progress);
                        }
                        lastprogress = progress;
                    }
                    fileOutputStream.flush();

                    // The old target is deleted first because renameTo may not replace an existing
                    // file; if that delete fails, the download fails and the old file stays.
                    if (targetFile.exists()) {
                        boolean deleted = targetFile.delete();
                        if (!deleted) {
                            throw new IOException("Failed to delete old target file: " + targetFile.getAbsolutePath());
                        }
                    }

                    // After a successful rename the temp file no longer exists; after a copy it is
                    // removed in the finally block.
                    boolean renamed = tempFile.renameTo(targetFile);
                    if (!renamed) {
                        copyTempToTarget(tempFile, targetFile);
                    }

                    downloadListener.onSuccess();
                } catch (Exception e) {
                    downloadListener.onFailed(e.getMessage());
                } finally {
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException ignored) {
                    }
                    // Closes the body after the streams, so the connection is released even when
                    // reading stopped part way.
                    if (response.body() != null) response.body().close();
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
        });
    }

    public void getJsonData(String url, final OkhttpListener okhttpListener){
        Request request=new Request.Builder()
                .url(ServerHosts.map(url))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                okhttpListener.onFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string whatever the status code, so error responses with a
                // body also reach onSuccess; with no body neither listener method is called.
                if(response.body()!=null){
                    String data=response.body().string();
                    okhttpListener.onSuccess(data);
                }
            }
        });
    }

    public void postJsonData(String url, Map<String,String> paramMap, final OkhttpListener okhttpListener){
        FormBody.Builder builder=new FormBody.Builder();
        // Each map entry becomes one URL-encoded form field of the POST body.
        for(String key:paramMap.keySet()){
            builder.add(key,paramMap.get(key));
        }
        Request request=new Request.Builder()
                .url(ServerHosts.map(url))
                .post(builder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                okhttpListener.onFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.body()!=null){
                    String data=response.body().string();
                    okhttpListener.onSuccess(data);
                }
            }
        });

    }
}
