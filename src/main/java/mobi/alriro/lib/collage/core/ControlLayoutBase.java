package mobi.alriro.lib.collage.core;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A draggable bar between cells. Dragging it moves the bar and the facing edges of every piece
 * bound to it: pieces left of / above it move their right / bottom edge, pieces right of / below
 * it move their left / top edge, so the cells on both sides follow the line.
 */
public abstract class ControlLayoutBase implements LayoutBase {

    protected String name;
    protected final RectF locationRect = new RectF();
    protected final List<LayoutBase> leftLayouts = new ArrayList<>();
    protected final List<LayoutBase> rightLayouts = new ArrayList<>();
    protected final List<LayoutBase> topLayouts = new ArrayList<>();
    protected final List<LayoutBase> bottomLayouts = new ArrayList<>();

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setLocationRect(RectF rect) {
        locationRect.set(rect);
    }

    @Override
    public void getLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    @Override
    public void changeTopMobile(float v) {
        locationRect.top += v;
    }

    @Override
    public void changeLeftMobile(float v) {
        locationRect.left += v;
    }

    @Override
    public void changeRightMobile(float v) {
        locationRect.right += v;
    }

    @Override
    public void changeBottomMobile(float v) {
        locationRect.bottom += v;
    }

    @Override
    public void addLeftLayout(LayoutBase layout) {
        leftLayouts.add(layout);
    }

    @Override
    public void addRightLayout(LayoutBase layout) {
        rightLayouts.add(layout);
    }

    @Override
    public void addTopLayout(LayoutBase layout) {
        topLayouts.add(layout);
    }

    @Override
    public void addBottomLayout(LayoutBase layout) {
        bottomLayouts.add(layout);
    }

    public List<LayoutBase> getLeftLayouts() {
        return leftLayouts;
    }

    public List<LayoutBase> getRightLayouts() {
        return rightLayouts;
    }

    public List<LayoutBase> getTopLayouts() {
        return topLayouts;
    }

    public List<LayoutBase> getBottomLayouts() {
        return bottomLayouts;
    }

    /**
     * The same neighbours as the editor's space materials (the collage material adds only spaces
     * to its bars), typed as the caller reads them.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getLeftSpaces() {
        return (List<T>) (List<?>) leftLayouts;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRightSpaces() {
        return (List<T>) (List<?>) rightLayouts;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getTopSpaces() {
        return (List<T>) (List<?>) topLayouts;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getBottomSpaces() {
        return (List<T>) (List<?>) bottomLayouts;
    }

    @Override
    public float centreDistance(LayoutBase layout) {
        RectF r = new RectF();
        layout.getLocationRect(r);
        return (float) Math.hypot(r.centerX() - locationRect.centerX(), r.centerY() - locationRect.centerY());
    }

    @Override
    public boolean contains(float x, float y) {
        return locationRect.contains(x, y);
    }
}
