/*
 * Exports a project to an MP4 file. The constructor fixes an output size the hardware encoder
 * accepts, creates the destination entry and builds a MediaEncoder. startCoding then renders
 * frames on a worker thread. If the project has non-silent audio, a second thread pulls decoded
 * audio into the encoder through AudioSampleWriter, and it waits whenever it runs ahead of video.
 * The threads share videoTime, audioTime and the volatile coding flag; each sets its own finish
 * flag and calls recorderFinish, which finishes the encoder only once both are done. The encoder's
 * finish listener restores the render options and then either publishes the output or, after
 * stopCoding, deletes it.
 */
package biz.renvania.ffplayerlibx.exports;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import media.SilentMaterial;
import audio.AudioSource;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.ffplayerlibx.view.MaterialLayer;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.utils.MediaCodecSupport;
import image.AssetBitmapLoader;
import actions.MaterialCollector;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;

public abstract class VideoExporter {
    private FrameExporter audioExporter;
    /**
     * Timestamp for the next audio write. AudioSampleWriter advances it by the sample count, and
     * the audio thread uses it for its closing writeAudio call.
     */
    long audioTimestamp = 0L;
    /**
     * Stays -1 when no non-silent audio material exists; startCoding then skips the audio thread
     * and marks audio as finished at once.
     */
    private int outSampleRate = -1;
    /**
     * Latest times reached by the video and audio threads, -1 until the first frame. They are
     * volatile because each thread reads the other's value for pacing and progress.
     */
    private volatile long videoTime = -1L;
    private volatile long audioTime = -1L;
    /**
     * Side of the square render textures used by the default RenderOptions, derived in
     * setupRecorder.
     */
    private int renderSize = -1;//渲染大小
    protected int outImageWidth;//实际视频宽
    protected int outImageHeight;//实际视频高

    /**
     * Milliseconds per output frame, handed to FrameClock; for example, 30 fps gives 33.33.
     */
    private double frameWaitTime;

    //共同参数
    private ProjectX projectX;

    private ExportConfig outputConfig;
    /**
     * Nulled by recorderFinish after finish(), so both worker loops read a null as a stop signal.
     * It is package-private so AudioSampleWriter can write to it.
     */
    MediaEncoder recorder;
    private Thread recorderThread;
    private Thread audioThread;

    private Uri videoOutUri;
    private VideoOutputSize outputSize;//视频输出尺寸
    private float frameRate;//视频帧率
    private int bitRate;//视频比特率
    private Handler handler;
    private long startTime;
    /**
     * Set by the video and audio threads as they end; recorderFinish goes ahead only when both are
     * true.
     */
    private volatile boolean finishVideo;
    private volatile boolean finishAudio;
    /**
     * Render options in force before export, put back when the encoder finishes or fails to open.
     */
    private RenderManager.RenderOptions oriRenderOptions;

    private MaterialGLRenderer renderer;

    public VideoExporter(ProjectX projectX, ExportConfig outputConfig, Handler handler) {
        this.projectX = projectX;
        this.outputConfig = outputConfig;
        this.handler = handler;

        this.outputSize = outputConfig.outputSize;
        this.frameRate = outputConfig.frameRate;
        this.bitRate = outputConfig.bitRate;
        setupRecorder();
        frameWaitTime = 1000.0 / frameRate;
    }

    /**
     * Order matters: the size is fixed first, then the output path is created, then the audio
     * check runs. The encoder is built from the final size and sample rate.
     */
    private void setupRecorder(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//16倍数
            adjustOutputSize(16.0f);
        }else{//2倍数
            adjustOutputSize(2.0f);
        }

        //检测硬编是否支持此分辨率
        MediaCodecSupport sizeValidator = new MediaCodecSupport();
        // If the codec rejects the size, retry with 16 alignment, then step back through earlier
        // VideoOutputSize constants until one is accepted. At ordinal 0 the loop gives up and
        // keeps the last size it tried.
        if (!sizeValidator.isSupported(outImageWidth, outImageHeight)) {//是否支持此分辨率?
            adjustOutputSize(16.0f);//不支持16对齐
        }
        while (!sizeValidator.isSupported(outImageWidth, outImageHeight)) {
            if (this.outputSize.ordinal() > 0) {
                this.outputSize = VideoOutputSize.values()[this.outputSize.ordinal() - 1];
                adjustOutputSize(16.0f);
            } else {
                break;
            }
        }
        sizeValidator.release();

        // Must come after the size is fixed, because on API 30 and above the MediaStore row
        // records outImageWidth and outImageHeight.
        createVideoPath();

        // The collector gets a play time of -1 synced to audio. Any returned part whose source is
        // an AudioSource and which is not a SilentMaterial switches the output to the configured
        // sample rate.
        MaterialCollector materialCollector = new MaterialCollector();
        materialCollector.setPlayTime((PlayTime) new PlayTime().setTimestamp(-1).setSyncType(PlayTime.SyncType.AUDIO));
        projectX.getRootMaterial().acceptAction(materialCollector);
        List<MediaPart> mediaParts = materialCollector.getMaterials();
        for (MediaPart m : mediaParts) {
            if (m.getSourcePart() instanceof AudioSource) {
                if (!(m instanceof SilentMaterial)) {
                    outSampleRate = outputConfig.sampleRate;
                    break;
                }
            }
        }
        // An outSampleRate of -1 is passed through unchanged when there is no audio.
        recorder = new MediaEncoder(outImageWidth, outImageHeight, Math.round(frameRate), outSampleRate, bitRate);


        Log.i("MyData", " outsize width " + outImageWidth + " height " + outImageHeight + " bit " + bitRate + " frameRate " + frameRate);
        // Square outputs render at their side; otherwise at the short side plus 80% of the
        // difference. For example, 1280x720 gives 720 + 448 = 1168, and an odd result is bumped up
        // to the next even number.
        if (outImageHeight == outImageWidth) {
            renderSize = outImageHeight;
        } else {
            renderSize = (int) (Math.min(outImageWidth, outImageHeight) + Math.abs(outImageWidth - outImageHeight) * 0.8f);
        }
        if (renderSize % 2 == 1) {
            renderSize = renderSize + 1;
        }

        // Cleans up for both outcomes: it detaches the audio subscriber and restores the saved
        // render options, then branches on stopCode.
        recorder.setFinishListener(() -> {
            AudioDecodeExecutor.getAudioDecodeExecutor().setAudioWriteSubscriber(null);
            RenderManager.getInstance().setRenderOptions(oriRenderOptions);
            Log.i("MyData", " recorderFinish time " + (System.currentTimeMillis() - startTime) + " finishAudio " + finishAudio + " finishVideo " + finishVideo);

            String scheme = videoOutUri.getScheme();
            try {
                // A stopped export removes its output. On API 30 and above the MediaStore row is
                // deleted; then the file itself is deleted if a path can be resolved from the file
                // or content Uri.
                if (stopCode) {
                    if (scheme.equalsIgnoreCase("content") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ContentResolver contentResolver = AppContext.context.getContentResolver();
                        contentResolver.delete(videoOutUri, null);
                    }
                    String path = null;
                    if (scheme.equalsIgnoreCase("file")) {
                        path = videoOutUri.getPath();
                    } else if (scheme.equalsIgnoreCase("content")) {
                        path = AssetBitmapLoader.getPath(AppContext.context, videoOutUri);
                    }
                    if (path != null) {
                        try {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On success, API 30 and above clears IS_PENDING so the row becomes visible;
                    // older versions insert a new MediaStore row pointing at the file path. Both
                    // run on the handler's thread.
                    long duration = projectX.getRootMaterial().getDuration();
                    if (scheme.equalsIgnoreCase("content") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        handler.post(() -> {
                            ContentResolver contentResolver = AppContext.context.getContentResolver();
                            ContentValues values = new ContentValues();
                            values.clear();
                            //发布
                            values.put(MediaStore.Video.Media.IS_PENDING, 0);
                            try {
                                contentResolver.update(videoOutUri, values, null, null);
                                contentResolver.notifyChange(videoOutUri, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        handler.post(() -> {
                            try {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Video.Media.DATA, this.outUriFilePath);
                                values.put(MediaStore.Video.Media.DURATION, duration);
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                ContentResolver contentResolver = AppContext.context.getContentResolver();
                                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                    // The stop callback is posted only on the success branch, so a cancelled
                    // export never receives it.
                    if (codingListener != null) {
                        handler.post(() -> codingListener.stop());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets the short side to outputSize.width, scales the long side by the project's aspect ratio,
     * then rounds each side to the nearest multiple of value. For example, ratio 1.5 with width
     * 720 gives 1080x720; 1080 % 16 = 8, so round(67.5) * 16 = 1088, while with value 2 it stays
     * 1080.
     */
    private void adjustOutputSize(float value) {
        float imageRatio = projectX.getAspectRatio();

        if (imageRatio > 1.0f) {
            outImageHeight = outputSize.width;
            outImageWidth = (int) (outImageHeight * imageRatio);
        } else {
            outImageWidth = outputSize.width;
            outImageHeight = (int) (outImageWidth / imageRatio);
        }

        //按 value 对齐
        if (outImageWidth % value > 0) {
            outImageWidth = (int) (Math.round(outImageWidth / value) * value);
        }
        if (outImageHeight % value > 0) {
            outImageHeight = (int) (Math.round(outImageHeight / value) * value);
        }
    }

    /**
     * Runs the audio side on its own thread. It subscribes an AudioSampleWriter to the shared
     * AudioDecodeExecutor, starts the encoder, then pulls audio frames until coding stops, the
     * duration is reached or a frame brings no progress.
     */
    private void startAudioThread() {
        audioThread = new Thread(() -> {
            audioExporter = new FrameExporter(projectX);
            AudioDecodeExecutor audioDecodeExecutor = AudioDecodeExecutor.getAudioDecodeExecutor();
            AudioSampleWriter audioWriter = new AudioSampleWriter(this);
            audioDecodeExecutor.setPlayAudio(true);
            audioDecodeExecutor.setAudioWriteSubscriber(audioWriter);
            final long duration = projectX.getRootMaterial().getDuration();
            if (recorder != null) {
                recorder.start();
            }
            while (true) {
                if (recorder == null || !coding || audioTime >= duration) {
                    break;
                }
                // Pacing: while the encoder waits for video and audio is ahead, sleep 10 ms so the
                // video thread can catch up.
                if (recorder.waitingForVideo && audioTime > videoTime) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    long preTime = audioTime;
                    if (audioExporter != null) {
                        // Playback and the subscription are set again before each frame, so a
                        // subscriber replaced elsewhere is put back before the next samples
                        // arrive.
                        audioDecodeExecutor.setPlayAudio(true);
                        if (audioDecodeExecutor.getAudioWriteSubscribe() != audioWriter) {
                            audioDecodeExecutor.setAudioWriteSubscriber(audioWriter);
                        }
                        audioTime = audioExporter.nextFrame();
                    }
                    // A frame that does not advance audioTime is taken as the end and clears
                    // coding, which stops both loops.
                    if (audioTime == preTime) {
                        coding = false;
                    }
                    // Once video is done its loop no longer reports progress, so reporting
                    // continues from here.
                    if (finishVideo) {//视频录完了，但是还在录音
                        reportCodingProgress(duration);
                    }
                }
            }

            // Exceptions from this final write are only logged, so the thread still reaches
            // recorderFinish.
            try {
                if(recorder != null) {
                    recorder.writeAudio(null, audioTimestamp);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (audioExporter != null) {
                audioExporter.releaseAll();
            }
            // Audio is marked done before recorderFinish, which needs both flags set.
            finishAudio = true;
            recorderFinish();
            audioExporter = null;
        });
        audioThread.start();
    }

    /**
     * Reports progress in thousandths of the duration, using the lagging stream, or video alone
     * once audio is done, clamped to the duration. For example, video 6000, audio 4000 and
     * duration 10000 give 400. It needs codingListener, which startCoding sets.
     */
    private void reportCodingProgress(long duration) {
        double currTimeUs = finishAudio ? videoTime : Math.min(videoTime, audioTime);
        if (currTimeUs > duration) {
            currTimeUs = duration;
        }
        codingListener.codingProgress((int) Math.round((currTimeUs / (double) duration) * 1000));
    }


    /**
     * Hook for subclasses to supply their own renderer; called once per export on the video
     * thread.
     */
    protected MaterialGLRenderer createDrawRenderer() {
        return new MaterialGLRenderer();
    }

    /**
     * Set by startCoding; read by progress reporting and the finish listener.
     */
    VideoCodingListener codingListener;

    /**
     * Names the file by the current time to the second. On API 30 and above it inserts a pending
     * MediaStore row under Movies/folderName and builds the matching path by hand. Earlier
     * versions use customPath, or folderName under external storage when customPath is null or
     * empty; they create the directory and an empty file and use a file Uri.
     */
    public void createVideoPath() {
        String fileName = "video_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date(System.currentTimeMillis())) + ".mp4";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Uri uriTarget = MediaStore.Video.Media.getContentUri("external_primary");
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + AppContext.folderName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

            values.put(MediaStore.Video.Media.DURATION, projectX.getRootMaterial().getDuration());

            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The pending flag keeps the row hidden until the finish listener clears it.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            values.put(MediaStore.Video.Media.WIDTH, outImageWidth);
            values.put(MediaStore.Video.Media.HEIGHT, outImageHeight);
            // This Uri is what the encoder opens and what the finish listener later updates or
            // deletes.
            videoOutUri = AppContext.context.getContentResolver().insert(uriTarget, values);
            outUriFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + AppContext.folderName + "/" + fileName;
        } else {
            File file = Environment.getExternalStorageDirectory();
            String path = "";
            if (AppContext.customPath == null || AppContext.customPath.equals("")) {
                path = file.getAbsolutePath() + "/" + AppContext.folderName;
            } else {
                path = AppContext.customPath;
            }
            path = path + "";
            String file_path = path + "/" + fileName;
            File dirFile = new File(path);
            if (!(dirFile.exists())) {
                dirFile.mkdirs();
            }
            File outFile = new File(file_path);
            try {
                // A failure to create the file is only logged, and the Uri is still built from it.
                outFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outUriFilePath = file_path;
            videoOutUri = Uri.fromFile(outFile);
        }
    }
    private String outUriFilePath;

    public int getOutImageHeight() {
        return outImageHeight;
    }

    public int getOutImageWidth() {
        return outImageWidth;
    }

    public String getOutUriFilePath() {
        return outUriFilePath;
    }

    public Uri getVideoOutUri() {
        return videoOutUri;
    }

    /**
     * Volatile run flag shared by both worker threads and stopCoding; clearing it ends both loops.
     */
    volatile boolean coding;

    /**
     * Both worker threads call this when they end. It is synchronized so that only the call that
     * sees both flags set finishes the encoder, and nulling recorder makes any later call return
     * early.
     */
    public synchronized void recorderFinish() {
        if (!finishAudio || !finishVideo) {
            return;
        }
        coding = false;

        if (recorder == null) return;
        recorder.finish();
        if (recorder != null) {
            recorder = null;
        }
    }

    /**
     * Default render options: the base, media and canvas textures are all renderSize square.
     */
    public void startCoding(VideoCodingListener videoCodingListener) {
        startCoding(videoCodingListener, new RenderManager.RenderOptions() {
            @Override
            public Point getBaseRenderTextureSize() {
                return new Point(renderSize, renderSize);
            }

            @Override
            public void getMediaRenderTextureSize(String id, Point mediaRenderSize) {
                mediaRenderSize.x = renderSize;
                mediaRenderSize.y = renderSize;
            }

            @Override
            public void getCanvasRenderTextureSize(Point baseRenderSize) {
                baseRenderSize.x = renderSize;
                baseRenderSize.y = renderSize;
            }
        });
    }

    /**
     * Can be called from any thread. It flags the renderer, cancels the encoder, sets stopCode so
     * the finish listener deletes the output, and clears coding so both loops end.
     */
    public void stopCoding() {
        if (renderer != null) {
            renderer.setExportStopFlag(true);
        }
        // A local copy, because recorderFinish may null the field on a worker thread meanwhile.
        MediaEncoder currentRecorder = recorder;
        if (currentRecorder != null) {
            currentRecorder.cancel();
        }
        stopCode = true;
        coding = false;
    }

    private boolean stopCode;

    /**
     * Null options fall back to the square defaults.
     */
    public void startCoding(VideoCodingListener videoCodingListener, RenderManager.RenderOptions renderOptions) {
        if (renderOptions == null) {
            startCoding(videoCodingListener);
            return;
        }
        codingListener = videoCodingListener;
        coding = true;
        final long duration = projectX.getRootMaterial().getDuration();

        // The current options are saved so they can be restored on open failure or in the finish
        // listener.
        oriRenderOptions = RenderManager.getInstance().getRenderOptions();
        RenderManager.getInstance().setRenderOptions(renderOptions);
        recorderThread = new Thread(() -> {
            // If open fails, abort, restore the options and post onError after 300 ms; the finish
            // flags stay unset.
            if (!recorder.open(videoOutUri)) { // 录制开始成功？
                recorder.abort(); // 放弃录制
                RenderManager.getInstance().setRenderOptions(oriRenderOptions);
                handler.postDelayed(videoCodingListener::onError,300);
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The layer, renderer and clock are built on this thread, and the surface is sized to
            // the output size, not renderSize.
            final MaterialLayer materialLayer = new MaterialLayer();
            materialLayer.onUpdate(projectX, ProjectX.ProjectEvent.MATERIAL_CHANGE);
            renderer = createDrawRenderer();
            renderer.setMaterialLayer(materialLayer);

            final FrameClock frameClock = new FrameClock(projectX, frameWaitTime);
            frameClock.attachRenderer(renderer);

            renderer.onSurfaceCreated();
            renderer.onSurfaceChanged(outImageWidth, outImageHeight);

            // One frame is drawn before start is posted and before the timing loop begins.
            renderer.onDrawFrame();
            handler.post(videoCodingListener::start);

            // Without audio, audio counts as finished, so recorderFinish waits only for video.
            if (outSampleRate == -1) {//项目无声音材料
                finishAudio = true;
            } else {//有声音材料，就启动音频录制，到了最大时长自动停止
                startAudioThread();
            }

            startTime = System.currentTimeMillis();

            // Each pass passes the previous frame's time to the encoder (skipped before the first
            // frame), then advances the clock, draws and reports progress. A clock that does not
            // advance, or reaching the duration, ends the loop.
            while (recorder != null && coding) {
                if (videoTime != -1) {
                    recorder.syncVideo(videoTime);
                }
                long preTime = videoTime;
                videoTime = frameClock.advance();
                renderer.onDrawFrame();
                if (videoTime == preTime) {
                    coding = false;
                }
                reportCodingProgress(duration);
                if (videoTime >= duration) {
                    break;
                }
            }
            // The finish flag is set after the clock stops; recorderFinish then finishes the
            // encoder if audio is also done.
            frameClock.stop();
            finishVideo = true;
            recorderFinish();
        });

        recorderThread.start();
    }

    /**
     * Settings read once by the constructor; sampleRate is used only when the project has audible
     * material.
     */
    public static class ExportConfig implements Serializable {
        public VideoOutputSize outputSize;//视频输出尺寸
        public int sampleRate = 44100;//采样率 (有声音的情况下，才有用)
        public float frameRate = 30f;//视频帧率
        public int bitRate;//视频比特率
    }

}
