package mobi.alriro.animtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * A text that draws itself at a play time: its layer styles under it, then the letters. A preset
 * is a subclass that decides how far each letter is shown at a time (see charProgress). Presets
 * are made by class (a public no-argument constructor).
 */
public abstract class AnimText {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String text = "";
    /** Length of the animation in milliseconds. */
    protected long duration = 1000;
    private final List<StandardTextLayerStyle> styleChars = new ArrayList<>();

    protected AnimText() {
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(48);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /** The letters' paint, for a renderer that sets shadow, outline and line styles on it. */
    public Paint getPaint() {
        return paint;
    }

    public void addStyleChar(StandardTextLayerStyle style) {
        styleChars.add(style);
    }

    /** Replaces the layer at index; an index outside the list is ignored. */
    public void updateStyleChar(int index, StandardTextLayerStyle style) {
        if (index >= 0 && index < styleChars.size()) {
            styleChars.set(index, style);
        }
    }

    public void clearTextLayer() {
        styleChars.clear();
    }

    /** Width of the whole text in pixels. */
    public float getTextWidth() {
        return paint.measureText(text);
    }

    /**
     * How far letter index of count is shown at time (0 hidden, 1 fully), time running from 0 to
     * duration.
     */
    protected abstract float charProgress(int index, int count, long time);

    /** Draws the text with its baseline-left corner at (x, y) as it looks at time. */
    public void draw(Canvas canvas, float x, float y, long time) {
        for (StandardTextLayerStyle style : styleChars) {
            Paint layer = new Paint(paint);
            layer.setColor(style.getColor());
            if (style.getStrokeWidth() > 0) {
                layer.setStyle(Paint.Style.STROKE);
                layer.setStrokeWidth(style.getStrokeWidth());
            }
            drawChars(canvas, layer, x + style.getOffsetX(), y + style.getOffsetY(), time);
        }
        drawChars(canvas, paint, x, y, time);
    }

    private void drawChars(Canvas canvas, Paint p, float x, float y, long time) {
        int alpha = p.getAlpha();
        int count = text.length();
        for (int i = 0; i < count; i++) {
            String c = text.substring(i, i + 1);
            float progress = Math.max(0f, Math.min(1f, charProgress(i, count, time)));
            if (progress > 0f) {
                p.setAlpha((int) (alpha * progress));
                canvas.drawText(c, x, y, p);
            }
            x += p.measureText(c);
        }
        p.setAlpha(alpha);
    }
}
