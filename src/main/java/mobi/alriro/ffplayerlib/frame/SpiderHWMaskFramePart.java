package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Halloween frame with a black spider in each corner.
 */
public class SpiderHWMaskFramePart extends HWMaskFramePart {

    public SpiderHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFF000000);
    }

    @Override
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
        drawSpider(canvas, cx, cy, size, figurePaint);
    }

    // A spider: a round body with four legs on each side.
    static void drawSpider(Canvas canvas, float cx, float cy, float size, Paint paint) {
        float r = size / 2f;
        paint.setStrokeWidth(size / 16f);
        for (int i = 0; i < 4; i++) {
            float dy = (i - 1.5f) * r / 3f;
            canvas.drawLine(cx, cy, cx - r, cy + dy * 1.5f, paint);
            canvas.drawLine(cx, cy, cx + r, cy + dy * 1.5f, paint);
        }
        canvas.drawCircle(cx, cy, r / 3f, paint);
    }
}
