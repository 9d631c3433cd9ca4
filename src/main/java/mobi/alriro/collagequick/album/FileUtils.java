package mobi.alriro.collagequick.album;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.util.Locale;

/**
 * File helpers of the pickers: tells photos from videos by their suffix, turns a content or
 * document Uri into a file path, and reads a local image. isExists (zip cache check) comes from
 * the app's utils.FileUtils.
 */
public class FileUtils extends mobi.alriro.collagequick.utils.FileUtils {

    private static final String[] IMAGE_SUFFIXES = {"jpg", "jpeg", "png", "webp", "bmp", "gif", "heic", "heif"};
    private static final String[] VIDEO_SUFFIXES = {"mp4", "3gp", "mkv", "mov", "avi", "webm", "m4v", "ts", "flv"};

    /** The lower-case suffix after the last dot of the file name, or "" without one. */
    private static String suffix(String path) {
        if (path == null) return "";
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash) return "";
        return path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean hasSuffix(String path, String[] suffixes) {
        String s = suffix(path);
        for (String x : suffixes) {
            if (x.equals(s)) return true;
        }
        return false;
    }

    /** True for a photo file name (jpg, png, webp, bmp, gif, heic ...). */
    public static boolean isImageFile(String path) {
        return hasSuffix(path, IMAGE_SUFFIXES);
    }

    /** True for a video file name (mp4, 3gp, mkv, mov ...). */
    public static boolean isVideoFile(String path) {
        return hasSuffix(path, VIDEO_SUFFIXES);
    }

    /** A photo the collage can take: an image that is not a gif. */
    public static boolean checkIsImageAndNoGif(String path) {
        return isImageFile(path) && !"gif".equals(suffix(path));
    }

    /** A file the pickers list: a photo or a video. */
    public static boolean isSupMedia(String path) {
        return isImageFile(path) || isVideoFile(path);
    }

    /** Decodes the image file at path, or null when it can't be read. */
    public static Bitmap getLocalBitmap(String path) {
        if (TextUtils.isEmpty(path)) return null;
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file path behind uri: a file Uri gives its path, a content Uri the media store's DATA
     * column. Null when the provider has no path for it.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Like getRealPathFromURI, and also resolves the document Uris the system file picker returns
     * (external storage, downloads and media documents).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) return docId.substring(4);
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null || split.length < 2) return null;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        return getRealPathFromURI(context, uri);
    }

    /** Reads the DATA column of the first row uri (with the selection) gives, or null. */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
