/*
 * Plays a multi-part video project by keeping two worker threads in step through shared timeline
 * fields. The video thread walks the project's parts in order. For each part it swaps in the right
 * source and decoder, reads and pushes frames to the observers, and keeps the frame clock against
 * the wall clock by sleeping or skipping frames. The audio thread polls nowTime, matches the
 * active mix audio parts to the current part's source, and writes samples until its own clock runs
 * 100 ms ahead. Seeks, progress drags and previews only set flags or push onto previewStack, which
 * the video thread acts on in its next pass. Listener callbacks are posted through a Handler, and
 * iniData must run before play, pause or stop do anything.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.AudioReadSampleInterface;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.ChangeTransPartListener;
import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.MixtureVideoSource;
import mobi.alriro.ffplayerlib.core.Player;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class FFmpegPlayer extends Player {
    private VideoProject videoProject;// 播放的工程
    private VideoPart nowVideoPart;// 现在要播放的part
    private VideoSource nowVideoSource;// 当前播放的视频源
    /**
     * Receivers of each frame: YUV planes from the software path, a bitmap on the RGB path, or a
     * bare update() after a MixtureVideoSource decodes a frame. The list object is used as given,
     * so adding to it through addPlayObserver changes the caller's list as well.
     */
    private List<VideoPlayObserver> videoObservers;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the player. Every playListener callback from the worker threads is routed through it.
     */
    private Handler handler = new Handler();

    /**
     * Set only at the end of iniData, after the first part and threads exist; play, pause and stop
     * return early while it is false, so stop can call the thread objects directly.
     */
    private boolean hasInit = false;
    private PlayerThread mPlayerThread;
    private AudioThread audioThread;
    /**
     * Pending seek request. Callers set it, and the video thread clears it in adjustVideoProgress
     * on its next playing pass.
     */
    private boolean isAdjustSeek;
    /**
     * Holds a project-wide frame index when a seek is requested; adjustVideoProgress rewrites it
     * into a frame index local to the found part before seeking.
     */
    private int adjustFrameNumber;
    /**
     * Project timeline position in ms of the frame last drawn, computed from the frame count
     * rather than the wall clock; the audio thread reads it as its target.
     */
    private double nowTime;
    /**
     * Summed length in ms of all parts before the current one, so nowTime = curFrameNumber *
     * frameWaitTime + baseTime.
     */
    private double baseTime;
    /**
     * How far the audio thread has written on the same ms timeline; it is advanced by each batch
     * of written samples and snapped to nowTime on seeks and part changes.
     */
    private double nowAudioTime;

    private ChangePartListener changePartListener;
    /**
     * With backAndPauseNumber set to 5 and decremented once per played frame, the pause fires on
     * the sixth frame, when the counter drops to -1.
     */
    private boolean isBackAndPause;
    private int backAndPauseNumber;
    private int videoWidth, videoHeight;
    private float frameRate;// 每秒多少帧
    /**
     * Row stride of the Y plane as reported by the source; the Y buffer is lineSizeWidth *
     * videoHeight bytes and observers get both stride and visible width.
     */
    private int lineSizeWidth;
    private double frameWaitTime;// 每帧等待的时间ms
    private byte[][] yuvArray;// yuv数组

    /**
     * RGB path, used only when isYUVPixel is false: frames are read into pixs, wrapped as
     * pixsBuffer and copied into cacheFrame before drawing.
     */
    private byte[] pixs;
    private ByteBuffer pixsBuffer;
    /**
     * If the bitmap has been recycled, readAndDrawFrame replaces it with a new RGB_565 bitmap of
     * the current video size before copying pixels.
     */
    private Bitmap cacheFrame;
    private boolean isYUVPixel = true;// 是使用yuv来获取数据
    private boolean isUsePreview = true;// 是否使用预览

    private VideoPart fromVideoPart;// 转场前一段的视频
    private boolean isPlayedStartPause = false;// 是否需要在开头暂停一次
    /**
     * The MixtureVideoSource that last had buildDecoder called; adjustVideoProgress compares the
     * part's source with it to decide whether a decoder must be built again.
     */
    private MixtureVideoSource lastMixVideoSorce;// 上个视频源

    private int textureID;
    private SurfaceTexture surfaceTexture;
    private int sampleRate;// 音频采样率
    /**
     * Filled from the source in createPlayThread only when it holds -1, so a value set through
     * setAudioChannels beforehand is kept.
     */
    private int audioChannels;// 声道数

    /**
     * Frame numbers asked for while dragging, newest first. Callers and the video thread both
     * touch it, so every access synchronizes on the deque itself.
     */
    private Deque<Integer> previewStack;// 预览帧栈
    private boolean isPreview;// 是否是预览

    private VideoPlayListener playListener;// 播放回调

    /**
     * Only stores the project and observer list; no source, decoder or thread is created until
     * iniData runs.
     */
    public FFmpegPlayer(VideoProject videoProject, List<VideoPlayObserver> videoObservers) {
        this.videoProject = videoProject;
        this.videoObservers = videoObservers;// 观察者列表

        previewStack = new LinkedList<Integer>();
    }

    public void iniData(int textureID, SurfaceTexture surfaceTexture) {

        // A project without a part at index 0 leaves the player uninitialised: hasInit stays false
        // and play, pause and stop do nothing.
        nowVideoPart = videoProject.getVideoPart(0);
        if (nowVideoPart == null)
            return;

        // Must come before createPlayThread, which reads the sample rate from nowVideoSource, and
        // that field is first set here through replacePlaySource.
        setSurfaceData(textureID, surfaceTexture);
        // The threads are created but not started; play() starts the video thread, and the video
        // thread starts the audio thread.
        createPlayThread();
        hasInit = true;
        if (isAutoPlay()) {
            play();
        }
    }

    /**
     * 使用已有的surface和纹理重新初始化
     */
    public void reIniData() {
        // Unlike iniData, this neither creates threads nor sets hasInit; it rebuilds the first
        // part's source on the stored surface and texture and rewinds to frame 0.
        nowVideoPart = videoProject.getVideoPart(0);
        if (nowVideoPart == null)
            return;
        setSurfaceData(textureID, surfaceTexture);
    }

    /**
     * 把surface 和纹理数据等加进来方便对纹理处理
     *
     * @param textureID       选择哪一个纹理
     * @param surfaceTexture  纹理
     */
    public void setSurfaceData(int textureID, SurfaceTexture surfaceTexture) {
        this.textureID = textureID;
        this.surfaceTexture = surfaceTexture;
        // Without a current part only the surface and texture are stored; they are used the next
        // time a source builds its decoder.
        if (nowVideoPart != null) {
            // replacePlaySource releases the old source and builds a decoder on the new surface,
            // then seek(0) puts the source at the part's first frame.
            replacePlaySource(nowVideoPart.getVideoSource());// 设置视频源
            seek(0);
        }
    }

    /**
     * 替换surface和纹理
     */
    public synchronized void replaceSurfaceAndTexture(int textureID, SurfaceTexture surfaceTexture) {
        // Only stores the new targets. The decoder already running keeps drawing to its old
        // surface until a source change calls buildDecoder with these values.
        this.textureID = textureID;
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * 替换新的surface纹理 创建新的解码器 并刷新当前帧
     */
    public synchronized void refactorSurfaceData(int newTextureID, SurfaceTexture newSurfaceTexture) {
        this.textureID = newTextureID;
        this.surfaceTexture = newSurfaceTexture;
        if (nowVideoPart != null) {
            // The old decoder is deleted first because buildDecoder is then called on the same
            // source object with the new surface.
            if (nowVideoSource != null && nowVideoSource instanceof MixtureVideoSource) {// 关闭旧的解码器
                if (!nowVideoSource.isMediaCodecFailure())
                    ((MixtureVideoSource) nowVideoSource).delVideoCodec();
            }
            nowVideoSource = nowVideoPart.getVideoSource();
            if (nowVideoSource instanceof MixtureVideoSource) {
                if (!nowVideoSource.isMediaCodecFailure()) {
                    lastMixVideoSorce = (MixtureVideoSource) nowVideoSource;// 添加新的解码
                    ((MixtureVideoSource) nowVideoSource).buildDecoder(newSurfaceTexture, newTextureID);
                }
            }
            // Size fields and plane buffers are rebuilt because the source may differ from the one
            // the old buffers were sized for.
            videoWidth = nowVideoSource.getVideoWidth();
            videoHeight = nowVideoSource.getVideoHeight();
            lineSizeWidth = nowVideoSource.getLineSizeWidth();

            // U and V are each a quarter of Y, as in 4:2:0 subsampling. Example: stride 1280 and
            // height 720 give 921600 bytes for Y and 230400 for each chroma plane.
            yuvArray = new byte[3][];
            yuvArray[0] = new byte[lineSizeWidth * videoHeight];
            yuvArray[1] = new byte[Math.round((yuvArray[0].length / 4f))];
            yuvArray[2] = new byte[Math.round((yuvArray[0].length / 4f))];

            // Re-positions the new decoder at the current frame, then reads one YUV frame and
            // pushes it to observers so the new surface is filled without waiting for the play
            // loop.
            seek(curFrameNumber);
            nowVideoSource.readFrameYUV(yuvArray);
            ByteBuffer input[] = new ByteBuffer[3];

            // ByteBuffer.wrap shares the arrays, so observers read the player's live yuvArray
            // rather than a copy.
            input[0] = ByteBuffer.wrap(yuvArray[0]);// Y
            input[1] = ByteBuffer.wrap(yuvArray[1]);// U
            input[2] = ByteBuffer.wrap(yuvArray[2]);// V
            for (VideoPlayObserver observer : videoObservers) {
                observer.updateFrameToYUV(input, lineSizeWidth, videoWidth, videoHeight);
            }
        }
    }

    /**
     * Same release-then-build steps as replacePlaySource, but without the player's monitor; it is
     * called from the preview branch of the video thread.
     */
    private void replacePreviewsPlaySource(VideoSource videoSource) {
        // release video
        if (nowVideoSource != null) {
            // Release rule: without transition support the outgoing source is released at once;
            // with it, only while no transition is running, because runVideoTransition still reads
            // the outgoing part's decoder.
            if (!videoProject.isCanPlayTransitions()) {
                if (nowVideoSource instanceof MixtureVideoSource && !nowVideoSource.isMediaCodecFailure()) {// 释放解码器或图片源
                    ((MixtureVideoSource) nowVideoSource).delVideoCodec();
                } else if (nowVideoSource instanceof ImageSource) {
                    nowVideoSource.release();
                }
            } else {
                // 没有转场时释放资源
                if (fromVideoPart == null) {
                    if (nowVideoSource instanceof MixtureVideoSource && !nowVideoSource.isMediaCodecFailure()) {// 释放解码器或图片源
                        ((MixtureVideoSource) nowVideoSource).delVideoCodec();
                    } else if (nowVideoSource instanceof ImageSource) {
                        nowVideoSource.release();
                    }
                }
            }
        }

        // build current video
        nowVideoSource = videoSource;
        // Only a MixtureVideoSource whose codec has not failed gets a decoder on the surface; any
        // other source is read through readFrameYUV or readFrameToArray.
        if (nowVideoSource instanceof MixtureVideoSource && !nowVideoSource.isMediaCodecFailure()) {
            lastMixVideoSorce = (MixtureVideoSource) nowVideoSource;// 添加新的解码
            ((MixtureVideoSource) nowVideoSource).buildDecoder(surfaceTexture, textureID);
        }

        // Width, height and stride are taken from the new source before the planes are sized,
        // since the plane sizes depend on them.
        videoWidth = nowVideoSource.getVideoWidth();
        videoHeight = nowVideoSource.getVideoHeight();
        lineSizeWidth = nowVideoSource.getLineSizeWidth();

        yuvArray = new byte[3][];
        yuvArray[0] = new byte[lineSizeWidth * videoHeight];
        yuvArray[1] = new byte[Math.round((yuvArray[0].length / 4f))];
        yuvArray[2] = new byte[Math.round((yuvArray[0].length / 4f))];
    }

    /**
     * Synchronized on the player, the same monitor as readAndDrawFrame and refactorSurfaceData, so
     * the source is not swapped while a frame is being read from it.
     */
    private synchronized void replacePlaySource(VideoSource videoSource) {

        // release video
        if (nowVideoSource != null) {

            if (!videoProject.isCanPlayTransitions()) {
                if (nowVideoSource instanceof MixtureVideoSource && !nowVideoSource.isMediaCodecFailure()) {// 释放解码器或图片源
                    ((MixtureVideoSource) nowVideoSource).delVideoCodec();
                } else if (nowVideoSource instanceof ImageSource) {
                    nowVideoSource.release();
                }
            } else {
                // 没有转场时释放资源
                if (fromVideoPart == null) {
                    if (nowVideoSource instanceof MixtureVideoSource && !nowVideoSource.isMediaCodecFailure()) {// 释放解码器或图片源
                        ((MixtureVideoSource) nowVideoSource).delVideoCodec();
                    } else if (nowVideoSource instanceof ImageSource) {
                        nowVideoSource.release();
                    }
                }
            }

        }

        // build current video
        nowVideoSource = videoSource;
        if (nowVideoSource instanceof MixtureVideoSource && !nowVideoSource.isMediaCodecFailure()) {
            lastMixVideoSorce = (MixtureVideoSource) nowVideoSource;// 添加新的解码
            ((MixtureVideoSource) nowVideoSource).buildDecoder(surfaceTexture, textureID);
        }

        videoWidth = nowVideoSource.getVideoWidth();
        videoHeight = nowVideoSource.getVideoHeight();
        lineSizeWidth = nowVideoSource.getLineSizeWidth();

        yuvArray = new byte[3][];
        yuvArray[0] = new byte[lineSizeWidth * videoHeight];
        yuvArray[1] = new byte[Math.round((yuvArray[0].length / 4f))];
        yuvArray[2] = new byte[Math.round((yuvArray[0].length / 4f))];
    }

    // 释放转场的视频数据
    private void releaseFromVideoPart() {

        // The outgoing decoder is deleted only when its source differs from the current one;
        // deleting it when both parts share one file would remove the decoder still in use.
        if (fromVideoPart != null) {
            VideoSource source = fromVideoPart.getVideoSource();
            if (nowVideoSource != source && source instanceof MixtureVideoSource && !source.isMediaCodecFailure()) {
                ((MixtureVideoSource) source).delVideoCodec();
            }
        }
        // Cleared in every case, so the next part with a head transition can record a new outgoing
        // part.
        fromVideoPart = null;

    }

    // 改变视频的速度等数据
    private void changeVideoPartData() {
        // Copies per-part timing into player fields; rate becomes the whole-ms frame sleep, e.g. a
        // frameWaitTime of 33.3 ms gives a rate of 33.
        frameWaitTime = nowVideoPart.getFrameWaitTime();
        frameRate = nowVideoPart.getFrameRate();
        rate = Math.round((float) frameWaitTime);
    }

    // 需要回退重新进入转场时返回true
    private boolean runVideoTransition() {

        // 转场开始
        VideoTransition headTransition = nowVideoPart.getHeadTransition();
        // Drives the head transition of the current part for one frame. It returns true only when
        // the part was reached mid-transition with no outgoing part recorded; the caller then
        // backs the part index up and lets the pending seek land just before the part.
        ChangeTransPartListener changeTransPartListener = null;

        if (changePartListener instanceof ChangeTransPartListener)
            changeTransPartListener = (ChangeTransPartListener) changePartListener;

        // partTime is the elapsed time inside the current part, in ms. Example: frame 12 at 40 ms
        // per frame is 480 ms, so a 1000 ms head transition is still running.
        long partTime = Math.round(curFrameNumber * nowVideoPart.getFrameWaitTime());
        if (headTransition != null) {// 转场run
            // The transition runs while the part-local time is below its duration; after that the
            // else branch ends it once and frees the outgoing decoder.
            if (partTime < headTransition.getDuration()) {

                if (fromVideoPart == null) {
                    // Seeks to 100 ms before this part's start. Example: nowTime 5480 and partTime
                    // 480 give 4900, inside the previous part, so the loop re-enters this part in
                    // order and records fromVideoPart.
                    seekPlayFormTime((long) (nowTime - partTime - 100.0));
                    return true;
                }

                VideoSource fromSource = fromVideoPart.getVideoSource();
                if (videoProject.isCanPlayTransitions()) {
                    if (fromSource instanceof MixtureVideoSource && !fromSource.isMediaCodecFailure()) {// 读取转场前一段的对应帧
                        MixtureVideoSource mvs = (MixtureVideoSource) fromSource;
                        // The outgoing part keeps decoding past its own end frame for the overlap,
                        // curFrameNumber frames beyond getEndFrameIndex().
                        mvs.readFrame(fromVideoPart.getEndFrameIndex() + curFrameNumber);
                    }
                }

                if (changeTransPartListener != null) {
                    // The listener gets the part-local time in ms, the same value as partTime
                    // before rounding.
                    changeTransPartListener.playTransition((long) (curFrameNumber * nowVideoPart.getFrameWaitTime()));
                }

            } else {
                if (fromVideoPart != null) {// 转场结束
                    if (changeTransPartListener != null) {
                        changeTransPartListener.endTransition(headTransition);
                    }
                    releaseFromVideoPart();
                }
            }
        }
        return false;
    }

    public void addPlayObserver(VideoPlayObserver videoPlayObserver) {
        videoObservers.add(videoPlayObserver);
    }

    private void createPlayThread() {
        // Any earlier threads are told to stop before being replaced; their loops exit on their
        // own when they next check the flag.
        if (mPlayerThread != null) {
            mPlayerThread.stopRun();
            mPlayerThread = null;
        }
        if (audioThread != null) {
            audioThread.stopRun();
            audioThread = null;
        }
        mPlayerThread = new PlayerThread();
        mPlayerThread.setName("video");
        // Set before the thread starts; PlayerThread.run also raises its own Android thread
        // priority to urgent display.
        mPlayerThread.setPriority(Thread.MAX_PRIORITY);

        audioThread = new AudioThread();
        audioThread.setName("audio");

        // The audio device is built at the current source's sample rate; a later source with a
        // different rate still plays through this device.
        sampleRate = nowVideoSource.getSampleRate();// 采样率

        if (audioChannels == -1) {
            audioChannels = nowVideoSource.getAudioChannels();
        }

        // The second argument to AudioDevice is the fixed value 2, not audioChannels.
        audioThread.initTrack(sampleRate, 2);
    }

    public VideoPart getNowVideoPart() {
        return nowVideoPart;
    }

    public int getNowPartFrameNumber() {
        return curFrameNumber;
    }

    public boolean isPreview() {
        return isPreview;
    }

    private boolean draw(Bitmap bitmap) {
        // A null bitmap returns false, which makes the play loop take its not-drawn branch and
        // seek to the next frame.
        if (bitmap == null) {
            return false;
        }

        if (videoObservers != null) {
            for (VideoPlayObserver observer : videoObservers) {
                observer.updateFrame(bitmap);
            }
        }
        return true;
    }

    private boolean drawYUV(byte[][] yuv) {

        // Nothing is sent unless all three planes exist, yet the method returns true either way,
        // so the caller advances timing normally.
        if (videoObservers != null && yuv != null && yuv[0] != null && yuv[1] != null && yuv[2] != null) {
            // Locks the outer array object so a frame is not handed to observers while another
            // block synchronized on the same array runs.
            synchronized (yuv) {
                ByteBuffer input[] = new ByteBuffer[3];
                input[0] = ByteBuffer.wrap(yuv[0]);// Y
                input[1] = ByteBuffer.wrap(yuv[1]);// U
                input[2] = ByteBuffer.wrap(yuv[2]);// V
                for (VideoPlayObserver observer : videoObservers) {
                    observer.updateFrameToYUV(input, lineSizeWidth, videoWidth, videoHeight);
                }
            }
        }
        return true;
    }

    private void reSetNowTime(double nTime) {
        nowTime = nTime;
        nowAudioTime = nTime;
    }

    private synchronized boolean readAndDrawFrame(VideoSource vSource) {
        // Three paths: a working decoder renders to the surface and observers only get update();
        // otherwise YUV planes or an RGB bitmap are read and pushed.
        if (vSource instanceof MixtureVideoSource && !vSource.isMediaCodecFailure()) {
            MixtureVideoSource vs = (MixtureVideoSource) vSource;
            // waitTrim is one frame's wait in ms and serves as the tolerance around the target
            // time.
            double waitTrim = nowVideoPart.getFrameWaitTime();
            int i = 0;
            // At most 90 decode calls per frame, and the loop ends early when the video thread
            // stops.
            while (mPlayerThread != null && mPlayerThread.run && i++ < 90) {// 最多读90次，防止卡死
                // Target source time: the part-local project time mapped to source time, minus one
                // frame scaled by speed. Example: source time 1000, speed 1, waitTrim 40 gives t =
                // 960.
                double t = nowVideoPart.getSourceTime((long) (nowTime - nowVideoPart.getStartTime())) - nowVideoPart.getPlaySpeedMultiple() * waitTrim;
                // If the decoder is already past t + 2 * waitTrim (1040 in that example), the
                // wanted frame has passed and no more is decoded.
                if (vs.getNowPlayTime() > t + 2 * waitTrim) {// 超过下一帧就不需要往下读了
                    break;
                }
                // The returned decode time is compared with t; a positive value means a frame was
                // produced, so observers are told to refresh.
                long decodedTime = vs.readFrame(nowVideoPart.getStartFrameIndex() + curFrameNumber);
                if (decodedTime > 0) {// 有数据就更新
                    for (VideoPlayObserver observer : videoObservers) {
                        observer.update();
                    }
                }
                // Stops once a frame at or after the target is decoded, or when the decoder
                // returns -1.
                if (decodedTime >= t || decodedTime == -1) {
                    break;
                }
            }

        } else if (isYUVPixel) {
            if (yuvArray != null && yuvArray[0] != null && yuvArray[1] != null && yuvArray[2] != null) {
                vSource.readFrameYUV(yuvArray);
                return drawYUV(yuvArray);
            }
        } else {
            // pixsBuffer is only rewrapped when pixs exists; otherwise copyPixelsFromBuffer uses
            // whatever buffer was wrapped before.
            if (pixs != null) {
                vSource.readFrameToArray(pixs);
                pixsBuffer = ByteBuffer.wrap(pixs);
            }
            if (cacheFrame != null) {
                synchronized (cacheFrame) {

                    if (cacheFrame.isRecycled()) {
                        cacheFrame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
                    }
                    cacheFrame.copyPixelsFromBuffer(pixsBuffer);
                    return draw(cacheFrame);

                }
            }
        }
        // The decoder path and the paths that skipped drawing return true, so the caller treats
        // them as drawn.
        return true;
    }

    private long getNormalPlayTime() {
        // Converts nowTime to source-speed time: full parts count their length times speed, and
        // the part holding nowTime counts only its elapsed share. Example: a 1000 ms part at 2x,
        // then nowTime 1500 in a 1x part starting at 1000, gives 2000 + 500 = 2500.
        long ntime = 0;
        for (VideoPart vp : videoProject.getVideoPartList()) {
            if (vp.contains((long) nowTime)) {
                ntime += (nowTime - vp.getStartTime()) * vp.getPlaySpeedMultiple();
                break;
            } else {
                ntime += vp.getLengthInTime() * vp.getPlaySpeedMultiple();
            }
        }
        return ntime;
    }

    @Override
    public void seek(int frameNumber) {
        // Ignored until a source exists, so seeks before initialisation do nothing.
        if (nowVideoSource == null)
            return;
        super.seek(frameNumber);

        // frameNumber is local to the current part; adding the part's start frame gives the frame
        // index inside the source file.
        int thisFrame = frameNumber + nowVideoPart.getStartFrameIndex();
        // A working decoder is first positioned in the media, then every source gets seekFrame on
        // the same index.
        if (nowVideoSource instanceof MixtureVideoSource && !nowVideoSource.isMediaCodecFailure()) {
            MixtureVideoSource mixtureVideoSource = (MixtureVideoSource) nowVideoSource;
            mixtureVideoSource.seekFrameFromMedia(thisFrame, true);
        }
        nowVideoSource.seekFrame(thisFrame);

        // Restarts the timing baseline so the gap from the seek is not read as lag and does not
        // trigger frame skipping.
        if (mPlayerThread != null) {
            mPlayerThread.realTime = System.currentTimeMillis();
            mPlayerThread.proTime = 0;
        }
    }

    /**
     * 暂停后seek到指定帧再继续播放
     */
    public void seekPlay(int frameNumber) {
        // Unlike seek, it pauses, seeks and resumes, and does not call seekFrameFromMedia on a
        // decoder source.
        if (nowVideoSource == null)
            return;
        super.seek(frameNumber);
        int thisFrame = frameNumber + nowVideoPart.getStartFrameIndex();
        pause();
        nowVideoSource.seekFrame(thisFrame);
        if (mPlayerThread != null) {
            mPlayerThread.realTime = System.currentTimeMillis();
            mPlayerThread.proTime = 0;
        }
        play();
    }

    @Override
    public void play() {
        // Calls before iniData are ignored.
        if (!hasInit)
            return;
        super.play();

        // Thread already running: only the wall-clock baseline is reset, so time spent paused does
        // not count as lag, and the UI is told play resumed.
        if (mPlayerThread != null && mPlayerThread.run) {
            mPlayerThread.realTime = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.resumePlay();// 发回调控制UI
                    }
                }
            });

        } else if (mPlayerThread != null && !mPlayerThread.isRun()) {
            // A thread not yet started is started here. A finished one cannot be restarted, so a
            // seek to frame 0 goes through setPlayFrameNumber, which builds and starts a new
            // thread.
            try {
                if (mPlayerThread.getState() == Thread.State.TERMINATED) {
                    setPlayFrameNumber(0);// 线程已结束，重新创建
                } else {
                    mPlayerThread.start();
                }
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }

        // Resuming normal play ends preview mode and drops any preview frames not yet shown.
        if (isPreview) {// 使用了预览
            isPreview = false;
            synchronized (previewStack) {
                previewStack.clear();// 清栈
            }

        }

    }

    @Override
    public void pause() {
        if (!hasInit)
            return;

        // Only the shared play flag changes; both threads keep looping and sleep until play is set
        // again.
        super.pause();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.pause();// 暂停
                }
            }
        });
    }

    @Override
    public void stop() {
        if (!hasInit)
            return;

        super.stop();

        // Both loops end on their next flag check; the audio thread's stopRun also releases its
        // audio device.
        mPlayerThread.stopRun();// 停止
        audioThread.stopRun();
        if (nowVideoSource != null)
            nowVideoSource.stop();

    }

    /**
     * Observers redraw what they already hold; no frame is read from the source.
     */
    public void drawRecentFrame() {
        for (VideoPlayObserver observer : videoObservers) {
            observer.update();// 刷新最近一帧
        }
    }

    public void setPlayProgress(int progress) {
        if (videoProject != null && mPlayerThread != null) {
            // progress is in thousandths of the project's frame count. Example: 500 on a
            // 3000-frame project requests frame 1500.
            setPlayFrameNumber((int) (videoProject.getLengthInFrames() * (progress / 1000f)));
        }
    }

    public void seekPlayFormTime(long time) {
        // The project turns the ms time into a project-wide frame number, then the usual seek
        // request is queued.
        setPlayFrameNumber(videoProject.getFrameNumberFromTime(time));// 把时间转成帧
    }

    public void setPlayFrameNumber(int number) {
        if (videoProject != null && mPlayerThread != null) {
            // A thread that is not running is recreated if it has finished and started if it is
            // new, so the request below has a thread to serve it.
            if (!mPlayerThread.run) {
                if (mPlayerThread.getState() == Thread.State.TERMINATED) createPlayThread();
                if (mPlayerThread.getState() == Thread.State.NEW) mPlayerThread.start();
            }
            // The seek is only queued. The video thread handles it in its playing branch, so a
            // seek made while paused takes effect when play resumes.
            adjustFrameNumber = number;
            isAdjustSeek = true;
        }
    }

    /**
     * 当前预览进度 帧 拖动
     */
    public void setPreviewProgress(int progress) {
        // The first preview request pauses playback and switches the video thread to its preview
        // branch, where it shows only requested frames.
        if (!isPreview) {// 不是预览 变成预览停止播放
            isPreview = true;
            pause();
        }
        // Same thousandths scale as setPlayProgress. Frames are pushed to the front and the thread
        // takes only the newest one.
        int frameN = (int) (videoProject.getLengthInFrames() * (progress / 1000f));
        synchronized (previewStack) {
            previewStack.addFirst(frameN);
        }
    }

    public void setPreviewFrameNumber(int number) {
        if (!isPreview) {// 不是预览 变成预览停止播放
            isPreview = true;
            pause();
        }
        // Takes a project-wide frame number directly, with the same preview-mode switch as
        // setPreviewProgress.
        synchronized (previewStack) {
            previewStack.addFirst(number);
        }
    }


    public void playBackAndPause() {
        // Queues a seek to the start, then the play loop counts down six played frames and pauses,
        // leaving the opening frames on screen.
        setPlayProgress(0);
        backAndPauseNumber = 5;
        isBackAndPause = true;
    }

    public String getMcoms() {
        // Total project length formatted by the project's own ms converter.
        return videoProject.msConvertedMin(videoProject.getLengthInTime());
    }

    public String getTotalVideMins() {
        long time = 0;
        if (videoProject != null) {
            time = videoProject.getLengthInTime();
        }
        return videoProject.msConvertedMin(time);
    }

    public int getTotalFrameNumber() {

        return videoProject != null ? videoProject.getLengthInFrames() : 0;
    }

    /**
     * Returns the live plane arrays that are rewritten each frame and replaced whenever the source
     * changes.
     */
    public byte[][] getYuvArray() {
        return yuvArray;
    }

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
    }

    public VideoSource getNowVideoSource() {
        return nowVideoSource;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setChangePartListener(ChangePartListener changePartListener) {
        this.changePartListener = changePartListener;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    @Override
    public int getWidth() {
        return nowVideoSource != null ? nowVideoSource.getVideoWidth() : 0;
    }

    @Override
    public int getHeight() {
        return nowVideoSource != null ? nowVideoSource.getVideoHeight() : 0;
    }

    @Override
    public void destroy() {
        // Frees frame buffers only; threads, decoders and sources are left as they are, and stop()
        // handles the threads.
        if (cacheFrame != null) {
            if (!cacheFrame.isRecycled()) {
                cacheFrame.recycle();
            }
        }
        cacheFrame = null;
        pixs = null;
        yuvArray = null;
        pixsBuffer = null;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public VideoPart getFromVideoPart() {
        return fromVideoPart;
    }

    public void setYUVPixel(boolean isYUVPixel) {
        this.isYUVPixel = isYUVPixel;
    }

    public void setUsePreview(boolean isUsePreview) {
        this.isUsePreview = isUsePreview;
    }

    public VideoPlayListener getPlayListener() {
        return playListener;
    }

    public void setPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    /**
     * 设置是否在开头暂停一次
     */
    public void setPlayedStartPause(boolean pause) {
        this.isPlayedStartPause = pause;
    }

    private class BaseThread extends Thread {
        /**
         * Volatile so a stopRun from another thread is seen by the loop. It turns true only once
         * run() executes, not when start() is called.
         */
        protected volatile boolean run = false;

        protected void sleepFunc(long time) {
            // Non-positive waits return at once; an interrupt ends the sleep early and is only
            // logged.
            if (time <= 0) {
                return;
            }
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            run = true;
        }

        public boolean isRun() {
            return run;
        }

        public void stopRun() {
            run = false;
        }
    }

    private class PlayerThread extends BaseThread {
        /**
         * Timing baseline for lag: realTime is the wall-clock ms when timing last restarted, and
         * proTime the summed frame durations played or skipped since then.
         */
        private long realTime = 0;
        private double proTime = 0;

        @Override
        public void run() {
            // Raises the Android scheduling priority of the thread itself, on top of the Java
            // priority set in createPlayThread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            super.run();

            if (videoProject == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.start();
                    }
                }
            });

            // Each run of the thread starts from the beginning of the project; a pending seek then
            // moves it.
            curFrameNumber = 0;
            baseTime = 0;

            reSetNowTime(baseTime);// 重置时间

            // The audio thread is started once from here and then follows nowTime by itself.
            if (audioThread != null && !audioThread.isRun()) {
                try {
                    audioThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            VideoPart storedPart;
            // Part loop. The index i is also rewritten inside, by preview lookup, seek handling
            // and transition re-entry, so parts are not always visited in order.
            for (int i = 0; run && i < videoProject.getVideoPartSize(); i++) {
                storedPart = nowVideoPart;// 存上次使用
                // After i -= 2 on part 0, the loop's i++ leaves -1, which is clamped back to 0.
                if (i < 0) {// 回退时可能是负数 这里置一下
                    i = 0;
                }
                if (run) {
                    nowVideoPart = videoProject.getVideoPart(i);
                } else {
                    return;
                }

                // Part setup is skipped while a seek is pending, because adjustVideoProgress picks
                // the part and source itself.
                if (!isAdjustSeek) {
                    // 不是拖放的
                    if (i > 0) {
                        // Arriving at a part with a head transition in order: the previous part
                        // becomes fromVideoPart and the listener is told the transition starts,
                        // using the previous part's end transition.
                        VideoPart prePart = videoProject.getVideoPart(i - 1);
                        if (nowVideoPart.getHeadTransition() != null) {
                            if (fromVideoPart == null) {
                                fromVideoPart = prePart;
                                VideoTransition trans = fromVideoPart.getEndTransition();
                                if (trans != null) {
                                    if (changePartListener instanceof ChangeTransPartListener) {
                                        ((ChangeTransPartListener) changePartListener).startTransition(trans, fromVideoPart);
                                    }
                                }
                            }
                        }
                    }
                    if (!run) {
                        return;
                    }
                    // A different source is swapped in and rewound to this part's first frame.
                    if (nowVideoSource != nowVideoPart.getVideoSource()) {// 不同资源文件
                        replacePlaySource(nowVideoPart.getVideoSource());
                        seek(0);
                    } else {// 相同资源文件
                        // Same source but more than 5 frames apart needs a seek. Example: the
                        // previous part ends at frame 300 and this one starts at 302, a gap of 2,
                        // so decoding continues without a seek.
                        if (storedPart != nowVideoPart && Math.abs(storedPart.getEndFrameIndex() - nowVideoPart.getStartFrameIndex()) > 5) {// 同视频但非连续
                            seek(0);
                        } else {
                            // For a continuous part only the timing baseline restarts, keeping the
                            // decoder's position.
                            if (mPlayerThread != null) {// 同视频连续段，只重置计时
                                mPlayerThread.realTime = System.currentTimeMillis();
                                mPlayerThread.proTime = 0;
                            }
                        }
                    }

                    if (!run) {
                        return;
                    }
                    // 视频播放
                    changeVideoPartData();
                    if (changePartListener != null) {
                        changePartListener.onChange(i != 0 ? videoProject.getVideoPart(i - 1) : null, nowVideoPart);
                    }
                }

                // Per-part frame counter and timing baseline restart for every part.
                realTime = System.currentTimeMillis();// 重置计时
                curFrameNumber = 0;
                if (!run) {
                    return;
                }

                // Preview mode keeps this loop alive even after the part's frames are used up, so
                // drags can still be served.
                while ((run && curFrameNumber < nowVideoPart.getFrameLength()) || (isUsePreview && isPreview)) {
                    if (isUsePreview && isPreview) {// 预览模式：只显示拖动到的帧
                        boolean preParsed = false;
                        int previewFrameNumber = 0;
                        synchronized (previewStack) {
                            // Only the newest request is used and the rest are discarded, so a
                            // fast drag does not queue a frame for each step.
                            if (!previewStack.isEmpty()) {

                                previewFrameNumber = previewStack.removeFirst();// 取最新的预览帧，丢弃其余
                                if (!previewStack.isEmpty()) {
                                    previewStack.clear();
                                }
                                preParsed = true;
                            }

                        }

                        // Looks up the part by subtracting each part's frame count in turn.
                        // Example: parts of 100 and 150 frames with preview frame 130 give part 1,
                        // local frame 30, and baseTime equal to part 0's length.
                        if (preParsed) {// 查找预览帧所在的part
                            // Queues a seek to the same project frame, so when play resumes the
                            // loop repositions there through adjustVideoProgress.
                            isAdjustSeek = true;
                            adjustFrameNumber = previewFrameNumber;
                            baseTime = 0;
                            int cutPFrameNumber = previewFrameNumber;
                            int passedFrames = 0;
                            VideoPart tempPart = nowVideoPart;
                            for (int pi = 0; pi < videoProject.getVideoPartSize(); pi++) {
                                VideoPart vPart = videoProject.getVideoPart(pi);
                                int partFrame = previewFrameNumber - passedFrames;
                                if (vPart.containsByFrame((partFrame + vPart.getStartFrameIndex()))) {
                                    nowVideoPart = vPart;
                                    clearVideoTrans();
                                    if (nowVideoSource != nowVideoPart.getVideoSource()) {
                                        replacePreviewsPlaySource(nowVideoPart.getVideoSource());
                                    }
                                    changeVideoPartData();
                                    i = pi;
                                    cutPFrameNumber = partFrame;
                                    break;
                                } else {
                                    if (!run) {
                                        return;
                                    }
                                    // The last part adds nothing to the running totals.
                                    if (pi != videoProject.getVideoPartSize() - 1) {
                                        passedFrames += vPart.getFrameLength();
                                        baseTime += vPart.getLengthInTime();
                                    }
                                }
                            }
                            if (!run) {
                                return;
                            }

                            // The frame is read straight as YUV planes and drawn, whatever the
                            // isYUVPixel setting.
                            nowVideoSource.seekFrame(cutPFrameNumber + nowVideoPart.getStartFrameIndex());
                            curFrameNumber = cutPFrameNumber;
                            // Both clocks are moved to the previewed position, so audio starts
                            // from there on resume.
                            reSetNowTime(curFrameNumber * frameWaitTime + baseTime);// 重置整体时间

                            if (yuvArray != null && yuvArray[0] != null && yuvArray[1] != null && yuvArray[2] != null) {
                                nowVideoSource.readFrameYUV(yuvArray);
                                drawYUV(yuvArray);
                            }

                            if (!run) {
                                return;
                            }

                            // The part-change listener runs only when the preview crossed into
                            // another part.
                            if (tempPart != nowVideoPart) {
                                if (changePartListener != null) {
                                    changePartListener.onChange(i != 0 ? videoProject.getVideoPart(i - 1) : null, nowVideoPart);
                                }
                            }

                            if (playListener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // nowTime is read when the post runs, not when it was
                                        // queued, and times beyond the project length are not
                                        // reported.
                                        double ntime = nowTime;
                                        if (ntime > videoProject.getLengthInTime()) {
                                            return;
                                        }
                                        String time = videoProject.msConvertedMin(ntime);
                                        playListener.playTime(Math.round(ntime), time);
                                    }
                                });
                            }

                            if (!run) {
                                return;
                            }
                        }
                        sleepFunc(rate);
                    } else if (!play) {
                        // While paused the baseline keeps being reset, so resuming does not count
                        // the paused time as lag and skip frames.
                        sleepFunc(rate);
                        realTime = System.currentTimeMillis();
                        proTime = 0;
                    } else {
                        // A pending seek returns the part index found, which replaces the loop
                        // index.
                        if (isAdjustSeek) {// 进度拖动 重新定位part和帧
                            i = adjustVideoProgress();
                        } else {
                            // 普通模式的开始
                            if (!run) {
                                return;
                            }
                            // Start of this frame's work, used below to take the work time off the
                            // sleep.
                            long timer = System.currentTimeMillis();
                            if (!play) {
                                continue;
                            }

                            // Backing the index up by 2 before the break lets the loop's i++
                            // return to the part before the current one, with the queued seek then
                            // picking the exact frame.
                            if (runVideoTransition()) {// 需要回退重新进入转场
                                i -= 2;
                                break;
                            }

                            // Animators get the part-local time in ms for this frame before it is
                            // drawn.
                            if (nowVideoPart != null && nowVideoPart.isUseAnimators()) {// 是否做动画
                                nowVideoPart.setCurrentPlayTime((long) (curFrameNumber * frameWaitTime));
                                if (playListener != null) {
                                    playListener.updatePartAnims(nowVideoPart);
                                }
                            }
                            boolean isDraw = readAndDrawFrame(nowVideoSource);

                            // Built from frame count and part offset, so the audio thread follows
                            // the frames shown, not elapsed time.
                            nowTime = curFrameNumber * frameWaitTime + baseTime;// 到现在的实际时间
                            // 暂停处理
                            if (6 <= curFrameNumber && curFrameNumber <= 12) {// 只在开头几帧暂停
                                // The one-time start pause fires only while the frame counter is
                                // between 6 and 12, then the flag is cleared.
                                if (isPlayedStartPause) {// 需要在开头暂停一次
                                    isPlayedStartPause = false;
                                    pause();
                                }
                            }

                            if (isDraw) {
                                // Copied into finals because the posted task runs later on the
                                // Handler's thread while this loop keeps changing the fields.
                                final double fPartTime = curFrameNumber * frameWaitTime;
                                final int fPartIndex = i;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stale times are not shown when a seek has been queued
                                        // before the task runs.
                                        if (isAdjustSeek) {
                                            return;
                                        }
                                        if (playListener != null) {
                                            double ntime = nowTime;
                                            playListener.playTimeInPart(fPartIndex, fPartTime);
                                            // Progress is in thousandths. Example: nowTime 1500 in
                                            // a 6000 ms project gives 250.
                                            playListener.playProgress((int) (ntime / videoProject.getLengthInTime() * 1000));
                                            String time = videoProject.msConvertedMin(ntime);

                                            playListener.playTime(Math.round(ntime), time);

                                        }
                                    }
                                });
                                curFrameNumber += 1;
                                proTime += frameWaitTime;// 加上正常时间
                                // One frame's time minus the work already done. Example: rate 40
                                // and 15 ms of work leave a 25 ms sleep, floored at 0.
                                long delay = rate - System.currentTimeMillis() + timer;// 基本延时
                                if (delay < 0) {
                                    delay = 0;
                                }
                                // lag holds how far the wall clock runs ahead of the ideal clock,
                                // in ms. realTime is when timing last restarted, and proTime is
                                // the summed frame durations since then. Positive means playback
                                // is behind, negative means ahead.
                                long lag = System.currentTimeMillis() - realTime - (long) proTime;// 与真时的差

                                // With frameWaitTime 40: lag 10 shortens the sleep by 10; lag 130
                                // skips round(3.25) = 3 frames with no sleep; lag -8 adds 8 ms of
                                // sleep.
                                if (lag > 0 && lag <= frameWaitTime) {// 落后一帧以内，减少延时
                                    delay -= lag;
                                    if (delay < 0)
                                        delay = 0;
                                } else if (lag > frameWaitTime) {// 落后超过一帧，跳帧追赶
                                    // Each skipped frame also advances proTime and the frame
                                    // counter, so the next lag reading takes the skip into
                                    // account.
                                    int skipCount = Math.round((float) (lag / frameWaitTime));
                                    for (int dc = 0; dc < skipCount; dc++) {
                                        nowVideoSource.skipFrame();
                                        proTime += frameWaitTime;// 加上跳过的时间
                                        curFrameNumber++;
                                    }
                                    delay = 0;
                                } else if (lag < 0) {
                                    delay += Math.abs(lag);
                                }
                                if (delay != 0) {
                                    sleepFunc(delay);
                                }
                            } else {
                                // A frame that was not drawn still advances, and the source is
                                // moved to the next frame so it stays in line with the counter.
                                curFrameNumber += 1;
                                seek(curFrameNumber);
                            }
                            // Counts frames down after playBackAndPause and pauses once the
                            // counter drops below zero.
                            if (isBackAndPause) {
                                backAndPauseNumber--;
                                if (backAndPauseNumber < 0) {
                                    isBackAndPause = false;
                                    pause();
                                }
                            }
                        }
                    }
                }
                // Runs when a part's frames are used up or the loop breaks, and before the loop's
                // i++, so baseTime grows with every part left.
                baseTime += nowVideoPart.getLengthInTime();// 切换下一个
            }
            // The stop callback is delayed 200 ms through the Handler after the last part ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null)
                        playListener.stop();// 播放结束回调
                }
            }, 200);
            run = false;

            if (audioThread != null) {
                // Sets the audio flag directly rather than calling stopRun, so the audio device is
                // not released here.
                audioThread.run = false;
            }

        }

        protected void clearVideoTrans() {// 结束转场并释放转场前一段的解码器
            // Acts only when the listener supports transitions; with any other listener
            // fromVideoPart is left as it is.
            if (fromVideoPart != null) {
                if (changePartListener instanceof ChangeTransPartListener) {
                    VideoSource source = fromVideoPart.getVideoSource();
                    if (source instanceof MixtureVideoSource && !source.isMediaCodecFailure()) {
                        // The outgoing decoder is kept when the part just chosen uses the same
                        // source.
                        if (source != nowVideoSource)
                            ((MixtureVideoSource) source).delVideoCodec();
                    }
                    ChangeTransPartListener tPartListener = (ChangeTransPartListener) changePartListener;
                    if (tPartListener != null) {
                        tPartListener.endTransition(fromVideoPart.getEndTransition());
                    }
                    fromVideoPart = null;
                }
            }
        }

        protected int adjustVideoProgress() {
            // Clears the request first, so a new seek queued during this call is handled on the
            // next pass.
            isAdjustSeek = false;
            baseTime = 0;
            int passedFrames = 0;
            int pi;
            // Walks the parts as in the preview lookup, turning the project frame into a part and
            // a local frame and adding up baseTime.
            for (pi = 0; pi < videoProject.getVideoPartSize(); pi++) {
                VideoPart vPart = videoProject.getVideoPart(pi);
                int cutFrameNumber = adjustFrameNumber - passedFrames;
                if (vPart.containsByFrame((cutFrameNumber + vPart.getStartFrameIndex()))) {
                    nowVideoPart = vPart;
                    clearVideoTrans();
                    VideoSource videoSource = vPart.getVideoSource();
                    if (nowVideoSource != videoSource) {// 不同资源文件
                        replacePlaySource(videoSource);
                    } else if (videoSource instanceof MixtureVideoSource && lastMixVideoSorce != videoSource) {// 同一资源，重建解码器
                        // Same source but it was not the last to get a decoder: the previous
                        // decoder is deleted and one is built on this source.
                        if (lastMixVideoSorce != null) {
                            lastMixVideoSorce.delVideoCodec();
                        }
                        lastMixVideoSorce = (MixtureVideoSource) nowVideoSource;// 添加新的解码
                        ((MixtureVideoSource) nowVideoSource).buildDecoder(surfaceTexture, textureID);
                    }

                    // From here adjustFrameNumber is part-local and is passed to seek below.
                    adjustFrameNumber = cutFrameNumber;
                    if (changePartListener != null) {
                        changePartListener.onChange(pi != 0 ? videoProject.getVideoPart(pi - 1) : null, nowVideoPart);
                    }
                    break;
                } else {
                    passedFrames += vPart.getFrameLength();
                    baseTime += vPart.getLengthInTime();
                }
            }
            // When no part matches, the index falls back to 0 while nowVideoPart keeps its old
            // value and adjustFrameNumber stays project-wide.
            if (pi >= videoProject.getVideoPartSize()) {// 没有找到对应的part
                pi = 0;
            }

            // 视频播放
            changeVideoPartData();

            // Part-local seek followed by a reset of adjustFrameNumber.
            seek(adjustFrameNumber);// 修正帧数
            adjustFrameNumber = 0;

            // Both clocks are rebuilt from the frame counter and baseTime, so video and audio
            // restart at the new position.
            reSetNowTime(curFrameNumber * frameWaitTime + baseTime);// 重置整体时间
            sleepFunc(rate);

            // The caller uses this as the new part loop index.
            return pi;
        }

    }

    private class AudioThread extends BaseThread {
        /**
         * Queue guarded by synchronizing on itself in size, poll, offer and write.
         */
        private Queue<Buffer> buffers = new LinkedList<Buffer>();// 缓冲队列
        private VideoPart playPart;// 正在播放的
        private AudioDevice audioDevice;// 音频播放器
        private VideoSource lastPlayVideoSource;// 判断播放的是不是同数据源

        public AudioThread() {
        }

        /**
         * Replaces the audio device; createPlayThread calls it before the thread starts.
         */
        public void initTrack(int sampleR, int coding) {
            audioDevice = new AudioDevice(sampleR, coding);
        }

        public AudioDevice getAudioDevice() {
            return audioDevice;
        }

        @Override
        public void run() {
            super.run();
            // Waits one frame before the first pass, letting the video thread set nowTime first.
            sleepFunc(rate);
            long lastTime = -1;
            long now = lastTime;
            while (run) {
                if (play) {
                    // Work runs only when the rounded nowTime has changed since the last pass;
                    // otherwise the thread sleeps 10 ms.
                    now = Math.round(nowTime);
                    if (lastTime != now) {
                        // On a part change the audio clock jumps to the video time, so writing
                        // starts from there.
                        if (playPart != nowVideoPart) {
                            playPart = nowVideoPart;
                            nowAudioTime = now;
                        }
                        if (playPart != null) {
                            VideoSource mediaCodecVideoSource = playPart.getVideoSource();

                            // Set difference against the source's current mixes: each active audio
                            // part's source is removed from the clone if already mixed or added if
                            // new, so the clone ends up holding only mixes to drop.
                            List<AudioSource> cloneMixList = mediaCodecVideoSource.getCloneMixAudios();// 准备去除无用的mix

                            for (int i = 0; i < videoProject.getAudioPartSize(); i++) {// 同步当前时间内的混音音频
                                AudioPart audioPart = videoProject.getAudioPart(i);
                                if (audioPart != null && audioPart.contains(now)) {
                                    audioPart.syncAudioVolume();
                                    audioPart.syncAudioSpeed();
                                    audioPart.syncFadeTime();
                                    audioPart.syncMainMaxAudio(playPart);
                                    AudioSource audioSource = audioPart.getAudioSource();
                                    if (cloneMixList.contains(audioSource)) {
                                        cloneMixList.remove(audioSource);
                                    } else {
                                        mediaCodecVideoSource.addMixAudioSource(audioSource);
                                    }
                                }
                            }
                            for (AudioSource audioSource : cloneMixList) {// 移除不再使用的混音
                                mediaCodecVideoSource.delMixAudioSource(audioSource);
                            }
                            // The part's own audio settings are synced after the mix list changes,
                            // then the source applies the mix.
                            playPart.syncAudioVolume();  // VideoSource的PartAudio的同步
                            playPart.syncAudioSpeed();
                            playPart.syncFadeTime();
                            mediaCodecVideoSource.syncMixAudio();

                            for (int i = 0; i < videoProject.getAudioPartSize(); i++) {// 混音音频seek
                                AudioPart audioPart = videoProject.getAudioPart(i);
                                // A mix part that seeks sets the audio clock only when the video
                                // source has no audio of its own.
                                if (audioPart != null && audioPart.contains(now) && audioPart.seekAudioByTime(now)) {
                                    if (mediaCodecVideoSource.isNoneAudio()) {
                                        nowAudioTime = now;
                                    }
                                }
                            }

                            // If the part says a seek is needed, the thread waits 100 ms and reads
                            // nowTime again, so the seek uses a fresher time.
                            if (playPart.testSeekAudioByTime(now)) {
                                try {
                                    Thread.sleep(100);// 等待后重新取当前时间
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                now = Math.round(nowTime);
                            }

                            if (playPart.seekAudioByTime(now)) {
                                nowAudioTime = now;
                            }

                            // A new source restarts its sample-read timing; the same happens when
                            // the part reports changed audio state after rebuilding its filters.
                            if (mediaCodecVideoSource != lastPlayVideoSource) {// 播放源替换
                                mediaCodecVideoSource.resetSysReadSamplesTime();
                            }
                            lastPlayVideoSource = mediaCodecVideoSource;
                            if (playPart.checkAudioStatusChanges()) {// 音频播放源变化
                                playPart.configureAudioFilters();
                                mediaCodecVideoSource.resetSysReadSamplesTime();
                            }

                            try {
                                int readDelay = 0;
                                // Writes until the audio clock is more than 100 ms ahead of the
                                // video. Example: now 2000 writes batches until nowAudioTime
                                // passes 2100.
                                while (play && nowAudioTime <= now + 100) {// 用audio的时间来控制正向播放

                                    double writeAudioTime = writeSamples(mediaCodecVideoSource);
                                    nowAudioTime += writeAudioTime;
                                    // An empty batch ends writing at normal speed; above speed 1,
                                    // empty reads are retried and writing stops on the eleventh.
                                    if (writeAudioTime == 0 && (!(mediaCodecVideoSource.getAudioSpeed() > 1) || ++readDelay > 10)) {// 读不到数据时退出，加速播放时允许重试
                                        break;
                                    }
                                }
                                Thread.sleep(10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Recorded after the work so the same rounded time is not handled twice.
                        lastTime = now;

                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    sleepFunc(rate);
                }
            }
        }

        private double writeSamples(AudioReadSampleInterface videoSource) {// 添加到播放器
            double writeTime = 0;
            do {
                // Reads chunks of 1024 from the source FIFO until none is returned or the FIFO
                // flag is 3, 1 or -1.
                byte chunk[] = videoSource.readSampleFromFifo(1024);
                if (chunk == null)
                    break;
                audioDevice.writeSamples(chunk);
                int fcount = videoSource.getReadFifoSampleSize();
                // Each chunk adds fcount * 1000 / sampleRate ms. Example: 1024 at 44100 Hz adds
                // about 23.2 ms; a count below 1 adds nothing.
                writeTime += (fcount >= 1 ? fcount * (1000000d / videoSource.getSampleRate()) / 1000d : 0);

                int flag = videoSource.getReadSampleFifoFlag();
                if (flag == 3 || flag == 1 || flag == -1) {
                    break;
                }
            } while (true);
            return writeTime;
        }


        public int size() {
            synchronized (buffers) {
                return buffers.size();
            }
        }

        public Buffer poll() {
            synchronized (buffers) {
                return buffers.poll();
            }
        }

        public void offer(Buffer e) {
            synchronized (buffers) {
                buffers.offer(e);
            }
        }

        public void write(Buffer buffer[]) {
            synchronized (buffers) {
                for (int i = 0; i < buffer.length; i++) {

                    // Each element must be a FloatBuffer; it is rewound and its whole capacity
                    // copied into a new array, so the queued copy does not share the caller's
                    // buffer.
                    FloatBuffer tempBuffer = ((FloatBuffer) buffer[i]);
                    ((Buffer) tempBuffer).rewind();
                    float[] tempArrays = new float[tempBuffer.capacity()];
                    tempBuffer.get(tempArrays);
                    offer(FloatBuffer.wrap(tempArrays));
                }
            }
        }

        @Override
        public void stopRun() {
            super.stopRun();
            // Releases the audio device after the flag is cleared; stop() reaches this, while the
            // end of the video loop sets the flag only.
            if (audioDevice != null) {
                audioDevice.release();
            }
        }

    }

}
