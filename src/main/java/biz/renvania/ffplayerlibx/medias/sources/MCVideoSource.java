/*
 * Plays the video track of a container file by feeding MediaExtractor samples into a MediaCodec
 * decoder that renders straight onto the SurfaceTexture of an OES GL texture. onDataSource opens
 * the extractor and selects the first video track, while onSeekByTime and onReadFrame only start
 * the background DecodeThread, check state and return the requested time. The thread builds the
 * codec once the texture's surface is usable, then loops: seek if needed, queue one sample,
 * dequeue one output, update playPTS, push the frame when it is near the target time, and advance
 * the extractor. lockExtractor guards every extractor call and lockCoder every codec call, so
 * release from another thread cannot overlap them. playPTS, playDTS and the back-seek flags are
 * shared between the caller's thread and the decode thread, and a decoding failure stops the
 * thread, releases the extractor and reports the path as invalid to the pool.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.OESTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.OESTextureVir;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体容器格式视频素材
 *
 */
public class MCVideoSource extends TextureSource {

    protected static final String LOG_TAG = "MCVideoSource";
    /**
     * Negative codes that share the return channel with millisecond timestamps in onSeekByTime,
     * onReadFrame and DecodeThread.update.
     */
    public static final int READ_FRAME_ERROR_EOS = -1;
    public static final int READ_FRAME_ERROR_NO_DATA = -2;
    public static final int READ_FRAME_ERROR_NO_BUILD = -3;
    /**
     * MediaCodec dequeue timeouts are in microseconds, so each dequeue waits at most 60 ms.
     */
    private static final long TIME_OUT = 60 * 1000;

    /**
     * playPTS is the time in ms of the last frame the decoder output, and playDTS is the extractor
     * sample time in ms after the last advance; -1 means no value yet.
     */
    protected long playPTS;
    protected long playDTS;

    protected boolean isLogFlag = false;

    protected String mimeType;
    protected MediaExtractor mExtractor;
    protected MediaFormat trackFormat;

    private DecodeThread decodeThread;
    protected MediaCodec videoCodec;

    /**
     * isBackPlay marks a target earlier than the current play time, isBackSeekFlag is a one-shot
     * request consumed by checkSeekStart, and isBackSeeking stays true until that backward seek
     * lands.
     */
    protected boolean isBackPlay;
    protected boolean isBackSeekFlag;
    protected boolean isBackSeeking;

    /**
     * lockExtractor serializes extractor calls and lockCoder serializes codec calls between the
     * decode thread and release or fail paths.
     */
    private final Object lockExtractor = new Object();
    private final Object lockCoder = new Object();

    /**
     * Key-frame spacing in ms; any value at or below the wait time makes the decode thread measure
     * it when it starts.
     */
    private long keyFrameInterval = -1;

    /**
     * Enables the slow-read counter in checkReadTimeDelay, which can mark the source as failed.
     */
    private boolean allowReadDelay = true;
    private boolean isStartThread;


    /**
     * Only records the frame size; the codec and decode thread are created lazily on the first
     * seek or read.
     */
    protected MCVideoSource(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    @Override
    protected void onDataSource(MediaPath mediaPath) {

        // All tracks are unselected first so only the chosen video track feeds readSampleData; the
        // first track whose MIME contains "video/" wins, and KEY_DURATION in microseconds becomes
        // totalTime in ms, e.g. 12_345_678 becomes 12_345.
        try {
            synchronized (lockExtractor) {
                mExtractor = new MediaExtractor();
                mExtractor.setDataSource(mediaPath.getPath());
                for (int i = 0, nTrackCount = mExtractor.getTrackCount(); i < nTrackCount; i++) {
                    mExtractor.unselectTrack(i);
                }

                for (int nIndex = 0, nTrackCount = mExtractor.getTrackCount(); nIndex < nTrackCount; nIndex++) {
                    trackFormat = mExtractor.getTrackFormat(nIndex);
                    mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
                    if (mimeType.contains("video/")) {
                        mExtractor.selectTrack(nIndex);
                        totalTime = trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000L;
                        break;
                    }
                }
            }

            // Seek precision stays at -1 until buildDecoder sets it to 100 once a decoder is
            // running.
            playPTS = -1L;
            playDTS = -1L;
            setSeekTimePrecision(-1);

            if (isLogFlag) {
                Log.i(LOG_TAG, " onDataSource : " + id + " path " + mediaPath.getPath());
            }

        } catch (Exception e) {
            // Any failure while opening the file goes through setDecodingFail, which here also
            // adds the path to the pool's invalid list.
            e.printStackTrace();
            setDecodingFail(true);
        }

    }


    @Override
    public void readFrame(long time, byte[] pixels) {

    }

    @Override
    public void readFrame(long time, byte[][] pixels) {

    }

    /**
     * Does not move the extractor itself: it sets the direction flags and pokes the thread through
     * seek(), and the thread performs the real extractor seek in checkSeekStart. Example: playTime
     * 5000, wait 40, target 3000 gives 4960 > 3000, so the seek counts as backward.
     */
    @Override
    protected synchronized long onSeekByTime(SyncTimestamp targetTime) {
        if (isEos()) {
            return READ_FRAME_ERROR_EOS;
        }

        // The thread is started before the codec check because the codec is built on that thread;
        // until it exists callers get READ_FRAME_ERROR_NO_BUILD.
        startDecodeThread();

        if (videoCodec == null) {
            return READ_FRAME_ERROR_NO_BUILD;
        }

        isBackPlay = playTime - getWaitTime() > targetTime.getTimestamp();
        isBackSeekFlag = isBackPlay;

        DecodeThread thread = decodeThread;
        if (thread != null) {
            thread.seek();
        }

        return targetTime.getTimestamp();
    }

    @Override
    protected synchronized long onReadFrame(SyncTimestamp targetTime) {
        isBackPlay = false;

        startDecodeThread();

        if (mExtractor == null || videoCodec == null) {
            return READ_FRAME_ERROR_NO_BUILD;
        }

        if (isEos()) {
            return READ_FRAME_ERROR_EOS;
        }

        // A target within 2 ms of the end counts as end of stream, e.g. totalTime 10_000 and
        // target 9_998.
        if (targetTime.getTimestamp() >= totalTime - 2) {
            return READ_FRAME_ERROR_EOS;
        }

        return targetTime.getTimestamp();
    }


    @Override
    public int getLineSize() {
        return getFrameWidth();
    }

    @Override
    protected OESTexture createGLTexture() {
        // RenderOptions may replace the size in the Point, so the texture can differ from the
        // frame size.
        Point renderSize = new Point(frameWidth, frameHeight);
        RenderOptions.getOptions().getMediaRenderTextureSize(mediaPath.getPath(), renderSize);
        return new OESTextureVir(renderSize.x, renderSize.y);
    }


    @Override
    public OESTexture getGlTexture() {
        return (OESTexture) super.getGlTexture();
    }

    @Override
    public void releaseGLTexture() {
        // While a codec exists it renders into this texture's surface, so the texture is kept;
        // delVideoCodec clears videoCodec before calling this, which lets the release go through.
        if (videoCodec == null) {
            super.releaseGLTexture();
        }
    }

    /**
     * Synchronized with onSeekByTime and onReadFrame so at most one thread is created;
     * delVideoCodec clears decodeThread, so a later call can start a new one unless the source is
     * destroyed or failed.
     */
    protected synchronized void startDecodeThread() {
        isStartThread = true;
        if (!isDestroy() && !isDecodingFail()) {
            if (decodeThread == null) {
                decodeThread = new DecodeThread();
                decodeThread.start();
            }
        }
    }

    /**
     * Runs the whole decode pipeline on its own thread; its fields are touched only by this
     * thread, except isRun and isUseSeek, which outside callers set.
     */
    private class DecodeThread extends Thread {

        //读缓存
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        /**
         * Times in ms of sync samples seen while decoding, cleared once it holds more than 50
         * entries; a forward seek shows a frame whose PTS is in this list.
         */
        List<Long> keyFrames = new ArrayList<>();

        boolean isRun = true;

        /**
         * lastSeekTime is the target of the last extractor seek, so the same target never triggers
         * another seek.
         */
        long lastSeekTime = -1;
        /**
         * isUseSeek is set by seek() and breaks the frame-hold loop once.
         */
        boolean isUseSeek;
        /**
         * isSeeking lasts from an extractor seek until the decoder outputs seekKeyPTS, the
         * sync-sample time the extractor landed on; cleanCacheBufferCount counts outputs since
         * that seek.
         */
        boolean isSeeking;
        int cleanCacheBufferCount;
        long seekKeyPTS;
        long lastTargetTime;
        long lastPlayTargetTime;
        long lastPlayPTS;
        long readStartTime;
        int readDelayCount;
        /**
         * Highest input buffer index or buffer count seen; it bounds flush retries and seek-reset
         * tolerance.
         */
        int bufferSize = -1;
        int inputBufferErrorCount;
        boolean isResetFlag = false;
        private Surface decoderSurface;

        @Override
        public void run() {

            // Retries building the decoder every 2 ms until the texture's surface is ready; while
            // no codec exists a render is requested on each pass.
            while (!isDecodingFail() && !isDestroy() && videoCodec == null && mExtractor != null) {
                buildDecoder();

                RenderRequest renderRequest = MCVideoSource.this.renderRequest;
                if (videoCodec == null && renderRequest != null) {
                    renderRequest.renderFrame();
                }

                sleepFunc();
            }

            // Fallback when no usable interval is measured: clips under 5 s use their whole length
            // (e.g. a 3000 ms clip gives 3000), longer ones use 1000 ms.
            if (keyFrameInterval <= getWaitTime()) {
                keyFrameInterval = getKeyInterval();
                if (keyFrameInterval <= getWaitTime()) {
                    if (getTotalTime() < 5000)
                        keyFrameInterval = getTotalTime();
                    else
                        keyFrameInterval = 1000;
                }
                if (keyframeIntervalListener != null)
                    keyframeIntervalListener.onKeyframeInterval(keyFrameInterval);
            }

            // Each pass runs seek check, sample write, key-frame record, output dequeue, frame
            // push, seek completion and wait, then advance; checkRun is re-tested after each
            // blocking step because another thread can destroy or fail the source meanwhile.
            while (checkRun()) {

                checkSeekStart();
                if (!checkRun()) break;

                if (isEos()) {
                    sleepFunc();
                    continue;
                }

                readStartTime = System.currentTimeMillis();
                if (!writeSample()) {
                    sleepFunc();
                    continue;
                }
                if (!checkRun()) break;

                addKeyFrame();
                if (!checkRun()) break;

                long pts = update();
                //没读到数据
                if (pts == READ_FRAME_ERROR_NO_DATA) {
                    advance();
                    sleepFunc();
                    continue;
                }
                //配置未初始化完成
                if (pts == READ_FRAME_ERROR_NO_BUILD) {
                    sleepFunc();
                    continue;
                }

                lastPlayPTS = MCVideoSource.this.playPTS;
                MCVideoSource.this.playPTS = pts;

                // Outside a seek, a PTS jump larger than five wait times is replaced by one wait
                // step, e.g. wait 40, last 1000, new 1500 gives 1040.
                if (!isSeeking && Math.abs(MCVideoSource.this.playPTS - lastPlayPTS) > getWaitTime() * 5) {
                    MCVideoSource.this.playPTS = (long) (lastPlayPTS + getWaitTime());
                }

                checkReadTimeDelay();
                if (!checkRun()) break;

                playFrame();
                if (!checkRun()) break;

                checkSeekFinish();

                if (isSeeking) {
                    advance();
                    continue;
                }

                // Holds the current frame while it is no older than half a wait before the target,
                // e.g. target 1000 and wait 40 hold while playPTS > 980; it ends on a seek() call
                // or when a new extractor seek is needed.
                while (checkRun()) {
                    long timestamp = getTTimestamp();
                    boolean frameIsRecent = MCVideoSource.this.playPTS > timestamp - MCVideoSource.this.waitTime / 2;
                    if (!frameIsRecent) break;
                    lastTargetTime = getTTimestamp();
                    if (isUseSeek) {
                        isUseSeek = false;
                        break;
                    }

                    if (testSeekStart(timestamp)) break;
                    sleepFunc();
                }

                if (!checkRun()) break;
                advance();
            }

            // The codec, surface and texture link are torn down on the decode thread whenever the
            // loop exits.
            delVideoCodec();
        }

        boolean testSeekStart(long timestamp) {
            // Reads as reset pending, or backward seek requested, or (a new target that is too far
            // from playDTS).
            return isResetFlag || isBackSeekFlag || lastSeekTime != timestamp && testKeyframeInterval(timestamp);
        }

        boolean testKeyframeInterval(long timestamp) {
            // Example: interval 2000, playDTS 7_500 and target 10_000 differ by 2500, so a seek
            // starts; an interval at or below waitTime is treated as 10 s.
            long interval = keyFrameInterval;
            if (keyFrameInterval <= waitTime) interval = 10_000;
            return Math.abs(MCVideoSource.this.playDTS - timestamp) > interval;
        }

        /**
         * Seeks to the sync sample at or before the target (ms times 1000 gives microseconds),
         * resets the codec if a reset is pending, and then reads the landing sample time that the
         * seek must reach.
         */
        void checkSeekStart() {
            long ttTimestamp = getTTimestamp();
            if (testSeekStart(ttTimestamp)) {
                long timeUs = ttTimestamp * 1000;
                synchronized (lockExtractor) {
                    if (!checkRun()) return;
                    try {
                        mExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isResetFlag) {
                    synchronized (lockCoder) {
                        if (!checkRun()) return;
                        try {
                            videoCodec.reset();
                            // The flag is cleared only after reset succeeds, so a failed reset is
                            // retried on the next seek.
                            isResetFlag = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                synchronized (lockExtractor) {
                    if (!checkRun()) return;
                    try {
                        seekKeyPTS = mExtractor.getSampleTime() / 1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                lastSeekTime = ttTimestamp;
                isSeeking = true;
                // Consumes the one-shot backward request into isBackSeeking and restarts the
                // output count for the new seek.
                isBackSeeking = isBackSeekFlag;
                isBackSeekFlag = false;
                cleanCacheBufferCount = 0;
                if (isLogFlag)
                    Log.i(LOG_TAG, " seek to time " + ttTimestamp);
            }
        }

        void checkSeekFinish() {
            // In preview, a backward seek shows the landing key frame once per target, and a
            // forward seek shows any frame whose PTS is a known key frame, so something appears
            // while decoding catches up.
            if (isSeeking) {
                if (!isExport()) {
                    if (isBackPlay) {
                        if (MCVideoSource.this.playPTS == seekKeyPTS && lastTargetTime != getTTimestamp()) {
                            pushFrame();
                        }
                    } else if (keyFrames.contains(MCVideoSource.this.playPTS)) {
                        pushFrame();
                    }
                }

                // Example: bufferSize 8 means the reset is requested after the 11th output that
                // misses seekKeyPTS.
                cleanCacheBufferCount++;
                // On export or a backward seek, if more than bufferSize + 2 frames pass without
                // reaching the landing frame, isResetFlag is set so the next checkSeekStart resets
                // the codec.
                if ((isExport() || isBackSeeking) && cleanCacheBufferCount > bufferSize + 2) {
                    cleanCacheBufferCount = 0;
                    isResetFlag = true;
                    return;
                }

                // The seek ends only on an exact PTS match with the landing key frame.
                isSeeking = MCVideoSource.this.playPTS != seekKeyPTS;
                if (!isSeeking) {
                    if (isLogFlag)
                        Log.i(LOG_TAG, " seek finish " + lastSeekTime);
                    isBackSeeking = false;
                    cleanCacheBufferCount = 0;
                }
            }
        }

        /**
         * Export pushes every frame, and backward play only frames within half a wait of the
         * target. Forward play with an unchanged target uses the same window; with a moved target
         * it pushes any frame before target plus wait, e.g. up to 1039 for target 1000 and wait
         * 40, unless a seek is running.
         */
        void playFrame() {
            if (isExport()) {
                pushFrame();
            } else if (isBackPlay) {
                if (Math.abs(getTTimestamp() - MCVideoSource.this.playPTS) < MCVideoSource.this.waitTime / 2) {
                    pushFrame();
                }
            } else {
                if (lastPlayTargetTime == getTTimestamp()) {
                    if (Math.abs(getTTimestamp() - MCVideoSource.this.playPTS) < MCVideoSource.this.waitTime / 2) {
                        pushFrame();
                    }
                } else if (!isSeeking && MCVideoSource.this.playPTS < getTTimestamp() + MCVideoSource.this.waitTime) {
                    pushFrame();
                }
            }

            lastPlayTargetTime = getTTimestamp();
        }


        /**
         * A false advance() means no samples remain, so EOS is set and the run loop only sleeps
         * until EOS is cleared.
         */
        void advance() {
            try {
                synchronized (lockExtractor) {
                    if (!checkRun() || isEos()) return;
                    boolean isAdvance = mExtractor.advance();
                    if (isAdvance) {
                        MCVideoSource.this.playDTS = mExtractor.getSampleTime() / 1000;
                    } else {
                        setEos(true);
                    }
                    if (isLogFlag)
                        Log.i(LOG_TAG, " advance dps " + playDTS + " isAdvance " + isAdvance);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void checkReadTimeDelay() {
            // Counts consecutive passes slower than waitTime but under 2 s and fails after more
            // than 20 in a row, e.g. 21 reads of 60 ms each with wait 40; a pass of 2 s or more,
            // or a fast one, resets the count.
            long subTime = System.currentTimeMillis() - readStartTime;
            if (allowReadDelay && !isExport()) {
                if (waitTime < subTime && subTime < 2_000) {
                    readDelayCount++;
                    if (readDelayCount > 20) {
                        setDecodingFail(true);
                    }
                } else {
                    readDelayCount = 0;
                }
            }
        }

        void addKeyFrame() {
            // Called after the sample is queued and before advance, so the extractor still points
            // at the sample just written.
            synchronized (lockExtractor) {
                if (!checkRun()) return;
                try {
                    if ((mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                        if (keyFrames.size() > 50) {
                            keyFrames.clear();
                        }
                        long time = mExtractor.getSampleTime() / 1000;
                        keyFrames.add(time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Rewinds to 0 and scans until the second sync sample, keeping the larger of the first
         * sync time (measured from 0) and the gap to the next one, e.g. syncs at 0 and 2000 give
         * 2000. It stops early near the clip end, rewinds again, and returns -1 if it is stopped
         * or finds no sync sample.
         */
        long getKeyInterval() {
            synchronized (lockExtractor) {
                if (!checkRun()) return -1L;
                try {
                    mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            long maxInterval = -1;

            int count = 0;
            long lastTime = 0;
            while (checkRun()) {
                if (!checkRun()) return -1L;
                long time = 0;
                try {
                    time = mExtractor.getSampleTime() / 1000;

                    if (!checkRun()) return -1L;
                    if ((mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                        long interval = time - lastTime;
                        if (maxInterval < interval)
                            maxInterval = interval;
                        count++;
                        if (count >= 2)
                            break;
                        lastTime = time;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (time > getTotalTime() - getWaitTime() * 2) {
                    break;
                }
                if (!checkRun()) return -1L;
                advance();
            }

            synchronized (lockExtractor) {
                if (!checkRun()) return -1L;
                try {
                    mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return maxInterval;
        }

        //执行条件
        boolean checkRun() {
            // Every resource the loop uses must still exist; delExtractor, setDecodingFail and
            // delVideoCodec each make this false.
            return isRun && !isDecodingFail() && !isDestroy() && videoCodec != null && mExtractor != null;
        }


        long getTTimestamp() {
            // Clamps the target into 0..totalTime so seeks and comparisons never leave the clip.
            long timestamp = getTargetTime().getTimestamp();
            if (timestamp < 0) timestamp = 0L;
            if (timestamp > getTotalTime()) {
                timestamp = getTotalTime();
            }
            return timestamp;
        }


        //获取该素材是否工作与导出中
        boolean isExport() {
            return getTargetTime().isExport();
        }

        //获取该素材是否工作与帧缓存中
        boolean isVideoPreload() {
            return getTargetTime().isVideoPreload();
        }

        //获取该素材是否为前台当前播放的轨道中图层
        boolean isPlaying() {
            return getTargetTime().isPlaying();
        }

//---------引擎工作所需代码------------------

        void decodeStop() {
            // Only clears the flag; the thread notices at its next checkRun and releases the codec
            // itself.
            this.isRun = false;
        }

        void seek() {
            isUseSeek = true;
        }

        void pushFrame() {
            // The frame was already rendered to the surface by releaseOutputBuffer; this stamps
            // the texture with its time and, except during preload, asks for a redraw.
            getGlTexture().setUTimestamp(MCVideoSource.this.playPTS);
            if (isVideoPreload())
                return;

            RenderRequest renderRequest = MCVideoSource.this.renderRequest;
            if (renderRequest != null) {
                renderRequest.renderFrame();
            }
        }

        void sleepFunc() {
            try {
                // 2 ms polling step; an interrupt is printed and ignored.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        boolean writeSample() {
            boolean result = true;
            try {
                int inputIndex;
                synchronized (lockCoder) {
                    if (!checkRun()) return false;
                    // bufferSize grows to the highest input index seen so far.
                    inputIndex = videoCodec.dequeueInputBuffer(TIME_OUT);
                }
                if (inputIndex > bufferSize) {
                    bufferSize = inputIndex;
                }
                if (inputIndex < 0) {//inputBufferError
                    if (isLogFlag) {
                        Log.i(LOG_TAG, " writeSample buffer index id < 0 " + inputIndex);
                    }

                    synchronized (lockCoder) {
                        if (!checkRun()) return false;
                        // With no free input buffer the codec is flushed and retried; the counter
                        // resets after each successful queue, so with bufferSize 8 the 10th
                        // consecutive failure marks decoding as failed.
                        if (inputBufferErrorCount > bufferSize) {
                            setDecodingFail(true);
                        } else {
                            videoCodec.flush();
                            inputBufferErrorCount++;
                            sleep(10);
                        }
                    }

                    return false;
                }

                ByteBuffer buffer;
                synchronized (lockCoder) {
                    if (!checkRun()) return false;
                    buffer = videoCodec.getInputBuffer(inputIndex);
                }

                int sampleSize;
                long presentationTimeUs;
                int sampleFlags;
                synchronized (lockExtractor) {
                    if (!checkRun()) return false;
                    sampleSize = mExtractor.readSampleData(buffer, 0);
                    presentationTimeUs = mExtractor.getSampleTime();
                    sampleFlags = mExtractor.getSampleFlags();
                }

                // No sample data, usually at the end of the track; the empty input buffer is
                // handed back and the extractor moves on.
                if (sampleSize <= 0) {
                    if (isLogFlag) {
                        Log.i(LOG_TAG, " writeSample size < 0 " + sampleSize
                                + " flag "
                                + sampleFlags);
                    }

                    synchronized (lockCoder) {
                        if (!checkRun()) return false;
                        videoCodec.queueInputBuffer(inputIndex, 0, 0, 0, 0);
                    }
                    advance();
                    return false;
                }

                synchronized (lockCoder) {
                    if (!checkRun()) return false;

                    // The extractor's microsecond time and flags go with the sample, so output
                    // presentationTimeUs maps back to sample times.
                    videoCodec.queueInputBuffer(inputIndex, 0,
                            sampleSize,
                            presentationTimeUs,
                            sampleFlags);
                }

                if (isLogFlag) {
                    Log.i(LOG_TAG, " writeSample buffer index id " + inputIndex);
                }

                inputBufferErrorCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                // Every exception in this path is passed to errorHandler for recovery.
                errorHandler(e);
            }
            return result;
        }

        /**
         * One dequeue of up to 60 ms; a non-empty output is released with render true so it
         * reaches the SurfaceTexture, and its time comes back in ms. Negative indices such as
         * try-again or format-changed fall through as READ_FRAME_ERROR_NO_DATA.
         */
        long update() {
            if (!checkRun()) return READ_FRAME_ERROR_NO_BUILD;
            long pts = READ_FRAME_ERROR_NO_DATA;
            try {
                int outIndex;
                synchronized (lockCoder) {
                    if (!checkRun()) return READ_FRAME_ERROR_NO_DATA;
                    outIndex = videoCodec.dequeueOutputBuffer(info, TIME_OUT);
                }

                if (info.size > 0 && outIndex >= 0) {
                    synchronized (lockCoder) {
                        if (!checkRun()) return READ_FRAME_ERROR_NO_BUILD;
                        videoCodec.releaseOutputBuffer(outIndex, true);
                    }

                    pts = info.presentationTimeUs / 1000;

                    if (isLogFlag)
                        Log.i(LOG_TAG, " dequeueOutput pts " + pts + "  ttTime  " + getTTimestamp());
                } else if (outIndex >= 0) {
                    // An empty output (end of stream or a config output) carries no frame, but
                    // its buffer still goes back to the codec.
                    synchronized (lockCoder) {
                        if (!checkRun()) return READ_FRAME_ERROR_NO_BUILD;
                        videoCodec.releaseOutputBuffer(outIndex, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pts;
        }

        protected void buildDecoder() {
            synchronized (lockCoder) {
                if (videoCodec != null) {
                    return;
                }
                OESTexture oesTex = getGlTexture();
                // A decoder is bound only to a live texture whose surface is not already
                // connected, and surfaceConnected afterwards keeps a second codec off it.
                if ((oesTex.getTextureID() != -1) && !oesTex.isDestroy() && !oesTex.isSurfaceConnected()) {
                    try {
                        SurfaceTexture texture = oesTex.getSurfaceTexture();
                        if (texture == null) {
                            return;
                        }
                        // SurfaceTexture.isReleased exists only from API 26, so older devices skip
                        // that check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (texture.isReleased()) {
                                return;
                            }
                        }
                        if (isLogFlag)
                            Log.i(LOG_TAG, " tex id " + oesTex.getTextureID());

                        videoCodec = MediaCodec.createDecoderByType(mimeType);
                        decoderSurface = new Surface(texture);
                        videoCodec.configure(trackFormat, decoderSurface, null, 0);
                        videoCodec.start();

                        setEos(false);
                        oesTex.surfaceConnected();
                        setSeekTimePrecision(100);

                        playPTS = -1;
                        playDTS = -1;
                        if (isLogFlag)
                            Log.i(LOG_TAG, "buildDecoder end : " + MCVideoSource.this.id + " ptah : "
                                    + mediaPath.getPath() + " decodeThread ");
                        try {
                            // The input buffer count seeds bufferSize, with 20 as the default when
                            // it cannot be read.
                            ByteBuffer[] buffers = videoCodec.getInputBuffers();
                            if (buffers != null) {
                                bufferSize = buffers.length;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (bufferSize <= 0) {
                            bufferSize = 20;
                        }
                    } catch (Exception e) {
                        // Failure marks the source as failed, which ends the build loop in run.
                        e.printStackTrace();
                        setDecodingFail(true);
                    }
                }
            }
        }

        /**
         * The codec field is cleared under lockCoder before stop and release, so the other paths
         * see null through checkRun; clearing decodeThread lets startDecodeThread create a fresh
         * thread later.
         */
        public void delVideoCodec() {
            decodeThread = null;

            playPTS = -1;
            playDTS = -1;
            playTime = -1;
            setEos(true);
            synchronized (lockCoder) {
                MediaCodec videoCodec = MCVideoSource.this.videoCodec;
                MCVideoSource.this.videoCodec = null;
                if (videoCodec != null) {
                    try {
                        videoCodec.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        videoCodec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isLogFlag)
                        Log.i(LOG_TAG, " delVideoCodec : id " + MCVideoSource.this.id);
                }
            }
            releaseSurface();
            getGlTexture().unSurfaceConnected();
            // Runs after videoCodec is null, so releaseGLTexture reaches the superclass release.
            releaseGLTexture();
        }

        private void releaseSurface() {
            if (decoderSurface != null) {
                decoderSurface.release();
                decoderSurface = null;
            }
        }

        /**
         * Transient codec errors get -2 and no action; anything else resets the codec, wraps the
         * texture in a new Surface and reconfigures it with the same track format, and a failure
         * there marks the source as failed.
         */
        private int errorHandler(Exception e) {
            // transient codec errors recover on their own
            if (e instanceof MediaCodec.CodecException && ((MediaCodec.CodecException) e).isTransient()) {
                return -2;
            }
            try {
                videoCodec.reset();
                releaseSurface();
                SurfaceTexture texture = getGlTexture().getSurfaceTexture();
                if (texture != null) {
                    decoderSurface = new Surface(texture);
                    videoCodec.configure(trackFormat, decoderSurface, null, 0);
                    videoCodec.start();
                }
            } catch (Exception ex) {
                e.printStackTrace();
                setDecodingFail(true);
            }
            return -1;
        }
    }


    /**
     * Holding lockExtractor keeps release from overlapping decode-thread extractor calls; the null
     * field then makes checkRun false so the thread stops.
     */
    public void delExtractor() {
        synchronized (lockExtractor) {
            if (mExtractor != null) {
                try {
                    mExtractor.release();
                    if (isLogFlag) {
                        Log.i(LOG_TAG, " delExtractor : id " + id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mExtractor = null;
        }
    }

    /**
     * On failure the thread is stopped, the extractor released and the path handed to the pool as
     * invalid before the superclass records the state.
     */
    @Override
    protected void setDecodingFail(boolean decodingFail) {
        if (decodingFail) {
            DecodeThread thread = decodeThread;
            if (thread != null)
                thread.decodeStop();
            delExtractor();
            MediaSourcePool pool = MediaSourcePool.getPool();
            if (this.mediaPath != null) {
                pool.addInvalidPath(mediaPath.getPath());
            }
            if (isLogFlag && mediaPath != null) {
                Log.i(LOG_TAG, " Decoding Fail : id " + id + " " + mediaPath.getPath());
            }
        }
        super.setDecodingFail(decodingFail);
    }

    @Override
    protected void onDestroy() {
        delExtractor();
        getGlTexture().destroy();
        this.playPTS = -1;
        this.playDTS = -1;
        if (isLogFlag) {
            Log.i(LOG_TAG, " onDestroy : id " + id);
        }
    }

    /**
     * Wait time in ms is the frame tolerance used throughout: half-wait windows, the five-wait
     * jump limit and the slow-read threshold.
     */
    public void setWaitTime(double waitTime) {
        this.waitTime = waitTime;
    }

    public void setAllowReadDelay(boolean allowReadDelay) {
        this.allowReadDelay = allowReadDelay;
    }

    /**
     * A value above the wait time skips measuring the interval when the decode thread starts.
     */
    public void setKeyFrameInterval(long keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    /**
     * Called on the decode thread once the interval has been measured or chosen as a fallback.
     */
    private MCVideoSource.KeyframeIntervalListener keyframeIntervalListener;

    public void setKeyframeIntervalListener(KeyframeIntervalListener keyframeIntervalListener) {
        this.keyframeIntervalListener = keyframeIntervalListener;
    }

    public interface KeyframeIntervalListener {
        void onKeyframeInterval(long keyframeInterval);
    }
}
