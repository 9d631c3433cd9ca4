/*
 * Draws a stemmed pumpkin in each Halloween border corner; time is unused.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Halloween frame with an orange pumpkin in each corner.
 */
public class PumpkinHWMaskFramePart extends HWMaskFramePart {

    public PumpkinHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFFFF7518);
    }

    private final Paint stemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
        float r = size / 2f;
        // The body oval sits lower than centre (cy − 0.7 r to cy + 0.8 r), so the stem fits above
        // it, from cy − r to cy − 0.6 r.
        canvas.drawOval(cx - r, cy - r * 0.7f, cx + r, cy + r * 0.8f, figurePaint);
        stemPaint.setColor(0xFF2E7D32);
        canvas.drawRect(cx - r / 10f, cy - r, cx + r / 10f, cy - r * 0.6f, stemPaint);
    }
}
