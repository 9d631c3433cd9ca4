/*
 * Runs one shader pass over a texture. init compiles the program and records attribute and uniform
 * locations, then onInitialized pushes the starting uniform values. Uniform setters do not call GL
 * directly; they queue small tasks that run inside the next onDraw, right after this program is
 * made current, so they may be called from any thread. colorShader wraps a per-pixel body, and
 * mixturePercent blends the result over the input. Subclasses add uniforms by overriding onInit
 * and onInitialized and calling uniform() and the set* helpers.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * One GPU pass over a texture: a shader program, its uniforms, and how strongly the result is
 * mixed over the input (mix 0 = input, 1 = full effect).
 */
public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * A fragment shader that computes color = f(color, uv) with the given uniform declarations and
     * body, then mixes it over the input by mixturePercent.
     */
    public static String colorShader(String uniforms, String body) {
        // Every shader built here declares mixturePercent. With a value of 0.25, the output is 75
        // % source colour and 25 % filtered colour.
        return "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform float mixturePercent;\n"
                + uniforms + "\n"
                + "vec4 filterColor(vec4 color, vec2 uv) {\n" + body + "\n}\n"
                + "void main() {\n"
                + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = mix(src, filterColor(src, textureCoordinate), mixturePercent);\n"
                + "}";
    }

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    /**
     * Location of mixturePercent. It is -1 for shaders that lack that uniform, such as
     * NO_FILTER_FRAGMENT_SHADER.
     */
    protected int glUniformMix;
    protected int outputWidth;
    protected int outputHeight;
    /**
     * Kept in Java so that onInitialized can resend it once the program exists.
     */
    protected float mix = 1.0f;
    private boolean isInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program; must run on the GL thread. */
    public void init() {
        // Order matters: onInit must create glProgId before onInitialized queues uniform writes,
        // and the flag is set in between so onDraw accepts the queued tasks.
        onInit();
        isInitialized = true;
        onInitialized();
    }

    protected void onInit() {
        // Valid only on a thread with a current GL context. Every location looked up below belongs
        // to this program.
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        glUniformMix = GLES20.glGetUniformLocation(glProgId, "mixturePercent");
    }

    /** Pushes the uniform values once the program exists. */
    protected void onInitialized() {
        setMix(mix);
    }

    public void destroy() {
        // The flag is cleared first, so a later onDraw returns after running its queued tasks
        // instead of drawing with the deleted program.
        isInitialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    protected void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Draws the texture through the program onto the bound target. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program has to be current before the queued tasks run, because glUniform* writes to
        // whichever program is in use.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        if (!isInitialized) {
            return;
        }
        // Buffers may be shared between filters, so the read position is reset before handing them
        // to GL.
        cubeBuffer.position(0);
        // Two floats per vertex: the quad is four 2D points drawn as a triangle strip.
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // With NO_TEXTURE the sampler is not rebound, and it reads whatever texture unit 0 already
        // holds.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        // Hook for subclasses to bind extra textures or uniforms after the input texture is on
        // unit 0 and before the draw.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        // Unbinds the texture so the next pass or caller starts from a clean binding.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Binds extra textures before the draw call. */
    protected void onDrawArraysPre() {
    }

    /** Strength of the effect over the input, 0..1. */
    public void setMix(float mix) {
        this.mix = mix;
        // Queued, so the shader sees the new strength on the next onDraw. Before init the location
        // is still 0.
        setFloat(glUniformMix, mix);
    }

    public float getMix() {
        return mix;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getProgram() {
        return glProgId;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            // Drains in FIFO order, so a later setter for the same uniform overwrites an earlier
            // one within a frame.
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /** Queues a GL call for the next draw (setters may run off the GL thread). */
    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(() -> GLES20.glUniform1i(location, intValue));
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(() -> GLES20.glUniform1f(location, floatValue));
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        // The array is wrapped when the task runs, so changing the array before the next draw
        // changes the value sent.
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setPoint(final int location, final PointF point) {
        // The point's x and y are read when the task runs, not when setPoint is called.
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0));
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(() -> GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0));
    }

    /** Uniform location in this filter's program. */
    protected int uniform(String name) {
        // Only meaningful after onInit has set glProgId. By GL rules, a name that is not an active
        // uniform gives -1, and writes to -1 are ignored.
        return GLES20.glGetUniformLocation(glProgId, name);
    }
}
