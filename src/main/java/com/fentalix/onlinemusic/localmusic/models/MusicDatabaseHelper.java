/*
 * Keeps favorites and play history in one SQLite table with a single row per file path.
 * insertMusic creates the row and fails with false when the path already exists, so existing rows
 * change only through updateTimestampToLatest, which marks a flag and stamps its time, or
 * cancelFavoriteMusic. The readers turn rows back into Music objects with the same
 * column-by-column mapping. Time columns hold zero-padded text written from year down to second,
 * so ordering them as text gives time order.
 */
package com.fentalix.onlinemusic.localmusic.models;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Favorites and play history share one table with one row per file_path; is_favorite and
 * is_recently_used are separate 0/1 flags on that row. Most methods close the shared database when
 * they end, so each holds this helper's lock: the model's pool calls them from two threads, and a
 * close must not fall in the middle of another thread's query.
 */
public class MusicDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "music_database.db";
    private static final int DATABASE_VERSION = 2;
    // 创建表的SQL语句
    private static final String CREATE_TABLE_FAVORITE_AND_HISTORY = "CREATE TABLE favorite_and_history ("
            + "file_path TEXT PRIMARY KEY,"
            + "name TEXT,"
            + "duration INTEGER,"
            + "artist TEXT,"
            + "is_favorite INTEGER DEFAULT 0,"
            + "is_recently_used INTEGER DEFAULT 0,"
            + "favorite_time DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + "recently_used_time DATETIME DEFAULT CURRENT_TIMESTAMP);";

    /**
     * The database file is opened lazily by the first get*Database call, which runs onCreate when
     * the file does not exist yet.
     */
    public MusicDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // 取消收藏
    public synchronized boolean cancelFavoriteMusic(Music music){
        Log.e("VlogU", "cancelFavoriteMusic: " + music.getLocalPath());
        // Only the flag is cleared; the row and its favorite_time remain, so the file can still
        // appear in the recent list. The row count from update is not checked, so a path with no
        // row still returns true.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_favorite", 0);
        try {
            // A failing update returns false, and finally closes the database on both paths.
            db.update("favorite_and_history", values, "file_path = ?", new String[]{music.getLocalPath()});
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }
    }

    // 根据文件路径查询数据库
    public synchronized Music findMusicByFilePath(String filePath) {
        // Returns null when no row has this path. The path put into the result is the argument
        // itself, not a value read from the row.
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "file_path = ?";
        String[] selectionArgs = {filePath};
        Music music = null;
        Cursor cursor = db.query("favorite_and_history", null, selection, selectionArgs, null, null, null);

        // file_path is the primary key, so at most one row can match and only the first is read.
        if (cursor != null && cursor.moveToFirst()) {
            // 从游标获取数据并构造Music对象
            @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex("name"));
            @SuppressLint("Range") int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            @SuppressLint("Range") String artist = cursor.getString(cursor.getColumnIndex("artist"));
            // Flags are stored as integers, and only a value of exactly 1 reads as true.
            @SuppressLint("Range") boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1;
            @SuppressLint("Range") boolean isRecentlyUsed = cursor.getInt(cursor.getColumnIndex("is_recently_used")) == 1;
            @SuppressLint("Range") String favoriteTime = cursor.getString(cursor.getColumnIndex("favorite_time"));
            @SuppressLint("Range") String recentlyUsedTime = cursor.getString(cursor.getColumnIndex("recently_used_time"));

            // 构造 Music 对象
            music = new Music(name, duration, filePath, artist, isFavorite, isRecentlyUsed, favoriteTime, recentlyUsedTime);
        }
        if (cursor != null) {
            cursor.close();
        }

        db.close();
        return music;
    }

    // 查询数据库中所有标记为收藏的音乐记录并创建一个包含所有这些Music对象的列表。
    public synchronized List<Music> getFavoriteMusicList() {
        List<Music> favoriteMusicList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "is_favorite = 1"; // 查询标记为收藏的音乐
        // Lists all eight columns so that every column index lookup below finds its column.
        Cursor cursor = db.query("favorite_and_history", // 表名
                new String[]{"file_path", "name", "duration",
                        "artist", "is_favorite", "is_recently_used",
                        "favorite_time", "recently_used_time"},
                selection,
                null,
                null,
                null,
                "favorite_time DESC"); // 按收藏时间降序排序

        if (cursor != null) {
            // moveToNext starts before the first row, so the loop visits every row; with no
            // favorites, the list returned is empty.
            while (cursor.moveToNext()) {
                @SuppressLint("Range") String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex("name"));
                @SuppressLint("Range") int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                @SuppressLint("Range") String artist = cursor.getString(cursor.getColumnIndex("artist"));
                @SuppressLint("Range") boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1;
                @SuppressLint("Range") boolean isRecentlyUsed = cursor.getInt(cursor.getColumnIndex("is_recently_used")) == 1;
                @SuppressLint("Range") String favoriteTime = cursor.getString(cursor.getColumnIndex("favorite_time"));
                @SuppressLint("Range") String recentlyUsedTime = cursor.getString(cursor.getColumnIndex("recently_used_time"));

                Music music = new Music(name, duration, filePath, artist, isFavorite, isRecentlyUsed, favoriteTime, recentlyUsedTime);
                favoriteMusicList.add(music);
            }
            cursor.close();
        }

        return favoriteMusicList;
    }

    /**
     * Picks the recent row with the smallest recently_used_time, that is, the one played longest
     * ago, or returns null when no row is marked recent. Among rows with equal times, the query
     * does not decide which one comes first.
     */
    public synchronized Music getOldestUsedMusic() {
        Music oldestUsedMusic = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT * FROM favorite_and_history" +
                " WHERE is_recently_used = 1" +
                " ORDER BY recently_used_time ASC" +
                " LIMIT 1";
        // The query has no placeholders, so no selection arguments are passed.
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            @SuppressLint("Range") String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
            @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex("name"));
            @SuppressLint("Range") int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            @SuppressLint("Range") String artist = cursor.getString(cursor.getColumnIndex("artist"));
            @SuppressLint("Range") boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1;
            @SuppressLint("Range") boolean isRecentlyUsed = cursor.getInt(cursor.getColumnIndex("is_recently_used")) == 1;
            @SuppressLint("Range") String favoriteTime = cursor.getString(cursor.getColumnIndex("favorite_time"));
            @SuppressLint("Range") String recentlyUsedTime = cursor.getString(cursor.getColumnIndex("recently_used_time"));

            oldestUsedMusic = new Music(name,  duration, filePath, artist, isFavorite, isRecentlyUsed, favoriteTime, recentlyUsedTime);
        }

        cursor.close();
        database.close();
        return oldestUsedMusic;
    }
    // 查询数据库中标记为最近使用的音乐记录，并创建一个包含这些Music对象的列表。
    public synchronized List<Music> getRecentMusicList() {
        // Same mapping as the favorite list, but filtered on the recent flag and sorted
        // newest-played first.
        List<Music> recentMusicList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "is_recently_used = 1"; // 查询标记为最近使用的音乐
        Cursor cursor = db.query("favorite_and_history", // 表名
                new String[]{"file_path", "name", "duration",
                        "artist", "is_favorite", "is_recently_used",
                        "favorite_time", "recently_used_time"},
                selection,
                null,
                null,
                null,
                "recently_used_time DESC"); // 按最近使用时间降序排序

        if (cursor != null) {
            while (cursor.moveToNext()) {
                @SuppressLint("Range") String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex("name"));
                @SuppressLint("Range") int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                @SuppressLint("Range") String artist = cursor.getString(cursor.getColumnIndex("artist"));
                @SuppressLint("Range") boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1;
                @SuppressLint("Range") boolean isRecentlyUsed = cursor.getInt(cursor.getColumnIndex("is_recently_used")) == 1;
                @SuppressLint("Range") String favoriteTime = cursor.getString(cursor.getColumnIndex("favorite_time"));
                @SuppressLint("Range") String recentlyUsedTime = cursor.getString(cursor.getColumnIndex("recently_used_time"));

                Music music = new Music(name, duration, filePath, artist, isFavorite, isRecentlyUsed, favoriteTime, recentlyUsedTime);
                recentMusicList.add(music);
            }
            cursor.close();
        }
        db.close();

        return recentMusicList;
    }

    // 向favorite_and_history表中插入新音乐信息
    public synchronized boolean insertMusic(Music music) {
        // A null title or artist is stored as NULL, and each boolean flag becomes 1 or 0.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("file_path", music.getLocalPath());
        values.put("name", music.getTitle());
        values.put("duration", music.getDuration());
        values.put("artist", music.getArtist());
        values.put("is_favorite", music.isFavorite() ? 1 : 0);
        values.put("is_recently_used", music.isRecent() ? 1 : 0);

        // 使用 SimpleDateFormat 将当前时间格式化为日期字符串
        // 定义日期格式
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String formattedTime = dateFormat.format(new Date());
        // Both times get the insert time, whichever flags are set, so the column for a flag that
        // is off still holds a value when that flag is later turned on through an update.
        values.put("favorite_time", formattedTime);
        values.put("recently_used_time",  formattedTime);

        Log.e("VlogU", "insertMusic: " + music.getLocalPath());
        try{
            // insertOrThrow raises SQLException on a constraint failure, such as a path already in
            // the table, which turns into false here.
            db.insertOrThrow("favorite_and_history", null, values);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(CREATE_TABLE_FAVORITE_AND_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 根据文件路径 filePath，更新 favorite_and_history 表中的记录，
    // 将其标记为收藏或最近使用，并更新相应的时间戳
    public synchronized boolean updateTimestampToLatest(String filePath, boolean isFavorite) {
        // isFavorite picks which flag and time pair is updated, and the other pair stays
        // untouched. For example, false sets is_recently_used to 1 and recently_used_time to now,
        // leaving the favorite state as it was.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // 定义日期格式
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String formattedTime = dateFormat.format(new Date());

        if (isFavorite) {
            values.put("is_favorite", 1);
            values.put("favorite_time", formattedTime);
        } else {
            values.put("is_recently_used", 1);
            values.put("recently_used_time", formattedTime);
        }

        try{
            // 执行更新操作
            db.update("favorite_and_history", values, "file_path = ?", new String[]{filePath});
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }
    }
}
