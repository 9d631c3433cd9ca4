/*
 * Holds the two media paths a frame shape style needs and rebuilds an empty FrameShapeStyle on
 * restore.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles;

import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.FrameShapeStyle;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

/**
 * Saved state of a frame shape style: the paths of its frame picture and of its mask picture.
 */
public class FrameShapeStyleMeo extends BaseShapeStyleMeo {
    private static final long serialVersionUID = 1L;

    /**
     * Both paths are held by reference and are null until set; the getters return the same
     * MediaPath objects, so changes made through them change the memento.
     */
    private MediaPath frameMediaPath;
    private MediaPath maskMediaPath;

    @Override
    public BaseShapeStyle instanceShapeStyle() {
        // The new style carries neither path yet.
        return new FrameShapeStyle();
    }

    public MediaPath getFrameMediaPath() {
        return frameMediaPath;
    }

    public void setFrameMediaPath(MediaPath frameMediaPath) {
        this.frameMediaPath = frameMediaPath;
    }

    public MediaPath getMaskMediaPath() {
        return maskMediaPath;
    }

    public void setMaskMediaPath(MediaPath maskMediaPath) {
        this.maskMediaPath = maskMediaPath;
    }
}
