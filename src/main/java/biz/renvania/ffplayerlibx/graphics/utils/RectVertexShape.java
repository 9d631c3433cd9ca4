/*
 * Holds a four-corner rectangle in a space running from -1000 to 1000 on both axes, with y
 * pointing up. onUpdateVertexShape places it either at an explicit location rectangle, taken as
 * given, or by size and gravity inside a parent area centered in a 2000x2000 box. Either way,
 * vertex 0 is upper-left, followed by upper-right, lower-right and lower-left. resetShapeSize
 * drops the location and goes back to centered gravity, while resetGravity keeps any location, so
 * a valid location still decides the position.
 */
package biz.renvania.ffplayerlibx.graphics.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

/**
 * 坐标系范围[-1000,1000]
 * 适用移动缩放旋转
 */
public class RectVertexShape extends VertexShape {

    private int gravity = Gravity.CENTER;

    // 绝对坐标
    private RectF inputLocation;

    public RectVertexShape() {

    }

    public RectVertexShape(float width, float height) {
        this(width, height, Gravity.CENTER);
    }


    public RectVertexShape(float width, float height, int gravity) {
        this(width, height, 2000f, 2000f, gravity);
    }

    /**
     * parentWidth and parentHeight bound where gravity can place the shape; the 2000 default is
     * the whole space.
     */
    public RectVertexShape(float width, float height, float parentWidth, float parentHeight, int gravity) {
        super(width, height, parentWidth, parentHeight);
        this.gravity = gravity;
        updateVertexShape();
    }

    /**
     * Copies the location; the shape is then placed by it rather than by gravity.
     */
    public RectVertexShape(RectF location) {
        super(location.width(), location.height(), 2000f, 2000f);
        gravity = Gravity.NO_GRAVITY;
        inputLocation = new RectF(location);
        updateVertexShape();
    }

    @Override
    public void resetShapeSize(float width, float height) {
        inputLocation = null;
        gravity = Gravity.CENTER;
        super.resetShapeSize(width, height);
    }

    @Override
    public void resetShapeSize(float width, float height, float parentWidth, float parentHeight) {
        inputLocation = null;
        gravity = Gravity.CENTER;
        super.resetShapeSize(width, height, parentWidth, parentHeight);
    }

    /**
     * Keeps the caller's RectF itself, unlike the constructor, so later edits to it show at the
     * next rebuild.
     */
    public void resetLocation(RectF location) {
        inputLocation = location;
        gravity = Gravity.NO_GRAVITY;
        updateVertexShape();
    }

    @Override
    protected void onUpdateVertexShape() {
        Rect parentRect = new Rect(0, 0, 2000, 2000);
        float[] ff;
        // A location is used only when its width and height are positive; otherwise the gravity
        // path runs.
        if (inputLocation != null && inputLocation.width() > 0 && inputLocation.height() > 0) {
            ff = new float[]{
                    inputLocation.left, inputLocation.bottom,
                    inputLocation.right, inputLocation.bottom,
                    inputLocation.right, inputLocation.top,
                    inputLocation.left, inputLocation.top,
            };
            this.width = inputLocation.width();
            this.height = inputLocation.height();
        } else {
            Rect parentPadded = new Rect();
            Gravity.apply(Gravity.CENTER, (int) parentWidth, (int) parentHeight, parentRect, parentPadded);

            Rect tempRect = new Rect();
            Gravity.apply(gravity, (int) width, (int) height, parentPadded, tempRect);

            Matrix matrix = new Matrix();

            ff = new float[]{
                    tempRect.left, -tempRect.top,
                    tempRect.right, -tempRect.top,
                    tempRect.right, -tempRect.bottom,
                    tempRect.left, -tempRect.bottom,
            };

            // Example: size 1000x500 in a 2000x2000 parent with CENTER gives the rect (500, 750,
            // 1500, 1250); negating y and shifting by (-1000, 1000) yields the corners (-500,
            // 250), (500, 250), (500, -250), (-500, -250).
            matrix.postTranslate(-1000f, 1000f);
            matrix.mapPoints(ff);

            // width and height take the int-truncated placed size.
            this.width = tempRect.width();
            this.height = tempRect.height();

        }

        vertex3ds.clear();
        vertex3ds.add(new Vertex3d(ff[0], ff[1], 0));
        vertex3ds.add(new Vertex3d(ff[2], ff[3], 0));
        vertex3ds.add(new Vertex3d(ff[4], ff[5], 0));
        vertex3ds.add(new Vertex3d(ff[6], ff[7], 0));
    }

    @Override
    protected void onMoveAVertex(int index, float x, float y, float z) {
        // After a vertex moves, the size is read again: x runs from vertex 0 to vertex 1, and y
        // from vertex 3 up to vertex 0.
        width = vertex3ds.get(1).getX() - vertex3ds.get(0).getX();
        height = vertex3ds.get(0).getY() - vertex3ds.get(3).getY();
    }

    @Override
    public Vertex3d getCenterVertex() {

        // The center is the midpoint of the diagonal from vertex 0 to vertex 2.
        Vertex3d v1 = vertex3ds.get(0);
        Vertex3d v2 = vertex3ds.get(2);

        float centerX = (v1.getX() + v2.getX()) / 2f;
        float centerY = (v1.getY() + v2.getY()) / 2f;

        return new Vertex3d(centerX, centerY, 0);
    }

    public void resetGravity(int gravity) {
        this.gravity = gravity;
        updateVertexShape();
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    public RectVertexShape clone() {
        // A copy of inputLocation goes along, so updateVertexShape rebuilds a shape placed by
        // location where it stands.
        RectVertexShape copy = new RectVertexShape();

        for (Vertex3d origin : vertex3ds) {
            copy.vertex3ds.add(origin.clone());
        }

        for (Vertex3d origin : oriVertex3ds) {
            copy.oriVertex3ds.add(origin.clone());
        }

        copy.vertexCount = vertexCount;
        copy.parentWidth = parentWidth;
        copy.parentHeight = parentHeight;
        copy.width = width;
        copy.height = height;
        copy.gravity = gravity;
        copy.inputLocation = inputLocation == null ? null : new RectF(inputLocation);
        copy.aspectRatio = aspectRatio;

        copy.updateVertexShape();

        return copy;
    }

}
