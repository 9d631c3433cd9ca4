/*
 * Draws a still skull in each Halloween border corner, at the centre and 36 dp size the parent
 * passes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Halloween frame with a white skull in each corner.
 */
public class SkullHWMaskFramePart extends HWMaskFramePart {

    public SkullHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFFFFFFFF);
    }

    private final Paint eyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
        float r = size / 2f;
        canvas.drawCircle(cx, cy - r / 6f, r * 0.75f, figurePaint);
        canvas.drawRect(cx - r / 3f, cy + r / 3f, cx + r / 3f, cy + r * 0.8f, figurePaint);
        // The eyes use a separate paint, so figurePaint keeps the figure colour; they sit on the
        // head circle's centre line.
        eyePaint.setColor(0xFF000000);
        canvas.drawCircle(cx - r / 3f, cy - r / 6f, r / 6f, eyePaint);
        canvas.drawCircle(cx + r / 3f, cy - r / 6f, r / 6f, eyePaint);
    }
}
