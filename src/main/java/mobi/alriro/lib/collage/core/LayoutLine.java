package mobi.alriro.lib.collage.core;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.CollageConfig;

/**
 * A straight line of a layout, through a start and an end point, kept also as A*x + B*y + C = 0.
 * Cells bounded by lines are the polygons between consecutive lines. Lines are equal when their
 * names are (a template looks lines up by name).
 */
public class LayoutLine implements Cloneable {

    private final String name;
    private PointF pointStart = new PointF();
    private PointF pointEnd = new PointF();
    public float A;
    public float B;
    public float C;
    /** A, B and C under the names the mask layers read: coefficientA * x + coefficientB * y + coefficientC = 0. */
    public float coefficientA;
    public float coefficientB;
    public float coefficientC;
    /** dy/dx of the line; infinite for a vertical one. */
    public float slope;
    private boolean isPublic;
    private boolean borderFromY;
    private float minBorder;
    private float maxBorder;
    private LayoutLine previousLine;
    private List<PointF> crossoverPoints = new ArrayList<>();
    private CollageConfig collageConfig;

    public LayoutLine(String name, float x1, float y1, float x2, float y2) {
        this.name = name;
        setPoints(x1, y1, x2, y2);
    }

    public String getName() {
        return name;
    }

    /** Puts the line through the two points. */
    public void setPoints(float x1, float y1, float x2, float y2) {
        pointStart = new PointF(x1, y1);
        pointEnd = new PointF(x2, y2);
        A = y2 - y1;
        B = x1 - x2;
        C = x2 * y1 - x1 * y2;
        coefficientA = A;
        coefficientB = B;
        coefficientC = C;
        slope = x2 == x1 ? Float.POSITIVE_INFINITY : (y2 - y1) / (x2 - x1);
    }

    /** Moves the line by dx, dy (a dragged bar); the crossing points are found again later. */
    public void moveBy(float dx, float dy) {
        setPoints(pointStart.x + dx, pointStart.y + dy, pointEnd.x + dx, pointEnd.y + dy);
        crossoverPoints.clear();
    }

    public PointF getPointStart() {
        return pointStart;
    }

    public PointF getPointEnd() {
        return pointEnd;
    }

    /** Same as setPoints: the line through (x1, y1) and (x2, y2), as PathMaskLayer names it. */
    public void setLine(float x1, float y1, float x2, float y2) {
        setPoints(x1, y1, x2, y2);
    }

    /**
     * An end of the segment a mask polygon cuts from this line (where a neighbour line crosses
     * it). Like the crossing points, a line keeps the last two.
     */
    public void addEndPoint(PointF point) {
        putCrossoverPoint(point);
    }

    /** The first end added, or the start point while the line has no ends yet. */
    public PointF getStartPoint() {
        return crossoverPoints.isEmpty() ? pointStart : crossoverPoints.get(0);
    }

    /** The last end added, or the end point while the line has fewer than two ends. */
    public PointF getEndPoint() {
        return crossoverPoints.size() < 2 ? pointEnd : crossoverPoints.get(crossoverPoints.size() - 1);
    }

    /** Where a neighbour line crosses this one; a line keeps the last two. */
    public void putCrossoverPoint(PointF point) {
        crossoverPoints.add(point);
        while (crossoverPoints.size() > 2) {
            crossoverPoints.remove(0);
        }
    }

    public List<PointF> getCrossoverPoints() {
        return crossoverPoints;
    }

    /** Starts a layout pass: the crossing points of the last pass are dropped, the cells put theirs again. */
    public void refresh() {
        crossoverPoints.clear();
    }

    /** Ends a layout pass: the crossing points found are ordered from the start point along the line. */
    public void commit() {
        final PointF s = pointStart;
        crossoverPoints.sort((p1, p2) -> Float.compare(
                (p1.x - s.x) * (p1.x - s.x) + (p1.y - s.y) * (p1.y - s.y),
                (p2.x - s.x) * (p2.x - s.x) + (p2.y - s.y) * (p2.y - s.y)));
    }

    /** The point of this line at x (or y for a vertical line). */
    public PointF pointAt(float x, float y) {
        if (B == 0) return new PointF(-C / A, y);
        return new PointF(x, -(A * x + C) / B);
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isBorderFromY() {
        return borderFromY;
    }

    public void setBorderFromY(boolean borderFromY) {
        this.borderFromY = borderFromY;
    }

    public float getMinBorder() {
        return minBorder;
    }

    public void setMinBorder(float minBorder) {
        this.minBorder = minBorder;
    }

    public float getMaxBorder() {
        return maxBorder;
    }

    public void setMaxBorder(float maxBorder) {
        this.maxBorder = maxBorder;
    }

    public LayoutLine getPreviousLine() {
        return previousLine;
    }

    public void setPreviousLine(LayoutLine previousLine) {
        this.previousLine = previousLine;
    }

    /** The screen mapping the line's points were made with. */
    public LayoutLine setCollageConfig(CollageConfig collageConfig) {
        this.collageConfig = collageConfig;
        return this;
    }

    public CollageConfig getCollageConfig() {
        return collageConfig;
    }

    /** Neither horizontal nor vertical. */
    public boolean isTilt() {
        return A != 0 && B != 0;
    }

    @Override
    public LayoutLine clone() throws CloneNotSupportedException {
        LayoutLine copy = (LayoutLine) super.clone();
        copy.pointStart = new PointF(pointStart.x, pointStart.y);
        copy.pointEnd = new PointF(pointEnd.x, pointEnd.y);
        copy.crossoverPoints = new ArrayList<>();
        for (PointF p : crossoverPoints) {
            copy.crossoverPoints.add(new PointF(p.x, p.y));
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LayoutLine)) return false;
        String other = ((LayoutLine) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
