package mobi.alriro.animtext.resources;

import mobi.alriro.lib.resource.WBRes;

/**
 * One entry of the text colour list: a plain colour, a blurred picture (shown by its icon) or
 * none.
 */
public class TextColorRes extends WBRes {

    public enum ColorType {
        NONE, COLOR, BLUR
    }

    private ColorType colorType = ColorType.COLOR;
    private int color;

    public ColorType getColorType() {
        return colorType;
    }

    public void setColorType(ColorType colorType) {
        this.colorType = colorType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
