/*
 * Draws a bat in each corner of the Halloween border; the parent strokes the border, then calls
 * drawFigure per corner with a 36 dp size, ignoring time.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Halloween frame with a black bat in each corner.
 */
public class BatHWMaskFramePart extends HWMaskFramePart {

    public BatHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFF000000);
    }

    @Override
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
        float r = size / 2f;
        // Closed wing outline, filled by figurePaint: with size 36, r is 18, so the tips sit at cx
        // ± 18, 6 above centre.
        Path wings = new Path();
        wings.moveTo(cx - r, cy - r / 3f);
        wings.lineTo(cx, cy);
        wings.lineTo(cx + r, cy - r / 3f);
        wings.lineTo(cx + r / 2f, cy + r / 3f);
        wings.lineTo(cx, cy + r / 6f);
        wings.lineTo(cx - r / 2f, cy + r / 3f);
        wings.close();
        canvas.drawPath(wings, figurePaint);
        canvas.drawCircle(cx, cy, r / 4f, figurePaint);
    }
}
