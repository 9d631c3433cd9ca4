package mobi.alriro.collagequick.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * A border colour of the border panel: its swatch icon and label come from WBRes, the colour
 * itself is applied to the frame lines.
 */
public class ColorRes extends WBRes {

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
