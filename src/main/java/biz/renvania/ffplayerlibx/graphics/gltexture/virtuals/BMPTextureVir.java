/*
 * Wraps a bitmap texture whose real GL texture is borrowed from the shared GLTexturePool when
 * needed and given back by releaseTexture. Calls that need GL state (isBuilt, buildTexture,
 * updateTexImage, getTextureID) first run checkGLTexture, which fetches a pooled texture by
 * texWidth, texHeight and srcFilePath whenever none is held or the held one is destroyed. The
 * bitmap, timestamps, filter and draw flag are stored on the wrapper and forwarded to the held
 * texture. A newly fetched texture receives the wrapper's update timestamp, and in updateTexImage
 * the saved bitmap if it is unbuilt. Getters prefer the held texture's values and fall back to the
 * wrapper's own.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture.virtuals;

import android.graphics.Bitmap;

import biz.renvania.ffplayerlibx.graphics.gltexture.BMPTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexturePool;

/**
 * 虚拟包装函数
 */

public class BMPTextureVir extends BMPTexture {

    /**
     * Shared pool that every fetch and release in this class goes through.
     */
    private GLTexturePool pool = GLTexturePool.getPool();

    /**
     * Pooled texture currently held; null before the first successful check and after
     * releaseTexture.
     */
    private BMPTexture texture;

    public BMPTextureVir(int texWidth, int texHeight) {
        super(texWidth, texHeight);
    }

    @Override
    public void setSrcBitmap(Bitmap bitmap, String srcFilePath) {
        // Kept on the wrapper as well, so updateTexImage can hand it to a texture fetched later.
        super.setSrcBitmap(bitmap, srcFilePath);

        if (texture != null) {
            texture.setSrcBitmap(bitmap, srcFilePath);
        }

    }

    /**
     * Synchronized so two threads cannot both fetch a texture. The pool may return null, in which
     * case this returns false and callers use their fallback.
     */
    private synchronized boolean checkGLTexture() {
        if (texture != null && !texture.isDestroy()) {
            return true;
        }

        texture = pool.getBMPTexture(texWidth, texHeight, srcFilePath);
        if (texture != null) {
            // The fresh texture starts with the wrapper's update timestamp rather than its own.
            texture.setUTimestamp(getUTimestamp());
            return true;
        }
        return false;
    }

    @Override
    public boolean isBuilt() {
        if (checkGLTexture()) {
            return texture.isBuilt();
        }
        return false;
    }

    @Override
    public boolean buildTexture() {
        if (checkGLTexture()) {
            boolean flag = texture.buildTexture();
            if (flag) {
                // After a successful build the wrapper drops its bitmap reference, so a later
                // unbuilt texture gets nothing from updateTexImage.
                srcBitmap = null;
            }
            return flag;
        }
        return false;
    }

    @Override
    public void releaseTexture() {
        if (texture != null) {
            // The wrapper's own fields survive the release, and the next GL call fetches a new
            // texture.
            pool.freeGLTexture(texture);
        }
        texture = null;
    }

    @Override
    public void updateTexImage() {
        if (checkGLTexture()) {
            // An unbuilt held texture is given the saved bitmap before it is updated.
            if (!texture.isBuilt() && srcBitmap != null) {
                texture.setSrcBitmap(srcBitmap, srcFilePath);
            }

            texture.updateTexImage();
            // Marks the wrapper's present timestamp as equal to its update timestamp.
            pTimestamp = uTimestamp;
        }
    }

    @Override
    public int getTextureID() {
        if (checkGLTexture()) {
            return texture.getTextureID();
        }
        // Falls back to the base class's ID when the pool supplies no texture.
        return super.getTextureID();
    }

    @Override
    public boolean isNeedDraw() {
        if (texture != null) {
            // A draw is needed if either the wrapper or the held texture reports one.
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

    @Override
    public void destroy() {
        super.destroy();
        if (srcBitmap != null) {
            srcBitmap = null;
        }
    }
}
