/*
 * Base for the shader programs here: it compiles a vertex and fragment shader supplied by
 * subclasses, finds the shared attribute and uniform locations, and runs a fixed draw sequence
 * around a subclass hook. loadProgram must run with a current GL context before draw, and it calls
 * onInit only after programID and the common locations are set. draw binds the program and feeds
 * positions, texture coordinates and the two matrices. It then lets onDrawArraysPre bind textures
 * and extra uniforms, draws a triangle strip and disables the arrays. After destroy, draw returns
 * at once.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.programs;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

public abstract class GLProgram {

    /**
     * OPENGL的PROGRAM对象
     */
    protected int programID;

    /**
     * 输入纹理的sampler位置
     */
    protected int mGLTexture;

    /**
     * 顶点位置
     */
    protected int mGLPosition;

    /**
     * 纹理坐标
     */
    protected int mGLTextureCoordinate;


    protected int mGLMvp;
    protected int mGLTextureMat;

    /**
     * Set by destroy and checked first in draw, so a deleted program is never bound again.
     */
    private boolean isDestroy;

    /**
     * @return 返回顶点着色器.
     */
    protected abstract String createVertexShader();

    /**
     * @return 片元着色器.
     */
    protected abstract String createFragmentShader();

    /**
     * 子类实现.
     */
    protected abstract void onInit();

    /**
     * 子类实现.
     *
     * @param inputTextureId 输入的纹理ID.
     */
    protected abstract void onDrawArraysPre(int inputTextureId);

    /**
     * 子类实现.
     */
    protected abstract void onDestroy();

    /**
     * 创建并且编译program.
     */
    public final void loadProgram() {

        // 创建OpenGL的PROGRAM对象
        programID = OpenGlUtils.loadProgram(createVertexShader(), createFragmentShader());
        //顶点位置
        mGLPosition = GLES20.glGetAttribLocation(programID, "position");

        //纹理ID
        mGLTexture = GLES20.glGetUniformLocation(programID, "inputImageTexture");
        //纹理坐标
        mGLTextureCoordinate =
                GLES20.glGetAttribLocation(programID, "inputTextureCoordinate");
        // The shaders must declare transformMatrix for positions and textureMatrix for texture
        // coordinates, both uploaded as 4×4 matrices.
        mGLMvp = GLES20.glGetUniformLocation(programID, "transformMatrix");
        mGLTextureMat = GLES20.glGetUniformLocation(programID, "textureMatrix");

        //子类实现
        onInit();
    }

    /**
     * 使用刚才创建的PROGRAM.
     */
    public void useProgram() {
        GLES20.glUseProgram(programID);
    }

    /**
     * 绘制.
     */
    public void draw(int textureID,
                     FloatBuffer vertexBuffer,
                     FloatBuffer textureBuffer,
                     int drawOrderLength,
                     float[] mtx,
                     float[] textureMtx
    ) {
        if (isDestroy) {
            return;
        }
        useProgram();

        // 传入顶点的位置坐标
        vertexBuffer.position(0);

        // Two floats per vertex with stride 0, so the buffer must hold drawOrderLength × 2 tightly
        // packed floats; its position is reset first because the call reads from the current
        // position.
        GLES20.glVertexAttribPointer(mGLPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(mGLPosition);

        // 传入纹理的位置坐标
        textureBuffer.position(0);

        GLES20.glVertexAttribPointer(mGLTextureCoordinate, 2, GLES20.GL_FLOAT, false,
                0, textureBuffer);

        GLES20.glEnableVertexAttribArray(mGLTextureCoordinate);

        // Both arrays must hold at least 16 floats, read from offset 0 in column-major order since
        // transpose is false.
        GLES20.glUniformMatrix4fv(mGLMvp, 1, false, mtx, 0);

        GLES20.glUniformMatrix4fv(mGLTextureMat, 1, false, textureMtx, 0);

        // Runs after the common state is set, so subclasses bind textures and set their uniforms
        // on the program already in use.
        onDrawArraysPre(textureID);

        // 绘制四个定点（两个三角形组成矩形，即一个ST或者TS形交错排列）
        // 相邻的三个点组成一个三角形
        // GLES20.GL_TRIANGLES：每三个相邻顶点之间均不关联; 组合起来就是ABC DEF
        // GLES20.GL_TRIANGLE_STRIP：每相邻三个顶点之间都关联; 组合起来就是ABC BCD,顺序+倒序，所以组成两个三角形，才能形成矩形，因为OpenGL只支持三角形

        //每次绘制 矩形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, drawOrderLength);

        // 禁止顶点数组的句柄
        GLES20.glDisableVertexAttribArray(mGLPosition);
        // Afterwards the 2D binding is cleared on whichever unit was made active last, which a
        // subclass may have moved from unit 0.
        GLES20.glDisableVertexAttribArray(mGLTextureCoordinate);

        // 解绑
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public int getProgram() {
        return programID;
    }

    /**
     * 销毁.
     */
    public void destroy() {
        isDestroy = true;

        //销毁OpenGL的PROGRAM对象
        GLES20.glDeleteProgram(programID);
        // Zeroing the id keeps getProgram from returning the deleted name; onDestroy runs last,
        // after the program is gone.
        programID = 0;

        onDestroy();
    }

    public boolean isDestroy() {
        return isDestroy;
    }
}
