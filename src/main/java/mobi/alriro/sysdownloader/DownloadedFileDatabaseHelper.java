package mobi.alriro.sysdownloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records each finished download by file name and size in a small SQLite table, so a later
 * request can tell a file of the same name and size is already on the device.
 */
public class DownloadedFileDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "downloaded_files.db";
    private static final String TABLE = "downloaded_files";

    private static DownloadedFileDatabaseHelper helper;

    private DownloadedFileDatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DownloadedFileDatabaseHelper getDatabaseHelper(Context context) {
        if (helper == null) {
            helper = new DownloadedFileDatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Records (or replaces) a downloaded file with its size in bytes. */
    public void addDownloadedFile(String path, long size) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("size", size);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** True when the file was recorded with exactly this size. */
    public boolean isFileAlreadyDownloaded(String path, long size) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "path=? AND size=?",
                new String[]{path, String.valueOf(size)}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }
}
