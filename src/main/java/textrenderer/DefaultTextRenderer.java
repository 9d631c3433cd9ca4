package textrenderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.materials.TextMaterial;

/**
 * Draws a text material's label: the box under its letters over the whole shape, in the
 * background colour and alpha with round corners, as an outline (dashed or not) when a stroke
 * width is set, or the background bitmap when there is one. Nothing is drawn while the material
 * uses no background.
 */
public class DefaultTextRenderer extends TextRenderer {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public DefaultTextRenderer(TextMaterial material) {
        super(material);
        update();
    }

    @Override
    public void update() {
        bgPaint.setColor(material.getBgColor());
        bgPaint.setAlpha(material.getBgAlpha());
        int stroke = material.getBgStrokeWidth();
        bgPaint.setStyle(stroke > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
        bgPaint.setStrokeWidth(stroke);
        // Dashes as long as three stroke widths, with gaps of two.
        bgPaint.setPathEffect(stroke > 0 && material.isBgDash()
                ? new DashPathEffect(new float[]{stroke * 3f, stroke * 2f}, 0) : null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!material.isUseBackground()) {
            return;
        }
        // An outline is inset by half its width so that it stays inside the shape.
        float inset = bgPaint.getStyle() == Paint.Style.STROKE ? bgPaint.getStrokeWidth() / 2f : 0;
        rect.set(inset, inset, material.getShapeWidth() - inset, material.getShapeHeight() - inset);
        Bitmap bgBitmap = material.getBgBitmap();
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            canvas.drawBitmap(bgBitmap, null, rect, null);
            return;
        }
        float round = material.getBgRound();
        canvas.drawRoundRect(rect, round, round, bgPaint);
    }

    @Override
    public DefaultTextRenderer copy(TextMaterial material) {
        return new DefaultTextRenderer(material);
    }
}
