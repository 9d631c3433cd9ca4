/*
 * Draws a hat around each centre the base class passes in: a filled triangle crown over a wider
 * flat brim, both scaled from size and painted with figurePaint.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Halloween frame with a purple witch hat in each corner.
 */
public class WitchHWMaskFramePart extends HWMaskFramePart {

    public WitchHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFF6A1B9A);
    }

    @Override
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
        float r = size / 2f;
        Path hat = new Path();
        // For example, size 40 gives r 20: the crown runs from its tip at cy-20 to a base at cy+10
        // spanning cx±10, and the brim covers cx±20 from cy+10 to cy+14.
        hat.moveTo(cx, cy - r);
        hat.lineTo(cx + r / 2f, cy + r / 2f);
        hat.lineTo(cx - r / 2f, cy + r / 2f);
        hat.close();
        canvas.drawPath(hat, figurePaint);
        canvas.drawRect(cx - r, cy + r / 2f, cx + r, cy + r * 0.7f, figurePaint);
    }
}
