package mobi.alriro.lib.collage.core;

/**
 * A horizontal bar between rows of cells; dragging it by dy moves the bottom edge of the cells
 * above and the top edge of the cells below.
 */
public class HorizontalControlLayout extends ControlLayoutBase {

    /** Moves the bar and both sides by dy pixels. */
    public void moveBy(float dy) {
        locationRect.offset(0, dy);
        for (LayoutBase l : topLayouts) {
            l.changeBottomMobile(dy);
        }
        for (LayoutBase l : bottomLayouts) {
            l.changeTopMobile(dy);
        }
    }

    @Override
    public void changeTopMobile(float v) {
        moveBy(v);
    }

    @Override
    public void changeBottomMobile(float v) {
        moveBy(v);
    }
}
