/*
 * Source whose frames are drawn through a GL texture. A new texture is created after every
 * setDataSource, and frame size, rotation, a canvas drawer and a render callback are exposed. On
 * destroy the texture is released before the base state is cleared.
 */
package biz.renvania.ffplayerlibx.medias.base;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.medias.sources.DrawOnCanvas;


public abstract class TextureSource extends MediaSourceX {

    private GLTexture  glTexture;
    protected int frameWidth;
    protected int frameHeight;

    protected DrawOnCanvas drawOnCanvas;

    protected int rotate;

    protected float whScale;

    protected RenderRequest  renderRequest;


    @Override
    public void setDataSource(MediaPath mediaPath) {
        super.setDataSource(mediaPath);
        // Runs even when the base returned early for a missing file, so a texture exists either
        // way.
        glTexture = createGLTexture();
    }

    protected abstract GLTexture createGLTexture();

    public abstract void readFrame(long timeStamp, byte[] buff);

    public abstract void readFrame(long timeStamp, byte[][] yuvs);

    public GLTexture getGlTexture() {
        return glTexture;
    }

    public DrawOnCanvas getFillDrawCanvas() {
        return drawOnCanvas;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getRotate() {
        return rotate;
    }

    public abstract int getLineSize();

    protected boolean isSeekReadFrame(long currentTime, long targetTime) {
        // A seek is needed when the current frame is behind the target or more than 300 ahead.
        // Example target 1000: 900 gives true, 1200 false and 1400 true.
        return currentTime < targetTime || currentTime - targetTime > 300L;
    }

    public void setRenderRequest(RenderRequest renderRequest) {
        this.renderRequest = renderRequest;
    }

    public void releaseGLTexture() {
        if (glTexture != null) {
            glTexture.releaseTexture();
        }
    }

    @Override
    public synchronized void destroy() {
        // The texture is released before the base destroy runs, and the glTexture reference is
        // kept.
        releaseGLTexture();
        super.destroy();
    }

    @Override
    public String toString() {
        return super.toString() + "\nglTexture:" + getGlTexture();
    }

    public interface RenderRequest {
        void renderFrame();
    }
}
