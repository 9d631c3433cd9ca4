/*
 * The constructor gets an EGL display and creates an RGBA8888 ES 2 context and a pbuffer surface
 * of the given size, making them current on the calling thread. setRenderer runs the renderer's
 * created and changed callbacks against that surface. getBitmap draws and reads the pixels back
 * into a Bitmap, and destroy releases the EGL objects. An EGL context is current on one thread, so
 * these calls belong on the thread that built the object.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An off-screen GL surface of a fixed size: a renderer draws into it and getBitmap reads the
 * pixels back.
 */
public class PixelBuffer {

    private final int width;
    private final int height;
    private GLSurfaceView.Renderer renderer;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            throw new IllegalStateException("no EGL display");
        }
        int[] version = new int[2];
        // version receives the major number at index 0 and the minor at index 1.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    /** Sets the renderer up on this surface. */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // The renderer receives null for the GL10 and EGLConfig arguments, so it must not use
        // them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /** Draws one frame and returns its pixels (rows flipped from GL's bottom-up order). */
    public Bitmap getBitmap() {
        if (renderer == null) {
            return null;
        }
        renderer.onDrawFrame(null);
        // Two frames are drawn, and the pixels read afterwards are those of the second.
        renderer.onDrawFrame(null);
        // Four bytes per pixel: a 640x480 surface reads 1,228,800 bytes.
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buf.position(0);
        raw.copyPixelsFromBuffer(buf);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        // glReadPixels returns the bottom row first, so the image is mirrored about its middle
        // row.
        flip.postScale(1, -1, width / 2f, height / 2f);
        Bitmap out = Bitmap.createBitmap(raw, 0, 0, width, height, flip, true);
        // createBitmap can hand back its source, so raw is recycled only when a separate bitmap
        // was made.
        if (out != raw) raw.recycle();
        return out;
    }

    public void destroy() {
        // With renderer null, getBitmap returns null after destroy.
        renderer = null;
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
