/*
 * Computes a file's MD5 as lowercase hex, and asks the downloaded-file database helper whether a
 * path with a given remote size is recorded. Both methods are static and share no state.
 */
package mobi.alriro.sysdownloader;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDBUtil {

    /**
     * Chunk size for each read while hashing.
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * 计算文件的md5
     */
    public static String calculateFileHash(String filePath) {
        // A missing or unreadable file, or no MD5 provider, returns null instead of throwing, so
        // callers must handle null.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
            byte[] hashBytes = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : hashBytes) {
                // Two hex digits per byte, zero-padded, give 32 characters for the 16-byte digest;
                // byte -1 prints as "ff", 10 as "0a".
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**数据库中是否存在此文件
     */
    public static boolean isExit(String filePath, long remoteSize) {
        // An empty path or a size of zero returns false without querying the database.
        if(TextUtils.isEmpty(filePath) || remoteSize == 0){
            return false;
        }
        DownloadedFileDatabaseHelper databaseHelper = DownloadedFileDatabaseHelper.getDatabaseHelper(DownloadAppContext.context);
        return isFileAlreadyDownloaded(databaseHelper, filePath, remoteSize);
    }

    private static boolean isFileAlreadyDownloaded(DownloadedFileDatabaseHelper databaseHelper, String filePath, long remoteSize) {
        return databaseHelper.isFileAlreadyDownloaded(filePath, remoteSize);
    }
}
