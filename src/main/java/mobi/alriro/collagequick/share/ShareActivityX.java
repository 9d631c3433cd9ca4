/*
 * Exports the edited project to a video file while a progress frame fills over a preview
 * thumbnail, then lets the user open or share the result. onCreate takes the project from the
 * static hand-off slot and the export settings from the intent. The first onResume starts a thread
 * that waits for the collage preview surface to stop, then runCoding destroys the project's live
 * resources and waits for RESOURCE_DESTROYED before coding() builds and starts a VideoExporter on
 * another thread. Exporter callbacks store progress, which a handler loop draws every 100 ms while
 * the screen is visible. mProjectX, recorder and codingProgress are shared across these threads,
 * and the synchronized destroyProjectX tears the project down only once.
 */
package mobi.alriro.collagequick.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.view.ViewMaterialRenderer;

import java.io.File;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.activity.ScrapBookProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.widget.SquareProgress;
import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.view.image.PathView;

import sharing.ShareApps;

import holder.CroppedBitmapHolder;

import org.greenrobot.eventbus.EventBus;

import gl.ThreadRegistry;

import util.PreferenceUtil;

import sharing.AppShare;
import sharing.FacebookShare;
import sharing.InstagramShare;
import sharing.MailShare;
import sharing.ShareText;
import sharing.MoreShare;

import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;

import vip.VipManager;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

public class ShareActivityX extends BaseShareActivity {

    /**
     * Key of the serializable VideoExporter.ExportConfig extra in the launching intent.
     */
    public static final String OUT_PUT_CONFIG = "OutputConfig";
    private FrameLayout ad_view;
    private Bitmap iconBitmap;
    private VideoExporter.ExportConfig outputConfig;
    private PathView pathView;
    /**
     * Created with the activity, so it posts to the main looper; UI updates from exporter
     * callbacks and worker threads go through it.
     */
    Handler handler = new Handler();
    /**
     * The project being exported; a null value is the signal that it is gone, and every worker
     * path checks it before use.
     */
    BaseProjectX mProjectX;
    VideoExporter recorder;
    Uri shareUri;
    String sharePath;
    /**
     * Written by the exporter's progress callback and read by runUpdateProgress; the code treats
     * 1000 as finished.
     */
    int codingProgress;

    private SquareProgress mSquareProgress;

    private boolean isShowActivity;

    //是否开始合成
    private boolean isStartCoding = false;

    int inputSpaceSize = 1;

    private RelativeLayout rootView;
    private BaseMaterial waterMaterial;

    /**
     * Hand-off slot that the caller fills before starting this screen; onCreate takes it and
     * clears it so the static field does not keep the project alive.
     */
    public static BaseProjectX inputProjectX;

    private ImageView saveImage;

    private String activityType;

    private static int loadSum = 0;

    @Override
    public void onDestroy() {
        // With an exporter present, coding is stopped and the project fully torn down; otherwise
        // only the reference is dropped and destroy is not called.
        if (recorder != null) {
            recorder.stopCoding();
            destroyProjectX();
        } else {
            mProjectX = null;
        }

        super.onDestroy();

        // The preview bitmap is recycled only once save has been set by completion or error.
        if (save && iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }

        releaseCommonDestroyResources(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_base_view);
        getWindow().setNavigationBarColor(Color.BLACK);

        // Take, then clear, the static hand-off so a later launch cannot pick up this project.
        mProjectX = inputProjectX;
        inputProjectX = null;

        Intent it = getIntent();
        if (it != null) {
            Bundle bundle = it.getExtras();

            if (bundle != null) {
                // Template create mode ignores the intent and uses a fixed 560 preset at 30 fps
                // with that preset's bit rate.
                if (TemplateMaker.isCreateMode) {
                    outputConfig = new VideoExporter.ExportConfig();
                    VideoOutputSize outputSizeType = VideoOutputSize.DPI_560;
                    outputConfig.outputSize = outputSizeType;
                    outputConfig.frameRate = 30;
                    outputConfig.bitRate = outputSizeType.bitRate;
                } else {
                    outputConfig = (VideoExporter.ExportConfig) bundle.getSerializable(OUT_PUT_CONFIG);
                }

                Log.i("MyData", " outputConfig bit " + outputConfig.bitRate);
            }

        }


        EventBus.getDefault().register(this);
        initCroutonLayout();
        initCommonShareUi();

        rootView = findViewById(R.id.root_layout);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Same take-and-clear hand-off for the thumbnail bitmap.
        iconBitmap = CroppedBitmapHolder.bitmap;
        CroppedBitmapHolder.bitmap = null;

        FrameLayout previewContainer = findViewById(R.id.layout_image_save);
        // The longer side gets the preview dimension: a 1200x800 bitmap (ratio 1.5) with a 300 px
        // dimension gives 300x200, and an 800x1200 one (ratio about 0.667) gives 200x300.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
            float aspectRatio = iconBitmap.getWidth() / (float) iconBitmap.getHeight();
            int previewHeightPx = (int) getResources().getDimension(R.dimen.share_page_preview_height);

            if (aspectRatio > 1) {
                params.width = previewHeightPx;
                params.height = (int) (previewHeightPx / aspectRatio);
            } else {
                params.width = (int) (previewHeightPx * aspectRatio);
                params.height = previewHeightPx;
            }
            previewContainer.setLayoutParams(params);

            // The progress frame gets the same aspect ratio so it lines up with the resized
            // preview it is placed on.
            mSquareProgress = new SquareProgress(this, aspectRatio);
            previewContainer.addView(mSquareProgress);
        }
        bindDefaultShareActions();
        bindDefaultBackAction();

        saveImage = findViewById(R.id.img_save);

        saveImage.setImageBitmap(iconBitmap);
        // Tapping the preview opens the video only after the export has finished and produced a
        // URI.
        saveImage.setOnClickListener(v -> {
            if (save && shareUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File mFile = new File(sharePath);
                Uri videoUri;

                // From API 30 the exporter's own content URI is used; older versions wrap the file
                // path through the package's ".fileprovider" authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    videoUri = shareUri;
                } else {
                    videoUri = FileProvider.getUriForFile(ShareActivityX.this, getPackageName() + ".fileprovider", mFile);
                }

                // Lets the receiving viewer read the URI without holding storage permission
                // itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(videoUri, "video/*");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TextView[] textViews = new TextView[]{findViewById(R.id.facebook_text), findViewById(R.id.twitter_text), findViewById(R.id.mail_text),
                findViewById(R.id.more_text), findViewById(R.id.whatsapp_text), findViewById(R.id.message_text)};
        for (TextView tv : textViews) {
            tv.setTypeface(CollageQuickApplication.MediumFont);
        }


        ad_view = findViewById(R.id.ad_view);

        // Posts CloseActivityEvent so other registered screens can close, then starts the home
        // screen.
        fl_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new CloseActivityEvent());
                Intent home = new Intent(ShareActivityX.this, HomeActivity.class);
                startActivity(home);
            }
        });

        // Stays disabled until showSuccessView enables it after a successful export.
        fl_to_home.setEnabled(false);
        // VIP users return here and never load the share-page ad.
        if (VipManager.getInstance(CollageQuickApplication.context).isVip()) {
            return;
        }
        initAd();

    }

    public void showCopyDialog() {
    }

    /**
     * Counts as saved once the export has ended and an output URI exists; the URI is set when
     * coding starts.
     */
    private boolean getImageSaveState() {
        return save && shareUri != null;
    }

    private void initAd() {
        Animation mShowAction = AnimationUtils.loadAnimation(
                CollageQuickApplication.context, R.anim.show_anim);

        ad_view.clearAnimation();
        ad_view.startAnimation(mShowAction);
        AdManger.getInstance(getApplicationContext()).loadShareNative(ad_view);
    }

    /**
     * 开始合成视频
     */
    private void runCoding() {
        // The flag is set before the null check, so a missing project still blocks any later start
        // attempt.
        if (isStartCoding) {
            return;
        }

        isStartCoding = true;
        if (mProjectX == null) {
            return;
        }

        mProjectX.disableAutoNotifyChange();

        // The listener removes itself on RESOURCE_DESTROYED so it fires once, and runs coding on a
        // new thread so the event's caller is not blocked. It is registered before destroy() so
        // the event cannot be missed.
        BaseProjectX project = mProjectX;
        // 等工程资源释放后再开始导出
        project.addProjectEventListener(new ProjectX.ProjectEventListener() {
            @Override
            public void onUpdate(ProjectX projectX, ProjectX.ProjectEventType eventType) {
                if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                    project.delProjectEventListener(this);

                    new Thread(() -> {
                        coding();
                    }).start();


                }
            }
        });
        project.destroy();
    }

    final void coding() {
        try {
            // Short pause before building the exporter; mProjectX is rechecked afterwards because
            // destroyProjectX may have cleared it meanwhile.
            Thread.sleep(100);
            if (mProjectX == null) {
                return;
            }

            // An existing exporter is reused; with no output config, nothing is exported and the
            // method returns silently.
            if (recorder == null) {
                if (outputConfig != null) {
                    // The anonymous subclass changes rendering only for ScrapBookProjectX; other
                    // projects get the default renderer.
                    recorder = new VideoExporter(mProjectX, outputConfig, handler) {
                        @Override
                        protected biz.renvania.ffplayerlibx.view.MaterialGLRenderer createDrawRenderer() {
                            if (mProjectX instanceof ScrapBookProjectX) {
                                return new biz.renvania.ffplayerlibx.view.MaterialGLRenderer() {

                                    @Override
                                    protected ViewMaterialRenderer createGLDrawActor() {
                                        return new ViewMaterialRenderer() {


                                            @Override
                                            public void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial) {
                                                super.onVideoLayerMaterial(videoLayerMaterial);

                                                // Clears the canvas to opaque black, then draws only
                                                // the last texture queued in waitingBgList as the
                                                // background.
                                                displayCanvas.clear(0, 0, 0, 1);

                                                if (waitingBgList.size() > 0) {
                                                    Primitive bg = waitingBgList.get(waitingBgList.size() - 1);
                                                    float[] customMatrix = new float[16];
                                                    // Starting from identity, the later scale of -1 on Y
                                                    // flips only the vertical axis.
                                                    Matrix.setIdentityM(customMatrix, 0);
                                                    //对背景图像进行垂直翻转
                                                    Matrix.scaleM(customMatrix, 0, 1.0f, -1f, 1f);
                                                    bg.setTextureMatrix(customMatrix);
                                                    displayCanvas.draw(bg);
                                                }
                                            }
                                        };
                                    }
                                };
                            }


                            return super.createDrawRenderer();


                        }
                    };
                } else {
                    return;
                }
            }

            if (recorder != null) {

                // Export textures use nearest filtering, set on the shared GLConfig instance.
                ThreadRegistry.getInstance().setTextureFilter(GLES20.GL_NEAREST);

                // Render options come from the project for this specific exporter.
                biz.renvania.ffplayerlibx.RenderManager.RenderOptions codingConfig = mProjectX.getExportRenderOptions(recorder);
                recorder.startCoding(new VideoCodingListener() {
                    long sTime;

                    @Override
                    public void codingProgress(int progressValue) {
                        // Only stores the value; the handler loop reads it, so this callback never
                        // touches views.
                        codingProgress = progressValue;
                    }

                    @Override
                    public void start() {
                        // Output URI and path are captured here, before completion, so they exist
                        // by the time sharing is enabled; the timer and UI loop start too.
                        if (recorder == null) {
                            return;
                        }

                        shareUri = recorder.getVideoOutUri();
                        sharePath = recorder.getOutUriFilePath();
                        sTime = System.currentTimeMillis();
                        runUpdateProgress();
                    }

                    @Override
                    public void stop() {
                        // Returns if the project was already torn down, for example by the exit
                        // dialog.
                        if (mProjectX == null) {
                            return;
                        }

                        // Keeps a reference before destroyProjectX clears the field, so
                        // EventRunnable can receive the project and the elapsed milliseconds on
                        // its own thread.
                        BaseProjectX project = mProjectX;
                        destroyProjectX();
                        long duration = (System.currentTimeMillis() - sTime);
                        Runnable r = new EventRunnable(ShareActivityX.this, project, duration);
                        new Thread(r).start();
                        showSuccessView();
                        // Set after the success view, and it makes back presses finish directly
                        // instead of asking.
                        save = true;
                    }

                    @Override
                    public void onError() {

                        // Also set on failure, so leaving needs no confirmation and onDestroy
                        // recycles the bitmap.
                        save = true;

                        // The toast is posted to the main handler after 100 ms, since this
                        // callback may not run on the UI thread.
                        ShareActivityX.this.handler.postDelayed(() -> Toast.makeText(ShareActivityX.this, getResources().getString(R.string.warning_failed_save), Toast.LENGTH_LONG).show(), 100);
                        destroyProjectX();
                    }

                    @Override
                    public void cancel() {
                    }
                }, codingConfig);
            }
        } catch (Exception e) {
            // Any exception while building or starting the exporter gets the same failure toast
            // and teardown as onError.
            e.printStackTrace();
            handler.postDelayed(() -> Toast.makeText(ShareActivityX.this, getResources().getString(R.string.warning_failed_save), Toast.LENGTH_LONG).show(), 100);
            destroyProjectX();
        }
    }

    /**
     * Synchronized plus the null check make teardown idempotent when it is reached from stop,
     * onError, the exit dialog's delayed call or onDestroy.
     */
    final synchronized void destroyProjectX() {
        if (mProjectX == null) {
            return;
        }

        BaseProjectX pX = mProjectX;
        // The field is cleared first so other threads see null and bail out before the project is
        // destroyed.
        mProjectX = null;

        // MyProjectX also drops its frame material before the watermark is cleared and the project
        // destroyed.
        if (pX instanceof MyProjectX) {

            ((MyProjectX) pX).delFrameMaterial();
        }

        pX.clearWaterMaterial();
        pX.destroy();
        // Clearing the exporter makes later checks, such as the exit dialog, treat the export as
        // gone.
        recorder = null;
    }

    final void showSuccessView() {
        if (mSquareProgress != null) {
            // 1000 fills the frame completely, matching the loop's end value.
            mSquareProgress.setCurProgress(1000);
        }


        fl_to_home.setEnabled(true);
        fl_to_home.setAlpha(1f);


        ll_save_title.setVisibility(View.VISIBLE);
        img_search.setVisibility(View.VISIBLE);

        saveImage.setImageBitmap(iconBitmap);

        btn_share_facebook.setAlpha(1f);
        btn_share_ins.setAlpha(1f);
        btn_share_mail.setAlpha(1f);
        btn_share_message.setAlpha(1f);

        btn_share_more.setAlpha(1f);
        btn_share_twitter.setAlpha(1f);
        btn_share_whatsapp.setAlpha(1f);

        showSaveRateGuide(1000);

        // Hands the finished video URI to TemplateMaker with the main handler.
        TemplateMaker.startSaveTemplate(getApplicationContext(), handler, shareUri);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected boolean onBeforeDispatchShare(ShareType type) {

        // Saving is always allowed; every other share waits until an output URI exists.
        return type == ShareType.SAVE || getImageSaveState();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        onMyBackPressedHandle();
    }

    /**
     * Reposts itself every 100 ms while visible and stops at progress 1000 or on pause; onResume
     * restarts it.
     */
    final void runUpdateProgress() {
        if (!isShowActivity) {
            return;
        }


        handler.postDelayed(() -> {
            if (isShowActivity) {
                if (mSquareProgress != null) {
                    mSquareProgress.setCurProgress(codingProgress);
                }
                if (codingProgress != 1000) {
                    runUpdateProgress();
                }
            }

        }, 100);

    }

    @Override
    protected boolean onMyBackPressedHandle() {
        // Before the export finishes, leaving needs confirmation; either way this reports the
        // press as unhandled.
        if (!save) {
            dialogCancel();
        } else {
            finish();
        }
        return false;
    }

    @Override
    protected void dialogCancel() {
        final GridExitDialog exitDialog = new GridExitDialog(this);

        // The dialog is constructed before the destroyed check, but it is shown only for a live
        // activity.
        if (activity.isDestroyed()) {
            return;
        }

        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        exitDialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();

                // With no export running, the project is just dropped and the screen closes.
                if (recorder == null || mProjectX == null) {
                    mProjectX = null;
                    finish();
                } else {

                    // Stops coding and, once the project reports RESOURCE_DESTROYED, waits 300 ms
                    // before dismissing the progress dialog and finishing. The teardown that
                    // triggers that event is posted 1000 ms later.
                    showProcessDialog();
                    recorder.stopCoding();
                    BaseProjectX projectX = mProjectX;
                    projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                        @Override
                        public void onUpdate(ProjectX updatedProjectX, ProjectX.ProjectEventType eventType) {
                            if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                                projectX.delProjectEventListener(this);
                                handler.postDelayed(() -> {
                                    dismissProcessDialog();
                                    finish();
                                }, 300);
                            }
                        }
                    });

                    handler.postDelayed(ShareActivityX.this::destroyProjectX, 1000);
                }
            }
        });
        exitDialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the start-wait thread and the progress loop to stop work while hidden.
        isShowActivity = true;

        // On the first resume, a thread polls every 300 ms until the collage preview stops, then
        // starts coding. If the screen pauses first, the thread quits with isStartCoding still
        // false, so the next resume waits again. Later resumes only restart the progress loop.
        if (!isStartCoding) {

            // 等待预览画面停止后再开始合成
            new Thread(() -> {

                do {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isShowActivity) {
                        return;
                    }

                    if (mProjectX == null) {
                        return;
                    }
                } while (CollageActivityX.playSurfaceRun);

                runCoding();

            }).start();

        } else {
            runUpdateProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the progress loop and any pending start-wait thread at their next check.
        isShowActivity = false;
    }

    @Override
    public void toFaceBookImage() {
        FacebookShare.shareToFacebook(this, shareUri);
    }

    @Override
    public void toInsImage() {

        InstagramShare.shareImage(this, shareUri, true);


    }

    @Override
    protected void onInstagramShareRequested() {
        // A missing "hashtag" setting or "y" routes to showCopyDialog; any other value shares
        // directly.
        String hashtag = PreferenceUtil.getString(this, "sysconfig", "hashtag");
        if (hashtag == null || "y".equals(hashtag)) {
            showCopyDialog();
        } else {
            toInsImage();
        }
    }

    @Override
    public void toWhatsApp() {
        // WhatsApp and Twitter share through AppShare with the same "sharetw" tag and share text.
        AppShare.shareToApp(ShareActivityX.this, ShareApps.WHATSAPP, "sharetw", ShareText.getShareText(this), shareUri);
    }

    @Override
    public void toTwitterImage() {
        AppShare.shareToApp(ShareActivityX.this, ShareApps.TWITTER, "sharetw", ShareText.getShareText(this), shareUri);
    }

    @Override
    public void toMailImage() {
        MailShare.shareImage(this, shareUri);
    }

    @Override
    public void toMessageImage() {
        FacebookShare.shareToMessage(this, shareUri);
    }

    @Override
    public void toMoreImage() {
        MoreShare.shareImage(this, shareUri);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Looks up the image's MediaStore row by its file path. A match yields a FileProvider URI with
     * the row id appended. With no match, a new row holding just the path is inserted and the
     * insert's result is returned.
     */
    public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri contentUri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                // getColumnIndex returns -1 for a missing column, which leaves contentUri null and
                // falls through to the insert.
                if (columnIndex >= 0) {
                    // 如果图片存在，返回图片的 Uri
                    int id = cursor.getInt(columnIndex);
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
                    contentUri = Uri.withAppendedPath(fileUri, "" + id);
                }
            }
            cursor.close();
        }
        if (contentUri == null) {
            // 如果图片不存在，将图片插入到 MediaStore 数据库中，并返回其 Uri
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return contentUri;
    }


}
