/*
 * Draws the outline of the selected sticker with a round button on three corners, and maps a touch
 * point to one of those buttons. Both draw and hitButton read the corners from getCanvasCorners,
 * ordered as x,y pairs top left, top right, bottom right, bottom left. The buttons therefore
 * follow the sticker as it is moved, scaled and rotated. Sizes scale with the display density
 * passed in. isPicture is only stored and read back here.
 */
package mobi.alriro.lib.sticker.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import mobi.alriro.lib.sticker.core.StickerRenderable;

/**
 * The frame drawn around the selected sticker, with three round buttons on its corners: delete
 * (top left), copy (top right) and scale/rotate (bottom right). hitButton tells which one a touch
 * falls on.
 */
public class TransformPanel {
    /**
     * These codes are returned by hitButton; BUTTON_NONE means the touch missed every button.
     */
    public static final int BUTTON_NONE = 0;
    public static final int BUTTON_DELETE = 1;
    public static final int BUTTON_COPY = 2;
    public static final int BUTTON_SCALE = 3;

    private final float buttonRadius;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isPicture = true;

    public TransformPanel(float density) {
        // For example, density 3 gives a 36 px button radius.
        buttonRadius = 12 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setColor(Color.WHITE);
        buttonPaint.setColor(0xffff4f79);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    /** Whether the selected sticker is a picture (true) or text (false). */
    public void setPicture(boolean picture) {
        isPicture = picture;
    }

    public boolean isPicture() {
        return isPicture;
    }

    public void draw(Canvas canvas, StickerRenderable renderable) {
        float[] p = renderable.getCanvasCorners();
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        frame.lineTo(p[2], p[3]);
        frame.lineTo(p[4], p[5]);
        frame.lineTo(p[6], p[7]);
        frame.close();
        canvas.drawPath(frame, linePaint);
        // r is half the button radius and is the half size of each white mark: a cross on delete,
        // a small square on copy and a ring on scale.
        float r = buttonRadius / 2;
        canvas.drawCircle(p[0], p[1], buttonRadius, buttonPaint);
        canvas.drawLine(p[0] - r, p[1] - r, p[0] + r, p[1] + r, markPaint);
        canvas.drawLine(p[0] - r, p[1] + r, p[0] + r, p[1] - r, markPaint);
        canvas.drawCircle(p[2], p[3], buttonRadius, buttonPaint);
        // The copy square runs from -r to +0.6r around the corner, so it sits slightly up and to
        // the left of centre.
        canvas.drawRect(p[2] - r, p[3] - r, p[2] + r * 0.6f, p[3] + r * 0.6f, markPaint);
        canvas.drawCircle(p[4], p[5], buttonRadius, buttonPaint);
        canvas.drawCircle(p[4], p[5], r, markPaint);
    }

    public int hitButton(StickerRenderable renderable, float x, float y) {
        float[] p = renderable.getCanvasCorners();
        // The touch area reaches 1.5 times the drawn radius. For example, at density 2 the radius
        // is 24 px and a touch counts within 36 px of the corner.
        float reach = buttonRadius * 1.5f;
        // Buttons are tested in the order delete, copy, scale. When a small sticker makes their
        // touch areas overlap, the earlier button wins.
        if (Math.hypot(x - p[0], y - p[1]) <= reach) {
            return BUTTON_DELETE;
        }
        if (Math.hypot(x - p[2], y - p[3]) <= reach) {
            return BUTTON_COPY;
        }
        if (Math.hypot(x - p[4], y - p[5]) <= reach) {
            return BUTTON_SCALE;
        }
        return BUTTON_NONE;
    }
}
