/*
 * Draws a frame from three 8-bit planes: buildTextures uploads Y at lineSize x frameHeight, and U
 * and V at half that in both directions, each into its own luminance texture on the unit the
 * constructor gave. The shader samples all three at the same coordinates, scales x by frameWidth /
 * lineSize to drop row padding, centres U and V by 0.5 and mixes them into RGB. onDraw swaps in
 * NO_TEXTURE and this filter's own rotated coordinates for the caller's. onDrawArraysPre binds the
 * planes and gives each sampler its unit before the draw. onDestroy deletes the textures, so the
 * next frame creates them again.
 */
package mobi.alriro.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Draws a decoded video frame given as three planes (Y, U, V; 4:2:0), converting to RGB (BT.709)
 * in the shader. Each plane lives in its own texture unit.
 */
public class GPUImageYUV420PFilter extends GPUImageFilter {

    private static final String YUV_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D tex_y;\n"
            + "uniform sampler2D tex_u;\n"
            + "uniform sampler2D tex_v;\n"
            + "uniform float widthScale;\n"
            + "void main() {\n"
            + "    vec2 uv = vec2(textureCoordinate.x * widthScale, textureCoordinate.y);\n"
            + "    float y = texture2D(tex_y, uv).r;\n"
            + "    float u = texture2D(tex_u, uv).r - 0.5;\n"
            + "    float v = texture2D(tex_v, uv).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.5748 * v, y - 0.1873 * u - 0.4681 * v, y + 1.8556 * u, 1.0);\n"
            + "}";

    /**
     * Each textureUnits entry is a GL_TEXTUREn constant, and the matching samplerUnits entry must
     * be that n, or the sampler reads a different unit.
     */
    private final int[] textureUnits;
    private final int[] samplerUnits;
    private final int[] textures = {OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE};
    private final int[] samplerLocations = new int[3];
    private int widthScaleLocation;
    private FloatBuffer textureBuffer;

    /** GL texture units (GL_TEXTURE5 ...) and their sampler numbers (5 ...) for Y, U and V. */
    public GPUImageYUV420PFilter(int unitY, int unitU, int unitV, int samplerY, int samplerU, int samplerV) {
        super(NO_FILTER_VERTEX_SHADER, YUV_FRAGMENT_SHADER);
        textureUnits = new int[]{unitY, unitU, unitV};
        samplerUnits = new int[]{samplerY, samplerU, samplerV};
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    protected void onInit() {
        super.onInit();
        samplerLocations[0] = uniform("tex_y");
        samplerLocations[1] = uniform("tex_u");
        samplerLocations[2] = uniform("tex_v");
        widthScaleLocation = uniform("widthScale");
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords).position(0);
        textureBuffer = fb;
    }

    /**
     * Uploads the planes of one frame. Rows are lineSize bytes wide of which frameWidth are
     * picture; the rest is cut off in the shader.
     */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int lineSize, int frameWidth, int frameHeight) {
        ByteBuffer[] planes = {y, u, v};
        for (int i = 0; i < 3; i++) {
            // A 1088-byte stride and 720 rows give a 1088x720 Y texture and 544x360 U and V
            // textures. One set of coordinates fits all three because the chroma planes are half
            // size both ways.
            int w = i == 0 ? lineSize : lineSize / 2;
            int h = i == 0 ? frameHeight : frameHeight / 2;
            GLES20.glActiveTexture(textureUnits[i]);
            // Each plane's texture and its filter and clamp settings are made once. glTexImage2D
            // below still reallocates storage on every frame, so a change of frame size is
            // accepted.
            if (textures[i] == OpenGlUtils.NO_TEXTURE) {
                int[] t = new int[1];
                GLES20.glGenTextures(1, t, 0);
                textures[i] = t[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // glTexImage2D reads from the buffer's position, so each plane is rewound to upload it
            // whole.
            planes[i].position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
        }
        // With 1080 visible bytes of a 1088-byte row, the scale is about 0.9926, so x stops before
        // the padding; a zero lineSize falls back to 1.
        float scale = lineSize > 0 ? (float) frameWidth / lineSize : 1f;
        setFloat(widthScaleLocation, scale);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer ignored) {
        super.onDraw(OpenGlUtils.NO_TEXTURE, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(textureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(samplerLocations[i], samplerUnits[i]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(3, textures, 0);
        Arrays.fill(textures, OpenGlUtils.NO_TEXTURE);
    }
}
