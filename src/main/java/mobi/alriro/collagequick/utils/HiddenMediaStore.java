/*
 * Writes files that stay out of the normal media listing. createNomediaQ inserts an empty
 * ".nomedia" entry into MediaStore's Files collection under a relative folder. The entry is marked
 * pending so it appears only after its zero-byte write, and it is removed if that final step
 * fails. saveHiddenBitmap writes a bitmap as PNG into a folder. On API 29 and later it writes
 * straight under the external storage root; on older versions it creates the folder with a
 * ".nomedia" marker and asks the media scanner to index the file. Both methods are static and
 * share no state.
 */
package mobi.alriro.collagequick.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HiddenMediaStore {

    /**
     * Returns the content Uri of the new ".nomedia" entry, or null when the folder is null, the
     * insert yields nothing or throws, or clearing the pending flag fails.
     */
    public static Uri createNomediaQ(Context context, String relativeFolder) {
        if (relativeFolder == null) {
            return null;
        }

        String rel = relativeFolder;
        // RELATIVE_PATH is always given a trailing slash, so "Pictures/Hidden" becomes
        // "Pictures/Hidden/".
        if (!rel.endsWith("/")) {
            rel += "/";
        }

        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, ".nomedia");
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
        cv.put(MediaStore.MediaColumns.RELATIVE_PATH, rel);
        // A pending row stays hidden from other apps until the update below sets the flag back to
        // 0.
        cv.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri coll = MediaStore.Files.getContentUri("external_primary");
        Uri uri = null;
        try {
            // Any exception from the insert is swallowed and handled the same way as a null
            // result.
            uri = context.getContentResolver().insert(coll, cv);
        } catch (Exception e) {
            // ignore
        }
        if (uri == null) {
            return null;
        }

        // 写入 0 字节
        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            if (os != null) {
                // Writing an empty array leaves the file at zero bytes; a failure here is ignored
                // and publishing still goes ahead.
                os.write(new byte[0]);
            }
        } catch (Exception ignore) {}

        // 完成写入
        try {
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Returning here is the only success path; if the update throws, control falls through
            // to removing the half-created row.
            context.getContentResolver().update(uri, done, null, null);
            return uri;
        } catch (Exception ignore) {}

        // 更新失败时删除条目
        try {
            // Deletes the still-pending entry so no orphan is left behind; the method then reports
            // null.
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception ignore) {}

        return null;
    }

    /**
     * Returns a Uri for the saved PNG; throws IOException when the folder cannot be created or the
     * image cannot be written.
     */
    public static Uri saveHiddenBitmap(Context context, Bitmap bitmap, String folder, String displayName) throws IOException {
        if (Build.VERSION.SDK_INT >= 29) {
            // 确保目录存在
            File folderFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + "/" +  folder);
            if (!folderFile.exists()) {
                boolean created = folderFile.mkdirs();
                if(!created)
                {
                    throw new IOException("Failed to create folder: " + folderFile.getAbsolutePath());
                }
            }

            // 保存图片
            File img = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + "/" +  folder, displayName);
            // The boolean result is ignored; the FileOutputStream below creates or truncates the
            // file anyway.
            img.createNewFile();
            try (OutputStream out = new java.io.FileOutputStream(img)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.parse(img.toString());
        } else {
            // Android 9- 使用传统存储
            File folderFile = new File(folder);
            if (!folderFile.exists()) {
                boolean created = folderFile.mkdirs();
                if (!created) {
                    throw new IOException("Failed to create folder: " + folderFile.getAbsolutePath());
                }
            }
            // 添加 .nomedia 文件
            File nomediaFile = new File(folderFile, ".nomedia");
            if (!nomediaFile.exists()) {
                try {
                    // Failing to create the marker does not stop the image from being saved.
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    // 创建失败时忽略
                }
            }
            // 保存图片文件
            File file = new File(folderFile, displayName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 保存为 PNG
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // 通知媒体库扫描文件
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            return Uri.fromFile(file);
        }
    }
}
