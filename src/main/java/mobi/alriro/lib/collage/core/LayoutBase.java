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
    float centreDistance(LayoutBase layout);

    boolean contains(float x, float y);
}
