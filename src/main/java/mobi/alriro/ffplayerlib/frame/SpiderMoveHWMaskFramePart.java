package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * Halloween frame with spiders that climb down and up on their threads from the top edge.
 */
public class SpiderMoveHWMaskFramePart extends HWMaskFramePart {

    public SpiderMoveHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFF000000);
    }

    // One climb down and back, in ms.
    private static final long CLIMB_TIME = 3000;

    @Override
    protected void drawFigures(Canvas canvas, int w, int h, long time) {
        float size = dp(36);
        float phase = (time % CLIMB_TIME) / (float) CLIMB_TIME;
        float depth = (1f - (float) Math.cos(2 * Math.PI * phase)) / 2f * h / 3f;
        float[] xs = {w / 4f, w * 3f / 4f};
        for (float x : xs) {
            float y = dp(12) + size / 2f + depth;
            figurePaint.setStrokeWidth(dp(1));
            canvas.drawLine(x, 0, x, y, figurePaint);
            SpiderHWMaskFramePart.drawSpider(canvas, x, y, size, figurePaint);
        }
    }
}
