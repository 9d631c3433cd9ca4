/*
 * Hands out GL textures from one shared, lazily created pool. It reuses a registered texture when
 * its key matches and creates and registers a new one otherwise. Each entry pairs a texture with a
 * key (width, height, line size and a mark string) and a use count. The get methods raise the
 * count, freeGLTexture lowers it, and the clear methods release entries whose count is 0 or below.
 * OES, YUV and FBO lookups reuse only idle entries, while bitmap lookups return a matching entry
 * even while it is in use. Every access to the list is inside synchronized(references).
 */
package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GLTexturePool:
 *
 * glTexture 池
 *
 * 所有获取GLTexture的操作都将进入GLTexturePool ，返回GLTexture 实例对象。
 * 每一个GLTexture 都带有基本属性封装到GLTextureReference， 当执行 getXXXTexture 方法，
 * 会优先判断 references 中是否有可使用的纹理（即 GLTextureReference 中mark字段，长宽），
 * 若匹配成功，即将其 referenceCount+1，否则创建新的纹理并注册。
 *
 * 使用完GLTexture，调用 freeGLTexture 方法，即将其referenceCount-1。
 * referenceCount 小于等于0 的纹理会在 clearInvalidTexture 中被释放并删除注册，
 * clearInvalidMediaTexture 则不会释放 FBOTexture。
 */
public class GLTexturePool {

    private final static String LOG_TAG = "GLTexturePool";

    /**
     * Created on the first getPool call and never reset, so getPool and getInstance always return
     * the same object afterwards.
     */
    private static GLTexturePool pool;

    /**
     * Compared with the current thread's name in clearPool to decide whether GL objects may be
     * deleted; while unset it is null, and no thread name equals null.
     */
    private String glThreadName;


    /**
     * When true, new textures are logged with their id and the pool size, and reused OES textures
     * are logged as well.
     */
    boolean isLogFlag = false;

    /**
     * gl纹理的引用列表
     */
    private final List<GLTextureReference> references = new CopyOnWriteArrayList<>();

    /**
     * texture滤波器
     */
    private int mediaTextureFilter = -1;

    /**
     * Private so that the only instance comes from getPool.
     */
    private GLTexturePool() {

    }

    public static GLTexturePool getPool() {
        if (pool == null) {
            pool = new GLTexturePool();
        }
        return pool;
    }

    public void setGlThreadName(String glThreadName) {
        this.glThreadName = glThreadName;
    }

    /**
     * Passed to setTexFilter on each new OES, YUV, Canvas2d and BMP texture; -1 leaves the
     * texture's own default, FBO textures never receive it, and textures already in the pool keep
     * their old filter.
     */
    public void setMediaTextureFilter(int mediaTextureFilter) {
        this.mediaTextureFilter = mediaTextureFilter;
    }

    public int getMediaTextureFilter() {
        return mediaTextureFilter;
    }

    /**
     * 获取OES媒体硬解码纹理
     *
     * @return OESTexture
     */
    public OESTexture getMediaCoderTexture() {
        synchronized (references) {
            boolean bHasTexture = false;
            OESTexture oesTexture = null;

            // Key with width and height -1 and the class name as mark; lineSizeWidth stays 0, so
            // it can only match other OES entries.
            GLTextureReference referenceNeed = new GLTextureReference(-1, -1, OESTexture.class.getName());
            for (GLTextureReference reference : references) {
                // Only an entry with count exactly 0 is reused, so an OES texture and its
                // SurfaceTexture go to one caller at a time.
                if (reference.match(referenceNeed) && reference.referenceCount == 0) {
                    bHasTexture = true;
                    oesTexture = (OESTexture) reference.glTexture;
                    reference.addReferenceCount();
                    if (isLogFlag)
                        Log.i(LOG_TAG, " get OES id " + oesTexture.getId());
                    break;
                }
            }

            if (!bHasTexture) {
                oesTexture = new OESTexture(-1, -1);
                if (mediaTextureFilter != -1) {
                    oesTexture.setTexFilter(mediaTextureFilter);
                }

                // Registered with count 1, so later callers get a different texture until
                // freeGLTexture brings this one back to 0.
                referenceNeed.setGlTexture(oesTexture);
                references.add(referenceNeed);
                referenceNeed.addReferenceCount();
                if (isLogFlag)
                    Log.i(LOG_TAG, " new OES id " + oesTexture.getId());
            }

            return oesTexture;
        }

    }

    /**
     * 获取YUV纹理
     *
     * @param lineSizeWidth YUV line size 宽度
     * @param width         视频宽
     * @param height        视频高
     * @return GLTexture
     */
    public YUV420Texture getYUV420Texture(int lineSizeWidth, int width, int height) {
        synchronized (references) {
            boolean bHasTexture = false;
            // The key includes lineSizeWidth, so frames with the same visible size but different
            // row padding get separate textures, e.g. (1280, 1280, 720) never matches (1312, 1280,
            // 720).
            GLTextureReference reference = new GLTextureReference(lineSizeWidth, width, height,
                    YUV420Texture.class.getName());
            YUV420Texture glTexture = null;
            for (GLTextureReference pooledReference : references) {
                if (pooledReference.match(reference) && pooledReference.referenceCount == 0) {
                    bHasTexture = true;
                    glTexture = (YUV420Texture) pooledReference.glTexture;
                    pooledReference.addReferenceCount();
                    break;
                }
            }

            if (!bHasTexture) {
                glTexture = new YUV420Texture(lineSizeWidth, width, height);
                if (mediaTextureFilter != -1) {
                    glTexture.setTexFilter(mediaTextureFilter);
                }

                reference.setGlTexture(glTexture);
                references.add(reference);
                reference.addReferenceCount();

                if (isLogFlag)
                    Log.i(LOG_TAG, "### new yuv  -- size" + references.size());
            }
            return glTexture;
        }

    }

    /**
     * 得到绘图互通纹理
     *
     * @param width  长宽
     * @param height 高
     * @return Canvas2dTexture canvas 纹理
     */
    public Canvas2dTexture getCanvas2dTexture(int width, int height) {
        synchronized (references) {
            boolean bHasTexture = false;
            // Three-argument key: lineSizeWidth is 0 and the mark is the class name, so a Canvas2d
            // entry never matches an FBO entry of the same size.
            GLTextureReference reference = new GLTextureReference(width, height,
                    Canvas2dTexture.class.getName());

            Canvas2dTexture glTexture = null;
            for (GLTextureReference pooledReference : references) {
                if (pooledReference.match(reference) && pooledReference.referenceCount >= 0) {
                    bHasTexture = true;
                    glTexture = (Canvas2dTexture) pooledReference.glTexture;
                    pooledReference.addReferenceCount();
                    break;
                }
            }

            if (!bHasTexture) {
                glTexture = new Canvas2dTexture(width, height);
                if (mediaTextureFilter != -1) {
                    glTexture.setTexFilter(mediaTextureFilter);
                }

                reference.setGlTexture(glTexture);
                references.add(reference);
                reference.addReferenceCount();
                if (isLogFlag)
                    Log.i(LOG_TAG, "new oes  " + glTexture.getId() + " pool size " + references.size());
            }
            return glTexture;
        }

    }

    /**
     * 得到FBO 纹理
     *
     * @param width  长宽
     * @param height 高
     * @return FBOTexture fbo缓存纹理
     */
    public FBOTexture getFBOTexture(int width, int height) {
        synchronized (references) {
            boolean bHasTexture = false;
            GLTextureReference reference = new GLTextureReference(width, height,
                    FBOTexture.class.getName());

            FBOTexture glTexture = null;
            for (GLTextureReference pooledReference : references) {
                if (pooledReference.match(reference) && pooledReference.referenceCount == 0) {
                    bHasTexture = true;
                    glTexture = (FBOTexture) pooledReference.glTexture;
                    pooledReference.addReferenceCount();
                    break;
                }
            }

            // FBO textures are created without mediaTextureFilter and, like OES and YUV, are
            // reused only when idle.
            if (!bHasTexture) {
                glTexture = new FBOTexture(width, height);
                reference.setGlTexture(glTexture);
                references.add(reference);
                reference.addReferenceCount();
                if (isLogFlag)
                    Log.i(LOG_TAG, " new fbo " + width + " x " + height + " id: " + glTexture.getId() + " size "
                            + references.size());
            }
            return glTexture;
        }

    }


    /**
     * 获取 高宽和标识相同的 bitmap纹理实例
     *
     * @param width  长宽
     * @param height 高
     * @param mark   标识
     * @return BMPTexture bitmap 纹理
     */
    public BMPTexture getBMPTexture(int width, int height, String mark) {
        synchronized (references) {
            boolean foundTexture = false;
            // Here the mark is the caller's string, not a class name, so bitmaps of equal size but
            // different marks stay apart; a null mark never matches, so each call with null
            // registers another entry.
            GLTextureReference textureSelf = new GLTextureReference(width, height, mark);

            BMPTexture glTexture = null;
            for (GLTextureReference reference : references) {
                // No count check: an entry still in use is returned again and its count rises, so
                // several callers share one texture and each of them must call freeGLTexture.
                if (reference.match(textureSelf)) {
                    foundTexture = true;
                    glTexture = (BMPTexture) reference.glTexture;
                    reference.addReferenceCount();
                    break;
                }
            }

            if (!foundTexture) {
                glTexture = new BMPTexture(width, height);
                if (mediaTextureFilter != -1) {
                    glTexture.setTexFilter(mediaTextureFilter);
                }

                textureSelf.setGlTexture(glTexture);
                references.add(textureSelf);
                textureSelf.addReferenceCount();

            }
            return glTexture;
        }


    }

    /**
     *  会将在references中匹配到的所需释放 GLTexture 对应的 GLTextureReference 的 referenceCount -1
     * @param uselessTexture 特定 GLTexture 实例
     */
    public void freeGLTexture(GLTexture uselessTexture) {
        synchronized (references) {
            for (int i = 0; i < references.size(); i++) {
                GLTextureReference glTextureReference = references.get(i);
                // Matched by reference identity, not equals; a texture not in the pool is ignored,
                // only the first matching entry is decremented, and repeated frees can push the
                // count below 0.
                if (glTextureReference.glTexture == uselessTexture){
                    glTextureReference.cutDownReferenceCount();
                    break;
                }
            }
        }
    }

    /**
     * 释放所有 referenceCount 小于等于0 的纹理，并删除其注册
     */
    public void clearInvalidTexture() {
        synchronized (references) {
            final List<GLTextureReference> remove = new ArrayList<>();
            for (GLTextureReference reference : references) {
                // Any count at or below 0 is treated as unused, including counts pushed negative
                // by extra frees.
                if (reference.referenceCount <= 0) {
                    // Deletes GL objects, so this must run on the thread whose GL context owns
                    // them.
                    reference.glTexture.releaseTexture();
                    remove.add(reference);
                }
            }
            // Entries are collected during the loop and removed afterwards in one removeAll call.
            references.removeAll(remove);
        }
    }


    /**
     * 如果GLTextureReference的referenceCount小于等于0，并且其 GLTexture 不是 FBOTexture 类型，则会被 release并删除注册
     *
     * FBOTexture 在此方法中不会被release 及删除注册。
     */
    public void clearInvalidMediaTexture() {
        synchronized (references) {
            final List<GLTextureReference> remove = new ArrayList<>();
            for (GLTextureReference reference : references) {
                // Idle FBO entries survive this pass, so they stay registered for reuse while idle
                // media textures are dropped.
                if (reference.referenceCount <= 0 && !(reference.glTexture instanceof FBOTexture)) {
                    reference.glTexture.releaseTexture();
                    remove.add(reference);
                }
            }
            references.removeAll(remove);
        }
    }

    /**
     * references内所有引用的glTexture释放，并清空 references
     */
    public void clearPool() {
        synchronized (references) {
            // The list is copied and cleared first, so the pool is already empty while the old
            // textures are being released.
            List<GLTextureReference> tempList = new ArrayList<>(references);
            references.clear();

            if (isLogFlag)
                Log.i(LOG_TAG, "clearPool ");

            for (GLTextureReference reference : tempList) {
                // Off the GL thread, or while glThreadName is unset, no GL object is deleted and
                // only destroy runs.
                if (Thread.currentThread().getName().equals(glThreadName)) {
                    //只有在GL线程中才释放纹理
                    reference.glTexture.releaseTexture();
                }
                reference.glTexture.destroy();
            }


        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 封装 GLTexture 用于复用的属性mark，高宽，并记录referenceCount引用计数
     */
    private static class GLTextureReference {
        /**
         * 被引用的纹理实例
         */
        GLTexture glTexture;

        /**
         * 引用计数
         */
        int referenceCount;

        /**
         * Holds the class name for OES, YUV, Canvas2d and FBO entries, and the caller's string for
         * bitmap entries.
         */
        String mark;
        int width, height;
        /**
         * Set only by the four-argument constructor; it is 0 otherwise and still takes part in
         * match.
         */
        int lineSizeWidth;

        public GLTextureReference(int width, int height, String mark) {
            this.width = width;
            this.height = height;
            this.mark = mark;
        }


        public GLTextureReference(int lineSizeWidth, int width, int height, String mark) {
            this.width = width;
            this.height = height;
            this.lineSizeWidth = lineSizeWidth;
            this.mark = mark;
        }

        public void setGlTexture(GLTexture glTexture) {
            this.glTexture = glTexture;
        }

        public int addReferenceCount() {
            return ++referenceCount;
        }

        public int cutDownReferenceCount() {
            return --referenceCount;
        }

        /**
         * 匹配
         */
        public boolean match(GLTextureReference reference) {
            // All three numbers must be equal and this entry's mark non-null and equal, e.g. an
            // FBO key of 1920 x 1080 matches another FBO of 1920 x 1080, never a Canvas2d of that
            // size.
            return (reference.width == width && reference.height == height && reference.lineSizeWidth == lineSizeWidth && mark != null && mark.equals(reference.mark));
        }


        @Override
        public String toString() {
            return "{" +
                    "glTexture=" + glTexture +
                    ", referenceCount=" + referenceCount +
                    ", mark='" + mark + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    // The names the material renderer uses for the shared pool.
    public static GLTexturePool getInstance() {
        return getPool();
    }

    /**
     * Because clearInvalidTexture runs first, every entry with a count of 0 or below is released
     * here, FBO textures included.
     */
    public void recycle() {
        clearInvalidTexture();
        clearInvalidMediaTexture();
    }

    /**
     * Releases and destroys every entry regardless of its count; whether GL objects are deleted
     * depends on the calling thread, as in clearPool.
     */
    public void releaseAll() {
        clearPool();
    }
}
