/*
 * Holds a blank RGBA texture that a framebuffer renders into. Nothing is uploaded here, so
 * onUpdateTexImage is empty.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.opengl.GLES20;
import android.opengl.GLES30;

public class FBOTexture extends GLTexture {

    protected FBOTexture(int texWidth, int texHeight) {
        super(texWidth, texHeight);
    }

    @Override
    public boolean buildTexture() {
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        textureID = textures[0];
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
        // Null data only allocates texWidth x texHeight of 8-bit RGBA storage. Its contents stay
        // undefined until a draw or clear.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, texWidth, texHeight, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, texFilter);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, texFilter);
        // Mirrored repeat on both axes: coordinates outside 0..1 sample a mirror image instead of
        // clamping.
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_MIRRORED_REPEAT);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_MIRRORED_REPEAT);
        isBuilt = true;
        return true;
    }

    @Override
    public void releaseTexture() {
        isBuilt = false;
        int[] textures = new int[]{textureID};
        GLES20.glDeleteTextures(1, textures, 0);
        textureID = -1;
        restTimestamp();
    }

    @Override
    protected void onUpdateTexImage() {

    }
}
