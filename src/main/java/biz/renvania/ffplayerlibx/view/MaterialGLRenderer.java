/*
 * Draws the current frame of a material layer on the GL thread and turns player time updates into
 * render requests. updateNextTime stores the latest play time and, when a surface view was given
 * and rendering is not skipped, asks it to redraw. onDrawFrame stamps that time into the draw
 * actor and lets every material of the layer, in fixed stage order, act on the actor. It then
 * prepares preload textures, finishes the render and runs queued tasks such as screenshot reads.
 * The draw actor is rebuilt on each surface creation, and the surface size kept from
 * onSurfaceChanged sizes the pixel read.
 */
package biz.renvania.ffplayerlibx.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import biz.renvania.ffplayerlibx.DrawTimestamp;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

import render.RenderConfig;

import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import gl.ThreadRegistry;

/**
 * 播放器渲染器
 */
public class MaterialGLRenderer implements GLSurfaceView.Renderer, PlayObserverX, MaterialPlayer.PreloadUpdateListener {

    /**
     * Notified after a new draw actor exists on surface creation, and before the actor is
     * destroyed on surface destruction.
     */
    private SurfaceListener rendererListener;

    /**
     * Null until the first surface creation, so the setters that forward to it do nothing before
     * then; replaced, after destroying the old one, on every creation.
     */
    private ViewMaterialRenderer glDrawActor;

    /**
     * One instance reused for every frame: updateNextTime sets its sync timestamp and onDrawFrame
     * sets its draw timestamp before rendering.
     */
    private final DrawTimestamp drawTimestamp = new DrawTimestamp();
    /**
     * Latest time pushed by the player; frames are skipped while it is null.
     */
    private PlayTime playTime;

    /**
     * Filled from the player side and iterated on the GL thread; the copy-on-write list gives that
     * iteration a snapshot.
     */
    private final List<MediaPart> preloadMediaPartList;
    /**
     * Tasks queued from any thread and run on the GL thread once a frame has fully completed.
     */
    private final Queue<Runnable> mRunOnDrawFinish;

    /**
     * Surface size recorded by onSurfaceChanged; both stay 0 until then, which makes
     * readPixelsToBitmap return null.
     */
    private int mWidth;
    private int mHeight;

    private MaterialLayer materialLayer;
    /**
     * Set by onSurfaceCreated so that exactly one onDrawFrame call after a new surface draws
     * nothing.
     */
    private boolean isSkipSurfaceChangeDraw;
    /**
     * Stays null with the no-argument constructor, and then updateNextTime never requests a render
     * itself.
     */
    private GLSurfaceView surfaceView;

    public MaterialGLRenderer() {
        preloadMediaPartList = new CopyOnWriteArrayList<>();
        mRunOnDrawFinish = new LinkedBlockingQueue<>();
    }
    public MaterialGLRenderer(GLSurfaceView surfaceView) {
        this.surfaceView=surfaceView;
        preloadMediaPartList = new CopyOnWriteArrayList<>();
        mRunOnDrawFinish = new LinkedBlockingQueue<>();
    }


    /**
     * Called on every surface creation; a subclass can override it to supply its own actor.
     */
    protected ViewMaterialRenderer createGLDrawActor() {
        return new ViewMaterialRenderer();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The flag is consumed here, so only the first frame after surface creation is dropped.
        if (isSkipSurfaceChangeDraw) {
            isSkipSurfaceChangeDraw = false;
        } else {
            onDrawFrame();
        }
    }


    @Override
    public void onPreloadPastList(List<biz.renvania.ffplayerlibx.medias.base.MediaPart> preloadList) {
        preloadMediaPartList.clear();
        for (biz.renvania.ffplayerlibx.medias.base.MediaPart part : preloadList) {
            if (part instanceof MediaPart) {
                preloadMediaPartList.add(part);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The actor learns the new size before the fields used by screenshots are updated.
        onSurfaceChanged(width, height);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        onSurfaceCreated();
        // Set after the new actor exists so its first frame is skipped.
        isSkipSurfaceChangeDraw = true;
    }

    /**
     * Not a Renderer callback, so the owner must call it; the actor reference is kept and is
     * destroyed again and replaced by the next onSurfaceCreated.
     */
    public void onSurfaceDestroyed() {
        if (rendererListener != null) {
            rendererListener.onSurfaceDestroyed();
        }
        if (glDrawActor != null) {
            glDrawActor.destroy();
        }
    }

    public void setDrawRendererListener(SurfaceListener listener) {
        this.rendererListener = listener;
    }

    /**
     * 设置导出停止标志
     * @param flag 停止标志
     */
    public void setExportStopFlag(boolean flag) {
        if (glDrawActor != null) {
            glDrawActor.setExportStopFlag(flag);
        }
    }

    /**
     * 设置是否跳过渲染
     * @param flag 跳过标志
     */
    public void setGLSkipRender(boolean flag) {
        if (glDrawActor != null) {
            glDrawActor.setSkipRender(flag);
        }
    }

    public void setMaterialLayer(MaterialLayer materialLayer) {
        this.materialLayer = materialLayer;
    }

    /**
     * Player callback: every time update also becomes a render request unless the actor is
     * skipping rendering.
     */
    @Override
    public void updateNextTime(PlayTime playTime) {
        this.playTime = playTime;
        drawTimestamp.setSyncTimestamp(playTime);
        if (surfaceView!=null && glDrawActor!=null && !glDrawActor.isSkipRender()) {
            surfaceView.requestRender();
        }
    }

    /**
     * Each material calls back into the draw actor, so the iteration order is the order in which
     * materials are drawn.
     */
    private void applyActions(Iterator<BaseMaterial> materials) {
        while (materials.hasNext()) {
            BaseMaterial currentLayer = materials.next();
            currentLayer.acceptAction(glDrawActor);
        }
    }

    /**
     * Records the current thread as the GL thread and initialises the render config before the
     * actor is created.
     */
    public void onSurfaceCreated() {
        ThreadRegistry.getInstance().setGLThreadName(Thread.currentThread().getName());
        ThreadRegistry.getInstance().setGLThreadName(Thread.currentThread().getName());
        RenderConfig.getInstance().init();

        if (glDrawActor != null) {
            glDrawActor.destroy();
        }
        glDrawActor = createGLDrawActor();
        if (rendererListener != null) {
            rendererListener.onSurfaceCreated();
        }
    }

    /**
     * Bails out until actor, layer and play time all exist, and again after each stage if the
     * actor reports itself destroyed.
     */
    public void onDrawFrame() {
        if (glDrawActor == null || materialLayer == null || playTime == null || glDrawActor.isDestroy) {
            return;
        }
        drawTimestamp.setTimestamp(playTime.getTimestamp());
        glDrawActor.setVideoLayerIndex(materialLayer.getTrackIndex());
        glDrawActor.startRender(drawTimestamp);

        if (glDrawActor.isDestroy) {
            return;
        }

        // Stages run in this order: group, lower, track, upper, then the single overlay, so each
        // later stage is drawn after the earlier ones.
        applyActions(materialLayer.getGroupMaterials());
        applyActions(materialLayer.getLowerMaterials());
        applyActions(materialLayer.getTrackMaterials());
        applyActions(materialLayer.getUpperMaterials());

        if (glDrawActor.isDestroy) {
            return;
        }

        BaseMaterial overlayMaterial = materialLayer.getOverlayMaterial();
        if (overlayMaterial != null) {
            overlayMaterial.acceptAction(glDrawActor);
        }

        if (glDrawActor.isDestroy) {
            return;
        }

        // Textures for upcoming parts are prepared here because it must happen on the GL thread,
        // after this frame's layers.
        startPreload(preloadMediaPartList.iterator());

        glDrawActor.afterRender();

        if (glDrawActor.isDestroy) {
            return;
        }

        // Only reached by a complete frame; an aborted frame leaves the queued tasks for a later
        // one.
        while (!mRunOnDrawFinish.isEmpty()) {
            mRunOnDrawFinish.poll().run();
        }
    }

    /**
     * A part's texture is prepared only while it reports not prepared, so each texture is prepared
     * once however many frames list it.
     */
    private void startPreload(Iterator<MediaPart> parts) {
        while (parts.hasNext()) {
            MediaPart part = parts.next();
            GLTexture texture = part.getMediaSource().getFrameSize();
            if (texture != null && !texture.isPrepared()) {
                texture.prepare();
            }
        }
    }

    public void onSurfaceChanged(int width, int height) {
        if (glDrawActor != null) {
            glDrawActor.surfaceSizeChanged(width, height);
        }
    }

    /**
     * 添加一段将在所有渲染完成后触发的回调
     * 主要用于截屏等操作
     * @param runnable 回调段
     */
    protected void runOnDraw(Runnable runnable) {
        // Runs after the next complete frame, on the GL thread, where glReadPixels can read what
        // was just drawn.
        mRunOnDrawFinish.add(runnable);
    }

    /**
     * 通过像素读取截屏
     * @param callback 回调
     */
    public void screenshotToBitmap(MaterialGLRenderer.BitmapCallback callback) {
        // The callback runs on the GL thread and receives null when the size is unknown or reading
        // fails.
        runOnDraw(() -> {
            Bitmap bitmap = readPixelsToBitmap();
            if (callback != null) {
                callback.accept(bitmap);
            }
        });
    }

    private Bitmap readPixelsToBitmap() {
        Bitmap bitmap = null;
        int width = mWidth;
        int height = mHeight;

        // Size is 0 before the first onSurfaceChanged, so there is nothing to read.
        if (width <= 0 || height <= 0) {
            return null;
        }

        // One int per pixel; a 1080 by 1920 surface needs 2,073,600 ints, about 8 MB.
        int[] pixels = new int[width * height];
        IntBuffer ib = IntBuffer.wrap(pixels);
        ib.position(0);
        try {
            //像素坐标以左下角为原点，读取后需垂直翻转
            GLES20.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
            return bitmap;
        }

        try {
            // The RGBA bytes from GL are copied into an ARGB_8888 bitmap as they are, without
            // conversion.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(ib);

            Matrix m = new Matrix();
            // A scale of -1 on y mirrors the image vertically, and createBitmap places the result
            // back inside the width by height bounds.
            m.setScale(1, -1);

            bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, m, false);
        } catch (Throwable t) {
        }
        // Resets the buffer position and limit; the pixel array itself is not released.
        ib.clear();
        return bitmap;
    }


    /**
     * Lets the owner follow the draw actor's lifetime.
     */
    public interface SurfaceListener {

        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    /**
     * Receives the screenshot result from screenshotToBitmap.
     */
    public interface BitmapCallback {

        /**
         * 接收截屏结果
         *
         * @param value 截屏得到的图像，失败时为null
         */
        void accept(Bitmap value);
    }


}
