package mobi.alriro.collagequick.shadow;

import android.graphics.Canvas;

/**
 * A drop shadow of one shape: setParameter gives the depth settings and the shape's bounds (or
 * offset, for paths), onDraw paints the two shadow layers (a near, sharp one and a far, soft one).
 */
public interface Shadow {
    void setParameter(ZDepthParam param, int left, int top, int right, int bottom);

    void onDraw(Canvas canvas);
}
