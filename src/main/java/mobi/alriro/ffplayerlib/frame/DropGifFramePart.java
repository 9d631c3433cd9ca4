package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.content.Context;
import android.graphics.RectF;

/**
 * An animated WebP frame that drops in from above over its first second, then stays in place.
 */
public class DropGifFramePart extends GifFramePart {

    // How long the drop takes, in ms.
    private static final long DROP_TIME = 1000;

    public DropGifFramePart(int densityDpi, Context context, String path, long startTime, long endTime,
                            int viewWidth, int viewHeight) {
        super(densityDpi, context, path, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas, long time) {
        int w = width(canvas);
        int h = height(canvas);
        float t = Math.min(1f, time / (float) DROP_TIME);
        // ease out: fast at first, settling at the end
        float top = -h * (1f - t) * (1f - t);
        drawFrame(canvas, frameAt(time), new RectF(0, top, w, top + h));
    }
}
