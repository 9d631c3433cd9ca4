package collagecore;

import android.graphics.RectF;

/**
 * A loose rectangle the collage view moves edges of on trial, to measure a cell's size before it
 * moves the real divider.
 */
public class RectMover {

    private final RectF rect = new RectF();

    public void setLocationRect(RectF rect) {
        this.rect.set(rect);
    }

    public void getLocationRect(RectF rect) {
        rect.set(this.rect);
    }

    public void changeLeftMobile(float v) {
        rect.left += v;
    }

    public void changeRightMobile(float v) {
        rect.right += v;
    }

    public void changeTopMobile(float v) {
        rect.top += v;
    }

    public void changeBottomMobile(float v) {
        rect.bottom += v;
    }

    public float getWidth() {
        return rect.width();
    }

    public float getHeight() {
        return rect.height();
    }
}
