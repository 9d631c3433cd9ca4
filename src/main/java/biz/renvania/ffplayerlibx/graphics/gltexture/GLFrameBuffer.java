/*
 * Pairs an offscreen GL framebuffer with an FBOTexture as its colour target, plus the geometry for
 * drawing a quad over the whole view. The constructor sets up only CPU-side arrays.
 * reBuildFrameBuffer, on the GL thread, builds the texture and framebuffer as needed, binds them
 * and clears them, so later draws land in the texture. release deletes both, and a later
 * reBuildFrameBuffer makes them again.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.opengl.GLES30;
import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.FBOTextureVir;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

public class GLFrameBuffer {
    public static final int NO_FRAME_BUFFER = -1;
    private int frameBufferID = NO_FRAME_BUFFER;
    private FBOTexture fboTexture;
    private int texWidth;
    private int texHeight;
    /**
     * Set to identity in iniData. getMvpMat returns this array itself, so callers' changes stick.
     */
    protected float[] mvpMat = new float[16];

    protected float[] vertex;
    protected float[] textureVertex;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureVertexBuffer;
    protected FloatBuffer flipTextureVertexBuffer;

    public GLFrameBuffer(int texWidth, int texHeight) {
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        this.fboTexture = new FBOTextureVir(texWidth, texHeight);
        iniData();
    }

    public GLFrameBuffer(FBOTexture fboTexture) {
        this.texWidth = fboTexture.getTexWidth();
        this.texHeight = fboTexture.getTexHeight();
        this.fboTexture = fboTexture;
        iniData();
    }

    private void iniData() {
        Matrix.setIdentityM(mvpMat, 0);
        // The four corners of clip space in the order bottom-left, bottom-right, top-left,
        // top-right, two floats each.
        vertex = new float[]{-1f, -1f, 1f, -1f,
                -1f, 1f, 1f, 1f};
        // Inverts y for each corner: the bottom-left vertex samples (0,1) and the top-left samples
        // (0,0).
        textureVertex = new float[]{0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f};
        // A direct buffer in native byte order, 4 bytes per float, as GL reads client arrays. The
        // position goes back to 0 after put so reads start at the first value.
        vertexBuffer = ByteBuffer
                .allocateDirect(vertex.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        vertexBuffer.put(vertex).position(0);

        textureVertexBuffer = ByteBuffer.allocateDirect(textureVertex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureVertexBuffer.put(textureVertex).position(0);

        float[] TEXTURE_NO_ROTATION = TextureRotationUtil.getRotation(Rotation.NORMAL,
                false, true);
        flipTextureVertexBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flipTextureVertexBuffer.put(TEXTURE_NO_ROTATION).position(0);
    }


    public void reBuildFrameBuffer() {
        if (!fboTexture.isBuilt()) {
            fboTexture.buildTexture();
        }
        if (frameBufferID == NO_FRAME_BUFFER) {
            createFrameBuffer();
        }
        // Leaves this framebuffer bound, so rendering goes into the texture until another one is
        // bound.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBufferID);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, fboTexture.getTextureID(), 0);
        //清屏并清除颜色
        GLES30.glClearColor(0f, 0f, 0f, 0f);
        // Every call clears to transparent black, so earlier content is lost.
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
    }


    public void swapTexture(FBOTexture fboTexture) {
        // A null texture, or one of another size, is ignored, which keeps the size set at
        // construction.
        if (fboTexture == null || fboTexture.getTexWidth() != texWidth || fboTexture.getTexHeight() != texHeight) {
            return;
        }
        this.fboTexture = fboTexture;
    }

    private void createFrameBuffer() {
        int[] temp = new int[1];
        GLES30.glGenFramebuffers(1, temp, 0);
        frameBufferID = temp[0];
    }


    public FBOTexture getFboTexture() {
        return fboTexture;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTextureVertexBuffer() {
        return textureVertexBuffer;
    }

    public FloatBuffer getFlipTextureVertexBuffer() {
        return flipTextureVertexBuffer;
    }

    public float[] getMvpMat() {
        return mvpMat;
    }

    /**
     * Frees the framebuffer id, then the texture; both end up marked unbuilt, so
     * reBuildFrameBuffer can make them again.
     */
    public void release() {
        int[] temp = new int[1];
        temp[0] = frameBufferID;
        //根据缓存的ID删除缓存
        GLES30.glDeleteFramebuffers(1, temp, 0);
        frameBufferID = NO_FRAME_BUFFER;
        if (fboTexture != null) {
            fboTexture.releaseTexture();
        }
    }
}
