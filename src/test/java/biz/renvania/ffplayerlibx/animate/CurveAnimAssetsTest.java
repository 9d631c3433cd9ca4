/*
 * Loads two curve assets through AnimateMaterial.buildAnimateFromPath as IN animations and samples
 * the first CurveAnimator of each at fixed times in milliseconds, allowing 0.02 of slack on each
 * value. A third path, zoom, is only checked to yield exactly one animator.
 */
package biz.renvania.ffplayerlibx.animate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The layout animations' curve files (animate/curve_anim) as AnimateMaterial reads them: fade
 * brings the alpha from 0 to 1, zoom_in the scale from 0.6 to 1, over one second.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurveAnimAssetsTest {

    @Test
    public void curvesRunFromStartToEnd() {
        AnimateMaterial fade = new AnimateMaterial().buildAnimateFromPath(AnimateMaterial.AnimationType.IN, "animate/curve_anim/fade");
        CurveAnimator alpha = fade.getCurveAnimators().get(0);
        assertEquals(CurveAnimator.CurveType.ALPHA, alpha.getCurveType());
        assertEquals(0f, alpha.getValue(0), 0.02f);
        // At 500 ms, half of the one-second span, the alpha must already be 0.5 within 0.02. The
        // curve therefore has to pass through its midpoint there, not only reach its two ends.
        assertEquals(0.5f, alpha.getValue(500), 0.02f);
        assertEquals(1f, alpha.getValue(1000), 0.02f);

        AnimateMaterial zoomIn = new AnimateMaterial().buildAnimateFromPath(AnimateMaterial.AnimationType.IN, "animate/curve_anim/zoom_in");
        CurveAnimator scale = zoomIn.getCurveAnimators().get(0);
        // Only the two ends of the zoom_in curve are pinned, 0.6 at 0 ms and 1 at 1000 ms; its
        // midpoint and its curve type are left unchecked.
        assertEquals(0.6f, scale.getValue(0), 0.02f);
        assertEquals(1f, scale.getValue(1000), 0.02f);
        // For zoom only the number of animators is asserted, not their values or type.
        assertEquals(1, new AnimateMaterial().buildAnimateFromPath(AnimateMaterial.AnimationType.IN, "animate/curve_anim/zoom").getCurveAnimators().size());
    }
}
