package biz.renvania.ffplayerlibx.graphics.utils;

import android.graphics.Point;

/**
 * Gives the texture size a drawing layer should use, asked each time the layer is (re)built so it
 * follows the current project (number of media, render options).
 */
public interface TextureSizeProvider {

    Point getTextureSize();

    // Same as getTextureSize, under the name the space styles use.
    default Point getSize() {
        return getTextureSize();
    }
}
