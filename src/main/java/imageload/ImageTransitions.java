package imageload;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * The transition the app's image loads show when a picture arrives: a cross-fade.
 */
public class ImageTransitions {

    public static DrawableTransitionOptions defaultTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
