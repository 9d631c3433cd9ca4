/*
 * Downloads a template's zip and unpacks it beside itself, reporting through one of three
 * callbacks: network off, failure or next. The call first checks connectivity, then checks that
 * the save path resolves inside the material folder, then enqueues an OkHttp request. A successful
 * body is written by disposableTaskRunner to a ".tmp" file, renamed, unzipped, and then
 * nextRunnable runs. onFailure reports on OkHttp's callback thread; every other outcome after the
 * request reports on the runner's thread.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import mobi.alriro.collagequick.tracks.DisposeTack;
import util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.utils.ServerHosts;
import mobi.alriro.collagequick.utils.ZipUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PuzzleDownloader {
    /**
     * Any of the three runnables may be null. disposableTaskRunner must be non-null whenever a
     * response arrives.
     */
    public static void download(Context context, OnLinePuzzleRes puzzleRes, DisposeTack disposableTaskRunner, Runnable netWorkOffRunnable, Runnable failResultRunnable, Runnable nextRunnable) {

        if (!NetworkUtil.isNetworkAvailable(context)) {
            if(netWorkOffRunnable!=null){
                netWorkOffRunnable.run();
            }
            return;
        }
        //下载网络资源压缩包
        String url=puzzleRes.getOriginUrl();
        final String path= puzzleRes.getSaveOriginPath();
        // The path includes the resource name. The canonical check rejects names such as "../x"
        // that would resolve outside the material folder.
        if (!isInsideMaterialFolder(path)) {
            if(failResultRunnable !=null){
                failResultRunnable.run();
            }
            return;
        }
        // The zip's parent folder, e.g. ".../magzines/x", receives the unpacked files, matching
        // where loadDataFromSdcardFile looks.
        final String destFileDir=path.substring(0,path.lastIndexOf("/"));
        new OkHttpClient()
                .newBuilder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build()
                .newCall(new Request.Builder()
                        .url(ServerHosts.map(url))
                        .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(failResultRunnable !=null){
                            failResultRunnable.run();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Writing and unzipping are moved off the OkHttp callback thread onto the
                        // runner.
                        disposableTaskRunner.execute(() -> {
                            if (response.isSuccessful()) {
                                // Writing to ".tmp" first means the final zip path appears only
                                // after saveFile has finished writing.
                                File file = saveFile(response.body() != null ? response.body().byteStream() : null, destFileDir, path+".tmp");
                                if (file != null){
                                    file.renameTo(new File(path));
                                } else {
                                    if(failResultRunnable !=null){
                                        failResultRunnable.run();
                                    }
                                    return;
                                }
                                // nextRunnable runs as soon as unZipFolder returns.
                                ZipUtils.unZipFolder(path,destFileDir);
                                if(nextRunnable !=null){
                                    nextRunnable.run();
                                }
                            }else {
                                // Only the error branch closes the response here; on success,
                                // saveFile closes the body stream.
                                response.close();
                                if(failResultRunnable !=null){
                                    failResultRunnable.run();
                                }
                            }
                        });

                    }
                });

    }

    private static boolean isInsideMaterialFolder(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix test.
            String base = new File(String.valueOf(CollageQuickApplication.ONLINE_MATERIAL_PATH)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "material2" from matching a base of
            // "material".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be resolved, the download is refused.
            return false;
        }
    }

    /**
     * Deletes any stale file, then copies the stream in 1 KB chunks. Returns the file on success
     * and null on an IOException. Any other throwable is rethrown after both streams are closed.
     */
    private static File saveFile(InputStream is, String destFileDir, String destFilePath) {
        final byte[] byteBuffer = new byte[1024];
        File file = new File(destFileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(destFilePath);
        if (file2.exists()) {
            file2.delete();
        }
        file2 = new File(destFilePath);
        InputStream inputStream =  is;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file2);
            while (true) {
                int byteCount = inputStream.read(byteBuffer);
                if (byteCount == -1) {
                    break;
                }
                fileOutputStream.write(byteBuffer, 0, byteCount);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            try{
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }catch (IOException inE){
                inE.printStackTrace();

            }
            return null;
        } catch (Throwable e) {
            // 其他异常时关闭流后继续抛出
            try{
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }catch (IOException inE){
                inE.printStackTrace();

            }
            throw e;
        }
        // The streams are closed only after a clean copy. A close failure returns null, so the
        // caller reports failure even though the bytes were written.
        try{
            fileOutputStream.close();
            inputStream.close();
        }catch (IOException inE){
            inE.printStackTrace();
            return null;
        }
        return file2;
    }
}
