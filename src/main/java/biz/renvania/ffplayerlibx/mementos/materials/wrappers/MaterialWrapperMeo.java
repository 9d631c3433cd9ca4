/*
 * Base memento for wrappers: it nests the memento of the wrapped content and keeps three matrix
 * arrays for the wrapper's own transform. Subclasses add their own fields and choose which
 * material instanceMaterialObject rebuilds.
 */
package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * Memento of a wrapper: the wrapper's own transform and the memento of the wrapped content.
 */
public abstract class MaterialWrapperMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    /**
     * Typed as MaterialPartMeo, so it may itself be a wrapper memento and wrappers can nest; null
     * until set.
     */
    private MaterialPartMeo contentMeo;
    /**
     * Kept apart from any transform saved inside contentMeo; each array is held by reference and
     * is null until set.
     */
    private float[] wrapperTransMatValues;
    private float[] wrapperScaleMatValues;
    private float[] wrapperRotateMatValues;

    public MaterialPartMeo getContentMeo() {
        return contentMeo;
    }

    public void setContentMeo(MaterialPartMeo contentMeo) {
        this.contentMeo = contentMeo;
    }

    public float[] getWrapperTransMatValues() {
        return wrapperTransMatValues;
    }

    public void setWrapperTransMatValues(float[] v) {
        wrapperTransMatValues = v;
    }

    public float[] getWrapperScaleMatValues() {
        return wrapperScaleMatValues;
    }

    public void setWrapperScaleMatValues(float[] v) {
        wrapperScaleMatValues = v;
    }

    public float[] getWrapperRotateMatValues() {
        return wrapperRotateMatValues;
    }

    public void setWrapperRotateMatValues(float[] v) {
        wrapperRotateMatValues = v;
    }
}
