package biz.renvania.ffplayerlibx.animate;

/**
 * Animated values of a filter material set by its curves: the mix multiplies the stored mix, the
 * time is the transition progress. Without a curve the stored mix passes through.
 */
public class FilterAnimated {

    private float mixAnimate = 1f;
    private boolean mixSet;
    private float timeAnimate;

    public void setMixAnimate(float mix) {
        mixAnimate = mix;
        mixSet = true;
    }

    public void setTimeAnimate(float time) {
        timeAnimate = time;
    }

    public float getAnimatedMix(float mix) {
        return mixSet ? mix * mixAnimate : mix;
    }
}
