package lifecycle;

import android.app.Activity;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the screens' foreground state: with(activity) gives the monitor of that screen class,
 * onPause records that it left the foreground and when.
 */
public class ActivityMonitor {

    private static final Map<String, ActivityMonitor> monitors = new HashMap<>();

    private boolean paused;
    private long pausedAt;

    public static synchronized ActivityMonitor with(Activity activity) {
        String key = activity.getClass().getName();
        ActivityMonitor monitor = monitors.get(key);
        if (monitor == null) {
            monitor = new ActivityMonitor();
            monitors.put(key, monitor);
        }
        return monitor;
    }

    /** The screen left the foreground now. */
    public void onPause() {
        paused = true;
        pausedAt = SystemClock.elapsedRealtime();
    }
}
