/*
 * Draws a row of video thumbnails across drawPartRect for one streamer and requests the ones not
 * yet loaded. updateVideoIcons steps through source time from startSourceTime to endSourceTime.
 * Each step is one thumbnail width converted to time and multiplied by speed. It finds or creates
 * pool entries near the visible window and asks the shared frame capture to load missing bitmaps,
 * telling the streamer's repeater when each one arrives. draw repeats the same walk, takes entries
 * from the pool by exact or rough lookup, and paints them, clipping at the right edge. Start time,
 * end time and speed should be set before either method is called.
 */
package mobi.alriro.collagequick.tracks.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import media.TextureMediaPart;

import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.tracks.MaterialTracks;
import mobi.alriro.collagequick.tracks.ThumbVideoFrameCapture;
import mobi.alriro.collagequick.tracks.TrackStreamer;
import mobi.alriro.collagequick.tracks.VideoTrackIconPool;

public class ThumbnailWidget extends StreamerWidget {
    private long startSourceTime;
    private long endSourceTime;
    private String videoPath;
    private TextureMediaPart texturePart;
    /**
     * Multiplies the time step, so at speed 2 each thumbnail width covers twice as much source
     * time.
     */
    private float speed=1;
    /**
     * When true, draw picks entries through roughFind instead of an exact pool lookup.
     */
    private boolean isRoughFind =false;
    private RectF lastDrawRect;
    private Rect lastBmpRect;
    private Paint paint;
    private ThumbVideoFrameCapture capture;
    private VideoTrackIconPool videoTrackIconPool;

    public ThumbnailWidget(TrackStreamer streamer) {
        super(streamer);

        // The source part's path keys every pool lookup. With no media part, videoPath and
        // texturePart stay null: updateVideoIcons then returns null, and draw paints only the
        // background.
        MediaPart targetPart = streamer.getPart().getMediaPart();
        if(targetPart != null){
            MediaPart srcPart = targetPart.getSrcPart();
            videoPath = srcPart.getMediaPath().getPath();
            if(srcPart instanceof TextureMediaPart){
                 texturePart = (TextureMediaPart) srcPart;
            }
        }
        lastDrawRect = new RectF();
        lastBmpRect = new Rect();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#6E6E6E"));

        capture = ThumbVideoFrameCapture.getInstance();
        videoTrackIconPool = VideoTrackIconPool.getInstance();
    }

    /**
     * Positions are times divided by 1000 and then by 5. This returns the first icon, in list
     * order, whose position lies in the widget's start-to-end range and is at or after the
     * position for time. For example, with start 0 and end 20,000 the range is 0..4, and time
     * 12,600 gives 2, so the first icon at 2, 3 or 4 is returned. If none matches, it returns the
     * pool entry found for bgnPos.
     */
    private VideoTrackIconPool.VideoIconData roughFind(List<VideoTrackIconPool.VideoIconData> icons,
                                                       long time) {
        long bgnPos = (long) (startSourceTime / 1000.0 / 5.0);
        long endPos = (long) (endSourceTime / 1000.0 / 5.0);
        for (VideoTrackIconPool.VideoIconData iconData : icons) {
            long iconPos = iconData.position;
            if (bgnPos <= iconPos && iconPos <= endPos) {
                if (iconPos >= (time / 1000 / 5)) {
                    return iconData;
                }
            }
        }

        return videoTrackIconPool.find(videoPath, bgnPos);
    }

    @Override
    public void onUpdate() {

    }

    /**
     * @return 可见范围内的缩略图数据，不可用时为 null
     */
    public synchronized List<VideoTrackIconPool.VideoIconData> updateVideoIcons() {
        // Returns null when there is no local texture source, or when the visible window lies
        // wholly outside the streamer's left and right values. Returns an empty list when the
        // streamer is hidden, videoPath is null, or the step truncates to zero.
        if (texturePart == null || texturePart.getMediaPath() == null) {
            return null;
        }
        if (!texturePart.getMediaPath().existLocal()) {
            return null;
        }

        List<VideoTrackIconPool.VideoIconData> icons = new ArrayList<>();
        if (!streamer.isVisible() || videoPath == null) {
            return icons;
        }

        float visibleStart = streamer.getVisibleStart();
        float visibleEnd = streamer.getVisibleEnd();
        if (visibleEnd < streamer.getLeftValue()) {
            return null;
        }

        if (visibleStart > streamer.getRightValue()) {
            return null;
        }

        // The thumbnail width in pixels is both the x advance per slot and, through pix2time, the
        // time step.
        int interval = capture.getThumbWidth();

        int start = (int) drawPartRect.left;
        long time = endSourceTime - startSourceTime;
        long step = (long) (pix2time(interval) * speed);
        if (step == 0) {
            return icons;
        }
        // count includes both ends of the span: a span of 10,000 with a step of 2,000 gives 6
        // slots. firstTime rounds start down to a multiple of step, so 4,500 becomes 4,000.
        int count = (int) (time / step) + 1;
        long firstTime = startSourceTime / step * step;

        VideoTrackIconPool.VideoIconData iconData;

        for (int i = 0; i < count; i++) {
            long findTime = firstTime + i * step;

            // Only slots whose x lies within three thumbnail widths of the visible window are
            // looked up. start advances for every slot, so x stays tied to the slot index.
            if ((visibleStart - 3 * interval) <= start && start <= (visibleEnd + 3 * interval)) {
                iconData = videoTrackIconPool.find(videoPath, findTime);
                if (iconData == null) {
                    // findTime 12,600 becomes 12 after integer division, then 12 / 5 truncates
                    // to position 2.
                    iconData = new VideoTrackIconPool.VideoIconData(
                            videoPath,
                            (int) (findTime / 1000 / 5)
                    );

                    // The new entry has no icon yet. Adding it lets later lookups and draw find it
                    // while the load below fills it in.
                    videoTrackIconPool.addData(iconData);
                }

                icons.add(iconData);
            }
            start += interval;
        }

        // Iterates over a copy because recycled entries are removed from icons inside the loop;
        // removing from the list being iterated would throw ConcurrentModificationException.
        List<VideoTrackIconPool.VideoIconData> oldList = new ArrayList<>(icons);
        for (VideoTrackIconPool.VideoIconData data : oldList) {
            if (data.icon == null && !data.isLoading) {
                // Marked before the request so a later call does not start a second load for the
                // same entry. The callback clears the flag after passing the image to the pool.
                data.isLoading = true;

                capture.getVideoIcon(texturePart, data.position, iconImg -> {
                    videoTrackIconPool.postLoadIcon(data, iconImg);
                    data.isLoading = false;

                    TrackStreamer.AnimRepeater repeater = streamer.getAnimRepeater();
                    if (repeater != null) {
                        repeater.thumbnailUpdate();
                    }
                });

            } else if (data.icon != null && data.icon.isRecycled()) {
                icons.remove(data);
            }
        }

        return icons;
    }

    @Override
    public void draw(Canvas canvas) {
        // The dark background is filled only at full alpha, so a faded widget leaves what lies
        // beneath visible.
        if(paint.getAlpha()==255) {
            canvas.drawColor(Color.parseColor("#1b1b1b"));
        }
        int thumbWidth = capture.getThumbWidth();

        int start = (int) drawPartRect.left;

        float thumbRight = start + drawPartRect.width();

        long time = endSourceTime - startSourceTime;
        long step = (long) (pix2time(thumbWidth) * speed);
        // Unlike updateVideoIcons, a zero step falls back to 100, since dividing time by zero
        // would throw ArithmeticException.
        if (step == 0) {
            step = 100;// 步长为 0 时使用默认步长
        }

        int count = (int) (time / step) + 1;
        long firstTime = (startSourceTime / step) * step;

        float visibleStart = streamer.getVisibleStart();
        float visibleEnd = streamer.getVisibleEnd();

        if (videoPath != null) {
            Bitmap lastBmp = null;

            List<VideoTrackIconPool.VideoIconData> icons =
                    videoTrackIconPool.getVideoIconsFromPath(videoPath);

            VideoTrackIconPool.VideoIconData data;
            for (int i = 0; i < count; i++) {
                long findTime = firstTime + i * step;

                if ((visibleStart - 3 * thumbWidth) <= start &&
                        start <= (visibleEnd + 3 * thumbWidth)) {
                    if (isRoughFind) {
                        data = roughFind(icons, findTime);
                    } else {
                        data = videoTrackIconPool.find(videoPath, findTime);
                    }
                    // A slot without a usable bitmap repeats the last bitmap drawn. Before any
                    // bitmap is found, drawIcon receives null and skips the slot.
                    if (data != null && data.icon != null && !data.icon.isRecycled()) {
                        lastBmp = data.icon;
                        drawIcon(canvas, lastBmp, start, thumbWidth, thumbRight);
                    } else {
                        drawIcon(canvas, lastBmp, start, thumbWidth, thumbRight);
                    }
                }
                start += thumbWidth;
            }
        }
    }

    protected void drawIcon(Canvas canvas, Bitmap bitmap, float x, float width, float right) {
        if (bitmap == null) {
            return;
        }

        // Centres the thumbnail on the track: with a thumbnail height of 60 and a track height of
        // 40, thumbY is 10 above drawPartRect.top.
        float thumbY = drawPartRect.top - (MaterialTracks.getTracksThumbHeight() - streamer.getTrackHeight()) / 2.0f;

        // The recycled check and the draw happen under the bitmap's monitor, so they are atomic
        // with respect to any other code that locks the same bitmap.
        synchronized (bitmap) {
            if (!bitmap.isRecycled()) {
                // 超出右边界时只画可见部分
                if ((x + width) > right) {
                    // For example, x 900, width 120 and right 960 give _width 60, so the bitmap's
                    // left 60 pixels are drawn from 900 to 960. If x is already at or past right,
                    // nothing is drawn.
                    float _width = right - x;
                    if (0 < _width && _width <= width) {
                        lastBmpRect.set(0, 0, (int) _width, bitmap.getHeight());
                        lastDrawRect.set(x, thumbY, _width + x, bitmap.getHeight() + thumbY);
                        canvas.drawBitmap(bitmap, lastBmpRect, lastDrawRect, paint);
                    }
                } else {
                    canvas.drawBitmap(bitmap, x, thumbY, paint);
                }
            }
        }
    }

    protected double time2pix(double time) {
        return time / 1000 * streamer.getPxTimeScale();
    }

    /**
     * The inverse of time2pix, truncated: 100 pixels at a scale of 50 gives 2,000.
     */
    protected long pix2time(double pix) {
        return  (long) (pix / streamer.getPxTimeScale() * 1000);
    }

    public void setStartSourceTime(long startSourceTime) {
        this.startSourceTime = startSourceTime;
    }

    public void setEndSourceTime(long endSourceTime) {
        this.endSourceTime = endSourceTime;
    }
    public void setSpeed(float speed){
        this.speed=speed;
    }
    /**
     * The paint is used for every thumbnail, and its alpha also decides whether draw fills the
     * background.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
    public void setRoughFind(boolean isRoughFind) {
        this.isRoughFind = isRoughFind;
    }
}
