/*
 * Exports the project to an MP4 file by driving MediaCodecRecorderX from a video render thread and
 * an optional audio thread. The constructor picks an output size the device encoder supports and
 * creates the output location, through MediaStore on Android R and later or as a plain file before
 * that. It checks for non-track audio parts and builds the recorder with a square render size and
 * a finish listener. startCoding renders frames through VideoRecordPlayer and MaterialDrawRenderer
 * and records each one by timestamp. The audio thread advances an AudioRecordPlayer while an
 * AudioDecodeExecutor subscriber pushes samples, waiting whenever audio runs ahead of video. Both
 * threads share coding, videoTime, audioTime and the finish flags, and each calls recorderFinish,
 * which ends encoding only after both are done.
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

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.utils.MediaPartSearcher;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.parts.AudioMediaPart;
import biz.renvania.ffplayerlibx.medias.parts.TrackAudioMediaPart;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;
import biz.renvania.ffplayerlibx.view.MaterialDrawRenderer;
import biz.renvania.ffplayerlibx.view.MaterialLayer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.utils.MediaCodecSupport;
import mobi.alriro.lib.bitmap.BitmapUtil;

public class MaterialRecorder {
    //总素材
    private ProjectX projectX;
    //数据传输工具
    private MediaCodecRecorderX recorder;
    //线程
    private Thread recorderThread;
    private Handler handler;
    //颜色渲染
    private MaterialDrawRenderer renderer;
    //是否正在录制
    private boolean coding;
    //是否停止录制
    private boolean stopCode;
    /**
     * Running audio timestamp passed with each sample; writeSamples advances it by the chunk size
     * times a fixed factor.
     */
    private long audioTimestamp = 0;

    /**
     * Stays -1 when the project has no non-track audio; the recorder gets it as-is and startCoding
     * then skips the audio thread.
     */
    private int outSampleRate = -1;

    //导出用的独立音频播放器
    private AudioRecordPlayer audioRecordPlayer;

    //当前导出渲染的视频时间戳
    private long videoTime = -1;
    //当前导出渲染的音频时间戳
    private long audioTime = -1;

    //是否结束音频
    private boolean finishAudio;
    //是否结束视频
    private boolean finishVideo;

    /**
     * Side length of the square render textures supplied by the default render options.
     */
    private int renderSize = -1;

    private Uri videoOutUri;
    private String outUriFilePath;

    /**导出配置信息*/
    public static class OutputConfig implements Serializable {
        //视频导出的宽度
        public VideoOutputSize outputSize;
        //视频导出的帧率
        public float frameRate = 30.0F;
        //视频导出比特率
        public int bit;
        //音频采样率
        public int outSampleRate = 44100;
    }

    private OutputConfig outputConfig;
    //视频大小
    private VideoOutputSize outputSize;
    //每帧等待时间
    private double frameWaitTime;
    private float frameRate;
    private int bit;
    protected int outImageWidth;
    protected int outImageHeight;

    public MaterialRecorder(ProjectX projectX, OutputConfig outputConfig, Handler handler) {
        this.projectX = projectX;
        this.outputConfig = outputConfig;
        this.handler = handler;

        this.outputSize = outputConfig.outputSize;
        this.frameRate = outputConfig.frameRate;
        this.bit = outputConfig.bit;

        // Runs before frameWaitTime is set; at 30 fps the wait time is 1000 / 30 ≈ 33.33 ms.
        iniData();

        this.frameWaitTime = 1000.0 / frameRate;
    }

    /**
     * Order matters: size first, because createVideoPath writes WIDTH and HEIGHT and the recorder
     * and renderSize are built from that size.
     */
    private void iniData() {
        // The output location is created after the output size is computed.
        int alignNum = 16;
        // Sizes are aligned to 16 pixels below Android O and to 2 from O on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            alignNum = 16;
        } else {
            alignNum = 2;
        }
        iniOutSize(alignNum);

        MediaCodecSupport support = new MediaCodecSupport();
        // A size the codec rejects at fine alignment is retried at 16-pixel alignment.
        if (!support.isSizeSupported(outImageWidth, outImageHeight)) {
            iniOutSize(16);
        }

        // Falls back to the preceding VideoOutputSize constant, recomputing at alignment 16, until
        // supported; at ordinal 0 it stops with the last computed size even if unsupported.
        while (!support.isSizeSupported(outImageWidth, outImageHeight)) {
            int sizePostion = outputSize.ordinal();
            if (sizePostion > 0) {
                sizePostion--;
                outputSize = VideoOutputSize.values()[sizePostion];
            } else {
                //不支持输出尺寸
                break;
            }
            iniOutSize(16);
        }

        support.release();

        createVideoPath();

        //是否有音频
        MediaPartSearcher path = new MediaPartSearcher();
        // Searches the tree with timestamp -1 using audio sync only to list parts, not to play
        // them.
        SyncTimestamp syncTimestamp = new SyncTimestamp().setTimestamp(-1)
                .setSyncType(SyncTimestamp.SyncType.AUDIO);//音频和视频同步时间戳
        path.startSearch(syncTimestamp);//播放时间
        projectX.getRootMaterial().acceptAction(path);//添加到path

        for (MediaPartX mediaPart : path.getPartLink()) {
            if (mediaPart.getContent() instanceof AudioMediaPart) {
                // Track audio parts do not enable audio output; any other part whose content is
                // AudioMediaPart sets the configured sample rate.
                if (!(mediaPart instanceof TrackAudioMediaPart)) {
                    outSampleRate = outputConfig.outSampleRate;
                    break;
                }
            }
        }

        //render视频编码类
        recorder = new MediaCodecRecorderX(outImageWidth, outImageHeight,
                Math.round(frameRate), outSampleRate, bit);
        Log.i("MyData", " outsize width " + outImageWidth + " height " + outImageHeight
                + " bit " + bit + " frameRate " + frameRate);

        // Example: 1280x720 gives 720 + 560 * 0.8 = 1168; the result is truncated to int.
        if (outImageHeight == outImageWidth){
            renderSize = outImageHeight;
        }else {
            int paddV = Math.abs(outImageWidth - outImageHeight);

            int minV = Math.min(outImageWidth,outImageHeight);

            renderSize = (int) (minV + paddV * 0.8f);
        }

        //渲染尺寸取偶数
        if (renderSize % 2 ==1){
            renderSize ++;
        }

        // Runs when the recorder finishes: it detaches the audio subscriber, restores the global
        // render options, then deletes or publishes the output depending on stopCode.
        recorder.setFinishListener(() -> {
            //关闭音频输出
            AudioDecodeExecutor.getAudioDecodeExecutor().setAudioWriteSubscriber(null);

            RenderOptions.getOptions().setCustomOptions(oriRenderOptions);

            Log.i("MyData", " recorderFinish time " + (System.currentTimeMillis() - startTime)
                    + " finishAudio " + finishAudio + " finishVideo " + finishVideo);
            String path1 = null;
            String scheme = videoOutUri.getScheme();
            try {
                // After stopCoding the output is removed: the MediaStore row on R and later, plus
                // the underlying file when a path can be resolved from the Uri.
                if (stopCode) {
                    if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            AppContext.context.getContentResolver().delete(videoOutUri, null);
                        }
                    }
                    if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                        path1 = videoOutUri.getPath();
                    } else if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                        path1 = BitmapUtil.imagelPathFromURI(AppContext.context, videoOutUri);
                    }
                    if (path1 != null) {
                        try {
                            File videoFile = new File(path1);
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    long durtionLong = projectX.getRootMaterial().getDuration();
                    // On R and later the pending MediaStore row is made visible by clearing
                    // IS_PENDING; otherwise a new row is inserted for the file path with its
                    // duration.
                    if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        handler.post(() -> {
                            final ContentResolver resolver = AppContext.context.getContentResolver();
                            ContentValues values = new ContentValues();
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            try {
                                resolver.update(videoOutUri, values, null, null);
                                resolver.notifyChange(videoOutUri, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        handler.post(() -> {
                            try {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Video.Media.DATA, outUriFilePath);
                                values.put(MediaStore.Video.Media.DURATION, durtionLong);
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                AppContext.context.getContentResolver().insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                    // codingListener.stop is only posted on the success path, not after
                    // stopCoding.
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
     * Example: aspect ratio 1.5 and width 720 give 1080x720; at alignment 16, 1080 / 16 = 67.5
     * rounds to 68, giving 1088x720.
     */
    private void iniOutSize(float alignNum) {
        float aspectRatio = projectX.getAspectRatio();

        if (aspectRatio > 1) {
            outImageWidth = (int) (outputSize.width * aspectRatio);
            outImageHeight = outputSize.width;
        } else {
            outImageHeight = (int) (outputSize.width / aspectRatio);
            outImageWidth = outputSize.width;
        }
        if (outImageWidth % alignNum > 0) {
            outImageWidth = (int) (Math.round(outImageWidth / alignNum) * alignNum);
        }
        if (outImageHeight % alignNum > 0) {
            outImageHeight = (int) (Math.round(outImageHeight / alignNum) * alignNum);
        }
    }

    VideoCodingListener codingListener;

    /**
     * 开始图像编码
     */
    public void startCoding(VideoCodingListener codingListener) {
        // Default options make media, canvas and base textures all renderSize by renderSize.
        RenderOptions.RenderOptionsHandler handler = new RenderOptions.RenderOptionsHandler() {
            @Override
            public void getMediaRenderTextureSize(String sourceId, Point point) {
                point.x = renderSize;
                point.y = renderSize;
            }

            @Override
            public void getCanvasRenderTextureSize(Point point) {
                point.x = renderSize;
                point.y = renderSize;
            }

            @Override
            public Point getBaseRenderTextureSize() {
                return new Point(renderSize, renderSize);
            }
        };
        startCoding(codingListener, handler);
    }

    private RenderOptions.RenderOptionsHandler oriRenderOptions;

    public void startCoding(VideoCodingListener codingListener,
                            RenderOptions.RenderOptionsHandler renderOptions) {
        // A null handler falls back to the one-argument overload, which builds the default options
        // and calls back here.
        if (renderOptions == null) {
            startCoding(codingListener);
            return;
        }
        this.codingListener = codingListener;
        coding = true;
        //获取总的视频时长
        long duration = projectX.getRootMaterial().getDuration();
        // The global handler is saved so the finish listener can restore it.
        oriRenderOptions = RenderOptions.getOptions().getOptionsHandler();
        RenderOptions.getOptions().setCustomOptions(renderOptions);

        recorderThread = new Thread(() -> {
            //输出的文件地址
            boolean prepareSucesss = recorder.prepare(videoOutUri);
            // On prepare failure the encoder is released, onError is posted after 300 ms, and the
            // thread returns before any rendering.
            if (!prepareSucesss) {
                recorder.releaseEncoder();
                //延时300ms 调用出错函数
                this.handler.postDelayed(codingListener::onError, 300);
                return;
            }

            try {
                Thread.sleep(1000); // 暂停1000毫秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            MaterialLayer materialLayer = new MaterialLayer();
            materialLayer.onUpdate(projectX, ProjectX.ProjectEvent.MATERIAL_CHANGE);
            //创建绘制器
            renderer = new MaterialDrawRenderer();
            //设置素材图层，也同时设置了素材
            renderer.setMaterialLayer(materialLayer);

            VideoRecordPlayer recordPlayer = new VideoRecordPlayer(projectX, frameWaitTime);
            recordPlayer.addPlayObserver(renderer);

            // The GL surface is created and sized to the output before the first draw.
            renderer.onSurfaceCreated();//初始化gl view
            renderer.onSurfaceChanged(outImageWidth, outImageHeight);

            //通知开始
            this.handler.post(codingListener::start);

            // Without audio finishAudio is set at once, so recorderFinish needs only the video
            // thread.
            if (outSampleRate == -1) {
                finishAudio = true;
            } else {
                //音频处理线程
                startAudioThread();
            }

            startTime = System.currentTimeMillis();
            // Each pass records the frame drawn on the previous pass at its timestamp, then
            // advances and draws the next; the first pass skips recording because videoTime starts
            // at -1.
            do {
                if (recorder == null || !coding) {
                    break;
                }
                long nowTime = videoTime;//获取当前时间戳
                if (nowTime != -1) {
                    //开始录制当前帧
                    recorder.recordImage(nowTime);
                }
                videoTime = recordPlayer.nextFrame();
                renderer.onDrawFrame();
                // A timestamp that did not move would loop forever, so coding is cleared, which
                // also stops the audio loop.
                if (videoTime == nowTime) {//时间未推进则停止
                    coding = false;
                }
                updateProgress(duration);
            } while (videoTime < duration);

            recordPlayer.destroy();//停止播放
            // The finish flag is set before recorderFinish so the shared check can see it.
            finishVideo = true;
            recorderFinish();
        });
        recorderThread.start();
    }

    private long startTime;

    /**
     * 停止编码
     */
    public void stopCoding() {
        if (renderer != null) {//如果等待素材就结束,向素材渲染器传递结束消息
            renderer.setExportStopFlag(true);
        }
        //音频解码编码结束
        MediaCodecRecorderX currentRecorder = recorder;
        if (currentRecorder != null) {
            currentRecorder.stop();//停止录制
        }
        stopCode = true;
        coding = false;
    }

    //音频处理线程
    private Thread audioThread;

    private void startAudioThread() {
        audioThread = new Thread(() -> {
            audioRecordPlayer = new AudioRecordPlayer(projectX);

            AudioDecodeExecutor audioDecodeExecutor = AudioDecodeExecutor.getAudioDecodeExecutor();
            //音频处理点
            AudioDecodeExecutor.AudioWriteSubscribe audioWriteSubscribe = new AudioDecodeExecutor.AudioWriteSubscribe() {
                // Buffer of 4096 zero bytes used whenever the decoder delivers null.
                final byte[] noneAudio = new byte[4096];

                @Override
                public void writeSamples(byte[] bytes, int size) {
                    // Samples are only accepted while coding and a recorder exists; after
                    // recorderFinish nulls it they are dropped.
                    if (recorder != null && coding) {
                        //处理声音数据提交给编码器
                        byte[] bytesNew = bytes;
                        if (bytes == null) {
                            bytesNew = noneAudio;
                        }
                        recorder.recordSample(bytesNew, audioTimestamp);//记录音频
                        audioTimestamp += (size * 22.675736961451246);
                    }
                }
            };
            // Playback and the subscriber are enabled before the audio encoder is prepared.
            audioDecodeExecutor.setPlayAudio(true);
            audioDecodeExecutor.setAudioWriteSubscriber(audioWriteSubscribe);
            long duration = projectX.getRootMaterial().getDuration();
            if (recorder != null) {
                recorder.prepareAudioEncoder();
            }

            while (recorder != null && coding) {
                if (audioTime >= duration) {
                    break;
                }

                // Once the audio encoder is prepared, audio waits in 10 ms sleeps while its time
                // is ahead of videoTime, so it never advances past the video frame.
                if (recorder.preparedAudio && audioTime > videoTime) {
                    //音频超前，等待视频
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                long nowTime = audioTime;
                if (audioRecordPlayer != null) {
                    audioDecodeExecutor.setPlayAudio(true);
                    // The subscriber is set again if something else replaced it on the shared
                    // executor.
                    if (audioDecodeExecutor.getAudioWriteSubscribe() != audioWriteSubscribe) {
                        audioDecodeExecutor.setAudioWriteSubscriber(audioWriteSubscribe);
                    }
                    audioTime = audioRecordPlayer.nextFrame();//播放下一帧
                }

                // A stalled audio timestamp clears coding, which ends both loops.
                if (audioTime == nowTime) {//时间未推进则停止
                    coding = false;
                }
                // The audio thread only reports progress after video has finished, when it is the
                // one still advancing.
                if (finishVideo) {
                    updateProgress(duration);
                }
            }

            if (recorder != null) {
                try {
                    // A final null sample is passed with the last timestamp once the loop ends.
                    recorder.recordSample(null, audioTimestamp);//提交空样本
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (audioRecordPlayer != null) {
                audioRecordPlayer.destroy();//释放资源
            }
            finishAudio = true;
            //音频处理完成
            recorderFinish();
            // The player field is cleared only after recorderFinish has run.
            audioRecordPlayer = null;
        });

        audioThread.start();
    }

    /**
     * 更新处理进度
     *
     * @param duration 总时长
     */
    private void updateProgress(long duration) {
        //获取合适的导出进度
        double nowProgressTime;
        // Progress follows the slower stream; e.g. duration 10000, video 5000, audio 4000 reports
        // 4000 / 10000 * 1000 = 400, in a range of 0 to 1000.
        if (finishAudio) {
            nowProgressTime = videoTime;
        } else {
            nowProgressTime = Math.min(videoTime, audioTime);//时间戳处理
        }

        // Clamped so an overshooting timestamp never reports above 1000.
        if (nowProgressTime > duration) {
            nowProgressTime = duration;
        }

        //回调处理进度
        codingListener.codingProgress((int) Math.round(nowProgressTime / duration * 1000));
    }

    public Uri getVideoOutUri() {
        return videoOutUri;
    }

    public String getOutUriFilePath() {
        return outUriFilePath;
    }

    /**
     * 音视频都处理完成的操作
     */
    public synchronized void recorderFinish() {
        // Synchronized because both threads call it; encoding ends only when both flags are set,
        // and nulling recorder makes a later call do nothing and stops both loops.
        if (finishAudio && finishVideo) {
            coding = false;
            if (recorder != null) {
                //结束编码
                recorder.encoderEnd();
                if (recorder != null) {
                    recorder = null;
                }
            }
        }
    }

    public int getOutImageWidth() {
        return outImageWidth;
    }

    public int getOutImageHeight() {
        return outImageHeight;
    }

    /**
     * Names the file video_ plus a second-precision time; on R and later it inserts a pending
     * MediaStore row under Movies and the save folder and derives the matching path, and earlier
     * versions create the folder and empty file directly.
     */
    public void createVideoPath() {
        final String tmpStr = "video_";
        String nowTimeStr = (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
                Locale.US)).format(new Date(System.currentTimeMillis()));
        String fileName = tmpStr + nowTimeStr + ".mp4";
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Uri newUri = MediaStore.Video.Media.getContentUri("external_primary");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES + "/" + AppContext.save_folder_name);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.DURATION, projectX.getRootMaterial().getDuration());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            values.put(MediaStore.Video.Media.WIDTH, outImageWidth);
            values.put(MediaStore.Video.Media.HEIGHT, outImageHeight);
            videoOutUri = AppContext.context.getContentResolver().insert(newUri,
                    values);
            outUriFilePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getAbsolutePath();
            outUriFilePath += "/" + AppContext.save_folder_name + "/" +
                    fileName;
        } else {
            File fileStorage = Environment.getExternalStorageDirectory();
            path = fileStorage.getAbsolutePath() + "/";
            // A non-empty user-selected folder is used as is; otherwise the save folder under
            // external storage is used.
            if (AppContext.user_select_video_save_folder_path != null &&
                    !AppContext.user_select_video_save_folder_path.equals("")) {
                path = AppContext.user_select_video_save_folder_path;
            } else {
                path = path + AppContext.save_folder_name;
            }

            String folderPath = path + "";
            path += "/" + fileName;
            File folderF = new File(folderPath);
            if (!folderF.exists()) {
                folderF.mkdirs();
            }

            File videoF = new File(path);
            try {
                videoF.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outUriFilePath = path;
            videoOutUri = Uri.fromFile(videoF);
        }
    }
}
