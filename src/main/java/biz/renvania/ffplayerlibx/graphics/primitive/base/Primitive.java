/*
 * Base for a drawable textured quad: it keeps vertex positions from a VertexShape, texture
 * coordinates, model, view and projection matrices folded into one MVP matrix, and a texture that
 * each subclass creates. The texture exists only after prepare or init, and the float buffers are
 * built there or by the reset methods, so updateTexImage must not run before prepare. Changing the
 * model matrix or the canvas aspect ratio rebuilds the MVP matrix. recycle resets per-draw state
 * after a draw unless the primitive is retained, and release frees the texture and restores the
 * defaults.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.base;

import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.TextureCrop;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * 基元
 */
public abstract class Primitive {

    public static final int TEXTURE_TYPE_FBO = 0x01;
    public static final int TEXTURE_TYPE_MEDIA_CODER = 0x02;
    public static final int TEXTURE_TYPE_BMP = 0x03;
    public static final int TEXTURE_TYPE_YUV420 = 0x04;
    public static final int TEXTURE_TYPE_CANVAS2D = 0x05;

    /**
     * Shared default geometry that release falls back to.
     */
    protected static final VertexShape defVertexShape = new GravityRectShape(1000, 1000);
    /**
     * Four (s, t) pairs, one per vertex; each instance takes a copy, so edits never touch this
     * shared array.
     */
    protected static final float[] defTextureVertex = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,

    };
    /**
     * Width over height of the canvas; it picks which axis of the projection frustum is narrowed
     * in reBuildMVPMat.
     */
    protected float canvasAspectRatio = 1.0f;
    protected float[] mMatrix = new float[16];
    protected float[] vMatrix = new float[16];
    protected float[] pMatrix = new float[16];
    protected float[] mvpMatrix = new float[16];
    protected int vertexCount = 4;
    public float[] vertex;
    protected float[] textureVertex;
    protected int texWidth;
    protected int texHeight;
    protected float[] textureMatrix = new float[16];
    protected VertexShape vertexShape;
    protected GLTexture glTexture;
    protected TextureCrop textureCrop;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureVertexBuffer;


    public Primitive(VertexShape vertexShape, int width, int height) {
        this.vertexShape = vertexShape;
        this.vertex = vertexShape.toGLVertex();
        this.textureVertex = Arrays.copyOf(defTextureVertex, defTextureVertex.length);

        this.texWidth = width;
        this.texHeight = height;

        //矩阵初始化
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.setIdentityM(vMatrix, 0);
        Matrix.setIdentityM(pMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        // Puts the eye at z = 1 looking at the origin with +y up, so the z = 0 plane lies on the
        // frustum's near plane at distance 1, and points there are scaled only by the projection
        // bounds.
        Matrix.setLookAtM(vMatrix, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        Matrix.setIdentityM(textureMatrix, 0);
    }

    public void resetVertexShape(VertexShape vertexShape) {
        // A null shape falls back to a 100 by 100 GravityRectShape.
        if (vertexShape == null) {
            vertexShape = new GravityRectShape(100, 100);
        }

        this.vertexShape = vertexShape;
        this.vertex = vertexShape.toGLVertex();
        // The first buffer is reused on later calls and is sized by the first vertex array it
        // held; a longer array later makes put throw BufferOverflowException.
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(vertex.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        vertexBuffer.put(vertex).position(0);
    }

    public void resetTextureVertex(TextureCrop textureCrop) {
        // A null crop changes nothing, keeping the current coordinates and texture matrix.
        if (textureCrop == null) {
            return;
        }

        this.textureCrop = textureCrop;
        this.textureVertex = textureCrop.toGLTextureVertex();
        float[] textureCropMatrix = textureCrop.getTextureCropMatrix();
        // The texture matrix is replaced only when the crop supplies one; otherwise the previous
        // matrix stays.
        if (textureCropMatrix != null) {
            this.textureMatrix = Arrays.copyOf(textureCropMatrix, textureCropMatrix.length);
        }

        // Unlike the vertex buffer, a new texture buffer is allocated on every call.
        textureVertexBuffer = ByteBuffer.allocateDirect(textureVertex.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureVertexBuffer.put(textureVertex).position(0);

    }

    public void prepare() {
        // The subclass creates the texture; both buffers are then rebuilt from the current arrays,
        // replacing any made by the reset methods.
        glTexture = createGLTexture(texWidth, texHeight);

        createBuffers();
    }

    private void createBuffers() {

        // Direct buffers in native byte order, 4 bytes per float, as GL vertex attribute pointers
        // expect; the position is rewound to 0 so drawing reads from the start.
        vertexBuffer = ByteBuffer.allocateDirect(vertex.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertex).position(0);


        textureVertexBuffer = ByteBuffer.allocateDirect(textureVertex.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureVertexBuffer.put(textureVertex).position(0);
    }

    protected abstract GLTexture createGLTexture(int texWidth, int texHeight);


    /**
     * The array is kept by reference, not copied, so recycle and release later write identity into
     * the caller's array.
     */
    public void setModelMatrix(float[] mMatrix) {
        this.mMatrix = mMatrix;
        reBuildMVPMat();
    }

    public void setCanvasAspectRatio(float canvasAspectRatio) {
        this.canvasAspectRatio = canvasAspectRatio;
        reBuildMVPMat();
    }

    /**
     * 输出矩阵每次修改都需要重新计算
     */
    protected void reBuildMVPMat() {
        Matrix.setIdentityM(pMatrix, 0);
        try {
            // The longer axis spans -1 to 1 and the shorter one is narrowed by the ratio: at 2.0
            // the frustum is x ±1, y ±0.5; at 0.5 it is x ±0.5, y ±1.
            if (canvasAspectRatio >= 1) {
                Matrix.frustumM(pMatrix, 0, -1, 1,
                        -1f / canvasAspectRatio, 1f / canvasAspectRatio, 1.0F, 50.0F);
            } else {
                Matrix.frustumM(pMatrix, 0, -1f * canvasAspectRatio, 1 * canvasAspectRatio,
                        -1, 1, 1.0f, 50f);

            }
        } catch (Exception e) {
            // An aspect ratio of 0 makes left equal right, which frustumM rejects; the exception
            // is printed and pMatrix stays identity.
            e.printStackTrace();
        }
        Matrix.setIdentityM(mvpMatrix, 0);
        //计算变换矩阵
        float[] mvMatrix = new float[16];
        // View times model comes first, then projection on the left, giving P·V·M for each vertex.
        Matrix.multiplyMM(mvMatrix, 0, vMatrix, 0, mMatrix, 0);
        //计算投影及相机观察矩阵
        Matrix.multiplyMM(mvpMatrix, 0, pMatrix, 0, mvMatrix, 0);

    }

    public abstract void swapTexture(GLTexture glTexture);

    public void updateTexImage() {
        glTexture.updateTexImage();
    }

    public int getTexWidth() {
        return texWidth;
    }

    public int getTexHeight() {
        return texHeight;
    }

    public GLTexture getGlTexture() {
        return glTexture;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTextureVertexBuffer() {
        return textureVertexBuffer;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    public float[] getModelMatrix() {
        return mMatrix;
    }

    public float getCanvasAspectRatio() {
        return canvasAspectRatio;
    }

    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    /** Sets the texture coordinate matrix (e.g. a vertical flip of a background texture). */
    public void setTextureMatrix(float[] matrix) {
        // Copies into the existing array, so exactly 16 values are read and the caller may reuse
        // its own array.
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
    }

    public VertexShape getVertexShape() {
        return vertexShape;
    }

    public TextureCrop getTextureCrop() {
        return textureCrop;
    }

    /**
     * Frees the texture, resets every matrix in place, and rebuilds both buffers from the shared
     * default shape and texture coordinates.
     */
    public void release() {
        if (glTexture != null) {
            glTexture.releaseTexture();
        }

        Matrix.setIdentityM(mMatrix, 0);
        Matrix.setIdentityM(vMatrix, 0);
        Matrix.setIdentityM(pMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setLookAtM(vMatrix, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        Matrix.setIdentityM(textureMatrix, 0);

        this.vertex = defVertexShape.toGLVertex();
        this.textureVertex = Arrays.copyOf(defTextureVertex, defTextureVertex.length);
        createBuffers();
    }

    // The names the material renderer (ViewMaterialRenderer) calls this primitive's state by.
    protected float alpha = 1f;
    /**
     * When true, recycle leaves alpha and the model matrix untouched.
     */
    protected boolean retained;

    public void init() {
        prepare();
    }

    public void setMatrix(float[] matrix) {
        setModelMatrix(matrix);
    }

    /**
     * Takes a 2D transform in shape units (1000 to one GL unit) as the model matrix.
     */
    public void setMatrix(android.graphics.Matrix matrix) {
        // Maps the 3x3 affine values into the upper-left and translation slots of a column-major
        // 4x4 GL matrix and drops the perspective entries; a translation of (500, -250) becomes
        // (0.5, -0.25).
        float[] values = new float[9];
        matrix.getValues(values);
        float[] gl = new float[16];
        Matrix.setIdentityM(gl, 0);
        gl[0] = values[android.graphics.Matrix.MSCALE_X];
        gl[1] = values[android.graphics.Matrix.MSKEW_Y];
        gl[4] = values[android.graphics.Matrix.MSKEW_X];
        gl[5] = values[android.graphics.Matrix.MSCALE_Y];
        gl[12] = values[android.graphics.Matrix.MTRANS_X] / 1000f;
        gl[13] = values[android.graphics.Matrix.MTRANS_Y] / 1000f;
        setModelMatrix(gl);
    }

    public float[] getMatrix() {
        return getModelMatrix();
    }

    public int getWidth() {
        return texWidth;
    }

    public int getHeight() {
        return texHeight;
    }

    public void setShape(VertexShape vertexShape) {
        resetVertexShape(vertexShape);
    }

    public VertexShape getShape() {
        return vertexShape;
    }

    public GLTexture getTexture() {
        return glTexture;
    }

    public void setTextureCrop(TextureCrop textureCrop) {
        resetTextureVertex(textureCrop);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * A retained primitive keeps its matrix through recycle (a decorate drawn under and over
     * its child).
     */
    public void setRetained(boolean retained) {
        this.retained = retained;
    }

    /**
     * After a draw: the model matrix and alpha go back to identity and 1, the texture stays.
     */
    public void recycle() {
        if (retained) {
            return;
        }
        alpha = 1f;
        Matrix.setIdentityM(mMatrix, 0);
        reBuildMVPMat();
    }

    /**
     * Fits the primitive to a view of the given aspect ratio, before it is drawn to the screen.
     */
    public void drawToView(float viewAspectRatio) {
        // Only updates the aspect ratio, which rebuilds the MVP matrix.
        setCanvasAspectRatio(viewAspectRatio);
    }
}
