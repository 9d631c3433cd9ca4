/*
 * Holds the quad corners and, for each 90-degree turn, texture coordinates paired corner for
 * corner with CUBE. getRotation picks one set and mirrors it on request.
 */
package mobi.alriro.lib.filter.gpu.util;

/**
 * Texture coordinates of the full-screen quad for each rotation and flip.
 */
public class TextureRotationUtil {

    /** Quad corners (x, y) in the order bottom-left, bottom-right, top-left, top-right. */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * t = 1 at the bottom corners puts the image's first row at the top of the quad.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates for the rotation, mirrored on x and/or y. */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] base;
        switch (rotation) {
            case ROTATION_90:
                base = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                base = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                base = TEXTURE_ROTATED_270;
                break;
            default:
                base = TEXTURE_NO_ROTATION;
        }
        // Cloned, so flipping never alters the shared tables.
        float[] out = base.clone();
        // A flip replaces each coordinate by 1 minus itself: NORMAL with flipVertical turns the
        // first pair (0, 1) into (0, 0). Any Rotation not listed above, NORMAL included, uses the
        // unrotated table.
        for (int i = 0; i < out.length; i += 2) {
            if (flipHorizontal) out[i] = 1.0f - out[i];
            if (flipVertical) out[i + 1] = 1.0f - out[i + 1];
        }
        return out;
    }
}
