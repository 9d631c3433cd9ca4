package biz.renvania.ffplayerlibx.animate;

/**
 * Animated offsets of a transform set by motion curves: x/y are added to the translation, the
 * scale multiplies, the rotate adds degrees. Without curves the stored values pass through.
 */
public class TransAnimated {

    private float xAnimate;
    private float yAnimate;
    private float rotateAnimate;
    private float scaleAnimate = 1f;

    public void setXAnimate(float x) {
        xAnimate = x;
    }

    public void setYAnimate(float y) {
        yAnimate = y;
    }

    public void setRotateAnimate(float rotate) {
        rotateAnimate = rotate;
    }

    public void setScaleAnimate(float scale) {
        scaleAnimate = scale;
    }

    public float[] getAnimatedTranslate(float[] translate) {
        return new float[]{translate[0] + xAnimate, translate[1] + yAnimate};
    }

    public float[] getAnimatedScale(float[] scale) {
        return new float[]{scale[0] * scaleAnimate, scale[1] * scaleAnimate};
    }

    public float getAnimatedRotate(float rotate) {
        return rotate + rotateAnimate;
    }

    public void reset() {
        xAnimate = yAnimate = rotateAnimate = 0;
        scaleAnimate = 1f;
    }
}
