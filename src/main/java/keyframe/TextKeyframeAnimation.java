/*
 * Wraps a keyframe list as a text value; each createAnimation call returns a new TextAnimation
 * over that list.
 */
package keyframe;

import java.util.List;

import animation.BaseAnimation;
import animation.TextAnimation;

public class TextKeyframeAnimation extends KeyframeListValue {

    public TextKeyframeAnimation(List keyframes) {
        super(keyframes);
    }

    @Override
    public BaseAnimation createAnimation() {
        return new TextAnimation(keyframes);
    }
}
