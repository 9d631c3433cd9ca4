package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Easter frame: a pastel pink border with an Easter egg in each corner.
 */
public class Easter02FramePart extends BorderFramePart {

    private final Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Easter02FramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        this(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFFF8BBD0, 0xFF81D4FA);
    }

    Easter02FramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight,
                      int borderColor, int eggColor) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, borderColor, eggColor);
        stripePaint.setColor(0xFFFFFFFF);
    }

    // An egg: an upright oval with a white band across it.
    @Override
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
        float r = size / 2f;
        canvas.drawOval(cx - r * 0.7f, cy - r, cx + r * 0.7f, cy + r, figurePaint);
        stripePaint.setStrokeWidth(r / 5f);
        canvas.drawLine(cx - r * 0.65f, cy, cx + r * 0.65f, cy, stripePaint);
    }
}
