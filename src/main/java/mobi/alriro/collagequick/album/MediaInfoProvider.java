/*
 * Scans the Android MediaStore for images and videos and turns the rows into folder summaries
 * (MediaFolderBean) and item lists (CollageItemInfo) for an album picker. One eagerly built
 * instance holds the shared mediaFolders list, which initPhotos and initVideos append to through
 * MediaFolderBeanManager. getImageBeans and getMixBeans clear both of these before rescanning and
 * hand back a copy. findFolder builds a separate folder list inside a caller's list, with its own
 * counting, DCIM promotion, sorting and a leading total entry. The item queries build SQL LIKE
 * selections from a folder name, keep only files that exist and are non-empty, and sort the
 * results newest first by file modification time.
 */
package mobi.alriro.collagequick.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class MediaInfoProvider {

    /**
     * Created when the class loads. Every caller of getInstance shares this object, and with it
     * the mediaFolders list.
     */
    private static final MediaInfoProvider mediaInfoProvider = new MediaInfoProvider();

    private MediaInfoProvider() {
    }

    public static MediaInfoProvider getInstance() {
        return mediaInfoProvider;
    }

    /**
     * Filled by initPhotos and initVideos and emptied only by clearMediaFolders. Repeated init
     * calls without a clear skip only the beans that contains() already finds in the list.
     */
    private final List<MediaFolderBean> mediaFolders = new ArrayList<>();

    public void clearMediaFolders() {
        mediaFolders.clear();
    }

    /**
     * Fills the caller's list with per-folder counts for either videos or images, then reorders it
     * and puts a summary entry first. The list is not cleared first, so beans already in it keep
     * their counts and add to them. Query errors are caught and logged, and the later steps still
     * run on whatever the list holds.
     */
    public void findFolder(Context context, List<MediaFolderBean> mediaFolderBeans, boolean isFindVideo) {
        try {
            if (isFindVideo) {
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] retrieveDataName = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
                Cursor videoCursor = context.getContentResolver().query(videoUri, retrieveDataName, null, null, null);
                // Column order in the projection matters, because getCursorData reads the path by
                // index 1, which is DATA.
                getCursorData(videoCursor, mediaFolderBeans, true);
            } else {
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] retrieveDataName = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
                Cursor imageCursor = context.getContentResolver().query(imageUri, retrieveDataName, null, null, null);
                getCursorData(imageCursor, mediaFolderBeans, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Promotion happens before the sort. Collections.sort is stable, so the DCIM folder stays
        // ahead only of folders with the same total, and any larger folder still moves past it.
        toTopDCIM(mediaFolderBeans);
        Iterator<MediaFolderBean> it = mediaFolderBeans.iterator();
        while (it.hasNext()) {
            MediaFolderBean thisBean = it.next();
            // Drops folders whose total is zero, such as beans the caller passed in that no row
            // matched.
            if (thisBean.getVideoNumber() + thisBean.getImageNumber() <= 0) {
                it.remove();
            }
        }
        //Sort the items by number
        MediaFolderComparator mediaFolderComparator = new MediaFolderComparator();
        try {
            //Change the order to: from large to small
            Collections.sort(mediaFolderBeans, mediaFolderComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Totals are summed after removal and sorting. For example, folders of 5 and 3 items give
        // a summary entry of 8.
        int videoNumber = 0;
        int imageNumber = 0;
        for (MediaFolderBean mediaFolderBean : mediaFolderBeans) {
            videoNumber += mediaFolderBean.getVideoNumber();
            imageNumber += mediaFolderBean.getImageNumber();
        }
        MediaFolderBean folderBean = new MediaFolderBean();
        // Only the image scan gets the all-media name. The video summary entry gets no setName
        // call.
        if (!isFindVideo) {
            folderBean.setName(context.getString(R.string.all_medias));
        }
        folderBean.setVideoNumber(videoNumber);
        folderBean.setImageNumber(imageNumber);
        // The summary is flagged as video in both modes and no path is set on it.
        folderBean.setVideo(true);
        // It is inserted at index 0 after sorting, so the summary comes first whatever its total.
        mediaFolderBeans.add(0, folderBean);
    }

    /**
     * Appends to the caller's list, so entries already there keep accumulating counts. An empty
     * cursor is closed and adds nothing.
     */
    private void getCursorData(Cursor cursor, List<MediaFolderBean> mediaFolderBeans, boolean isFindVideo) {
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            do {
                String imagePath = cursor.getString(1);
                if (imagePath != null) {
                    File file = new File(imagePath);
                    // The check lastIndexOf >= 1 keeps only paths with a directory part, so
                    // "a.jpg" and "/a.jpg" are skipped. The file must also exist, be non-empty and
                    // pass FileUtils.isSupMedia.
                    if (imagePath.lastIndexOf("/") >= 1 && file.exists() && file.length() > 0 && FileUtils.isSupMedia(imagePath)) {
                        // For "/sdcard/DCIM/Camera/a.jpg" this gives folderPath
                        // "/sdcard/DCIM/Camera", folderName "Camera", file name "a.jpg" and
                        // postfix "jpg". A file name without a dot becomes the whole postfix.
                        String folderPath = imagePath.substring(0, imagePath.lastIndexOf("/"));
                        String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                        String folderFileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                        String postfix = folderFileName.substring(folderFileName.lastIndexOf(".") + 1, folderFileName.length());
                        // Only the exact endings "gif" and "GIF" are excluded here.
                        if (!TextUtils.equals(postfix, "gif") && !TextUtils.equals(postfix, "GIF")) {
                            // Folders are keyed by full path, so two directories with the same
                            // name under different parents become separate beans.
                            if (!containsPath(folderPath, mediaFolderBeans)) {
                                MediaFolderBean mediaFolderBean = new MediaFolderBean();
                                mediaFolderBean.setName(folderName);
                                mediaFolderBean.setPath(folderPath);
                                mediaFolderBean.setVideo(isFindVideo);
                                if (isFindVideo) {
                                    mediaFolderBean.setVideoNumber(1);
                                } else {
                                    mediaFolderBean.setImageNumber(1);
                                }
                                mediaFolderBeans.add(mediaFolderBean);
                            } else {
                                // For an existing folder, the loop increments every bean whose
                                // path equals folderPath. That is one bean when entries were added
                                // only through this method.
                                for (MediaFolderBean mediaFolderBean : mediaFolderBeans) {
                                    if (folderPath.equals(mediaFolderBean.getPath())) {
                                        if (isFindVideo) {
                                            mediaFolderBean.setVideoNumber(mediaFolderBean.getVideoNumber() + 1);
                                        } else {
                                            mediaFolderBean.setImageNumber(mediaFolderBean.getImageNumber() + 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    /**
     * Orders folders by total item count, largest first. For totals 5 and 3, Integer.compare(3, 5)
     * is negative, so the 5-item folder sorts first.
     */
    public static class MediaFolderComparator implements Comparator<MediaFolderBean> {

        @Override
        public int compare(MediaFolderBean o1, MediaFolderBean o2) {
            int i = o1.getVideoNumber() + o1.getImageNumber();
            int j = o2.getVideoNumber() + o2.getImageNumber();
            //Descending order
            return Integer.compare(j, i);
        }
    }

    /**
     * 将路径中含 DCIM 的第一个文件夹移到列表首位
     */
    private void toTopDCIM(List<MediaFolderBean> mediaFolderBeans) {
        int dcimIndex = -1;
        Iterator<MediaFolderBean> it = mediaFolderBeans.iterator();
        while (it.hasNext()) {
            MediaFolderBean mediaFolderBean = it.next();
            // The match is a case-sensitive substring of the whole path, so both
            // "/sdcard/DCIM/Camera" and "/x/MyDCIMBackup" qualify. The first one in list order
            // wins.
            if (mediaFolderBean.getPath().contains("DCIM")) {
                dcimIndex = mediaFolderBeans.indexOf(mediaFolderBean);
                break;
            }
        }
        if (dcimIndex != -1) {
            // remove returns the bean, which is put back at index 0. With no match the list is
            // unchanged.
            mediaFolderBeans.add(0, mediaFolderBeans.remove(dcimIndex));
        }

    }

    /**
     * A linear scan by exact path equality, which getCursorData runs once for each row it keeps.
     */
    private boolean containsPath(String path, List<MediaFolderBean> mediaFolderBeans) {
        for (MediaFolderBean mediaFolderBean : mediaFolderBeans) {
            if (mediaFolderBean.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges images and videos from one folder into one newest-first list, or from the whole
     * library when path is null or empty. Only the last path segment is passed on, so
     * "/sdcard/Pictures/Trip" queries by "Trip".
     */
    public List<CollageItemInfo> getCollageList(String path) {
        List<CollageItemInfo> mediaInfos = new ArrayList<>();
        List<CollageItemInfo> imageInfos;
        List<CollageItemInfo> videoInfos;
        if (TextUtils.isEmpty(path)) {
            imageInfos = mediaInfoProvider.getImageListForFolder(null);
            videoInfos = mediaInfoProvider.getVideoListForFolder(null);
        } else {
            String lastPath = path.substring(path.lastIndexOf("/") + 1);
            imageInfos = mediaInfoProvider.getImageListForFolder(lastPath);
            videoInfos = mediaInfoProvider.getVideoListForFolder(lastPath);
        }
        // The per-type lists arrive already sorted. Sorting the merged list again interleaves
        // images and videos by modification time.
        if (imageInfos != null && !imageInfos.isEmpty()) mediaInfos.addAll(imageInfos);
        if (videoInfos != null && !videoInfos.isEmpty()) mediaInfos.addAll(videoInfos);
        if (!mediaInfos.isEmpty()) {
            SortComparator sort = new SortComparator();
            try {
                Collections.sort(mediaInfos, sort);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaInfos;
    }

    /**
     * Unfiltered query over all external videos, still limited to video/mp4 by getVideoList.
     */
    public List<CollageItemInfo> getVideoList() {
        return getVideoList(null);
    }

    /**
     * 获取视频列表（仅 video/mp4）
     *
     * @return videoItemInfoList
     */
    public List<CollageItemInfo> getVideoList(String selection) {
        List<CollageItemInfo> videoItemInfoList = new ArrayList<>();
        Context context = CollageQuickApplication.context;
        // Without the application context there is nothing to query, so an empty list is returned
        // rather than null.
        if (context == null) return videoItemInfoList;
        try {
            String[] projection = new String[]{MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ARTIST,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE
            };

            // No sort order is asked of the provider. Ordering comes from SortComparator after the
            // loop.
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, null, null);
            if (cursor != null) {
                videoItemInfoList = new ArrayList<>();
                // The result of moveToFirst is ignored. The count check is what keeps an empty
                // cursor out of the do-while.
                cursor.moveToFirst();
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return videoItemInfoList;
                }
                do {
                    //每个视频的固定标识符（只读，不能修改）
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String path;
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    File file = new File(path);
                    // Rows whose file is missing or empty are skipped.
                    if (file.exists() && file.length() > 0) {
                        VideoItemInfo videoItemInfo = new VideoItemInfo(id, title, album, artist, displayName, mimeType,
                                path, size, duration);
                        String nameInfo = path.substring(path.lastIndexOf("/") + 1, path.length());
                        // The display name is the file name without its extension. A name with no
                        // dot keeps the whole file name.
                        int dotIndex = nameInfo.lastIndexOf(".");
                        // For "clip.final.mp4" the last dot is found, which gives "clip.final".
                        videoItemInfo.setName(dotIndex >= 0 ? nameInfo.substring(0, dotIndex) : nameInfo);
                        videoItemInfo.setType(MediaItemInfo.VIDEO);
                        // The sort key is the file's modification time in milliseconds, not the
                        // DATE_ADDED column. It is stored as a decimal string that SortComparator
                        // parses back.
                        videoItemInfo.setAddedTime(String.valueOf(file.lastModified()));
                        videoItemInfo.setVideo(true);
                        // Every qualifying row is built into an item, but only rows whose MIME
                        // type is exactly "video/mp4" are kept. A folder query that matches
                        // 'video/%' can therefore return fewer items.
                        if ("video/mp4".equals(mimeType)) videoItemInfoList.add(videoItemInfo);
                    }
                } while (cursor.moveToNext());
                //游标关闭
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure ends the scan. Items gathered before it are still sorted and returned.
            e.printStackTrace();
        }

        if (!videoItemInfoList.isEmpty()) {
            SortComparator sort = new SortComparator();
            try {
                Collections.sort(videoItemInfoList, sort);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoItemInfoList;
    }

    public List<CollageItemInfo> getVideoListForFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return getVideoList();
        } else {
            // Single quotes are doubled so the name stays inside the SQL string literal; for
            // example, "Bob's" becomes "Bob''s".
            String lastPath = path.substring(path.lastIndexOf("/") + 1).replace("'", "''");
            // Restricts results to the folder's own files. For "Trip", DATA must contain "/Trip/"
            // but not "/Trip/x/", so "/x/Trip/a.mp4" matches and "/x/Trip/sub/a.mp4" does not.
            String dataString = MediaStore.Files.FileColumns.DATA + " LIKE '%/" + lastPath + "/%' AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/" + lastPath + "/%/%' AND "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE 'video/%'";
            return getVideoList(dataString);
        }
    }

    public List<CollageItemInfo> getVideoForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            String escapedPath = path.replace("'", "''");
            // Unlike the folder query, this matches the path as a substring anywhere in DATA and
            // includes subfolders. An empty path returns null rather than a list.
            String dataString = MediaStore.Files.FileColumns.DATA + " LIKE '%" + escapedPath + "%' AND "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE 'video/%'";
            return getVideoList(dataString);
        }
    }


    /**
     * 获取图片数据
     * 获取图片时查询指定路径selection="_data LIKE '%/" + data + "/%' AND _data NOT LIKE '%/" + data + "/%/%'"
     *
     * @param selection 查询条件
     */
    public CollageItemInfo getImage(String selection) {
        ImageItemInfo imageInfo = null;
        Context context = CollageQuickApplication.context;
        // With no application context this returns null, the same as when no row qualifies.
        if (context == null) return imageInfo;
        Cursor cursor = null;
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            BitmapFactory.Options options = null;
            // Each qualifying row overwrites imageInfo, so the result is the last usable image in
            // cursor order, or null if none passes the checks.
            do {
                //获取每一张图片的各项数值
                //固定标识符
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String path = null;
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        if (FileUtils.checkIsImageAndNoGif(path)) {
                            //初始化基本数据Item
                            imageInfo = new ImageItemInfo(id, "", "", "", path, 0);
                            int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                            int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                            // A stored width of 0 or less triggers a header-only decode. options
                            // is created once and reused, because inJustDecodeBounds makes
                            // decodeFile fill only outWidth and outHeight.
                            if (width <= 0) {
                                //数据库中没有宽高时，只解码文件头读取尺寸
                                if (options == null) {
                                    options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                }
                                // If the file can't be decoded, BitmapFactory sets outWidth and
                                // outHeight to -1, and those values are stored.
                                BitmapFactory.decodeFile(path, options);
                                width = options.outWidth;
                                height = options.outHeight;
                            }
                            imageInfo.setWidth(width);
                            imageInfo.setHeight(height);
                            imageInfo.setAddedTime(String.valueOf(file.lastModified()));
                            imageInfo.setType(MediaItemInfo.PHOTO);
                            // Images get the fixed name "name" and empty strings for the
                            // constructor's text fields.
                            imageInfo.setName("name");
                            imageInfo.setPath(path);
                        }
                    }
                }
            } while (cursor.moveToNext());
            //游标关闭
            cursor.close();
        }
        return imageInfo;
    }

    public CollageItemInfo getImageForFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return getImage(null);
        } else {
            // The filter here uses the full escaped path. For "/sdcard/Trip", "/sdcard/Trip/a.jpg"
            // matches but "/sdcard/Trip/sub/b.jpg" is excluded by the NOT LIKE clause.
            String escapedPath = path.replace("'", "''");
            String dataString = MediaStore.Files.FileColumns.DATA + " LIKE '%" + escapedPath + "%' AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + escapedPath + "/%/%' AND "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE 'image/%'";
            return getImage(dataString);
        }
    }

    public List<CollageItemInfo> getImageList(String selection) {
        List<CollageItemInfo> mediaInfos = new ArrayList<>();
        Context context = CollageQuickApplication.context;
        if (context == null) return mediaInfos;
        Cursor cursor = null;
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base URI for the per-item content URIs; each row's _ID is appended to it below.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (cursor != null) {
            mediaInfos = new ArrayList<>();
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                return mediaInfos;
            }
            BitmapFactory.Options options = null;
            do {
                //获取每一张图片的各项数值
                //固定标识符，读取失败时为 -11
                int id = -11;
                try {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A continue inside the do-while jumps to the moveToNext condition, so a row whose
                // id could not be read is skipped.
                if (id == -11) continue;
                String path = null;
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // The same _ID is read again as a long for the content URI; row 42, for example,
                // yields the images URI with 42 appended.
                long rowId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri imageUri = ContentUris.withAppendedId(uri, rowId);
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        if (FileUtils.checkIsImageAndNoGif(path)) {
                            //初始化基本数据Item
                            ImageItemInfo imageInfo = new ImageItemInfo(id, "", "", "", path, 0);
                            int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                            int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                            // Same header-only size fallback as in getImage, with one options
                            // object shared across all rows.
                            if (width <= 0) {
                                if (options == null) {
                                    options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                }
                                BitmapFactory.decodeFile(path, options);
                                width = options.outWidth;
                                height = options.outHeight;
                            }
                            imageInfo.setWidth(width);
                            imageInfo.setHeight(height);
                            imageInfo.setAddedTime(String.valueOf(file.lastModified()));
                            imageInfo.setType(MediaItemInfo.PHOTO);
                            imageInfo.setName("name");
                            imageInfo.setPath(path);
                            // Only list items get a content URI; getImage does not set one.
                            imageInfo.setUri(imageUri);
                            mediaInfos.add(imageInfo);
                        }
                    }
                }
            } while (cursor.moveToNext());
            //游标关闭
            cursor.close();
        }
        // Newest first by modification time. A sort failure is logged and the list is returned in
        // cursor order.
        if (!mediaInfos.isEmpty()) {
            SortComparator sort = new SortComparator();
            try {
                Collections.sort(mediaInfos, sort);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaInfos;
    }

    /**
     * 按文件夹名查询该目录下（不含子目录）的图片
     */
    public List<CollageItemInfo> getImageListForFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return getImageList(null);
        } else {
            // Same folder-only pattern as the video query, with the MIME filter set to image
            // types. getImageList sorts the result newest first.
            String lastPath = path.substring(path.lastIndexOf("/") + 1).replace("'", "''");
            String dataString = MediaStore.Files.FileColumns.DATA + " LIKE '%/" + lastPath + "/%' AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/" + lastPath + "/%/%' AND "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE 'image/%' ";
            return getImageList(dataString);
        }
    }

    /**
     * 初始化图片文件夹信息
     */
    public void initPhotos(Context context) {
        MediaFolderBeanManager mManager = MediaFolderBeanManager.getInstance();
        Uri group = MediaStore.Images.Media.getContentUri("external");
        ContentResolver cr = context.getContentResolver();

        List<String> projects = new ArrayList<>();
        projects.add(MediaStore.Images.Media.DATA);
        projects.add(MediaStore.Images.Media.MIME_TYPE);
        projects.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        String allFolderName = context.getString(R.string.all_medias);
        // The all-media entry is added with an empty path before the query runs, so the call
        // happens even when no image qualifies.
        mManager.addMediaFolderBean(allFolderName, "");
        Cursor cursor = cr.query(group, projects.toArray(new String[0]), null, null, null);
        if (cursor != null) {
            // An empty cursor skips the loop but is still closed below.
            if (cursor.moveToFirst()){
                // getColumnIndex returns -1 when the provider lacks the bucket column. The folder
                // name then comes from the directory path instead.
                int columnBucketDisplayName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                String path;
                String mimeType;
                String folderName;
                File file = null;
                do {
                    path = cursor.getString(0);
                    mimeType = cursor.getString(1);

                    // Rows with no path or MIME type are skipped, as are rows whose path or MIME
                    // type ends with "gif". continue goes straight to moveToNext.
                    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType) || path.endsWith("gif")
                            || mimeType.endsWith("gif")){
                        continue;
                    }

                    file = new File(path);

                    // isFile rejects directories and missing files, and zero-length files are
                    // skipped as well.
                    if (!file.isFile() || file.length() == 0){
                        continue;
                    }

                    // For "/sdcard/DCIM/Camera/a.jpg", dirPath is "/sdcard/DCIM/Camera" and the
                    // fallback folder name is "Camera".
                    String dirPath = getLastPath(path);
                    if (columnBucketDisplayName == -1){
                        folderName = getLastPathSegment(dirPath);
                    }else{
                        folderName = cursor.getString(columnBucketDisplayName);
                    }

                    // Each kept image bumps the all-media count and then its folder's count. Both
                    // calls identify the folder by name only.
                    mManager.addImageNumberWithName(allFolderName);
                    mManager.addMediaFolderBean(folderName, dirPath);
                    mManager.addImageNumberWithName(folderName);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Merges the manager's folders into mediaFolders, skipping any bean that contains()
        // already finds by MediaFolderBean's equality.
        ArrayList<MediaFolderBean> albumItems = mManager.getAlbumItems();
        for (MediaFolderBean bean:albumItems ){
            if (!mediaFolders.contains(bean)){
                mediaFolders.add(bean);
            }
        }
    }

    public void initVideos(Context context){
        MediaFolderBeanManager mManager = MediaFolderBeanManager.getInstance();
        List<String> projects = new ArrayList<>();
        projects.add(MediaStore.Video.Media.DATA);
        projects.add(MediaStore.Video.Media.MIME_TYPE);
        projects.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        String allFolderName = context.getString(R.string.all_medias);
        mManager.addMediaFolderBean(allFolderName, "");

        Uri group = MediaStore.Video.Media.getContentUri("external");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(group, projects.toArray(new String[0]), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()){
                int columnBucketDisplayName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                String path;
                String mimeType;
                File file = null;
                String folderName;
                do {
                    path = cursor.getString(0);
                    mimeType = cursor.getString(1);

                    // Same filtering as initPhotos, except that no gif check is made.
                    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType)){
                        continue;
                    }

                    file = new File(path);
                    if (!file.isFile() || file.length() == 0){
                        continue;
                    }

                    String dirPath = getLastPath(path);
                    if (columnBucketDisplayName == -1){
                        folderName = getLastPathSegment(dirPath);
                    }else{
                        folderName = cursor.getString(columnBucketDisplayName);
                    }

                    // Video counts go under the same all-media name that initPhotos uses.
                    mManager.addVideoNumberWithName(allFolderName);

                    mManager.addMediaFolderBean(folderName, dirPath);
                    mManager.addVideoNumberWithName(folderName);

                }while (cursor.moveToNext());
            }
            cursor.close();
        }

        ArrayList<MediaFolderBean> albumItems = mManager.getAlbumItems();

        for (MediaFolderBean bean:albumItems){
            if (!mediaFolders.contains(bean)){
                mediaFolders.add(bean);
            }
        }
    }

    public String getLastPath(String path){
        if (path == null || path.length() == 0){
            return "";
        }

        // Returns everything before the last slash, so "/a/b/c.jpg" gives "/a/b". Null or empty
        // input gives "".
        int index = path.lastIndexOf("/");
        return  path.substring(0, index);
    }

    public String getLastPathSegment(String path){
        if (path == null || path.length() == 0){
            return "";
        }
        // split drops trailing empty strings. So "/a/b" gives ["", "a", "b"] and returns "b",
        // while "/" gives an empty array and returns "".
        String[] segments = path.split("/");
        int size = segments.length;
        if (size > 0){
            return segments[size - 1];
        }
        return "";
    }

    public void initMedias(Context context){
        // Images are scanned first, then videos. Both append to the same manager and to
        // mediaFolders, and getMixBeans clears both before calling this.
        initPhotos(context);
        initVideos(context);
    }

    /**
     * A fresh scan of the photo folders (the all-media entry first), for the folder list of the
     * photo-only launch flags.
     */
    public List<MediaFolderBean> getImageBeans() {
        // Both the shared list and the manager are cleared before the rescan. The returned copy
        // does not change when the shared list is later cleared.
        clearMediaFolders();
        MediaFolderBeanManager.getInstance().clear();
        // Uses the application context, which must already be set.
        initPhotos(CollageQuickApplication.context);
        return new ArrayList<>(mediaFolders);
    }

    /**
     * A fresh scan of the photo and video folders (the all-media entry first).
     */
    public List<MediaFolderBean> getMixBeans() {
        clearMediaFolders();
        MediaFolderBeanManager.getInstance().clear();
        initMedias(CollageQuickApplication.context);
        return new ArrayList<>(mediaFolders);
    }

    public List<MediaFolderBean> getMediaFolders(){
        // Returns the live shared list, not a copy, so it changes on the next clear or init.
        return mediaFolders;
    }

    /**
     * Orders items newest first by the millisecond string in addedTime.
     */
    private static class SortComparator implements Comparator<CollageItemInfo> {

        @Override
        public int compare(CollageItemInfo itemInfo1, CollageItemInfo itemInfo2) {
            long time1 = 0;
            long time2 = 0;
            String addedTime1 = itemInfo1.getAddedTime();
            String addedTime2 = itemInfo2.getAddedTime();
            // If either time is null, both stay 0 and the items compare equal. A non-numeric
            // string makes parseLong throw, which the callers' try around Collections.sort catches
            // and logs.
            if (addedTime1 != null && addedTime2 != null) {
                time1 = Long.parseLong(addedTime1);
                time2 = Long.parseLong(addedTime2);
            }
            // 创建时间后面的在前面显示
            return Long.compare(time2, time1);
        }
    }
}
