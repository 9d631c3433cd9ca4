package biz.renvania.ffplayerlibx.mementos.materials.collage;

import java.util.ArrayList;
import java.util.List;

import biz.renvania.ffplayerlibx.collage.ShapeSpace;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;

/**
 * Saved shape space: one JSON mask record per shape (its source "pathString", bounds, size, mode,
 * gravity). Template loaders rewrite the pathString of poster shapes to the unpacked template.
 */
public class ShapeSpaceStyleMeo extends BaseSpaceStyleMeo {
    private static final long serialVersionUID = 1L;

    private List<String> shapesMaskList = new ArrayList<>();

    @Override
    public SpaceStyle instanceSpaceStyle() {
        return new ShapeSpace();
    }

    public List<String> getShapesMaskList() {
        return shapesMaskList;
    }

    public void setShapesMaskList(List<String> shapesMaskList) {
        this.shapesMaskList = shapesMaskList;
    }
}
