package biz.renvania.ffplayerlibx.graphics.utils;

import java.io.Serializable;

/**
 * A point on the screen or in a shape's 2d space, used by the touch measures and matrix mapping.
 */
public class Vertex2d implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private float x;
    private float y;

    public Vertex2d(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setVertex(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float[] toArrays() {
        return new float[]{x, y};
    }

    @Override
    public Vertex2d clone() {
        return new Vertex2d(x, y);
    }

    @Override
    public String toString() {
        return "Vertex2d(" + x + ", " + y + ")";
    }
}
