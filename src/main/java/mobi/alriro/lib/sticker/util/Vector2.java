package mobi.alriro.lib.sticker.util;

/**
 * A 2D vector for the touch panels: subtract turns a touch point into a vector from a centre, and
 * angleBetween gives the signed turn between two such vectors.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Subtracts other from this vector in place and returns this vector. */
    public Vector2 subtract(Vector2 other) {
        x -= other.x;
        y -= other.y;
        return this;
    }

    /** Signed angle in radians that turns this vector onto other, in -PI..PI. */
    public double angleBetween(Vector2 other) {
        double angle = Math.atan2(other.y, other.x) - Math.atan2(y, x);
        if (angle > Math.PI) {
            angle -= 2 * Math.PI;
        } else if (angle < -Math.PI) {
            angle += 2 * Math.PI;
        }
        return angle;
    }
}
