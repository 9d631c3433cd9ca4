package mobi.alriro.collagequick.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded material packages (stickers, frames, layouts, templates).
 */
public class ZipUtils {

    /**
     * Extracts every entry of the zip file into outPath, keeping the folders of the archive. A read or
     * write failure is thrown unchecked, as its callers call it without a throws clause.
     */
    public static void unZipFolder(String zipFileString, String outPath) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            String base = new File(outPath).getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outPath, entry.getName());
                String dest = target.getCanonicalPath();
                if (!dest.equals(base) && !dest.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out, buffer);
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
