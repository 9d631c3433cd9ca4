package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * Halloween frame with a white ghost in each corner, floating up and down.
 */
public class GhostHWMaskFramePart extends HWMaskFramePart {

    public GhostHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xEEFFFFFF);
    }

    // One float up and down, in ms.
    private static final long FLOAT_TIME = 2000;

    @Override
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
        float r = size / 2f;
        float y = cy + (float) Math.sin(2 * Math.PI * (time % FLOAT_TIME) / FLOAT_TIME) * r / 4f;
        canvas.drawCircle(cx, y - r / 4f, r / 2f, figurePaint);
        canvas.drawRect(cx - r / 2f, y - r / 4f, cx + r / 2f, y + r * 0.7f, figurePaint);
    }
}
