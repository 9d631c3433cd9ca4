/*
 * Extends the puzzle mask memento with the path of a drawn bitmap and builds a BitmapMaskStyle
 * instead of a PuzzleMaskStyle, keeping every inherited puzzle field.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import mask.BitmapMaskStyle;

/**
 * 画世界备忘录
 *
 */
public class DrawingMaskStyleMeo extends PuzzleMaskStyleMeo {
    private static final long serialVersionUID = 1L;

    /**
     * 画布路径
     */
    private String drawingBitmapPath;

    public String getDrawingBitmapPath() {
        return drawingBitmapPath;
    }

    public void setDrawingBitmapPath(String drawingBitmapPath) {
        this.drawingBitmapPath = drawingBitmapPath;
    }

    /**
     * Narrows the return type to BitmapMaskStyle, so callers holding this class need no cast.
     */
    @Override
    public BitmapMaskStyle instanceMaskStyle() {
        return new BitmapMaskStyle();
    }
}
