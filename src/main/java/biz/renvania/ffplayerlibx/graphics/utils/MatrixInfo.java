package biz.renvania.ffplayerlibx.graphics.utils;

/**
 * A snapshot of a 2D zoom: scale x, y (about the view's centre) and translation x, y in pixels.
 */
public class MatrixInfo {

    private final float[] scale;
    private final float[] translate;

    public MatrixInfo(float[] scale, float[] translate) {
        this.scale = scale;
        this.translate = translate;
    }

    public float[] getScale() {
        return scale;
    }

    public float[] getTranslate() {
        return translate;
    }
}
