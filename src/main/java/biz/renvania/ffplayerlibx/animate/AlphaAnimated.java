package biz.renvania.ffplayerlibx.animate;

/**
 * Animated alpha of a material: when an alpha curve has set a value, it multiplies the stored
 * alpha; with no curve the stored alpha is returned unchanged.
 */
public class AlphaAnimated {

    private float alphaAnimate = 1f;
    private boolean alphaSet;

    public void setAlphaAnimate(float alpha) {
        alphaAnimate = alpha;
        alphaSet = true;
    }

    public float getAnimatedAlpha(float alpha) {
        return alphaSet ? alpha * alphaAnimate : alpha;
    }

    // Drops the curve value, back to the stored alpha.
    public void reset() {
        alphaAnimate = 1f;
        alphaSet = false;
    }
}
