package biz.renvania.ffplayerlibx.materials.base;

/**
 * A material whose borders can be dragged (picture crop, text box width): each call moves one
 * border by a distance in the material's units and returns whether it moved.
 */
public interface BorderAdjustable {

    boolean moveLeftBorder(float distance);

    boolean moveRightBorder(float distance);

    boolean moveTopBorder(float distance);

    boolean moveBottomBorder(float distance);
}
