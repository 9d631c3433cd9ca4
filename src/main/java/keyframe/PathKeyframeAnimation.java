/*
 * Wraps a keyframe list as a path value; each createAnimation call returns a new PathAnimation
 * over that list.
 */
package keyframe;

import java.util.List;

import animation.BaseAnimation;
import animation.PathAnimation;

public class PathKeyframeAnimation extends KeyframeListValue {

    public PathKeyframeAnimation(List keyframes) {
        super(keyframes);
    }

    @Override
    public BaseAnimation createAnimation() {
        return new PathAnimation(keyframes);
    }
}
