/*
 * Stores a colour material's values in three forms: separate int channels, a packed int colour
 * with its colour string, and float red, green and blur values. Only the colour string is used to
 * rebuild the material.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a colour material: RGB, colour int and name, and the float channels with blur.
 */
public class ColorMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    private int red;
    private int green;
    private int blue;
    private int color;
    private String colorStr;
    private float fRed;
    private float fGreen;
    private float fBlur;

    /**
     * Only colorStr goes into the new material, so a memento whose colorStr was never set hands
     * null to the constructor; the int and float fields are not used in this call.
     */
    @Override
    public BaseMaterial instanceMaterialObject() {
        return new ColorMaterial(colorStr);
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getColorStr() {
        return colorStr;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    /**
     * The lowercase f after get and set follows the field names fRed, fGreen and fBlur; renaming
     * these accessors means changing every caller.
     */
    public float getfRed() {
        return fRed;
    }

    public void setfRed(float fRed) {
        this.fRed = fRed;
    }

    public float getfGreen() {
        return fGreen;
    }

    public void setfGreen(float fGreen) {
        this.fGreen = fGreen;
    }

    public float getfBlur() {
        return fBlur;
    }

    public void setfBlur(float fBlur) {
        this.fBlur = fBlur;
    }
}
