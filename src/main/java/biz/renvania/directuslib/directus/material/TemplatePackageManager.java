/*
 * Downloads a template package zip into a target directory, unpacks it there and locates the
 * template's src directory. downloadAndExtractTemplateSrc runs the steps in a fixed order: create
 * the directory, download to package.zip, unzip into the same directory, then
 * resolveTemplateSrcPath. It stops at the first failing step with a Result carrying a short reason
 * code. The downloaded zip is left beside the extracted content. The OkHttpClient is the only
 * instance state, and deleteRecursively is a standalone helper for removing such a directory.
 */
package biz.renvania.directuslib.directus.material;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mobi.alriro.collagequick.utils.ServerHosts;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TemplatePackageManager {

    /**
     * Reused for every download made by this instance.
     */
    private final OkHttpClient httpClient;

    /**
     * The default client uses 35-second connect and read timeouts.
     */
    public TemplatePackageManager() {
        this(new OkHttpClient.Builder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build());
    }

    public TemplatePackageManager(OkHttpClient client) {
        this.httpClient = client;
    }

    public Result downloadAndExtractTemplateSrc(String packageUrl, File targetDir) {
        if (TextUtils.isEmpty(packageUrl) || targetDir == null) {
            return Result.error("invalid_arguments");
        }
        // mkdirs is attempted only when the directory is missing, so an existing directory is
        // reused as it is.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            return Result.error("mkdir_failed");
        }

        // A fixed name means a previous package.zip in the same directory is overwritten.
        File zipFile = new File(targetDir, "package.zip");
        if (!downloadToFile(packageUrl, zipFile)) {
            return Result.error("download_failed");
        }

        if (!unzip(zipFile, targetDir)) {
            return Result.error("unzip_failed");
        }

        String srcPath = resolveTemplateSrcPath(targetDir);
        if (TextUtils.isEmpty(srcPath)) {
            return Result.error("src_not_found");
        }
        return Result.success(srcPath);
    }

    /**
     * Returns false on a non-2xx status, a missing body or any exception, and true once the whole
     * body has been copied to targetFile.
     */
    private boolean downloadToFile(String url, File targetFile) {
        Request request = new Request.Builder()
                .url(ServerHosts.map(url))
                .build();
        // try-with-resources closes the response on every path, including the early return.
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream inputStream = response.body().byteStream();
                 FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                // The body is streamed in 8 KB chunks, so the whole package is never held in
                // memory.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                return true;
            }
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Returns false at the first problem, leaving any entries already written on disk.
     */
    private static boolean unzip(File zipFile, File targetDir) {
        if (zipFile == null || !zipFile.exists() || targetDir == null) {
            return false;
        }
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // The separator suffix stops a sibling directory from matching. For example,
            // "/data/out2/x" does not start with "/data/out/".
            String targetPrefix = targetDir.getCanonicalPath() + File.separator;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Entry names may contain relative segments such as "..". Canonicalising the
                // resolved file exposes where they actually lead.
                File outputFile = new File(targetDir, entry.getName());
                // Reject entries that resolve outside the target directory
                if (!outputFile.getCanonicalPath().startsWith(targetPrefix)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!outputFile.exists() && !outputFile.mkdirs()) {
                        return false;
                    }
                } else {
                    File parent = outputFile.getParentFile();
                    // Entries can arrive without their directory entries, so parent directories
                    // are created on demand.
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        return false;
                    }
                    try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                        int len;
                        // The ZipInputStream reads only the current entry's bytes and returns -1
                        // at its end, which ends this loop.
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                    }
                }
                // Advancing past the closed entry prepares the next getNextEntry call.
                zipInputStream.closeEntry();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Looks for src/ directly, then magazines/src, extracting src.zip where only the archive exists.
    public static String resolveTemplateSrcPath(File targetDir) {
        // Returns an absolute path, or null if no candidate exists. Each zip is extracted into the
        // directory that contains it, and the isDirectory check after unzipping confirms the
        // archive actually produced src.
        if (targetDir == null || !targetDir.exists()) {
            return null;
        }

        File directSrc = new File(targetDir, "src");
        if (directSrc.isDirectory()) {
            return directSrc.getAbsolutePath();
        }

        File magazines = new File(targetDir, "magazines");
        File magazineSrc = new File(magazines, "src");
        if (magazineSrc.isDirectory()) {
            return magazineSrc.getAbsolutePath();
        }
        File magazineSrcZip = new File(magazines, "src.zip");
        // Extraction writes to disk, so a later call finds magazines/src directly at the earlier
        // check.
        if (magazineSrcZip.exists() && unzip(magazineSrcZip, magazines) && magazineSrc.isDirectory()) {
            return magazineSrc.getAbsolutePath();
        }

        File srcZip = new File(targetDir, "src.zip");
        if (srcZip.exists() && unzip(srcZip, targetDir) && directSrc.isDirectory()) {
            return directSrc.getAbsolutePath();
        }
        return null;
    }

    /**
     * Children are deleted depth-first so each directory is empty before its own delete. A null
     * listing is tolerated, and the delete results are ignored.
     */
    public static void deleteRecursively(File file) {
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
        file.delete();
    }

    /**
     * A success carries srcPath with a null reason, and an error carries a reason with a null
     * srcPath.
     */
    public static final class Result {
        private final boolean success;
        private final String srcPath;
        private final String reason;

        private Result(boolean success, String srcPath, String reason) {
            this.success = success;
            this.srcPath = srcPath;
            this.reason = reason;
        }

        public static Result success(String srcPath) {
            return new Result(true, srcPath, null);
        }

        public static Result error(String reason) {
            return new Result(false, null, reason);
        }

        public boolean isSuccess() {
            return success;
        }

        public String getSrcPath() {
            return srcPath;
        }

        public String getReason() {
            return reason;
        }
    }
}
