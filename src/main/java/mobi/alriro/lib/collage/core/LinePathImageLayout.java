package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cell bounded by straight lines (slanted layouts): the polygon whose corners are where each
 * line meets the next. The cell's place is the polygon's bounds; the photo is clipped to it.
 */
public class LinePathImageLayout extends ImageLayout {

    private List<LayoutLine> lineList = new ArrayList<>();
    private List<ChangeLineHandler> handlers = new ArrayList<>();
    private Map<String, String> paddingOrientation = new HashMap<>();
    /** The polygon in collage-view pixels. */
    private final Path screenPath = new Path();
    /** The polygon relative to the cell's own top-left. */
    private final Path path = new Path();
    private final List<PointF> vertexPointList = new ArrayList<>();
    private float layoutRound;
    private float linePadding;

    public LinePathImageLayout(Context context) {
        super(context);
    }

    public void setLineList(List<LayoutLine> lineList) {
        this.lineList = lineList;
        updatePath();
        updateLayoutRect();
    }

    public List<LayoutLine> getLineList() {
        return lineList;
    }

    public void setHandlers(List<ChangeLineHandler> handlers) {
        this.handlers = handlers;
    }

    /** Line name to the side ("left", "right", "top", "bottom") its padding pushes it to. */
    public void setPaddingOrientation(Map<String, String> paddingOrientation) {
        this.paddingOrientation = paddingOrientation;
    }

    /** Gap (px) each line with a padding side keeps from the neighbouring cell. */
    public void setLinePadding(float linePadding) {
        this.linePadding = linePadding;
    }

    /** The lines in use after the template's rules, each pushed by its padding. */
    private List<LayoutLine> effectiveLines() {
        List<LayoutLine> lines = lineList;
        for (ChangeLineHandler h : handlers) {
            lines = h.apply(lines);
        }
        List<LayoutLine> out = new ArrayList<>();
        for (LayoutLine l : lines) {
            String side = paddingOrientation.get(l.getName());
            if (side == null || linePadding == 0) {
                out.add(l);
                continue;
            }
            float dx = "left".equals(side) ? -linePadding : "right".equals(side) ? linePadding : 0;
            float dy = "top".equals(side) ? -linePadding : "bottom".equals(side) ? linePadding : 0;
            out.add(new LayoutLine(l.getName(), l.getPointStart().x + dx, l.getPointStart().y + dy,
                    l.getPointEnd().x + dx, l.getPointEnd().y + dy));
        }
        return out;
    }

    /** Crossing point of two lines (A*x + B*y + C = 0). */
    static PointF intersection(LayoutLine l1, LayoutLine l2) {
        float d = l1.A * l2.B - l2.A * l1.B;
        float x = (l1.B * l2.C - l2.B * l1.C) / d;
        float y = (l2.A * l1.C - l1.A * l2.C) / d;
        return new PointF(x, y);
    }

    /** Finds the corners again from the lines (after a line moved). */
    public void updatePath() {
        List<LayoutLine> lines = effectiveLines();
        vertexPointList.clear();
        screenPath.reset();
        int n = lines.size();
        if (n < 3) return;
        for (int i = 0; i < n; i++) {
            LayoutLine line = lines.get(i);
            LayoutLine next = lines.get((i + 1) % n);
            PointF p = intersection(line, next);
            line.putCrossoverPoint(new PointF(p.x, p.y));
            next.putCrossoverPoint(new PointF(p.x, p.y));
            vertexPointList.add(p);
            if (i == 0) screenPath.moveTo(p.x, p.y);
            else screenPath.lineTo(p.x, p.y);
        }
        screenPath.close();
    }

    /** Places the cell on the polygon's bounds and makes the local path. */
    public void updateLayoutRect() {
        RectF bounds = new RectF();
        screenPath.computeBounds(bounds, true);
        path.reset();
        Matrix m = new Matrix();
        m.setTranslate(-bounds.left, -bounds.top);
        screenPath.transform(m, path);
        super.setLocationRect(bounds);
    }

    @Override
    public void changeTopMobile(float v) {
        refreshFromLines();
    }

    @Override
    public void changeBottomMobile(float v) {
        refreshFromLines();
    }

    @Override
    public void changeLeftMobile(float v) {
        refreshFromLines();
    }

    @Override
    public void changeRightMobile(float v) {
        refreshFromLines();
    }

    /** A line of the cell moved: corners and place follow it. */
    private void refreshFromLines() {
        updatePath();
        updateLayoutRect();
    }

    /** The polygon relative to the cell. */
    public Path getPath() {
        return path;
    }

    public List<PointF> getVertexPointList() {
        return vertexPointList;
    }

    /** Corner points of the rounded outline (the polygon's corners when not rounded). */
    public List<PointF> getBezierPointList() {
        return vertexPointList;
    }

    /** Moves the path to collage-view position. */
    public Matrix getTranslateMatrix() {
        Matrix m = new Matrix();
        m.setTranslate(locationRect.left, locationRect.top);
        return m;
    }

    /** Scales the lines (the collage view changed size). */
    public void scalePath(float scaleX, float scaleY) {
        for (LayoutLine l : lineList) {
            l.setPoints(l.getPointStart().x * scaleX, l.getPointStart().y * scaleY,
                    l.getPointEnd().x * scaleX, l.getPointEnd().y * scaleY);
        }
        refreshFromLines();
    }

    /** Scales the lines by sx, sy and then shifts them by dx, dy (a small preview of the layout). */
    public void scalingIconToXY(float sx, float sy, float dx, float dy) {
        for (LayoutLine l : lineList) {
            l.setPoints(l.getPointStart().x * sx + dx, l.getPointStart().y * sy + dy,
                    l.getPointEnd().x * sx + dx, l.getPointEnd().y * sy + dy);
        }
        refreshFromLines();
    }

    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
        invalidate();
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getLayoutDraw() != null || path.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** Paint that rounds the polygon's corners by the layout round. */
    public Paint getRoundPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (layoutRound > 0) p.setPathEffect(new CornerPathEffect(layoutRound));
        return p;
    }
}
