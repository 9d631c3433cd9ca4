/*
 * Wraps an external OES texture borrowed from GLTexturePool through getMediaCoderTexture, a call
 * that takes no size, and returned by releaseTexture. checkGLTexture fetches a texture only while
 * the wrapper itself is not destroyed, so its callers still null-check the field. Only isBuilt,
 * buildTexture, getSurfaceTexture and setDisableUpdateTexImage fetch a texture. updateTexImage,
 * the surface-connection calls and the getters act only on one already held. Those four fetching
 * methods are synchronized on this, and releaseTexture also takes the private lock inside that
 * monitor.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture.virtuals;

import android.graphics.SurfaceTexture;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexturePool;
import biz.renvania.ffplayerlibx.graphics.gltexture.OESTexture;

/**
 * 虚拟包装函数
 */

public class OESTextureVir extends OESTexture {

    /**
     * Taken only in releaseTexture, nested inside the monitor on this.
     */
    private final Object lock = new Object();
    private GLTexturePool pool = GLTexturePool.getPool();
    /**
     * Pooled texture currently held; may stay null once the wrapper is destroyed.
     */
    private OESTexture texture;

    public OESTextureVir(int texWidth, int texHeight) {
        super(texWidth, texHeight);
    }

    /**
     * Not synchronized itself; each of its callers is.
     */
    private void checkGLTexture() {
        // Once the wrapper is destroyed no new texture is fetched.
        if (isDestroy()) {
            return;
        }
        if (texture != null && !texture.isDestroy()) {
            return;
        }
        // The width and height given to the constructor are not passed to the pool here.
        texture = pool.getMediaCoderTexture();
        // The fresh texture starts with the wrapper's update timestamp.
        texture.setUTimestamp(getUTimestamp());
    }


    @Override
    public synchronized boolean isBuilt() {
        checkGLTexture();
        if (texture == null) {
            return false;
        }
        return texture.isBuilt();
    }

    @Override
    public synchronized boolean buildTexture() {
        checkGLTexture();
        if (texture == null) {
            return false;
        }
        return texture.buildTexture();
    }

    @Override
    public synchronized void releaseTexture() {
        synchronized (lock) {
            if (texture != null) {
                pool.freeGLTexture(texture);
            }
            texture = null;
        }
    }

    @Override
    public synchronized void updateTexImage() {
        if (texture != null) {
            texture.updateTexImage();
        }
        // Set even when no texture is held, so the wrapper counts the update as done.
        pTimestamp = uTimestamp;
    }

    @Override
    public synchronized int getTextureID() {
        if (texture != null) {
            return texture.getTextureID();
        }
        // -1 means no texture is held, since this does not fetch one.
        return -1;
    }

    @Override
    public long getTimestamp() {
        if (texture != null) {
            return texture.getTimestamp();
        }
        // -1 means no texture is held.
        return -1;
    }

    @Override
    public synchronized SurfaceTexture getSurfaceTexture() {
        // Fetches if needed, so asking for the SurfaceTexture can be what first acquires a
        // texture.
        checkGLTexture();
        if (texture == null) {
            return null;
        }
        return texture.getSurfaceTexture();
    }

    @Override
    public synchronized void setDisableUpdateTexImage(boolean disableUpdateTexImage) {
        // Fetches first, so the setting reaches a texture even when none was held before.
        checkGLTexture();
        if (texture == null) {
            return;
        }
        texture.setDisableUpdateTexImage(disableUpdateTexImage);
    }

    @Override
    public boolean isNeedDraw() {
        if (texture != null) {
            return super.isNeedDraw() || texture.isNeedDraw();
        }
        return super.isNeedDraw();
    }

    @Override
    public void setUTimestamp(long uTimestamp) {
        super.setUTimestamp(uTimestamp);
        if (texture != null) {
            texture.setUTimestamp(uTimestamp);
        }
    }

    @Override
    public long getPTimestamp() {
        if (texture != null) {
            return texture.getPTimestamp();
        }
        return super.getPTimestamp();
    }

    @Override
    public long getUTimestamp() {
        if (texture != null) {
            return texture.getUTimestamp();
        }
        return super.getUTimestamp();
    }

    @Override
    public void surfaceConnected() {
        // Ignored while no texture is held; the state is not stored on the wrapper for a later
        // fetch.
        if (texture != null) {
            texture.surfaceConnected();
        }
    }

    @Override
    public void unSurfaceConnected() {
        if (texture != null) {
            texture.unSurfaceConnected();
        }
    }

    @Override
    public boolean isSurfaceConnected() {
        if (texture != null) {
            return texture.isSurfaceConnected();
        }
        // Falls back to the wrapper's own state when no texture is held.
        return super.isSurfaceConnected();
    }

    @Override
    public void flushNeedDraw() {
        super.flushNeedDraw();
        if (texture != null) {
            texture.flushNeedDraw();
        }
    }

    @Override
    public void setTexFilter(int texFilter) {
        super.setTexFilter(texFilter);
        if (texture != null) {
            texture.setTexFilter(texFilter);
        }
    }

    @Override
    public int getTexFilter() {
        if (texture != null) {
            return texture.getTexFilter();
        }
        return super.getTexFilter();
    }

    @Override
    public int getId() {
        if (texture != null) {
            return texture.getId();
        }
        return -1;
    }

    @Override
    public String toString() {
        // The held texture appears as "null" when none is held.
        return super.toString() + " texture:{" + texture + "}";
    }
}
