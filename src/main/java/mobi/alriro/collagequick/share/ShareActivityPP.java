/*
 * Exports an edited collage project as a series of slices, saves each slice to the gallery, then
 * unlocks the share buttons. After the screen resumes, a background task waits for the editor's
 * play surface to stop. It then destroys the project's resources and, once they report
 * RESOURCE_DESTROYED, sizes the output from free RAM and clones the root material into divSize
 * offset copies. loopRecorder takes one copy at a time, renders it with a PixelRecorder (still
 * images) or a VideoRecorder (video projects), saves the result and calls itself again until no
 * copies remain. Every step waits on a project event listener before continuing, so the project's
 * resources are destroyed before the next render starts; saved URIs collect in saveUris for the
 * template step at the end.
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
import biz.renvania.ffplayerlibx.RenderManager.RenderOptions;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.exports.FrameRecorder;
import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.ffplayerlibx.view.ViewMaterialRenderer;

import filesaver.FileRequest;
import biz.renvania.mediastoreutils.sanbox.FileResponse;
import storage.FileSaver;

import mobi.alriro.collagequick.tracks.DisposeTack;

import vip.VipManager;

import gl.ThreadRegistry;

import sharing.InstagramShare;
import sharing.MailShare;
import sharing.MoreShare;
import sharing.FacebookShare;
import sharing.AppShare;
import sharing.ShareText;

import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;

import app.material.BgMaterial;

import shapes.ShapeLayoutAction;
import shapes.ShapeMeasureAction;
import shapes.ShapeOffsetAction;

import sharing.ShareApps;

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
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.event.SaveFileBean;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.sysevent.FeatureEventFlags;

public class ShareActivityPP extends BaseShareActivity {

    /**
     * Intent extra key holding the number of slices; onCreate reads it into divSize, using 3 when
     * the extra is missing.
     */
    public static final String SCRATCH_OUT_COUNT_KEY = "scratch_out_count_key";
    /**
     * Background executor for the waiting loop, slice layout, file saves and the chain of
     * loopRecorder calls, so none of that work runs on the main thread.
     */
    DisposeTack disposeTack;

    /**
     * Static hand-off from the launching screen; onCreate copies it into mProjectX and clears it
     * at once, so the static field keeps no reference to the project.
     */
    public static BaseProjectX inputProjectX;
    BaseProjectX mProjectX;
    Handler handler = new Handler();
    /**
     * Read from the "OutputConfig" extra and used only when a VideoRecorder is built.
     */
    private VideoExporter.ExportConfig outputConfig;
    private ImageView saveImage;
    /**
     * Root material as it was before slicing; loopRecorder puts it back once every slice has been
     * exported.
     */
    private RootMaterial oriRootMaterial;

    private FrameLayout ad_view;
    /**
     * Set in runCoding; loopRecorder subtracts it from the finish time to get the total export
     * time passed to EventRunnable.
     */
    private long sTime;

    FrameRecorder pixelOut;
    /**
     * Set by the quit dialog; loopRecorder checks it first and then starts no further slices.
     */
    boolean isStop;

    /**
     * Most recent rendered bitmap; save() stores it here so the save paths and onDestroy can reach
     * it.
     */
    Bitmap shareBitmap;
    String sharePath;
    /**
     * Location of the most recently saved output; the preview tap and every share action use it.
     */
    Uri shareUri;

    /**
     * Number of slices, kept as a float so width divisions keep their fractions; onCreate
     * overwrites it whenever an intent is present.
     */
    private float divSize = 2.0F;

    /**
     * Create PixelRecorder for Export File
     */
    private FrameRecorder createPixelRecorder(final BaseProjectX mProjectX, int width, int height) {

        // When the bitmap arrives, a listener is attached that waits for the RESOURCE_DESTROYED
        // event raised through destroyProjectX and only then saves on disposeTack. The save, and
        // with it the next slice, therefore start only after this render's resources are released.
        return new FrameRecorder(mProjectX, handler, width, height, new FrameRecorder.RecorderListener() {

            long sTime;

            @Override
            public void onStart() {
                sTime=System.currentTimeMillis();
            }

            @Override
            public void onResult(final Bitmap bitmap) {

                if (null != mProjectX) {
                    // The listener is registered before destroyProjectX runs, so the destroyed
                    // event cannot fire before something is listening for it.
                    mProjectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                        @Override
                        public void onUpdate(ProjectX source, ProjectX.ProjectEventType eventType) {
                            if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                                source.delProjectEventListener(this);
                                disposeTack.execute(() -> save(bitmap));
                            }
                        }
                    });
                }
                destroyProjectX();
            }
        }) {

            @Override
            protected MaterialGLRenderer createDrawRenderer() {

                // Custom renderer used only by this recorder, so that projects with a PNG
                // background export with transparency.
                return new MaterialGLRenderer() {

                    @Override
                    protected ViewMaterialRenderer createGLDrawActor() {
                        return new ViewMaterialRenderer() {
                            @Override
                            protected void drawLayerBackgroundCanvasColor(CanvasX canvas) {
                                // PNG-background projects clear to fully transparent black instead
                                // of the default canvas colour, which leaves alpha in the saved
                                // PNG.
                                if (canvas != null && mProjectX != null && mProjectX.isPngBackground()) {
                                    canvas.clear(0, 0, 0, 0f);
                                } else {
                                    super.drawLayerBackgroundCanvasColor(canvas);
                                }
                            }

                            @Override
                            public void onTextureMaterial(TextureMaterial textureMaterial) {
                                // For PNG-background projects, texture materials whose face is a
                                // BgMaterial background are skipped entirely, so the background is not
                                // drawn over the transparent clear.
                                if (mProjectX != null && mProjectX.isPngBackground() &&
                                        textureMaterial.getParent() instanceof BgMaterial) {

                                } else {
                                    super.onTextureMaterial(textureMaterial);
                                }
                            }
                        };
                    }
                };
            }
        };

    }

    /**
     * Create VideoRecorder for export only
     */
    private VideoExporter createVideoRecorder(final BaseProjectX mProjectX) {
        return new VideoExporter(mProjectX, outputConfig, handler) {

            @Override
            protected MaterialGLRenderer createDrawRenderer() {

                // Only scrapbook projects get a custom renderer; every other project uses the
                // recorder's default one.
                if (mProjectX instanceof ScrapBookProjectX) {
                    return new MaterialGLRenderer() {

                        @Override
                        protected ViewMaterialRenderer createGLDrawActor() {
                            return new ViewMaterialRenderer() {
                                @Override
                                public void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial) {
                                    super.onVideoLayerMaterial(videoLayerMaterial);

                                    // After each video layer is drawn, the clear colour is set to
                                    // opaque black, and the newest entry in waitingBgList, if
                                    // there is one, is drawn on top.
                                    displayCanvas.clear(0, 0, 0, 1.0f);
                                    if (waitingBgList.size() > 0) {
                                        Primitive voxelBitmap = waitingBgList.get(waitingBgList.size() - 1);

                                        // Identity with the Y axis scaled by -1, which flips the
                                        // layer vertically; a point at y = 0.5 maps to y = -0.5.
                                        float[] tempFlipMatrix = new float[16];
                                        Matrix.setIdentityM(tempFlipMatrix, 0);
                                        Matrix.scaleM(tempFlipMatrix, 0, 1, -1, 1);

                                        voxelBitmap.setTextureMatrix(tempFlipMatrix);

                                        displayCanvas.draw(voxelBitmap);
                                    }
                                }
                            };
                        }
                    };

                } else {
                    return super.createDrawRenderer();
                }
            }
        };
    }


    /**
     * Destroy ProjectX
     */
    final synchronized void destroyProjectX() {
        // Synchronized because it is reached from recorder callbacks, main-thread handler posts
        // and onDestroy. mProjectX itself is not cleared here, so loopRecorder can keep using the
        // same project for the next slice after this one's resources are destroyed.
        if (null == mProjectX) {
            return;
        }

        if (mProjectX instanceof MyProjectX) {
            ((MyProjectX) mProjectX).delFrameMaterial();
        }
        mProjectX.clearWaterMaterial();
        mProjectX.destroy();
        // Restores nearest-neighbour filtering after the linear filtering that startOutImage
        // switches on for image export.
        ThreadRegistry.getInstance().setTextureFilter(GLES20.GL_NEAREST);

        if (pixelOut != null) {
            pixelOut.release();
        }
        // Nulling both recorder fields lets onDestroy and the quit dialog see that no render is
        // running.
        pixelOut = null;
        recorder = null;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, reports RESULT_OK to the caller and finishes.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isShowActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_base_view);

        getWindow().setNavigationBarColor(Color.BLACK);

        // Takes over the hand-off project and clears the static field, so a later launch cannot
        // pick up the same project.
        mProjectX = inputProjectX;
        inputProjectX = null;
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                outputConfig = (VideoExporter.ExportConfig) extras.getSerializable("OutputConfig");
            }
            // Any present intent overwrites divSize, with 3 when the extra is missing; the field
            // default of 2 survives only when there is no intent.
            divSize = intent.getIntExtra(SCRATCH_OUT_COUNT_KEY, 3);
        }

        initCroutonLayout();
        initCommonShareUi();
        bindDefaultShareActions();
        bindDefaultBackAction();

        saveImage = findViewById(R.id.img_save);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until at least one output has been saved. From Android 11 the
                // stored content URI is used as is; older versions wrap the file at sharePath in a
                // FileProvider URI, and the read grant lets the viewer open it.
                if (shareUri != null) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    File file = new File(sharePath);
                    Uri photoURI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        photoURI = shareUri;
                    } else {
                        photoURI = FileProvider.getUriForFile(ShareActivityPP.this, getPackageName() + ".fileprovider", file);
                    }
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent1.setDataAndType(photoURI, "image/*");
                    try {
                        startActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        TextView[] tvs = new TextView[]{
                (TextView) findViewById(R.id.facebook_text),
                (TextView) findViewById(R.id.twitter_text),
                (TextView) findViewById(R.id.mail_text),
                (TextView) findViewById(R.id.more_text),
                (TextView) findViewById(R.id.whatsapp_text),
                (TextView) findViewById(R.id.message_text)
        };

        for (TextView tv : tvs) {
            tv.setTypeface(CollageQuickApplication.MediumFont);
        }

        ad_view = (FrameLayout) findViewById(R.id.ad_view);

        fl_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseActivityEvent());
                Intent intent = new Intent(ShareActivityPP.this, HomeActivity.class);
                startActivity(intent);
            }

        });
        // Stays disabled until showSuccessView enables it, so the user cannot jump home through it
        // while slices are still exporting.
        fl_to_home.setEnabled(false);
        //Request ad

        if (!VipManager.getInstance(CollageQuickApplication.context).isVip()) {
            initAd();
        }

        disposeTack = new DisposeTack();

        // The preview comes from the static CroppedBitmapHolder hand-off, which is cleared after use so
        // the holder does not keep the bitmap.
        saveImage.setImageBitmap(CroppedBitmapHolder.bitmap);
        CroppedBitmapHolder.bitmap = null;
    }

    @Override
    public void onDestroy() {
        // Dropping pending handler work first stops delayed toasts, dialog dismissals and
        // destroyProjectX posts from running on a finished activity.
        handler.removeCallbacksAndMessages(null);
        // The pre-Android 11 save path reads this flag to recycle the bitmap instead of continuing
        // the export chain.
        isDestory = true;


        boolean needClearProject = false;

        // Whichever recorder is still running is stopped and its project destroyed; mProjectX is
        // dropped only if one of them was active.
        if (recorder != null) {
            recorder.stopCoding();
            destroyProjectX();
            needClearProject = true;
        }

        if (pixelOut != null) {
            pixelOut.stopCoding();
            destroyProjectX();
            needClearProject = true;
        }

        if (needClearProject) {
            mProjectX = null;
        }


        super.onDestroy();

        // The last bitmap is recycled only after a save has been marked done.
        if (save) {
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
        }

        releaseCommonDestroyResources(true);

    }

    @Override
    protected boolean onMyBackPressedHandle() {
        // Before the export is saved, back asks for confirmation through dialogCancel; once it is
        // saved, back simply finishes.
        if (!save) {
            dialogCancel();
        } else {
            finish();
        }
        return false;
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
    protected void onResume() {
        super.onResume();
        isShowActivity = true;
        // Export starts only once; later resumes skip this. The task checks every 300 ms until
        // CollageActivityX.playSurfaceRun turns false and gives up if the project is gone. If the
        // surface stops after 1 s, for example, the fourth check at 1200 ms ends the loop and
        // runCoding runs.
        if (!isStartCoding) {
            disposeTack.execute(() -> {
                do {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isShowActivity) {
                        return;
                    }

                    if (mProjectX==null){
                        return;
                    }
                } while (CollageActivityX.playSurfaceRun);

                runCoding();
            });
        }

    }

    private boolean isStartCoding = false;

    private void runCoding() {

        // Guards against starting the export twice.
        if (isStartCoding) {
            return;
        }
        isStartCoding = true;

        if (mProjectX != null) {
            mProjectX.disableAutoNotifyChange();

            final BaseProjectX projectX = mProjectX;
            // The listener is attached before destroy() so the RESOURCE_DESTROYED event is caught;
            // it removes itself and moves slice layout to disposeTack.
            projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                @Override
                public void onUpdate(ProjectX source, ProjectX.ProjectEventType eventType) {
                    if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                        projectX.delProjectEventListener(this);
                        disposeTack.execute(() -> startOutImage());
                    }
                }
            });
            projectX.destroy();

            sTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private int inputSpaceSize = 0;
    private Iterator<RootMaterial> rootMaterialIterator;

    float outImageWidth;
    float outImageHeight;
    RenderOptions renderOptionsHandler;
    VideoExporter recorder;

    final void save(final Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;

        // A null or recycled bitmap shows a failure banner on the main thread and ends the chain,
        // because loopRecorder is not called again.
        if (shareBitmap==null||shareBitmap.isRecycled()){
            handler.post(() -> {
                croutonBg.setBackgroundResource(android.R.color.holo_red_light);
                croutonText.setText(getText(R.string.warning_failed_save));

                de.keyboardsurfer.android.widget.crouton.Crouton.make(this, croutonLayout, R.id.root_layout)
                        .setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(800).build())
                        .show();

            });

            return;
        }

        saveImageToSdcard();
    }

    final void loopRecorder() {

        // Set by the quit dialog; a save that finishes after quitting starts no new slice.
        if (isStop) {
            return;
        }
        // The URI added here belongs to the output just saved, so on the first call shareUri is
        // still null and nothing is added. URIs are added in export order, which is the reverse of
        // clone order.
        if (null != shareUri) {
            saveUris.add(shareUri);
        }

        if (null == mProjectX) {
            handler.post(() -> toShowSuccessView());
            return;
        }

        // Each step makes one clone the root and removes it from the list so it is never exported
        // twice. It then starts the matching recorder, whose completion path calls back into this
        // method.
        if (rootMaterialIterator.hasNext()) {
            mProjectX.setRootMaterial(rootMaterialIterator.next());
            rootMaterialIterator.remove();

            if (mProjectX.isOutVideoProject()) {
                recorder = createVideoRecorder(mProjectX);
                startCodeVideo();

            } else {

                pixelOut = createPixelRecorder(mProjectX, (int) outImageWidth, (int) outImageHeight);
                pixelOut.startCoding(renderOptionsHandler);
            }

        } else {

            // With every slice exported, the original root is restored and the watermark cleared
            // before the success screen appears.
            mProjectX.setRootMaterial(oriRootMaterial);
            mProjectX.clearWaterMaterial();

            //record
            mProjectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.USED_CAROUSEL_EDIT);

            // Time from runCoding to now; a start at 10000 ms and a finish at 25500 ms gives
            // 15500.
            final long costTime = System.currentTimeMillis() - sTime;
            EventRunnable runnable = new EventRunnable(this, mProjectX, costTime);
            Thread thread = new Thread(runnable);
            thread.start();

            // The success view depends on the save path: video projects always show it; image
            // exports use saveFileBean when the pre-Android 11 path ran, otherwise fileResponse.
            handler.post(() -> {
                if (mProjectX.isOutVideoProject()) {
                    showSuccessView();
                } else {
                    if (saveFileBean != null) {
                        toLowShowSuccessView();
                    } else if (fileResponse != null) {
                        toShowSuccessView();
                    }
                }
            });
        }

    }

    final void startOutImage() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mProjectX==null){
            return;
        }

        // Free RAM picks the base side length and its cap: up to 320 gives 960/1280; up to 500, or
        // low-memory mode, gives 1280/1440; up to 700 gives 1660/2660; anything above gives
        // 2664/3660. Template create mode always uses 560/720.
        long availRam = mProjectX.getAvailRam();
        Log.i("MyData", " start mem " + mProjectX.getAvailRam());
        boolean lowMem = availRam <= 320;
        boolean lowMem1 = 320 < availRam && availRam <= 500;
        boolean lowMem3 = 500 < availRam && availRam <= 700;


        int fixedLength;
        int fixedLimitLength;
        if (TemplateMaker.isCreateMode) {
            fixedLength = 560;
            fixedLimitLength = 720;
        } else {
            if (lowMem) {
                fixedLength = 960;
                fixedLimitLength = 1280;
            } else if (lowMem1 || CollageQuickApplication.isLowMemoryDevice) {
                fixedLength = 1280;
                fixedLimitLength = 1440;
            } else {
                if (lowMem3) {
                    fixedLength = 1660;
                    fixedLimitLength = 2660;

                } else {
                    fixedLength = 2664;
                    fixedLimitLength = 3660;
                }
            }
        }

        // The shorter side gets fixedLength and the longer follows the aspect ratio, then w
        // becomes one slice's width. With ratio 3, fixedLength 2664 and divSize 3: height 2664,
        // width 7992, w 2664, h 2664, which stays under a 3660 cap.
        float aspectRatio = mProjectX.getAspectRatio();
        int width, height;
        if (aspectRatio > 1) {
            height = fixedLength;
            width = (int) (height * aspectRatio);
        } else {
            width = fixedLength;
            height = (int) (width / aspectRatio);
        }

        float w = width / divSize;
        float h = height;

        // If the larger side exceeds the cap, it is set to the cap and the other side is
        // recomputed from the slice's own ratio.
        if (Math.max(w, h) > fixedLimitLength) {
            if (w > h) {
                h = (int) (fixedLimitLength * h / w);
                w = fixedLimitLength;
            } else {
                w = (int) (fixedLimitLength * w / h);
                h = fixedLimitLength;
            }
        }

        // Linear filtering for the image render; destroyProjectX and startCodeVideo set it back to
        // nearest.
        ThreadRegistry.getInstance().setTextureFilter(GLES20.GL_LINEAR);

        // Walks the whole material tree to find the largest child count of any layout material.
        // That count, with the larger output side as both bounds, sizes the render options used
        // for every image slice.
        MaterialVisitor mvx = new MaterialVisitor() {
            @Override
            public void onLayoutMaterial(LayoutMaterial layoutMaterial) {
                super.onLayoutMaterial(layoutMaterial);
                int childCount = layoutMaterial.getChildSize();
                if (childCount > inputSpaceSize) {
                    inputSpaceSize = childCount;
                }
            }
        };

        PlayTime visitTime = new PlayTime();
        visitTime.setTimestamp(-1);
        mvx.setVisitTime(visitTime);
        mProjectX.getRootMaterial().acceptAction(mvx);

        final int maxSide = (int) Math.max(w, h);
        renderOptionsHandler = mProjectX.getExportRenderOptions(inputSpaceSize, maxSide, maxSide);

        // divW1 is the source width of one slice, x is the left vertex where slicing starts, and
        // divH1 is a slice's width-to-height ratio.
        oriRootMaterial = mProjectX.getRootMaterial();
        float divW1 = oriRootMaterial.getShapeWidth() / divSize;
        float x = oriRootMaterial.getShape().getVertex(0).getX();
        float divH1 = divW1 / oriRootMaterial.getShapeHeight();

        float outW2;
        float outH2;
        // Each slice is scaled so its longer side is 2000. A 3000 by 1000 root with divSize 3
        // gives divW1 1000 and divH1 1.0, so outW2 and outH2 are both 2000, and divW2 = 2000 /
        // 1000 × 3000 / 3 = 2000.
        float carouselWidth = 2000;

        if (divH1 > 1) {
            outW2 = carouselWidth;
            outH2 = carouselWidth / divH1;
        } else {
            outW2 = carouselWidth * divH1;
            outH2 = carouselWidth;
        }

        // One slice's width after scaling to outH2; it advances each clone's offset.
        float divW2 = outH2 / oriRootMaterial.getShapeHeight() * oriRootMaterial.getShapeWidth() / divSize;

        final ShapeMeasureAction measureAction = new ShapeMeasureAction();
        final ShapeLayoutAction layoutAction = new ShapeLayoutAction();
        final ShapeOffsetAction offsetAction = new ShapeOffsetAction();
        // The offset action is given the vertical scale, the slice step, the slice count and the
        // original root; setOffset later chooses each clone's shift.
        offsetAction.setup(outH2 / oriRootMaterial.getShapeHeight(), divW2, divSize, oriRootMaterial);
        float sx = 0;

        final List<RootMaterial> pieceRoots = new ArrayList<>();
        // The float divSize bounds the loop, so a value of 3 yields three clones.
        for (int i = 0; i < divSize; i++) {
            pieceRoots.add(((RootMaterial) oriRootMaterial.clone()));
        }
        // Each clone is measured, laid out with setRange(x, divW1), resized to outW2 by outH2 and
        // shifted by sx. In the example above, sx takes the values 0, 2000 and 4000 while x moves
        // up by 1000 each time.
        for (RootMaterial root : pieceRoots) {
            root.acceptAction(measureAction);
            layoutAction.setRange(x, divW1, root);
            root.acceptAction(layoutAction);
            layoutAction.reset();

            root.getShape().setSize(outW2, outH2);
            root.notifyUpdateShape();
            offsetAction.setOffset(sx);
            root.acceptAction(offsetAction);

            x += divW1;
            sx += divW2;
        }
        // Reversed so the last clone is exported first and the first clone last. shareUri
        // therefore ends on the first slice, and showSuccessView reverses saveUris back into clone
        // order.
        Collections.reverse(pieceRoots);
        rootMaterialIterator = pieceRoots.iterator();
        outImageWidth = w;
        outImageHeight = h;
        loopRecorder();
    }


    /**
     * Show the success UI
     */
    private void showSuccessView() {
        // Runs on the main thread through the handler; re-enables home and makes all share buttons
        // fully opaque.
        fl_to_home.setEnabled(true);
        fl_to_home.setAlpha(1);
        ll_save_title.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        img_search.setVisibility(View.VISIBLE);
        btn_share_facebook.setAlpha(1f);
        btn_share_ins.setAlpha(1f);
        btn_share_mail.setAlpha(1f);
        btn_share_message.setAlpha(1f);
        btn_share_more.setAlpha(1f);
        btn_share_twitter.setAlpha(1f);
        btn_share_whatsapp.setAlpha(1f);

        showSaveRateGuide(1000);

        // Turns saveUris from export order back into clone order before TemplateMaker receives
        // them.
        Collections.reverse(saveUris);
        TemplateMaker.startSaveTemplate(getApplicationContext(), handler, saveUris);
    }

    private void startCodeVideo() {
        // Video export uses nearest filtering, and the render options are built from the recorder
        // itself.
        ThreadRegistry.getInstance().setTextureFilter(GLES20.GL_NEAREST);
        RenderOptions option = mProjectX.getExportRenderOptions(recorder);
        recorder.startCoding(new VideoCodingListener() {

            long sTime;

            @Override
            public void start() {
                // The output URI and path are captured at start, so the next loopRecorder call can
                // add this video's URI to saveUris.
                if (recorder == null) {
                    return;
                }
                shareUri = recorder.getVideoOutUri();
                sharePath = recorder.getOutUriFilePath();
                sTime = System.currentTimeMillis();
            }

            @Override
            public void cancel() {
            }

            @Override
            public void stop() {

                if (mProjectX==null){
                    return;
                }

                // Same hand-off as the image path: wait for RESOURCE_DESTROYED, then continue
                // loopRecorder on disposeTack.
                mProjectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                    @Override
                    public void onUpdate(ProjectX source, ProjectX.ProjectEventType eventType) {
                        if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                            source.delProjectEventListener(this);
                            disposeTack.execute(() -> loopRecorder());
                        }
                    }
                });
                destroyProjectX();
                save = true;
            }

            @Override
            public void codingProgress(int progress) {

            }

            @Override
            public void onError() {
                // On error, save is marked and a toast is posted after 100 ms. The project is
                // destroyed with no listener attached, so loopRecorder does not run again.
                save = true;
                handler.postDelayed(() -> Toast.makeText(ShareActivityPP.this, getResources().getString(R.string.warning_failed_save), Toast.LENGTH_LONG).show(), 100);

                destroyProjectX();
            }

        }, option);
    }

    /**
     * Dialog to confirm cancelling the save
     */
    @Override
    protected void dialogCancel() {
        final GridExitDialog exitDialog = new GridExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        exitDialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // Set first, so a save that completes meanwhile starts no further slice.
                isStop = true;
                // For a running recorder: show progress, stop coding, and wait for
                // RESOURCE_DESTROYED before dismissing and finishing 300 ms later. destroyProjectX
                // is posted 1000 ms out to raise that event.
                if (null != pixelOut && null != mProjectX) {
                    showProcessDialog();
                    pixelOut.stopCoding();
                    final BaseProjectX projectX = mProjectX;
                    projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                        @Override
                        public void onUpdate(ProjectX source, ProjectX.ProjectEventType eventType) {
                            if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                                projectX.delProjectEventListener(this);
                                handler.postDelayed(() -> {
                                    dismissProcessDialog();
                                    finish();
                                }, 300);
                            }
                        }
                    });
                    handler.postDelayed(() -> destroyProjectX(), 1000);
                    return;
                }

                if (null != recorder && null != mProjectX) {
                    showProcessDialog();
                    recorder.stopCoding();
                    final BaseProjectX projectX = mProjectX;
                    projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                        @Override
                        public void onUpdate(ProjectX source, ProjectX.ProjectEventType eventType) {
                            if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                                projectX.delProjectEventListener(this);
                                handler.postDelayed(() -> {
                                    dismissProcessDialog();
                                    finish();
                                }, 300);
                            }
                        }
                    });
                    handler.postDelayed(() -> destroyProjectX(), 1000);
                    // Returning here makes finishing wait for the destroy event.
                    return;
                }
                // With no recorder running, the project is dropped and the screen finishes at
                // once.
                mProjectX = null;
                finish();
            }
        });

        exitDialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();

            }
        });
    }

    private void initAd() {
        //Animation
        Animation animation = AnimationUtils.loadAnimation(CollageQuickApplication.context, R.anim.show_anim);
        ad_view.clearAnimation();
        ad_view.startAnimation(animation);
        // Only reached for non-VIP users; the native ad loads into ad_view once the show animation
        // has started.
        AdManger.getInstance(getApplicationContext()).loadShareNative(ad_view);
    }


    FileResponse fileResponse;

    private boolean isDestory = false;


    private void saveImage(final Runnable endRunnable) {
        disposeTack.execute(new Runnable() {
            @Override
            public void run() {

                // The name is R.string.path, an underscore, then year, 1-based month, day, hour,
                // minute, second and millisecond appended without separators or padding, plus
                // ".png".
                Calendar calendar = Calendar.getInstance();
                long time = System.currentTimeMillis();
                calendar.setTimeInMillis(time);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                int millisecond = calendar.get(Calendar.MILLISECOND);
                StringBuffer stringBuffer = new StringBuffer(getString(R.string.path));
                stringBuffer.append("_");
                stringBuffer.append(year).append(month).append(day).append(hour).append(minute).append(second).append(millisecond);

                String name = stringBuffer.append(".png").toString();
                stringBuffer = new StringBuffer();
                stringBuffer.append("Images/");
                stringBuffer.append(getString(R.string.path)).append("/").append(name);
                // sharePath is a relative location under Images/, not an absolute file path.
                sharePath = stringBuffer.toString();

                File file = new File(name);
                FileRequest request = new FileRequest(file);
                request.setAppName(getString(R.string.app_name));
                request.setFileName(name);
                request.setMimeType("image/png");

                // toSaveImage calls this method only from Android 11 up, so this check always
                // passes there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // FileSaver creates the gallery entry, then the bitmap is written into its URI
                    // as PNG; the quality argument has no effect for PNG.
                    fileResponse = FileSaver.create(request).save(ShareActivityPP.this, request);
                    boolean written = false;
                    try {
                        OutputStream os = getContentResolver().openOutputStream(fileResponse.getUri());
                        if (shareBitmap != null && !shareBitmap.isRecycled()) {
                            written = shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        }
                        os.close();
                    } catch (Exception e) {
                        written = false;
                        e.printStackTrace();
                    }

                    // Only success continues the chain, running endRunnable on this background
                    // thread. Failure posts a toast, shows the save image and resets save, and
                    // loopRecorder is not called.
                    if (written && fileResponse.isSuccess()) {
                        shareUri = fileResponse.getUri();
                        if (endRunnable != null) {
                            endRunnable.run();
                        }
                    } else {
                        handler.post(() -> {
                            Toast.makeText(ShareActivityPP.this, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                            findViewById(R.id.img_save).setVisibility(View.VISIBLE);
                            save = false;
                        });
                    }

                }

            }
        });
    }

    SaveFileBean saveFileBean;

    /**
     * Save image to gallery
     */
    private void saveImageToLowVersion(final Runnable endRunnable) {
        disposeTack.execute(new Runnable() {
            @Override
            public void run() {
                // ImgUtils writes the bitmap and returns a SaveFileBean whose path is turned into
                // a content URI. If the activity was destroyed meanwhile, the chain stops and the
                // bitmap is recycled.
                saveFileBean = ImgUtils.saveImageToGallery(ShareActivityPP.this, shareBitmap);
                shareUri = getImageContentUri(activity, new File(saveFileBean.getPath()));
                if (!isDestory) {
                    if (endRunnable != null) {
                        endRunnable.run();
                    }
                } else {
                    if (shareBitmap != null && !shareBitmap.isRecycled()) {
                        shareBitmap.recycle();
                        shareBitmap = null;
                    }
                }


            }
        });
    }

    public Uri getImageContentUri(Context context, File imageFile) {
        // Looks up MediaStore by absolute path. If a row is found, its id is appended as an extra
        // segment to the MediaStore images URI, so id 42 ends the URI in "/42". Otherwise a row
        // with DATA set to the path is inserted and its URI returned, or null if the insert
        // throws.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri contentUri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (columnIndex >= 0) {
                    int id = cursor.getInt(columnIndex);
                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                }
            }
            cursor.close();
        }
        if (contentUri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);

            try {
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
                return contentUri;
            }
        }
        return contentUri;
    }


    private void saveImageToSdcard() {
        // Saves the current bitmap, then continues the export with the next slice.
        toSaveImage(() -> loopRecorder());
    }


    private void toLowShowSuccessView() {
        // Reads the SaveFileBean of the last saved slice. On success it marks the export saved,
        // resolves a content URI for the file and shows the success view; on failure it shows a
        // toast, reveals the save image and resets save.
        if (saveFileBean.isSuccess()) {
            shareUri = saveFileBean.getUri();
            sharePath = saveFileBean.getPath();
            if (shareUri != null) {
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
     * Show success UI
     */
    private void toShowSuccessView() {
        // Marks the export saved; shareUri is taken from the final fileResponse, which belongs to
        // the last slice exported.
        save = true;
        showSuccessView();
        if (fileResponse != null) {
            shareUri = fileResponse.getUri();
            if (isNeedShareImage) {
                isNeedShareImage = false;
                toShare();
            }
        }
    }

    /**
     * URIs of saved outputs in export order; showSuccessView reverses them.
     */
    private List<Uri> saveUris = new ArrayList<>();

    private boolean isNeedShareImage = false;

    @Override
    public void toWhatsApp() {
        // Each share action sends shareUri, which after a full export points to the first slice.
        AppShare.shareToApp(this, ShareApps.WHATSAPP, "sharetw", ShareText.getShareText(this), shareUri);
    }

    @Override
    public void toTwitterImage() {
        AppShare.shareToApp(this, ShareApps.TWITTER, "sharetw", ShareText.getShareText(this), shareUri);
    }

    @Override
    public void toInsImage() {
        InstagramShare.shareImage(this, shareUri, true);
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
    public void toFaceBookImage() {
        FacebookShare.shareToFacebook(this, shareUri);
    }

    @Override
    public void toMoreImage() {
        MoreShare.shareImage(this, shareUri);
    }

    public void toSaveImage(Runnable runnable) {
        // Android 11 and later save through FileSaver and MediaStore; older versions go through
        // ImgUtils. Both paths run the runnable only after a successful save.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveImage(runnable);
        } else {
            saveImageToLowVersion(runnable);
        }
    }

}
