package mobi.alriro.collagequick.widget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded background pack into a folder and reports progress by percent of the
 * archive's bytes written, so the background panel can show the group's progress.
 */
public class PZipUtils {

    /** Told as the unpacking of an archive starts, goes on, ends or fails. */
    public interface UnZipProgressListener {
        void onBegin(File newFile);

        void onProgress(File file, int percentDone);

        void onFinish(File newFile);

        void onError(Exception error);
    }

    /** Unpacks zipPath into outDir on the calling thread, telling the listener as it goes. */
    public static void unzip(String zipPath, String outDir, UnZipProgressListener listener) {
        File out = new File(outDir);
        try (ZipFile zip = new ZipFile(zipPath)) {
            long total = 0;
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                total += Math.max(0, e.getSize());
            }
            listener.onBegin(out);
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                File target = new File(out, e.getName());
                String outPath = out.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(outPath) && !targetPath.startsWith(outPath + File.separator)) {
                    throw new IOException("Entry lies outside the target folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(e); OutputStream os = new FileOutputStream(target)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        done += len;
                        int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(target, percent);
                        }
                    }
                }
            }
            listener.onFinish(out);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
