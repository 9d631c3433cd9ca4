package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A frame drawn as plain shapes: a solid border in one colour round the canvas, and a small figure
 * in each corner (the holiday frames; nothing is loaded).
 */
abstract class BorderFramePart extends FramePart {

    protected final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint figurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BorderFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight,
                    int borderColor, int figureColor) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        figurePaint.setColor(figureColor);
    }

    @Override
    protected void onDraw(Canvas canvas, long time) {
        int w = width(canvas);
        int h = height(canvas);
        float border = dp(12);
        borderPaint.setStrokeWidth(border);
        canvas.drawRect(border / 2f, border / 2f, w - border / 2f, h - border / 2f, borderPaint);
        drawFigures(canvas, w, h, time);
    }

    // Puts a figure in each corner, just inside the border.
    protected void drawFigures(Canvas canvas, int w, int h, long time) {
        float size = dp(36);
        float in = dp(12) + size / 2f;
        drawFigure(canvas, in, in, size, time);
        drawFigure(canvas, w - in, in, size, time);
        drawFigure(canvas, in, h - in, size, time);
        drawFigure(canvas, w - in, h - in, size, time);
    }

    // Draws one figure centred on (cx, cy), size across; none by default.
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
    }
}
