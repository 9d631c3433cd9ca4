package mobi.alriro.ffplayerlib.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Reads the frames of a video file one after another as I420 planes (Y, then U and V a quarter
 * each, rows lineSize wide), decoded with Android's MediaExtractor/MediaCodec. setTimestamp (ms)
 * moves to a time: decoding restarts at the key frame before it and frames before the target are
 * skipped. The time of the last frame read is getPlayPTS (ms): -1 before the first, -2 at the end.
 * getLengthInTime is in microseconds.
 */
public class VideoGrabber {

    private final String path;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private boolean inputDone;
    private boolean outputDone;

    private int imageWidth;
    private int imageHeight;
    private double frameRate = 30;
    private long lengthInTime;
    private int videoRotate;

    private long playPTS = -1;
    // frames before this time (ms) are decoded and dropped; -1 when no seek is pending
    private long seekTarget = -1;

    public VideoGrabber(String path) {
        this.path = path;
    }

    /** Opens the file and its video decoder; a file that can't be decoded reads no frame. */
    public synchronized void start() {
        if (extractor != null) {
            return;
        }
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            inputDone = false;
            outputDone = false;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    imageWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    imageHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        lengthInTime = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        videoRotate = format.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, null, null, 0);
                    codec.start();
                    return;
                }
            }
            outputDone = true;
        } catch (Exception e) {
            e.printStackTrace();
            release();
            outputDone = true;
        }
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /** Bytes in one row of the Y plane handed out (the planes are packed, so the width). */
    public int getLineSizeWidth() {
        return imageWidth;
    }

    public double getFrameRate() {
        return frameRate;
    }

    /** Length in microseconds. */
    public long getLengthInTime() {
        return lengthInTime;
    }

    public int getLengthInFrames() {
        return (int) Math.round(lengthInTime / 1000000.0 * frameRate);
    }

    /** Rotation the frames are shown with, in degrees. */
    public int getVideoRotate() {
        return videoRotate;
    }

    /** Time in ms of the frame last read; -1 none yet, -2 the end was reached. */
    public long getPlayPTS() {
        return playPTS;
    }

    /** Moves to the given time in ms; the next read gives the first frame at or after it. */
    public synchronized void setTimestamp(long timestamp) {
        if (codec == null || extractor == null) {
            return;
        }
        try {
            extractor.seekTo(timestamp * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            inputDone = false;
            outputDone = false;
            seekTarget = timestamp - Math.round(500 / frameRate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the next frame into the Y, U and V arrays; false when there is none. */
    public synchronized boolean readFrameYUV(byte[][] yuv) {
        Image image = null;
        int index;
        while (true) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            index = nextOutput(info);
            if (index < 0) {
                return false;
            }
            long pts = info.presentationTimeUs / 1000;
            if (seekTarget >= 0 && pts < seekTarget) {
                codec.releaseOutputBuffer(index, false);
                continue;
            }
            seekTarget = -1;
            playPTS = pts;
            break;
        }
        try {
            image = codec.getOutputImage(index);
            if (image != null && image.getFormat() == ImageFormat.YUV_420_888) {
                Image.Plane[] planes = image.getPlanes();
                copyPlane(planes[0], yuv[0], imageWidth, imageHeight);
                copyPlane(planes[1], yuv[1], imageWidth / 2, imageHeight / 2);
                copyPlane(planes[2], yuv[2], imageWidth / 2, imageHeight / 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (image != null) {
                image.close();
            }
            codec.releaseOutputBuffer(index, false);
        }
        return true;
    }

    /** Reads the next frame as RGBA bytes (4 a pixel, width * height); false when there is none. */
    public synchronized boolean readFrameToArray(byte[] rgba) {
        int w = imageWidth, h = imageHeight;
        byte[][] yuv = {new byte[w * h], new byte[w * h / 4], new byte[w * h / 4]};
        if (!readFrameYUV(yuv)) {
            return false;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int yy = (yuv[0][y * w + x] & 0xff) - 16;
                int ci = (y / 2) * (w / 2) + x / 2;
                int u = ci < yuv[1].length ? (yuv[1][ci] & 0xff) - 128 : 0;
                int v = ci < yuv[2].length ? (yuv[2][ci] & 0xff) - 128 : 0;
                int o = (y * w + x) * 4;
                if (o + 3 >= rgba.length) {
                    return true;
                }
                rgba[o] = (byte) clip((298 * yy + 409 * v + 128) >> 8);
                rgba[o + 1] = (byte) clip((298 * yy - 100 * u - 208 * v + 128) >> 8);
                rgba[o + 2] = (byte) clip((298 * yy + 516 * u + 128) >> 8);
                rgba[o + 3] = (byte) 0xff;
            }
        }
        return true;
    }

    /** Stops decoding; frames can't be read until started again. */
    public synchronized void stop() {
        try {
            if (codec != null) {
                codec.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
    }

    public synchronized void release() {
        try {
            if (codec != null) {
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
    }

    // Feeds input until an output buffer is ready; -1 at the end (playPTS becomes -2).
    private int nextOutput(MediaCodec.BufferInfo info) {
        if (codec == null || extractor == null || outputDone) {
            playPTS = -2;
            return -1;
        }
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
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && info.size == 0) {
                        codec.releaseOutputBuffer(out, false);
                        break;
                    }
                    return out;
                }
                if (out == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        outputDone = true;
        playPTS = -2;
        return -1;
    }

    // Copies a plane row by row into a packed array.
    private static void copyPlane(Image.Plane plane, byte[] dst, int width, int height) {
        ByteBuffer buf = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int src = y * rowStride + x * pixelStride;
                int d = y * width + x;
                if (src < buf.limit() && d < dst.length) {
                    dst[d] = buf.get(src);
                }
            }
        }
    }

    private static int clip(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
