/*
 * Acts as the GLSurfaceView renderer. Calls from other threads are queued and run at the start of
 * the next onDrawFrame on the GL thread. Each frame draws the bitmap texture through the current
 * filter onto the surface. When a transition preview is on and both the transition and the
 * previous clip's group are set, the frame is instead drawn through the previous group into one
 * off-screen texture and through the current filter into another, and the transition then reads
 * both textures onto the surface. Off-screen textures are allocated lazily and freed on size
 * change or release.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Renders an image through a filter onto a GL surface (view or off-screen buffer). While a
 * transition preview runs, the image goes through the previous clip's filter and the current
 * filter, and the transition draws the change between the two.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    private GPUImageFilter filter;
    /**
     * Tasks queued from any thread and drained in order at the start of each frame. The lock
     * guards the list between caller threads and the GL thread.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private int glTextureId = OpenGlUtils.NO_TEXTURE;
    private final FloatBuffer glCubeBuffer;
    private FloatBuffer glTextureBuffer;
    private int outputWidth;
    private int outputHeight;
    private GPUImageTransitionFilter transition;
    private GPUImageFilterGroup fromFilter;
    private boolean previewTrans;
    /**
     * These two frame buffers pair with transTextures by index: slot 0 holds the previous clip,
     * slot 1 the current filter.
     */
    private final int[] transFrameBuffers = new int[2];
    /**
     * NO_TEXTURE in slot 0 means "not allocated". Both slots are always created and deleted
     * together.
     */
    private final int[] transTextures = {OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE};

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
        glCubeBuffer = buffer(TextureRotationUtil.CUBE);
        setRotation(Rotation.NORMAL, false, false);
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Clears to transparent black, so areas the quad leaves uncovered stay empty.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        if (filter != null) filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        if (filter != null) {
            GLES20.glUseProgram(filter.getProgram());
            filter.onOutputSizeChanged(width, height);
        }
        // The transition textures were sized for the old surface. Deleting them here makes the
        // next drawTransition rebuild them at the new width and height.
        if (transTextures[0] != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(2, transTextures, 0);
            GLES20.glDeleteFramebuffers(2, transFrameBuffers, 0);
            transTextures[0] = transTextures[1] = OpenGlUtils.NO_TEXTURE;
        }
        if (transition != null) transition.onOutputSizeChanged(width, height);
        if (fromFilter != null) fromFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued work such as a filter swap or a new bitmap runs before anything is drawn, so the
        // frame already uses it.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) runOnDraw.removeFirst().run();
        }
        if (filter == null) return;
        // All three are needed. If previewTrans is on while setTransition has not yet run, the
        // plain filter path is used.
        if (previewTrans && transition != null && fromFilter != null) {
            drawTransition();
        } else {
            filter.onDraw(glTextureId, glCubeBuffer, glTextureBuffer);
        }
    }

    /** The frame through the previous filter and through the current one, then the change. */
    private void drawTransition() {
        // Lazy allocation. The size comes from outputWidth and outputHeight as they are at the
        // first transition frame.
        if (transTextures[0] == OpenGlUtils.NO_TEXTURE) {
            GLES20.glGenFramebuffers(2, transFrameBuffers, 0);
            GLES20.glGenTextures(2, transTextures, 0);
            for (int i = 0; i < 2; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, transTextures[i]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, transFrameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, transTextures[i], 0);
            }
        }
        // The previous clip is drawn first and the current filter second, each from the same
        // bitmap texture. If a pass is a group, it reads the bound frame buffer as its final
        // target, so its last step still lands in transTextures[i].
        GPUImageFilter[] passes = {fromFilter, filter};
        for (int i = 0; i < 2; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, transFrameBuffers[i]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            passes[i].onDraw(glTextureId, glCubeBuffer, glTextureBuffer);
        }
        // Binding 0 returns to the surface's frame buffer, so the transition draws on screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The order is from-texture first, then to-texture. The same texture coordinates are
        // passed for both inputs.
        transition.onDraw(transTextures[0], glCubeBuffer, glTextureBuffer, transTextures[1], glTextureBuffer);
    }

    protected void runOnDraw(Runnable r) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(r);
        }
    }

    /** Swaps the filter (on the GL thread). */
    public void setFilter(final GPUImageFilter newFilter) {
        // The swap runs on the GL thread. The old filter is destroyed only when it differs from
        // the new one, which frees its program without destroying the filter still in use.
        runOnDraw(() -> {
            GPUImageFilter old = filter;
            filter = newFilter;
            if (old != null && old != newFilter) old.destroy();
            if (!filter.isInitialized()) filter.init();
            GLES20.glUseProgram(filter.getProgram());
            // Gives the new filter the current surface size. For a group this also builds its
            // frame buffers.
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        });
    }

    /** The image to draw; recycled by the caller. */
    public void setImageBitmap(final Bitmap bitmap) {
        // OpenGlUtils.loadTexture gets the previous id, and its result replaces it. The bitmap is
        // read when the task runs, so the caller must not recycle it before the next frame.
        runOnDraw(() -> glTextureId = OpenGlUtils.loadTexture(bitmap, glTextureId, false));
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Not queued: this replaces the buffer reference directly, and the next frame that reads
        // it picks it up.
        glTextureBuffer = buffer(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical));
    }

    /** Starts a transition preview from a clip drawn with fromFilter. */
    public void setTransition(final GPUImageTransitionFilter transition, final GPUImageFilterGroup fromFilter) {
        // The new transition and group are initialised and sized on the GL thread, since program
        // creation and frame-buffer setup need a current context.
        runOnDraw(() -> {
            this.transition = transition;
            this.fromFilter = fromFilter;
            if (!transition.isInitialized()) transition.init();
            transition.onOutputSizeChanged(outputWidth, outputHeight);
            if (!fromFilter.isInitialized()) fromFilter.init();
            fromFilter.onOutputSizeChanged(outputWidth, outputHeight);
        });
    }

    public void setPreviewTrans(boolean previewTrans) {
        // Plain field write with no queue. onDrawFrame reads it on the following frame.
        this.previewTrans = previewTrans;
    }

    /** Ends the transition preview and frees its buffers. */
    public void releaseTransition() {
        // Drops the references and frees the two off-screen targets. The transition and group
        // programs themselves are not destroyed here.
        runOnDraw(() -> {
            transition = null;
            fromFilter = null;
            if (transTextures[0] != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(2, transTextures, 0);
                GLES20.glDeleteFramebuffers(2, transFrameBuffers, 0);
                transTextures[0] = transTextures[1] = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    /** Frees the image texture. */
    public void deleteImage() {
        runOnDraw(() -> {
            if (glTextureId != OpenGlUtils.NO_TEXTURE) {
                // The id is reset to NO_TEXTURE so later draws skip binding it, and the next
                // setImageBitmap starts a new texture.
                GLES20.glDeleteTextures(1, new int[]{glTextureId}, 0);
                glTextureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }
}
