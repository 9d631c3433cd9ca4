/*
 * Static GLES 2 helpers for the filters. loadTexture creates or refills a 2D texture from a
 * bitmap. loadProgram compiles both shader stages through loadShader and links them, returning 0
 * at the first failure. NO_TEXTURE is the marker the filters keep in their texture fields until a
 * texture exists.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Shader program and texture helpers for GLES 2.
 */
public class OpenGlUtils {

    public static final int NO_TEXTURE = -1;

    /**
     * Uploads a bitmap into a texture: a new one when usedTexId is NO_TEXTURE, else into usedTexId.
     * texFilter is the min/mag filter (GL_LINEAR, GL_NEAREST); recycle frees the bitmap after.
     */
    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle, int texFilter) {
        int[] textures = new int[1];
        // A new texture gets filter and clamp settings. A reused one keeps its settings and size,
        // and texSubImage2D writes the bitmap from the corner, so the bitmap must fit inside it.
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, texFilter);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, texFilter);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            textures[0] = usedTexId;
        }
        // Recycling comes after the upload has copied the pixels into the texture.
        if (recycle) {
            img.recycle();
        }
        return textures[0];
    }

    /** Same with linear filtering. */
    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        return loadTexture(img, usedTexId, recycle, GLES20.GL_LINEAR);
    }

    /** Compiles one shader; 0 when it fails. */
    public static int loadShader(String source, int type) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On failure the info log goes to the debug log and the shader object is deleted, so
        // callers see only 0.
        if (compiled[0] == 0) {
            Log.d("OpenGlUtils", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links a program from the two sources; 0 when either step fails. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int[] link = new int[1];
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            // The vertex shader that did compile is deleted before giving up.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        // Shaders are deleted once linked; GL keeps them alive while they stay attached to the
        // program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (link[0] <= 0) {
            return 0;
        }
        return program;
    }
}
