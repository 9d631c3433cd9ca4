/*
 * Wraps a three-plane YUV 4:2:0 texture borrowed from GLTexturePool by line size, width and
 * height, and returned by releaseTexture. The constructor's dimensions are kept in final fields so
 * every fetch asks the pool for the same shape. Only isBuilt and buildTexture run checkGLTexture.
 * The plane-ID getters, the update hook and the timestamp and filter methods use only a texture
 * already held. checkGLTexture applies the stored YUVCallBack and the wrapper's update timestamp
 * to each newly fetched texture. getTextureID reports the Y plane's ID.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture.virtuals;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexturePool;
import biz.renvania.ffplayerlibx.graphics.gltexture.YUV420Texture;

/**
 * 虚拟包装函数
 */

public class YUV420TextureVir extends YUV420Texture {

    /**
     * Pooled texture currently held; null before the first fetch and after releaseTexture.
     */
    private YUV420Texture texture;
    private YUVCallBack callBack;
    private long timestamp;

    private GLTexturePool pool = GLTexturePool.getPool();

    /**
     * Copies of the constructor arguments, passed unchanged to the pool on every fetch.
     */
    private final int width, height, lineSizeWidth;


    public YUV420TextureVir(int lineSizeWidth, int width, int height) {
        super(lineSizeWidth, width, height);
        timestamp = -1;
        this.width = width;
        this.height = height;
        this.lineSizeWidth = lineSizeWidth;
    }

    @Override
    public void setCallBack(YUVCallBack callBack) {
        // The callback is stored and handed to the texture already held, and again when
        // checkGLTexture takes a new texture.
        this.callBack = callBack;
        // Reading the field once means the null check and the call see the same object even if the
        // field changes in between.
        YUV420Texture held = texture;
        if (held != null) {
            held.setCallBack(callBack);
        }
    }

    /**
     * Synchronized; fetches only when nothing is held or the held texture is destroyed. For
     * example, a wrapper built with (2048, 1920, 1080) asks for getYUV420Texture(2048, 1920, 1080)
     * each time.
     */
    private synchronized void checkGLTexture() {
        if (texture != null && !texture.isDestroy()) {
            return;
        }
        texture = pool.getYUV420Texture(lineSizeWidth, width, height);
        texture.setUTimestamp(getUTimestamp());
        if (callBack != null) {
            texture.setCallBack(callBack);
        }
    }

    @Override
    public synchronized int getTextureID() {
        if (texture != null) {
            return texture.getYTextureID();
        }
        return -1;
    }

    @Override
    public int getYTextureID() {
        if (texture != null) {
            return texture.getYTextureID();
        }
        return -1;
    }

    @Override
    public int getUTextureID() {
        if (texture != null) {
            return texture.getUTextureID();
        }
        return -1;
    }

    @Override
    public int getVTextureID() {
        if (texture != null) {
            return texture.getVTextureID();
        }
        return -1;
    }

    @Override
    public boolean isBuilt() {
        checkGLTexture();
        if (texture != null) {
            return texture.isBuilt();
        }
        return false;
    }

    @Override
    public boolean buildTexture() {
        checkGLTexture();
        // Null-checked, although checkGLTexture has just fetched a texture.
        if (texture != null) {
            return texture.buildTexture();
        }
        return false;
    }

    @Override
    public void releaseTexture() {
        // The field is cleared before the pool call, so other readers see null rather than a
        // texture already handed back.
        YUV420Texture dTexture = texture;
        texture = null;
        if (dTexture != null) {
            pool.freeGLTexture(dTexture);
        }
    }

    @Override
    protected void onUpdateTexImage() {
        if (texture != null) {
            texture.updateTexImage();
        }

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
}
