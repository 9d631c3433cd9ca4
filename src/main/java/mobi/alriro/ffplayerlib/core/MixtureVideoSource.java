package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * A video source whose frames are decoded by MediaCodec straight onto the player's surface
 * texture (the sound still comes from the grabbers of VideoSource). readFrame decodes the next
 * frame onto the surface and gives its time in ms (-1 at the end); seekFrameFromMedia moves the
 * decoder to a frame.
 */
public class MixtureVideoSource extends VideoSource {

    private MediaExtractor extractor;
    private MediaCodec codec;
    private Surface surface;
    private boolean inputDone;
    private boolean outputDone;
    private long nowPlayTime = -1;
    private long seekTarget = -1;

    protected MixtureVideoSource(String videoPath) {
        super(videoPath);
    }

    /** Opens the file's frames and sound. */
    public static MixtureVideoSource create(String videoPath) {
        MixtureVideoSource source = new MixtureVideoSource(videoPath);
        source.open();
        return source;
    }

    /** Builds the decoder drawing onto the given surface texture. */
    public synchronized void buildDecoder(SurfaceTexture surfaceTexture, int textureID) {
        delVideoCodec();
        if (surfaceTexture == null) {
            return;
        }
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    surface = new Surface(surfaceTexture);
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, surface, null, 0);
                    codec.start();
                    inputDone = false;
                    outputDone = false;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        delVideoCodec();
        mediaCodecFailure = true;
    }

    /** Frees the decoder and its surface. */
    public synchronized void delVideoCodec() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        codec = null;
        if (extractor != null) {
            extractor.release();
        }
        extractor = null;
        if (surface != null) {
            surface.release();
        }
        surface = null;
        nowPlayTime = -1;
    }

    /** Time in ms of the frame last drawn onto the surface; -1 none. */
    public long getNowPlayTime() {
        return nowPlayTime;
    }

    /** Moves the decoder to the given frame; the next readFrame draws the first frame from it. */
    public synchronized void seekFrameFromMedia(int frameIndex, boolean toPreviousSync) {
        if (codec == null || extractor == null) {
            return;
        }
        long time = Math.round(frameIndex * getFrameWaitTime());
        try {
            extractor.seekTo(time * 1000, toPreviousSync ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC
                    : MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            codec.flush();
            inputDone = false;
            outputDone = false;
            seekTarget = time - Math.round(getFrameWaitTime() / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the next frame onto the surface and gives its time in ms; frames before a pending
     * seek target are dropped. -1 at the end or without a decoder.
     */
    public synchronized long readFrame(int frameIndex) {
        if (codec == null || extractor == null || outputDone) {
            return -1;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (int tries = 0; tries < 200; tries++) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buf = codec.getInputBuffer(in);
                        int n = buf == null ? -1 : extractor.readSampleData(buf, 0);
                        if (n < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, n, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    long pts = info.presentationTimeUs / 1000;
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    boolean show = info.size > 0 && (seekTarget < 0 || pts >= seekTarget);
                    codec.releaseOutputBuffer(out, show);
                    if (end) {
                        outputDone = true;
                    }
                    if (show) {
                        seekTarget = -1;
                        nowPlayTime = pts;
                        return pts;
                    }
                    if (end) {
                        return -1;
                    }
                    tries = 0;
                } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        outputDone = true;
        return -1;
    }

    @Override
    public void release() {
        delVideoCodec();
        super.release();
    }
}
