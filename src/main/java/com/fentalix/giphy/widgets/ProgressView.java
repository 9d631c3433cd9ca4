/*
 * Draws a gray track across the whole view and, over it, a filled part whose width is the percent
 * given to updateProgress; values outside 0 to 100 are clamped before the redraw.
 */
package com.fentalix.giphy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar showing a download's percent done.
 */
public class ProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the percent done (0-100) and redraws. */
    public void updateProgress(int progress) {
        // With the clamping, 150 draws a full bar and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0x6A, 0x5A, 0xCD));
        // Float division keeps partial pixels: at 37 percent on a 200-pixel view the fill ends at
        // 74.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
