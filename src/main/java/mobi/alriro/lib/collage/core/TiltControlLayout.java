package mobi.alriro.lib.collage.core;

import android.content.Context;

/**
 * A bar along a slanted (public) line: dragging it moves the line, and with it both cells the
 * line bounds.
 */
public class TiltControlLayout extends ControlLayoutBase {

    private LayoutLine line;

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
}
