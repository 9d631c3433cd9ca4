/*
 * Lets a pass sample a second image alongside its input: the vertex shader passes a second
 * coordinate set, and the subclass's fragment shader reads inputImageTexture2. setBitmap keeps the
 * bitmap in a field and queues, with runOnDraw, its upload into texture unit 3; onInitialized
 * queues it again, so a bitmap given before init still reaches the GPU. Before each draw,
 * onDrawArraysPre binds that texture and points the second attribute at the buffer built by
 * setRotation. recycleBitmap and onDestroy delete the texture and reset texture2 to NO_TEXTURE, so
 * the next upload creates a new one.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * A pass that reads a second image (inputImageTexture2, e.g. a lookup table) besides the input.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    /**
     * Both coordinate sets pass through unchanged; any turn or flip of the second image comes only
     * from the coordinates setRotation supplies.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    private int attribTextureCoordinate2;
    private int uniformTexture2;
    /**
     * Stays NO_TEXTURE until the queued upload runs, and is the test that lets only one upload
     * happen.
     */
    private int texture2 = OpenGlUtils.NO_TEXTURE;
    private FloatBuffer texture2CoordinatesBuffer;
    private Bitmap bitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
        // Builds the second coordinate buffer at once, so onDrawArraysPre always has one to point
        // at.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    protected void onInit() {
        super.onInit();
        attribTextureCoordinate2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        uniformTexture2 = uniform("inputImageTexture2");
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate2);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    /** The second image; uploaded on the next draw. */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        // Once texture2 exists, a later bitmap only replaces the field and is not uploaded until
        // texture2 is reset; a bitmap recycled before the task runs is skipped.
        runOnDraw(() -> {
            if (texture2 == OpenGlUtils.NO_TEXTURE && !bitmap.isRecycled()) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                texture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Frees the second image and its texture. */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        if (texture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture2}, 0);
            texture2 = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (texture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture2}, 0);
            texture2 = OpenGlUtils.NO_TEXTURE;
        }
    }

    /** How the second image is laid over the input. */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Eight floats become a 32-byte direct buffer in native byte order, the form GL needs for
        // client-side attribute arrays.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords).position(0);
        texture2CoordinatesBuffer = fb;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
        GLES20.glUniform1i(uniformTexture2, 3);
        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // on every draw.
        texture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate2, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
    }
}
