package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * Closing screen, second kind: black bars slide in from the left and right until they meet in the
 * middle at the part's end.
 */
public class Close2ScreenFramePart extends CloseScreenFramePart {

    public Close2ScreenFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas, long time) {
        int w = width(canvas);
        int h = height(canvas);
        float bar = w * covered(time) / 2f;
        canvas.drawRect(0, 0, bar, h, barPaint);
        canvas.drawRect(w - bar, 0, w, h, barPaint);
    }
}
