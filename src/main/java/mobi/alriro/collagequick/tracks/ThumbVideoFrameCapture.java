package mobi.alriro.collagequick.tracks;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import media.TextureMediaPart;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Captures the timeline rows' video thumbnails one at a time on a worker thread: the frame at a
 * thumbnail position (five seconds a step) cut to a square of the row's thumbnail size.
 */
public class ThumbVideoFrameCapture {

    private static ThumbVideoFrameCapture instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private int thumbSize = MaterialTracks.getTracksThumbHeight();

    /** Receives a captured frame, or null when none could be read. */
    public interface IconListener {
        void onIcon(Bitmap icon);
    }

    public static synchronized ThumbVideoFrameCapture getInstance() {
        if (instance == null) {
            instance = new ThumbVideoFrameCapture();
        }
        return instance;
    }

    /** Width (and height) of a thumbnail. */
    public int getThumbWidth() {
        return thumbSize;
    }

    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    /** Reads the frame at the position's time from the part's video and hands it on. */
    public void getVideoIcon(TextureMediaPart part, long position, IconListener listener) {
        final String path = part.getMediaPath().getPath();
        final int size = thumbSize;
        executor.execute(() -> {
            Bitmap icon = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap frame = retriever.getFrameAtTime(position * 5000L * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    icon = ThumbnailUtils.extractThumbnail(frame, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            listener.onIcon(icon);
        });
    }

    /** Stops capturing; the next getInstance starts a new worker. */
    public void release() {
        executor.shutdownNow();
        synchronized (ThumbVideoFrameCapture.class) {
            instance = null;
        }
    }
}
