/*
 * A subclass passes its streamer to setUpTracks, and layoutTrack then places the material's start
 * and end on a pixels-per-second scale taken from the row width and the project duration. onDraw
 * lets the streamer paint and adds a frame when the row is selected. Touches follow one sequence:
 * down pauses playback, movement past the slop becomes a drag, and up either ends the drag or
 * selects and seeks. Source slides run on the DisposeTack when one is set, then return to the main
 * thread.
 */
package mobi.alriro.collagequick.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import util.DensityUtils;

import mobi.alriro.collagequick.activity.BaseProjectX;

/**
 * A timeline row of the cut screens: the material's strip laid over the project's whole length
 * (the row's width), as the screen's play marker is. A tap selects the row and seeks there; a
 * drag on the selected row slides the material's source window (which part of the video or music
 * plays) and seeks to the material's start.
 */
public abstract class TrackCutView<V> extends View {

    /** What the row reports to its screen. */
    public interface TracksListener<V> {
        void onPausePlay();

        void seekPlayTime(long time, boolean scroll);

        void selected(V me);

        void startScrolling();

        void endScrolling();

        void updateTracksVisible(boolean show);
    }

    protected BaseProjectX projectX;
    protected BaseMaterial material;
    protected TrackStreamer streamer;
    protected TracksListener<V> listener;
    protected DisposeTack disposeTack;
    protected boolean selected;
    /** Whether a drag slides the source window (on while selected, off while playing). */
    protected boolean scrollStartTime;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frameRect = new RectF();
    /**
     * A drag only begins once the finger moves more than 4 dp from the down point, so small
     * wobbles still count as a tap.
     */
    private final int touchSlop;
    /**
     * downX anchors the slop test, and lastX holds the previous move's x, so each move slides the
     * source only by the step since the last event.
     */
    private float downX, lastX;
    private boolean moved;

    /**
     * The streamer can request redraws from any thread: postInvalidate may be called off the main
     * thread.
     */
    protected final TrackStreamer.AnimRepeater repeater = new TrackStreamer.AnimRepeater() {
        @Override
        public void invalidate() {
            postInvalidate();
        }

        @Override
        public void runInMainAndRepaint(Runnable runnable) {
            // The streamer's work runs on the main thread first, so the redraw that follows
            // already sees its result.
            post(() -> {
                runnable.run();
                TrackCutView.this.invalidate();
            });
        }

        @Override
        public void thumbnailUpdate() {
            postInvalidate();
        }
    };

    public TrackCutView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(DensityUtils.dip2px(context, 2f));
        touchSlop = DensityUtils.dip2px(context, 4f);
    }

    /** Shows the material's strip drawn by the streamer. */
    protected void setUpTracks(BaseProjectX projectX, BaseMaterial material, TrackStreamer streamer) {
        // No geometry is set here; the strip is placed by layoutTrack, called from onSizeChanged
        // or by the subclass.
        this.projectX = projectX;
        this.material = material;
        this.streamer = streamer;
        streamer.setPart(material);
        streamer.setAnimRepeater(repeater);
    }

    public TrackStreamer getTrackStreamer() {
        return streamer;
    }

    public void setDisposeTack(DisposeTack disposeTack) {
        this.disposeTack = disposeTack;
    }

    public void setTracksListener(TracksListener<V> listener) {
        this.listener = listener;
    }

    public void setSelectChoose(boolean selected) {
        this.selected = selected;
        // Selecting a row arms dragging and deselecting it disarms dragging; setScrollStartTime
        // can switch dragging off while the row stays selected.
        this.scrollStartTime = selected;
        invalidate();
    }

    public void setScrollStartTime(boolean scrollStartTime) {
        this.scrollStartTime = scrollStartTime;
    }

    /** Lays the strip out again for a new project length. */
    public void onUpdatedTotalTime() {
        layoutTrack();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutTrack();
    }

    private double pxPerSecond() {
        long duration = projectX == null ? 0 : projectX.getDuration();
        // Width over duration in seconds: a 1000 px row for a 20000 ms project gives 50 px a
        // second. With no project or no length the result is 0, and callers treat that as not laid
        // out.
        return duration <= 0 ? 0 : getWidth() / (duration / 1000d);
    }

    protected void layoutTrack() {
        double scale = pxPerSecond();
        if (streamer == null || scale <= 0) {
            return;
        }
        int thumbHeight = MaterialTracks.getTracksThumbHeight();
        float top = (getHeight() - thumbHeight) / 2f;
        streamer.setPxTimeScale((float) scale);
        streamer.setTrackHeight(thumbHeight);
        streamer.setVisibleRange(0, getWidth());
        // At 50 px a second, a material from 4000 to 10000 ms spans 200 to 500 px, vertically
        // centred at the thumbnail height.
        streamer.update(new RectF((float) (material.getStartTime() / 1000d * scale), top,
                (float) (material.getEndTime() / 1000d * scale), top + thumbHeight));
        if (listener != null) {
            listener.updateTracksVisible(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (streamer == null) {
            return;
        }
        streamer.draw(canvas);
        if (selected) {
            frameRect.set(streamer.getLeftValue(), streamer.getDrawRect().top, streamer.getRightValue(), streamer.getDrawRect().bottom);
            canvas.drawRect(frameRect, framePaint);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                moved = false;
                if (listener != null) {
                    listener.onPausePlay();
                }
                // Claiming the down event is what delivers the moves and the up that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, the gesture stays a drag until up; the screen is told only
                // once, at that moment.
                if (!moved && Math.abs(x - downX) > touchSlop) {
                    moved = true;
                    if (listener != null) {
                        listener.startScrolling();
                        listener.updateTracksVisible(false);
                    }
                }
                // Only a selected, armed row moves its source. For example, 25 px to the right at
                // 50 px a second gives dt = -500 ms.
                if (moved && selected && scrollStartTime && pxPerSecond() > 0) {
                    // Dragging right shows earlier source, as if pulling the film along.
                    slideSource((long) (-(x - lastX) / pxPerSecond() * 1000));
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener == null) {
                    return true;
                }
                if (moved) {
                    listener.endScrolling();
                    listener.updateTracksVisible(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.selected((V) this);
                    double scale = pxPerSecond();
                    if (scale > 0) {
                        listener.seekPlayTime((long) (x / scale * 1000), false);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the played source window by dt ms, inside the source's length. */
    private void slideSource(long dt) {
        MediaPart part = material.getMediaPart();
        if (part == null || dt == 0) {
            return;
        }
        // The window is computed inside the runnable from the part's current values, so queued
        // slides each build on the one before.
        Runnable slide = () -> {
            long length = part.getMediaEnd() - part.getMediaStart();
            long sourceDuration = part.getMediaData() == null ? 0 : part.getMediaData().getDuration();
            long start = Math.max(0, part.getMediaStart() + dt);
            // The row plays only as much of the window as the material lasts; that part stays in the source.
            long played = Math.min(length, material.getDuration());
            if (sourceDuration > 0) {
                // With a source of 10000 ms, a window of 2000 to 6000, a material 3000 ms long and
                // dt = 7000, start 9000 is held to 7000 and the length to 3000, giving a window of
                // 7000 to 10000.
                start = Math.min(start, Math.max(0, sourceDuration - played));
                length = Math.min(length, sourceDuration - start);
            }
            part.setTimeRange(start, start + length);
            // Redrawing and seeking go back to the main thread, because the slide may have run on
            // the DisposeTack's thread.
            post(() -> {
                onSourceChanged(part);
                if (listener != null) {
                    listener.seekPlayTime(material.getStartTime(), true);
                }
                invalidate();
            });
        };
        if (disposeTack != null) {
            disposeTack.execute(slide);
        } else {
            slide.run();
        }
    }

    /** The source window changed; the strip follows. */
    protected void onSourceChanged(MediaPart part) {
    }
}
