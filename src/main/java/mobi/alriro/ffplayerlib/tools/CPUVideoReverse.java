/*
 * Encodes one video part, played forward or reversed, into the project's output file through an
 * FFmpegFrameRecorder, using a producer and a consumer thread. The producer hooks render each YUV
 * frame through a GPU YUV filter into a fixed RGB_565 bitmap, copy its pixels and put elements on
 * a one-slot queue. The thread started in onStart takes them and, by mediaType, records an image
 * (1), has the recorder record audio (2) or releases everything (3). codingFrame is shared by both
 * threads and updated under the instance lock. onStart must run first because it allocates the
 * buffers and starts the recorder.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public class CPUVideoReverse extends VideoReverse {
    /**
     * Volatile so that stopCodeing's false is seen by the producer loops and the consumer thread;
     * release also reads it to choose between deleting the output and reporting completion.
     */
    volatile boolean codeFlag=true;
    /**
     * With capacity 1, each put blocks until the consumer has taken the previous element, so the
     * producer is never more than one element ahead.
     */
    private BlockingQueue<VideoRecorder.QueueElement> queue = new LinkedBlockingDeque<VideoRecorder.QueueElement>(1);
    private GPUImageYUV420PFilter yuvFilter;
    private FFmpegFrameRecorder recorder;
    /**
     * Holds RGB_565 pixels at 2 bytes per pixel; it is overwritten for every frame, so queued
     * elements carry a clone.
     */
    private byte[] cacheBmps;
    private Bitmap cacheFrame;
    /**
     * Y, U and V planes, reused for every frame that is read.
     */
    private byte[][] yuvArray;

    public CPUVideoReverse(VideoProject videoProject, VideoPart videoPart, AddMusicPart musicPart) {
        super(videoProject, videoPart, musicPart);
    }

    @Override
    protected void onStart() {
        yuvArray = new byte[3][];
        // The Y plane is sized by the row stride, not the visible width; for example, stride 736
        // and height 480 give 353280 bytes, and U and V each get a quarter, 88320.
        int yFarmLength = lineSizeWidth * frameHeight;

        yuvArray[0] = new byte[yFarmLength];
        yuvArray[1] = new byte[Math.round(yFarmLength / 4f)];
        yuvArray[2] = new byte[Math.round(yFarmLength / 4f)];

        cacheFrame = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.RGB_565);
        cacheBmps = new byte[outImageWidth * outImageHeight * 2];

        recorder = new FFmpegFrameRecorder(videoProject.getVideoOutPath(), outImageWidth,outImageHeight);
        int channels;
        // The sample rate comes from the first music track's source, else from the video's own
        // audio; with no audio at all, 44100 is used and no audio grabber is set.
        if (musicPart != null) {
            channels = musicPart.getAudioPartList().get(0).getAudioSource().getSampleRate();
            recorder.setAudioGrabber(musicPart.getAudioPartList().get(0).getAudioSource().getmAudioGrabber());
        } else if (!isNoneAudio) {
            channels = videoSource.getSampleRate();
            recorder.setAudioGrabber(videoSource.getmAudioGrabber());
        } else {
            channels = 44100;
        }
        recorder.setSampleRate(channels);
        recorder.setFrameRate(frameRate);
        recorder.setVideoBitrate(videoProject.getOutBitrate());
        recorder.setVideoQuality(6);
        recorder.setAudioQuality(6);
        // The recorder is started before the consumer thread exists, so the first recordImage call
        // finds it running.
        recorder.startUnsafe();
        yuvFilter=new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7,
                5,6,7);
        startCodeThread();
    }

    @Override
    protected void normalVideo() {
        // Each frame advances the timestamp by this ratio; with frameRate 30 and a part at 15 fps,
        // the timestamps are 0, 2, 4 and so on, which the consumer rounds.
        float scaleF= frameRate / videoPart.getFrameRate();
        // Video and audio are both positioned at the part's first frame before reading.
        videoSource.seekFrame(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());
        int frameLength=videoPart.getFrameLength();
        while (codeFlag && frameLength > 0) {
            try {
                videoSource.readFrameYUV(yuvArray);

                ByteBuffer y = ByteBuffer.wrap(yuvArray[0]);
                ByteBuffer u = ByteBuffer.wrap(yuvArray[1]);
                ByteBuffer v = ByteBuffer.wrap(yuvArray[2]);

                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(y,u,v,lineSizeWidth,frameWidth,frameHeight);
                Bitmap bmp = yuvFilter(yuvFilter, scaleImageWidth, scaleImageHeight);

                // The scaled bitmap is drawn at the origin of the fixed output frame; if it is
                // null, cacheFrame keeps the previous frame's pixels.
                Canvas tempCanvas =new Canvas(cacheFrame);
                if(bmp!=null) {
                    tempCanvas.drawBitmap(bmp,0,0,null);
                }
                ByteBuffer buffer = ByteBuffer.wrap(cacheBmps);
                cacheFrame.copyPixelsToBuffer(buffer);
                VideoRecorder.QueueElement queueElement = new VideoRecorder.QueueElement();
                queueElement.mediaType = 1;
                // A clone is needed because the next frame overwrites cacheBmps while the consumer
                // may still be encoding this element.
                queueElement.bytes = cacheBmps.clone();
                queueElement.timestamp = videoTimestamp;
                videoTimestamp += scaleF;

                try {
                    queue.put(queueElement);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Locked because the consumer thread also adds to codingFrame.
                synchronized (this) {
                    codingFrame++;
                }
                // frameLength drops only after a frame has been queued, so a frame that throws
                // does not count toward the part's length.
                frameLength--;
                updateProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void reverseVideo() {
        float scaleF= frameRate/videoPart.getFrameRate();
        // Repeats while videoReverse() returns nonzero, and after each such call drains
        // getOutReverseFrame until it returns 0 or the work is stopped.
        while (codeFlag &&videoReverse()!=0){

            while (codeFlag &&getOutReverseFrame(yuvArray)!=0){

                ByteBuffer y = ByteBuffer.wrap(yuvArray[0]);
                ByteBuffer u = ByteBuffer.wrap(yuvArray[1]);
                ByteBuffer v = ByteBuffer.wrap(yuvArray[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(y,u,v,lineSizeWidth,frameWidth,frameHeight);
                Bitmap bmp = yuvFilter(yuvFilter, scaleImageWidth, scaleImageHeight);
                Canvas tempCanvas =new Canvas(cacheFrame);
                tempCanvas.drawBitmap(bmp,0,0,null);
                ByteBuffer buffer = ByteBuffer.wrap(cacheBmps);
                cacheFrame.copyPixelsToBuffer(buffer);
                VideoRecorder.QueueElement queueElement = new VideoRecorder.QueueElement();
                queueElement.mediaType=1;
                queueElement.bytes=cacheBmps.clone();
                queueElement.timestamp=videoTimestamp;
                videoTimestamp += scaleF;

                try {
                    queue.put(queueElement);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (this) {
                    codingFrame++;
                }
                updateProgress();
            }
        }
    }

    @Override
    protected void musicAudio() {
        double startTempTime;
        double endTagerTime = 0;
        // For each track, the source is seeked to the track start; the loop runs while the track
        // contains startTempTime and the whole music part contains the elapsed endTagerTime, both
        // advanced by sampleWaitTime.
        for (AudioPart audioPart : musicPart.getAudioPartList()) {

            AudioSource audioSource=audioPart.getAudioSource();
            startTempTime = audioPart.getStartTime();
            audioSource.seekTime(audioPart.getStartTime());

            while (codeFlag && audioPart.containsByFrame((long) startTempTime) && musicPart.contains((long) endTagerTime)) {

                VideoRecorder.QueueElement queueElement = new VideoRecorder.QueueElement();
                // The element carries no samples; the consumer's recordAudioReverse call does the
                // recording.
                queueElement.mediaType = 2;
                try {
                    queue.put(queueElement);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startTempTime += sampleWaitTime;
                endTagerTime += sampleWaitTime;
                synchronized (this) {
                    codingFrame++;
                }
                updateProgress();
            }
        }
    }

    @Override
    protected void reverseAudio() {
        // One empty type-2 element per nonzero audioReverse; codingFrame is not counted here,
        // because the consumer adds the value that recordAudioReverse returns.
        while (codeFlag && audioReverse()!=0){

            VideoRecorder.QueueElement queueElement = new VideoRecorder.QueueElement();
            queueElement.mediaType = 2;
            try {
                queue.put(queueElement);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void endReverseCodeing() {
        VideoRecorder.QueueElement queueElement = new VideoRecorder.QueueElement();
        // The queue is first-in first-out, so this end marker is handled only after every element
        // queued before it has been recorded.
        queueElement.mediaType = 3;
        try {
            queue.put(queueElement);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void normalAudio() {
        // Number of type-2 elements to queue, truncated; for example, 300 frames with afScale 1.5
        // gives 450.
        int lenAudioByte = (int) (videoPart.getFrameLength() * afScale);
        videoSource.seekFrame(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());
        try {
            int len = 0;
            while (codeFlag && len < lenAudioByte ) {
                VideoRecorder.QueueElement queueElement = new VideoRecorder.QueueElement();
                queueElement.mediaType = 2;
                queue.put(queueElement);
                len++;
                synchronized (this) {
                    codingFrame++;
                }
                updateProgress();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCodeThread() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                while (codeFlag) {

                    try {
                        // take blocks until the producer puts the next element.
                        VideoRecorder.QueueElement qe = queue.take();
                        if (qe.mediaType == 3) {
                            release();
                            return;
                        }
                        if (qe.mediaType == 1) {
                            synchronized (CPUVideoReverse.this) {
                                // A null recorder means release already ran, so the thread ends
                                // without recording.
                                if (recorder == null) return;
                                recorder.recordImage(qe.bytes, Math.round(qe.timestamp));
                            }

                        } else if (qe.mediaType == 2) {
                            synchronized (CPUVideoReverse.this) {
                                if (recorder == null) return;


                                // The returned size is added to the progress count, which is why
                                // reverseAudio does not count its own elements.
                                int plseSize = recorder.recordAudioReverse();
                                codingFrame += plseSize;
                                updateProgress();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void stopCodeing() {
        // codeFlag is cleared first so that release treats the work as cancelled.
        codeFlag=false;
        stopReleaseing();
        release();
    }

    /**
     * Reached from the consumer on the end marker and from stopCodeing; the null check under the
     * lock makes stop run only once.
     */
    public void release() {
        synchronized (this) {
            if(recorder!=null){
                recorder.stop();
                recorder=null;
            }
        }

        // When cancelled, the partial output file and the temp files are deleted; otherwise a set
        // listener is told the work is complete.
        if(!codeFlag) {
            String path = videoProject.getVideoOutPath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            deleteTempFiles();
        }else {
            if(listener!=null)
                updateProgressComplete();
        }
    }
}
