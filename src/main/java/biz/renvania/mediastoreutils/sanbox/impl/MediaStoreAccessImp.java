/*
 * Writes, finds, renames and deletes files in shared storage through the ContentResolver. Each
 * request's type picks both its collection and its top folder. newCreateFile inserts a row built
 * from the request, and copyFile builds on it by streaming the local file into that row. renameTo
 * and delete first locate the row with query, which matches on display name. The single shared
 * instance holds no state between calls.
 */
package biz.renvania.mediastoreutils.sanbox.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import biz.renvania.mediastoreutils.annotion.DbField;
import biz.renvania.mediastoreutils.sanbox.BaseRequest;
import biz.renvania.mediastoreutils.sanbox.FileResponse;
import biz.renvania.mediastoreutils.sanbox.IFile;

/**
 * Shared storage through MediaStore (Android 10 and later): each request kind goes to its
 * collection (images, video, audio, downloads) under the kind's folder and the request's
 * sub-folder; the request's DbField fields become the row's columns.
 */
public class MediaStoreAccessImp implements IFile {

    private static MediaStoreAccessImp instance;

    /**
     * Lazily builds the one instance; synchronized so that two first calls at once still get the
     * same object.
     */
    public static synchronized MediaStoreAccessImp getInstance() {
        if (instance == null) {
            instance = new MediaStoreAccessImp();
        }
        return instance;
    }

    /**
     * A null or unknown type falls through to Downloads, so a type of "Images" lands in the
     * downloads collection.
     */
    private static Uri collection(String type) {
        if ("Video".equals(type)) return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if ("Audio".equals(type)) return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if ("Pictures".equals(type)) return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }

    /**
     * Pairs with collection: the same type string picks the matching standard folder, with
     * Downloads again as the fallback.
     */
    private static String folder(String type) {
        if ("Video".equals(type)) return Environment.DIRECTORY_MOVIES;
        if ("Audio".equals(type)) return Environment.DIRECTORY_MUSIC;
        if ("Pictures".equals(type)) return Environment.DIRECTORY_PICTURES;
        return Environment.DIRECTORY_DOWNLOADS;
    }

    /** The request's DbField fields as column values, plus the relative folder. */
    private static ContentValues values(BaseRequest request) {
        ContentValues values = new ContentValues();
        // Walks up to Object so that DbField fields declared in subclasses of BaseRequest count
        // along with its own.
        for (Class<?> c = request.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                DbField column = f.getAnnotation(DbField.class);
                if (column == null) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(request);
                    // Null fields are left out, and every other value is stored as its string
                    // form.
                    if (v != null) values.put(column.value(), String.valueOf(v));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        // Put after the loop so this value overrides the field's, using getDisplayName's fallback
        // to the file name.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, request.getDisplayName());
        String path = folder(request.getType());
        // For example, type "Pictures" with folderName "Clips" gives the relative path
        // "Pictures/Clips".
        if (request.getFolderName() != null) path += "/" + request.getFolderName();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
        return values;
    }

    @Override
    public <T extends BaseRequest> FileResponse newCreateFile(Context context, T request) {
        Uri uri = context.getContentResolver().insert(collection(request.getType()), values(request));
        // insert returns null when no row was made, which becomes a failed response with a null
        // uri.
        return new FileResponse(uri != null, uri);
    }

    @Override
    public <T extends BaseRequest> FileResponse copyFile(Context context, T request) {
        FileResponse created = newCreateFile(context, request);
        // With no local file, or one that is not a regular file, the new empty row is returned as
        // a success.
        if (!created.isSuccess() || request.getFile() == null || !request.getFile().isFile()) {
            return created;
        }
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = new FileInputStream(request.getFile());
             OutputStream out = resolver.openOutputStream(created.getUri())) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return created;
        } catch (Exception e) {
            // Any failure while copying removes the half-written row, so the caller gets a failure
            // and no stray entry is left.
            resolver.delete(created.getUri(), null, null);
            return new FileResponse(false, null);
        }
    }

    @Override
    public <T extends BaseRequest> FileResponse renameTo(Context context, T oldRequest, T newRequest) {
        FileResponse found = query(context, oldRequest);
        if (!found.isSuccess()) return found;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newRequest.getDisplayName());
        // Only the display name changes; the result counts as a success when at least one row was
        // updated.
        int rows = context.getContentResolver().update(found.getUri(), values, null, null);
        return new FileResponse(rows > 0, found.getUri());
    }

    @Override
    public <T extends BaseRequest> FileResponse delete(Context context, T request) {
        FileResponse found = query(context, request);
        if (!found.isSuccess()) return found;
        int rows = context.getContentResolver().delete(found.getUri(), null, null);
        return new FileResponse(rows > 0, found.getUri());
    }

    /** Finds the file by its display name in its kind's collection. */
    @Override
    public <T extends BaseRequest> FileResponse query(Context context, T request) {
        Uri base = collection(request.getType());
        // Matches on display name alone, so when several rows share a name only the first row the
        // cursor returns is used; any exception ends as a failure.
        try (Cursor c = context.getContentResolver().query(base, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{request.getDisplayName()}, null)) {
            if (c != null && c.moveToFirst()) {
                return new FileResponse(true, Uri.withAppendedPath(base, String.valueOf(c.getLong(0))));
            }
        } catch (Exception ignored) {
        }
        return new FileResponse(false, null);
    }
}
