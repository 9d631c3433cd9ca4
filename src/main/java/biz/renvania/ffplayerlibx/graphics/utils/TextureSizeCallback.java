package biz.renvania.ffplayerlibx.graphics.utils;

import android.graphics.Point;

/**
 * 纹理尺寸回调
 */
public interface TextureSizeCallback {

    /**
     * Queried for the current GL texture size.
     */
    Point getGLTextureSize();

}
