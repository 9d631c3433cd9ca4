/*
 * Plays a slideshow project frame by frame on a render thread and hands each picture's Y, U and V
 * planes to the registered observers, while a second thread streams music samples to an audio
 * device. iniData must run before play, pause or stop do anything; it takes the first picture
 * part, derives the frame timing and creates both threads. Control methods such as
 * setPlayFrameNumber and setPreviewFrameNumber only set flags, which the render loop reads on its
 * next pass. The render loop writes nowTime, and the audio thread reads it in syncMusic to pick
 * and seek the audio part. Listener callbacks are posted through a Handler bound to the looper of
 * the thread that built the player.
 */
package mobi.alriro.ffplayerlib.player;

import android.os.Handler;
import android.os.Process;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.Player;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.PicPart;

public class SlideshowPlayer extends Player {
    private VideoProject videoProject;
    private List<VideoPlayObserver> videoObservers;
    private VideoPlayListener playListener;
    private boolean isAdjustSeek;
    private boolean isAudioAdjustSeek;
    private int adjustFrameNumber;
    private PicPart nowPicPart;
    private AudioPart nowAudioPart;

    private boolean isBackAndPause;
    private int backAndPauseNumber;

    private boolean hasInit = false;

    /**
     * Project time in ms at which the current loop of looped music began; syncMusic uses it to
     * tell when to rewind.
     */
    private long playAudioTime;

    /**
     * Handler() binds to the constructing thread's looper, so every listener callback runs on that
     * thread, not on the render thread.
     */
    private Handler handler = new Handler();

    private double frameWaitTime;

    private double baseTime;
    private double nowTime;

    private float frameRate;
    private int picWidth;
    private int picHeight;
    private int sampleRate;
    private int audioChannels;

    private PlayerThread mPlayerThread;
    private AudioThread audioThread;

    private ChangePicSizeListener changePicSizeListener;

    /**
     * Needs at least one picture part, because index 0 is read to seed the size and the
     * previous-part comparison in changePicPart.
     */
    public void iniData() {
        nowPicPart = videoProject.getPicPart(0);
        picWidth = nowPicPart.getImageWidth();
        picHeight = nowPicPart.getImageHeight();

        frameWaitTime = videoProject.getFrameWaitTime();
        // Example: a frame wait of 40 ms gives a frame rate of 25, and rate (the loop's sleep
        // step) becomes 40.
        frameRate = Math.round(1000 / frameWaitTime);
        rate = Math.round(frameWaitTime);

        createPlayThread();
        hasInit = true;
        if (isAutoPlay()) {
            play();
        }

    }

    public void addPlayObserver(VideoPlayObserver videoObserver) {
        videoObservers.add(videoObserver);
    }

    /**
     * The observer list is kept as the same reference, so addPlayObserver adds to the caller's
     * list.
     */
    public SlideshowPlayer(VideoProject videoProject, List<VideoPlayObserver> videoObservers) {
        this.videoProject = videoProject;
        this.videoObservers = videoObservers;
        frameWaitTime = videoProject.getFrameWaitTime();
    }

    /**
     * stopRun only clears a flag, so an old thread ends on its next loop check while the new pair
     * replaces it. Threads are created here but not started; play starts them.
     */
    private void createPlayThread() {
        if (mPlayerThread != null) {
            mPlayerThread.stopRun();
            mPlayerThread = null;
        }
        if (audioThread != null) {
            audioThread.stopRun();
            audioThread = null;
        }
        mPlayerThread = new PlayerThread();
        mPlayerThread.setPriority(Thread.MAX_PRIORITY);
        audioThread = new AudioThread();
        // The audio track is always opened at 44100 Hz with 2 channels.
        sampleRate = 44100;
        if (audioChannels == -1)
            audioChannels = 1;
        audioThread.initTrack(sampleRate, 2);

    }

    public interface ChangePicSizeListener {
        public void onChange(PicPart picPart);
    }

    /**
     * Returns the frame counter for the whole project, as advanced by the render loop.
     */
    public int getNowPartFrameNumber() {
        return curFrameNumber;
    }

    /**
     * In preview mode the render loop redraws previewFrameNumber instead of advancing. play clears
     * the mode.
     */
    private boolean isPreview;
    private int previewFrameNumber;


    @Override
    public void destroy() {

    }

    private class PlayerThread extends BaseThread {

        private PlayerThread() {
            super();
        }

        @Override
        public void run() {
            // Raises this thread to display priority so frame pacing is less disturbed by other
            // work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            // BaseThread.run sets the run flag that the loop below and play test.
            super.run();
            if (videoProject == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null)
                        playListener.start();
                }
            });
            // A thread can be started only once, so the audio thread is started only if it is not
            // yet running, and a failed start is logged.
            if (audioThread != null && !audioThread.isRun()) {
                try {
                    audioThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            curFrameNumber = 0;
            realTime = System.currentTimeMillis();
            curFrameNumber = 0;
            while (run && curFrameNumber < videoProject.getLengthInFrames()) {
                // Example: at frame 10 with a 40 ms frame wait, nowTime is 400 ms, which selects
                // the picture part shown at that time.
                nowTime = baseTime + curFrameNumber * frameWaitTime;
                int picPos = videoProject.getCurPicPos((long) nowTime);
                PicPart picPart = videoProject.getPicPart(picPos);
                changePicPart(picPart);

                // Preview pass: draws the requested frame without advancing. It also queues that
                // frame as a pending seek, so playback resumes from it once play clears preview
                // mode.
                if (isPreview) {
                    // Read once so that the seek target, counter and drawn frame all agree even if
                    // setPreviewFrameNumber changes the field meanwhile.
                    int previewFrameNumber = SlideshowPlayer.this.previewFrameNumber;
                    isAdjustSeek = true;
                    adjustFrameNumber = previewFrameNumber;
                    baseTime = 0;
                    curFrameNumber = previewFrameNumber;

                    //更新nowTime
                    nowTime = baseTime + curFrameNumber * frameWaitTime;
                    picPos = videoProject.getCurPicPos((long) nowTime);
                    picPart = videoProject.getPicPart(picPos);
                    changePicPart(picPart);
                    drawPicImage();

                    if (playListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Reads the shared nowTime when the post runs, which may be later
                                // than the frame that posted it.
                                double nowTime = SlideshowPlayer.this.nowTime;
                                if (nowTime <= videoProject.getLengthInTime()) {

                                    String videoTimeStr = videoProject.msConvertedMin(nowTime);
                                    playListener.playTime(Math.round(nowTime), videoTimeStr);
                                }


                            }
                        });
                    }
                    sleepFunc(rate);
                    continue;
                }
                // While paused, the drift baseline is reset on every pass; otherwise the paused
                // time would count as lag and playback would then run without sleeping to catch
                // up.
                if (!play) {
                    sleepFunc(rate);
                    realTime = System.currentTimeMillis();
                    theoreticalTime = 0;
                    continue;
                }
                // Applies a pending seek here on the render thread and resets the timing baseline;
                // the next pass recomputes nowTime from the frame counter.
                if (isAdjustSeek) {
                    isAdjustSeek = false;
                    baseTime = 0;
                    seek(adjustFrameNumber);
                    adjustFrameNumber = 0;
                    sleepFunc(rate);
                    continue;
                }
                long frameStartTime = System.currentTimeMillis();
                if (!play) {
                    continue;
                }

                //更新画面
                drawPicImage();
                // One-shot pause: the first drawn frame numbered 6 to 12 while the flag is set
                // pauses playback and clears the flag.
                if (6 <= curFrameNumber && curFrameNumber <= 12 && isPlayedStartPause) {
                    isPlayedStartPause = false;
                    pause();
                }


                // Progress is in thousandths of the total length, e.g. 400 ms of 10000 ms gives
                // 40. It is skipped while a seek is pending so the UI does not show a stale time.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdjustSeek) {
                            if (playListener != null) {
                                double nowTime = SlideshowPlayer.this.nowTime;
                                playListener.playProgress((int) ((nowTime / videoProject.getLengthInTime()) * 1000));
                                String videoTimeStr = videoProject.msConvertedMin(nowTime);
                                playListener.playTime(Math.round(nowTime), videoTimeStr);
                            }
                        }
                    }
                });
                curFrameNumber++;
                // Frame budget minus the time this frame took, e.g. rate 40 with 15 ms of work
                // leaves 25.
                long sleepTime = rate - System.currentTimeMillis() + frameStartTime;

                if (sleepTime < 0) {
                    sleepTime = 0;
                }

                // Drift correction against the ideal schedule. If behind by up to one frame, sleep
                // that much less. If behind by more, don't sleep. If ahead, sleep longer. Example:
                // 400 ms ideal, 410 ms real, sleepTime 25 gives 15.
                theoreticalTime += frameWaitTime;
                long runTime = System.currentTimeMillis() - realTime;
                long wait = runTime - (long) theoreticalTime;
                if (wait > 0 && wait <= frameWaitTime) {
                    //当误差在一个时间单位内,需要减少误差数量
                    sleepTime -= wait;
                    if (sleepTime < 0) sleepTime = 0;

                } else if (wait > frameWaitTime) {
                    sleepTime = 0;
                } else {
                    if (wait < 0)
                        sleepTime += Math.abs(wait);

                }
                if (sleepTime != 0)
                    sleepFunc(sleepTime);
                // After playBackAndPause the counter starts at 5 and drops once per drawn frame,
                // so the pause comes after the sixth frame.
                if (isBackAndPause) {
                    backAndPauseNumber--;
                    if (backAndPauseNumber < 0) {
                        isBackAndPause = false;
                        pause();
                    }

                }

            }

            // Reached when stopped or after the last frame; the listener is told, and both loops
            // are flagged to exit.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.stop();

                    }

                }
            });

            run = false;
            if (audioThread != null) {
                audioThread.run = false;
            }
        }

        /**
         * Wall-clock start and accumulated ideal time for drift correction. seek, seekPlay and
         * play reset them from other threads.
         */
        private long realTime = 0;
        private double theoreticalTime = 0;
    }

    private boolean isPlayedStartPause = false;

    public void setPlayedStartPause(boolean playedStartPause) {
        isPlayedStartPause = playedStartPause;
    }

    /**
     * Releases the previous part only when the part really changes. If size, flip, mirror or
     * rotation differ, it notifies the size listener and updates the reported width and height.
     */
    private void changePicPart(PicPart picPart) {
        PicPart oldPicPart = nowPicPart;
        if (oldPicPart != picPart) {
            oldPicPart.release();
        }
        nowPicPart = picPart;
        int w = oldPicPart.getImageWidth();
        int h = oldPicPart.getImageHeight();
        boolean oFlip = oldPicPart.isFlip();
        boolean oMirror = oldPicPart.isMirror();
        int oRotation = oldPicPart.getRotate();
        int w2 = nowPicPart.getImageWidth();
        int h2 = nowPicPart.getImageHeight();
        boolean flip = nowPicPart.isFlip();
        boolean mirror = nowPicPart.isMirror();
        int rotation = nowPicPart.getRotate();
        if (w != w2 || h != h2 || oFlip != flip || oMirror != mirror || oRotation != rotation) {
            if (changePicSizeListener != null)
                changePicSizeListener.onChange(nowPicPart);
            picWidth = w2;
            picHeight = h2;
        }
    }

    /**
     * Splits a planar buffer into a full-size Y plane followed by quarter-size U and V planes,
     * copies each and wraps them for the observers.
     */
    private void drawPicImage() {
        if (videoObservers == null) return;
        byte[] yuvImage = nowPicPart.getYuvImage();
        int width = nowPicPart.getImageWidth();
        int height = nowPicPart.getImageHeight();
        if(yuvImage == null ){return;}
        // Example: 640x480 needs 307200 Y bytes plus 76800 each for U and V, 460800 in all; a
        // shorter buffer is skipped rather than copied out of range.
        if(yuvImage.length < (width * height * 3 / 2)){return;}


        byte[] ydata;
        byte[] udata;
        byte[] vdata;
        // Holds the array's monitor while copying and notifying the observers.
        synchronized (yuvImage) {
            int ySize = width * height;
            int uvSize = (int) (ySize / 4.0f);
            ydata = Arrays.copyOfRange(yuvImage, 0, ySize);
            udata = Arrays.copyOfRange(yuvImage, ySize, ySize + uvSize);
            vdata = Arrays.copyOfRange(yuvImage, ySize + uvSize, ySize + uvSize * 2);

            byte[][] yuvSource  = new byte[3][];
            yuvSource[0] = ydata;
            yuvSource[1] = udata;
            yuvSource[2] = vdata;

            ByteBuffer[] buffers = new ByteBuffer[3];
            buffers[0] = ByteBuffer.wrap(yuvSource[0]);
            buffers[1] = ByteBuffer.wrap(yuvSource[1]);
            buffers[2] = ByteBuffer.wrap(yuvSource[2]);

            for (VideoPlayObserver observer : videoObservers) {
                // Width is passed as the two stride arguments and height as the last.
                observer.updateFrameToYUV(buffers, width, width, height);

            }
        }
    }

    /**
     * Audio loop: idles while paused or muted. Otherwise it lets syncMusic choose and seek the
     * part for the current video time, reads one chunk from that part's source and writes it to
     * the device.
     */
    private class AudioThread extends BaseThread {
        private Queue<Buffer> buffers = new LinkedList<Buffer>();

        private AudioDevice audioDevice;

        public AudioThread() {
            super();
        }

        public void initTrack(int audioSampleRate, int audioChannels) {
            audioDevice = new AudioDevice(audioSampleRate, audioChannels);
        }

        public AudioDevice getAudioDevice() {
            return audioDevice;
        }


        @Override
        public void run() {
            super.run();
            // Waits one frame interval before the first read, giving the render thread time to set
            // nowTime.
            sleepFunc(rate);
            while (run) {
                if (!play || !isPlayMusic)//如果暂停，则暂停线程
                {
                    sleepFunc(rate);
                    continue;
                }
                if (!play) {
                    continue;
                }

                syncMusic();

                if (nowAudioPart != null) {
                    try {
                        byte[] audio = null;

                        audio = nowAudioPart.getAudioSource().readSample();

                        if (audio != null) {
                            audioDevice.writeSamples(audio);
                        }
                        sleepFunc(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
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

        public void offer(Buffer buffer) {
            synchronized (buffers) {
                buffers.offer(buffer);
            }
        }

        /**
         * Copies each float buffer's full capacity, read from position 0 after rewind, so later
         * reuse of the source buffers cannot change what is queued. A buffer that is not a
         * FloatBuffer throws ClassCastException.
         */
        public void write(Buffer[] bufs) {
            synchronized (buffers) {
                for (int j = 0; j < bufs.length; j++) {
                    FloatBuffer floatBuffer = (FloatBuffer) bufs[j];
                    floatBuffer.rewind();
                    float float_arr[] = new float[floatBuffer.capacity()];
                    floatBuffer.get(float_arr);
                    FloatBuffer copy = FloatBuffer.wrap(float_arr);
                    offer(copy);
                }

            }
        }

        @Override
        public void stopRun() {
            // Also releases the audio device, unlike the end of the render loop, which only clears
            // the flag.
            super.stopRun();
            if (audioDevice != null) audioDevice.release();
        }
    }

    /**
     * Without looping, finds the music part covering nowTime and walks its audio parts, summing
     * their lengths until the offset falls inside one. Example: parts of 3000 and 5000 ms starting
     * at 1000, nowTime 5000: offset 4000 passes 3000 and lands in the second, so the seek goes to
     * its start plus 1000. It seeks only when the part changes or a seek is pending.
     */
    public void syncMusic() {
        if (videoProject.getMusicPartList() == null) return;
        boolean isMusicPart = false;
        long nowTimeLong = Math.round(nowTime);
        if(!videoProject.isLoopMusic()) {
            for (AddMusicPart part : videoProject.getMusicPartList()) {
                if (part.contains(nowTimeLong)) {
                    long cpStart = nowTimeLong - part.getStartTime();
                    long cpEnd = 0;
                    for (AudioPart audioPart : part.getAudioPartList()) {
                        cpEnd += audioPart.getLengthInTime();
                        if (cpStart <= cpEnd) {
                            if (isAudioAdjustSeek || nowAudioPart != audioPart) {
                                nowAudioPart = audioPart;
                                double spareTime = cpEnd - nowAudioPart.getLengthInTime();
                                long frameTime = nowAudioPart.getStartTime() + Math.round(cpStart - spareTime);
                                nowAudioPart.getAudioSource().seekTime(frameTime);

                                isAudioAdjustSeek = false;
                            }
                            isMusicPart = true;
                            break;
                        }
                    }
                }
            }
        } else {
            AddMusicPart musicPart = videoProject.getMusicPart(0);
            if(musicPart != null) {
                isMusicPart = true;
                AudioPart audioPart = musicPart.getAudioPart();
                if(isAudioAdjustSeek || audioPart != nowAudioPart) {
                    nowAudioPart = audioPart;
                    //循环播放时,取当前时间在本次循环中的位置
                    double length = nowAudioPart.getLengthInTime();
                    long startTime = nowAudioPart.getStartTime();
                    // Offset inside the current loop cycle: with length 30000 and nowTime 70000,
                    // cpStart is 10000 and playAudioTime becomes 60000.
                    long cpStart = (int) (nowTimeLong - ((int) (nowTimeLong / length)) * (long) length);
                    long frameTime = startTime + cpStart;
                    nowAudioPart.getAudioSource().seekTime(frameTime);
                    playAudioTime = nowTimeLong - cpStart;
                    isAudioAdjustSeek = false;
                }
            }
            if(nowAudioPart != null) {
                //快到结尾时回到音频开头
                if(nowTimeLong - playAudioTime > nowAudioPart.getLengthInTime() - 200) {
                    nowAudioPart.getAudioSource().seekTime(nowAudioPart.getStartTime());
                    playAudioTime = nowTimeLong;

                }

            }
        }

        // When no part covers the current time, the audio thread writes nothing until one does.
        if (!isMusicPart) {
            nowAudioPart = null;
        }
    }

    /**
     * Resets the drift baseline so the jump is not treated as lag or lead.
     */
    public void seek(int frameNumber) {
        super.seek(frameNumber);
        if(mPlayerThread != null) {
            mPlayerThread.realTime = System.currentTimeMillis();
            mPlayerThread.theoreticalTime = 0;
        }
    }

    /**
     * Seeks, then pauses and plays, so the listener receives pause followed by resumePlay.
     */
    public void seekPlay(int frameNumber) {
        super.seek(frameNumber);
        pause();
        if(mPlayerThread != null) {
            mPlayerThread.realTime = System.currentTimeMillis();
            mPlayerThread.theoreticalTime = 0;
        }
        play();
    }

    /**
     * If the loop is running, this resumes with a fresh drift baseline. Otherwise it starts the
     * thread, first recreating both threads if the old one has ended, because a terminated thread
     * cannot be restarted.
     */
    @Override
    public void play() {
        if (!hasInit) return;
        super.play();
        if (mPlayerThread != null && mPlayerThread.run) {
            mPlayerThread.realTime = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null)
                        playListener.resumePlay();
                }
            });
        } else if (mPlayerThread != null && !mPlayerThread.isRun()) {
            try {
                if (mPlayerThread.getState() == Thread.State.TERMINATED) createPlayThread();
                mPlayerThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
        if (isPreview) isPreview = false;


    }

    @Override
    public void pause() {
        if (!hasInit) return;
        super.pause();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null)
                    playListener.pause();
            }
        });
    }

    @Override
    public void stop() {
        // The guard also keeps the calls below from running on threads that iniData has not
        // created.
        if (!hasInit) return;
        super.stop();
        mPlayerThread.stopRun();
        audioThread.stopRun();
    }

    /**
     * Converts a time in ms to a frame number and queues it as a seek.
     */
    public void seekPlayFormTime(long time) {
        int frameNumber = videoProject.getFrameNumberFromTime(time);
        setPlayFrameNumber(frameNumber);

    }

    public void setPlayProgress(int progress) {
        if (videoProject == null || mPlayerThread == null) return;
        // Progress is in thousandths, e.g. 250 with 1200 frames seeks to frame 300.
        int frameNumber = (int) (videoProject.getLengthInFrames() * (progress / 1000.0f));
        setPlayFrameNumber(frameNumber);
    }

    /**
     * Restarts the render thread if it is not running, then queues the frame for the render loop
     * and requests an audio reseek from syncMusic.
     */
    public void setPlayFrameNumber(int number) {

        if (videoProject == null) return;
        if (mPlayerThread == null) return;
        if (!mPlayerThread.run) {
            // A recreated thread is in state NEW, so the next check starts it. A thread that has
            // started but not yet set its flag matches neither state and is left alone.
            if (mPlayerThread.getState() == Thread.State.TERMINATED) createPlayThread();
            if (mPlayerThread.getState() == Thread.State.NEW) mPlayerThread.start();
        }

        adjustFrameNumber = number;
        isAdjustSeek = true;
        isAudioAdjustSeek = true;
    }

    /**
     * Enters preview mode and pauses playback; the frame shown comes from previewFrameNumber.
     */
    public void setPreviewProgress(int progress) {
        if (!isPreview) {
            isPreview = true;
            pause();
        }
    }

    /**
     * Only the first call pauses; later calls just move the frame the render loop keeps redrawing.
     */
    public void setPreviewFrameNumber(int number) {
        if (!isPreview) {
            isPreview = true;
            pause();
        }
        previewFrameNumber = number;

    }

    /**
     * Seeks to frame 0, plays six frames, then pauses (see the countdown in the render loop).
     */
    public void playBackAndPause() {
        setPlayProgress(0);
        backAndPauseNumber = 5;
        isBackAndPause = true;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public String getMcoms() {
        long time = videoProject.getLengthInTime();
        return videoProject.msConvertedMin(time);

    }

    public String getTotalVideMins() {
        long time = 0;
        if (videoProject != null) {
            time = videoProject.getLengthInTime();
        }
        return videoProject.msConvertedMin(time);
    }

    /**
     * Returns 0 when no project is set.
     */
    public int getTotalFrameNumber() {
        int totalFrameNumber = 0;
        if (videoProject != null) {
            totalFrameNumber = videoProject.getLengthInFrames();
        }
        return totalFrameNumber;
    }

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return picWidth;
    }

    public int getHeight() {
        return picHeight;
    }

    private boolean isPlayMusic = true;

    /**
     * Turning music back on requests a reseek, so the audio jumps to the current video time
     * instead of resuming where it stopped.
     */
    public void setPlayMusic(boolean playMusic) {
        if (playMusic && !isPlayMusic) isAudioAdjustSeek = true;
        isPlayMusic = playMusic;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public VideoPlayListener getPlayListener() {
        return playListener;
    }

    public void setPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setChangePicSizeListener(ChangePicSizeListener changePicSizeListener) {
        this.changePicSizeListener = changePicSizeListener;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    /**
     * Shared base for both loops. The run flag is volatile because other threads clear it.
     * Subclasses call super.run first so the flag is set before their loop tests it.
     */
    private class BaseThread extends Thread {
        protected volatile boolean run = false;

        /**
         * Ignores non-positive times; an interrupt is logged and the sleep ends early.
         */
        protected void sleepFunc(long time) {
            if (time <= 0) return;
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

        //停止程序
        public void stopRun() {
            run = false;
        }
    }
}
