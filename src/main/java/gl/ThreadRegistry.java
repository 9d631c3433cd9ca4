package gl;

import android.opengl.GLES20;

/**
 * Process-wide GL state of the player and exporters: which thread owns the GL context (set when a
 * surface is created) and the filter new textures sample with (GL_LINEAR, or GL_NEAREST for
 * pixel-exact pictures such as magazines and slices).
 */
public class ThreadRegistry {

    private static final ThreadRegistry INSTANCE = new ThreadRegistry();

    private volatile String glThreadName;
    private volatile int textureFilter = GLES20.GL_LINEAR;

    public static ThreadRegistry getInstance() {
        return INSTANCE;
    }

    public void setGLThreadName(String name) {
        this.glThreadName = name;
    }

    public String getGLThreadName() {
        return glThreadName;
    }

    // Whether the calling thread is the one that holds the GL context.
    public boolean isGLThread() {
        return glThreadName != null && glThreadName.equals(Thread.currentThread().getName());
    }

    public void setTextureFilter(int filter) {
        this.textureFilter = filter;
    }

    // Same as setTextureFilter (the name the collage screen uses).
    public void setFilter(int filter) {
        setTextureFilter(filter);
    }

    public int getTextureFilter() {
        return textureFilter;
    }
}
