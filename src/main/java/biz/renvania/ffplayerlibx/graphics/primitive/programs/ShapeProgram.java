/*
 * Draws the input texture through circle shaders, with a second transform built from aspect ratio
 * and scale and a center point passed as a uniform. onInit sets the matrix to identity and the
 * center to (0.5, 0.5). setAspectRatio and setScale rebuild the matrix, and postTranslate moves
 * the center. These values reach the shader in onDrawArraysPre, and only when a texture id other
 * than -1 is given.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.programs;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.graphics.utils.GLShaderUtils;

import mobi.alriro.ffplayerlib.player.AppContext;

public class ShapeProgram extends GLProgram {

    /**
     * 矩阵变换.
     */
    private float[] matrix = new float[16];

    /**
     * 长宽比.
     */
    private float aspectRatio;

    /**
     * 比例.
     */
    private float scale;

    /**
     * 中心位置.
     */
    private PointF center;

    private int mGLMix;
    private int mGLCenter;

    @Override
    protected String createVertexShader() {
        return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/shape/circle_vert.glsl");
    }

    @Override
    protected String createFragmentShader() {
        return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/shape/circle_frag.glsl");
    }

    @Override
    protected void onInit() {
        Matrix.setIdentityM(matrix,0);

        mGLMix = GLES20.glGetUniformLocation(getProgram(), "transformMatrix2");

        center = new PointF(0.5f, 0.5f);
        mGLCenter = GLES20.glGetUniformLocation(getProgram(), "center");

    }

    public void postTranslate(float dx,float dy) {
        // Moves add up: two calls of (0.1, 0) take the center from (0.5, 0.5) to (0.7, 0.5).
        center.set(center.x + dx, center.y + dy);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        buildMatrix();
    }

    public void setScale(float scale) {
        this.scale=scale;
        buildMatrix();
    }

    /**
     * Rebuilds from identity each time, so the result depends only on the current fields. Aspect
     * ratio 2 with scale 0.5 gives the diagonal 1, 0.5, 1, 1, and a field not yet set counts as 0.
     */
    private void buildMatrix() {
        Matrix.setIdentityM(matrix,0);

        Matrix.scaleM(matrix,0,aspectRatio,1,1);

        Matrix.scaleM(matrix,0,scale,scale,1);
    }

    @Override
    protected void onDrawArraysPre(int inputTextureID) {
        // 绑定纹理
        if (inputTextureID != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureID);

            // 纹理ID赋值给对应的sampler变量
            GLES20.glUniform1i(mGLTexture, 0);

            GLES20.glUniformMatrix4fv(mGLMix, 1, false, matrix, 0);

            setPoint(mGLCenter, center);
        }
    }

    protected void setPoint(int location, PointF point) {
        float[] vec2 = new float[2];
        vec2[0] = point.x;
        vec2[1] = point.y;
        GLES20.glUniform2fv(location, 1, vec2, 0);
    }

    @Override
    protected void onDestroy() {

    }


}
