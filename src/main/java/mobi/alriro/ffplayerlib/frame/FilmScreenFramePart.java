package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Film strip: black bands at the top and bottom with sprocket holes that run sideways as the
 * film plays.
 */
public class FilmScreenFramePart extends FramePart {

    // How fast the holes run, in dp per second.
    private static final float SPEED = 60f;

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FilmScreenFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight);
        bandPaint.setColor(Color.BLACK);
        holePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas, long time) {
        int w = width(canvas);
        int h = height(canvas);
        float band = dp(24);
        float hole = dp(10);
        float step = dp(24);
        canvas.drawRect(0, 0, w, band, bandPaint);
        canvas.drawRect(0, h - band, w, h, bandPaint);
        float shift = (dp(SPEED) * time / 1000f) % step;
        float top = (band - hole) / 2f;
        float corner = dp(2);
        for (float x = shift - step; x < w; x += step) {
            canvas.drawRoundRect(x, top, x + hole, top + hole, corner, corner, holePaint);
            canvas.drawRoundRect(x, h - band + top, x + hole, h - band + top + hole, corner, corner, holePaint);
        }
    }
}
