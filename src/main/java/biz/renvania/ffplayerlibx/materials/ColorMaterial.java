/*
 * A solid colour background built from a colour string such as "#FF8000". The string is parsed
 * into 0–255 channels and 0–1 floats, which getFRed, getFGreen and getFBlur expose, and the
 * material is flagged infinite in the constructor. A clone reparses the string, while a memento
 * copies every derived value as it is.
 */
package biz.renvania.ffplayerlibx.materials;

import android.graphics.Color;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.ColorMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 颜色背景
 */

public class ColorMaterial extends BaseMaterial {

    /**
     * Integer channels from 0 to 255 taken from the parsed colour; color holds the packed ARGB
     * int.
     */
    private int red, green, blue;
    private int color;
    private String colorStr;

    /**
     * Each float is its channel divided by 255, and fBlur holds the blue channel. Example:
     * "#FF8000" gives 1.0, about 0.502 and 0.0.
     */
    private float fRed;
    private float fGreen;
    private float fBlur;
    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised string. In that case
     * colorStr has already been set but no other field has.
     */
    public ColorMaterial(String color) {
        colorStr = color;
        this.color = Color.parseColor(color);
        red = Color.red(this.color);
        green = Color.green(this.color);
        blue = Color.blue(this.color);
        fRed = red / 255f;
        fGreen = green / 255f;
        fBlur = blue / 255f;
        setInfinite(true);
    }

    public float getFBlur() {
        return fBlur;
    }

    public float getFGreen() {
        return fGreen;
    }

    public float getFRed() {
        return fRed;
    }

    /**
     * The only method that re-derives every field from a string. The single-field setters below
     * change one field and leave the others as they are.
     */
    public void setColorStrParsed(String colorStr) {
        this.colorStr = colorStr;
        this.color = Color.parseColor(colorStr);
        red = Color.red(this.color);
        green = Color.green(this.color);
        blue = Color.blue(this.color);

        fRed = red / 255f;
        fGreen = green / 255f;
        fBlur = blue / 255f;
    }

    @Override
    protected void onIniMaterial() {

    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    /**
     * The clone is rebuilt from colorStr alone, so its channels and floats come from parsing that
     * string.
     */
    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new ColorMaterial(colorStr);
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new ColorMaterialMeo();
    }

    /**
     * Does nothing, so visitors never get a callback for this material.
     */
    @Override
    protected void onAcceptAction(MaterialVisitor2 videoMaterialActions) {

    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        if(!(materialPartMeo instanceof ColorMaterialMeo)){
            return ;
        }

        ColorMaterialMeo colorMaterialMeo = (ColorMaterialMeo) materialPartMeo;

        colorMaterialMeo.setRed(red);
        colorMaterialMeo.setGreen(green);
        colorMaterialMeo.setBlue(blue);

        colorMaterialMeo.setColor(color);
        colorMaterialMeo.setColorStr(colorStr);

        colorMaterialMeo.setfBlur(fBlur);
        colorMaterialMeo.setfGreen(fGreen);
        colorMaterialMeo.setfRed(fRed);
    }

    /**
     * Restores each stored field through the plain setters without parsing, so every value matches
     * the memento exactly.
     */
    @Override
    protected void onRestoreFromMemento(MaterialPartMeo partMeo) {
        super.onRestoreFromMemento(partMeo);

        if(!(partMeo instanceof ColorMaterialMeo)){
            return ;
        }

        ColorMaterialMeo colorMaterialMeo = (ColorMaterialMeo) partMeo;

        setBlue(colorMaterialMeo.getBlue());
        setRed(colorMaterialMeo.getRed());
        setGreen(colorMaterialMeo.getGreen());
        setColor(colorMaterialMeo.getColor());
        setColorStr(colorMaterialMeo.getColorStr());

        setFBlur(colorMaterialMeo.getfBlur());
        setFGreen(colorMaterialMeo.getfGreen());
        setFRed(colorMaterialMeo.getfRed());

    }



    @Override
    protected void onRelease() {
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setFBlur(float fBlur) {
        this.fBlur = fBlur;
    }

    public void setFGreen(float fGreen) {
        this.fGreen = fGreen;
    }

    public void setFRed(float fRed) {
        this.fRed = fRed;
    }
}
