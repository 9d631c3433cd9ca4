package mobi.alriro.collagequick.tracks;

import android.graphics.Canvas;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.tracks.widgets.StreamerWidget;

/**
 * One material's strip on a timeline: where it lies (its rect, from its times at pxTimeScale
 * pixels a second), which part of the row is on screen, and the widgets that paint it.
 */
public class TrackStreamer {

    protected BaseMaterial part;
    protected final List<StreamerWidget> widgets = new ArrayList<>();
    protected final RectF drawRect = new RectF();
    protected AnimRepeater animRepeater;
    protected float pxTimeScale = 1;
    protected float trackHeight;
    protected float visibleStart;
    protected float visibleEnd = Float.MAX_VALUE;
    protected boolean visible = true;

    /** Asks the view showing the track to repaint, or to run something then repaint. */
    public interface AnimRepeater {
        void invalidate();

        void runInMainAndRepaint(Runnable runnable);

        void thumbnailUpdate();
    }

    public void setPart(BaseMaterial part) {
        this.part = part;
    }

    public BaseMaterial getPart() {
        return part;
    }

    public List<StreamerWidget> getWidgets() {
        return widgets;
    }

    public void addWidget(StreamerWidget widget) {
        widgets.add(widget);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The x range of the row that is on screen. */
    public void setVisibleRange(float start, float end) {
        visibleStart = start;
        visibleEnd = end;
    }

    public float getVisibleStart() {
        return visibleStart;
    }

    public float getVisibleEnd() {
        return visibleEnd;
    }

    public float getLeftValue() {
        return drawRect.left;
    }

    public float getRightValue() {
        return drawRect.right;
    }

    public float getTrackHeight() {
        return trackHeight;
    }

    public void setTrackHeight(float trackHeight) {
        this.trackHeight = trackHeight;
    }

    public float getPxTimeScale() {
        return pxTimeScale;
    }

    public void setPxTimeScale(float pxTimeScale) {
        this.pxTimeScale = pxTimeScale;
    }

    public AnimRepeater getAnimRepeater() {
        return animRepeater;
    }

    public void setAnimRepeater(AnimRepeater animRepeater) {
        this.animRepeater = animRepeater;
    }

    /** Places the track with its left edge at x and top at y (the second pair: where it goes). */
    public void postLocationData(float fromX, float fromY, float x, float y) {
        drawRect.offsetTo(x, y);
        update();
    }

    /** Recomputes the track's length from its material's duration and updates the widgets. */
    public void update() {
        float width = part == null ? 0 : (float) (part.getDuration() / 1000d * pxTimeScale);
        drawRect.set(drawRect.left, drawRect.top, drawRect.left + width, drawRect.top + trackHeight);
        update(drawRect);
    }

    /** Puts the track in the given rect and updates the widgets. */
    public void update(RectF rect) {
        if (rect != drawRect) {
            drawRect.set(rect);
        }
        for (StreamerWidget widget : widgets) {
            widget.update(drawRect);
        }
    }

    public RectF getDrawRect() {
        return drawRect;
    }

    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        for (StreamerWidget widget : widgets) {
            widget.draw(canvas);
        }
    }
}
