package mobi.alriro.collagequick.tracks;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared store of the thumbnails on the video tracks, per video path and position (one position
 * per 5 seconds of source time). The thumbnails ask it for an entry, load the missing pictures
 * into it, and the track view drops the entries no longer shown; the settings' clear cache and
 * the track view's release empty it.
 */
public class VideoTrackIconPool {

    private static VideoTrackIconPool instance;

    private final Map<String, List<VideoIconData>> iconsByPath = new HashMap<>();

    public static synchronized VideoTrackIconPool getInstance() {
        if (instance == null) {
            instance = new VideoTrackIconPool();
        }
        return instance;
    }

    /** The entry of this video at the position of the given source time (ms), or null. */
    public synchronized VideoIconData find(String path, long time) {
        List<VideoIconData> icons = iconsByPath.get(path);
        if (icons == null) return null;
        long position = time / 1000 / 5;
        for (VideoIconData data : icons) {
            if (data.position == position) return data;
        }
        return null;
    }

    /** Keeps a new entry; its picture is loaded later through postLoadIcon. */
    public synchronized void addData(VideoIconData data) {
        List<VideoIconData> icons = iconsByPath.get(data.path);
        if (icons == null) {
            icons = new ArrayList<>();
            iconsByPath.put(data.path, icons);
        }
        icons.add(data);
    }

    /** Puts a loaded picture into its entry. */
    public synchronized void postLoadIcon(VideoIconData data, Bitmap icon) {
        data.icon = icon;
    }

    /** The entries of one video (a copy), empty when it has none. */
    public synchronized List<VideoIconData> getVideoIconsFromPath(String path) {
        List<VideoIconData> icons = iconsByPath.get(path);
        return icons == null ? new ArrayList<>() : new ArrayList<>(icons);
    }

    /** Drops and recycles every entry that is not in the list of entries still shown. */
    public synchronized void clearUselessData(List<VideoIconData> used) {
        Set<VideoIconData> keep = new HashSet<>(used);
        for (List<VideoIconData> icons : iconsByPath.values()) {
            Iterator<VideoIconData> it = icons.iterator();
            while (it.hasNext()) {
                VideoIconData data = it.next();
                if (!keep.contains(data) && !data.isLoading) {
                    recycle(data);
                    it.remove();
                }
            }
        }
    }

    /** Recycles every picture and forgets every entry. */
    public synchronized void release() {
        for (List<VideoIconData> icons : iconsByPath.values()) {
            for (VideoIconData data : icons) {
                recycle(data);
            }
        }
        iconsByPath.clear();
    }

    private static void recycle(VideoIconData data) {
        if (data.icon != null && !data.icon.isRecycled()) {
            data.icon.recycle();
        }
        data.icon = null;
    }

    /** One thumbnail of a video track: where it is, its picture once loaded, and whether it loads. */
    public static class VideoIconData {
        public final String path;
        public final long position;
        public volatile Bitmap icon;
        public volatile boolean isLoading;

        public VideoIconData(String path, long position) {
            this.path = path;
            this.position = position;
        }
    }
}
