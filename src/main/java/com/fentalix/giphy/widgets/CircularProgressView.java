/*
 * Draws a 270-degree stroked arc and spins it. Each onDraw, while the view is visible, moves the
 * start angle on and asks for another frame, so the animation drives itself and halts once the
 * view is hidden.
 */
package com.fentalix.giphy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinning arc the GIPHY screen shows while a search loads.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.rgb(0x6A, 0x5A, 0xCD));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the arc by the stroke width so its edge is not cut off at the view's bounds.
        float pad = paint.getStrokeWidth();
        canvas.drawArc(pad, pad, getWidth() - pad, getHeight() - pad, angle, 270f, false, paint);
        if (getVisibility() == VISIBLE) {
            // Turns 8 degrees per frame; the modulo keeps the angle within 0 to 360, so 356
            // becomes 4.
            angle = (angle + 8f) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
