package mobi.alriro.collagequick.tracks;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Video thumbnails of the timeline rows, one per video and five-second position, shared by every
 * row; entries no row shows any more are dropped and their bitmaps freed.
 */
public class VideoTrackIconPool {

    private static VideoTrackIconPool instance;

    private final List<VideoIconData> datas = Collections.synchronizedList(new ArrayList<>());

    /** One thumbnail: the video, its position (source time / 5 s) and the bitmap once loaded. */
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

    public static synchronized VideoTrackIconPool getInstance() {
        if (instance == null) {
            instance = new VideoTrackIconPool();
        }
        return instance;
    }

    /** The entry of this video at the position of the given source time, or null. */
    public VideoIconData find(String path, long time) {
        long position = Math.round(time / 1000 / 5f);
        synchronized (datas) {
            for (VideoIconData data : datas) {
                if (data.position == position && data.path.equals(path)) {
                    return data;
                }
            }
        }
        return null;
    }

    public void addData(VideoIconData data) {
        datas.add(data);
    }

    /** Stores a captured bitmap in its entry. */
    public void postLoadIcon(VideoIconData data, Bitmap icon) {
        data.icon = icon;
    }

    /** This video's entries. */
    public List<VideoIconData> getVideoIconsFromPath(String path) {
        List<VideoIconData> icons = new ArrayList<>();
        synchronized (datas) {
            for (VideoIconData data : datas) {
                if (data.path.equals(path)) {
                    icons.add(data);
                }
            }
        }
        return icons;
    }

    /** Drops (and frees) the loaded entries not in the given list, which the rows still show. */
    public void clearUselessData(List<VideoIconData> used) {
        synchronized (datas) {
            for (int i = datas.size() - 1; i >= 0; i--) {
                VideoIconData data = datas.get(i);
                if (!used.contains(data) && !data.isLoading) {
                    datas.remove(i);
                    recycle(data);
                }
            }
        }
    }

    /** Frees every thumbnail; the next getInstance starts an empty pool. */
    public void release() {
        synchronized (datas) {
            for (VideoIconData data : datas) {
                recycle(data);
            }
            datas.clear();
        }
        synchronized (VideoTrackIconPool.class) {
            instance = null;
        }
    }

    private void recycle(VideoIconData data) {
        Bitmap icon = data.icon;
        data.icon = null;
        if (icon != null) {
            synchronized (icon) {
                icon.recycle();
            }
        }
    }
}
