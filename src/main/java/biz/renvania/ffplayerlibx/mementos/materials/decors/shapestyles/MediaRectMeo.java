/*
 * Records one media rect of a shape style as plain arrays, names and an enum, with no logic beyond
 * storing and returning them. The three transform arrays are written together through setTransform
 * but read back one at a time.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of one media rect of a shape style: its transform (three 3x3 matrices), its
 * location in the shape (left, top, right, bottom), and its blend and filter choices.
 */
public class MediaRectMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    /**
     * Array lengths are not checked here; every array is null until set and is kept by reference,
     * not copied.
     */
    private float[] transMatValues;
    private float[] scaleMatValues;
    private float[] rotateMatValues;
    private float[] location;
    /**
     * Blend and filter are saved by resource name, while blendMode is saved separately as an enum
     * value; the three are independent and start as null.
     */
    private String blendResName;
    private String filterResName;
    private GLBlendMode blendMode;

    /**
     * There is no setter for a single matrix, so a caller has to pass all three parts each time;
     * passing null for one clears it.
     */
    public void setTransform(float[] transMatValues, float[] scaleMatValues, float[] rotateMatValues) {
        this.transMatValues = transMatValues;
        this.scaleMatValues = scaleMatValues;
        this.rotateMatValues = rotateMatValues;
    }

    public float[] getTransMatValues() {
        return transMatValues;
    }

    public float[] getScaleMatValues() {
        return scaleMatValues;
    }

    public float[] getRotateMatValues() {
        return rotateMatValues;
    }

    public float[] getLocation() {
        return location;
    }

    public void setLocation(float[] location) {
        this.location = location;
    }

    public String getBlendResName() {
        return blendResName;
    }

    public void setBlendResName(String blendResName) {
        this.blendResName = blendResName;
    }

    public String getFilterResName() {
        return filterResName;
    }

    public void setFilterResName(String filterResName) {
        this.filterResName = filterResName;
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }
}
