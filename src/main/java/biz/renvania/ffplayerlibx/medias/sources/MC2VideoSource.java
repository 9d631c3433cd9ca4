/*
 * Decodes a video track with MediaCodec in asynchronous mode onto the SurfaceTexture of an OES
 * texture, pacing decoding and display against a shared target time. The codec's input callback
 * queues free input indexes. A feeder thread fills those buffers from the extractor, records each
 * sample as a pending entry in outputQueue, then waits until the target time reaches that sample.
 * The output callback attaches each decoded buffer to its pending entry by presentation time. A
 * render thread then releases entries to the surface in queue order, seeking the extractor when
 * the gap to the target grows beyond a second; onSeekByTime and onReadFrame only update the target
 * and lazily build the decoder.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.OESTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.OESTextureVir;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class MC2VideoSource extends MCVideoSource {

    /**
     * Guards the extractor, which the feeder thread reads and advances while the render thread may
     * seek it.
     */
    private final Object lock = new Object();
    /**
     * Latest target time from seek or read calls; both worker threads read it without locking and
     * compare it, in milliseconds, with frame times.
     */
    private SyncTimestamp targetTime;


    /**
     * Presentation time in milliseconds of the frame at which the last seek was issued; the render
     * thread uses it to avoid seeking again near that point, and the feeder thread treats any
     * change as a signal to stop waiting.
     */
    private long lastSeekTime;

    /**
     * 是否回播，通过seek计算出来的
     */
    private boolean isBackPlay;

    /**
     * Codec input buffer indexes handed over by the input callback, waiting for the feeder thread
     * to fill them.
     */
    protected final Queue<Integer> inputIndexQueue = new LinkedBlockingQueue<>();
    /**
     * Pending frames in the order their samples were queued to the codec; the render thread only
     * consumes the head.
     */
    protected final Queue<OutputBuffer> outputQueue = new LinkedBlockingQueue<>();

    /**
     * 指定视频宽高
     *
     * @param targetWidth 解码目标宽度
     * @param targetHeight 解码目标高度
     */
    protected MC2VideoSource(int targetWidth, int targetHeight) {
        super(targetWidth, targetHeight);
    }



    @Override
    protected synchronized long onSeekByTime(SyncTimestamp targetTime) {
        // Returns -1 at end of stream, -3 while no decoder can be built yet (a render is still
        // requested), and otherwise the target timestamp.
        if (isEos()) {
            return -1;
        }

        // The decoder is built lazily because it needs the GL texture's SurfaceTexture, which may
        // not exist yet.
        if (videoCodec == null) {
            buildDecoder();
        }
        if (videoCodec == null) {
            if (renderRequest != null) {
                renderRequest.renderFrame();
            }
            return -3;
        }
        long timestamp = targetTime.getTimestamp();
        this.targetTime = targetTime;
        // For example, with playPTS at 5000 and a target of 3000 this counts as playing backward.
        isBackPlay = playPTS > targetTime.getTimestamp();
        return timestamp;
    }

    @Override
    protected synchronized long onReadFrame(SyncTimestamp targetTime) {
        // The target is stored before the decoder is built, so the worker threads started by
        // buildDecoder can read it.
        this.targetTime = targetTime;
        if (videoCodec == null) {
            buildDecoder();
        }
        if (mExtractor == null || videoCodec == null) {
            if (renderRequest != null) {
                renderRequest.renderFrame();
            }
            return -3;
        }
        if (isEos()) {
            return -1;
        }
        // Reads within 2 ms of the end report end of stream; with totalTime 10000, a target of
        // 9998 returns -1.
        if (targetTime.getTimestamp() >= totalTime - 2) {
            return -1;
        }
        return targetTime.getTimestamp();
    }

    @Override
    protected OESTexture createGLTexture() {
        //初始化成目标尺寸
        Point targetSize = new Point(frameWidth, frameHeight);
        // targetSize starts as the decoded frame size and is passed to the render options for this
        // media path; its x and y afterwards size the virtual OES texture.
        RenderOptions.getOptions().getMediaRenderTextureSize(mediaPath.getPath(), targetSize);
        return new OESTextureVir(targetSize.x, targetSize.y);
    }

    /**
     * 构建解码器
     */
    protected void buildDecoder() {
        // Without a texture holding a valid id there is no surface to decode into, so videoCodec
        // stays null and callers return -3.
        OESTexture oesTexture = getGlTexture();
        if (oesTexture == null || oesTexture.getTextureID() == -1) {
            return;
        }
        try {
            SurfaceTexture surfaceTexture = oesTexture.getSurfaceTexture();
            //获取SurfaceTexture失败
            if (surfaceTexture == null) {
                return;
            }
            videoCodec = MediaCodec.createDecoderByType(mimeType);

            // Each callback hands its queue update to its own single-thread executor, which runs
            // those updates in the order they were submitted, off the codec's callback thread.
            Executor inputExecutor = Executors.newSingleThreadExecutor();
            Executor outputExecutor = Executors.newSingleThreadExecutor();

            // The callback is set before configure, as asynchronous MediaCodec mode requires.
            videoCodec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                    if (index >= 0) {
                        inputExecutor.execute(() -> {
                            inputIndexQueue.add(index);
                        });
                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
                    // Outputs of size zero carry no frame; they are released here and their
                    // entries, if any, are dropped.
                    if (index >= 0) {
                        outputExecutor.execute(() -> {
                            // The info and output index are attached to the first entry without
                            // info whose sample time matches; until then the render thread keeps
                            // polling that head entry.
                            boolean matched = false;
                            for (OutputBuffer outputBuffer: outputQueue) {
                                if (outputBuffer.info == null && outputBuffer.timeUs == bufferInfo.presentationTimeUs) {
                                    matched = true;
                                    if (bufferInfo.size > 0) {
                                        outputBuffer.index = index;
                                        outputBuffer.setInfo(bufferInfo);
                                        Log.i("MyData", " buffer. set info " + index) ;
                                    } else {
                                        outputQueue.remove(outputBuffer);
                                    }
                                    break;
                                }
                            }
                            if (!matched || bufferInfo.size <= 0) {
                                // The codec gets these buffers back without rendering them.
                                mediaCodec.releaseOutputBuffer(index, false);
                            }
                        });
                    }
                }

                @Override
                public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                    errorHandler(e);
                }

                @Override
                public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {

                }
            });
            videoCodec.configure(trackFormat, new Surface(surfaceTexture), null, 0);
            videoCodec.start();
            setSeekTimePrecision(100);


            // Feeder thread: fills input buffers from the extractor and waits after each sample,
            // so samples are fed no faster than the target time advances.
            new Thread(){
                @Override
                public void run() {
                    while (!isDestroy() && videoCodec != null) {

                        // Polls in 1 ms steps while the codec has no free input buffer.
                        if (inputIndexQueue.isEmpty()) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        Integer inputIndex = inputIndexQueue.poll();
                        if (inputIndex == null) {
                            continue;
                        }
                        ByteBuffer inputBuffer = videoCodec.getInputBuffer(inputIndex);

                        long time;
                        // The seek mark is captured before reading, so a seek by the render thread
                        // during or after this read ends the wait below.
                        long seekMark = lastSeekTime;
                        synchronized (lock) {
                            int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                            // Sample time is converted from microseconds to milliseconds to match
                            // the target time.
                            time = mExtractor.getSampleTime() / 1000;
                            // A non-positive size means the extractor has no more samples, so the
                            // source is marked at end of stream and the codec gets an end-of-stream input.
                            if (sampleSize <= 0) {
                                if (!isEos()) {
                                    setEos(true);
                                    try {
                                        videoCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Once end of stream is set, each further input index taken here
                                // is dropped without being returned to the codec.
                                continue;
                            }
                            // The entry is queued before the codec gets the input, so the output
                            // callback can find it by sample time.
                            outputQueue.add(new OutputBuffer(inputIndex, mExtractor.getSampleFlags(), mExtractor.getSampleTime()));
                            Log.i("MyData", " add output buffer " + inputIndex + " time " + mExtractor.getSampleTime()) ;
                            try {
                                videoCodec.queueInputBuffer(inputIndex, 0, sampleSize, mExtractor.getSampleTime(), mExtractor.getSampleFlags());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Advancing inside the lock keeps a seek from the render thread from
                            // landing between reading and advancing.
                            mExtractor.advance();
                        }

                        // 等待播放进度追上刚送入解码器的帧
                        while (targetTime.getTimestamp() < time && lastSeekTime == seekMark) {
                            // For example, a sample at 2040 ms with the target at 2000 ms keeps
                            // this loop sleeping about 40 ms, unless a seek changes lastSeekTime
                            // first.
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    // The extractor is released only after the feeder loop ends, on destroy or
                    // when videoCodec becomes null.
                    delExtractor();
                }
            }.start();

            // Render thread: consumes outputQueue strictly from the head, so frames reach the
            // surface in the order their samples were queued.
            new Thread() {
                @Override
                public void run() {
                    while (!isDestroy() && videoCodec != null) {
                        if (outputQueue.isEmpty() || targetTime == null) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        OutputBuffer buffer = outputQueue.peek();
                        // The head can vanish between the emptiness check and peek when the output
                        // callback removes a zero-size entry.
                        if (buffer == null) {
                            outputQueue.poll();
                            continue;
                        }
                        // The head has no decoded output yet; waiting on it also holds back every
                        // later entry.
                        if (buffer.info == null) {

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            continue;
                        }
                        long currPTS = buffer.timeUs / 1000L;

                        // playPTS follows the head frame even if that frame is then dropped, and
                        // onSeekByTime compares against it.
                        playPTS = currPTS;

                        // 与目标时间相差过大时重新定位，并将队列中已有的帧标记为过期
                        if (Math.abs(currPTS - targetTime.getTimestamp()) > 1000 && Math.abs(lastSeekTime - currPTS) > 1000) {
                            // Target time is in milliseconds while the extractor seeks in
                            // microseconds. Example: with currPTS 5000, target 8000 and
                            // lastSeekTime 0, both gaps exceed 1000, so the extractor seeks to
                            // 8,000,000 µs and lastSeekTime becomes 5000; a following frame at
                            // 5033 is within 1000 of it and triggers no new seek.
                            long seekTime = targetTime.getTimestamp() * 1000L;
                            synchronized (lock) {
                                mExtractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            }

                            lastSeekTime = currPTS;



                            // The head and every entry already queued were decoded from before the
                            // seek; the head is released here and the rest are flagged old.
                            videoCodec.releaseOutputBuffer(buffer.index, true);
                            outputQueue.poll();
                            for (OutputBuffer outputBuffer : outputQueue) {
                                outputBuffer.isOld = true;
                            }
                            continue;
                        }

                        // Old entries are released to the surface without updating the texture
                        // timestamp or requesting a render.
                        if (buffer.isOld) {
                            videoCodec.releaseOutputBuffer(buffer.index, true);
                            outputQueue.poll();
                            continue;
                        }

                        // A frame is shown once the target passes its time; otherwise the thread
                        // checks again after 1 ms.
                        if (currPTS < targetTime.getTimestamp()) {
                            videoCodec.releaseOutputBuffer(buffer.index, true);
                            outputQueue.poll();

                            // The texture carries the frame's time in milliseconds for the render
                            // that follows.
                            getGlTexture().setUTimestamp(currPTS);


                            if (renderRequest != null) {
                                renderRequest.renderFrame();
                            }
                            Log.i("MyData", " playing " + currPTS) ;
                        } else {
                            try {

                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }.start();

        } catch (Exception e) {
            // Any failure while building marks the source as failed to decode.
            e.printStackTrace();
            setDecodingFail(true);
        }
    }

    /**
     * 处理解码器异常
     *
     * @param e 解码器异常
     */
    private int errorHandler(Exception e) {
        // Transient codec errors return -2 without touching the codec; other errors reset it and
        // reconfigure it on a new Surface over the same SurfaceTexture.
        if (e instanceof MediaCodec.CodecException) {
            MediaCodec.CodecException exception = (MediaCodec.CodecException) e;
            if (exception.isTransient()) {
                return -2;
            }
        }

        try {
            videoCodec.reset(); // 可以只执行 reset()，并重新配置  format 和 surface

            // If the SurfaceTexture is gone, the reset codec is left unconfigured and unstarted.
            SurfaceTexture surfaceTexture = getGlTexture().getSurfaceTexture();
            if (surfaceTexture != null) {
                videoCodec.configure(trackFormat, new Surface(surfaceTexture), null, 0);
                videoCodec.start();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            setDecodingFail(true);
        }

        return -1;
    }



    @Override
    protected void onDestroy() {
        // The worker threads end on their own once isDestroy reports true.
        playPTS = -1;
    }

    /**
     * Pairs a sample sent to the codec with its decoded output.
     */
    class OutputBuffer {
        /**
         * Holds the input buffer index until the output callback replaces it with the output
         * buffer index that the render thread releases.
         */
        int index;
        int flag;
        /**
         * Sample time in microseconds, matched against the output's presentation time.
         */
        long timeUs;
        /**
         * Null until the matching output arrives; the render thread waits on a head entry without
         * it.
         */
        MediaCodec.BufferInfo info;

        /**
         * Set by the render thread after a seek, marking entries decoded from before it.
         */
        boolean isOld;

        OutputBuffer(int index, int flag, long timeUs) {
            this.index = index;
            this.flag = flag;
            this.timeUs = timeUs;
        }

        public void setInfo(MediaCodec.BufferInfo info) {
            this.info = info;
        }
     }

}
