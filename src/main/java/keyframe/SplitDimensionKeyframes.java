/*
 * Combines two separate per-axis float values into one keyframe value. Its animation is a
 * SplitDimensionAnimation built from each axis's own animation.
 */
package keyframe;

import java.util.List;

import animation.BaseAnimation;
import animation.SplitDimensionAnimation;

public class SplitDimensionKeyframes implements KeyframeValue {
    private final FloatValue xValue;
    private final FloatValue yValue;

    public SplitDimensionKeyframes(FloatValue xFloatAnimation, FloatValue yFloatAnimation) {
        this.xValue = xFloatAnimation;
        this.yValue = yFloatAnimation;
    }

    @Override
    public BaseAnimation createAnimation() {
        return new SplitDimensionAnimation(xValue.createAnimation(), yValue.createAnimation());
    }

    @Override
    public List getKeyframes() {
        // There is no single keyframe list here, so callers must use createAnimation instead.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public boolean isStatic() {
        // Static only when both axes are static.
        return xValue.isStatic() && yValue.isStatic();
    }
}
