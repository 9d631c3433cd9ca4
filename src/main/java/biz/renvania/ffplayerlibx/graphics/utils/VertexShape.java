/*
 * Base for shapes that keep corner vertices in a working list, vertex3ds, and a snapshot copy,
 * vertices. A subclass fills vertex3ds in updateVertices; refresh calls it, then sets vertexCount
 * and the width-over-height ratio and clones each working vertex into the snapshot. moveVertex
 * edits only the working list, while computeWidth and computeHeight read the snapshot, so the two
 * differ until the next refresh or setVertices. toFloatArray reads the working list and scales
 * coordinates by 0.001, so a shape laid out within ±1000 maps to ±1.
 */
package biz.renvania.ffplayerlibx.graphics.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class VertexShape {

    /**
     * Working vertices, in the order updateVertices produces; read by toFloatArray, getVertex and
     * getCenter.
     */
    protected final List vertex3ds;
    protected int vertexCount;

    /**
     * Snapshot cloned from vertex3ds at refresh, or set directly by setVertices.
     */
    protected final List vertices;

    protected float width;
    protected float height;
    protected float ratio;
    protected float maxWidth;
    protected float maxHeight;

    private final Object lock = new Object();

    protected VertexShape() {
        vertex3ds = new ArrayList();
        vertices = new ArrayList();
    }

    /**
     * Unlike setSize, this constructor rescales both pairs so their longer side is 2000.
     */
    protected VertexShape(float width, float height, float maxWidth, float maxHeight) {
        vertex3ds = new ArrayList();
        vertices = new ArrayList();

        PointF pointF = scaleTo2000(width, height);
        this.width = pointF.x;
        this.height = pointF.y;

        pointF = scaleTo2000(maxWidth, maxHeight);
        this.maxWidth = pointF.x;
        this.maxHeight = pointF.y;
    }

    /**
     * 按比例缩放到长边为2000
     *
     * @param width  宽度
     * @param height 高度
     * @return 返回缩放后的尺寸
     */
    public static PointF scaleTo2000(float width, float height) {
        // Example: (1920, 1080) gives (2000, 1125); equal sides take the else branch and give
        // (2000, 2000), and (0, 0) gives a NaN x.
        PointF pointF = new PointF();
        if (width > height) {
            pointF.set(2000, height / width * 2000);
        } else {
            pointF.set(width / height * 2000, 2000);
        }
        return pointF;
    }


    @Override
    public String toString() {
        return "VertexShape{" +
                "vertex3ds=" + vertex3ds +
                ", vertexCount=" + vertexCount +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public void setVertex3ds(List vertex3ds) {
        // Each vertex is cloned, so later changes to the caller's list or its vertices do not
        // reach this shape; the snapshot and ratio are left as they were.
        this.vertex3ds.clear();
        Iterator iterator = vertex3ds.iterator();

        while (iterator.hasNext()) {
            Vertex3d vertex = (Vertex3d) iterator.next();
            this.vertex3ds.add(vertex.clone());
        }

        this.vertexCount = this.vertex3ds.size();
    }

    public float[] toFloatArray() {
        float[] floatArray = new float[8];
        int size = this.vertex3ds.size();

        Vertex3d v;
        // corners caches the last four vertices picked, so a later call with a null entry, or with
        // zero or three vertices, reuses them.
        if (corners == null) {
            corners = new Vertex3d[]{new Vertex3d(0.0F, 0.0F, 0.0F), new Vertex3d(0.0F, 0.0F, 0.0F), new Vertex3d(0.0F, 0.0F, 0.0F), new Vertex3d(0.0F, 0.0F, 0.0F)};
        }

        if (size >= 4) {
            for (int i = 0; i < 4; ++i) {
                v = (Vertex3d) this.vertex3ds.get(i);
                if (v == null) {
                    v = this.corners[i];
                    if (v == null) {
                        v = new Vertex3d(0.0F, 0.0F, 0.0F);
                    }
                }

                this.corners[i] = v;
            }
        } else if (size == 2) {
            // Two vertices are treated as opposite corners: corners 0 and 3 share the first,
            // corners 1 and 2 share the second.
            Vertex3d first = (Vertex3d) this.vertex3ds.get(0);
            Vertex3d second = (Vertex3d) this.vertex3ds.get(1);
            this.corners[0] = first != null ? first : new Vertex3d(0.0F, 0.0F, 0.0F);
            this.corners[1] = second != null ? second : new Vertex3d(0.0F, 0.0F, 0.0F);
            this.corners[2] = second == null ? new Vertex3d(0.0F, 0.0F, 0.0F) : second;
            this.corners[3] = first == null ? new Vertex3d(0.0F, 0.0F, 0.0F) : first;
        } else if (size == 1) {
            v = (Vertex3d) this.vertex3ds.get(0);
            if (v == null) {
                v = new Vertex3d(0.0F, 0.0F, 0.0F);
            }

            this.corners[0] = this.corners[1] = this.corners[2] = this.corners[3] = v;
        }

        // Output order is corners 3, 2, 0, 1; for a top-left, top-right, bottom-right, bottom-left
        // list that is bottom-left, bottom-right, top-left, top-right, and (500, 250) becomes
        // (0.5, 0.25).
        floatArray[0] = this.corners[3].getX() * 0.001F;
        floatArray[1] = this.corners[3].getY() * 0.001F;
        floatArray[2] = this.corners[2].getX() * 0.001F;
        floatArray[3] = this.corners[2].getY() * 0.001F;
        floatArray[4] = this.corners[0].getX() * 0.001F;
        floatArray[5] = this.corners[0].getY() * 0.001F;
        floatArray[6] = this.corners[1].getX() * 0.001F;
        floatArray[7] = this.corners[1].getY() * 0.001F;
        return floatArray;
    }

    abstract protected void updateVertices();

    abstract protected void onVertexMoved(int index, float dx, float dy, float dz);

    public void setSize(float width, float height) {
        // Values are stored as given, without passing through scaleTo2000.
        this.width = width;
        this.height = height;

        refresh();
    }

    public void setSizeAndMax(float width, float height, float maxWidth, float maxHeight) {
        this.width = width;
        this.height = height;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        refresh();
    }

    protected Vertex3d[] corners;

    public Vertex3d getVertex(int index) {

        try {
            // An index at or past vertexCount or the list size, or a get that throws as for a
            // negative index, yields a new zero vertex that is not stored in the shape.
            if (index < vertexCount && index < vertex3ds.size()) {
                return (Vertex3d) vertex3ds.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Vertex3d(0, 0, 0);
    }

    abstract public Vertex3d getCenter();

    public float getRatio() {
        return ratio;
    }

    public float computeWidth() {

        float computeWidth = 0;

        if (vertices.size() >= 2) {
            // Reads the snapshot, not vertex3ds; with fewer than two vertices or a zero span, the
            // stored width is returned.
            computeWidth = Math.abs(((Vertex3d) vertices.get(1)).getX()
                    - ((Vertex3d) vertices.get(0)).getX());
        }

        if (computeWidth > 0) {
            return computeWidth;
        } else {
            return width;
        }

    }

    public float computeHeight() {
        float computeHeight = 0;
        if (vertices.size() >= 4) {
            // Needs four snapshot vertices and measures between the first and the fourth.
            computeHeight = Math.abs(((Vertex3d) vertices.get(0)).getY()
                    - ((Vertex3d) vertices.get(3)).getY());
        }

        if (computeHeight > 0) {
            return computeHeight;
        } else {
            return height;
        }

    }

    public float computeRatio() {

        float width = computeWidth();
        float height = computeHeight();
        // Example: width 1000 and height 500 give 2; if either is 0, the ratio from the last
        // refresh is returned.
        if (height == 0 || width == 0) {
            return ratio;
        }

        return width / height;
    }

    public List<Vertex3d> getVertices() {
        // Returns the snapshot list itself, not a copy.
        return vertices;
    }

    public float getHeight() {
        return height;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public float getWidth() {
        return width;
    }

    public void moveVertex(int index, float x, float y, float z) {
        // An out-of-range index is ignored without calling onVertexMoved; the snapshot list is not
        // touched.
        if (index < vertexCount && index < vertex3ds.size()) {
            Vertex3d vertex = (Vertex3d) vertex3ds.get(index);
            vertex.postX(x);
            vertex.postY(y);
            vertex.postZ(z);
            onVertexMoved(index, x, y, z);
        }
    }

    public void setVertices(List vertices) {
        this.vertices.clear();
        Iterator iterator = vertices.iterator();

        while (iterator.hasNext()) {
            Vertex3d vertex = (Vertex3d) iterator.next();
            // Clones into the snapshot only; vertexCount and ratio are not updated.
            this.vertices.add(vertex.clone());
        }

    }


    public void refresh() {
        // updateVertices runs first because GravityRectShape recomputes width and height there,
        // and the ratio below depends on them.
        updateVertices();
        vertexCount = vertex3ds.size();

        // Plain float division: height 0 gives infinity, or NaN when width is also 0.
        ratio = width / height;

        vertices.clear();

        Iterator iterator = vertex3ds.iterator();

        while (iterator.hasNext()) {
            Vertex3d vertex = (Vertex3d) iterator.next();
            vertices.add(vertex.clone());
        }


    }

    /**
     * Width over height, as refresh last measured it.
     */
    public float getAspectRatio() {
        return ratio;
    }

    // Same ratio, under the names the template loaders read it by.
    public float getAspect() {
        return getAspectRatio();
    }

    /**
     * Returns the width-over-height ratio, the same value as getAspectRatio.
     */
    public float getScale() {
        return getAspectRatio();
    }

    /**
     * Scales a size so the longer side is 1000, the unit of the shape's coordinates.
     */
    public static PointF normalization(float width, float height) {
        if (width > height) {
            // Example: (1920, 1080) gives (1000, 562.5), half of what scaleTo2000 returns.
            return new PointF(1000, height / width * 1000);
        }
        return new PointF(width / height * 1000, 1000);
    }

    /**
     * Vertex positions for GL, four x,y pairs in the order of Primitive's texture vertices.
     */
    public float[] toGLVertex() {
        return toFloatArray();
    }

    public Vertex3d getAVertex(int index) {
        return getVertex(index);
    }

    public Vertex3d getCenterVertex() {
        return getCenter();
    }

    /**
     * First vertex, the top-left corner of a rect shape.
     */
    public Vertex2d getLeftTopVertex() {
        // With no vertices, this reads the zero vertex that getVertex returns.
        Vertex3d vertex = getVertex(0);
        return new Vertex2d(vertex.getX(), vertex.getY());
    }

    /**
     * Resizes the shape inside a parent of the given size (the parent's size is the maximum).
     */
    public void updateSize(float width, float height, float parentWidth, float parentHeight) {
        // In GravityRectShape this goes through its setSizeAndMax override, which also drops the
        // rect and resets gravity to CENTER; the same holds for the two methods below.
        setSizeAndMax(width, height, parentWidth, parentHeight);
    }

    public void resetShapeSize(float width, float height, float parentWidth, float parentHeight) {
        setSizeAndMax(width, height, parentWidth, parentHeight);
    }

    public void setSizeInCanvas(int width, int height, float canvasWidth, float canvasHeight) {
        setSizeAndMax(width, height, canvasWidth, canvasHeight);
    }

    public abstract VertexShape copy();


}
