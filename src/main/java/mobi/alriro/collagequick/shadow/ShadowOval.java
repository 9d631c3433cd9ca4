package mobi.alriro.collagequick.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Shadow of an oval (a circle when the bounds are square), drawn like ShadowRect.
 */
public class ShadowOval extends ShadowRect {

    @Override
    protected void drawLayer(Canvas canvas, float offsetY, Paint paint) {
        canvas.save();
        canvas.translate(0, offsetY);
        canvas.drawOval(rect, paint);
        canvas.restore();
    }
}
