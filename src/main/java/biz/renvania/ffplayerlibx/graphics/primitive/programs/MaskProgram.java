/*
 * Masks the input with the second texture by reusing BlendProgram's coordinates, unit 3 binding
 * and mix factor, but loads a mask fragment shader instead of a blend-mode one. An isReverse
 * uniform, 0 or 1, is sent after the base setup on each draw.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.programs;

import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.graphics.utils.GLShaderUtils;

import mobi.alriro.ffplayerlib.player.AppContext;

/**
 * 遮罩效果.
 */
public class MaskProgram extends BlendProgram {

    private int mGLReverse;
    private int mReverse = 0;

    public MaskProgram() {
        super(GLBlendMode.NORMAL);
    }

    @Override
    protected void onInit() {
        super.onInit();

        mGLReverse = GLES20.glGetUniformLocation(getProgram(), "isReverse");
    }

    @Override
    protected void onDrawArraysPre(int cameraTextureId) {
        super.onDrawArraysPre(cameraTextureId);

        GLES20.glUniform1i(mGLReverse, mReverse);
    }

    @Override
    protected String getBlendShader() {
        return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/mask/mask_effect_frag.glsl");
    }

    public void setReverse(boolean reverse) {
        mReverse = reverse ? 1 : 0;
    }

    public boolean isReverse() {
        return mReverse == 1;
    }
}
