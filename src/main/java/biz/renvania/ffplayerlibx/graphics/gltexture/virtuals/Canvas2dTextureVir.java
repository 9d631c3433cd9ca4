/*
 * Wraps a canvas-drawn texture whose GL texture is borrowed from GLTexturePool and returned by
 * releaseTexture. Its size is either fixed at construction or read lazily from a
 * TextureSizeCallback. In the callback case isNeedUpdateTexSize starts true, checkTextureSize
 * copies the callback's size and clears it, and releaseTexture sets it again so the next fetch
 * re-reads the size. Only isBuilt and buildTexture fetch a texture. The canvas calls (lockCanvas,
 * callDrawCanvas, getCanvas), the update hook and getTextureID act only on a texture already held,
 * so one of those two must run first. The canvas callback is stored and applied again to every
 * fetched texture.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture.virtuals;

import android.graphics.Canvas;
import android.graphics.Point;

import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexturePool;
import biz.renvania.ffplayerlibx.graphics.utils.TextureSizeCallback;

/**
 * 虚拟包装函数
 */

public class Canvas2dTextureVir extends Canvas2dTexture {

    private GLTexturePool pool = GLTexturePool.getPool();

    /**
     * Pooled texture currently held; null before the first fetch and after releaseTexture.
     */
    private Canvas2dTexture texture;
    /**
     * Source of the texture size; null for the fixed-size constructor.
     */
    private TextureSizeCallback texSizeCallback;
    /**
     * Kept so it can be set again on each newly fetched texture and before each draw.
     */
    private CanvasCallBack canvasCallBack;
    /**
     * True while the size must still be read from texSizeCallback.
     */
    private boolean isNeedUpdateTexSize;


    public Canvas2dTextureVir(TextureSizeCallback cb) {
        // -1 by -1 holds the place until checkTextureSize reads the real size.
        super(-1, -1);
        texSizeCallback = cb;
        this.isNeedUpdateTexSize = true;
    }

    /**
     * isNeedUpdateTexSize stays false here, so the size given is never re-read.
     */
    public Canvas2dTextureVir(int texWidth, int texHeight) {
        super(texWidth, texHeight);
    }

    @Override
    public void setCanvasCallBack(CanvasCallBack callback) {
        super.setCanvasCallBack(callback);
        canvasCallBack = callback;
        if (texture != null) {
            texture.setCanvasCallBack(callback);
        }
    }

    /**
     * Runs the size refresh before the pool request. For example, a callback returning 1280×720
     * makes the pool be asked for 1280 by 720.
     */
    private synchronized void checkGLTexture() {
        if (texture != null && !texture.isDestroy()) {
            return;
        }

        if (isNeedUpdateTexSize) {
            checkTextureSize();
        }

        texture = pool.getCanvas2dTexture(texWidth, texHeight);

        if (canvasCallBack != null) {
            texture.setCanvasCallBack(canvasCallBack);
        }

        // The fresh texture starts with the wrapper's update timestamp.
        texture.setUTimestamp(getUTimestamp());
    }

    private void checkTextureSize() {
        // With no callback the flag stays set and the size is left unchanged.
        if (texSizeCallback != null) {
            Point size = texSizeCallback.getGLTextureSize();
            texWidth = size.x;
            texHeight = size.y;
            this.isNeedUpdateTexSize = false;
        }
    }

    @Override
    public synchronized boolean isBuilt() {
        checkGLTexture();
        if (texture != null) {
            return texture.isBuilt();
        }
        return false;
    }

    @Override
    public boolean buildTexture() {
        checkGLTexture();
        return texture.buildTexture();
    }

    @Override
    public void releaseTexture() {
        if (texture != null) {
            pool.freeGLTexture(texture);
            // Only callback-sized wrappers re-read their size, so a new size from the callback
            // takes effect on the next fetch after a release.
            if (texSizeCallback != null) {
                this.isNeedUpdateTexSize = true;
            }
        }
        texture = null;
    }

    @Override
    protected void onUpdateTexImage() {
        if (texture != null) {
            texture.updateTexImage();
        }
    }

    @Override
    public void lockCanvas() {
        if (texture != null) {
            // The wrapper's autoClear is pushed on each lock, because the held texture may be a
            // different pooled instance from the last one.
            texture.setAutoClear(autoClear);
            texture.lockCanvas();
        }
    }

    @Override
    public void callDrawCanvas() {
        if (texture != null) {
            // The callback is set again before every draw.
            texture.setCanvasCallBack(canvasCallBack);
            texture.callDrawCanvas();
        }
    }

    @Override
    public Canvas getCanvas() {
        if (texture != null) {
            return texture.getCanvas();
        }
        return null;
    }

    @Override
    public boolean isLockCanvas() {
        if (texture != null) {
            return texture.isLockCanvas();
        }
        // Reports true when no texture is held.
        return true;
    }

    @Override
    public synchronized int getTextureID() {
        if (texture != null) {
            return texture.getTextureID();
        }
        // Unlike isBuilt, this does not fetch a texture.
        return -1;
    }

    @Override
    public int getTexWidth() {
        // Refreshing here lets callers read the callback's size before any texture has been
        // fetched.
        if (isNeedUpdateTexSize) {
            checkTextureSize();
        }
        return super.getTexWidth();
    }

    @Override
    public int getTexHeight() {
        if (isNeedUpdateTexSize) {
            checkTextureSize();
        }
        return super.getTexHeight();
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
        return -1;
    }
}
