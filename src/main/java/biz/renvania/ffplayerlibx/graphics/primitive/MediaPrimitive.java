/*
 * Primitive that shows a texture supplied by the caller, sized from that texture's width and
 * height. createGLTexture hands back the constructor's texture, and swapTexture ignores its
 * argument, so swapping has no effect.
 */
package biz.renvania.ffplayerlibx.graphics.primitive;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;

/**
 * 媒体画面
 */
public class MediaPrimitive extends Primitive {

    private GLTexture glTexture;

    public MediaPrimitive(VertexShape vertexShape, GLTexture glTexture) {
        super(vertexShape, glTexture.getTexWidth(), glTexture.getTexHeight());
        this.glTexture = glTexture;
    }

    @Override
    protected GLTexture createGLTexture(int texWidth, int texHeight) {
        return glTexture;
    }

    @Override
    public void swapTexture(GLTexture texture) {

    }
}
