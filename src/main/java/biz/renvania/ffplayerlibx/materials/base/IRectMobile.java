/*
 * Declares eight movement operations for the top, bottom, left and right of a rectangle and their
 * borders, each taking a float offset and returning a boolean.
 */
package biz.renvania.ffplayerlibx.materials.base;

/**
 * 矩形物体表现
 *
 */
public interface IRectMobile {

    boolean moveTop(float dy);

    boolean moveTopBorder(float dy);

    boolean moveBottom(float dy);

    boolean moveBottomBorder(float dy);

    boolean moveLeft(float dx);

    boolean moveLeftBorder(float dx);

    boolean moveRight(float dx);

    boolean moveRightBorder(float dx);

}
