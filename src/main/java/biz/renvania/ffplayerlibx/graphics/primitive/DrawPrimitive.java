/*
 * Primitive backed by an FBO texture, used by GLCanvasX as the render target whose texture is
 * swapped after each draw. A virtual FBO texture is created only when none is set yet. swapTexture
 * accepts only an FBOTexture and ignores anything else. getGlTexture returns null when the held
 * texture is not an FBOTexture.
 */
package biz.renvania.ffplayerlibx.graphics.primitive;

import biz.renvania.ffplayerlibx.graphics.gltexture.FBOTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.FBOTextureVir;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;

/**
 * 图元
 */
public class DrawPrimitive extends Primitive {

    public DrawPrimitive(VertexShape vertexShape, int texWidth, int texHeight) {
        super(vertexShape, texWidth, texHeight);
    }

    @Override
    protected GLTexture createGLTexture(int texWidth, int texHeight) {
        if (glTexture == null) {
            return new FBOTextureVir(texWidth, texHeight);
        }
        return glTexture;
    }

    @Override
    public void swapTexture(GLTexture texture) {
        if (texture instanceof FBOTexture) {
            glTexture = texture;
        }
    }

    @Override
    public FBOTexture getGlTexture() {
        GLTexture texture = super.getGlTexture();
        if (texture instanceof FBOTexture) {
            return (FBOTexture) texture;
        }
        return null;
    }
}
