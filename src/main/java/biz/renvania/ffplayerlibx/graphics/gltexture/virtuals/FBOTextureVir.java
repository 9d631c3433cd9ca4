/*
 * Wraps a framebuffer texture whose GL texture is borrowed from GLTexturePool by texWidth and
 * texHeight and returned by releaseTexture. isBuilt, buildTexture, updateTexImage and getTextureID
 * each call checkGLTexture first, so any of them can be the first to fetch a texture, and each
 * fetches again after a release. The timestamp, filter and draw-flag methods store values on the
 * wrapper and forward them to the held texture. The getters read from the held texture when one
 * exists.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture.virtuals;

import biz.renvania.ffplayerlibx.graphics.gltexture.FBOTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexturePool;

/**
 * 虚拟包装函数
 */

public class FBOTextureVir extends FBOTexture {

    private GLTexturePool pool = GLTexturePool.getPool();

    /**
     * Pooled texture currently held; null before the first fetch and after releaseTexture.
     */
    private FBOTexture texture;

    public FBOTextureVir(int texWidth, int texHeight) {
        super(texWidth, texHeight);
    }

    /**
     * Synchronized; fetches only when nothing is held or the held texture is destroyed. The
     * callers then use the texture without a null check.
     */
    private synchronized void checkGLTexture() {
        if (texture != null && !texture.isDestroy()) {
            return;
        }
        texture = pool.getFBOTexture(texWidth, texHeight);
        // The fresh texture starts with the wrapper's update timestamp.
        texture.setUTimestamp(getUTimestamp());
    }


    @Override
    public boolean isBuilt() {
        checkGLTexture();
        return texture.isBuilt();
    }

    @Override
    public boolean buildTexture() {
        checkGLTexture();
        return texture.buildTexture();
    }

    @Override
    public void releaseTexture() {
        if (texture != null) {
            // The next GL call after this fetches a texture again.
            pool.freeGLTexture(texture);
        }
        texture = null;
    }

    @Override
    public void updateTexImage() {
        checkGLTexture();
        texture.updateTexImage();
        // Marks the wrapper's present timestamp as equal to its update timestamp.
        pTimestamp = uTimestamp;
    }

    @Override
    public int getTextureID() {
        // Fetching here means asking for the ID can be what first acquires a texture.
        checkGLTexture();
        return texture.getTextureID();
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
        // -1 means no texture is held.
        return -1;
    }
}
