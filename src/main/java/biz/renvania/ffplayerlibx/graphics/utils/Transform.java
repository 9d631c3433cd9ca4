package biz.renvania.ffplayerlibx.graphics.utils;

/**
 * A material's transform (translate, scale, rotate) as the materials tree names it: the engine's
 * TransMatrix2d plus the accessors the materials and mementos call.
 */
public class Transform extends TransMatrix2d {

    // Size may not be changed by the user (touch scaling leaves it alone).
    private boolean fixedSize;
    // Locked against any touch transform.
    private boolean locked;

    public void getTransMatValues(float[] transMat) {
        getTransMatValue(transMat);
    }

    public void getScaleMatValues(float[] scaleMat) {
        getScaleMatValue(scaleMat);
    }

    public void getRotateMatValues(float[] rotateMat) {
        getRotateMatValue(rotateMat);
    }

    // Sets all three matrices at once (from a memento or a copied material).
    public void setMatValues(float[] transMat, float[] scaleMat, float[] rotateMat) {
        resetTransMatrix(transMat, scaleMat, rotateMat);
    }

    public boolean isTransformPosted() {
        return isPosted;
    }

    public void setTransformPosted(boolean posted) {
        isPosted = posted;
    }

    // Rotation in degrees, same value as getRotate.
    public float getRotation() {
        return getRotate();
    }

    @Override
    public Transform setRotation(float degrees) {
        setRotate(degrees);
        return this;
    }

    // Turns further by degrees (chainable).
    public Transform rotate(float degrees) {
        postRotate(degrees);
        return this;
    }

    // Scales further by sx, sy (chainable).
    public Transform scale(float sx, float sy) {
        postScale(sx, sy);
        return this;
    }

    // Moves further by dx, dy (chainable).
    public Transform translate(float dx, float dy) {
        postTranslate(dx, dy);
        return this;
    }

    // Same as translate: a drag moves the material by dx, dy.
    public Transform move(float dx, float dy) {
        return translate(dx, dy);
    }

    // Places the material at x, y (its translation, replacing the old one).
    public Transform setPosition(float x, float y) {
        setTranslate(x, y);
        return this;
    }

    // True once anything moved, scaled or rotated the material away from identity.
    public boolean isTransformed() {
        float[] t = getTranslate();
        float[] s = getScale();
        return isPosted || t[0] != 0 || t[1] != 0 || s[0] != 1 || s[1] != 1 || getRotate() != 0;
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
