package biz.renvania.ffplayerlibx.mementos.materials.collage;

<<<<<<< HEAD
import biz.renvania.ffplayerlibx.collage.ShapeSpace;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;

import java.util.List;

/**
 * A shaped space as a draft keeps it: each shape's mask as one JSON string (ShapeMaskHolder.toJson).
 */
public class ShapeSpaceStyleMeo extends BaseSpaceStyleMeo {

    private static final long serialVersionUID = 1L;

    private List<String> shapesMaskList;
=======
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
>>>>>>> main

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
