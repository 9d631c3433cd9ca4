/*
 * Base for widgets painted inside a track streamer: update copies the given bounds into
 * drawPartRect and then calls onUpdate, so subclasses can read the new bounds there. draw renders
 * the widget onto a canvas.
 */
package mobi.alriro.collagequick.tracks.widgets;

import android.graphics.Canvas;
import android.graphics.RectF;

import mobi.alriro.collagequick.tracks.TrackStreamer;

public abstract class StreamerWidget {

    protected TrackStreamer streamer;
    protected RectF drawPartRect;

    public StreamerWidget(TrackStreamer streamer) {
        this.streamer = streamer;
        drawPartRect = new RectF();
    }

    public void update(RectF drawRect) {
        this.drawPartRect.set(drawRect);
        onUpdate();
    };

    protected abstract void onUpdate();

    public abstract void draw(Canvas canvas);

    /**
     * Does nothing by default; subclasses that paint with an alpha override it.
     */
    public void setAlpha(int alpha) {

    }

}
