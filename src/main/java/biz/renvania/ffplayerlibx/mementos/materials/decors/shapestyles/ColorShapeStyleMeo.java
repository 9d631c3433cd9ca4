/*
 * Keeps a colour shape style's border settings as three ints and rebuilds an empty ColorShapeStyle
 * on restore. The style's id and media rects come from the base memento.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles;

import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.ColorShapeStyle;

/**
 * Saved state of a colour shape style: its border colour, width and corner round.
 */
public class ColorShapeStyleMeo extends BaseShapeStyleMeo {
    private static final long serialVersionUID = 1L;

    /**
     * All three values start at 0 when never set, and no range is checked here.
     */
    private int borderColor;
    private int borderWidth;
    private int borderRound;

    @Override
    public BaseShapeStyle instanceShapeStyle() {
        // The fresh style holds none of these border values until they are copied into it.
        return new ColorShapeStyle();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderRound() {
        return borderRound;
    }

    public void setBorderRound(int borderRound) {
        this.borderRound = borderRound;
    }
}
