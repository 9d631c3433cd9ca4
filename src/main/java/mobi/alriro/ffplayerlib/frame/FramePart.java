package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * A frame decoration laid over the video for a stretch of play time (ms). CanvasFrameMaterial
 * keeps its times in step with the material and asks it to draw on the material's canvas for each
 * play time; outside [startTime, endTime] nothing is drawn.
 */
public abstract class FramePart {

    protected final int densityDpi;
    protected long startTime;
    protected long endTime;
    protected final int viewWidth;
    protected final int viewHeight;

    // The source the part was made from, kept so clones and mementos can rebuild it.
    private String path;

    public FramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        this.densityDpi = densityDpi;
        this.startTime = startTime;
        this.endTime = endTime;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    // Shifts the part's time span by offsetTime ms.
    public void move(long offsetTime) {
        startTime += offsetTime;
        endTime += offsetTime;
    }

    // Draws the decoration for play time playTime when it falls in the part's span.
    public void draw(Canvas canvas, long playTime) {
        if (playTime < startTime || playTime > endTime) {
            return;
        }
        onDraw(canvas, playTime - startTime);
    }

    // Fraction (0..1) of the part's span that has passed at time ms into the part.
    protected float progress(long time) {
        long duration = endTime - startTime;
        if (duration <= 0) {
            return 1f;
        }
        return Math.min(1f, Math.max(0f, time / (float) duration));
    }

    // Width drawn over: the canvas's, or the view's when the canvas has no size of its own.
    protected int width(Canvas canvas) {
        return canvas.getWidth() > 0 ? canvas.getWidth() : viewWidth;
    }

    protected int height(Canvas canvas) {
        return canvas.getHeight() > 0 ? canvas.getHeight() : viewHeight;
    }

    // Dp to canvas pixels at the part's density.
    protected float dp(float dp) {
        return dp * densityDpi / 160f;
    }

    // Draws the decoration; time is ms since the part's start.
    protected abstract void onDraw(Canvas canvas, long time);
}
