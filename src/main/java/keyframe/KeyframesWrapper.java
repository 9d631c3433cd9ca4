/*
 * Holds a keyframe list and builds either a static or an interpolating animation from it,
 * depending on the first keyframe.
 */
package keyframe;

import java.util.List;

import animation.BaseAnimation;
import animation.KeyframesAnimation;
import animation.StaticKeyframesAnimation;
import value.Keyframe;

public class KeyframesWrapper implements KeyframeValue {
    private final List keyframes;

    public KeyframesWrapper(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public BaseAnimation createAnimation() {
        // Only the first keyframe is checked, so an empty list throws IndexOutOfBoundsException.
        if (((Keyframe) keyframes.get(0)).isStatic()) {
            return new StaticKeyframesAnimation(keyframes);
        }
        return new KeyframesAnimation(keyframes);
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        // Needs exactly one keyframe as well as a static first keyframe.
        return keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isStatic();
    }
}
