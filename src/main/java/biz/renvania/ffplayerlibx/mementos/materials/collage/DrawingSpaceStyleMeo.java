/*
 * Space style memento that adds a drawing bitmap path, a padding and a mask-inversion flag to
 * BaseSpaceStyleMeo. instanceSpaceStyle returns a new DrawingSpace without these values applied,
 * so they are read back through the getters.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.DrawingSpace;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;

/**
 * 附带绘制轨迹的空间样式
 */
public class DrawingSpaceStyleMeo extends BaseSpaceStyleMeo {

    private static final long serialVersionUID = 1L;

    /**
     * The path is kept as given. The file is neither opened nor checked here, and the path stays
     * null until set.
     */
    private String drawingBitmapPath;

    private float drawPadding;

    private boolean invertMaskEnabled;

    /**
     * 实例化绘画空间
     *
     * @return 绘画空间
     */
    @Override
    public SpaceStyle instanceSpaceStyle() {
        return new DrawingSpace();
    }

    public float getDrawPadding() {
        return drawPadding;
    }

    public String getDrawingBitmapPath() {
        return drawingBitmapPath;
    }

    public boolean isInvertMaskEnabled() {
        return invertMaskEnabled;
    }

    public void setDrawPadding(float drawPadding) {
        this.drawPadding = drawPadding;
    }

    public void setDrawingBitmapPath(String drawingBitmapPath) {
        this.drawingBitmapPath = drawingBitmapPath;
    }

    public void setInvertMaskEnabled(boolean invertMaskEnabled) {
        this.invertMaskEnabled = invertMaskEnabled;
    }
}
