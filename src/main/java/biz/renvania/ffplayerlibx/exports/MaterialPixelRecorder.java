/*
 * Renders the project off screen into a PixelBuffer on a worker thread and delivers one Bitmap
 * snapshot to a listener through a Handler. startCoding swaps in caller render options globally,
 * then the thread builds a MaterialLayer, a MaterialDrawRenderer and a VideoRecordPlayer observed
 * by that renderer. It draws frames until an early cutoff and reads the buffer into a bitmap.
 * stopCoding ends the loop with no result, and release restores the saved global render options
 * and clears the renderer, which also ends a running loop.
 */
package biz.renvania.ffplayerlibx.exports;

import android.graphics.Bitmap;
import android.os.Handler;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.view.MaterialDrawRenderer;
import biz.renvania.ffplayerlibx.view.MaterialLayer;

import mobi.alriro.lib.filter.gpu.util.PixelBuffer;

/**
 * 素材转为像素记录工具类
 */
public class MaterialPixelRecorder {
    //总素材
    private ProjectX projectX;
    //像素渲染工具
    private PixelBuffer pixelBuffer;
    //线程
    private Thread recorderThread;
    //颜色渲染
    private volatile MaterialDrawRenderer renderer;

    //是否正在录制
    private volatile boolean coding;
    //是否停止录制
    private boolean stopCode;

    //当前导出渲染的视频时间戳
    private long videoTime = -1;
    //输入间隔
    private int inputSpaceSize = 1;

    private int outImageWidth;
    private int outImageHeight;

    /**
     * Global options handler saved in startCoding; release puts it back.
     */
    private RenderOptions.RenderOptionsHandler oriRenderOptions;

    /**
     * 图片渲染监听器
     */
    public interface PixelRecorderListener {
        void onStart();

        void onResult(Bitmap bitmap);
    }

    private PixelRecorderListener pixelRecorderListener;

    private Handler handler;

    public MaterialPixelRecorder(ProjectX projectX, Handler handler, int outImageWidth, int outImageHeight,
                                 PixelRecorderListener pixelRecorderListener) {
        this.projectX = projectX;
        this.pixelRecorderListener = pixelRecorderListener;
        this.handler = handler;
        this.outImageWidth = outImageWidth;
        this.outImageHeight = outImageHeight;
    }

    /**
     * Must be paired with release, which is the only place the replaced global render options are
     * restored.
     */
    public void startCoding(RenderOptions.RenderOptionsHandler renderOptionsHandler) {
        coding = true;
        oriRenderOptions = RenderOptions.getOptions().getOptionsHandler();
        RenderOptions.getOptions().setCustomOptions(renderOptionsHandler);
        //获取总的时间
        long duration = projectX.getRootMaterial().getDuration();
        recorderThread = new Thread(() -> {
            // The buffer is created inside the worker thread, so drawing and getBitmap both run on
            // that thread.
            PixelBuffer buffer = new PixelBuffer(outImageWidth, outImageHeight);
            pixelBuffer = buffer;
            MaterialLayer materialLayer = new MaterialLayer();
            materialLayer.onUpdate(projectX, ProjectX.ProjectEvent.MATERIAL_CHANGE);
            //创建绘制器
            renderer = new MaterialDrawRenderer();
            //设置素材图层，也同时设置了素材
            renderer.setMaterialLayer(materialLayer);

            //导出用播放器
            VideoRecordPlayer recordPlayer =
                    new VideoRecordPlayer(projectX, 30);
            recordPlayer.setPixelExport();//标记为像素导出
            recordPlayer.addPlayObserver(renderer);

            buffer.setRenderer(renderer);

            // onStart is posted so the listener runs on the handler's thread, not the render
            // thread.
            this.handler.post(pixelRecorderListener::onStart);

            while (coding) {
                this.videoTime = recordPlayer.nextFrame();
                // release nulls the volatile renderer, which makes the loop break on the next
                // frame.
                if (renderer != null) {
                    renderer.onDrawFrame();
                } else {
                    break;
                }
                // Cutoff at half the duration or 100 ms, whichever comes first: with a 1000 ms
                // project it stops at 100; with a 120 ms project it stops once videoTime reaches
                // 60.
                if (videoTime >= duration / 2f || videoTime >= 100) {
                    //录制一半的时长或者100ms停止
                    break;
                }
            }

            // coding still true means stopCoding was not called, so only an uninterrupted run
            // produces a bitmap.
            if (coding) {
                if (pixelBuffer != null) {
                    Bitmap toResultBitmap = buffer.getBitmap();

                    // The bitmap is read before buffer.destroy, and the listener is checked again
                    // when the post runs.
                    this.handler.post(() -> {
                        if (pixelRecorderListener != null) {
                            pixelRecorderListener.onResult(toResultBitmap);
                        }
                    });
                }
            }
            // Player and buffer are destroyed on both the result and the stopped path.
            recordPlayer.destroy();
            buffer.destroy();
        });
        recorderThread.start();
    }

    public void stopCoding() {
        // renderer is still null if the worker thread has not created it yet, in which case only
        // the flags change.
        if (renderer != null) {// 如果等待素材就结束,向素材渲染器传递结束消息
            renderer.setExportStopFlag(true);
        }
        stopCode = true;
        coding = false;
    }

    /**
     * Nulling renderer also ends a render loop that is still running.
     */
    public void release() {
        RenderOptions.getOptions().setCustomOptions(oriRenderOptions);
        renderer = null;
        pixelBuffer = null;
        recorderThread = null;
    }

}
