/*
 * Adds a blend mode, an alpha and a format flag to the wrapper memento, and rebuilds an empty
 * BlendMaterial on restore.
 */
package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import app.material.BlendMaterial;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a blend holder: blend mode and alpha; oldFlag is 0 in mementos written before alpha was saved.
 */
public class BlandWrapperMeo extends MaterialWrapperMeo {
    private static final long serialVersionUID = 1L;

    private GLBlendMode blendMode;
    /**
     * Reads as 0.0 from a memento that never saved it, so a reader should check oldFlag before
     * relying on this value.
     */
    private float alpha;
    /**
     * Starts at 0 when never set, so a writer that saves alpha also has to set this flag to a
     * non-zero value.
     */
    private int oldFlag;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new BlendMaterial();
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getOldFlag() {
        return oldFlag;
    }

    public void setOldFlag(int oldFlag) {
        this.oldFlag = oldFlag;
    }
}
