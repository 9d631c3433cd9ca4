package mobi.alriro.lib.collage.core;

/**
 * A vertical bar between columns of cells; dragging it by dx moves the right edge of the cells on
 * its left and the left edge of the cells on its right.
 */
public class VerticalControlLayout extends ControlLayoutBase {

    /** Moves the bar and both sides by dx pixels. */
    public void moveBy(float dx) {
        locationRect.offset(dx, 0);
        for (LayoutBase l : leftLayouts) {
            l.changeRightMobile(dx);
        }
        for (LayoutBase l : rightLayouts) {
            l.changeLeftMobile(dx);
        }
    }

    @Override
    public void changeLeftMobile(float v) {
        moveBy(v);
    }

    @Override
    public void changeRightMobile(float v) {
        moveBy(v);
    }
}
