package biz.renvania.ffplayerlibx.graphics.utils;

import java.io.Serializable;

/**
 * A vertex of a shape in the 2000-unit space (x, y) with a depth z. Serializable because shape
 * mementos keep copies of the vertices in drafts.
 */
public class Vertex3d implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private float x;
    private float y;
    private float z;

    public Vertex3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void setVertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Moves the vertex along one axis by the given offset.
    public void postX(float dx) {
        x += dx;
    }

    public void postY(float dy) {
        y += dy;
    }

    public void postZ(float dz) {
        z += dz;
    }

    public float[] toArrays() {
        return new float[]{x, y, z};
    }

    @Override
    public Vertex3d clone() {
        return new Vertex3d(x, y, z);
    }

    @Override
    public String toString() {
        return "Vertex3d(" + x + ", " + y + ", " + z + ")";
    }
}
