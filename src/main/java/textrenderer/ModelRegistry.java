package textrenderer;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.materials.TextMaterial;

/**
 * The curved-text renderer: a text material whose curve value is not 0 draws each line along a
 * circular arc through the line's middle, the curve value being the arc's angle in degrees
 * (positive bends the line up, negative down). Everything else is as in AnimTextStyleRenderer;
 * the letters are drawn whole, not letter by letter.
 */
public class ModelRegistry extends AnimTextStyleRenderer {

    private final Path path = new Path();
    private final RectF oval = new RectF();

    public ModelRegistry(TextMaterial material) {
        super(material);
    }

    @Override
    protected void drawLine(Canvas canvas, String line, float x, float y, float width) {
        float sweep = material.getCurveValue();
        if (sweep == 0 || width <= 0) {
            super.drawLine(canvas, line, x, y, width);
            return;
        }
        // The arc is as long as the line, so the text fills it from end to end.
        float radius = (float) (width / Math.toRadians(Math.abs(sweep)));
        float cx = x + width / 2;
        path.reset();
        if (sweep > 0) {
            // Centre below the line: the arc runs over the top, left to right.
            oval.set(cx - radius, y, cx + radius, y + 2 * radius);
            path.addArc(oval, 270 - sweep / 2, sweep);
        } else {
            // Centre above the line: the arc runs under it, left to right.
            oval.set(cx - radius, y - 2 * radius, cx + radius, y);
            path.addArc(oval, 90 - sweep / 2, sweep);
        }
        if (drawsBorder()) {
            canvas.drawTextOnPath(line, path, 0, 0, getBorderPaint());
        }
        canvas.drawTextOnPath(line, path, 0, 0, getTextPaint());
    }

    @Override
    public ModelRegistry copy(TextMaterial material) {
        ModelRegistry copy = new ModelRegistry(material);
        copyTo(copy);
        return copy;
    }
}
