/*
 * Wraps an external OES GL texture together with a SurfaceTexture created on it, so that images
 * written to that SurfaceTexture can be latched into the texture. buildTexture creates both,
 * onUpdateTexImage pulls in the newest image when drawing is needed, and releaseTexture deletes
 * both and returns to the unbuilt state.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;

/**
 * OESTexture:
 *
 * 基于 TEXTURE_EXTERNAL_OES 的纹理，通过 SurfaceTexture 接收外部图像数据。
 */
public class OESTexture extends GLTexture {

    private SurfaceTexture surfaceTexture = null;
    private boolean disableUpdateTexImage;

    /**
     * 是否绑定了 surface
     */
    private boolean surfaceConnected;

    protected OESTexture(int width, int height) {
        super(width, height);

    }

    @Override
    public boolean buildTexture() {
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        textureID = textures[0];
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureID);
        //GL_NEAREST          GL_LINEAR
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, texFilter);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, texFilter);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);


        // The SurfaceTexture is tied to this texture id, so it is created only after glGenTextures
        // and is released together with the texture.
        surfaceTexture = new SurfaceTexture(textureID);

        isBuilt = true;

        return true;
    }

    @Override
    public void releaseTexture() {
        GLES30.glDeleteTextures(1, new int[]{textureID}, 0);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        // Resets to the unbuilt, disconnected state, so a later buildTexture makes a fresh texture
        // and SurfaceTexture.
        textureID = -1;
        surfaceTexture = null;
        isBuilt = false;
        surfaceConnected = false;
        restTimestamp();


    }


    @Override
    protected void onUpdateTexImage() {
        if (!isDestroy()) {
            // Nothing is latched before the texture is built or while
            // setDisableUpdateTexImage(true) is in effect; the texture then keeps the last latched
            // image.
            if (isBuilt && surfaceTexture != null && !disableUpdateTexImage) {
                if (isNeedDraw()) {
                    try {
                        // updateTexImage has to run on the thread whose GL context owns the
                        // texture; a failure is printed and that frame is skipped.
                        surfaceTexture.updateTexImage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 获取当前图像的时间戳（毫秒）
     */
    public long getTimestamp() {
        if (isBuilt && surfaceTexture != null) {
            // SurfaceTexture reports nanoseconds, so dividing by 1,000,000 gives milliseconds,
            // e.g. 33,366,666 becomes 33; -1 is returned when the texture is not built.
            return surfaceTexture.getTimestamp() / 1000000;
        }
        return -1;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }


    public void setDisableUpdateTexImage(boolean disableUpdateTexImage) {
        this.disableUpdateTexImage = disableUpdateTexImage;
    }

    /**
     * Both connection calls reset the timestamp state before they change the flag.
     */
    public void surfaceConnected() {
        restTimestamp();
        surfaceConnected = true;
    }


    public void unSurfaceConnected() {
        restTimestamp();
        surfaceConnected = false;
    }

    public boolean isSurfaceConnected() {
        return surfaceConnected;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
