package render;

import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import c0.AudioDecoder;

/**
 * GL settings every renderer of the engine draws with: 2D compositing (no depth test, blending
 * of premultiplied colours), set up once a context is current; flush waits until the drawn frame
 * is complete (before pixels are read back or a frame is handed to the encoder).
 */
public class RenderConfig {

    private static final RenderConfig INSTANCE = new RenderConfig();

    public static RenderConfig getInstance() {
        return INSTANCE;
    }

    // Call on the GL thread after its context was made current.
    public void init() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void flush() {
        GLES20.glFinish();
    }

    /** A decoder reading the sound of the file at mediaPath. */
    public AudioDecoder createAudioDecoder(MediaPath mediaPath) {
        return new AudioDecoder(mediaPath.getPath());
    }
}
