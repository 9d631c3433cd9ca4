/*
 * Shows the finished collage and lets the user save and share it. It takes the project handed over
 * through inputProjectX, waits until the editing surface stops, destroys the preview resources and
 * then renders the project once more into a single bitmap. Control runs from onResume to
 * runCoding, then ProjectDestroyedListener, startOutImage, ImageExporter, ExportResultListener,
 * save and toSaveImage. toSaveImage writes the image on a worker thread and posts the outcome back
 * through handler. shareUri is the shared state that enables viewing and sharing: it stays null
 * until a save succeeds, and isNeedShareImage lets a share request made earlier run once the save
 * finishes. destroyProjectX releases the project and exporter at most once, whether the trigger is
 * export completion, the exit dialog or onDestroy.
 */
package mobi.alriro.collagequick.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES30;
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

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.exports.FrameRecorder;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.RenderManager.RenderOptions;
import mobi.alriro.collagequick.view.ScrapBookPlayView.DrawRenderer;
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
import mobi.alriro.collagequick.event.SaveFileBean;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.lib.ad.AdManger;

import gl.ThreadRegistry;

import sharing.MoreShare;
import sharing.FacebookShare;
import sharing.InstagramShare;
import sharing.MailShare;
import sharing.AppShare;
import sharing.ShareText;
import sharing.ShareApps;

import vip.VipManager;

import mobi.alriro.ffplayerlib.player.AppContext;

import holder.CroppedBitmapHolder;

import app.material.BgMaterial;

import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;

public class ShareActivityP extends BaseShareActivity {
    /**
     * Project being exported. onCreate sets it from inputProjectX and destroyProjectX nulls it, so
     * every reader, including worker threads that read it without locking, checks it for null
     * first.
     */
    BaseProjectX mProjectX;
    /**
     * Created together with the activity, so runnables that save threads post to it run on the UI
     * thread; onDestroy empties its queue.
     */
    Handler handler = new Handler();

    //是否需要分享图片
    boolean isNeedShareImage = false;

    /**
     * Set in onDestroy. The pre-R save thread checks it and recycles the bitmap itself instead of
     * posting UI updates to a closed screen.
     */
    private boolean isDestory = false;
    //标记是否开始编码
    private boolean isStartCoding = false;

    /**
     * Content URI of the saved image. It stays null until a save succeeds, and the preview click
     * and every share method depend on it.
     */
    Uri shareUri;
    /**
     * Before R this is the file path returned by the gallery helper; on R and later it is the
     * relative Images/... string built by SaveImageRunnable.
     */
    String sharePath;
    /**
     * Non-null from startOutImage until destroyProjectX. While it is set, onDestroy and the exit
     * dialog treat the project as still holding render resources.
     */
    FrameRecorder pixelOut;
    // 用来准备分享和保存的图片
    Bitmap shareBitmap;
    private ImageView saveImage;
    private FrameLayout ad_view;

    /**
     * Hand-off slot that onCreate reads once and clears at once, so the static field does not keep
     * the project alive.
     */
    public static BaseProjectX inputProjectX;

    /**
     * Synchronized, and it nulls mProjectX before tearing anything down. When export completion,
     * the exit dialog and onDestroy race, only the first caller releases the project and exporter;
     * later callers return at the null check.
     */
    final synchronized void destroyProjectX() {
        if (mProjectX == null) {
            return;
        }

        BaseProjectX baseProjectX = mProjectX;
        mProjectX = null;

        if (baseProjectX instanceof MyProjectX) {
            ((MyProjectX) baseProjectX).delFrameMaterial();
        }

        baseProjectX.clearWaterMaterial();
        baseProjectX.destroy();
        // Restores GL_NEAREST because startOutImage switches the filter mode to 9729 for the
        // export.
        ThreadRegistry.getInstance().setTextureFilter(GLES30.GL_NEAREST);
        if (pixelOut != null) {
            pixelOut.release();
        }
        pixelOut = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_base_view);
        getWindow().setNavigationBarColor(Color.BLACK);
        mProjectX = inputProjectX;
        inputProjectX = null;
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        initCroutonLayout();
        initCommonShareUi();
        bindDefaultShareActions();
        bindDefaultBackAction();


        saveImage = findViewById(R.id.img_save);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看这张图片
                if (shareUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(ShareActivityP.this.sharePath);
                    Uri uri;
                    // On R and later the MediaStore URI from the save is opened directly. Earlier
                    // versions build a FileProvider URI from the sharePath file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        uri = shareUri;
                    } else {
                        uri = FileProvider.getUriForFile(ShareActivityP.this, getPackageName() + ".fileprovider", file);
                    }
                    // The viewer app gets read access only through this flag. If no viewer exists,
                    // startActivity throws and the exception is only logged.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "image/*");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        TextView[] textViews = {
                findViewById(R.id.facebook_text),
                findViewById(R.id.twitter_text),
                findViewById(R.id.mail_text),
                findViewById(R.id.more_text),
                findViewById(R.id.whatsapp_text),
                findViewById(R.id.message_text),
        };
        for (TextView textView : textViews) {
            textView.setTypeface(CollageQuickApplication.MediumFont);
        }

        ad_view = findViewById(R.id.ad_view);

        fl_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CloseActivityEvent());
                startActivity(new Intent(ShareActivityP.this, HomeActivity.class));
            }
        });
        // Home stays disabled until showSuccessView enables it, so this button cannot be used
        // while the export or save is still running.
        fl_to_home.setEnabled(false);

        //广告
        if (!VipManager.getInstance(CollageQuickApplication.context).isVip()) {
            initAd();
        }

        // Shows the preview bitmap passed through CroppedBitmapHolder, then clears the holder so
        // it keeps no reference.
        saveImage.setImageBitmap(CroppedBitmapHolder.bitmap);
        CroppedBitmapHolder.bitmap = null;
    }

    private void initAd() {
        Animation show = AnimationUtils.loadAnimation(CollageQuickApplication.context, R.anim.show_anim);
        ad_view.clearAnimation();
        ad_view.startAnimation(show);
        AdManger.getInstance(getApplicationContext()).loadShareNative(ad_view);
    }


    //释放预览工程资源并在完成后启动导出编码
    private void runCoding() {
        // isStartCoding is set before the project check. Export is therefore attempted at most
        // once per activity, even if the polling thread calls again.
        if (isStartCoding) {
            return;
        }
        isStartCoding = true;

        if (mProjectX == null) {
            return;
        }

        //关闭自动通知变更
        mProjectX.disableAutoNotifyChange();
        //添加工程销毁的监听，资源销毁后启动出图
        BaseProjectX baseProjectX = mProjectX;
        baseProjectX.addProjectEventListener(new ProjectDestroyedListener(this, baseProjectX));
        //销毁预览工程中的资源，并回到上方监听里，在内存释放完成之后启动导出
        baseProjectX.destroy();
    }

    /**
     * Runs on the thread started by ProjectDestroyedListener. It waits 100 ms and stops if the
     * project was released in the meantime.
     */
    final void startOutImage() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mProjectX == null) {
            return;
        }

        long availRam = mProjectX.getAvailRam();
        Log.i("MyData", " start mem " + mProjectX.getAvailRam());
        //剩余内存
        boolean isVeryLowMem = availRam <= 320;
        boolean isLowMem = 320 < availRam && availRam <= 500;
        boolean isMidleLowMem = 500 < availRam && availRam <= 700;

        //默认最长边最大的宽高
        int maxSize = 1280;
        int w_h = 1280;
        // Template create mode takes precedence over every memory tier. A low-end device falls to
        // the low tier only when availRam is above 320, because the very-low tier is checked
        // first. For example, availRam 600 on an ordinary device gives w_h 1660 and maxSize 2660.
        if (TemplateMaker.isCreateMode) {
            w_h = 560;
            maxSize = 720;
        } else if (isVeryLowMem) {
            maxSize = 1280;
            w_h = 960;
        } else if (isLowMem || AppContext.isLowPhone) {
            maxSize = 1440;
            w_h = 1280;
        } else if (isMidleLowMem) {
            maxSize = 2660;
            w_h = 1660;
        } else {
            maxSize = 3660;
            w_h = 2664;
        }

        float ratio = mProjectX.getAspectRatio();
        float aspectX;
        float aspectY;
        // The ratio is multiplied into Y, so one side gets w_h and the other is scaled from it.
        // Ratio 2.0 with w_h 1660 gives X 1660 and Y 3320. Ratio 0.5 gives Y 1660 and X 3320.
        // Ratio 1 takes the else branch, so both sides are 1660.
        if (ratio > 1) {
            aspectX = w_h;
            aspectY = (int) (aspectX * ratio);
        } else {
            aspectY = w_h;
            aspectX = (int) (aspectY / ratio);
        }
        //确定的最终长边
        float maxAsp = Math.max(aspectX, aspectY);
        //如果长边大于目标长边限制,则缩小
        if (maxAsp > maxSize) {
            if (aspectY > aspectX) {
                aspectY = maxSize;
                aspectX = (int) (aspectY / ratio);
            } else {
                aspectX = maxSize;
                aspectY = (int) (aspectX * ratio);
            }
        }

        //这里获取布局中最多的子素材个数
        ThreadRegistry.getInstance().setTextureFilter(GLES30.GL_LINEAR);
        // inputSpaceSize is a field so this anonymous visitor can raise it. The visitor keeps the
        // largest child count of any layout material reached from the root, with timestamp -1 as
        // the visit time.
        MaterialVisitor layoutMaterialVisitor = new MaterialVisitor() {
            @Override
            public void onLayoutMaterial(LayoutMaterial layoutMaterial) {
                super.onLayoutMaterial(layoutMaterial);
                if (layoutMaterial.getChildSize() > inputSpaceSize) {
                    inputSpaceSize = layoutMaterial.getChildSize();
                }
            }
        };
        layoutMaterialVisitor.setVisitTime(new PlayTime().setTimestamp(-1));
        mProjectX.getRootMaterial().acceptAction(layoutMaterialVisitor);

        // Both render sizes receive the longer side. The exporter itself receives aspectY first,
        // then aspectX.
        RenderOptions renderOptions = mProjectX.getExportRenderOptions(inputSpaceSize, (int) Math.max(aspectX, aspectY), (int) Math.max(aspectX, aspectY));
        pixelOut = new FrameRecorder(mProjectX, handler, (int) aspectY, (int) aspectX, new ExportResultListener(this)) {
            @Override
            protected DrawRenderer createDrawRenderer() {
                return new DrawRenderer(null) {
                    @Override
                    protected ViewMaterialRenderer createGLDrawActor() {
                        return new ViewMaterialRenderer() {
                            @Override
                            protected void drawLayerBackgroundCanvasColor(CanvasX canvas) {
                                // With a PNG background the canvas is cleared to fully transparent
                                // instead of the layer colour, and BackgroundFace textures are
                                // skipped below, so the exported image keeps its transparency.
                                if (canvas != null && mProjectX != null && mProjectX.isPngBackground()) {
                                    canvas.clear(0, 0, 0, 0);
                                } else {
                                    super.drawLayerBackgroundCanvasColor(canvas);
                                }
                            }

                            @Override
                            public void onTextureMaterial(TextureMaterial material) {
                                if (mProjectX != null && mProjectX.isPngBackground() &&
                                        material.getNodeFace() instanceof BgMaterial) {
                                    return;
                                }
                                super.onTextureMaterial(material);
                            }

                            @Override
                            public void onVideoLayerMaterial(VideoLayerMaterial material) {
                                super.onVideoLayerMaterial(material);
                                // For scrapbook projects, each video layer is followed by a redraw
                                // of the background colour. If any background textures are
                                // waiting, the last one is then drawn, flipped vertically by a -1
                                // Y scale.
                                if (mProjectX instanceof ScrapBookProjectX) {
                                    drawLayerBackgroundCanvasColor(displayCanvas);
                                    if (waitingBgList.size() > 0) {
                                        Primitive vertexArray = waitingBgList.get(waitingBgList.size() - 1);
                                        float[] m = new float[16];
                                        Matrix.setIdentityM(m, 0);
                                        Matrix.scaleM(m, 0, 1, -1, 1);
                                        vertexArray.setTextureMatrix(m);
                                        displayCanvas.draw(vertexArray);
                                    }
                                }
                            }
                        };
                    }
                };
            }
        };
        // Results arrive through ExportResultListener, which saves the bitmap and releases the
        // project.
        pixelOut.startCoding(renderOptions);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void dialogCancel() {
        // Asks for confirmation before the user leaves without a saved image. OK goes through
        // ExitClickListener, which stops the export before finishing.
        final GridExitDialog dialog = new GridExitDialog(this);
        dialog.show();

        dialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        dialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new ExitClickListener(this, dialog));

        dialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Queries MediaStore for the row whose DATA column equals the file's absolute path. If a row
     * is found, its _ID is appended to the external images content URI. If none is found, a new
     * row with that path is inserted and its URI is returned, or null if the insert throws.
     */
    public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                if (columnIndex >= 0) {
                    int id = cursor.getInt(columnIndex);
                    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    uri = Uri.withAppendedPath(baseUri, "" + id);
                }
            }
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            try {
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    //是否保存完成
    private boolean getImageSaveState() {
        return shareUri != null;
    }

    /**
     * Called on a worker thread from ExportResultListener. A null or recycled bitmap posts a red
     * failure notice to the UI thread; any other bitmap goes on to the version-specific save.
     */
    final void save(Bitmap bitmap) {
        shareBitmap = bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    croutonBg.setBackgroundResource(android.R.color.holo_red_light);
                    croutonText.setText(getText(R.string.warning_failed_save));
                    de.keyboardsurfer.android.widget.crouton.Crouton.make(ShareActivityP.this, croutonLayout, R.id.root_layout).setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder()
                            .setDuration(800).build()).show();
                }
            });
            return;
        }
        saveImageToSdcard();
    }


    private void saveImage() {
        // On R and later, saving runs through SaveImageRunnable on a new thread.
        new Thread(new SaveImageRunnable(this)).start();
    }

    /**
     * Pre-R save: writes shareBitmap with ImgUtils on a new thread. It then posts the outcome to
     * the UI thread, unless the activity has been destroyed, in which case it recycles the bitmap
     * itself.
     */
    private void saveImageToLowVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SaveFileBean saveFileBean = ImgUtils.saveImageToGallery(ShareActivityP.this, shareBitmap);
                if (!isDestory) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (saveFileBean.isSuccess()) {

                                shareUri = saveFileBean.getUri();
                                sharePath = saveFileBean.getPath();
                                if (shareUri != null) {
                                    save = true;
                                    // Replaces the gallery helper's URI with one built from the
                                    // saved file path by getImageContentUri.
                                    shareUri = getImageContentUri(activity, new File(sharePath));
                                    showSuccessView();
                                    // A share tapped before the save finished was deferred through
                                    // isNeedShareImage; it runs once here.
                                    if (isNeedShareImage) {
                                        isNeedShareImage = false;
                                        toShare();
                                    }
                                }
                            } else {
                                Toast.makeText(ShareActivityP.this, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                                findViewById(R.id.img_save).setVisibility(View.VISIBLE);
                                save = false;
                            }
                        }
                    });
                } else {
                    if (shareBitmap != null && !shareBitmap.isRecycled()) {
                        shareBitmap.recycle();
                        shareBitmap = null;
                    }
                }
            }
        }).start();
    }

    private void saveImageToSdcard() {
        toSaveImage();
    }

    /**
     * Runs on the UI thread after a save. It enables home, hides the progress bar, restores full
     * alpha on every share button, schedules the rate prompt after 1000 ms and hands shareUri to
     * TemplateMaker.
     */
    final void showSuccessView() {
        fl_to_home.setEnabled(true);
        fl_to_home.setAlpha(1f);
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
        showSaveRateGuide(1000L);

        TemplateMaker.startSaveTemplate(getApplicationContext(), handler, shareUri);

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
    public void toTwitterImage() {
        AppShare.shareToApp(this, ShareApps.TWITTER, "sharetw", ShareText.getShareText(this), shareUri);
    }

    @Override
    public void toWhatsApp() {
        AppShare.shareToApp(this, ShareApps.WHATSAPP, "sharetw", ShareText.getShareText(this), shareUri);
    }

    public void toSaveImage() {
        //高低版本存储路径不一样，区分处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveImage();
        } else {
            saveImageToLowVersion();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Largest layout child count found by startOutImage's visitor; it is passed on to
     * getExportRenderOptions.
     */
    int inputSpaceSize = 0;

    @Override
    protected void onResume() {
        super.onResume();
        isShowActivity = true;
        // Polls every 300 ms on a background thread until CollageActivityX.playSurfaceRun is
        // false, then starts the export. Polling ends early if the project is gone or
        // isShowActivity is false.
        if (!isStartCoding) {
            new Thread(() -> {
                do {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!isShowActivity || mProjectX == null) {
                        return;
                    }

                    if (!CollageActivityX.playSurfaceRun) {
                        runCoding();
                        return;
                    }
                } while (true);
            }).start();
        }
    }

    /**
     * onResume sets this to true; the polling thread exits whenever it is false.
     */
    private boolean isShowActivity;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected boolean onMyBackPressedHandle() {
        // If the image is unsaved, asks before leaving; if it is saved, closes directly. Returns
        // false in both cases.
        if (!save) {
            dialogCancel();
        } else {
            finish();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Pending posts are dropped and isDestory is set, so a pre-R save thread that finishes
        // later recycles the bitmap instead of posting.
        handler.removeCallbacksAndMessages(null);
        isDestory = true;
        // If an exporter exists, stops it and releases the project; otherwise only drops the
        // reference.
        if (pixelOut != null) {
            pixelOut.stopCoding();
            destroyProjectX();
        } else {
            mProjectX = null;
        }
        super.onDestroy();
        // Recycles the bitmap here only when the image was saved; an unsaved bitmap may still be
        // in use by a save thread.
        if (save && shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        releaseCommonDestroyResources(true);
    }
}
