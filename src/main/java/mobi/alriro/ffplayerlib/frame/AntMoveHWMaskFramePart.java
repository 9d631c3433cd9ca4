package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * Halloween frame with a line of black ants marching round the border.
 */
public class AntMoveHWMaskFramePart extends HWMaskFramePart {

    public AntMoveHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFF000000);
    }

    // How fast the ants march, in dp per second.
    private static final float SPEED = 40f;

    @Override
    protected void drawFigures(Canvas canvas, int w, int h, long time) {
        float in = dp(6);
        float step = dp(20);
        float r = dp(3);
        float top = w - 2 * in;
        float side = h - 2 * in;
        // an ant every step along the border line, the whole line shifted with time
        float shift = (dp(SPEED) * time / 1000f) % step;
        for (float d = shift; d < 2 * (top + side); d += step) {
            float x;
            float y;
            if (d < top) {
                x = in + d;
                y = in;
            } else if (d < top + side) {
                x = w - in;
                y = in + d - top;
            } else if (d < 2 * top + side) {
                x = w - in - (d - top - side);
                y = h - in;
            } else {
                x = in;
                y = h - in - (d - 2 * top - side);
            }
            canvas.drawCircle(x, y, r, figurePaint);
        }
    }
}
