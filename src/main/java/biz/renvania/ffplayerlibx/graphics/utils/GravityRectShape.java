/*
 * Produces the four corner vertices of a rectangle. The corners are either copied from a RectF or,
 * when none is set or it has no area, laid out from width and height by an Android Gravity value
 * in a 2000 by 2000 area. That area is then mirrored and shifted so its center is the origin with
 * y up. Every setter ends in refresh, which runs updateVertices and then lets VertexShape update
 * the vertex count, ratio and snapshot.
 */
package biz.renvania.ffplayerlibx.graphics.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import java.util.List;

public class GravityRectShape extends VertexShape {

    /**
     * Held as given by setRect, but copied by the RectF constructor and by copy; a null or
     * zero-area rect selects the gravity layout instead.
     */
    private RectF rect;
    private int gravity;


    public GravityRectShape() {
        this.gravity = Gravity.CENTER;
    }


    /**
     * Resets gravity to 0; the rect is not copied, so later edits to the caller's RectF show up at
     * the next refresh.
     */
    public void setRect(RectF rectF) {
        this.rect = rectF;
        this.gravity = 0;
        refresh();
    }

    @Override
    public Object clone() {

        return copy();
    }

    @Override
    public Vertex3d getCenter() {
        // Averages two opposite corners; for (-500, 250) and (500, -250) the center is (0, 0).
        Vertex3d topLeft = (Vertex3d) vertex3ds.get(0);
        Vertex3d bottomRight = (Vertex3d) vertex3ds.get(2);
        float centerX = (topLeft.getX() + bottomRight.getX()) / 2;
        float centerY = (topLeft.getY() + bottomRight.getY()) / 2;

        return new Vertex3d(centerX, centerY, 0f);
    }

    @Override
    protected void onVertexMoved(int index, float dx, float dy, float dz) {
        width = ((Vertex3d) (vertex3ds.get(1))).getX() - ((Vertex3d) (vertex3ds.get(0))).getX();
        height = ((Vertex3d) (vertex3ds.get(0))).getY() - ((Vertex3d) (vertex3ds.get(3))).getY();
    }


    @Override
    protected void updateVertices() {

        float[] value;
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            // For width 1000 and height 500, CENTER gives src (500, 750, 1500, 1250); the second
            // apply then places a box of the same size inside src using the stored gravity.
            Rect overlay = new Rect(0, 0, 2000, 2000);
            Rect src = new Rect();

            // 获取在overlay中的准确位置区域
            Gravity.apply(Gravity.CENTER, (int) width, (int) height, overlay, src);

            Rect c = new Rect();
            Gravity.apply(gravity, (int) width, (int) height, src, c);

            Matrix colorScixMatrix = new Matrix();
            // 需要在垂直方向镜像
            value = new float[8];
            value[0] = c.left;
            value[1] = -c.top;
            value[2] = c.right;
            value[3] = -c.top;
            value[4] = c.right;
            value[5] = -c.bottom;
            value[6] = c.left;
            value[7] = -c.bottom;


            // Translating by (-1000, 1000) after the y negation moves the example's corners to
            // (-500, 250), (500, 250), (500, -250), (-500, -250): top-left, top-right,
            // bottom-right, bottom-left, with the area's center at the origin.
            colorScixMatrix.postTranslate(-1000, 1000);

            colorScixMatrix.mapPoints(value);

            // Width and height take the integer sizes of c, so fractional sizes are truncated,
            // e.g. 999.6 becomes 999.
            width = c.width();
            height = c.height();
        } else {

            value = new float[8];
            // Corners are copied without mirroring or translation, in the same top-left,
            // top-right, bottom-right, bottom-left order.
            value[0] = rect.left;
            value[1] = rect.top;
            value[2] = rect.right;
            value[3] = rect.top;
            value[4] = rect.right;
            value[5] = rect.bottom;
            value[6] = rect.left;
            value[7] = rect.bottom;


            width = rect.width();
            height = rect.height();
        }
        vertex3ds.clear();
        vertex3ds.add(new Vertex3d(value[0], value[1], 0));
        vertex3ds.add(new Vertex3d(value[2], value[3], 0));
        vertex3ds.add(new Vertex3d(value[4], value[5], 0));
        vertex3ds.add(new Vertex3d(value[6], value[7], 0));

    }

    @Override
    public void setSize(float width, float height) {
        // Clearing rect and restoring CENTER makes the next refresh lay the box out by size,
        // discarding any earlier setGravity.
        rect = null;
        gravity = Gravity.CENTER;
        super.setSize(width, height);
    }

    @Override
    public void setSizeAndMax(float width, float height, float maxWidth, float maxHeight) {
        rect = null;
        gravity = Gravity.CENTER;
        super.setSizeAndMax(width, height, maxWidth, maxHeight);
    }

    @Override
    public GravityRectShape copy() {
        // Clones both vertex lists and copies the scalars without calling refresh, so the copy
        // keeps the current vertices exactly as they are.
        GravityRectShape copyShape = new GravityRectShape();

        for (Vertex3d vertex3d : (List<Vertex3d>) vertex3ds) {
            copyShape.vertex3ds.add(vertex3d.clone());
        }

        for (Vertex3d vertex3d : (List<Vertex3d>) vertices) {
            copyShape.vertices.add(vertex3d.clone());
        }


        copyShape.vertexCount = vertexCount;
        copyShape.maxWidth = maxWidth;
        copyShape.maxHeight = maxHeight;

        copyShape.width = width;
        copyShape.height = height;

        copyShape.gravity = gravity;
        copyShape.ratio = ratio;
        if (rect != null) {
            copyShape.rect = new RectF(rect);
        }


        return copyShape;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Gravity only affects the layout used when no rect with area is set.
        refresh();
    }

    public GravityRectShape(float width, float height) {
        this(width, height, Gravity.CENTER);
    }


    public GravityRectShape(float width, float height, int gravity) {

        this(width, height, 2000, 2000, gravity);
    }

    public GravityRectShape(float width, float height, float maxWidth, float maxHeight,
                            int gravity) {
        super(width, height, maxWidth, maxHeight);
        // Set before refresh because updateVertices reads it.
        this.gravity = gravity;

        refresh();
    }

    public GravityRectShape(RectF rectF) {
        super(rectF.width(), rectF.height(), 2000, 2000);
        this.gravity = 0;
        this.rect = new RectF(rectF);
        refresh();
    }


}
