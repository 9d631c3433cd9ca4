/*
 * Renders a transition between two clips in one pass. The first clip comes in as the filter's
 * normal input; the five-argument onDraw binds the second to unit 3 along with its own coordinate
 * attribute. The fragment shader is built around a caller-supplied body that defines
 * transition(uv), which can call getFromColor and getToColor and read progress. progress is
 * derived from time and duration and is re-sent whenever either changes. onInitialized sends it
 * again together with the transform matrix applied to every vertex.
 */
package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * Draws the change from one clip (inputImageTexture) to the next (inputImageTexture2); progress is
 * time / duration. The effect is a GLSL body "vec4 transition(vec2 uv)" using getFromColor and
 * getToColor; the default cross-fades.
 */
public class GPUImageTransitionFilter extends GPUImageFilter {

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "uniform mat4 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "void main() {\n"
            + "    gl_Position = transformMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    public static final String FADE = "vec4 transition(vec2 uv) { return mix(getFromColor(uv), getToColor(uv), progress); }";

    /** Whole fragment shader around a transition body. */
    public static String transitionShader(String body) {
        // getToColor adds the gap between the two coordinate sets, so
        // transition(textureCoordinate) samples the second clip at textureCoordinate2, and any
        // offset the body puts on uv moves both clips alike.
        return "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform float progress;\n"
                + "uniform float mixturePercent;\n"
                + "vec4 getFromColor(vec2 uv) { return texture2D(inputImageTexture, uv); }\n"
                + "vec4 getToColor(vec2 uv) { return texture2D(inputImageTexture2, uv + textureCoordinate2 - textureCoordinate); }\n"
                + body + "\n"
                + "void main() { gl_FragColor = transition(textureCoordinate); }";
    }

    private long time;
    /**
     * Milliseconds, on the same scale as setTime.
     */
    private long duration = 1000;
    private float[] transform = new float[16];
    private int progressLocation;
    private int transformLocation;
    private int attribTextureCoordinate2;
    private int uniformTexture2;

    public GPUImageTransitionFilter() {
        this(FADE);
    }

    public GPUImageTransitionFilter(String transitionBody) {
        super(VERTEX_SHADER, transitionShader(transitionBody));
        Matrix.setIdentityM(transform, 0);
    }

    @Override
    protected void onInit() {
        super.onInit();
        progressLocation = uniform("progress");
        transformLocation = uniform("transformMatrix");
        uniformTexture2 = uniform("inputImageTexture2");
        attribTextureCoordinate2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setTransform(transform);
        setTime(time);
    }

    /** Play time inside the transition, ms. */
    public void setTime(long time) {
        this.time = time;
        setFloat(progressLocation, getProgress());
    }

    public void setDuration(long duration) {
        this.duration = duration;
        setFloat(progressLocation, getProgress());
    }

    /** 0 at the start of the transition, 1 at its end. */
    public float getProgress() {
        if (duration <= 0) return 1f;
        // A time of 250 over 1000 gives 0.25, a time of 1500 gives 1 and a negative time gives 0;
        // a zero or negative duration goes straight to 1 rather than dividing by it.
        return Math.max(0f, Math.min(1f, (float) time / duration));
    }

    /** Model-view-projection matrix of the quad. */
    public void setTransform(float[] matrix) {
        // The caller's array is kept rather than copied, and onInitialized re-sends whatever it
        // holds at that point.
        this.transform = matrix;
        setUniformMatrix4f(transformLocation, matrix);
    }

    /** Draws clip 1 changing into clip 2. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int textureId2, FloatBuffer textureBuffer2) {
        // The program is made current first, because glUniform1i and the attribute setup below act
        // on the current program.
        GLES20.glUseProgram(getProgram());
        textureBuffer2.position(0);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate2);
        GLES20.glVertexAttribPointer(attribTextureCoordinate2, 2, GLES20.GL_FLOAT, false, 0, textureBuffer2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // NO_TEXTURE is -1, which is not a GL texture name, so a missing second clip binds texture
        // 0 instead.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2 == OpenGlUtils.NO_TEXTURE ? 0 : textureId2);
        GLES20.glUniform1i(uniformTexture2, 3);
        onDraw(textureId, cubeBuffer, textureBuffer);
        // The second coordinate array is enabled only around this one draw.
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate2);
    }
}
