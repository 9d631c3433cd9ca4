/*
 * Draws a single input texture, either an external OES image or an ordinary 2D texture, with the
 * mix color from MixColorProgram. The constructor flag fixes both the fragment shader that is
 * loaded and the binding target used at draw time.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.programs;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.graphics.utils.GLShaderUtils;

import mobi.alriro.ffplayerlib.player.AppContext;

public class SamplerProgram extends MixColorProgram {

    /**
     * 是不是OES纹理
     */
    private final boolean isOESImage;

    public SamplerProgram(boolean isOESImage) {
        this.isOESImage = isOESImage;
    }

    @Override
    protected String createVertexShader() {
        return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/base/sampler_vert.glsl");
    }

    @Override
    protected String createFragmentShader() {
        if (isOESImage)
            return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/base/oes_sampler_frag.glsl");
        else
            return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/base/sampler_frag.glsl");
    }

    @Override
    protected void onDrawArraysPre(int inputTextureID) {
        // The mix color is uploaded first, even when no texture is bound.
        super.onDrawArraysPre(inputTextureID);

        // 绑定纹理
        if (inputTextureID != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The binding target must match the sampler type in the chosen shader; the base draw
            // later unbinds only GL_TEXTURE_2D.
            if (isOESImage) {
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTextureID);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureID);
            }
            // 纹理ID赋值给对应的sampler变量
            GLES20.glUniform1i(mGLTexture, 0);
        }

    }

    @Override
    protected void onDestroy() {

    }


}
