/*
 * Adds an alpha and a blend mode to the wrapper memento and rebuilds an empty PipMaterial;
 * TextWrapperMeo inherits these fields.
 */
package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import app.material.PipMaterial;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a picture-in-picture holder: alpha and blend mode besides the wrapper state.
 */
public class PIPWrapperMeo extends MaterialWrapperMeo {
    private static final long serialVersionUID = 1L;

    /**
     * Alpha starts at 0.0 and blendMode at null until set; nothing here checks the range of alpha.
     */
    private float alpha;
    private GLBlendMode blendMode;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new PipMaterial();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }
}
