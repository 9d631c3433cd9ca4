package mobi.alriro.animtext;

import java.io.Serializable;

/**
 * One extra layer of a text, drawn under the letters: a copy of the text in its own colour,
 * moved by an offset and optionally outlined. This plain form is what a saved draft keeps.
 */
public class TextLayerStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int color = 0xFF000000;
    protected float offsetX;
    protected float offsetY;
    /** Outline width in pixels; 0 fills the letters. */
    protected float strokeWidth;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
