package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Closing screen: black bars slide in from the top and bottom over the part's span until they
 * meet in the middle at its end.
 */
public class CloseScreenFramePart extends FramePart {

    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CloseScreenFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight);
        barPaint.setColor(Color.BLACK);
    }

    // How much of the screen the bars cover (0..1) at time ms into the part.
    protected float covered(long time) {
        return progress(time);
    }

    @Override
    protected void onDraw(Canvas canvas, long time) {
        int w = width(canvas);
        int h = height(canvas);
        float bar = h * covered(time) / 2f;
        canvas.drawRect(0, 0, w, bar, barPaint);
        canvas.drawRect(0, h - bar, w, h, barPaint);
    }
}
