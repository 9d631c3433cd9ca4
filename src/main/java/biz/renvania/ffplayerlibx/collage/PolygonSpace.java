package biz.renvania.ffplayerlibx.collage;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.PolygonSpaceStyleMeo;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.LayoutLine;

/**
 * A collage space whose outline is a polygon made by the layout's lines (slanted layouts): vertex i
 * is where line i meets line i + 1, so line i is the edge from vertex i - 1 to vertex i. The lines
 * are the layout material's own (shared with the neighbouring spaces), so moving one moves every
 * space it bounds. The space's place is the polygon's bounds.
 */
public class PolygonSpace extends SpaceStyle {

    private List<LayoutLine> lineList = new ArrayList<>();
    // Line names read from a memento, resolved against the layout's lines by startRestoreFromMemento
    private List<String> lineNames;
    // Polygon corners in layout coordinates (those of the lines and the location rect)
    private final List<PointF> oriVertexPointList = new ArrayList<>();
    // Polygon in the space's interior units, used to draw the mask, the border and the selection
    private final Path stylePath = new Path();

    public PolygonSpace() {
    }

    public PolygonSpace(List<LayoutLine> lineList) {
        setLineList(lineList);
    }

    /**
     * Whether lines already holds this line (same name): the layout scales each shared line once.
     */
    public static boolean isCompareLine(List<LayoutLine> lines, LayoutLine line) {
        for (LayoutLine l : lines) {
            if (l.equals(line)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The line mapped by matrix, as a new line of the same name whose end points are where it
     * crosses the width x height area (the mapped points when it misses the area).
     */
    public static LayoutLine scalingToLine(LayoutLine line, Matrix matrix, float width, float height) {
        float[] pts = {line.getPointStart().x, line.getPointStart().y, line.getPointEnd().x, line.getPointEnd().y};
        matrix.mapPoints(pts);
        LayoutLine scaled = new LayoutLine(line.getName(), pts[0], pts[1], pts[2], pts[3]);
        scaled.setPublic(line.isPublic());
        List<PointF> ends = new ArrayList<>();
        float[][] edges = {{0, 0, width, 0}, {width, 0, width, height}, {width, height, 0, height}, {0, height, 0, 0}};
        for (float[] e : edges) {
            LayoutLine edge = new LayoutLine(null, e[0], e[1], e[2], e[3]);
            PointF p = intersection(scaled, edge);
            if (p != null && p.x >= -0.5f && p.x <= width + 0.5f && p.y >= -0.5f && p.y <= height + 0.5f
                    && (ends.isEmpty() || Math.hypot(ends.get(0).x - p.x, ends.get(0).y - p.y) > 0.5)) {
                ends.add(p);
            }
        }
        if (ends.size() >= 2) {
            scaled.setPoints(ends.get(0).x, ends.get(0).y, ends.get(1).x, ends.get(1).y);
        }
        return scaled;
    }

    /** Crossing point of two lines (A*x + B*y + C = 0), null when they are parallel. */
    private static PointF intersection(LayoutLine l1, LayoutLine l2) {
        float d = l1.A * l2.B - l2.A * l1.B;
        if (d == 0) {
            return null;
        }
        return new PointF((l1.B * l2.C - l2.B * l1.C) / d, (l2.A * l1.C - l1.A * l2.C) / d);
    }

    public void setLineList(List<LayoutLine> lineList) {
        this.lineList = new ArrayList<>(lineList);
        changeLineData();
    }

    public List<LayoutLine> getLineList() {
        return lineList;
    }

    public List<PointF> getOriVertexPointList() {
        return oriVertexPointList;
    }

    /** The layout this space belongs to: its own, else its space material's parent. */
    private LayoutMaterial findLayoutMaterial() {
        if (layoutMaterial == null && spaceMaterial != null) {
            BaseMaterial parent = spaceMaterial.getParent();
            if (parent instanceof LayoutMaterial) {
                layoutMaterial = (LayoutMaterial) parent;
            }
        }
        return layoutMaterial;
    }

    /** Links the line names read from a memento to the layout's restored lines. */
    public void startRestoreFromMemento() {
        LayoutMaterial layout = findLayoutMaterial();
        if (lineNames == null || layout == null || layout.getLayoutLines() == null) {
            return;
        }
        List<LayoutLine> lines = new ArrayList<>();
        for (String name : lineNames) {
            for (LayoutLine line : layout.getLayoutLines()) {
                if (line.getName() != null && line.getName().equals(name)) {
                    lines.add(line);
                    break;
                }
            }
        }
        lineList = lines;
        lineNames = null;
    }

    /**
     * Re-reads the lines: each is swapped for the layout's line of the same name (the layout may
     * have rebuilt them), then the corners are found again and put on the lines as crossing points.
     */
    public void changeLineData() {
        LayoutMaterial layout = findLayoutMaterial();
        if (layout != null && layout.getLayoutLines() != null) {
            for (int i = 0; i < lineList.size(); i++) {
                int at = layout.getLayoutLines().indexOf(lineList.get(i));
                if (at >= 0) {
                    lineList.set(i, layout.getLayoutLines().get(at));
                }
            }
        }
        oriVertexPointList.clear();
        int n = lineList.size();
        if (n < 3) {
            return;
        }
        for (int i = 0; i < n; i++) {
            LayoutLine line = lineList.get(i);
            LayoutLine next = lineList.get((i + 1) % n);
            PointF p = intersection(line, next);
            if (p == null) {
                p = new PointF(line.getPointEnd().x, line.getPointEnd().y);
            }
            line.putCrossoverPoint(new PointF(p.x, p.y));
            next.putCrossoverPoint(new PointF(p.x, p.y));
            oriVertexPointList.add(p);
        }
    }

    /** Places the space on the polygon's bounds; the outline follows in onUpdateMaterialShape. */
    public void buildPath() {
        if (oriVertexPointList.isEmpty()) {
            changeLineData();
        }
        if (oriVertexPointList.isEmpty()) {
            return;
        }
        RectF bounds = new RectF(oriVertexPointList.get(0).x, oriVertexPointList.get(0).y,
                oriVertexPointList.get(0).x, oriVertexPointList.get(0).y);
        for (PointF p : oriVertexPointList) {
            bounds.union(p.x, p.y);
        }
        layoutLocation.set(bounds);
        if (spaceMaterial != null) {
            updateMaterialShape();
        }
    }

    @Override
    public void onUpdateMaterialShape() {
        stylePath.reset();
        if (oriVertexPointList.isEmpty() || layoutLocation.width() <= 0 || layoutLocation.height() <= 0) {
            return;
        }
        // layout coordinates -> the space's interior units
        float sx = spaceMaterial.getInteriorWidth() / layoutLocation.width();
        float sy = spaceMaterial.getInteriorHeight() / layoutLocation.height();
        for (int i = 0; i < oriVertexPointList.size(); i++) {
            PointF p = oriVertexPointList.get(i);
            float x = (p.x - layoutLocation.left) * sx;
            float y = (p.y - layoutLocation.top) * sy;
            if (i == 0) {
                stylePath.moveTo(x, y);
            } else {
                stylePath.lineTo(x, y);
            }
        }
        stylePath.close();
        // Round corners: the layout round (roundScale of 2000) in interior units
        float radius = roundScale * 2000 * sx;
        CornerPathEffect effect = radius > 0 ? new CornerPathEffect(radius) : null;
        clipPaint.setPathEffect(effect);
        paddingPaint.setPathEffect(effect);
    }

    @Override
    public void onDrawSpace(Canvas canvas) {
        canvas.drawPath(stylePath, clipPaint);
        if (layoutMaterial != null && layoutMaterial.getSpacePadding() != 0) {
            canvas.drawPath(stylePath, paddingPaint);
        }
    }

    @Override
    public boolean isClipSpace() {
        return true;
    }

    @Override
    public Path getStylePath() {
        return stylePath;
    }

    @Override
    public Path getSelectPath() {
        return stylePath;
    }

    /** Whether the point (layout coordinates) lies inside the polygon (crossing count). */
    @Override
    public boolean contains(float x, float y) {
        int n = oriVertexPointList.size();
        if (n < 3) {
            return layoutLocation.contains(x, y);
        }
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            PointF a = oriVertexPointList.get(i);
            PointF b = oriVertexPointList.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public float centreDistance(LayoutBase layout) {
        RectF other = new RectF();
        layout.getLocationRect(other);
        return (float) Math.hypot(layoutLocation.centerX() - other.centerX(), layoutLocation.centerY() - other.centerY());
    }

    /** The layout scaled: each line takes the points of the layout's scaled line of its name. */
    @Override
    public void scalingToXY(float scaleX, float scaleY) {
        LayoutMaterial layout = findLayoutMaterial();
        List<LayoutLine> scaledLines = layout == null ? null : layout.getScaledLines();
        if (scaledLines == null) {
            return;
        }
        for (LayoutLine line : lineList) {
            int at = scaledLines.indexOf(line);
            if (at >= 0) {
                LayoutLine scaled = scaledLines.get(at);
                line.setPoints(scaled.getPointStart().x, scaled.getPointStart().y,
                        scaled.getPointEnd().x, scaled.getPointEnd().y);
            }
        }
    }

    // The edges follow the lines: a moved control or line only needs the polygon found again
    private void refreshFromLines() {
        changeLineData();
        buildPath();
    }

    @Override
    public void changeLeftMobile(float mobile) {
        refreshFromLines();
    }

    @Override
    public void changeRightMobile(float mobile) {
        refreshFromLines();
    }

    @Override
    public void changeTopMobile(float mobile) {
        refreshFromLines();
    }

    @Override
    public void changeBottomMobile(float mobile) {
        refreshFromLines();
    }

    @Override
    public void addLeftLayout(LayoutBase box) {
        // a polygon's neighbours are its lines
    }

    @Override
    public void addRightLayout(LayoutBase box) {
        // a polygon's neighbours are its lines
    }

    @Override
    public void addTopLayout(LayoutBase box) {
        // a polygon's neighbours are its lines
    }

    @Override
    public void addBottomLayout(LayoutBase box) {
        // a polygon's neighbours are its lines
    }

    @Override
    public SpaceStyle onClone() {
        // The lines belong to the layout and are shared with the clone
        PolygonSpace clone = new PolygonSpace();
        clone.lineList = new ArrayList<>(lineList);
        for (PointF p : oriVertexPointList) {
            clone.oriVertexPointList.add(new PointF(p.x, p.y));
        }
        return clone;
    }

    @Override
    protected BaseSpaceStyleMeo instanceCreateMemento() {
        PolygonSpaceStyleMeo meo = new PolygonSpaceStyleMeo();
        List<String> names = new ArrayList<>();
        for (LayoutLine line : lineList) {
            names.add(line.getName());
        }
        meo.setLineNames(names);
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (memento instanceof PolygonSpaceStyleMeo) {
            List<String> names = ((PolygonSpaceStyleMeo) memento).getLineNames();
            lineNames = names == null ? new ArrayList<>() : new ArrayList<>(names);
        }
    }
}
