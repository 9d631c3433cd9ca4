package render;

/**
 * How strongly a filter pass blends over the unfiltered frame (0 = original, 1 = fully
 * filtered), handed by the filter materials to the frame renderer with each pass.
 */
public class MixSettings {

    private float mix = 1f;

    public void setMix(float mix) {
        this.mix = mix;
    }

    /** Read by the renderer when it blends the pass. */
    public float getMix() {
        return mix;
    }
}
