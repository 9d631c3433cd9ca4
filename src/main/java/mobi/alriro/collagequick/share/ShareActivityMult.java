/*
 * Exports every project of a batch edit, one after another, and then offers the results for
 * sharing. onResume waits for the editor's play surface to stop, then runCoding builds a reversed
 * queue of projects and destroys the first one. Each RESOURCE_DESTROYED event resumes loopRecorder
 * on the disposeTack worker. For each project, loopRecorder sizes the output, then either encodes
 * a video through VideoRecorder or renders a bitmap through PixelRecorder. Each finished export
 * destroys its project again, and that event re-enters loopRecorder, so the chain advances only
 * through destroy events. UI updates go back to the main thread through handler, and
 * shareUri/sharePath hold the last saved result for the share buttons.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.exports.FrameRecorder;
import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.RenderManager.RenderOptions;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.ffplayerlibx.view.ViewMaterialRenderer;


import org.greenrobot.eventbus.EventBus;

import mobi.alriro.collagequick.tracks.DisposeTack;

import filesaver.FileRequest;
import biz.renvania.mediastoreutils.sanbox.FileResponse;
import storage.FileSaver;

import gl.ThreadRegistry;

import holder.CroppedBitmapHolder;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.activity.ScrapBookProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.event.SaveFileBean;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.widget.SquareProgress;
import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.sysevent.FeatureEventFlags;

import app.material.BgMaterial;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Configuration;


import sharing.AppShare;
import sharing.MailShare;
import sharing.FacebookShare;
import sharing.InstagramShare;
import sharing.ShareText;
import sharing.ShareApps;
import sharing.MoreShare;

import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;

import vip.VipManager;

@SuppressWarnings("deprecation")
public class ShareActivityMult extends BaseShareActivity {

    /**
     * Last bitmap rendered by PixelRecorder; it is written to the gallery and recycled in
     * onDestroy only when save is true.
     */
    Bitmap shareBitmap;
    /**
     * Location of the last saved output: a relative "Images/..." path on the scoped-storage route,
     * a file path from saveFileBean on the legacy route, or the recorder's output path for video.
     */
    String sharePath;
    /**
     * Project being exported right now. It stays set after the queue empties, so loopRecorder can
     * still run the final bookkeeping on it.
     */
    BaseProjectX mProjectX;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables touch
     * views on the UI thread.
     */
    Handler handler = new Handler();

    private ImageView saveImage;
    /**
     * Content Uri of the last saved output. The image preview click and all share actions do
     * nothing useful until it is set.
     */
    Uri shareUri;

    /**
     * Result of the pre-Android-11 save; when non-null, the finish step picks
     * toLowShowSuccessView.
     */
    SaveFileBean saveFileBean;
    /**
     * Result of the Android 11+ MediaStore save; when non-null, the finish step picks
     * toShowSuccessView.
     */
    FileResponse fileResponse;

    /**
     * When true, the success view triggers toShare once and then clears the flag.
     */
    private boolean isNeedShareImage = false;
    /**
     * Set in onDestroy so that a legacy save still running on the worker recycles the bitmap
     * instead of continuing the chain.
     */
    private boolean isDestory = false;
    VideoExporter recorder;
    private VideoExporter.ExportConfig outputConfig;
    /**
     * Start time of the batch, used to report its total duration to EventRunnable.
     */
    private long sTime;
    /**
     * Single worker used for waiting, saving and re-entering loopRecorder, keeping that work off
     * the UI thread.
     */
    DisposeTack disposeTack;
    /**
     * Set by the quit dialog; loopRecorder returns at once when it is set, which stops the chain.
     */
    boolean isStop;

    private FrameLayout ad_view;

    private List<MyProjectX> myProjectXList;
    /**
     * Iterator over myProjectXList; loopRecorder and the quit dialog remove items through it, so
     * the list shrinks as projects are taken.
     */
    Iterator<MyProjectX> projextIterator;
    /**
     * Number of projects when the batch started; the denominator of the progress value.
     */
    private int outCount;
    private boolean isShowActivity;
    private boolean isStartCoding = false;

    private SquareProgress mSquareProgress;

    /**
     * Render options computed per project by resetRecorderOutSize and handed to
     * PixelRecorder.startCoding.
     */
    RenderOptions renderOptionsHandler;
    FrameRecorder pixelOut;

    public static final String SCRATCH_OUT_COUNT_KEY = "scratch_out_count_key";

    /**
     * Pixel size chosen by resetRecorderOutSize for the current image export.
     */
    float outImageWidth, outImageHeight;

    /**
     * Largest child count seen in any LayoutMaterial. It is never reset, so it keeps the maximum
     * across all projects exported so far.
     */
    private int inputSpaceSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_base_view);
        getWindow().setNavigationBarColor(Color.BLACK);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                // OutputConfig stays null when no extras are passed; it is only used to build
                // VideoRecorder instances.
                outputConfig = (VideoExporter.ExportConfig) bundle.getSerializable("OutputConfig");
            }
        }
        initCroutonLayout();
        initCommonShareUi();
        bindDefaultShareActions();
        bindDefaultBackAction();

        saveImage = findViewById(R.id.img_save);

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing has been saved yet, so there is nothing to open.
                if (shareUri == null) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                File shareFile = new File(sharePath);

                Uri uri;
                // From Android 11 the MediaStore Uri is used directly; older versions expose the
                // saved file through this app's FileProvider authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    uri = shareUri;
                } else {
                    uri = FileProvider.getUriForFile(ShareActivityMult.this, getPackageName() + ".fileprovider", shareFile);
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, (mProjectX != null && mProjectX.isOutVideoProject()) ? "video/*" : "image/*");

                try {
                    // Any failure to start an external viewer is only logged.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        TextView facebook = findViewById(R.id.facebook_text);
        TextView twitter = findViewById(R.id.twitter_text);
        TextView mail = findViewById(R.id.mail_text);
        TextView more = findViewById(R.id.more_text);
        TextView whatsapp = findViewById(R.id.whatsapp_text);
        TextView message = findViewById(R.id.message_text);
        TextView[] tvs = {facebook, twitter, mail, more, whatsapp, message};

        for (TextView tv : tvs) {
            tv.setTypeface(CollageQuickApplication.MediumFont);
        }

        ad_view = findViewById(R.id.ad_view);

        fl_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close event is posted before HomeActivity starts, so the other editor
                // screens subscribed to EventHub can close first.
                EventBus.getDefault().post(new CloseActivityEvent());
                Intent intent = new Intent(ShareActivityMult.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        // The home button stays disabled until showSuccessView enables it, so the batch cannot be
        // abandoned that way mid-export.
        fl_to_home.setEnabled(false);

        if (!VipManager.getInstance(CollageQuickApplication.context).isVip()) {
            initAd();
        }

        disposeTack = new DisposeTack();

        // The static holder is cleared right after reading, so the preview bitmap is not kept
        // alive by a static reference.
        Bitmap bitmap = CroppedBitmapHolder.bitmap;
        CroppedBitmapHolder.bitmap = null;

        saveImage.setImageBitmap(bitmap);

        FrameLayout layout_image_save = findViewById(R.id.layout_image_save);

        if (bitmap != null && !bitmap.isRecycled()) {
            FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) layout_image_save.getLayoutParams();
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            // Example: with a targetSize of 300 and a ratio of 2, the frame becomes 300x150; with
            // a ratio of 0.5 it becomes 150x300.
            float targetSize = (int) getResources().getDimension(R.dimen.share_page_preview_height);

            if (ratio > 1) {
                //宽图
                frameParam.width = (int) targetSize;
                frameParam.height = (int) (targetSize / ratio);
            } else {
                frameParam.width = (int) (targetSize * ratio);
                frameParam.height = (int) (targetSize);
            }
            layout_image_save.setLayoutParams(frameParam);

            // The progress overlay gets the same ratio, so it traces the edge of the preview
            // frame.
            mSquareProgress = new SquareProgress(this, ratio);
            mSquareProgress.setDrawText(false);
            layout_image_save.addView(mSquareProgress);

        }
    }

    /**
     * Reports whether a saved output Uri is available.
     */
    private boolean getImageSaveState() {
        return null != shareUri;
    }

    private void initAd() {
        // Shown only for non-VIP users, as called from onCreate.
        Animation ani = AnimationUtils.loadAnimation(CollageQuickApplication.context, R.anim.show_anim);
        ad_view.clearAnimation();
        ad_view.startAnimation(ani);
        // 初始化管理器
        AdManger shareNativesManger = AdManger.getInstance(getApplicationContext());
        shareNativesManger.loadShareNative(ad_view);
    }


    /**
     * One step of the export chain, run on disposeTack after each project's RESOURCE_DESTROYED
     * event. It updates the progress bar, then takes and removes the next project from the queue
     * and starts its video or image export. When the queue is empty, it finishes with stats and
     * the success view for the last project. It always returns right after starting a recorder;
     * the recorder's completion destroys the project, and that event calls this method again.
     */
    final void loopRecorder() {
        if (isStop) {
            return;
        }
        handler.post(() -> {
            if (null != mSquareProgress) {
                // Progress is on a 0..1000 scale from the remaining list size. Example: with
                // outCount 4, the first call sees 4 left and shows 0, and the call after one
                // export sees 3 left and shows 250.
                int progress = (int) ((outCount - myProjectXList.size()) * 1.0f / outCount * 1000);
                mSquareProgress.setCurProgress(progress);
            }
        });

        // mProjectX is null only when runCoding found no projects or the quit path cleared it.
        if (mProjectX == null) {
            //输出完成了
            handler.post(() -> toShowSuccessView());
            return;
        }

        if (projextIterator.hasNext()) {

            // The first item returned is the same project runCoding already destroyed; it is
            // exported here after that destroy has completed.
            mProjectX = projextIterator.next();
            projextIterator.remove();

            resetRecorderOutSize();
            if (mProjectX.isOutVideoProject()) {
                recorder = createVideoRecorder(mProjectX);
                startCodeVideo();
                return;
            }

            pixelOut = createPixelRecorder(mProjectX, (int) outImageWidth, (int) outImageHeight);
            pixelOut.startCoding(renderOptionsHandler);

            return;
        }

        // Reached only after the queue is empty; mProjectX is the last exported project, used for
        // the final event flags and to choose the success path.
        mProjectX.clearWaterMaterial();

        mProjectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.USED_BATCH_EDIT);

        long duration = System.currentTimeMillis() - sTime;
        // Batch statistics are sent from a separate thread with the total elapsed time since
        // runCoding.
        Runnable runnable = new EventRunnable(this, mProjectX, duration);
        new Thread(runnable).start();

        handler.post(() -> {
            //完成了
            if (mProjectX.isOutVideoProject()) {
                showSuccessView();
            } else {
                // For images, the success path follows whichever save route produced a result:
                // saveFileBean before Android 11, fileResponse from 11 on.
                if (null != saveFileBean) {
                    toLowShowSuccessView();
                } else if (null != fileResponse) {
                    toShowSuccessView();
                }
            }
        });
    }


    /**
     * Chooses the export size for mProjectX from its available-RAM value and aspect ratio. It also
     * switches GL filtering to linear and computes render options from the largest layout child
     * count. The side that is smaller for the ratio starts at fixedLength, and the other side is
     * capped by fixedLimitLength.
     */
    private void resetRecorderOutSize() {
        long currentFreeRam = mProjectX.getAvailRam();
        Log.i("MyData", " start mem " + mProjectX.getAvailRam());

        // Tiers by the value from getAvailRam: up to 320, 320 to 500, 500 to 700, and above.
        // CollageQuickApplication.isLowMemoryDevice only matters when the value is above 320, where it forces the
        // second tier.
        boolean isLowPhone = currentFreeRam <= 320;
        boolean isMidPhone = 320 < currentFreeRam && currentFreeRam <= 500;
        boolean isHighMidPhone = 500 < currentFreeRam && currentFreeRam <= 700;

        int fixedLength = 1280;
        int fixedLimitLength;
        if (isLowPhone) {
            fixedLength = 960;
            fixedLimitLength = 1280;
        } else if (isMidPhone || CollageQuickApplication.isLowMemoryDevice) {
            fixedLength = 1280;
            fixedLimitLength = 1440;
        } else if (isHighMidPhone) {
            fixedLength = 1660;
            fixedLimitLength = 2660;
        } else {
            fixedLength = 2664;
            fixedLimitLength = 3660;
        }

        float ratio = mProjectX.getAspectRatio();

        float outw, outh;

        // Example for the 500..700 tier (1660, cap 2660): ratio 1.5 gives 2490x1660, kept; ratio 2
        // gives 3320x1660, which the cap reduces to 2660x1330; ratio 0.5 gives 1660x3320, reduced
        // to 1330x2660.
        if (ratio > 1) {
            outh = fixedLength;
            outw = (int) (outh * ratio);
        } else {
            outw = fixedLength;
            outh = (int) (outw / ratio);
        }
        if (Math.max(outw, outh) > fixedLimitLength) {
            if (outw > outh) {
                outw = fixedLimitLength;
                outh = (int) (outw / ratio);
            } else {
                outh = fixedLimitLength;
                outw = (int) (outh * ratio);
            }
        }

        // Linear filtering is used for image exports; startCodeVideo and destroyProjectX set it
        // back to nearest.
        ThreadRegistry.getInstance().setFilter(GLES20.GL_LINEAR);

        //查询布局素材中最多的子素材数量
        MaterialVisitor childVisitor = new MaterialVisitor() {

            @Override
            public void onLayoutMaterial(LayoutMaterial material) {
                super.onLayoutMaterial(material);
                if (material.getChildSize() > inputSpaceSize) {
                    inputSpaceSize = material.getChildSize();
                }
            }
        };
        PlayTime visitTime = new PlayTime();
        // A timestamp of -1 is passed on the visit time, which is then walked over the whole
        // material tree to collect child counts.
        visitTime.setTimestamp(-1);
        childVisitor.setVisitTime(visitTime);
        mProjectX.getRootMaterial().acceptAction(childVisitor);

        int maxSide = (int) Math.max(outw, outh);
        // The larger output side is passed as both dimensions.
        renderOptionsHandler = mProjectX.getExportRenderOptions(inputSpaceSize, maxSide, maxSide);

        outImageWidth = outw;
        outImageHeight = outh;
    }


    /**
     * Starts the batch once. It collects the projects from MultipleProjectManage in reverse order
     * and records the count. It then destroys the first project with a listener whose destroy
     * event calls loopRecorder on the worker. Export therefore only begins after that project has
     * released its resources.
     */
    private void runCoding() {

        // onResume can schedule this more than once, and the flag keeps the queue from being
        // rebuilt.
        if (isStartCoding) {
            return;
        }

        isStartCoding = true;

        MultipleProjectManage multipleProjectManage = MultipleProjectManage.getMultipleCollage();

        myProjectXList = new ArrayList<>();
        for (MultipleProjectManage.ProjectEditorData data : multipleProjectManage.projects) {
            myProjectXList.add(data.projectX);
        }

        Collections.reverse(myProjectXList);

        outCount = myProjectXList.size();

        projextIterator = myProjectXList.iterator();

        if (!myProjectXList.isEmpty()) {
            mProjectX = myProjectXList.get(0);
        }
        if (null != mProjectX) {
            // Auto notifications are turned off before the destroy, so only the explicit destroy
            // event drives the chain.
            mProjectX.disableAutoNotifyChange();
            BaseProjectX projectX = mProjectX;
            projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                @Override
                public void onUpdate(ProjectX project, ProjectX.ProjectEventType updateType) {
                    if (updateType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                        // The listener removes itself, so a later destroy of the same project does
                        // not start a second loop.
                        projectX.delProjectEventListener(this);
                        disposeTack.execute(() -> {
                            loopRecorder();
                        });
                    }
                }
            });
            projectX.destroy();

            sTime = System.currentTimeMillis();
        }
    }

    /**
     * Tears down the current project after an export or on cancel. The project's
     * RESOURCE_DESTROYED event is what callers listen for to continue. It is synchronized because
     * recorder callbacks, the quit dialog and onDestroy can all call it. mProjectX itself is left
     * set; only the recorders are cleared.
     */
    final synchronized void destroyProjectX() {

        if (mProjectX == null) {
            return;
        }

        if (mProjectX instanceof MyProjectX) {
            ((MyProjectX) mProjectX).delChildFrameMaterial();
        }
        mProjectX.clearWaterMaterial();
        mProjectX.destroy();

        // Restores nearest filtering after resetRecorderOutSize switched it to linear for the
        // image export.
        ThreadRegistry.getInstance().setFilter(GLES20.GL_NEAREST);

        if (pixelOut != null) {
            pixelOut.release();
        }
        pixelOut = null;
        recorder = null;
    }

    /**
     * Builds a video recorder for one project with the intent's OutputConfig. Its callbacks post
     * through handler.
     */
    private VideoExporter createVideoRecorder(BaseProjectX projectX) {
        return new VideoExporter(projectX, outputConfig, handler) {

            @Override
            protected MaterialGLRenderer createDrawRenderer() {
                // Scrapbook projects get a renderer that clears the frame to opaque black on each
                // video layer. It then draws the most recently queued background texture under it,
                // flipped vertically by a scale of -1 on the y axis.
                if (projectX instanceof ScrapBookProjectX) {
                    return new MaterialGLRenderer() {

                        @Override
                        protected ViewMaterialRenderer createGLDrawActor() {
                            return new ViewMaterialRenderer() {
                                @Override
                                public void onVideoLayerMaterial(VideoLayerMaterial material) {
                                    super.onVideoLayerMaterial(material);
                                    displayCanvas.clear(0f, 0f, 0f, 1f);
                                    //绘制背景纹理
                                    if (waitingBgList.size() > 0) {
                                        Primitive texture = waitingBgList.get(waitingBgList.size() - 1);
                                        float[] tMatrix = new float[16];
                                        Matrix.setIdentityM(tMatrix, 0);
                                        Matrix.scaleM(tMatrix, 0, 1, -1, 1);
                                        texture.setMatrix(tMatrix);
                                        displayCanvas.draw(texture);
                                    }
                                }
                            };
                        }
                    };
                }
                return super.createDrawRenderer();
            }

        };

    }


    /**
     * Builds a still-image recorder of the given size. When a bitmap is ready, the recorder
     * destroys the project first and saves the bitmap only after the destroy event arrives, so
     * saving never overlaps with the project's GL resources.
     */
    private FrameRecorder createPixelRecorder(BaseProjectX projectX, int outw, int outh) {
        return new FrameRecorder(projectX, handler, outw, outh, new FrameRecorder.RecorderListener() {

            long sTime;

            @Override
            public void onResult(Bitmap outBitmap) {
                // The listener is registered before destroyProjectX, so the destroy event cannot
                // be missed.
                if (null != projectX) {
                    projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                        @Override
                        public void onUpdate(ProjectX project, ProjectX.ProjectEventType updateType) {
                            if (updateType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                                project.delProjectEventListener(this);
                                disposeTack.execute(() -> {
                                    save(outBitmap);
                                });
                            }
                        }
                    });
                }
                ShareActivityMult.this.destroyProjectX();
            }

            @Override
            public void onStart() {
                sTime = System.currentTimeMillis();
            }

        }) {
            @Override
            protected MaterialGLRenderer createDrawRenderer() {
                return new MaterialGLRenderer() {
                    @Override
                    protected ViewMaterialRenderer createGLDrawActor() {
                        return new ViewMaterialRenderer() {

                            @Override
                            protected void drawLayerBackgroundCanvasColor(CanvasX drawCanvas) {
                                // Projects with a PNG background are rendered on a fully
                                // transparent canvas instead of the layer background color.
                                if (drawCanvas != null && projectX != null && projectX.isPngBackground()) {
                                    //canvas背景置透明
                                    drawCanvas.clear(0, 0, 0, 0);
                                }else {
                                    super.drawLayerBackgroundCanvasColor(drawCanvas);
                                }
                            }

                            @Override
                            public void onTextureMaterial(TextureMaterial material) {
                                //透明背景时，跳过背景 (BgMaterial) 的纹理绘制
                                if (projectX != null && projectX.isPngBackground() && material.getParent() instanceof BgMaterial) {
                                    return;
                                }

                                super.onTextureMaterial(material);
                            }
                        };
                    }
                };
            }
        };
    }


    /**
     * Entry point for a rendered bitmap. A missing or recycled bitmap shows a red failure notice
     * for 800 ms. On that path loopRecorder is not called, so no further project is exported.
     */
    final void save(Bitmap saveImageBitmap) {
        shareBitmap = saveImageBitmap;

        if (shareBitmap == null || shareBitmap.isRecycled()) {
            handler.post(() -> {
                croutonBg.setBackgroundResource(android.R.color.holo_red_light);
                croutonText.setText(getText(R.string.warning_failed_save));
                Crouton.make(ShareActivityMult.this, croutonLayout, R.id.root_layout)
                        .setConfiguration(new Configuration.Builder()
                                .setDuration(800).build()).show();
            });
        } else {
            saveImageToSdcard();
        }
    }

    //保存到SDCARD中
    private void saveImageToSdcard() {
        // The continuation re-enters loopRecorder once the image is stored, which moves on to the
        // next project.
        toSaveImage(() -> loopRecorder()
        );
    }

    public void toSaveImage(Runnable runnable) {
        // Chooses the MediaStore route from Android 11 and the gallery utility before that; both
        // run the continuation on the worker thread.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //大于等于11的版本
            saveImage(runnable);
        } else {
            //小于11的版本
            saveImageToLowVersion(runnable);
        }
    }

    //保存到用户相册文件夹
    private void saveImage(Runnable runnable) {
        // Builds a unique file name from the current time, inserts a MediaStore entry through
        // FileSaver and writes the bitmap into it as PNG. It continues the chain only if FileSaver
        // reports success.
        disposeTack.execute(new Runnable() {
            @Override
            public void run() {
                // 名称
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                int second = c.get(Calendar.SECOND);
                int millisecond = c.get(Calendar.MILLISECOND);

                // Date parts are appended without padding, so a month of 3 and a minute of 5
                // appear as "3" and "5"; the milliseconds keep names of rapid saves apart.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(getString(R.string.path))
                        .append("_").append(year).append(month).append(day).append(hour).append(minute).append(second).append(millisecond).append(".png");

                String name = stringBuffer.toString();

                sharePath = new StringBuffer().append("Images/").append(getString(R.string.path)).append("/").append(name).toString();
                FileRequest fileRequest = new FileRequest(new File(name));
                fileRequest.setTitle(getString(R.string.app_name));
                fileRequest.setPath(name);
                fileRequest.setMimeType("image/png");

                // Always true when reached from toSaveImage, since this route is only taken from
                // Android 11.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //复制到系统相册
                    FileSaver fileSaver = FileSaver.create(fileRequest);
                    fileResponse = fileSaver.save(ShareActivityMult.this, fileRequest);
                    OutputStream outStr = null;
                    try {
                        outStr = getContentResolver().openOutputStream(fileResponse.getUri());
                        if (shareBitmap != null && !shareBitmap.isRecycled()) {
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStr);
                        }
                        outStr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (fileResponse.isSuccess()) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    } else {
                        //弹出保存失败的提示
                        handler.post(() -> {
                            Toast.makeText(ShareActivityMult.this, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                            findViewById(R.id.img_save).setVisibility(View.VISIBLE);
                            save = false;
                        });
                    }
                }
            }
        });
    }


    //Android版本小于11的版本保存图片方式
    private void saveImageToLowVersion(Runnable runnable) {
        // Saves through ImgUtils and resolves a MediaStore Uri for the stored file. If the
        // activity was destroyed meanwhile, it recycles the bitmap instead of running the
        // continuation.
        disposeTack.execute(new Runnable() {
            @Override
            public void run() {
                saveFileBean = ImgUtils.saveImageToGallery(ShareActivityMult.this, shareBitmap);
                shareUri = getImageContentUri(activity, new File(saveFileBean.getPath()));
                if (!isDestory) {
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    if (null != shareBitmap && !shareBitmap.isRecycled()) {
                        shareBitmap.recycle();
                        shareBitmap = null;
                    }
                }
            }
        });
    }

    /**
     * Starts encoding the current video project. The stop callback destroys the project and
     * resumes loopRecorder from the destroy event.
     */
    private void startCodeVideo() {
        // 开始导出
        ThreadRegistry.getInstance().setFilter(GLES20.GL_NEAREST);
        RenderOptions renderOptions = mProjectX.getExportRenderOptions(recorder);
        recorder.startCoding(new VideoCodingListener() {

            long sTime;

            @Override
            public void cancel() {

            }

            @Override
            public void start() {
                if (recorder == null) {
                    return;
                }
                // The output Uri and path are known as soon as encoding starts, so they are stored
                // here.
                shareUri = recorder.getVideoOutUri();
                sharePath = recorder.getOutUriFilePath();
                sTime = System.currentTimeMillis();
            }

            @Override
            public void stop() {
                if (mProjectX == null) {
                    return;
                }
                // The listener must be added before destroyProjectX so the destroy event is seen.
                mProjectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                    @Override
                    public void onUpdate(ProjectX project, ProjectX.ProjectEventType updateType) {
                        if (updateType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                            project.delProjectEventListener(this);
                            disposeTack.execute(() -> {
                                loopRecorder();
                            });
                        }
                    }
                });
                destroyProjectX();
                // Marks the output as saved, so back navigation no longer asks for confirmation.
                save = true;
            }

            @Override
            public void codingProgress(int progress) {

            }

            @Override
            public void onError() {
                // No destroy listener is added here, so loopRecorder is not resumed after an
                // encoding error.
                save = true;
                handler.postDelayed(() -> Toast.makeText(ShareActivityMult.this
                        , getResources().getString(R.string.warning_failed_save), Toast.LENGTH_LONG).show(), 100);
                destroyProjectX();
            }
        }, renderOptions);
    }


    /**
     * Finishes a pre-Android-11 image save. It re-resolves the content Uri from the saved path and
     * shows the success UI, or shows a failure toast and keeps the image view visible.
     */
    private void toLowShowSuccessView() {
        if (saveFileBean.isSuccess()) {
            shareUri = saveFileBean.getUri();
            sharePath = saveFileBean.getPath();
            if (null != shareUri) {
                save = true;
                shareUri = getImageContentUri(activity, new File(sharePath));
                showSuccessView();
                if (isNeedShareImage) {
                    isNeedShareImage = false;
                    toShare();
                }
            }
        } else {
            Toast.makeText(this, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
            findViewById(R.id.img_save).setVisibility(View.VISIBLE);
            save = false;
        }
    }

    /**
     * Finishes an Android 11+ save: it marks the save done, shows the success UI and takes the
     * share Uri from fileResponse.
     */
    private void toShowSuccessView() {
        save = true;
        showSuccessView();

        if (null != fileResponse) {
            shareUri = fileResponse.getUri();
            if (isNeedShareImage) {
                isNeedShareImage = false;
                toShare();
            }
        }
    }


    /**
     * Enables the home button, full-opacity share buttons and the saved title, hides the progress
     * bar and schedules the rating guide after 1000 ms.
     */
    private void showSuccessView() {
        fl_to_home.setEnabled(true);
        fl_to_home.setAlpha(1.0f);
        ll_save_title.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        img_search.setVisibility(View.VISIBLE);
        btn_share_facebook.setAlpha(1.0f);
        btn_share_ins.setAlpha(1.0f);
        btn_share_mail.setAlpha(1.0f);
        btn_share_message.setAlpha(1.0f);
        btn_share_more.setAlpha(1.0f);
        btn_share_twitter.setAlpha(1.0f);
        btn_share_whatsapp.setAlpha(1.0f);
        showSaveRateGuide(1000);
    }

    @Override
    protected void dialogCancel() {
        final GridExitDialog dialog = new GridExitDialog(this);
        dialog.show();
        dialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        dialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isStop = true;

                dialog.dismiss();
                // The destroy is delayed 1000 ms after stopCoding; its event then drains the queue
                // and finishes 300 ms later.
                if (null != pixelOut && null != mProjectX) {
                    showProcessDialog();
                    pixelOut.stopCoding();
                    BaseProjectX projectX = mProjectX;
                    projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                        @Override
                        public void onUpdate(ProjectX project, ProjectX.ProjectEventType updateType) {
                            if (updateType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                                projectX.delProjectEventListener(this);

                                while (projextIterator.hasNext()) {
                                    MyProjectX one = projextIterator.next();
                                    one.clearWaterMaterial();
                                    projextIterator.remove();
                                }
                                handler.postDelayed(() -> {
                                    dismissProcessDialog();
                                    finish();
                                }, 300);
                            }
                        }
                    });
                    handler.postDelayed(() -> destroyProjectX(), 1000);
                } else if (null != recorder && null != mProjectX) {
                    showProcessDialog();
                    recorder.stopCoding();
                    BaseProjectX projectX = mProjectX;
                    projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                        @Override
                        public void onUpdate(ProjectX project, ProjectX.ProjectEventType updateType) {
                            if (updateType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                                projectX.delProjectEventListener(this);

                                while (projextIterator.hasNext()) {
                                    MyProjectX one = projextIterator.next();
                                    one.clearWaterMaterial();
                                    projextIterator.remove();
                                }
                                handler.postDelayed(() -> {
                                    dismissProcessDialog();
                                    finish();
                                }, 300);
                            }
                        }
                    });

                    handler.postDelayed(() -> destroyProjectX(), 1000);
                } else {

                    // No recorder is active, so the queue is drained and the activity closes
                    // without waiting for a destroy event.
                    while (projextIterator.hasNext()) {
                        MyProjectX one = projextIterator.next();
                        one.clearWaterMaterial();
                        projextIterator.remove();
                    }
                    mProjectX = null;
                    finish();
                }
            }
        });
        dialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowActivity = true;

        if (!isStartCoding) {
            disposeTack.execute(() -> {
                do {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Leaves the wait without starting when isShowActivity is false.
                    if (!isShowActivity) {
                        return;
                    }

                } while (CollageActivityX.playSurfaceRun);

                runCoding();
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        new Exception(" finish ").printStackTrace();
    }

    @Override
    public void onDestroy() {

        handler.removeCallbacksAndMessages(null);

        // Read by saveImageToLowVersion so that a save finishing after this point recycles the
        // bitmap instead of continuing.
        isDestory = true;

        boolean needSetNull = false;

        if (null != recorder) {
            recorder.stopCoding();
            destroyProjectX();
            needSetNull = true;
        }

        if (null != pixelOut) {
            pixelOut.stopCoding();
            destroyProjectX();
            needSetNull = true;
        }

        if (needSetNull) {
            mProjectX = null;
        }

        super.onDestroy();

        // The bitmap is recycled only after a completed save; otherwise it is left as is.
        if (save) {
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
        }

        releaseCommonDestroyResources(true);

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
    public void toTwitterImage() {
        AppShare.shareToApp(this, ShareApps.TWITTER, "sharetw", ShareText.getShareText(this), shareUri);
    }

    @Override
    public void toMoreImage() {
        MoreShare.shareImage(this, shareUri);
    }

    @Override
    public void toWhatsApp() {
        AppShare.shareToApp(this, ShareApps.WHATSAPP, "sharetw", ShareText.getShareText(this), shareUri);

    }

    @Override
    public void toMessageImage() {
        FacebookShare.shareToMessage(this, shareUri);
    }

    @Override
    public void toMailImage() {
        MailShare.shareImage(this, shareUri);
    }

    @Override
    protected boolean onMyBackPressedHandle() {
        if (!save) {
            dialogCancel();
        } else {
            finish();
        }
        return false;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path. If found, it
     * returns the MediaStore images content Uri with the row id appended; for example, id
     * 42 gives ".../42". Without a row, it inserts one with that path and returns the new content
     * Uri. If the insert fails, it returns null.
     */
    public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(baseUri,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                // getColumnIndex returns -1 when the column is missing, in which case no Uri is
                // built.
                if (columnIndex >= 0) {
                    int id = cursor.getInt(columnIndex);
                    uri = Uri.withAppendedPath(baseUri, "" + id);
                }
            }
            cursor.close();
        }
        if (uri == null) {
            // 媒体库中没有记录时插入一条
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            try {
                return context.getContentResolver().insert(baseUri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri;
    }
}
