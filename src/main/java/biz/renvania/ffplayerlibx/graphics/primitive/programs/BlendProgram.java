/*
 * Draws the input texture together with a second mix texture through a blend fragment shader
 * chosen by the blend mode. GLProgram.loadProgram compiles the shaders from assets and then calls
 * onInit here, which builds a fixed coordinate buffer for the second texture and looks up its
 * attribute and uniforms. On every draw the base class sets up positions, first coordinates and
 * matrices. Then onDrawArraysPre binds the input to unit 0 and the mix texture to unit 3 and
 * uploads the mix factor. setMixTextureID and setMix only store values, which take effect at the
 * next draw.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.programs;

import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.graphics.utils.GLShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import mobi.alriro.ffplayerlib.player.AppContext;

public class BlendProgram extends GLProgram {

    /**
     * 混合模式
     */
    private final GLBlendMode blendMode;

    /**
     * 2号纹理坐标
     */
    private int mGLPosition2;
    private int mGLMixTexture;
    private int mGLMix;
    /**
     * 混合纹理的ID
     */
    private int mixTextureID = -1;

    protected FloatBuffer textureVertexBuffer2;

    /**
     * 混合系数
     */
    private float mMix = 1.0f;

    /**
     * A null mode falls back to NORMAL, so getBlendShader always has a name to build an asset path
     * from.
     */
    public BlendProgram(GLBlendMode blendMode) {
        if (blendMode == null) {
            this.blendMode = GLBlendMode.NORMAL;
        } else {
            this.blendMode = blendMode;
        }
    }

    @Override
    protected String createVertexShader() {
        return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/blend/blend_vert.glsl");
    }

    @Override
    protected String createFragmentShader() {
        return getBlendShader();
    }

    @Override
    protected void onInit() {

        // Four vertices of two floats in triangle strip order. The buffer is 4 × 2 × 4 = 32 bytes,
        // direct and in native byte order, as glVertexAttribPointer needs for a client array.
        float[] texVtx = new float[]{
                0, 1,
                1, 1,
                0, 0,
                1, 0
        };

        //纹理数据
        textureVertexBuffer2 = ByteBuffer.allocateDirect(4 * 2 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureVertexBuffer2.put(texVtx).position(0);

        mGLPosition2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");

        mGLMixTexture = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");

        GLES20.glEnableVertexAttribArray(mGLPosition2);
        mGLMix = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    protected void onDrawArraysPre(int cameraTextureId) {
        if (cameraTextureId != -1) {
            //绑定纹理
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cameraTextureId);
            //0号纹理
            GLES20.glUniform1i(mGLTexture, 0);
        }

        // The mix factor is sent on every draw and stays 1.0 until setMix changes it.
        GLES20.glUniform1f(mGLMix, mMix);

        GLES20.glEnableVertexAttribArray(mGLPosition2);
        // The mix texture uses unit 3, so it does not displace the input bound to unit 0; the
        // sampler is given 3 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mixTextureID);
        GLES20.glUniform1i(mGLMixTexture, 3);

        // The position is reset because glVertexAttribPointer reads from the buffer's current
        // position.
        textureVertexBuffer2.position(0);
        GLES20.glVertexAttribPointer(mGLPosition2, 2, GLES20.GL_FLOAT, false, 0, textureVertexBuffer2);
    }

    /**
     * The second texture coordinate array is turned off after each draw, as GLProgram.draw does
     * with its own, so the next program's draw never reads this client buffer.
     */
    @Override
    public void draw(int textureID, FloatBuffer vertexBuffer, FloatBuffer textureBuffer,
                     int drawOrderLength, float[] mtx, float[] textureMtx) {
        super.draw(textureID, vertexBuffer, textureBuffer, drawOrderLength, mtx, textureMtx);
        GLES20.glDisableVertexAttribArray(mGLPosition2);
    }

    @Override
    protected void onDestroy() {
        // Only the stored id is dropped; the texture itself is not deleted here.
        mixTextureID = -1;
    }

    /**
     * 获取blend的frag.
     *
     * @return 返回frag内容.
     */
    protected String getBlendShader() {
        // For example NORMAL loads glsl/blend/normal_frag.glsl, so each mode needs an asset named
        // after it in lower case.
        String path = "glsl/blend/" + blendMode.name().toLowerCase() + "_frag.glsl";
        return GLShaderUtils.getShaderFromAsset(AppContext.context, path);
    }

    public void setMixTextureID(int mixTextureID) {
        this.mixTextureID = mixTextureID;
    }

    public void setMix(float mMix) {
        this.mMix = mMix;
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }
}
