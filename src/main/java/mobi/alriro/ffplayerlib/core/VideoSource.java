package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A video file as the player reads it: frames by number (VideoGrabber) and its sound mixed with
 * the music playing over it (a "track" AudioGrabber mixing its own grabber and the added
 * sources), read in pieces through AudioReadSampleInterface.
 */
public class VideoSource implements AudioReadSampleInterface {

    protected final String videoPath;
    protected VideoGrabber mVideoGrabber;
    protected AudioGrabber mAudioGrabber;
    private final AudioGrabber mixTrack = new AudioGrabber(AudioGrabber.TRACK);
    private final List<AudioSource> mixAudios = new ArrayList<>();

    protected int videoWidth;
    protected int videoHeight;
    protected int rotate;
    protected float frameRate = 30;
    protected int lengthInFrames;
    protected boolean mediaCodecFailure;
    private boolean noneAudio = true;
    private float audioSpeed = 1f;
    private boolean placeholder;

    protected VideoSource(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Opens the file's frames and sound. */
    public static VideoSource create(String videoPath) {
        VideoSource source = new VideoSource(videoPath);
        source.open();
        return source;
    }

    protected void open() {
        mVideoGrabber = new VideoGrabber(videoPath);
        mVideoGrabber.start();
        videoWidth = mVideoGrabber.getImageWidth();
        videoHeight = mVideoGrabber.getImageHeight();
        rotate = mVideoGrabber.getVideoRotate();
        frameRate = (float) mVideoGrabber.getFrameRate();
        lengthInFrames = mVideoGrabber.getLengthInFrames();
        mediaCodecFailure = videoWidth <= 0;
        mAudioGrabber = new AudioGrabber(videoPath);
        mAudioGrabber.start();
        noneAudio = mAudioGrabber.getLengthInTime() <= 0;
        syncMixAudio();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public VideoGrabber getmVideoGrabber() {
        return mVideoGrabber;
    }

    public AudioGrabber getmAudioGrabber() {
        return mAudioGrabber;
    }

    /** True when the file's frames can't be decoded. */
    public boolean isMediaCodecFailure() {
        return mediaCodecFailure;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** Bytes in a row of the Y plane of a frame. */
    public int getLineSizeWidth() {
        return mVideoGrabber != null ? mVideoGrabber.getLineSizeWidth() : videoWidth;
    }

    public int getRotate() {
        return rotate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /** Time a frame is shown, in ms. */
    public double getFrameWaitTime() {
        return 1000.0 / frameRate;
    }

    public int getLengthInFrames() {
        return lengthInFrames;
    }

    /** Length in ms. */
    public double getLengthInTime() {
        return lengthInFrames * getFrameWaitTime();
    }

    /** Length of the sound in samples (a channel). */
    public float getLengthInSamples() {
        return (float) (getLengthInTime() / 1000.0 * getSampleRate());
    }

    /** Marks a video that is not played (shown by a still) in a template with many videos. */
    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /** Reads the next frame into Y, U and V. */
    public void readFrameYUV(byte[][] yuv) {
        if (mVideoGrabber != null) {
            mVideoGrabber.readFrameYUV(yuv);
        }
    }

    /** Reads the next frame as RGBA. */
    public void readFrameToArray(byte[] pixels) {
        if (mVideoGrabber != null) {
            mVideoGrabber.readFrameToArray(pixels);
        }
    }

    /** Moves frame reading to the given frame, and the sound with it. */
    public void seekFrame(int frameIndex) {
        long time = Math.round(frameIndex * getFrameWaitTime());
        if (mVideoGrabber != null) {
            mVideoGrabber.setTimestamp(time);
        }
        seekAudio(frameIndex);
    }

    /** Moves to the given frame even where reading would pass it anyway. */
    public void forceSeekFrame(int frameIndex) {
        seekFrame(frameIndex);
    }

    /** Moves the sound to the time of the given frame. */
    public void seekAudio(int frameIndex) {
        if (mAudioGrabber != null) {
            mAudioGrabber.setTimestamp(Math.round(frameIndex * getFrameWaitTime()));
        }
    }

    /** Drops one frame (the player catching up). */
    public void skipFrame() {
        if (mVideoGrabber != null) {
            byte[][] yuv = {new byte[getLineSizeWidth() * videoHeight], new byte[getLineSizeWidth() * videoHeight / 4],
                    new byte[getLineSizeWidth() * videoHeight / 4]};
            mVideoGrabber.readFrameYUV(yuv);
        }
    }

    public void stop() {
        if (mVideoGrabber != null) {
            mVideoGrabber.stop();
        }
    }

    public void release() {
        if (mVideoGrabber != null) {
            mVideoGrabber.release();
        }
        if (mAudioGrabber != null) {
            mAudioGrabber.release();
        }
        mixTrack.release();
    }

    public boolean isNoneAudio() {
        return noneAudio;
    }

    public float getAudioSpeed() {
        return audioSpeed;
    }

    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = audioSpeed;
        if (mAudioGrabber != null) {
            mAudioGrabber.setAudioSpeed(audioSpeed);
        }
    }

    /** A copy of the music sources mixed in now. */
    public List<AudioSource> getCloneMixAudios() {
        synchronized (mixAudios) {
            return new ArrayList<>(mixAudios);
        }
    }

    public void addMixAudioSource(AudioSource source) {
        synchronized (mixAudios) {
            if (source != null && !mixAudios.contains(source)) {
                mixAudios.add(source);
            }
        }
    }

    public void delMixAudioSource(AudioSource source) {
        synchronized (mixAudios) {
            mixAudios.remove(source);
        }
    }

    /** Rebuilds the mix from the file's own sound and the added music. */
    public void syncMixAudio() {
        synchronized (mixAudios) {
            mixTrack.clearMixGrabber();
            if (mAudioGrabber != null && !noneAudio) {
                mixTrack.addMixAudioSource(mAudioGrabber);
            }
            for (AudioSource source : mixAudios) {
                mixTrack.addMixAudioSource(source.getmAudioGrabber());
            }
        }
    }

    /** Takes the mix's settings as they now stand. */
    public void configureAudioFilters() {
        syncMixAudio();
        mixTrack.configureFilters();
    }

    public void resetSysReadSamplesTime() {
        mixTrack.resetSysReadSamplesTime();
    }

    @Override
    public byte[] readSampleFromFifo(int size) {
        return mixTrack.readSampleFromFifo(size);
    }

    @Override
    public int getReadFifoSampleSize() {
        return mixTrack.getReadFifoSampleSize();
    }

    @Override
    public int getReadSampleFifoFlag() {
        return mixTrack.getReadSampleFifoFlag();
    }

    @Override
    public int getSampleRate() {
        return mixTrack.getSampleRate();
    }

    public int getAudioChannels() {
        return mixTrack.getAudioChannels();
    }
}
