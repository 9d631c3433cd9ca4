/*
 * Opens a video with VideoGrabber, records its frame rate, size, rotation and length, and runs one
 * background decode thread that fills a shared three-plane YUV buffer. A YUV420 texture reads that
 * buffer through a callback. onSeekByTime and onReadFrame only make sure the thread is running.
 * The thread compares the decoded frame's PTS with the current target time: it sleeps when ahead,
 * decodes when behind, and repositions the grabber for backward seeks or large forward jumps.
 * waitAt/unWaitAt pause frame delivery. When its loop ends, the thread releases the grabber,
 * buffer and texture itself; onDestroy releases directly only if no thread exists.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.YUV420Texture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.YUV420TextureVir;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;

import mobi.alriro.ffplayerlib.core.VideoGrabber;

/**
 * ffmpeg处理
 */
public class FFVideoSource extends TextureSource {
    private DecodeThread decodeThread;
    private VideoGrabber mVideoGrabber;
    private byte[][] yuvArray; //yuv
    protected boolean isBackSeek;
    /**
     * Once set, startDecodeThread returns at once on every later call; nothing in this class
     * clears it.
     */
    private boolean isStartThread;
    private long playPTS = 0;
    /**
     * -1 means unset; testKeyframeInterval then falls back to a 10000 ms threshold.
     */
    private long keyFrameInterval = -1;

    protected FFVideoSource() {

    }

    @Override
    protected void onDataSource(MediaPath mediaPath) {
        // Stops and releases any grabber from an earlier path before opening the new one.
        if (mVideoGrabber != null) {
            mVideoGrabber.stop();
            mVideoGrabber.release();
            mVideoGrabber = null;
        }
        VideoGrabber grabber = new VideoGrabber(mediaPath.getPath());
        grabber.start();
        double frameRate = grabber.getFrameRate();
        this.frameRate = (float) frameRate;
        // Frame duration in milliseconds, e.g. 25 fps gives 40 ms; the decode thread uses it for
        // all of its timing thresholds.
        waitTime = 1000.0 / frameRate;

        int frameWidth = grabber.getImageWidth();
        int frameHeight = grabber.getImageHeight();
        frameCount = grabber.getLengthInFrames();
        totalTime = grabber.getLengthInTime() / 1000L;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.rotate = grabber.getVideoRotate();
        // A 90 or 270 degree rotation swaps the displayed axes, so 1920x1080 rotated 90 gives
        // 1080/1920 = 0.5625.
        if (getRotate() != 0 && getRotate() != 180) {
            this.whScale = (float) frameHeight / (float) frameWidth;
        } else {
            this.whScale = (float) frameWidth / (float) frameHeight;
        }
        // -1 marks that no frame has been decoded yet.
        playPTS = -1;
        setSeekTimePrecision(-1);
        mVideoGrabber = grabber;
    }

    /**
     * 拖动时间
     *
     * @param targetTime 目标时间
     */
    @Override
    protected long onSeekByTime(SyncTimestamp targetTime) {
        startDecodeThread();
        // A target earlier than the current play time sets isBackSeek, which makes testSeekStart
        // reposition the grabber on its next check.
        isBackSeek = playTime > targetTime.getTimestamp();
        if (decodeThread != null) {
            // Sets isUseSeek so the thread's idle wait loop breaks and reacts to the new target.
            decodeThread.seek();
        }
        return targetTime.getTimestamp();
    }


    @Override
    protected long onReadFrame(SyncTimestamp targetTime) {
        //连续读帧
        startDecodeThread();
        return targetTime.getTimestamp();
    }

    /**
     * Synchronized so that concurrent seek and read calls start at most one decode thread.
     */
    protected synchronized void startDecodeThread() {
        if (isStartThread) {
            return;
        }
        isStartThread = true;
        if (isDestroy() || isDecodingFail()) {
            return;
        }
        if (decodeThread == null) {
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }

    protected void createYUVArray() {
        byte[][] tmpYUVArray = new byte[3][];
        if (mVideoGrabber != null) {
            try {
                // The Y plane is stride times height, and each chroma plane is a quarter of that
                // for 4:2:0, e.g. 1920*1080 = 2073600 and 518400 bytes each.
                int len = mVideoGrabber.getLineSizeWidth() * mVideoGrabber.getImageHeight();
                if (len > 0) {
                    tmpYUVArray[0] = new byte[len];
                    tmpYUVArray[1] = new byte[Math.round(len / 4f)];
                    tmpYUVArray[2] = new byte[Math.round(len / 4f)];
                    // Assigned only when len is positive, so the decode loop retries the
                    // allocation while yuvArray stays null.
                    yuvArray = tmpYUVArray;
                }
            } catch (Exception e) {
                e.printStackTrace();
                yuvArray = null;
            }
        }
    }


    /**
     * yuv拷贝
     */
    @Override
    public void readFrame(long time, byte[][] buff) {
        // Positions the grabber at time before reading, and only reads when all three planes are
        // allocated.
        if (mVideoGrabber != null && buff != null && buff[0] != null && buff[1] != null && buff[2] != null) {
            mVideoGrabber.setTimestamp(time);
            mVideoGrabber.readFrameYUV(buff);
        }
    }

    @Override
    public void readFrame(long time, byte[] buff) {
        if (mVideoGrabber != null) {
            //rgba
            mVideoGrabber.setTimestamp(time);
            mVideoGrabber.readFrameToArray(buff);
        }
    }

    @Override
    public int getLineSize() {
        if (mVideoGrabber != null) {
            return mVideoGrabber.getLineSizeWidth();
        }
        return getFrameWidth();
    }

    @Override
    protected YUV420Texture createGLTexture() {
        // Uses the grabber's padded line size as the texture stride, falling back to frameWidth
        // before a grabber exists.
        int linesize = frameWidth;
        if (mVideoGrabber != null) {
            linesize = mVideoGrabber.getLineSizeWidth();
        }
        YUV420TextureVir virtual = new YUV420TextureVir(linesize, frameWidth, frameHeight);
        // The callback returns whatever yuvArray currently holds, so the texture shows the buffer
        // the decode thread last filled, or null after release.
        virtual.setCallBack(() -> yuvArray);
        return virtual;
    }

    @Override
    public YUV420Texture getGlTexture() {
        return (YUV420Texture) super.getGlTexture();
    }


    public void setKeyFrameInterval(long interval) {
        keyFrameInterval = interval;
    }

    /**
     * 暂停拖动读取帧
     */
    public void waitAt() {
        if (decodeThread != null) {
            decodeThread.waitAt();
        }
    }

    /**
     * 恢复拖动读取帧
     */
    public void unWaitAt() {
        if (decodeThread != null) {
            decodeThread.unWaitAt();
        }
    }


    /**
     * 拖动图像线程
     */
    private class DecodeThread extends Thread {
        /**
         * True after a reposition, until the decoded PTS comes within two frame durations of the
         * target.
         */
        boolean isSeeking;
        boolean isRun = true;
        long lastTargetTime;
        /**
         * Target time of the last reposition, so the same target never triggers a second seek.
         */
        long lastSeekTime = -1;
        private boolean isWaitAt;
        /**
         * Set by seek() to break the thread out of its idle wait.
         */
        private boolean isUseSeek;
        private long lastPlayTargetTime;

        @Override
        public void run() {
            // Before the loop it decodes and shows the frame at the current target, so a picture
            // appears before playback advances.
            if (yuvArray == null) {
                createYUVArray();
            }
            if (mVideoGrabber != null) {
                mVideoGrabber.setTimestamp(getTTimestamp());
                advance();
                playPTS = mVideoGrabber.getPlayPTS();
                //显示首帧画面
                playFrame();
            }

            while (checkRun()) {
                if (yuvArray == null) {
                    createYUVArray();
                }
                //检查查寻数据
                checkSeekStart();
                if (!checkRun()) {
                    break;
                }
                playPTS = mVideoGrabber.getPlayPTS();
                // The grabber reports -2 at end of file; EOS is set but the loop keeps running.
                if (playPTS == -2) {
                    //文件尾
                    setEos(true);
                }
                //检查暂停拖动
                while (isWaitAt && checkRun() && playPTS > 0 && !isExport()) {
                    sleepFunc(30);
                }
                if (!checkRun()) {
                    break;
                }
                //请求显示
                playFrame();
                if (!checkRun()) {
                    break;
                }
                //查寻结束
                checkSeekFinish();

                if (isSeeking) {
                    //查寻中读取下一帧继续拖动
                    advance();
                } else {
                    //平时状态时按照播放时间为基础进行播放
                    while (checkRun()) {
                        long tTimestamp = getTTimestamp();

                        //解码进度快于播放进度
                        if (playPTS > tTimestamp + (waitTime / 2f)) {
                            //当前帧已显示，等待播放时间
                            if (playPTS < 0 || playPTS == getGlTexture().getUTimestamp()) {
                                lastTargetTime = getTTimestamp();
                                sleepFunc();
                                if (isUseSeek) {
                                    isUseSeek = false;
                                    break;
                                }
                                // While idling, a target that now needs a reposition ends the wait
                                // so the next pass runs checkSeekStart.
                                if (testSeekStart(tTimestamp)) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!checkRun()) {
                        break;
                    }
                    //解码进度慢与播放进度，需要继续解码
                    advance();
                }
            }

            //关闭资源
            delVideoCodec();
        }

        /**
         * Returns false for a target already sought to, true for any backward seek, and otherwise
         * applies the distance test.
         */
        boolean testSeekStart(long targetTime) {
            if (lastSeekTime == targetTime) {
                //已经完成过一次查寻
                return false;
            }

            if (isBackSeek) {
                //往回拖动
                return true;
            }
            return testKeyframeInterval(targetTime);
        }


        //测试关键帧间隔是否超出设置
        boolean testKeyframeInterval(long targetTime) {
            long keyInterval = keyFrameInterval;
            // With keyFrameInterval -1 and waitTime 40, the threshold becomes 10000, so forward
            // gaps up to 10 s are decoded frame by frame instead of repositioned.
            if (keyInterval <= waitTime) {
                keyInterval = 10000L; //10s
            }
            return Math.abs(playPTS - targetTime) > keyInterval;
        }

        void checkSeekStart() {
            long tTimestamp = getTTimestamp();
            if (testSeekStart(tTimestamp)) {
                if (!checkRun()) {
                    return;
                }
                // Records the target, repositions the grabber and clears the pending backward
                // flag.
                lastSeekTime = tTimestamp;
                mVideoGrabber.setTimestamp(tTimestamp);
                isSeeking = true;
                isUseSeek = false;
                isBackSeek = false;
            }
        }

        void checkSeekFinish() {
            if (isSeeking) {
                // With waitTime 40, seeking ends once |playPTS - target| <= 80.
                isSeeking = Math.abs(playPTS - getTTimestamp()) > waitTime * 2;
            }
        }

        void playFrame() {
            //显示出来
            pushFrame();
            lastPlayTargetTime = getTTimestamp();
        }

        void pushFrame() {
            //显示出来
            getGlTexture().setUTimestamp(playPTS);
            // During preload the texture timestamp is updated but no render is requested.
            if (isVideoPreload()) {
                return;
            }
            if (renderRequest != null) {
                renderRequest.renderFrame();
            }
        }

        void seek() {
            // Clears a pause so frames flow to the new position.
            if (isWaitAt()) {
                unWaitAt();
            }
            isUseSeek = true;
        }


        void sleepFunc() {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        void sleepFunc(long time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * 获取目标时间
         */
        long getTTimestamp() {
            return getTargetTime().getTimestamp();
        }


        boolean isExport() {
            return getTargetTime().isExport();
        }

        boolean isVideoPreload() {
            return getTargetTime().isVideoPreload();
        }


        void advance() {
            if (mVideoGrabber != null) {
                if (yuvArray != null && yuvArray[0] != null && yuvArray[1] != null && yuvArray[2] != null) {
                    mVideoGrabber.readFrameYUV(yuvArray);
                }
            }
        }

        /**
         * Turns false once the source is destroyed or release() has nulled the grabber, which ends
         * every loop in run().
         */
        boolean checkRun() {
            return isRun && !isDestroy() && mVideoGrabber != null;
        }

        void waitAt() {
            isWaitAt = true;
        }

        void unWaitAt() {
            isWaitAt = false;
        }

        public boolean isWaitAt() {
            return isWaitAt;
        }

        /**
         * Releases the grabber and buffer first, then resets the times, frees the GL texture and
         * marks end of stream.
         */
        public void delVideoCodec() {
            isWaitAt = false;
            release();
            playPTS = -1;
            playTime = -1;
            releaseGLTexture();
            setEos(true);
        }
    }

    @Override
    protected void onDestroy() {
        // If a thread exists, its checkRun sees isDestroy and delVideoCodec releases on that
        // thread.
        if (decodeThread == null) {
            release();
        }
    }

    private void release() {
        playPTS = -1;
        // The fields are cleared before the grabber stops, so checkRun fails and the texture
        // callback returns null from that point.
        VideoGrabber grabber = mVideoGrabber;
        yuvArray = null;
        mVideoGrabber = null;
        if (getGlTexture() != null) {
            getGlTexture().setUTimestamp(-1);
        }
        if (grabber != null) {
            grabber.stop();
            grabber.release();
        }
    }


}
