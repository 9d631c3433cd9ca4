/*
 * Encodes a video part, played forward or reversed, with a MediaCodec-based recorder, using the
 * same one-slot queue and consumer-thread structure as the FFmpeg variant. Unlike that variant, it
 * queues a new ARGB_8888 bitmap for each frame and real PCM chunks for audio. The consumer thread
 * prepares the recorder before taking any element. If there is no recorder or project, or if
 * prepare fails, it clears codeFlag and discards elements up to the end marker. Video timestamps
 * advance by the part's frame wait time, and audio timestamps advance by samples read times 1e6
 * over the sample rate. release stops the recorder once, then either deletes the output or reports
 * completion.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioReadSampleInterface;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.MediaCodecRecorder;
import mobi.alriro.ffplayerlib.core.MediaCodecRecorder21;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public class GPUVideoReverse extends VideoReverse{

    private MediaCodecRecorder recorder;
    /**
     * Volatile so that the producer loops, the consumer thread and release all see stops and
     * failures.
     */
    volatile boolean codeFlag = true;
    /**
     * Capacity 1 makes each put wait until the consumer has taken the previous element.
     */
    private BlockingQueue<VideoRecorder2.QueueElement> queue = new LinkedBlockingDeque<VideoRecorder2.QueueElement>(1);
    private GPUImageYUV420PFilter yuvFilter;

    private byte[][] yuvArray;

    public GPUVideoReverse(VideoProject videoProject, VideoPart videoPart, AddMusicPart musicPart) {
        super(videoProject, videoPart, musicPart);
    }

    @Override
    protected void onStart() {
        yuvArray = new byte[3][];
        int yFarmLength = lineSizeWidth * frameHeight;

        yuvArray[0] = new byte[yFarmLength];
        yuvArray[1] = new byte[Math.round(yFarmLength / 4f)];
        yuvArray[2] = new byte[Math.round(yFarmLength / 4f)];

        int sampleRate = videoSource.getSampleRate();
        // -1 is passed as the sample rate when the video has no audio.
        if (isNoneAudio) {
            sampleRate = -1;
        }
        // Bitrate scales with the pixel count; for example, 720 by 1280 with a quality of 4 gives
        // 3686400.
        int bitrate = frameWidth * frameHeight * videoProject.getMediaCodecQuality();
        // Below JELLY_BEAN_MR2 recorder stays null and the code thread only discards queued elements.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recorder = new MediaCodecRecorder21(outImageWidth, outImageHeight, Math.round(frameRate), sampleRate,bitrate);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            recorder = new MediaCodecRecorder(outImageWidth, outImageHeight,  Math.round(frameRate), sampleRate,bitrate);
        }

        yuvFilter=new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7,
                5,6,7);

        startCodeThread();
    }

    private void startCodeThread() {

        new Thread(new Runnable() {
            // Each flag ensures that failures of its kind are logged only once for this thread.
            boolean isImageError,isSampleError;
            @Override
            public void run() {

                // The recorder and project are captured into locals, so the rest of run keeps
                // using them after release has nulled the field.
                MediaCodecRecorder recorder2 = recorder;
                VideoProject project = videoProject;
                if (recorder2 == null || project == null){
                    discardQueue();
                    return;
                }
                // The output URI is set before prepare, which also receives the output path.
                recorder2.setOutputUri(project.getVideoOutUri());
                // If prepare fails, the encoder is released and queued elements are discarded
                // until the end element arrives.
                if (!recorder2.prepare(project.getVideoOutPath())){

                    recorder2.releaseEncoder();
                    discardQueue();
                    return;
                }

                while (codeFlag) {

                    try {
                        // Blocks until the producer puts an element; mediaType 1 is a frame
                        // bitmap, 2 is an audio chunk and 3 ends encoding.
                        VideoRecorder2.QueueElement qe = queue.take();

                        if (qe.mediaType == 3) {
                            release();
                            return;
                        }
                        if (qe.mediaType == 1) {

                            boolean b;
                            synchronized (GPUVideoReverse.this) {
                                // Once release has nulled the field, the short-circuit skips
                                // recording and counts the frame as successful, so no error is
                                // logged.
                                b = recorder == null || recorder2.recordImage(qe.bitmap, (long) qe.timestamp);
                            }
                            if (!b && !isImageError && VideoProject.fabricLogListener != null){
                                VideoProject.fabricLogListener.logCustom("share","recorder error","record image error");
                                isImageError = true;
                            }


                        } else if (qe.mediaType == 2) {

                            // Audio elements without samples are dropped; chunks over 4096 bytes
                            // keep only their first 4096.
                            if (qe.audio != null) {
                                if (qe.audio.length > 4096){
                                    qe.audio = Arrays.copyOf(qe.audio,4096);
                                }
                                boolean b;
                                synchronized (GPUVideoReverse.this) {
                                    b = recorder == null || recorder2.recordSample(qe.audio, (long) qe.timestamp);
                                }
                                if (!b && !isSampleError && VideoProject.fabricLogListener != null){
                                    VideoProject.fabricLogListener.logCustom("share","recorder error","sample image error");
                                    isSampleError = true;
                                }
                            }
                        }

                    } catch (InterruptedException  e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Clearing codeFlag stops the producer loops; taking until the end marker keeps a producer
     * blocked on the full one-slot queue from waiting forever.
     */
    private void discardQueue() {
        codeFlag = false;
        try {
            while (queue.take().mediaType != 3) {
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reverseVideo() {
        while (codeFlag && videoReverse()!=0){

            while (codeFlag && getOutReverseFrame(yuvArray)!=0){
                ByteBuffer y = ByteBuffer.wrap(yuvArray[0]);
                ByteBuffer u = ByteBuffer.wrap(yuvArray[1]);
                ByteBuffer v = ByteBuffer.wrap(yuvArray[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(y,u,v,lineSizeWidth,frameWidth,frameHeight);
                Bitmap bmp= yuvFilter(yuvFilter, scaleImageWidth, scaleImageHeight);
                // A new bitmap is created per frame because the element keeps a reference to it,
                // not a copy, until the consumer encodes it.
                Bitmap tempBitmap= Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.ARGB_8888);

                Canvas tempCanvas =new Canvas(tempBitmap);
                if(bmp!=null) {
                    tempCanvas.drawBitmap(bmp, 0, 0, null);
                }

                VideoRecorder2.QueueElement queueElement = new VideoRecorder2.QueueElement();
                queueElement.mediaType = 1;
                queueElement.bitmap = tempBitmap;
                queueElement.timestamp = videoTimestamp;
                // Timestamps advance by the part's per-frame wait time rather than by an output
                // frame-rate ratio.
                videoTimestamp += videoPart.getFrameWaitTime();
                codingFrame++;
                updateProgress();

                try {
                    queue.put(queueElement);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void normalVideo() {
        videoSource.seekFrame(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());
        int frameLength=videoPart.getFrameLength();
        int tempLength=0;
        // tempLength counts every iteration, including ones that throw, so exactly frameLength
        // reads are attempted unless the work is stopped.
        while (codeFlag && tempLength < frameLength) {
            try {
                videoSource.readFrameYUV(yuvArray);


                ByteBuffer y = ByteBuffer.wrap(yuvArray[0]);
                ByteBuffer u = ByteBuffer.wrap(yuvArray[1]);
                ByteBuffer v = ByteBuffer.wrap(yuvArray[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(y,u,v,lineSizeWidth,frameWidth,frameHeight);
                Bitmap bmp= yuvFilter(yuvFilter, scaleImageWidth, scaleImageHeight);

                Bitmap tempBitmap= Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.ARGB_8888);

                Canvas tempCanvas =new Canvas(tempBitmap);
                if(bmp!=null) {
                    tempCanvas.drawBitmap(bmp,0,0,null);
                }

                VideoRecorder2.QueueElement queueElement = new VideoRecorder2.QueueElement();
                queueElement.mediaType=1;
                queueElement.bitmap=tempBitmap;
                queueElement.timestamp=videoTimestamp;
                videoTimestamp += videoPart.getFrameWaitTime();
                tempLength++;
                codingFrame++;
                try {
                    queue.put(queueElement);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void musicAudio(){

        long startTempTime;
        long endTagerTime=0;
        long endTagerTimeUs=0;
        for(AudioPart audioPart:musicPart.getAudioPartList()){

            AudioSource audioSource=audioPart.getAudioSource();
            startTempTime = audioPart.getStartTime();
            long partTimeUs=0;
            audioSource.seekTime(startTempTime);


            // Each iteration queues one run of audio chunks, then advances the track position and
            // the elapsed music time by the duration of that run.
            while (codeFlag && audioPart.containsByFrame(startTempTime) && musicPart.contains(endTagerTime)){

                try {
                    long waitTime=putAudioSample(audioSource);
                    // putAudioSample returns the summed duration. It is totalled in microseconds
                    // and then converted, so no remainder is lost between calls.
                    partTimeUs+=waitTime;
                    // Example: two 1024-sample chunks at 44100 Hz bring partTimeUs to 46438, so
                    // startTempTime becomes the track start plus 46.
                    startTempTime=audioPart.getStartTime()+partTimeUs/1000;

                    endTagerTimeUs+=waitTime;
                    endTagerTime=endTagerTimeUs/1000;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                codingFrame++;
                updateProgress();


            }
        }



    }

    @Override
    public void reverseAudio(){

        // The middle loop ends only when a read returns null while the fifo flag is -1; flag 3 or
        // -1 after a chunk only restarts the inner read loop.
        while (codeFlag && audioReverse()!=0){

            while (codeFlag){
                int isGetSimple=1;
                while (codeFlag ){
                    byte[] audioTemp=getOutAudioReverse(1024);
                    if(audioTemp!=null) {
                        VideoRecorder2.QueueElement queueElement = new VideoRecorder2.QueueElement();
                        queueElement.mediaType = 2;
                        queueElement.audio=audioTemp;
                        queueElement.timestamp=audioTimestamp;
                        try {
                            queue.put(queueElement);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Advances by the samples just read in microseconds, using the video's
                        // sample rate; 1024 samples at 48000 Hz add about 21333.3.
                        audioTimestamp+=(getReadFifoSampleSize() * (1000000.0 / videoSource.getSampleRate()));

                        codingFrame++;
                        updateProgress();
                    }else {
                        if(getReadSampleFifoFlag()==-1){
                            isGetSimple=0;
                            break;
                        }
                    }
                    int flag=getReadSampleFifoFlag();
                    if(flag==3 || flag==-1){
                        break;
                    }

                }
                if(isGetSimple==0){
                    break;
                }
            }
        }
    }

    @Override
    public void normalAudio(){
        // Number of putAudioSample calls, truncated; each call can queue several chunks.
        int lenAudioByte = (int) (videoPart.getFrameLength() * afScale);
        videoSource.seekFrame(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());
        try {
            int len = 0;
            while (codeFlag && len < lenAudioByte ) {
                putAudioSample(videoSource);
                len++;
                codingFrame++;
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void endReverseCodeing() {
        Log.i("MyData", " end codeing  ");
        VideoRecorder2.QueueElement queueElement = new VideoRecorder2.QueueElement();
        // Queued last, so the consumer releases only after the frames and samples ahead of it have
        // been recorded.
        queueElement.mediaType = 3;
        try {
            queue.put(queueElement);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void stopCodeing() {

        // Clearing codeFlag first makes release delete the output instead of reporting completion.
        codeFlag=false;
        stopReleaseing();
        release();
    }

    /**
     * Reads chunks until the source returns null or reports flag 3, 1 or -1, queuing each one at
     * the current audioTimestamp. It returns the summed duration in microseconds, and each
     * addition is truncated to a long. An interrupted put propagates to the caller.
     */
    private long putAudioSample(AudioReadSampleInterface audioParent) throws InterruptedException {

        long allTempTime=0;

        while (codeFlag){
            byte[] audioTemp=audioParent.readSampleFromFifo(1024);
            if(audioTemp==null){
                break;
            }

            VideoRecorder2.QueueElement queueElement = new VideoRecorder2.QueueElement();
            queueElement.mediaType = 2;
            queueElement.audio=audioTemp;
            queueElement.timestamp=audioTimestamp;
            queue.put(queueElement);
            audioTimestamp+=(audioParent.getReadFifoSampleSize() * (1000000.0 / audioParent.getSampleRate()));
            allTempTime+=(audioParent.getReadFifoSampleSize() * (1000000.0 / audioParent.getSampleRate()));

            int flag=audioParent.getReadSampleFifoFlag();
            if(flag==3 || flag==1 || flag==-1){
                break;
            }
        }
        return allTempTime;
    }
    public void release() {

        if(VideoProject.fabricLogListener != null){
            VideoProject.fabricLogListener.logCustom("Share","recorder thread 2","finish");
        }

        synchronized (this) {
            // The field is swapped to null under the lock before stop, so the consumer sees null
            // and skips recording, and stop runs at most once.
            MediaCodecRecorder saveMediaCodecRecorder = recorder;
            recorder = null;
            if (saveMediaCodecRecorder != null) {
                saveMediaCodecRecorder.stop();

            }
        }

        Log.i("MyData", " onRelease ");
        // A cleared codeFlag means the work was stopped or failed, so the partial file and the
        // temp files are removed.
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
        // Cleared at the end so that any producer loop still running exits after a normal finish.
        codeFlag = false;
    }
}
