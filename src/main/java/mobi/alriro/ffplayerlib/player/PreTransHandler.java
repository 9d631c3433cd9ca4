/*
 * Previews the head transition of a video part by blending the last frame of the previous part
 * into an early frame of this part on the play view's renderer. startPreviewTransitions checks its
 * inputs and queues a setup task on a single-thread executor. That task builds a temporary
 * ShowVideoHandler for each part, loads one frame into each, installs the transition, and then
 * queues the loop that steps the transition time. finishPreviewTransitions stops the loop and
 * queues a task that restores the view's own handler. Since one thread runs all tasks, they run in
 * the order they are queued.
 */
package mobi.alriro.ffplayerlib.player;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * 转场预览的逻辑类
 */

public class PreTransHandler {

    private VideoProject videoProject;
    private OESPlayView oesPlayView;
    private FFmpegPlayer ffmpegPlayer;
    /**
     * Set true before the setup task is queued, so a second start call is refused at once; cleared
     * when the loop ends.
     */
    private boolean isPreviewing;
    private GPUImageRenderer renderer;

    public boolean isPreviewing() {
        return isPreviewing;
    }

    private ExecutorService preTransExecutors;
    private PreTransRunnable preTransRunnable;


    public PreTransHandler(VideoProject videoProject, OESPlayView oesPlayView, FFmpegPlayer ffmpegPlayer) {
        this.videoProject = videoProject;
        this.oesPlayView = oesPlayView;
        this.ffmpegPlayer = ffmpegPlayer;
        renderer = oesPlayView.getShowVideoHandler().getRenderer();
    }

    /**
     * The view's handler before the preview; finish restores its filter and then clears it.
     */
    private ShowVideoHandler oriShowVideoHandler;
    private OnPreTransHandlerListener listener;
    public boolean startPreviewTransitions(final VideoPart toVideoPart, OnPreTransHandlerListener listener) {
        if (isPreviewing) {
            return false;
        }
        if (toVideoPart == null) {
            return false;
        }
        this.listener = listener;
        int index =videoProject.indexOfPart(toVideoPart);
        // A part at index 0 has no previous part to blend from, and a negative index is refused as
        // well.
        if (index <= 0){
            return false;
        }

        // Created once and reused, so setup, loop and restore tasks from every preview run one at
        // a time.
        if (preTransExecutors == null) {
            preTransExecutors = Executors.newSingleThreadExecutor();
        }
        //结束正在进行的预览循环
        if (preTransRunnable != null){
            // Any earlier loop leaves at its next isRun check.
            preTransRunnable.setRun(false);
        }
        final VideoPart fromVideoPart = videoProject.getVideoPart(index - 1);
        final VideoTransition transition = toVideoPart.getHeadTransition();
        if (transition == null) {
            return false;
        }
        final GPUImageTransitionFilter transFilter = transition.getTransitionFilter();
        if (transFilter == null) {
            return false;
        }

        final PreTransRunnable loopRunnable = new PreTransRunnable(renderer, transition, transFilter);
        // Stored so finishPreviewTransitions can stop this loop.
        preTransRunnable = loopRunnable;
        isPreviewing = true;

        final Runnable preTransInitRunnable = new Runnable() {
            @Override
            public void run() {
                isPreviewing =true;
                //下面应该是在队列中按顺序执行
                //准备ShowVideoHandler并更新帧
                oriShowVideoHandler = oesPlayView.getShowVideoHandler();
                ShowVideoHandler fromShowVideoHandler = createPreviewTransVideoHandler(renderer,fromVideoPart,true);
                ShowVideoHandler toShowVideoHandler = createPreviewTransVideoHandler(renderer,toVideoPart,false);
                GPUImageFilterGroup fromFilter = fromShowVideoHandler.getNowFilter();
                // The "to" part's early frame is drawn through its own filter first; the "from"
                // frame is loaded 50 ms later, then the renderer gets the transition paired with
                // the from filter group.
                updateTransFrame(toShowVideoHandler,toVideoPart,true);

                renderer.setPreviewTrans(true);
                //开始转场
                oesPlayView.setFilter(toShowVideoHandler.getNowFilter());
                oesPlayView.mGPUImage.requestRender();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateTransFrame(fromShowVideoHandler, fromVideoPart, false);
                renderer.setTransition(transFilter, fromFilter);
                oesPlayView.mGPUImage.requestRender();

                //从头开始进行预览循环
                preTransExecutors.execute(loopRunnable);
            }
        };

        preTransExecutors.execute(preTransInitRunnable);

        return true;
    }

    public void finishPreviewTransitions() {

        if (preTransRunnable != null) {
            preTransRunnable.setRun(false);
            preTransRunnable = null;
        }

        //恢复原来的ShowVideoHandler
        if (preTransExecutors != null) {
            // Queued behind any pending setup or loop task; it only restores when a setup has
            // recorded the original handler.
            preTransExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    if (oriShowVideoHandler != null) {
                        oriShowVideoHandler.changeFilterContent();
                        oesPlayView.setFilter(oriShowVideoHandler.getNowFilter());
                        renderer.releaseTransition();
                        oesPlayView.mGPUImage.requestRender();
                    }
                    oriShowVideoHandler = null;
                }
            });
        }

    }

    /**
     * 读取片段的一帧并更新到ShowVideoHandler
     * @param showVideoHandler 已经创建好的{@link ShowVideoHandler}
     * @param part 片段
     * @param isHead 取片段头部的帧，否则取结尾的帧
     */
    private void updateTransFrame(ShowVideoHandler showVideoHandler, VideoPart part, boolean isHead) {

        VideoSource videoSource = part.getVideoSource();

        int lineWidth = videoSource.getLineSizeWidth();
        int videoHeight = videoSource.getVideoHeight();
        int Y = lineWidth * videoHeight;

        byte[][] datas = new byte[3][];

        // The head frame is taken one second in (the rounded frame rate) when the part is longer
        // than that; e.g. 29.97 fps gives 30, so a 100-frame part starting at 200 reads frame 230
        // and a 20-frame part reads 200.
        if (isHead) {
            int rate = Math.round(videoSource.getFrameRate());
            if (part.getFrameLength() > rate){
                videoSource.forceSeekFrame(part.getStartFrameIndex()+rate);
            }else {
                videoSource.forceSeekFrame(part.getStartFrameIndex());
            }
        } else {
            videoSource.forceSeekFrame(part.getEndFrameIndex());
        }



        // Y plane is line width times height bytes, each chroma plane a quarter of it; e.g. 1280
        // by 720 gives 921600 and 230400 each.
        datas[0] = new byte[Y];
        datas[1] = new byte[Math.round(Y / 4f)];
        datas[2] = new byte[Math.round(Y / 4f)];

        videoSource.readFrameYUV(datas);

        showVideoHandler.updateFrameToYUV(new ByteBuffer[]{
                        ByteBuffer.wrap(datas[0]),
                        ByteBuffer.wrap(datas[1]),
                        ByteBuffer.wrap(datas[2])},
                lineWidth,
                videoSource.getVideoWidth(),
                videoHeight);
    }

    private class PreTransRunnable implements Runnable {

        /**
         * Written from the caller's thread and read on the executor thread.
         */
        private volatile boolean isRun = true;
        private GPUImageRenderer renderer;
        private VideoTransition transition;
        private GPUImageTransitionFilter transFilter;

        public PreTransRunnable(GPUImageRenderer renderer,
                                VideoTransition transition, GPUImageTransitionFilter transFilter) {
            this.renderer = renderer;
            this.transition = transition;
            this.transFilter = transFilter;
        }

        public void setRun(boolean run) {
            isRun = run;
        }

        @Override
        public void run() {
            int offset = 10;//每次推进10毫秒
            // Steps 0 to the duration inclusive by 10, sleeping 8 ms each; a duration of 1000
            // gives 101 steps.
            for (int time = 0; time <= transition.getDuration(); ) {
                if (!isRun) {
                    break;
                }
                transFilter.setTime(time);
                oesPlayView.mGPUImage.requestRender();
                time += offset;

                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Runs even when the loop was stopped early, so a stopped preview also clears the
            // flag, releases the transition and notifies the listener.
            renderer.setPreviewTrans(false);
            renderer.releaseTransition();
            oesPlayView.mGPUImage.requestRender();
            oesPlayView.mGPUImage.requestRender();
            isPreviewing = false;
            if (listener != null) {
                listener.onPreviewTransEnd();
            }
        }
    }

    private ShowVideoHandler createPreviewTransVideoHandler(GPUImageRenderer renderer, VideoPart videoPart,boolean isFrom) {

        // Each handler copies the part's layout, crop, placement, background, vignette and filters
        // so the preview matches normal playback.
        ShowVideoHandler showVideoHandler = new ShowVideoHandler(renderer, null);

        showVideoHandler.setValidWidthScale(videoPart.getValidWidthScale());
        showVideoHandler.setValidHeightScale(videoPart.getValidHeightScale());
        //设置初始化位置
        showVideoHandler.initLayout(videoPart.getVideoWidth(), videoPart.getVideoHeight(),
                oesPlayView.getWidth(), oesPlayView.getHeight(), videoPart.getVideoSource().getRotate(), videoPart.getRotate(), videoPart.isMirror(),videoPart.isFlip());
        //剪切数据
        showVideoHandler.setCropData(videoPart.getScaleCrop(), videoPart.getTranslateXCrop(), videoPart.getTranslateYCrop(),
                videoPart.getRotateZCrop(), videoPart.getRotateXCrop(), videoPart.getRotateYCrop());

        // 移动数据
        showVideoHandler.setVideoLocation(videoPart.getTranslateXVideo(), videoPart.getTranslateYVideo(), videoPart.getScaleVideo(),
                videoPart.getRotateVideo());

        // A blur background blurs the frame itself; any other background supplies its bitmap.
        if(videoProject.getBackgroundRes() instanceof BlurBackgroundRes){//模糊背景
            showVideoHandler.setUesBgBlur(true);
        }else{//非模糊背景
            showVideoHandler.setUesBgBlur(false);
            showVideoHandler.setBgImage(videoProject.getBackgroundRes().getLocalImageBitmap());
        }

        showVideoHandler.setUseVignetteFilter(videoProject.isUseVignette());

        VideoPartFilters filters = videoPart.getVideoPartFilters();
        // The part's filters are built before they are handed to the handler.
        filters.buildFilters();
        showVideoHandler.setVideoFilter(filters.getVideoFilter());
        showVideoHandler.changeFilterContent();
        showVideoHandler.getNowFilter().setClearTexture(true);
        showVideoHandler.getNowFilter().setDestroyChild(true);

        return showVideoHandler;
    }

    public interface OnPreTransHandlerListener {

        void onPreviewTransEnd();

    }
}
