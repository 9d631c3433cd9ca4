/*
 * Turns a frame held as three separate Y, U and V 2D textures into color in the fragment shader,
 * with the mix color from MixColorProgram. setYUVTextureID stores the plane ids. On each draw,
 * onDrawArraysPre uploads the conversion matrix and binds the planes to units 5, 6 and 7, leaving
 * the input texture id unused. Until all three ids are set, no plane is bound.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.programs;

import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.graphics.utils.GLShaderUtils;

import mobi.alriro.ffplayerlib.player.AppContext;

public class YUV420PProgram extends MixColorProgram {

    private int _yHandle;
    private int _uHandle;
    private int _vHandle;
    private int _matHandle;

    /**
     * y纹理的id
     */
    private int _ytID = -1;

    /**
     * u纹理的id
     */
    private int _utID = -1;

    /**
     * v纹理的id
     */
    private int _vtID = -1;

    /**
     * 纹理1
     */
    private int _textureI = GLES20.GL_TEXTURE5;

    /**
     * 纹理2
     */
    private int _textureII = GLES20.GL_TEXTURE6;

    /**
     * 纹理3
     */
    private int _textureIII = GLES20.GL_TEXTURE7;

    /**
     * These sampler values must equal the unit numbers of GL_TEXTURE5 to GL_TEXTURE7 above;
     * changing one without the other makes a sampler read the wrong unit.
     */
    private int _tIIndex = 5;
    private int _tIIIndex = 6;
    private int _tIIIIndex = 7;

    /**
     * BT.709 YUV转RGB矩阵
     */
    float g_bt709[] = {
            1.164f, 1.164f, 1.164f,
            0.0f, -0.213f, 2.112f,
            1.793f, -0.533f, 0.0f,
    };

    @Override
    protected String createVertexShader() {
        return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/base/sampler_vert.glsl");
    }

    @Override
    protected String createFragmentShader() {
        return GLShaderUtils.getShaderFromAsset(AppContext.context, "glsl/base/yuv420p_frag.glsl");
    }

    @Override
    protected void onInit() {
        super.onInit();

        _yHandle = GLES20.glGetUniformLocation(getProgram(), "tex_y");
        _uHandle = GLES20.glGetUniformLocation(getProgram(), "tex_u");
        _vHandle = GLES20.glGetUniformLocation(getProgram(), "tex_v");
        _matHandle = GLES20.glGetUniformLocation(getProgram(), "um3_ColorConversion");

    }

    public void setYUVTextureID(int yID, int uID, int vID) {
        _ytID = yID;
        _utID = uID;
        _vtID = vID;
    }

    @Override
    protected void onDrawArraysPre(int inputTextureID) {
        super.onDrawArraysPre(inputTextureID);

        // Any unset plane skips all texture binding, though super has already sent the mix color.
        if (_ytID == -1 || _utID == -1 || _vtID == -1) {
            return;
        }

        // Sent with transpose false, so each group of three in g_bt709 becomes one column of the
        // 3×3 matrix.
        GLES20.glUniformMatrix3fv(_matHandle, 1, false, g_bt709, 0);

        // Units 5 to 7 keep the planes apart from unit 0 and from the unit 3 that BlendProgram
        // uses.
        GLES20.glActiveTexture(_textureI);
        // 第1步，选择纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _ytID);
        //glUniform1i这个函数 ，其最大的功能是将int类型传给Shader中的参数，这样可以在Shader中使用了
        GLES20.glUniform1i(_yHandle, _tIIndex);

        GLES20.glActiveTexture(_textureII);
        // 第1步，选择纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _utID);
        //glUniform1i这个函数 ，其最大的功能是将int类型传给Shader中的参数，这样可以在Shader中使用了
        GLES20.glUniform1i(_uHandle, _tIIIndex);

        GLES20.glActiveTexture(_textureIII);
        // 第1步，选择纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _vtID);
        //glUniform1i这个函数 ，其最大的功能是将int类型传给Shader中的参数，这样可以在Shader中使用了
        GLES20.glUniform1i(_vHandle, _tIIIIndex);
    }

    @Override
    protected void onDestroy() {

    }
}
