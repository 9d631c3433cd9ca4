package tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Counts the time the user spends in the editors: the time since the last start or flush is
 * added to the total kept in the preferences ("session_tracker", key "total_ms") on each flush
 * (the editors start in onResume and flush in onPause).
 */
public class SessionTracker {

    private static SessionTracker instance;

    private final SharedPreferences prefs;
    private long startTime;

    private SessionTracker(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("session_tracker", Context.MODE_PRIVATE);
        startTime = SystemClock.elapsedRealtime();
    }

    public static synchronized SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context);
        }
        return instance;
    }

    /** Starts counting from now, leaving out the time since the last flush (the editor was away). */
    public synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** Adds the time since the last start or flush to the stored total and starts counting again. */
    public synchronized void flush() {
        long now = SystemClock.elapsedRealtime();
        prefs.edit().putLong("total_ms", prefs.getLong("total_ms", 0) + now - startTime).apply();
        startTime = now;
    }
}
