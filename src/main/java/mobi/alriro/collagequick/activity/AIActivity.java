/*
 * Runs an AI image job on a picture the user picked in a gallery or shared from another app, then
 * lets them compare the result with the source and save it. The jobs are super-resolution, cartoon
 * style, background removal, or a second super-resolution path. onCreate reads mode flags from the
 * launching intent, and iniView starts a DisposeTack job that fills inputMaterials through
 * loadPhoto and decodes a preview of the first input. Tapping the action button queues a job that
 * builds and runs the task for each enabled mode, downloading its model first when needed. The
 * task callbacks then switch the button to save. The fields runWorkflow and isCreating are shared
 * between the main thread and worker threads, and together they block a new start while work is in
 * progress.
 */
package mobi.alriro.collagequick.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.processor.DeepLabProcessor;
import app.processor.EdsrX2Processor;
import app.processor.MirnetEdsrProcessor;
import app.processor.WhiteboxCartoonProcessor;
import app.segment.BaseTask;
import app.segment.CartoonTask;
import app.segment.ImageUtils;
import app.segment.ModelFile;
import app.segment.SegmentationTask;
import app.segment.SuperResolutionTask;
import app.segment.SuperResolutionTask2;

import holder.CroppedBitmapHolder;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.sysadslib.lib.MaxAdManger;

import billing.BillingController;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import mobi.alriro.ffplayerlib.player.AppContext;
import app.segment.BaseTask.BitmapLoader;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;
import util.NetworkUtil;
import util.StatusBarUtil;
import util.UnlockChecker;

import factory.MediaItemFactory;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.CollageItemInfo;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.share.ShareActivity;
import mobi.alriro.collagequick.utils.AIAlertDialog;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.collagequick.album.MediaItemInfo;
import mobi.alriro.lib.ad.AdManger;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AIActivity extends ActivityX {

    ProgressBar progressBar;
    /**
     * Task currently started by a mode method. While non-null, the creation listener ignores taps.
     * Every finish or failure callback, and every model download failure, sets it back to null;
     * dialogCancel cancels it when the user quits.
     */
    BaseTask runWorkflow;
    ViewGroup aiLoadLayout;
    TextView aiLoadText;
    ImageView srcImage;
    ImageView removeBgView;
    RequestBuilder requestBuilder;
    /**
     * Blocking loader built in iniView from requestBuilder and handed to each task through
     * setBitmapLoader.
     */
    private BitmapLoader loadBitmapFromPath;
    View buttonPreview;
    private ImageView previewImage;
    Handler handler = new Handler();
    /**
     * Decoded preview of the first input. The preview toggle compares these three fields by
     * reference, so currentBitmap must always be one of srcBitmap, resultBitmap or null.
     */
    private Bitmap srcBitmap;
    Bitmap resultBitmap;
    Bitmap currentBitmap;
    CartoonTask whiteCartoon;
    SegmentationTask removeBackground;
    SuperResolutionTask2 superResolution;
    SuperResolutionTask mirnetResolution;
    private DisposeTack disposeTack;
    /**
     * Paths of the added inputs, in the same order as inputMaterials, so an index found here by
     * findUriFromSpace also indexes inputMaterials.
     */
    private final ArrayList<String> inputPaths = new ArrayList<String>();
    private ArrayList<Uri> uriList = new ArrayList<Uri>();
    TextView actionText;
    private ImageView loading;
    private BgImageNewView bgImageNewView;
    /**
     * Mode flags read from the intent in onCreate. More than one may be true; the creation job
     * then starts each enabled task in turn, and each one overwrites runWorkflow.
     */
    private boolean isSuperResolution;
    private boolean isWhiteCartoon;
    private boolean isMirnet;
    private boolean isRemoveBackground;
    private RelativeLayout rootLayout;
    private View topView;
    private FrameLayout popLayout;
    private Intent intent;
    private RelativeLayout toorBar;
    private View playViewLayout;
    private ArrayList<BaseMaterial> inputMaterials;
    private View animView;
    private boolean isHeightAnimPlaying;
    /**
     * Size of the first input after capping its longer side to SysConfig.getImageQuality(). It
     * stays 0 when the media is not DecodedMedia. It is passed to setSize by removeBackground and
     * superResolution.
     */
    private int srcWidth;
    private int srcHeight;

    /**
     * Shape scale of the first input. It is used as a width-to-height ratio when fitting
     * removeBgView, and handed to the cartoon and super-resolution tasks. It keeps the default of
     * 1 when no input path is found.
     */
    float mediaScale = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai);
        // Registration is needed for onEvent to receive CloseActivityEvent; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        intent = getIntent();
        uriList = intent.getParcelableArrayListExtra("uriList");

        // Each flag defaults to false, so an intent without any of these extras enables no mode,
        // and a creation tap only shows the loading views.
        isSuperResolution = intent.getBooleanExtra("ai_super_resolution_mode_key", false);
        isWhiteCartoon = intent.getBooleanExtra("ai_white_cartoon_mode_key", false);
        isMirnet = intent.getBooleanExtra("ai_mirnet_mode_key", false);
        isRemoveBackground = intent.getBooleanExtra("ai_remove_background_mode_key", false);
        inputMaterials = new ArrayList<>();

        progressBar = findViewById(R.id.ai_progress_bar);
        iniView();

        playViewLayout = findViewById(R.id.play_view_layout);

        // Ads are set up only for users who are not VIP; onResume checks the same condition again.
        if (!BillingController.getInstance().isVipUser()) {
            initAd();
        }

    }

    private TextView.OnClickListener aiCreationListener;
    /**
     * Written on the main thread when a tap is accepted and cleared on the DisposeTack thread when
     * the job ends, hence volatile.
     */
    private volatile boolean isCreating;
    TextView.OnClickListener saveListener;


    private void iniView() {
        rootLayout = findViewById(R.id.root_layout);
        topView = findViewById(R.id.square_top_bar);
        popLayout = findViewById(R.id.content_layout);
        loading = findViewById(R.id.iv_loading);
        srcImage = findViewById(R.id.src_image);
        aiLoadLayout = findViewById(R.id.ll_ai_load);
        aiLoadText = findViewById(R.id.txt_ai_load);
        removeBgView = findViewById(R.id.remove_bg_image);
        previewImage = findViewById(R.id.img_ai_sr_preview);
        Glide.with(this).load("file:///android_asset/loading/loading_gif.gif").into(loading);
        toorBar = findViewById(R.id.tool_layout);
        findViewById(R.id.btn_back).setOnClickListener(v -> dialogCancel());
        actionText = findViewById(R.id.btn_save);
        buttonPreview = findViewById(R.id.btn_preview);
        // With the source shown and a result present, the first check clears nextBitmap and the
        // second sets it to resultBitmap. With the result shown, nextBitmap stays srcBitmap
        // because neither check fires. So each tap swaps source and result, and the icon follows.
        buttonPreview.setOnClickListener(v -> {
            // Toggle between the source and the processed image
            Bitmap nextBitmap = srcBitmap;
            if (srcBitmap == currentBitmap) {
                nextBitmap = null;
            }
            if (resultBitmap != currentBitmap) {
                nextBitmap = resultBitmap;
            }
            currentBitmap = nextBitmap;
            srcImage.setImageBitmap(currentBitmap);
            if (currentBitmap == srcBitmap) {
                previewImage.setImageResource(R.mipmap.img_ai_sr_preview_pressed);
            }
            if (currentBitmap == resultBitmap) {
                previewImage.setImageResource(R.mipmap.img_ai_sr_preview);
            }
        });
        // Shared Glide base request: bitmap output, automatic disk caching, no memory cache. Each
        // load adds its own override size and path.
        requestBuilder = (RequestBuilder) ((RequestBuilder)
                Glide.with(AppContext.context)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        ).skipMemoryCache(true);

        // submit().get() blocks until Glide delivers the bitmap, so the loader is called from
        // background work such as the DisposeTack job. On an ExecutionException or an interrupt it
        // prints the trace and returns null, which callers receive as the bitmap.
        loadBitmapFromPath = (path, width, height) -> {
            try {
                return (Bitmap) ((RequestBuilder)
                        requestBuilder
                                .override(width, height)
                ).load(path).submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        };

        disposeTack = new DisposeTack();
        // loadPhoto must run before getSrcPath, because getSrcPath returns null while
        // inputMaterials is empty.
        disposeTack.execute(() -> {
            loadPhoto();

            String path = getSrcPath();
            if (path != null) {
                // Only the first input is processed; any further shared or stored inputs are
                // loaded but never read here.
                BaseMaterial material = inputMaterials.get(0);
                mediaScale = material.getShape().getScale();

                MediaData mediaData = material.getMediaPart().getMediaData();
                if (mediaData instanceof DecodedMedia) {
                    DecodedMedia decodedMedia = (DecodedMedia) mediaData;
                    srcWidth = decodedMedia.getWidth();
                    srcHeight = decodedMedia.getHeight();

                    // Example: a 4000 by 3000 image with an image quality of 2000 gives max 4000 >
                    // 2000, so the scale is 0.5 and the size becomes 2000 by 1500. The compound
                    // assignment truncates each product back to int.
                    int max = Math.max(srcWidth, srcHeight);
                    int quality = SysConfig.getImageQuality();
                    if (max > quality) {
                        float scale = 1f * quality / max;
                        srcWidth *= scale;
                        srcHeight *= scale;

                    }


                }


                // The preview is loaded with a 1280 by 1280 override. Both fields point to the
                // same bitmap, which puts the preview toggle in its "source shown" state.
                currentBitmap = srcBitmap = loadBitmapFromPath.load(path, 1280, 1280);
                // View changes are posted to the main thread because this code runs on the
                // DisposeTack thread.
                srcImage.post(() -> srcImage.setImageBitmap(srcBitmap));
                if (isRemoveBackground) {
                    removeBgView.post(new Runnable() {
                            @Override
                            public void run() {
                                removeBgView.setVisibility(View.VISIBLE);
                                Glide
                                        .with(AIActivity.this)
                                        .load("file:///android_asset/bg/img_ai_remove_bg.jpg")
                                        .into(removeBgView);

                            // This inner post runs as a later main-thread message than the
                            // visibility change, and only then are the view's width and height
                            // read.
                            removeBgView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams layoutParams = removeBgView.getLayoutParams();
                                    if (layoutParams != null) {
                                        int width = removeBgView.getWidth();
                                        int height = removeBgView.getHeight();

                                        int layoutWidth;
                                        int layoutHeight;
                                        // Fits the background to the input ratio inside the view's
                                        // bounds. Example: an 800 by 600 view with scale 1.5
                                        // becomes 800 by 533; with scale 0.5 it becomes 300 by
                                        // 600.
                                        if (mediaScale >= 1) {
                                            layoutWidth = width;
                                            layoutHeight = (int) (width / mediaScale);

                                        } else {
                                            layoutWidth = (int) (height * mediaScale);
                                            layoutHeight = height;

                                        }

                                        layoutParams.width = layoutWidth;
                                        layoutParams.height = layoutHeight;
                                        removeBgView.setLayoutParams(layoutParams);

                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // Taps are ignored while a creation job is queued or running, or a task is held in
        // runWorkflow. Every task callback that ends the work clears it, which re-enables this
        // listener.
        aiCreationListener = v -> {
            if (runWorkflow != null || isCreating)
                return;

            // The flag is set on the main thread before the job is queued, so a second tap that
            // arrives before the job starts is still ignored.
            isCreating = true;
            disposeTack.submit(() -> {
                // With no usable input path, the job only clears the flag; no loading UI appears.
                if (getSrcPath() == null) {
                    isCreating = false;
                    return;
                }
                this.runInMainAndRepaint(() -> {
                    findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
                    aiLoadLayout.setVisibility(View.VISIBLE);
                });
                // Each mode method builds its task and calls run or download. If that call returns
                // while work is still pending, this job can clear isCreating early; runWorkflow,
                // set inside the method, then keeps new taps blocked.
                if (isSuperResolution)
                    superResolution();
                if (isWhiteCartoon)
                    cartoon();
                if (isMirnet)
                    superMirnet();
                if (isRemoveBackground)
                    removeBackground();
                isCreating = false;
            });
        };

        // Hands the result to ShareActivity through the static CroppedBitmapHolder and drops this
        // screen's reference. The button reverts to "create" and the source image is shown again
        // 1000 ms later.
        saveListener = v -> {
            CroppedBitmapHolder.bitmap = resultBitmap;
            resultBitmap = null;

            Intent intent = new Intent(AIActivity.this, ShareActivity.class);
            intent.putExtra("ActivityType", "AIActivity");
            startActivity(intent);
            buttonPreview.setVisibility(View.GONE);
            actionText.postDelayed(() -> actionText.setText(R.string.ai_creation), 1000);
            actionText.setOnClickListener(aiCreationListener);
            srcImage.postDelayed(() -> srcImage.setImageBitmap(srcBitmap), 1000);
            MaxAdManger adManger = MaxAdManger.getInstance();
            // isShowSaveAd becomes true when showMaxInter returns false.
            if (null != adManger){
                isShowSaveAd = !adManger.showMaxInter(this,null);
            }
        };
        actionText.setOnClickListener(aiCreationListener);
    }

    /**
     * Builds a listener that shows progress and installs the result, picks the processor type by
     * memory, and configures the task. It then runs the task, first downloading the model when
     * isReady() is false. The three other mode methods follow the same pattern with their own task
     * field and setters.
     */
    private void cartoon() {

        BaseTask.TaskListener listener = new BaseTask.TaskListener() {
            @Override
            public void onStartRatiocination() {
                aiLoadText.post(() -> aiLoadText.setText(R.string.ai_picture_generating));
            }

            @Override
            public void onRunRatiocination(int total, int complete) {
                // Converts the step count to a percentage. Example: 3 of 12 gives 25. With total
                // 0, the float division yields Infinity or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                progressBar.post(() -> progressBar.setProgress((int) (1f * complete / total * 100)));
            }

            @Override
            public void onFinish() {
                if (aiLoadLayout != null) {
                    aiLoadLayout.post(() -> aiLoadLayout.setVisibility(View.GONE));
                }

                AIActivity.this.runInMainAndRepaint(() -> {
                    findViewById(R.id.iv_loading).setVisibility(View.GONE);
                });

                // Storing the result in both fields puts the preview toggle in its "result shown"
                // state.
                currentBitmap = resultBitmap = whiteCartoon.getResult();
                srcImage.post(() -> srcImage.setImageBitmap(resultBitmap));
                actionText.post(() -> {
                    actionText.setText(R.string.save);
                    actionText.setOnClickListener(saveListener);
                });
                buttonPreview.post(() -> buttonPreview.setVisibility(View.VISIBLE));
                // Clearing runWorkflow is what lets the creation listener accept the next tap.
                whiteCartoon = null;
                runWorkflow = null;
            }

            @Override
            public void onFailure() {
                // The error dialog is posted to the main thread. The loading views are hidden by
                // showError rather than here.
                handler.post(AIActivity.this::showError);
                runWorkflow = null;
            }
        };

        String path = getSrcPath();

        if (path == null) {
            return;
        }

        // WhiteboxCartoonProcessor is assigned to a CartoonTask field, so it is a CartoonTask
        // subtype; ImageUtils.isMemoryLimited decides which of the two is built.
        if (ImageUtils.isMemoryLimited(this)) {
            whiteCartoon = new WhiteboxCartoonProcessor(listener, path);
        } else {
            whiteCartoon = new CartoonTask(listener, path);
        }

        // The setters return the task itself, so runWorkflow refers to the same object as
        // whiteCartoon. The cartoon task gets a context and scale, but no size.
        runWorkflow = whiteCartoon
                .setContext(CollageQuickApplication.context)
                .setScale(mediaScale);


        // Lets the task decode its input through the activity's Glide loader at a size the task
        // chooses.
        whiteCartoon.setBitmapLoader((String path1, int width, int height) -> loadBitmapFromPath.load(path1, width, height));
        if (!whiteCartoon.isReady()) {
            // After a successful download, onSucceed starts the task, so on that path the result
            // callbacks fire only after the model arrives.
            whiteCartoon.download(CollageQuickApplication.context, new ModelFile.DownloadListener() {
                @Override
                public void onStartDownload(ModelFile model) {
                    if (aiLoadText != null)
                        aiLoadText.post(() -> aiLoadText.setText(R.string.ai_resource_downloading));
                }

                @Override
                public void onDownloading(ModelFile model) {

                }

                @Override
                public void onSucceed(ModelFile model) {
                    whiteCartoon.run();
                }

                @Override
                public void downloadProgress(ModelFile model, long downloadSize) {
                    // The downloaded size is passed straight to the bar as its progress value.
                    progressBar.post(() -> progressBar.setProgress((int) downloadSize));
                }

                @Override
                public void onFailure(ModelFile model) {
                    // A failed download shows the "no download" dialog when the network is up, and
                    // the "no network" dialog otherwise. Both offer a retry.
                    if (NetworkUtil.isNetworkAvailable(CollageQuickApplication.context))
                        AIActivity.this.handler.post(AIActivity.this::showNoDown);
                    else
                        AIActivity.this.handler.post(AIActivity.this::showNoNetwork);
                    runWorkflow = null;
                }
            });
        } else {
            whiteCartoon.run();
        }
    }

    /**
     * Same flow as cartoon, but the segmentation task gets only the capped source size, with no
     * context or scale.
     */
    private void removeBackground() {

        BaseTask.TaskListener listener = new BaseTask.TaskListener() {
            @Override
            public void onStartRatiocination() {
                aiLoadText.post(() -> aiLoadText.setText(R.string.ai_picture_generating));
            }

            @Override
            public void onRunRatiocination(int total, int complete) {
                progressBar.post(() -> progressBar.setProgress((int) (1f * complete / total * 100)));
            }

            @Override
            public void onFinish() {

                if (aiLoadLayout != null) {
                    aiLoadLayout.post(() -> aiLoadLayout.setVisibility(View.GONE));
                }

                AIActivity.this.runInMainAndRepaint(() -> {
                    findViewById(R.id.iv_loading).setVisibility(View.GONE);
                });

                currentBitmap = resultBitmap = removeBackground.getResult();
                srcImage.post(() -> srcImage.setImageBitmap(resultBitmap));
                actionText.post(() -> {
                    actionText.setText(R.string.save);
                    actionText.setOnClickListener(saveListener);
                });
                buttonPreview.post(() -> buttonPreview.setVisibility(View.VISIBLE));
                removeBackground = null;
                runWorkflow = null;
            }

            @Override
            public void onFailure() {
                handler.post(AIActivity.this::showError);
                runWorkflow = null;
            }
        };

        String path = getSrcPath();

        if (path == null) {
            return;
        }

        if (ImageUtils.isMemoryLimited(this)) {
            removeBackground = new DeepLabProcessor(listener, path);
        } else {
            removeBackground = new SegmentationTask(listener, path);
        }
        // setSize returns the task, so runWorkflow and removeBackground refer to the same object.
        runWorkflow = removeBackground.setSize(srcWidth, srcHeight);
        removeBackground.setBitmapLoader((String path1, int width, int height) -> loadBitmapFromPath.load(path1, width, height));

        if (!removeBackground.isReady()) {
            removeBackground.download(CollageQuickApplication.context, new ModelFile.DownloadListener() {
                @Override
                public void onStartDownload(ModelFile model) {
                    if (aiLoadText != null)
                        aiLoadText.post(() -> aiLoadText.setText(R.string.ai_resource_downloading));
                }

                @Override
                public void onDownloading(ModelFile model) {

                }

                @Override
                public void onSucceed(ModelFile model) {
                    removeBackground.run();
                }

                @Override
                public void downloadProgress(ModelFile model, long downloadSize) {
                    progressBar.post(() -> progressBar.setProgress((int) downloadSize));
                }

                @Override
                public void onFailure(ModelFile model) {
                    if (NetworkUtil.isNetworkAvailable(CollageQuickApplication.context))
                        AIActivity.this.handler.post(AIActivity.this::showNoDown);
                    else
                        AIActivity.this.handler.post(AIActivity.this::showNoNetwork);
                    runWorkflow = null;
                }
            });
        } else {
            removeBackground.run();
        }
    }

    /**
     * Same flow as cartoon; this task is given the context, the scale and the capped source size.
     */
    private void superResolution() {
        BaseTask.TaskListener listener = new BaseTask.TaskListener() {
            @Override
            public void onStartRatiocination() {
                aiLoadText.post(() -> aiLoadText.setText(R.string.ai_picture_generating));
            }

            @Override
            public void onRunRatiocination(int total, int complete) {
                progressBar.post(() -> progressBar.setProgress((int) (1f * complete / total * 100)));
            }

            @Override
            public void onFinish() {

                if (aiLoadLayout != null) {
                    aiLoadLayout.post(() -> aiLoadLayout.setVisibility(View.GONE));
                }

                AIActivity.this.runInMainAndRepaint(() -> {
                    findViewById(R.id.iv_loading).setVisibility(View.GONE);
                });

                currentBitmap = resultBitmap = superResolution.getResult();
                srcImage.post(() -> srcImage.setImageBitmap(resultBitmap));
                actionText.post(() -> {
                    actionText.setText(R.string.save);
                    actionText.setOnClickListener(saveListener);
                });
                buttonPreview.post(() -> buttonPreview.setVisibility(View.VISIBLE));
                superResolution = null;
                runWorkflow = null;
            }

            @Override
            public void onFailure() {
                handler.post(AIActivity.this::showError);
                runWorkflow = null;
            }
        };

        String path = getSrcPath();

        if (path == null) {
            return;
        }

        if (ImageUtils.isMemoryLimited(this)) {
            superResolution = new EdsrX2Processor(listener, path);
        } else {
            superResolution = new SuperResolutionTask2(listener, path);
        }

        // All three settings go to the same task object, which the chain also stores in
        // runWorkflow.
        runWorkflow = superResolution
                .setContext(CollageQuickApplication.context)
                .setScale(mediaScale)
                .setSize(srcWidth, srcHeight);

        superResolution.setBitmapLoader((String path2, int width, int height) -> loadBitmapFromPath.load(path2, width, height));
        if (!superResolution.isReady()) {
            superResolution.download(CollageQuickApplication.context, new ModelFile.DownloadListener() {
                @Override
                public void onStartDownload(ModelFile model) {
                    if (aiLoadText != null)
                        aiLoadText.post(() -> aiLoadText.setText(R.string.ai_resource_downloading));
                }

                @Override
                public void onDownloading(ModelFile model) {

                }

                @Override
                public void onSucceed(ModelFile model) {
                    superResolution.run();
                }

                @Override
                public void downloadProgress(ModelFile model, long downloadSize) {
                    progressBar.post(() -> progressBar.setProgress((int) downloadSize));
                }

                @Override
                public void onFailure(ModelFile model) {
                    if (NetworkUtil.isNetworkAvailable(CollageQuickApplication.context))
                        AIActivity.this.handler.post(AIActivity.this::showNoDown);
                    else
                        AIActivity.this.handler.post(AIActivity.this::showNoNetwork);
                    runWorkflow = null;
                }
            });
        } else {
            superResolution.run();
        }
    }

    /**
     * Same flow as cartoon, using the Mirnet or EDSR processor; it gets the context and scale but
     * no size.
     */
    private void superMirnet() {
        BaseTask.TaskListener listener = new BaseTask.TaskListener() {
            @Override
            public void onStartRatiocination() {
                aiLoadText.post(() -> aiLoadText.setText(R.string.ai_picture_generating));
            }

            @Override
            public void onRunRatiocination(int total, int complete) {
                progressBar.post(() -> progressBar.setProgress((int) (1f * complete / total * 100)));
            }

            @Override
            public void onFinish() {

                if (aiLoadLayout != null) {
                    aiLoadLayout.post(() -> aiLoadLayout.setVisibility(View.GONE));
                }

                AIActivity.this.runInMainAndRepaint(() -> {
                    findViewById(R.id.iv_loading).setVisibility(View.GONE);
                });

                currentBitmap = resultBitmap = mirnetResolution.getResult();
                srcImage.post(() -> srcImage.setImageBitmap(resultBitmap));
                actionText.post(() -> {
                    actionText.setText(R.string.save);
                    actionText.setOnClickListener(saveListener);
                });
                buttonPreview.post(() -> buttonPreview.setVisibility(View.VISIBLE));
                mirnetResolution = null;
                runWorkflow = null;
            }

            @Override
            public void onFailure() {
                handler.post(AIActivity.this::showError);
                runWorkflow = null;
            }
        };

        String path = getSrcPath();

        if (path == null) {
            return;
        }

        if (ImageUtils.isMemoryLimited(this)) {
            mirnetResolution = new MirnetEdsrProcessor(listener, path);
        } else {
            mirnetResolution = new SuperResolutionTask(listener, path);
        }

        runWorkflow = mirnetResolution
                .setContext(CollageQuickApplication.context)
                .setScale(mediaScale);


        mirnetResolution.setBitmapLoader((String path1, int width, int height) -> loadBitmapFromPath.load(path1, width, height));
        if (!mirnetResolution.isReady()) {
            mirnetResolution.download(CollageQuickApplication.context, new ModelFile.DownloadListener() {
                @Override
                public void onStartDownload(ModelFile model) {
                    if (aiLoadText != null)
                        aiLoadText.post(() -> aiLoadText.setText(R.string.ai_resource_downloading));
                }

                @Override
                public void onDownloading(ModelFile model) {

                }

                @Override
                public void onSucceed(ModelFile model) {
                    mirnetResolution.run();
                }

                @Override
                public void downloadProgress(ModelFile model, long downloadSize) {
                    progressBar.post(() -> progressBar.setProgress((int) downloadSize));
                }

                @Override
                public void onFailure(ModelFile model) {
                    if (NetworkUtil.isNetworkAvailable(CollageQuickApplication.context))
                        AIActivity.this.handler.post(AIActivity.this::showNoDown);
                    else
                        AIActivity.this.handler.post(AIActivity.this::showNoNetwork);
                    runWorkflow = null;
                }
            });
        } else {
            mirnetResolution.run();
        }
    }

    /**
     * These dialogs are posted from worker callbacks that can arrive after the screen closes, so
     * each one first checks that the activity is neither finishing nor destroyed.
     */
    final void showNoNetwork() {
        if (!isFinishing() && !isDestroyed()) {
            loading.setVisibility(View.GONE);
            aiLoadLayout.setVisibility(View.GONE);
            AIAlertDialog.showNoNetwork(AIActivity.this, () -> {
                // Retry simulates a tap on the action button, which runs whichever listener it
                // currently holds; after a failure that is still the creation listener.
                actionText.performClick();
            });
        }
    }

    /**
     * Unlike the network and download dialogs, the generic error offers no retry hook.
     */
    final void showError() {
        if (!isFinishing() && !isDestroyed()) {
            loading.setVisibility(View.GONE);
            aiLoadLayout.setVisibility(View.GONE);
            AIAlertDialog.showError(AIActivity.this);
        }
    }

    final void showNoDown() {
        if (!isFinishing() && !isDestroyed()) {
            loading.setVisibility(View.GONE);
            aiLoadLayout.setVisibility(View.GONE);
            AIAlertDialog.showNoDownload(AIActivity.this, () -> actionText.performClick());
        }
    }

    private void showGuideDialog(View view, String type) {
    }


    public void runInMainAndRepaint(Runnable run, long delay) {

    }

    private void removeAllAd() {

    }

    /**
     * The consent request takes two callbacks. The first loads an interstitial ad. The second, on
     * the main thread, loads the AdMob interstitial and records whether the gallery ad was shown;
     * dialogCancel returns that flag as "is_show_ad".
     */
    private void initAd() {
        Application application = this.getApplication();
        if (application instanceof CollageQuickApplication) {
            CollageQuickApplication collageQuickApplication = (CollageQuickApplication) application;

            collageQuickApplication.iniConsentRequest(this, () -> {
                AdManger.getInstance(collageQuickApplication).loadInterAd(collageQuickApplication);
            }, () -> {
                handler.post(() -> {
                    AdManger.getInstance(collageQuickApplication).loadInterAdmob(collageQuickApplication);
                    isShowGalleryAD = AdManger.getInstance(collageQuickApplication).showGalleryInterAd(AIActivity.this);
                });
            });
        }
    }

    public String getSrcPath() {

        if (inputMaterials.size() == 0)
            return null;

        BaseMaterial material = inputMaterials.get(0);
        String path = null;

        if (material != null && material.getMediaPart() != null) {
            path = material.getMediaPart().getMediaPath().getPath();
        } else {
            return null;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null) {
            uri = Uri.parse("file://" + path);
        }
        path = uri.getPath();
        return path;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean onMyBackPressedHandle() {
        dialogCancel();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (BillingController.getInstance().isVipUser()) {
            removeAllAd();
        }

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * The stored selection count must be read before its key is removed, because the loop needs it
     * to remove each indexed item key that loadPhoto read.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (bgImageNewView != null)
            bgImageNewView.dispose();

        BitmapPool.getSingleton().clearBitmapList();
        super.onDestroy();
        int count = UnlockChecker.getInt(this, "Tag", "gallery_video_info_number_key");

        UnlockChecker.remove(this, "Tag", "gallery_video_info_number_key");

        for (int i = 0; i < count; i++) {
            UnlockChecker.remove(this, "Tag", "gallery_select_video_info_key" + i);
        }

    }

    /**
     * Runs on the main thread, so finish() is called there even if the event is posted from a
     * worker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        finish();
    }

    /**
     * Shows the status bar placeholder and pads its top by the status bar height, so the content
     * below starts under the bar.
     */
    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();

        FrameLayout frameLayout = findViewById(R.id.status_bar);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

    }

    /**
     * Builds input materials from one of two sources. A send or send-multiple intent supplies
     * stream URIs, each turned into a video or image item and then into JSON. Otherwise a stored
     * selection is read: a count key, followed by that many indexed JSON strings.
     */
    private void loadPhoto() {


        if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) ) {
            ArrayList<Uri> uriList = new ArrayList<>();
            switch (intent.getAction()) {
                case Intent.ACTION_SEND:
                    uriList.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
                    break;
                case Intent.ACTION_SEND_MULTIPLE:
                    uriList.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                    break;
            }
            List<MediaItemInfo> mediaItemInfoList = new ArrayList<>();
            for (Uri uri : uriList) {
                // Null URIs are skipped. Files that are neither video nor image by FileUtils are
                // also dropped, so they never reach inputMaterials.
                if (uri == null)
                    continue;
                String path = FileUtils.getRealPathFromURI(this, uri);
                MediaItemInfo info;
                if (FileUtils.isVideoFile(path)) {
                    info = new VideoItemInfo();
                    info.setType(MediaItemInfo.VIDEO);
                    info.setPath(path);
                    mediaItemInfoList.add(info);
                } else if (FileUtils.isImageFile(path)) {
                    info = new ImageItemInfo();
                    info.setType(MediaItemInfo.PHOTO);
                    info.setPath(path);
                    mediaItemInfoList.add(info);
                }
            }
            Gson gson = new Gson();
            for (int i = 0; i < mediaItemInfoList.size(); i++) {
                String json = gson.toJson(mediaItemInfoList.get(i));
                addInputMaterial(json);
            }
        } else {
            // The stored keys read here are the same ones onDestroy removes, so the selection is
            // consumed once per screen.
            int count = UnlockChecker.getInt(AIActivity.this, "Tag", "gallery_video_info_number_key");
            ArrayList<String> jsonList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String itemJson = UnlockChecker.getString(AIActivity.this, "Tag", "gallery_select_video_info_key" + i);
                jsonList.add(itemJson);
            }
            Gson gson = new Gson();
            for (String json : jsonList) {
                addInputMaterial(json);
            }
        }
    }

    @Override
    public DisposeTack getDisposeTack() {
        return disposeTack;
    }

    @Override
    public void pausePlay() {

    }


    /**
     * Posts the work to the main thread and then invalidates the root layout so the change is
     * redrawn.
     */
    public void runInMainAndRepaint(Runnable run) {

        this.handler.post(() -> {
            run.run();
            this.rootLayout.invalidate();
        });
    }

    /**
     * Parses the JSON twice: once in createVideoFromGSON to build the material, and once here to
     * recover the path for inputPaths. A JSON error in the second parse leaves the material added
     * without a path.
     */
    private void addInputMaterial(String json) {
        TextureMaterial material = createVideoFromGSON(json);
        // A material is non-null only for type 1 or 2, and both of those branches add a path. So
        // inputPaths stays index-aligned with inputMaterials, which findUriFromSpace depends on.
        if (material != null) {
            inputMaterials.add(material);
            try {
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(json);
                MediaItemInfo itemInfo = null;
                int type = jsonObject.getInt("type");
                if (type == MediaItemInfo.PHOTO) {
                    itemInfo = gson.fromJson(json, ImageItemInfo.class);
                } else if (type == MediaItemInfo.VIDEO) {
                    itemInfo = gson.fromJson(json, VideoItemInfo.class);
                }
                if (itemInfo != null)
                    inputPaths.add(itemInfo.getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a 0–100 progress onto the range min to max. Example: progress 25 with min 0 and max 2
     * gives 0.5. Values outside 0–100 are not clamped and extrapolate past the ends.
     */
    protected float range(int progress, float min, float max) {
        return min + progress * (max - min) / 100;
    }

    /**
     * Slides animView and the top bar by stepping four ValueAnimators by hand over 330 ms. Both
     * topViewParams and flurryViewParams come from topView, so they are the same LayoutParams
     * object and both margins land on it.
     */
    private void animPopLayoutView(boolean show, CallBack callBack, int bottomMargin) {
        if (animView == null)
            return;

        FrameLayout.LayoutParams viewLayoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        LinearLayout.LayoutParams topViewParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        LinearLayout.LayoutParams flurryViewParams = (LinearLayout.LayoutParams) topView.getLayoutParams();

        // Example for show, with popLayout 1000 px tall and bottomMargin 300: animView's top
        // margin goes from 1000 to 700, the top bar slides up by its height, and its alpha goes
        // from 1 to 0. Hide runs the same values in reverse.
        int startTop = popLayout.getHeight();
        int endTop = popLayout.getHeight() - bottomMargin;
        int startFlurryBottomMarging = flurryViewParams.bottomMargin;
        // On show, the end margin is the current margin plus bottomMargin, minus 90 dp, plus 4 dp.
        // On hide it resets to exactly 90 dp.
        int endFlurryBottomMarging = flurryViewParams.bottomMargin + bottomMargin - DensityUtils.dpToPx(CollageQuickApplication.context, 90) + DensityUtils.dpToPx(CollageQuickApplication.context, 4.0F);
        int startTopHeight = 0;
        int endTopHeight = -topViewParams.height;


        float startAlpha = 1f;
        float endAlpha = 0f;
        if (!show) {
            startTop = popLayout.getHeight() - bottomMargin;
            endTop = popLayout.getHeight();

            endFlurryBottomMarging = DensityUtils.dpToPx(CollageQuickApplication.context, 90);
            startTopHeight = -topViewParams.height;
            endTopHeight = 0;

            startAlpha = 0f;
            endAlpha = 1f;
        }

        int finalEndLayoutTop = endTop;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(startTop, endTop);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(330);

        ValueAnimator flurMarginAnimator = ValueAnimator.ofInt(startFlurryBottomMarging, endFlurryBottomMarging);
        flurMarginAnimator.setInterpolator(new DecelerateInterpolator());
        flurMarginAnimator.setDuration(330);

        ValueAnimator topAnimator = ValueAnimator.ofInt(startTopHeight, endTopHeight);
        topAnimator.setInterpolator(new DecelerateInterpolator());
        topAnimator.setDuration(330);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(330);

        // The animators are never started. Each frame sets their play time from the wall clock
        // since the first run and reposts itself through runInMainAndRepaint until 330 ms have
        // passed. It then pins the final top margin and calls the callback.
        runInMainAndRepaint(new Runnable() {
            long startTime = -1;

            @Override
            public void run() {
                if (startTime == -1)
                    startTime = System.currentTimeMillis();
                long curTime = System.currentTimeMillis();
                View animView = AIActivity.this.animView;
                // Frames stop as soon as animView is cleared, and in that case the callback never
                // fires.
                if (animView == null)
                    return;
                if (show && animView.getVisibility() != View.VISIBLE) {
                    animView.setVisibility(View.VISIBLE);
                }
                // Capping at 330 makes the last frame land exactly on the end values, even if a
                // post runs late.
                long duration = Math.min(330, curTime - startTime);
                valueAnimator.setCurrentPlayTime(duration);
                topAnimator.setCurrentPlayTime(duration);
                alphaAnimator.setCurrentPlayTime(duration);
                flurMarginAnimator.setCurrentPlayTime(duration);
                flurryViewParams.bottomMargin = (int) flurMarginAnimator.getAnimatedValue();
                viewLayoutParams.topMargin = (int) valueAnimator.getAnimatedValue();
                topViewParams.topMargin = (int) topAnimator.getAnimatedValue();
                animView.setLayoutParams(viewLayoutParams);
                topView.setLayoutParams(topViewParams);
                float alpha = (float) alphaAnimator.getAnimatedValue();
                topView.setAlpha(alpha);
                rootLayout.requestLayout();
                if (duration < 330) {
                    runInMainAndRepaint(this);
                } else {
                    viewLayoutParams.topMargin = finalEndLayoutTop;
                    rootLayout.requestLayout();
                    if (callBack != null) {
                        callBack.onCallBack();
                    }
                }
            }
        });
    }

    /**
     * Shifts playViewLayout up by transY without changing its height: the top margin drops and the
     * bottom margin grows by the same amount. Example: top 50, bottom 0 and transY 100 give top
     * −50 and bottom 100.
     */
    private void animVideoPlayTransY(int transY, Runnable animEnd) {
        if (isHeightAnimPlaying || playViewLayout == null)
            return;//正在动画,防止多次进入动画
        isHeightAnimPlaying = true;
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) playViewLayout.getLayoutParams();
        float startTop = viewLayoutParams.topMargin, endTop;
        endTop = startTop - transY;

        float startBottom = viewLayoutParams.bottomMargin, endBottom;
        endBottom = startBottom + transY;

        float finalEndBottom = endBottom;
        float finalEndTop = endTop;
        ValueAnimator topAnimator = ValueAnimator.ofFloat(startTop, endTop);
        ValueAnimator bottomAnimator = ValueAnimator.ofFloat(startBottom, endBottom);

        topAnimator.setInterpolator(new DecelerateInterpolator());
        topAnimator.setDuration(230);
        bottomAnimator.setInterpolator(new DecelerateInterpolator());
        bottomAnimator.setDuration(230);

        topAnimator.addUpdateListener(anim -> {
            // The animated value is a boxed Float; it is unboxed and then truncated to int pixels.
            viewLayoutParams.topMargin = (int) (float) anim.getAnimatedValue();
            updateLayoutParameters(viewLayoutParams);
        });

        bottomAnimator.addUpdateListener(anim -> {
            viewLayoutParams.bottomMargin = (int) (float) anim.getAnimatedValue();
            updateLayoutParameters(viewLayoutParams);
        });

        // Only the top animator has an end listener. Both animators last 230 ms, so this listener
        // resets the guard and pins both final margins.
        topAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isHeightAnimPlaying = false;
                viewLayoutParams.topMargin = (int) finalEndTop;
                viewLayoutParams.bottomMargin = (int) finalEndBottom;
                updateLayoutParameters(viewLayoutParams);
                if (animEnd != null) {
                    animEnd.run();
                }
            }
        });
        topAnimator.start();
        bottomAnimator.start();
    }

    /**
     * Every margin step goes through here so the new params are applied and the root is laid out
     * again.
     */
    private void updateLayoutParameters(RelativeLayout.LayoutParams params) {
        playViewLayout.setLayoutParams(params);
        rootLayout.requestLayout();
    }

    /**
     * Quitting cancels any running task on a new thread. The result intent and finish() are then
     * posted to the main thread once cancel() returns, so the screen closes only after the cancel
     * call completes.
     */
    protected void dialogCancel() {
        GridExitDialog exitDialog = new GridExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        exitDialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();

                new Thread(() -> {
                    if (runWorkflow != null) {
                        runWorkflow.cancel();
                    }

                    handler.post(() -> {
                        Intent intent = new Intent();
                        intent.putExtra("is_show_ad",isShowGalleryAD);
                        setResult(RESULT_OK, intent);
                        finish();
                    });
                }).start();

            }
        });
        exitDialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Path to material: the item type comes from the file extension checks. For a file that is
     * neither video nor image, the info is null, Gson writes the JSON text "null", JSONObject
     * rejects it, and null is returned.
     */
    protected TextureMaterial getMaterialFromPath(String path) {
        CollageItemInfo info = getMediaItemInfo(path);
        Gson gson = new Gson();
        String json = gson.toJson(info);
        return createVideoFromGSON(json);
    }

    private CollageItemInfo getMediaItemInfo(String path) {
        CollageItemInfo mediaItemInfo = null;
        if (FileUtils.isVideoFile(path)) {
            mediaItemInfo = new VideoItemInfo();
            mediaItemInfo.setType(MediaItemInfo.VIDEO);
            mediaItemInfo.setPath(path);
        } else if (FileUtils.isImageFile(path)) {
            mediaItemInfo = new ImageItemInfo();
            mediaItemInfo.setType(MediaItemInfo.PHOTO);
            mediaItemInfo.setPath(path);
        }
        return mediaItemInfo;
    }

    private TextureMaterial createVideoFromGSON(String json) {
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        MediaItemInfo itemInfo = null;
        TextureMaterial videoMaterial = null;
        MediaPath videoPath = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.getInt("type");
            if (type == MediaItemInfo.PHOTO) {
                itemInfo = gson.fromJson(json, ImageItemInfo.class);
                videoPath = MediaItemFactory.createMediaPath("file://" + itemInfo.getPath());
            } else if (type == MediaItemInfo.VIDEO) {
                itemInfo = gson.fromJson(json, VideoItemInfo.class);
                videoPath = MediaItemFactory.createMediaPath(((VideoItemInfo) itemInfo).getPath());
            }
            if (itemInfo == null) {
                return null;
            }
            // The online URI from the item is copied onto the media path for both types.
            videoPath.setOnlineUri(itemInfo.getOnlineUri());
            if (type == MediaItemInfo.PHOTO) {
                videoMaterial = MediaItemFactory.createMaterial(videoPath, new CutImage());
                videoMaterial.setEndTime(5000L);
            } else {
                videoMaterial = MediaItemFactory.createVideoMaterial(videoPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videoMaterial;
    }

    /**
     * Returns true the first time a name is seen and stores "1" under it, so later calls with that
     * name return false.
     */
    private boolean isFirst(String name) {
        String firstEditor = UnlockChecker.getString(this, "menu", name);
        if ("1".equals(firstEditor)) {
            return false;
        } else {
            addFirst(name);
            return true;
        }
    }

    private void addFirst(String name) {
        UnlockChecker.putString(this, "menu", name, "1");
    }


    private int findUriFromSpace(BaseMaterial material) {
        int index = 0;
        if (material == null) {
            return index;
        }
        if (material.getChildSize() >= 1) {
            BaseMaterial firstChild = material.getChild(0);
            if (firstChild == null || firstChild.getMediaPart() == null) {
                return index;
            }
            String path = firstChild.getMediaPart().getMediaPath().getPath();
            if (path != null) {
                for (int i = 0; i < inputPaths.size(); i++) {
                    if (path.contains(inputPaths.get(i))) {
                        return i;
                    }
                }
            }
        }
        return index;
    }


    /**
     * Each helper replaces any running view animation with one loaded from a resource, using a
     * decelerate interpolator, and attaches it through setAnimation.
     */
    private void setFadeHideAnimToView(View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    private void setHideAnimToView(View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    private void setFadeShowAnimToView(View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    /**
     * Same as the one-argument version, but it also registers the listener so callers hear when
     * the animation ends.
     */
    private void setHideAnimToView(View view, Animation.AnimationListener animationListener) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(animationListener);
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    private void setShowAnimToView(View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

}
