/*
 * Draws the project's material layers with OpenGL on each frame of a GLSurfaceView. When the
 * player reports a new timestamp through updateNextTime, the renderer stores it and asks the view
 * to render. onDrawFrame then holds renderLock, copies the play time into drawTimestamp and passes
 * the GLDrawActor to the background, video-layer, top-layer and cover materials in that order. In
 * the same frame it builds the textures of preload parts, and after afterRender it runs the tasks
 * queued with runOnDraw, such as screenshots. onSurfaceCreated must run first because it creates
 * the actor, and frames are skipped until a material layer and a play time exist.
 */
package biz.renvania.ffplayerlibx.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.SyncTimestampProxy;
import biz.renvania.ffplayerlibx.graphics.gltexture.FrameBufferPool;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexturePool;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.wrappers.BgWrapper;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.parts.TextureMediaPart;
import biz.renvania.ffplayerlibx.medias.sources.MediaSourcePool;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 素材绘制渲染器
 */
public class MaterialDrawRenderer implements GLSurfaceView.Renderer, PlayObserverX, MaterialPlayer.PreloadUpdateListener {

    /**
     * Used only to call requestRender when a new play time arrives; with the no-argument
     * constructor it stays null, so the caller must trigger rendering itself.
     */
    private GLSurfaceView surfaceView;//GL画布控件

    /**
     * Visitor handed to every material's acceptAction; it is replaced on each surface creation,
     * and the swap and the drawing both happen under renderLock.
     */
    private GLDrawActor glDrawActor;//GL绘制者
    private MaterialLayer materialLayer;//素材层级

    /**
     * Timestamp last passed in by updateNextTime; onDrawFrame draws nothing while it is null.
     */
    private SyncTimestamp playTime;//当前时间戳
    /**
     * Per-frame copy of playTime, so every material drawn in one frame sees the same time even if
     * playTime moves on during the frame.
     */
    private final SyncTimestampProxy drawTimestamp = new SyncTimestampProxy();//绘制时间戳

    /**
     * Keeps onDrawFrame from drawing while onSurfaceCreated is replacing the actor.
     */
    private final Object renderLock = new Object();//渲染锁
    private DrawRendererListener rendererListener;//绘制渲染器监听

    /**
     * Copy-on-write, so onPreloadPastList can replace the contents while the GL thread iterates
     * over a stable snapshot.
     */
    private final List<TextureMediaPart> preloadMediaPartList;//预加载素材列表
    /**
     * Tasks can be added from any thread and run on the GL thread at the end of each frame that is
     * actually drawn.
     */
    private final Queue<Runnable> mRunOnDrawFinish;//绘制完成后运行任务队列
    /**
     * Last surface size, used as the read area for screenshots; both are zero until
     * onSurfaceChanged runs.
     */
    private int mWidth, mHeight;//画布长和高

    /**
     * 构造器
     */
    public MaterialDrawRenderer() {
        preloadMediaPartList = new CopyOnWriteArrayList<>();
        mRunOnDrawFinish = new LinkedBlockingQueue<>();
    }

    /**
     * 构造器
     *
     * @param surfaceView 画布控件
     */
    public MaterialDrawRenderer(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        preloadMediaPartList = new CopyOnWriteArrayList<>();
        mRunOnDrawFinish = new LinkedBlockingQueue<>();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The actor is resized before the cached size is updated.
        onSurfaceChanged(width, height);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        onDrawFrame();
    }

    /**
     * GL画布创建完成后回调
     */
    public void onSurfaceCreated() {
        //设置GL线程名称
        FrameBufferPool.getPool().setGlThreadName(Thread.currentThread().getName());
        //设置纹理GL线程名称
        GLTexturePool.getPool().setGlThreadName(Thread.currentThread().getName());

        // Source textures from an earlier surface are dropped and the actor is rebuilt under the
        // lock, so no frame can run against the old actor.
        synchronized (renderLock) {
            //清除纹理对象
            MediaSourcePool.getPool().clearSourceGLTextures();
            //如果存在素材绘制渲染器，则先销毁
            if (glDrawActor != null) {
                glDrawActor.destroy();
            }
            //创建GL素材绘制渲染器
            glDrawActor = new GLDrawActor();
        }

        //回调监听
        if (rendererListener != null) {
            // The listener is called outside the lock, after the new actor is ready.
            rendererListener.onSurfaceCreated();
        }

    }

    /**
     * GL画布尺寸变化后回调
     *
     * @param width  宽
     * @param height 高
     */
    public void onSurfaceChanged(int width, int height) {
        // Depends on onSurfaceCreated having created glDrawActor; GLSurfaceView calls that
        // callback before this one.
        glDrawActor.surfaceSizeChanged(width, height);
    }

    /**
     * GL画布销毁后回调
     */
    public void onSurfaceDestroyed() {
        //回调监听
        if (rendererListener != null) {
            rendererListener.onSurfaceDestroyed();
        }
    }

    /**
     * 绘制帧
     */
    public void onDrawFrame() {
        // Any of the three missing means nothing is drawn and queued runOnDraw tasks stay in the
        // queue.
        synchronized (renderLock) {
            //在运行中才绘制
            if (glDrawActor == null || materialLayer == null || playTime == null) {
                return;
            }
            System.currentTimeMillis();
            //设置绘制时间戳为播放时间戳
            drawTimestamp.setTimestamp(playTime.getTimestamp());

            //开始渲染
            glDrawActor.startRender(drawTimestamp);

            //绘制背景
            Iterator<BgWrapper> iterator = materialLayer.getBgMaterials();
            // Layers go back to front: background, then video groups, then the top layer, then the
            // cover, so each later layer is drawn after the earlier ones.
            acceptDraw(iterator);

            //绘制视频层级素材
            Iterator<MaterialGroup> videoMaterials = materialLayer.getVideoLayerMaterials();
            acceptDraw(videoMaterials);

            //绘制顶部层级素材
            Iterator<MaterialPart> topLayerMaterials = materialLayer.getTopLayerMaterials();
            acceptDraw(topLayerMaterials);

            //绘制封面素材
            MaterialPart coverMaterial = materialLayer.getCoverMaterial();
            // A cover is optional; when present it is drawn last among the materials.
            if (coverMaterial != null) {
                coverMaterial.acceptAction(glDrawActor);
            }

            //预加载纹理
            Iterator<TextureMediaPart> preIter = preloadMediaPartList.iterator();
            // Textures are prepared during the frame because GL calls need the GL thread's current
            // context.
            preBuildTexturePart(preIter);

            //绘制结束
            glDrawActor.afterRender();//渲染完成

            //渲染完成后的任务
            while (!mRunOnDrawFinish.isEmpty()) {
                // Drained until empty, so tasks added while draining also run in this frame; only
                // this thread polls, so poll never returns null here.
                mRunOnDrawFinish.poll().run();
            }
        }
    }

    /**
     * 屏幕展示转换为位图
     *
     * @param back 位图回调
     */
    public void screenshotToBitmap(final ScreenshotToBitmapBack back) {
        // The capture is deferred to the end of the next drawn frame so glReadPixels runs on the
        // GL thread after the frame is rendered; the callback runs on that thread and may receive
        // null.
        runOnDraw(() -> {
            Bitmap bitmap = convertToBitmap();
            if (back != null) {
                back.onConvertToBitmap(bitmap);
            }
        });
    }

    /**
     * 在绘制完成后运行
     *
     * @param runnable 任务
     */
    protected void runOnDraw(final Runnable runnable) {
        // A task runs only when a frame is drawn; while drawing is skipped it waits in the queue.
        mRunOnDrawFinish.add(runnable);
    }

    /**
     * 转换成位图
     *
     * @return 位图
     */
    private Bitmap convertToBitmap() {
        Bitmap bmp = null;
        // One int per RGBA pixel, for example 1080×1920 gives 2,073,600 ints, about 8 MB.
        IntBuffer ib = IntBuffer.wrap(new int[mWidth * mHeight]);
        ib.position(0);
        try {
            // GL reads rows starting from the bottom-left corner, so row 0 of the buffer is the
            // bottom of the screen.
            GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
            try {
                Bitmap source = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                source.copyPixelsFromBuffer(ib);
                Matrix matrix = new Matrix();
                // Mirrors the rows vertically so the bitmap that createBitmap returns is upright
                // instead of upside down.
                matrix.setScale(1f, -1f);
                bmp = Bitmap.createBitmap(source, 0, 0, mWidth, mHeight, matrix, false);
            } catch (Throwable ignored) {
            }

            ib.clear();
        } catch (Exception e) {
            // On any failure bmp stays null, and that null is what the callback receives.
            System.out.print(e.getMessage());
        }
        return bmp;
    }

    /**
     * 接受素材集合绘制
     *
     * @param materialIterator 素材集合迭代器
     */
    private void acceptDraw(Iterator<? extends MaterialPart> materialIterator) {
        while (materialIterator.hasNext()) {
            MaterialPart materialPart = materialIterator.next();
            // Each material decides through acceptAction how the actor draws it.
            materialPart.acceptAction(glDrawActor);
        }
    }

    /**
     * 预构建纹理
     *
     * @param mediaPartIterator 素材片段迭代器
     */
    private void preBuildTexturePart(Iterator<? extends TextureMediaPart> mediaPartIterator) {
        while (mediaPartIterator.hasNext()) {
            TextureMediaPart mediaPart = mediaPartIterator.next();
            GLTexture glTexture = mediaPart.getSource().getGlTexture();
            // Textures that are missing or already built are skipped, so later frames do not
            // upload them again.
            if (glTexture != null && !glTexture.isBuilt()) {
                glTexture.updateTexImage();
            }
        }
    }

    @Override
    public void updateNextTime(SyncTimestamp timestamp) {
        this.playTime = timestamp;
        // The proxy also tracks the new source, in addition to the per-frame copy that onDrawFrame
        // makes.
        drawTimestamp.setSyncTimestamp(timestamp);
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /**
     * 设置素材层级
     *
     * @param materialLayer 素材层级
     */
    public void setMaterialLayer(MaterialLayer materialLayer) {
        this.materialLayer = materialLayer;
    }

    @Override
    public void onPreloadPastList(List<MediaPartX> mediaPartList) {

        // Replaces the whole list; parts that are not TextureMediaPart are filtered out below.
        preloadMediaPartList.clear();

        for (MediaPartX mediaPart : mediaPartList) {
            if (mediaPart instanceof TextureMediaPart) {
                preloadMediaPartList.add((TextureMediaPart) mediaPart);
            }
        }

    }

    /**
     * 设置绘制渲染器监听
     *
     * @param rendererListener 绘制渲染器监听
     */
    public void setDrawRendererListener(DrawRendererListener rendererListener) {
        this.rendererListener = rendererListener;
    }

    /**
     * 设置导出停止标志位
     *
     * @param exportStop 导出停止标志位
     */
    public void setExportStopFlag(boolean exportStop) {
        // Applied only to the current actor; a call made before onSurfaceCreated, or an actor
        // created later, does not receive the value.
        if (glDrawActor != null) {
            glDrawActor.setExportStopFlag(exportStop);
        }
    }

    /**
     * Forwarded the same way as the export flag, only to an actor that already exists.
     */
    public void setGLSkipRender(boolean skipRender) {
        if (glDrawActor != null) {
            glDrawActor.setSkipRender(skipRender);
        }
    }

    /**
     * 绘制渲染器监听
     */
    public interface DrawRendererListener {

        /**
         * 画布创建完成
         */
        void onSurfaceCreated();

        /**
         * 画布销毁完成
         */
        void onSurfaceDestroyed();

    }

    /**
     * 屏幕展示转换为位图结果回调
     */
    public interface ScreenshotToBitmapBack {

        /**
         * Called on the GL thread; bitmap is null when reading or converting the pixels failed.
         */
        void onConvertToBitmap(Bitmap bitmap);

    }

}
