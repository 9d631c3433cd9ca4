package biz.renvania.ffplayerlibx.exports;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContext;

/**
 * Writes the exported mp4: the frames the renderer draws on this thread's GL surface (the input
 * surface of an H.264 MediaCodec encoder) and the PCM the audio thread hands over (AAC encoder) go
 * through MediaMuxer into the file. open runs on the drawing thread; syncVideo stamps and sends
 * each drawn frame; writeAudio(null, ..) ends the audio; finish drains both encoders, closes the
 * file and calls the finish listener.
 */
public class MediaEncoder {

    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int AUDIO_CHANNELS = 2;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final long TIMEOUT_US = 10000;

    /** True while video is still being recorded: the audio thread must not run ahead of it. */
    public volatile boolean waitingForVideo;

    private final int width;
    private final int height;
    private final int frameRate;
    private final int sampleRate;
    private final int bitRate;
    private FinishListener finishListener;

    private ParcelFileDescriptor fileDescriptor;
    private MediaMuxer muxer;
    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    // Samples that came before the muxer could start (it waits for both tracks' formats)
    private final List<Object[]> pendingSamples = new ArrayList<>();
    private boolean audioStarted;
    private boolean audioEnded;
    private volatile boolean cancelled;
    private boolean finished;

    /** The encoder for a width x height video; sampleRate -1 means the file gets no audio. */
    public MediaEncoder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Opens the output and the encoders and makes the video encoder's surface current for this
     * thread's GL drawing. False when any of it fails (the caller then aborts).
     */
    public boolean open(Uri uri) {
        try {
            fileDescriptor = AppContext.context.getContentResolver().openFileDescriptor(uri, "rw");
            muxer = MuxerFactory.createMuxer(fileDescriptor.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate > 0 ? bitRate : width * height * 4);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoCodec.createInputSurface();
            makeSurfaceCurrent(inputSurface);
            videoCodec.start();

            if (sampleRate > 0) {
                MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, AUDIO_CHANNELS);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                audioCodec = MediaCodec.createEncoderByType(AUDIO_MIME);
                audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            waitingForVideo = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // An EGL context on this thread drawing into the encoder's surface
    private void makeSurfaceCurrent(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new IllegalStateException("no EGL display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("EGL not initialized");
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglContext == null || eglSurface == null || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("EGL surface not current");
        }
    }

    /** Starts the audio encoder (the audio thread calls this before its first samples). */
    public synchronized void start() {
        if (audioCodec != null && !audioStarted) {
            audioCodec.start();
            audioStarted = true;
        }
    }

    /** Sends the frame just drawn, stamped with its project time (ms), and collects the output. */
    public void syncVideo(long timeMs) {
        if (videoCodec == null || cancelled) {
            return;
        }
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timeMs * 1000000L);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        drain(videoCodec, false);
    }

    /** Queues PCM (16-bit, stereo) stamped in microseconds; null ends the audio. */
    public void writeAudio(byte[] data, long timestampUs) {
        if (audioCodec == null || !audioStarted || audioEnded || cancelled) {
            return;
        }
        int offset = 0;
        do {
            int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                drain(audioCodec, false);
                continue;
            }
            ByteBuffer input = audioCodec.getInputBuffer(index);
            input.clear();
            if (data == null) {
                audioCodec.queueInputBuffer(index, 0, 0, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                audioEnded = true;
                break;
            }
            int length = Math.min(input.remaining(), data.length - offset);
            input.put(data, offset, length);
            audioCodec.queueInputBuffer(index, 0, length,
                    timestampUs + offset / (2 * AUDIO_CHANNELS) * 1000000L / sampleRate, 0);
            offset += length;
        } while (data == null || offset < data.length);
        drain(audioCodec, false);
    }

    /**
     * Takes what the encoder has ready and writes it to the file; with untilEnd it waits for the
     * end of the stream.
     */
    private void drain(MediaCodec codec, boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Give up waiting for the end after about 2 s without output
                if (!untilEnd || ++idle > 200) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(codec, codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && output != null) {
                    writeSample(codec == videoCodec, output, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    // The muxer starts once every stream's format is known
    private synchronized void addTrack(MediaCodec codec, MediaFormat format) {
        if (codec == videoCodec) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
        }
        if (videoTrack >= 0 && (audioCodec == null || audioTrack >= 0)) {
            muxer.start();
            muxerStarted = true;
            for (Object[] sample : pendingSamples) {
                boolean video = (Boolean) sample[0];
                muxer.writeSampleData(video ? videoTrack : audioTrack, (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
            }
            pendingSamples.clear();
        }
    }

    private synchronized void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        data.position(info.offset);
        data.limit(info.offset + info.size);
        if (muxerStarted) {
            muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
            return;
        }
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(data);
        copy.flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        pendingSamples.add(new Object[]{video, copy, copyInfo});
    }

    /** Stops the recording; finish then drops the file's contents instead of completing them. */
    public void cancel() {
        cancelled = true;
        waitingForVideo = false;
    }

    /** Open failed: everything opened so far is let go, no finish listener. */
    public void abort() {
        waitingForVideo = false;
        release();
    }

    /**
     * Ends both streams, writes the rest to the file and closes it, then tells the finish
     * listener (also after cancel).
     */
    public synchronized void finish() {
        if (finished) {
            return;
        }
        finished = true;
        waitingForVideo = false;
        try {
            if (!cancelled && videoCodec != null) {
                videoCodec.signalEndOfInputStream();
                drain(videoCodec, true);
                if (audioCodec != null && audioStarted) {
                    drain(audioCodec, true);
                }
                if (muxerStarted) {
                    muxer.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    private void release() {
        try {
            if (videoCodec != null) {
                videoCodec.release();
            }
            if (audioCodec != null) {
                audioCodec.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface);
                }
                if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                }
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoCodec = null;
        audioCodec = null;
        muxer = null;
        inputSurface = null;
        fileDescriptor = null;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /** Told once the file is complete (or dropped after cancel). */
    public interface FinishListener {
        void onFinish();
    }
}
