/*
 * Draws a bone in each corner of the Halloween border, in the figure colour given to the parent;
 * the shape is still, as time is unused.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * Halloween frame with a white bone in each corner.
 */
public class BoneHWMaskFramePart extends HWMaskFramePart {

    public BoneHWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFFFFFFFF);
    }

    @Override
    protected void drawFigure(Canvas canvas, float cx, float cy, float size, long time) {
        float r = size / 2f;
        float knob = r / 4f;
        // The shaft is 1.4 r wide and knob tall; each end gets two overlapping circles of radius
        // knob, e.g. r 18 gives knob 4.5 at cx ± 12.6.
        canvas.drawRect(cx - r * 0.7f, cy - knob / 2f, cx + r * 0.7f, cy + knob / 2f, figurePaint);
        canvas.drawCircle(cx - r * 0.7f, cy - knob / 2f, knob, figurePaint);
        canvas.drawCircle(cx - r * 0.7f, cy + knob / 2f, knob, figurePaint);
        canvas.drawCircle(cx + r * 0.7f, cy - knob / 2f, knob, figurePaint);
        canvas.drawCircle(cx + r * 0.7f, cy + knob / 2f, knob, figurePaint);
    }
}
