package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.opengl.GLES20;

/**
 * 纹理 基类
 */
public abstract class GLTexture {
    /**
     * Incremented per construction, so id records creation order.
     */
    protected static int createNumber;
    /**
     * 未构建的纹理ID
     */
    public final static int NO_TEXTURE = -1;
    protected boolean isBuilt;

    protected int id;

    /**
     * 纹理ID
     */
    protected int textureID = NO_TEXTURE;

    protected int texWidth;
    protected int texHeight;
    /**
     * 纹理过滤方式 (the filter set for the GL thread when the texture is made, linear by default)
     */
    protected int texFilter = gl.ThreadRegistry.getInstance().getTextureFilter();

    //纹理上一次渲染时间戳
    protected long pTimestamp = -2;
    //用户设置的时间戳
    protected long uTimestamp = -1;

    private boolean isDestroy = false;

    protected GLTexture(int texWidth, int texHeight) {
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        id = createNumber;
        createNumber++;
    }


    //======================= 时间戳标志 ===========================

    protected void restTimestamp() {
        // With u=-1 isNeedDraw is false, so a reset texture is not drawn until setUTimestamp is
        // called.
        pTimestamp = -2;
        uTimestamp = -1;
    }

    /**
     * 当前纹理有指令渲，不受时间控制
     */
    public void flushNeedDraw() {
        // Forces a redraw independent of time, e.g. u=100 gives p=99. This has no effect while u
        // is -1.
        pTimestamp = uTimestamp - 1;
    }

    //====================== 获取参数相关方法 ==============================

    public int getTexWidth() {
        return texWidth;
    }

    public int getTexHeight() {
        return texHeight;
    }

    public int getTextureID() {
        return textureID;
    }

    /**
     * @return 是否需要重新渲染
     */
    public boolean isNeedDraw() {
        // Draw only when a timestamp is set and it has not been drawn yet; for example u=100, p=99
        // is true and u=100, p=100 is false.
        return uTimestamp != -1 && pTimestamp != uTimestamp;
    }

    /**
     * 设置时间戳
     */
    public void setUTimestamp(long timestamp) {
        this.uTimestamp = timestamp;
    }

    /**
     * @return 是否构建好纹理
     */
    public boolean isBuilt() {
        return isBuilt;
    }

    public long getPTimestamp() {
        return pTimestamp;
    }

    public long getUTimestamp() {
        return uTimestamp;
    }

    public void setTexFilter(int texFilter) {
        this.texFilter = texFilter;
    }

    public int getTexFilter() {
        return texFilter;
    }

    public int getId() {
        return id;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    //====================== 纹理操作方法 ===========================

    /**
     * 构建纹理
     */
    public abstract boolean buildTexture();

    public void updateTexImage() {
        boolean isCreate = false;
        if (!isBuilt()) {
            isCreate = buildTexture();
        }
        onUpdateTexImage();
        // A freshly built texture starts with reset stamps. Otherwise the current u is recorded as
        // drawn, so isNeedDraw stays false until u changes or flushNeedDraw is called.
        if (isCreate) {
            restTimestamp();
        } else {
            pTimestamp = uTimestamp;
        }
    }

    protected abstract void onUpdateTexImage();

    /**
     * 释放纹理
     */
    public abstract void releaseTexture();

    /**
     * This only marks state and zeroes the size; no GL object is deleted here. Call releaseTexture
     * first, on the GL thread, to free them.
     */
    public void destroy() {
        this.isDestroy = true;
        textureID = NO_TEXTURE;
        texWidth = 0;
        texHeight = 0;
        isBuilt = false;
        restTimestamp();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " textureID:" + textureID + " size:" + texWidth + "x" + texHeight;
    }

    // The names the material renderer reads a texture by.
    public boolean create() {
        return buildTexture();
    }

    public boolean isCreated() {
        return isBuilt();
    }

    public int getTextureId() {
        return getTextureID();
    }

    public int getWidth() {
        return getTexWidth();
    }

    public int getHeight() {
        return getTexHeight();
    }

    /**
     * Timestamp of the frame last put in the texture; -1 while none has been.
     */
    public long getTimestamp() {
        return getUTimestamp();
    }

    // The names the materials mark a drawn frame by (frame size of a decoded or drawn layer).

    // Stamps the texture with a new frame time, so it is drawn again.
    public void setTimestamp(long timestamp) {
        setUTimestamp(timestamp);
    }

    // A new version of the content: drawn again like a new frame time.
    public void setVersion(long version) {
        setUTimestamp(version);
    }

    public boolean isPrepared() {
        return isBuilt();
    }

    // Builds the GL texture (on the GL thread) before the first draw.
    public void prepare() {
        create();
    }
}
