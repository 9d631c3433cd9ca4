/*
 * Adds a four-component mix color uniform to GLProgram; onInit looks it up, and it is sent on
 * every draw before subclasses bind their textures.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.programs;

import android.opengl.GLES20;

public abstract class MixColorProgram extends GLProgram {

    protected float[] mixColor;

    protected int mGLMixColor;

    @Override
    protected void onInit() {
        mGLMixColor = GLES20.glGetUniformLocation(programID, "mixColor");
        // Starts as all zeros. The array exists only after loadProgram, so setMixColor before that
        // throws NullPointerException.
        mixColor = new float[]{0, 0, 0, 0};
    }


    @Override
    protected void onDrawArraysPre(int cameraTextureId) {
        GLES20.glUniform4f(mGLMixColor, mixColor[0], mixColor[1], mixColor[2], mixColor[3]);
    }


    public void setMixColor(float r,float g,float b,float a) {
        mixColor[0]=r;
        mixColor[1]=g;
        mixColor[2]=b;
        mixColor[3]=a;
    }
}
