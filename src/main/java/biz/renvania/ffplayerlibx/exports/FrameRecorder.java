/*
 * Renders a project off-screen into a bitmap of the requested size. startCoding saves the global
 * render options, installs the given ones and starts a worker thread. The worker builds the pixel
 * buffer, a material layer and the subclass's renderer, then draws frames on a 30 fps clock until
 * a time limit is reached. If still coding, it posts the buffer's bitmap to the listener through
 * the handler. stopCoding ends the loop and suppresses the result, and release restores the saved
 * render options.
 */
package biz.renvania.ffplayerlibx.exports;

import android.graphics.Bitmap;
import android.os.Handler;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.ffplayerlibx.view.MaterialLayer;

import mobi.alriro.lib.filter.gpu.util.PixelBuffer;

public abstract class FrameRecorder {

    private ProjectX projectX;

    private RenderManager.RenderOptions oriRenderOptions;

    private int outImageWidth;
    private int outImageHeight;

    private PixelBuffer pixelBuffer;
    private MaterialGLRenderer renderer;

    private RecorderListener pixelRecorderListener;
    private Handler handler;
    private Thread recorderThread;
    private boolean stopCode;
    /**
     * Volatile because stopCoding writes it from the caller's thread while the worker loop reads
     * it.
     */
    private volatile boolean coding;
    private long videoTime = -1;
    private int inputSpaceSize = 1;

    abstract protected MaterialGLRenderer createDrawRenderer();


    public FrameRecorder(ProjectX project, Handler handler, int outwidth, int outheight, RecorderListener pixelRecorderListener) {
        this.projectX = project;
        this.pixelRecorderListener = pixelRecorderListener;
        this.handler = handler;
        this.outImageWidth = outwidth;
        this.outImageHeight = outheight;
    }


    public void release() {
        RenderManager.getInstance().setRenderOptions(oriRenderOptions);

        renderer = null;
        pixelBuffer = null;
        recorderThread = null;
    }


    public interface RecorderListener {
        void onStart();
        void onResult(Bitmap bitmap);
    }


    public void startCoding(RenderManager.RenderOptions renderOptions) {
        coding = true;

        // Kept so that release can put the previous options back.
        oriRenderOptions = RenderManager.getInstance().getRenderOptions();
        RenderManager.getInstance().setRenderOptions(renderOptions);

        //项目时长
        long totalTime = projectX.getRootMaterial().getDuration();
        // Buffer creation, every draw and the buffer's destruction all run on this one thread.
        recorderThread = new Thread(() -> {
            PixelBuffer buffer = new PixelBuffer(outImageWidth, outImageHeight);
            pixelBuffer = buffer;
            MaterialLayer materialLayer = new MaterialLayer();
            materialLayer.onUpdate(projectX, ProjectX.ProjectEvent.MATERIAL_CHANGE);
            renderer = this.createDrawRenderer();
            renderer.setMaterialLayer(materialLayer);

            FrameClock frameClock = new FrameClock(projectX,30.0);
            frameClock.start();
            frameClock.bindRenderer(renderer);


            pixelBuffer.setRenderer(renderer);

            // One frame is drawn before onStart is posted.
            renderer.onDrawFrame();

            handler.post(pixelRecorderListener::onStart);

            while (coding) {
                videoTime = frameClock.tick();
                // Read once per iteration; release sets the field to null, and that ends the loop.
                MaterialGLRenderer renderer = this.renderer;
                if (renderer == null) {
                    break;
                }
                renderer.onDrawFrame();

                // Whichever limit is reached first ends the loop. Example: with a duration of
                // 10000, the half-duration limit is 5000, so the check against 100 stops the loop
                // first.
                if (videoTime >= totalTime / 2F) {//取一半时间的帧
                    break;
                }
                if (videoTime >= 100) {//时间上限
                    break;
                }
            }

            // The bitmap is delivered only if stopCoding was not called; the listener runs on the
            // handler's thread.
            if (coding) {
                if (pixelBuffer != null) {
                    //获得帧图片
                    Bitmap bitmap = buffer.getBitmap();
                    this.handler.post(() -> {
                        if (pixelRecorderListener != null) {
                            pixelRecorderListener.onResult(bitmap);
                        }
                    });
                }
            }
            // The clock and buffer are torn down whether or not a result was posted.
            frameClock.stop();
            buffer.destroy();//清空缓冲区
        });
        recorderThread.start();//开启线程
    }


    public void stopCoding() {
        if (renderer != null) {
            // Flags the renderer to stop exporting and clears coding, so the worker exits at its
            // next check and posts no bitmap.
            renderer.setExportStopFlag(true);
        }
        stopCode = true;
        coding = false;
    }


}
