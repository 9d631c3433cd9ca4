package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An animated WebP love frame that beats like a heart: it swells a little about the centre once a
 * second.
 */
public class LoveFramePart extends GifFramePart {

    // One beat, in ms.
    private static final long BEAT_TIME = 1000;

    public LoveFramePart(int densityDpi, Context context, String path, long startTime, long endTime,
                         int viewWidth, int viewHeight) {
        super(densityDpi, context, path, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas, long time) {
        int w = width(canvas);
        int h = height(canvas);
        float phase = (time % BEAT_TIME) / (float) BEAT_TIME;
        float scale = 1f + 0.05f * (float) Math.sin(Math.PI * phase);
        float dx = w * (scale - 1f) / 2f;
        float dy = h * (scale - 1f) / 2f;
        drawFrame(canvas, frameAt(time), new RectF(-dx, -dy, w + dx, h + dy));
    }
}
