/*
 * Abstract base for reversing one clip of a video, with native code doing the decode and reorder
 * work. The constructor turns the part's frame range into start and end times and creates the
 * native object. It then passes grabber call IDs and cache file paths to the native prepare calls
 * for video and, when audio is kept, for audio. startCodeing works out the output size, the
 * audio-to-frame ratio and the total work count, then calls onStart. It then runs assigningTasks,
 * whose worker thread calls the subclass's reverse, normal and music steps in an order chosen by
 * ReverseModel and AudioModel. Start, progress and stop reach the listener through handler posts.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.util.List;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.util.PixelBuffer;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public abstract class VideoReverse implements Recorder{
    protected VideoProject videoProject;
    protected VideoSource videoSource;
    protected VideoPart videoPart;
    protected ReverseModel reverseModel;
    protected AddMusicPart musicPart;
    public enum AudioModel{
        NONE,REVERSE, ADD_MUSIC,
    }

    public enum ReverseModel{
        NONE,REVERSE,REVERSE_ORIGINAL,ORIGINAL_REVERSE,
    }

    protected boolean isNoneAudio =false;
    /**
     * This default is always replaced in the constructor by the project's audio model.
     */
    protected AudioModel audioModel =AudioModel.REVERSE;
    protected int frameWidth;
    protected int frameHeight;
    protected int outImageWidth;
    protected int outImageHeight;
    protected int scaleImageWidth;
    protected int scaleImageHeight;
    protected int frameRate;
    protected int lineSizeWidth;
    protected long startTime;
    protected long endTime;
    protected double frameWaitTime;
    protected double sampleWaitTime;
    protected float afScale =1.0f;
    protected long totalFrame;//总处理帧数（视频帧与音频帧）
    /**
     * Work done so far; updateProgress reports it against totalFrame.
     */
    protected long codingFrame;
    protected VideoCodingListener listener;
    protected long videoTimestamp =0;
    protected long audioTimestamp =0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * listener callbacks run on that thread.
     */
    protected Handler handler=new Handler();

    public VideoReverse(VideoProject videoProject, VideoPart videoPart,AddMusicPart musicPart){
        this.videoProject =videoProject;
        this.reverseModel = videoProject.getReverseModel();
        this.audioModel = videoProject.getAudioModel();
        this.videoPart =videoPart;
        videoSource=videoPart.getVideoSource();
        // This local shadows the frameWaitTime field, which stays 0 until startCodeing sets it.
        double frameWaitTime=videoSource.getFrameWaitTime();
        // Times are frame index multiplied by per-frame time, truncated; for example, frame 30 at
        // 33.3 per frame gives 999.
        startTime =(long)(videoPart.getStartFrameIndex()*frameWaitTime);
        endTime =(long)(videoPart.getEndFrameIndex()*frameWaitTime);

        //创建数据处理类
        createVideoReverse(startTime, endTime);
        // The native calls run in the order create, prepareVideo, then prepareAudio, each keyed by
        // a grabber call ID.
        int videoCallId= videoSource.getmVideoGrabber().getCallID();
        int audioCallId=0;
        //初始化video视频倒放模块
        String videoPath=AppContext.context.getCacheDir().getAbsolutePath()+"/video_reverse"+System.currentTimeMillis();
        prepareVideo(videoCallId,videoPath);

        //查看video视频是否有音频轨道
        if(videoSource.getLengthInSamples()==-1){
            isNoneAudio=true;
            audioModel=AudioModel.NONE;
        }
        if(audioModel==AudioModel.NONE){
            isNoneAudio=true;
        }
        // Audio speed and filters are set on the source before its grabber call ID is read and
        // passed to prepareAudio.
        if(audioModel!=AudioModel.NONE) {
            videoSource.setAudioSpeed(videoPart.getPlaySpeedMultiple());
            videoSource.configureAudioFilters();
            audioCallId = videoSource.getmAudioGrabber().getCallID();
            String audioPath = AppContext.context.getCacheDir().getAbsolutePath() + "/audio_reverse" + System.currentTimeMillis();
            //初始化audio音频倒放模块
            prepareAudio(audioCallId, audioPath);
        }

        //音乐属性
        this.musicPart=musicPart;
    }

    /**
     *  数据处理类初始化开始
     * @param startTime 起始时间点
     * @param endTime 结束时间点
     */
    protected native synchronized void createVideoReverse(long startTime,long endTime);

    /**
     * video倒放初始化
     * @param callId 连接videoGrabber
     * @param filePath 输出文件路径
     */
    protected native synchronized void prepareVideo(int callId,String filePath);

    /**
     * audio倒放初始化
     * @param callId 连接audioGrabber
     * @param filePath 输出文件路径
     */
    protected native synchronized void prepareAudio(int callId,String filePath);

    /**
     * 转换开始
     */
    protected abstract void onStart();

    /**
     * video倒放处理
     */
    protected native synchronized int videoReverse();

    /**
     * video帧逆序输出
     * @param buffers   视频源数据
     */
    protected native synchronized int getOutReverseFrame(byte[][] buffers);

    /**
     * audio倒放处理
     */
    protected native synchronized int audioReverse();

    /**
     * audio帧逆序获取输出数据
     * @param sampleNumber 输出单帧的大小
     */
    protected native synchronized byte[] getOutAudioReverse(int sampleNumber);

    /**
     * 获取audio待输出数据个数
     */
    protected native synchronized int getReadFifoSampleSize();

    /**
     * audio流转换状态标记
     */
    protected native synchronized int getReadSampleFifoFlag();

    /**
     * 释放native数据类
     */
    protected native synchronized void releaseNativeObject();

    /**
     * 删除倒放临时文件
     */
    protected native synchronized void deleteTempFiles();
    /**
     * 释放数据
     */
    private void releaseVideo(){
        // The source is released only if no part in the project list still refers to this same
        // VideoSource object, compared by identity.
        if(videoProject!=null && videoPart!=null){
            VideoSource videoSource = videoPart.getVideoSource();
            List<VideoPart> videoPartList = videoProject.getVideoPartList();
            boolean shouldRelease = true;
            for (VideoPart part : videoPartList) {
                if (videoSource == part.getVideoSource()) {
                    shouldRelease = false;
                    break;
                }
            }
            if (shouldRelease) {
                videoSource.release();
            }
        }

        // Only the first audio part of the music part is touched here.
        if(musicPart!=null){
            musicPart.getAudioPartList().get(0).getAudioSource().readSample();
        }

    }


    @Override
    public void startCodeing(VideoCodingListener videoCodingListener) {
        listener=videoCodingListener;
        videoProject.createVideoPath();
        frameWidth=videoSource.getVideoWidth();
        frameHeight=videoSource.getVideoHeight();
        lineSizeWidth=videoSource.getLineSizeWidth();
        outImageWidth=frameWidth;
        outImageHeight=frameHeight;
        VideoOutputSize outputSize =videoProject.getOutputSize();
        float scale=videoPart.getVideoSource().getScale();
        // The short side of the output becomes outputSize.width and the long side follows the
        // source scale. For example, width 720 and scale 1.777 give 1279x720, while scale 0.5625
        // gives 720x1280.
        if(scale>1){
            outImageWidth=(int)(outputSize.width *scale);
            outImageHeight=outputSize.width;
        }else {
            outImageHeight=(int)(outputSize.width /scale);
            outImageWidth=outputSize.width;
        }
        // Each side is rounded to the nearest multiple of 16, which can go up or down; for
        // example, 1279 becomes round(79.94)*16 = 1280.
        if(outImageWidth%16>0){
            outImageWidth=Math.round(outImageWidth/16f)*16;
        }
        if(outImageHeight%16>0){
            outImageHeight=Math.round(outImageHeight/16f)*16;
        }
        // The frame rate is rounded to the nearest integer, so 29.97 becomes 30.
        frameRate=(int)(videoSource.getFrameRate()+0.5f);
        frameWaitTime=videoSource.getFrameWaitTime();

        if(musicPart !=null){
            AudioSource musicAudioSource = musicPart.getAudioPartList().get(0).getAudioSource();
            musicAudioSource.getLengthInSamples();
            // afScale is the number of music samples per video frame once the music length is
            // scaled to the video's duration. For example, 10 s of music with 430 samples against
            // a 5 s, 150-frame video gives 430*0.5/150, about 1.43.
            sampleWaitTime=musicAudioSource.getLengthInTime()/musicAudioSource.getLengthInSamples();
            double scaleTime=(double)videoSource.getLengthInTime()/musicAudioSource.getLengthInTime();
            afScale =(float)(musicAudioSource.getLengthInSamples()*scaleTime/videoSource.getLengthInFrames());
        }else if(audioModel !=AudioModel.NONE){
            // Without music, afScale is the source's own samples per frame; it stays 1.0 if the
            // source reports no samples.
            if(videoSource.getLengthInSamples()>0){
                sampleWaitTime=videoSource.getLengthInTime()/videoSource.getLengthInSamples();
                afScale =(float)videoSource.getLengthInSamples()/videoSource.getLengthInFrames();
            }
        }

        // REVERSE counts the video once. The other models count the video twice, for reversed and
        // normal passes, and reversed audio twice, while music samples are counted once. For
        // example, 300 frames with afScale 1.4 under REVERSE_ORIGINAL with REVERSE audio gives 600
        // + 840 = 1440.
        if(reverseModel == ReverseModel.REVERSE){
            totalFrame+=videoPart.getFrameLength();
            if(audioModel == AudioModel.REVERSE) {
                totalFrame+=videoPart.getFrameLength()*afScale;
            }else if(audioModel == AudioModel.ADD_MUSIC){
                totalFrame+= (long) musicPart.getLengthInSamples();
            }
        }else {
            totalFrame += videoPart.getFrameLength() * 2;
            if (audioModel == AudioModel.REVERSE) {
                totalFrame+=videoPart.getFrameLength()*afScale*2;
            }else if(audioModel == AudioModel.ADD_MUSIC){
                totalFrame+= (long) musicPart.getLengthInSamples();
            }
        }

        // adjustImageSize reads frameWidth and outImageWidth, so it must follow their assignment.
        // onStart runs before the worker thread begins.
        adjustImageSize();
        onStart();
        assigningTasks();
    }

    protected void assigningTasks(){
        // All processing runs on a new thread; only the listener callbacks are posted back through
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(listener!=null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.start();
                        }
                    });

                }

                // The order of calls decides the order of segments. For example, REVERSE_ORIGINAL
                // with reversed audio runs reverse video, reverse audio, normal video, normal
                // audio. A ReverseModel of NONE matches no case and goes straight to the end and
                // release.
                switch (reverseModel){
                    case REVERSE:
                        reverseVideo();
                        if(audioModel == AudioModel.REVERSE){
                            reverseAudio();
                        }else if(audioModel == AudioModel.ADD_MUSIC){
                            musicAudio();
                        }
                    break;
                    case REVERSE_ORIGINAL:
                        if(audioModel == AudioModel.ADD_MUSIC) {
                            reverseVideo();
                            normalVideo();
                            musicAudio();
                        }else if(audioModel ==AudioModel.REVERSE){
                            reverseVideo();
                            reverseAudio();
                            normalVideo();
                            normalAudio();
                        }else if(audioModel ==AudioModel.NONE){
                            reverseVideo();
                            normalVideo();
                        }
                        break;
                    case ORIGINAL_REVERSE:
                        if(audioModel == AudioModel.ADD_MUSIC) {
                            normalVideo();
                            reverseVideo();
                            musicAudio();
                        }else if(audioModel ==AudioModel.REVERSE){
                            normalVideo();
                            normalAudio();
                            reverseVideo();
                            reverseAudio();
                        }else if(audioModel ==AudioModel.NONE){
                            normalVideo();
                            reverseVideo();
                        }
                        break;
                }
                // The end step runs before releaseVideo, so subclasses finish while the source is
                // still open.
                endReverseCodeing();
                releaseVideo();
            }
        }).start();
    }


    protected void updateProgress(){
        if(listener!=null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress is in thousandths and is read when the post runs rather than when
                    // it is made; for example, 720 of 1440 gives 500.
                    listener.codingProgress(Math.round(codingFrame / (float) totalFrame * 1000));
                }
            });
        }
    }

    protected void updateProgressComplete(){
        if(listener!=null) {
            // The stop callback is delivered 3000 ms after this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.stop();
                }
            },3000);
        }
    }

    /**
     * Scales the frame so that its width, or its height when the source is rotated, equals
     * outImageWidth, then swaps the mapped sides for rotated sources. For example, an unrotated
     * 1920x1080 frame with outImageWidth 1280 maps to 1280x720, and a rotated 1280x720 frame with
     * outImageWidth 720 gives width 720 and height 1280.
     */
    private void adjustImageSize() {
        int inputSize = frameWidth;
        if(videoSource.getRotate() !=0 ){
            inputSize= frameHeight;
        }
        int outputSize =outImageWidth;
        Matrix matrix = new Matrix();
        float scale = outputSize / (float) inputSize;
        matrix.postScale(scale, scale);

        float[] points = new float[]{
                0, 0,
                frameWidth, frameHeight
        };
        matrix.mapPoints(points);

        if(videoSource.getRotate() !=0 ) {
            scaleImageWidth = (int) points[3];
            scaleImageHeight = (int) points[2];
        }else {
            scaleImageWidth = (int) points[2];
            scaleImageHeight = (int) points[3];
        }
        // Odd sides are reduced by one so both dimensions are even.
        if (scaleImageWidth % 2 == 1) scaleImageWidth--;
        if (scaleImageHeight % 2 == 1) scaleImageHeight--;
    }

    /**
     * Renders the filter offscreen into a PixelBuffer of the given size and returns its bitmap. It
     * returns null if any step throws, since every exception is caught.
     */
    public Bitmap yuvFilter(GPUImageFilter originalFilter, int width, int height){
        Bitmap bitmap =null;
        GPUImageRenderer render = null;
        PixelBuffer pbuffer = null;
        try {

            // The rotation setup is applied to the filter and, for a group, to each member filter.
            AsyncGpuFliterUtil.filterSetRotation(originalFilter);
            if (originalFilter != null && (originalFilter instanceof GPUImageFilterGroup)) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) originalFilter;
                List<GPUImageFilter> list = group.getFilters();
                for (int i = 0; i < list.size(); i++) {
                    AsyncGpuFliterUtil.filterSetRotation(list.get(i));
                }
            }
            render = new GPUImageRenderer(originalFilter);

            // A rotation of 270 uses ROTATION_270 with a horizontal flip, any other non-zero
            // rotation uses ROTATION_90, and 0 keeps normal orientation with a vertical flip.
            if(videoSource.getRotate()==270){
                render.setRotation(Rotation.ROTATION_270,true, false);
            }else if(videoSource.getRotate() !=0){
                render.setRotation(Rotation.ROTATION_90,true, false);
            }else {
                render.setRotation(Rotation.NORMAL, false, true);
            }

            pbuffer = new PixelBuffer(width, height);
            pbuffer.setRenderer(render);

            bitmap = pbuffer.getBitmap();

        } catch (Exception e) {

        } catch (Throwable e) {

        } finally {
            // The renderer image and the pixel buffer are freed on every path, and errors during
            // cleanup are swallowed.
            try {
                if (render != null) {
                    render.deleteImage();
                }

                if (pbuffer != null) {
                    pbuffer.destroy();
                }
            } catch (Throwable e) {

            }
        }

        return bitmap;
    }

    /**
     * The subclass steps are called on the worker thread started by assigningTasks.
     */
    protected abstract void endReverseCodeing();
    protected abstract void normalVideo();
    protected abstract void normalAudio();
    protected abstract void reverseVideo();
    protected abstract void reverseAudio();
    protected abstract void musicAudio();
    /**
     * This native method has no caller in this class.
     */
    protected native void stopReleaseing();
}
