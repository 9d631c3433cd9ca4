package com.fentalix.onlinemusic.localmusic.models;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import mobi.alriro.ffplayerlib.player.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads local audio from MediaStore, the file system and dbHelper, and reports results through
 * listeners on pool threads. The full list, the folder list and the recordings are cached after
 * their first load for the life of this instance.
 */
public class MusicLibraryModel {
    private List<String> musicFolders;
    private List<Music> allMusicList;
    private List<Music> recordingMusicList;
    private final Context context;
    private final MusicDatabaseHelper dbHelper;
    /**
     * Writes queued with execute() are not tracked by currentTask, so with two threads they can
     * run beside a search started through executeTask.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * These three fields describe only the most recent job started through executeTask.
     */
    private Future<?> currentTask;
    private boolean isTaskRunning = false;
    private String lastExecutedMethod;

    /**
     * Guards the fields above; taskGeneration identifies the most recent job.
     */
    private final Object taskLock = new Object();
    private int taskGeneration;

    public MusicLibraryModel(Context context) {
        this.context = context;
        this.dbHelper = new MusicDatabaseHelper(context);
    }

    /**
     * Kiểm tra xem có thể hủy task hiện tại không
     * @param newMethod phương thức mới được gọi
     * @return true nếu task hiện tại đang chạy và cùng phương thức
     */
    private boolean cancelCurrentTaskIfNeeded(String newMethod) {
        // Nếu task hiện tại cùng loại với task mới và đang chạy -> không làm gì cả
        if (isTaskRunning && newMethod.equals(lastExecutedMethod)) {
            // The match is on the key passed to executeTask. The name and folder searches put
            // their argument in the key, so a new keyword or folder replaces the running search.
            return true; // Task cùng loại đang chạy -> không cần làm gì thêm
        }

        // Hủy task hiện tại nếu nó đang chạy
        if (isTaskRunning && currentTask != null) {
            // This interrupts the worker, but jobs check the flag only before starting and before
            // calling the listener. A query already under way runs to the end, and only its
            // callback is skipped.
            currentTask.cancel(true);
        }
        return false;
    }

    /**
     * Phương thức wrapper để xử lý việc hủy task và chạy task mới
     */
    private void executeTask(String methodName, Runnable task) {
        synchronized (taskLock) {
            // Kiểm tra xem có cần hủy task hiện tại không
            if (cancelCurrentTaskIfNeeded(methodName)) {
                return; // Đã có task cùng loại đang chạy
            }

            // These are set before submit so that a call arriving right after this one sees the job as
            // running.
            lastExecutedMethod = methodName;
            isTaskRunning = true;
            final int generation = ++taskGeneration;

            // Thực thi task mới
            currentTask = executor.submit(() -> {
                try {
                    // A job cancelled before it starts skips its body, but the state reset below
                    // still runs if this is still the most recent job.
                    if (!Thread.currentThread().isInterrupted()) {
                        task.run();
                    }
                } finally {
                    // Reset trạng thái sau khi hoàn thành
                    synchronized (taskLock) {
                        if (generation == taskGeneration) {
                            currentTask = null;
                            isTaskRunning = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Called on a pool thread, not the main thread.
     */
    public interface OnMusicFolderListener {
        void onSearchFolder(List<String> folders);
    }

    /**
     * Called on a pool thread. The list may be a cached instance shared with later calls, or an
     * immutable empty list.
     */
    public interface OnMusicLoadedListener {
        void onMusicLoaded(List<Music> musicList);
    }

    /**
     * Hủy yêu thích một bài nhạc
     */
    public void cancelFavoriteMusicAsync(Music music) {
        // This does not go through executeTask, so it neither cancels a running search nor is
        // cancelled by one.
        executor.execute(() -> dbHelper.cancelFavoriteMusic(music));
    }

    /**
     * Tìm tất cả nhạc trên thiết bị
     */
    public void findAllMusicAsync(OnMusicLoadedListener listener) {
        executeTask("findAllMusicAsync", () -> {
            // After the first load, this returns the same cached list instance every time.
            List<Music> musicList = findAllMusic();

            if (!Thread.currentThread().isInterrupted() && listener != null) {
                listener.onMusicLoaded(musicList);
            }
        });
    }

    /**
     * Tìm danh sách nhạc yêu thích
     */
    public void findFavoriteMusicListAsync(final OnMusicLoadedListener listener) {
        executeTask("findFavoriteMusicListAsync", () -> {
            List<Music> favoriteMusicList = dbHelper.getFavoriteMusicList();

            if (!Thread.currentThread().isInterrupted() && listener != null) {
                listener.onMusicLoaded(favoriteMusicList);
            }
        });
    }

    /**
     * Tìm các bản ghi âm
     */
    public void findLocalRecordingsAsync(final OnMusicLoadedListener listener) {
        executeTask("findLocalRecordingsAsync", () -> {
            // Recordings are scanned once and then cached. Files recorded later are not seen by
            // this instance. Unlike most finders, this one and findMusicByUriAsync call the
            // listener without checking for interruption.
            List<Music> recordings;
            synchronized (MusicLibraryModel.this) {
                if (recordingMusicList == null) {
                    recordingMusicList = new ArrayList<>();
                    final String savePath = getAudioRecordSavePath();
                    final File saveDir = new File(savePath);

                    // An empty keyword matches every file, because contains("") is always true.
                    searchMusicInFolder(saveDir, "", recordingMusicList);
                }
                recordings = recordingMusicList;
            }

            if (listener != null) {
                listener.onMusicLoaded(recordings);
            }
        });
    }

    /**
     * Tìm nhạc theo thư mục
     */
    public void findMusicByFolderAsync(String folder, OnMusicLoadedListener listener) {
        executeTask("findMusicByFolderAsync:" + folder, () -> {
            List<Music> musicList = findMusicByFolder(folder);

            if (!Thread.currentThread().isInterrupted() && listener != null) {
                listener.onMusicLoaded(musicList);
            }
        });
    }

    /**
     * Tìm nhạc theo tên
     */
    public void findMusicByNameAsync(String keyword, OnMusicLoadedListener listener) {
        executeTask("findMusicByNameAsync:" + keyword, () -> {
            List<Music> musicList = findMusicByName(keyword);

            if (!Thread.currentThread().isInterrupted() && listener != null) {
                listener.onMusicLoaded(musicList);
            }
        });
    }

    /**
     * Tìm bài hát từ URI
     */
    public void findMusicByUriAsync(final Uri uri, OnMusicLoadedListener listener) {
        executeTask("findMusicByUriAsync", () -> {
            Music music = findMusicByUri(uri);

            // The listener always receives a list: one item if the URI resolved, otherwise empty.
            if (listener != null) {
                // Trả về danh sách chứa bài hát tìm được, hoặc danh sách rỗng
                if (music != null) {
                    List<Music> result = new ArrayList<>();
                    result.add(music);
                    listener.onMusicLoaded(result);
                    return;
                }
                // This list is immutable, so listeners must not add to it.
                listener.onMusicLoaded(Collections.emptyList());
            }
        });
    }

    /**
     * Tìm danh sách thư mục chứa nhạc
     */
    public void findMusicFoldersAsync(OnMusicFolderListener listener) {
        // The key only has to differ from the other method names. It need not equal this method's
        // name.
        executeTask("findMusicFolders", () -> {
            List<String> folders = findMusicFolders();

            if (!Thread.currentThread().isInterrupted() && listener != null) {
                listener.onSearchFolder(folders);
            }
        });
    }

    /**
     * Tìm danh sách nhạc gần đây
     */
    public void findRecentMusicListAsync(final OnMusicLoadedListener listener) {
        executeTask("findRecentMusicListAsync", () -> {
            List<Music> recentMusicList = dbHelper.getRecentMusicList();

            if (!Thread.currentThread().isInterrupted() && listener != null) {
                listener.onMusicLoaded(recentMusicList);
            }
        });
    }

    /**
     * Lấy dữ liệu cột từ Cursor
     */
    public Music getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // getMusicDataFromCursor looks up exactly these three column names.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};

        // A null cursor is allowed here: try-with-resources skips closing it, and
        // getMusicDataFromCursor returns null. Only the first row is used.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            final Music music = getMusicDataFromCursor(cursor);
            if (music != null) return music;

            return null;
        }
    }

    /**
     * Lấy dữ liệu nhạc từ Content URI
     */
    @SuppressLint("NewApi")
    public Music getMusicData(Context context, Uri uri) {
        // 1. DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // ExternalStorageProvider
                String docId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form "type:rest". For example, "primary:Music/a.mp3" gives
                // the external storage root + "/Music/a.mp3". Volumes other than primary fall
                // through to null.
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    Music music = new Music();
                    music.setLocalPath(Environment.getExternalStorageDirectory() + "/" + split[1]);
                    music.setTitle(getTitleFromPath(music.getLocalPath()));
                    music.setDuration(getDurationFromMetadata(music.getLocalPath()));
                    return music;
                }
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                try (Cursor cursor = queryDownloadManager(context, "WHERE _id = ?", new String[]{DocumentsContract.getDocumentId(uri)})) {
                    return getMusicDataFromCursor(cursor);
                }
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                Uri contentUri;
                // For example, "audio:42" queries the audio table with _id = 42.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }

                String selection = "_id=?";
                return getDataColumn(context, contentUri, selection, new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content URIs are queried with no filter, and the first row is taken.
            return getDataColumn(context, uri, null, null);
        }

        // File URIs and any other scheme give null.
        return null;
    }

    /**
     * Thêm nhạc vào danh sách yêu thích
     */
    public void insertFavoriteMusicAsync(Music music) {
        // The title is filled from the file name before the write is queued, so the stored row has
        // one. For example, "/x/Song.mp3" gives "Song".
        if (TextUtils.isEmpty(music.getTitle())) {
            music.setTitle(getTitleFromPath(music.getLocalPath()));
        }

        // The flag is set on the caller's thread, and the same Music object is then read by the
        // background write.
        music.setFavorite(true);
        executor.execute(() -> {
            // When insertMusic returns false, only the timestamp is refreshed. The second argument
            // is true on the favorite path and false on the recent path.
            if (!dbHelper.insertMusic(music)) {
                dbHelper.updateTimestampToLatest(music.getLocalPath(), true);
            }
        });
    }

    /**
     * Thêm nhạc vào danh sách gần đây
     */
    public void insertRecentMusicAsync(Music music) {
        if (TextUtils.isEmpty(music.getTitle())) {
            music.setTitle(getTitleFromPath(music.getLocalPath()));
        }

        music.setRecent(true);
        executor.execute(() -> {
            if (!dbHelper.insertMusic(music)) {
                dbHelper.updateTimestampToLatest(music.getLocalPath(), false);
            }
        });
    }

    // Tìm tất cả nhạc trên thiết bị
    private synchronized List<Music> findAllMusic() {
        // This is synchronized so the two pool threads cannot fill the cache at once. If the query
        // returns null, an empty list is cached and returned from then on.
        if (allMusicList != null) {
            return allMusicList;
        }
        allMusicList = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST};

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                @SuppressLint("Range") int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                // Rows are skipped if "VlogU" or "MyMovie" appears anywhere in the path. The check
                // is case-sensitive.
                if (!isFilePathValid(path, new String[]{"VlogU", "MyMovie"})) continue;

                @SuppressLint("Range") String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                @SuppressLint("Range") String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                // A stored duration of 0 makes the code read the file itself. That read also
                // yields 0 when it fails.
                if (duration == 0) {
                    duration = getDurationFromMetadata(path);
                }
                // Kiểm tra file tồn tại thực sự
                File file = new File(path);
                if (file.exists()) {
                    boolean isFavorite = false;
                    boolean isRecent = false;
                    // Tìm trong cơ sở dữ liệu
                    Music dbMusic = dbHelper.findMusicByFilePath(path);
                    if (dbMusic != null) {
                        isFavorite = dbMusic.isFavorite();
                        isRecent = dbMusic.isRecent();
                    }

                    Music music = new Music(title, duration, path, artist, isFavorite, isRecent);
                    allMusicList.add(music);
                }
            }
            cursor.close();
        }
        return allMusicList;
    }

    /**
     * Tìm nhạc trong một thư mục cụ thể
     */
    private synchronized List<Music> findMusicByFolder(String folderPath) {
        // This result is not cached; every call queries again.
        List<Music> musicList = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST};
        String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
        // folderPath is the folder's full path (the caller joins the storage root and the name
        // that findMusicFolders lists), so only files under that folder match. Any % or _ in
        // folderPath acts as a wildcard.
        String[] selectionArgs = {folderPath + "/%"};

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                @SuppressLint("Range") int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                if (!isFilePathValid(path, new String[]{"VlogU", "MyMovie"})) continue;

                @SuppressLint("Range") String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                @SuppressLint("Range") String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                if (duration == 0) {
                    duration = getDurationFromMetadata(path);
                }
                // Kiểm tra file tồn tại thực sự
                File file = new File(path);
                if (file.exists()) {
                    boolean isFavorite = false;
                    boolean isRecent = false;
                    // Tìm trong cơ sở dữ liệu
                    Music dbMusic = dbHelper.findMusicByFilePath(path);
                    if (dbMusic != null) {
                        isFavorite = dbMusic.isFavorite();
                        isRecent = dbMusic.isRecent();
                    }

                    Music music = new Music(title, duration, path, artist, isFavorite, isRecent);
                    musicList.add(music);
                }
            }
            cursor.close();
        }
        return musicList;
    }

    /**
     * Tìm nhạc theo tên
     */
    private synchronized List<Music> findMusicByName(String keyword) {
        List<Music> musicList = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST};
        // SQLite NOCASE folds only ASCII letters, so accented titles compare case-sensitively.
        String selection = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE LIKE ?";
        // An empty keyword matches every title.
        String[] selectionArgs = {"%" + keyword + "%"};

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                @SuppressLint("Range") int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                if (!isFilePathValid(path, new String[]{"VlogU", "MyMovie"})) continue;

                @SuppressLint("Range") String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                @SuppressLint("Range") String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                if (duration == 0) {
                    duration = getDurationFromMetadata(path);
                }
                // Kiểm tra file tồn tại thực sự
                File file = new File(path);
                if (file.exists()) {
                    boolean isFavorite = false;
                    boolean isRecent = false;
                    // Tìm trong cơ sở dữ liệu
                    Music dbMusic = dbHelper.findMusicByFilePath(path);
                    if (dbMusic != null) {
                        isFavorite = dbMusic.isFavorite();
                        isRecent = dbMusic.isRecent();
                    }

                    Music music = new Music(title, duration, path, artist, isFavorite, isRecent);
                    musicList.add(music);
                }
            }
            cursor.close();
        }
        return musicList;
    }

    /**
     * Lấy thông tin bài hát từ URI
     */
    private synchronized Music findMusicByUri(Uri uri) {
        return getMusicData(context, uri);
    }

    /**
     * Tìm các thư mục chứa nhạc
     */
    private synchronized List<String> findMusicFolders() {
        // The cached list holds first-level folder names, not full paths, in order of first
        // appearance.
        if (musicFolders != null) {
            return musicFolders;
        }

        musicFolders = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns.DATA};

        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;

        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                @SuppressLint("Range") String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                File file = new File(filePath);
                // Files that sit directly under the root give null and are skipped.
                String sourceFolderPath = handlerFolderPath(file.getParent());

                if (sourceFolderPath == null || !isFilePathValid(sourceFolderPath, new String[]{"VlogU", "MyMovie"})) {
                    continue;
                }
                // The contains check removes duplicates and keeps the order of first appearance.
                if (!musicFolders.contains(sourceFolderPath)) {
                    musicFolders.add(sourceFolderPath);
                }
            }
            cursor.close();
        }

        return musicFolders;
    }

    /**
     * Lấy đường dẫn lưu file ghi âm
     */
    private String getAudioRecordSavePath() {
        String path;
        // On API 30 and above, recordings live under the public Downloads folder. Below that,
        // customRootPath is used if set, otherwise the external storage root. Either way,
        // "/AudioRecorder" is appended.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + AppContext.BASE_PATH;
        } else {
            path = AppContext.customRootPath;
            if (TextUtils.isEmpty(path)) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppContext.BASE_PATH;
            }
        }
        return path + File.separator + "AudioRecorder";
    }

    /**
     * Lấy độ dài của file audio sử dụng MediaMetadataRetriever
     */
    private int getDurationFromMetadata(String path) {
        // The duration is in milliseconds. Any failure gives 0, including missing metadata,
        // because parseInt(null) throws.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(path);
            return Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Lấy dữ liệu nhạc từ Cursor
     */
    private @Nullable Music getMusicDataFromCursor(@Nullable Cursor cursor) {
        // Only the first row is read. The result is null for a null or empty cursor, and the
        // cursor is left open for the caller.
        if (cursor != null && cursor.moveToFirst()) {
            int dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

            Music music = new Music();
            music.setLocalPath(cursor.getString(dataCol));
            music.setTitle(cursor.getString(titleCol));
            if (cursor.getInt(durationCol) == 0) {
                music.setDuration(getDurationFromMetadata(music.getLocalPath()));
            } else {
                music.setDuration(cursor.getInt(durationCol));
            }
            return music;
        }
        return null;
    }

    /**
     * Lấy tiêu đề từ đường dẫn file
     */
    private String getTitleFromPath(String filePath) {
        // "/a/b/song.mp3" gives "song" and "/a/archive.tar.gz" gives "archive.tar". A path with no
        // slash gives "", and so does "/a/.hidden".
        String title = "";
        int lastIndexOfSlash = filePath.lastIndexOf("/");
        if (lastIndexOfSlash != -1) {
            title = filePath.substring(lastIndexOfSlash + 1);
            int lastIndexOfPeriod = title.lastIndexOf(".");
            if (lastIndexOfPeriod != -1) {
                title = title.substring(0, lastIndexOfPeriod);
            }
        }
        return title;
    }

    /**
     * Kiểm tra URI có phải từ DownloadsProvider
     */
    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Kiểm tra URI có phải từ ExternalStorageProvider
     */
    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Kiểm tra URI có phải từ MediaProvider
     */
    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Xử lý đường dẫn thư mục
     */
    private String handlerFolderPath(String audioFolderPath) {
        // "/storage/emulated/0/Music/Pop" becomes "/Music/Pop", which splits into ["", "Music",
        // "Pop"] and returns "Music". "/storage/emulated/0/Music" splits into ["", "Music"] and
        // also gives "Music"; the root itself gives null.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String withoutExternalStoragePath = audioFolderPath.replaceFirst(path, "");
        String[] split = withoutExternalStoragePath.split("/");
        if (split.length >= 2) {
            return split[1];
        }
        return null;
    }

    /**
     * Kiểm tra đường dẫn file có hợp lệ không
     */
    private boolean isFilePathValid(String filePath, String[] invalidKeywords) {
        // This is a plain substring test, case-sensitive, anywhere in the string.
        for (String keyword : invalidKeywords) {
            if (filePath.contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Kiểm tra file có phải là file nhạc không
     */
    private boolean isMusicFile(File file) {
        String fileName = file.getName();
        // A name with no dot is taken whole as its extension. The comparison ignores case, so
        // "Song.MP3" matches.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        String[] musicExtensions = {"mp3", "wav", "ogg", "flac"};

        for (String audioExtension : musicExtensions) {
            if (extension.equalsIgnoreCase(audioExtension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kiểm tra file có khớp với từ khóa không
     */
    private boolean matchesCondition(File file, String keyword) {
        // Lower-casing uses the default locale. An empty keyword matches every file.
        String lowercaseKeyword = keyword.toLowerCase();
        String lowercaseFileName = file.getName().toLowerCase();
        return lowercaseFileName.contains(lowercaseKeyword);
    }

    /**
     * Truy vấn DownloadManager
     */
    private Cursor queryDownloadManager(Context context, String selection, String[] selectionArgs) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();

        // The selection text is never applied as SQL; only whether it is null matters.
        if (selection != null) {
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED);
        }

        if (selectionArgs != null && selectionArgs.length > 0) {
            // Only the first argument is used, and it must parse as a long.
            long id = Long.parseLong(selectionArgs[0]);
            query.setFilterById(id);
        }

        return downloadManager.query(query);
    }

    /**
     * Tìm kiếm nhạc trong thư mục
     */
    private void searchMusicInFolder(File folder, String keyword, List<Music> musicList) {
        // The search is depth-first. Results from subfolders are appended before this folder's own
        // files, and within one folder files run newest first.
        if (folder == null || !folder.isDirectory()) {
            return;
        }

        File[] files = folder.listFiles();
        // listFiles returns null on I/O or permission errors, and the folder is then skipped.
        if (files == null) {
            return;
        }

        List<Pair<File, Long>> musicFiles = new ArrayList<>();

        for (File file : files) {
            if (file.isDirectory()) {
                searchMusicInFolder(file, keyword, musicList);
            } else {
                if (isMusicFile(file) && matchesCondition(file, keyword)) {
                    long lastModified = file.lastModified();
                    musicFiles.add(new Pair<>(file, lastModified));
                }
            }
        }

        // Sắp xếp theo thời gian sửa đổi, từ mới đến cũ
        Collections.sort(musicFiles, (pair1, pair2) -> Long.compare(pair2.second, pair1.second));

        // Tạo đối tượng Music từ các file đã sắp xếp
        for (Pair<File, Long> pair : musicFiles) {
            Music music = createMusicFromFilePath(pair.first.getAbsolutePath());
            musicList.add(music);
        }
    }

    /**
     * Tạo đối tượng Music từ đường dẫn file
     */
    private Music createMusicFromFilePath(String filePath) {
        // Lấy thông tin từ cơ sở dữ liệu để biết có yêu thích hay không
        Music music = dbHelper.findMusicByFilePath(filePath);
        boolean isFavorite = false;
        boolean isRecent = false;

        if (music != null) {
            isFavorite = music.isFavorite();
            isRecent = music.isRecent();
        }

        // Tạo đối tượng Music mới
        return new Music(getTitleFromPath(filePath), getDurationFromMetadata(filePath), filePath, "", isFavorite, isRecent);
    }
}
