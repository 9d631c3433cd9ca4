package mobi.alriro.lib.collage.core;

import android.graphics.RectF;

/**
 * A piece of a collage layout that has a place and neighbours: an image cell, a control bar or a
 * thumbnail cell. Moving an edge (changeXxxMobile) moves that edge by the given pixels.
 */
public interface LayoutBase {

    void setName(String name);

    String getName();

    void setLocationRect(RectF rect);

    /** Copies the place into rect. */
    void getLocationRect(RectF rect);

    void changeTopMobile(float v);

    void changeLeftMobile(float v);

    void changeRightMobile(float v);

    void changeBottomMobile(float v);

    void addLeftLayout(LayoutBase layout);

    void addRightLayout(LayoutBase layout);

    void addTopLayout(LayoutBase layout);

    void addBottomLayout(LayoutBase layout);

    /** Distance between the centres of the two places. */
    default float centreDistance(LayoutBase layout) {
        RectF a = new RectF();
        RectF b = new RectF();
        getLocationRect(a);
        layout.getLocationRect(b);
        return (float) Math.hypot(a.centerX() - b.centerX(), a.centerY() - b.centerY());
    }

    /** Whether the point lies in the place. */
    default boolean contains(float x, float y) {
        RectF a = new RectF();
        getLocationRect(a);
        return a.contains(x, y);
    }
}
