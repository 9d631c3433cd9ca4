package mobi.alriro.lib.collage.core;

import android.content.Context;

/**
 * A bar along a slanted (public) line: dragging it moves the line, and with it both cells the
 * line bounds.
 */
public class TiltControlLayout extends ControlLayoutBase {

    private LayoutLine line;
    /** Scale of the touch area around the bar's middle, set when a drag starts. */
    private float touchScaleX = 1f;
    private float touchScaleY = 1f;

    public TiltControlLayout(Context context) {
    }

    public void setLine(LayoutLine line) {
        this.line = line;
    }

    public LayoutLine getLine() {
        return line;
    }

    /** The names the collage material saves and restores the line under. */
    public void setLayoutLine(LayoutLine line) {
        setLine(line);
    }

    public LayoutLine getLayoutLine() {
        return getLine();
    }

    private void move(float dx, float dy) {
        locationRect.offset(dx, dy);
        if (line != null) {
            line.moveBy(dx, dy);
        }
    }

    @Override
    public void changeLeftMobile(float v) {
        move(v, 0);
    }

    @Override
    public void changeRightMobile(float v) {
        move(v, 0);
    }

    @Override
    public void changeTopMobile(float v) {
        move(0, v);
    }

    @Override
    public void changeBottomMobile(float v) {
        move(0, v);
    }

    public void setTouchScale(float scaleX, float scaleY) {
        touchScaleX = scaleX;
        touchScaleY = scaleY;
    }

    /** Whether the point lies in the touch area (the bar's place scaled about its middle). */
    @Override
    public boolean contains(float x, float y) {
        float hw = locationRect.width() * touchScaleX / 2;
        float hh = locationRect.height() * touchScaleY / 2;
        return Math.abs(x - locationRect.centerX()) <= hw && Math.abs(y - locationRect.centerY()) <= hh;
    }

    /** Gives the line-bounded cells beside the bar the gap they keep from its line. */
    public void setPadding(float padding) {
        for (java.util.List<LayoutBase> side : java.util.Arrays.asList(leftLayouts, rightLayouts, topLayouts, bottomLayouts)) {
            for (LayoutBase l : side) {
                if (l instanceof LinePathImageLayout) {
                    ((LinePathImageLayout) l).setLinePadding(padding);
                }
            }
        }
    }

    /** Before the cells read the lines again: forgets the crossings found on the old line. */
    public void collect() {
        if (line != null) {
            line.getCrossoverPoints().clear();
        }
    }

    /** After the cells read the lines again: centres the bar on the middle of its line. */
    public void distribute() {
        if (line == null) {
            return;
        }
        float cx = (line.getPointStart().x + line.getPointEnd().x) / 2;
        float cy = (line.getPointStart().y + line.getPointEnd().y) / 2;
        locationRect.offset(cx - locationRect.centerX(), cy - locationRect.centerY());
    }
}
