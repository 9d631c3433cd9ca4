/*
 * Bundles nine optional animatable layer properties as final references, which LayerAnimation is
 * built from through createAnimation. Each property may be null, and the no-argument constructor
 * leaves all of them null, so callers of the getters must handle null. As a ContentModel it yields
 * no content, because toContent returns null for any drawable and layer.
 */
package keyframe;

import animation.LayerAnimation;
import content.Content;
import layer.BaseLayer;
import model.ContentModel;

public class LayerAnimationData implements ContentModel {

    private final KeyframesWrapper position;
    private final FloatValue skew;
    private final PathKeyframeAnimation shape;
    private final KeyframeValue scale;
    private final FloatValue anchor;
    private final RotationValue rotation;
    private final FloatValue width;
    private final FloatValue height;
    private final FloatValue opacity;

    public LayerAnimationData() {
        this(null, null, null, null, null, null, null, null, null);
    }

    /**
     * Parameter order differs from the field order, so check positions carefully when adding a
     * property.
     */
    public LayerAnimationData(KeyframesWrapper position, KeyframeValue scale,
                              RotationValue rotation, FloatValue anchor,
                              PathKeyframeAnimation shape, FloatValue opacity, FloatValue skew, FloatValue width, FloatValue height) {
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.anchor = anchor;
        this.shape = shape;
        this.opacity = opacity;
        this.skew = skew;
        this.width = width;
        this.height = height;
    }

    @Override
    public Content toContent(com.airbnb.lottie.f_2 drawable, BaseLayer layer) {
        // Always null, so this model adds nothing drawable to a layer.
        return null;
    }

    public LayerAnimation createAnimation() {
        // Each call creates a new LayerAnimation bound to this same data object.
        return new LayerAnimation(this);
    }

    public KeyframesWrapper getPosition() {
        return position;
    }

    public FloatValue getSkew() {
        return skew;
    }

    public PathKeyframeAnimation getShape() {
        return shape;
    }

    public KeyframeValue getScale() {
        return scale;
    }

    public FloatValue getAnchor() {
        return anchor;
    }

    public RotationValue getRotation() {
        return rotation;
    }

    public FloatValue getWidth() {
        return width;
    }

    public FloatValue getHeight() {
        return height;
    }

    public FloatValue getOpacity() {
        return opacity;
    }

}
