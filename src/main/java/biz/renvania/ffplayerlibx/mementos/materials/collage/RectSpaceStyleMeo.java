/*
 * Adds a circular flag to the common space-style fields and rebuilds a RectSpace on restore.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.RectSpace;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;

/**
 * Saved rectangle space: whether it is drawn as an ellipse.
 */
public class RectSpaceStyleMeo extends BaseSpaceStyleMeo {

    private static final long serialVersionUID = 1L;

    private boolean circular;

    @Override
    public SpaceStyle instanceSpaceStyle() {
        // The new RectSpace is empty; the saved fields, circular included, still have to be
        // applied to it.
        return new RectSpace();
    }

    public boolean isCircular() {
        return circular;
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }
}
