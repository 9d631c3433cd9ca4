package resource;

import cache.BitmapCache;

/**
 * Memory the editors share across screens; the share screens release it when they close.
 */
public class SharedResources {

    /** Frees the shared icon cache. */
    public static void release() {
        BitmapCache.getInstance().clear();
    }
}
