/*
 * Wraps a keyframe list as a float value; each createAnimation call returns a new FloatAnimation
 * over that list.
 */
package keyframe;

import java.util.List;

import animation.BaseAnimation;
import animation.FloatAnimation;

public class FloatKeyframeAnimation extends KeyframeListValue {

  public FloatKeyframeAnimation(List keyframes) {
    super(keyframes);
  }

  @Override
  public BaseAnimation createAnimation() {
    return new FloatAnimation(keyframes);
  }
}
