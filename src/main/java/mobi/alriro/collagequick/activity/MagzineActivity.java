/*
 * Runs the magazine-template editor. Media picked by the user become a MyProjectX, which is laid
 * into a template and shown in a VideoPlayViewX with filter, sticker and photo tools. The first
 * onResume passes runLoad to disposeTack. runLoad reads media from a share intent, a "uris" extra
 * or indexed JSON in UnlockChecker, publishes the static projectX and calls loadOnlinePuzzle. That
 * method downloads and unzips the template when needed; then iniTemplate sizes the layout and
 * background, and a posted initPlayer wires the player's listeners. Callbacks check projectX for
 * null, because onDestroy clears it before destroying the project.
 */
package mobi.alriro.collagequick.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.player.PlayObserverX;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.ChooserPanel;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;
import util.NetworkUtil;
import util.StatusBarUtil;
import util.UnlockChecker;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import filterres.AsyncIconResource;

import image.AssetBitmapLoader;
import crop.BitmapCropListener;
import app.segment.BaseTask.BitmapLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import billing.BillingController;
import app.callback.FilterCallback;
import app.filter.GpuFilterHelper;
import factory.MediaItemFactory;
import app.material.PipMaterial;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.collage.create.DefaultLayoutBuilder;
import mobi.alriro.lib.collage.create.LayoutFactory;
import gl.ThreadRegistry;
import sticker.StickerItemRes;
import sticker.StickerPageCategoryRes;
import mobi.alriro.stickeremoji.resources.StickerHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.PhotoManageActivity;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.share.ShareActivity;
import holder.CroppedBitmapHolder;
import mobi.alriro.collagequick.share.VideoExportDialog;
import mobi.alriro.collagequick.tracks.AudioPlayCutView;
import mobi.alriro.collagequick.tracks.MultipleView;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.utils.ZipUtils;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.LayoutPanel;
import mobi.alriro.collagequick.view.materialtouch.MyMaterialChooser;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.view.materialtouch.TextTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.TransPanelButton;
import mobi.alriro.collagequick.widget.AddAudioView;
import mobi.alriro.collagequick.widget.AddPhotoView;
import mobi.alriro.collagequick.widget.AdjustFilterLayout;
import mobi.alriro.collagequick.widget.DYLoadingView;
import mobi.alriro.collagequick.widget.FilterBarView;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.collagequick.widget.TranslationAnimator;
import mobi.alriro.collagequick.widget.UnlockMaterialView;
import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;
import mobi.alriro.collagequick.resource.OnLineBannerRes;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.collagequick.view.NewStickerView;
import sticker.StickerGroupRes;
import mobi.alriro.collagequick.album.MediaItemInfo;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.ad.RewardedHandler;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.collagequick.widget.TextThumbSeekBar;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.systextlib.RecordTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MagzineActivity extends ActivityX implements View.OnClickListener {

    public static int STICKER_RESULT = 0x002;

    /**
     * True between onResume and onPause. pausePlay only starts its loading-spinner polling while
     * the screen is showing.
     */
    private boolean isShowActivity;
    SimpleDateFormat formatter3;
    TextView playTimeText;

    /**
     * Static flag. The renderer listener sets it true when the GL surface is created and false
     * when the surface is destroyed, so other code can tell whether a surface is live.
     */
    public static boolean playSurfaceRun = false;

    /**
     * While this is true, the panel-change listener in initPlayer ignores every panel switch.
     */
    private boolean isHeightAnimPlaying;

    private VideoPlayViewX playView;

    private View animView;
    private View playButton;
    private ImageView playImage;
    private LinearLayout ll_sticker;
    private LinearLayout ll_text;

    /**
     * Formatter used for the play-time label. It starts as formatter1, and the project's
     * MATERIAL_CHANGE listener swaps it to match the project length.
     */
    SimpleDateFormat nowFormatter;
    private SimpleDateFormat formatter1;//带小时
    private SimpleDateFormat formatter2;//不带小时
    private FrameLayout toor_layout;
    private boolean isStopPlayer;
    Handler handler = new Handler();
    private FrameLayout collage_layout;
    private BasePopupView basePopupView;
    /**
     * Paths of the inputs that became materials. addInputMaterial appends them in the same order
     * as inputMaterials.
     */
    private ArrayList<String> string_uris = new ArrayList<>();
    private AddPhotoView photoView;
    private FilterBarView filterView;
    /**
     * Last value from the adjust slider, kept so onStopTrackingTouch can apply it after the drag
     * ends.
     */
    private int filterProgress;
    private LinearLayout ll_bottom;
    private ImageView iv_add_photo;
    private TextView app_logo_txt;
    private TextView text;
    private VideoExportDialog videoExportDialog;
    /**
     * Texture materials built from the input media. The template loader is handed this same list
     * in iniView, so the items runLoad adds are what buildLayout places.
     */
    private ArrayList<BaseMaterial> inputMaterials;
    private LinearLayout ll_add_photo;
    private LinearLayout ll_filter;
    private FrameLayout fl_unlock;
    private UnlockMaterialView unlockMaterialView;

    /**
     * Name of the item the unlock view currently offers. addUnlockMaterialView compares against
     * it, so asking again for the same item keeps the existing view.
     */
    private String lastMaterialName = "WATCH_AD";
    private FrameLayout bottom;

    private ArrayList<Uri> uriList = new ArrayList<>();
    /**
     * True only until the first onResume, which uses it to run runLoad once per activity instance.
     */
    private boolean isCreate = true;
    private AddAudioView addAudioView;
    private FrameLayout nativeView;

    private AdjustFilterLayout adjustFilterLayout;
    private int imageNumber;
    /**
     * Filter type chosen in the apply-to-all bar. It starts with no filter and is changed by
     * OnFilterAllListener.
     */
    private GPUFilterType allSelectType = GPUFilterType.NOFILTER;
    private AsyncIconResource gpuFilterRes;
    private MyLayoutMaterial layoutMaterial;
    private LayoutTemplateLoader templateLoader;

    // 布局模板显示区域
    private Rect templateShowRect = new Rect();

    /**
     * Static, so disposeTack work and posted runnables reach the current project. Null means there
     * is no project yet or the screen is being destroyed, and the callbacks check for that before
     * use.
     */
    static MyProjectX projectX;

    private DYLoadingView loadingPlay;

    DisposeTack disposeTack;

    private AdView bannerAD;

    private Intent intent;

    private ViewGroup rootLayout;
    private ImageView loading;

    private MagazinePuzzleManage manage;
    /**
     * Index of the template in MagazinePuzzleManage, taken from the "magzine_id" extra; 0 when the
     * extra is absent.
     */
    int magzineID = 0;
    private int filterPos;
    private boolean allFlag;
    private int allFilterPos;
    private SinglePicBarView singlePicBarView;
    /**
     * Pager page the sticker panel opens on. It is 1 when sticker history has entries and 0
     * otherwise; later it holds the page of the last picked sticker.
     */
    private int stickerIndex;
    private NewStickerView stickerLayout;
    private RecordTextView recordTextView;
    MultipleView multipleView;
    AudioPlayCutView audioCutView;

    /**
     * Registers with EventBus first so a CloseActivityEvent can finish this screen, then builds
     * the views. Ads load only for non-VIP users. Loading the project is left to the first
     * onResume, where runLoad starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magzine);

        EventBus.getDefault().register(this);

        intent = getIntent();

        bottom = findViewById(R.id.content_layout);
        disposeTack = new DisposeTack();
        magzineID = intent.getIntExtra("magzine_id", 0);
        inputMaterials = new ArrayList<>();
        iniView();
        nativeView = findViewById(R.id.admob_ad);
        fl_unlock = findViewById(R.id.fl_unlock);
        // The starting page depends on whether any sticker history exists at creation.
        // addStickerSelectLayout passes it to setPagerItem.
        if (StickerHistory.getInstance(this).getStickers().size() > 0) {
            stickerIndex = 1;
        } else {
            stickerIndex = 0;
        }
        if (!BillingController.getInstance().isVipUser()) {
            initAd();
        }
    }

    /**
     * Adds a banner to the ad container, then asks AdManger to load an interstitial and to show
     * the gallery interstitial. onDestroy and removeAllAd destroy this banner.
     */
    private void initAd() {
        bannerAD = new AdView(activity);
        bannerAD.setAdUnitId(SysConfig.admob_poster_native_id);
        nativeView.addView(bannerAD);
        AdManger.getInstance(getApplicationContext()).loadBanner(bannerAD, this, nativeView);
        AdManger.getInstance(this.getApplicationContext()).loadInterAd(this);
        AdManger.getInstance(this.getApplicationContext()).showGalleryInterAd(this);
    }

    /**
     * Linear map from a 0–100 percentage onto start..end. For example, range(50, 0, 1) = 0.5 and
     * range(100, 0, 1) = 1.0. adjustAllFilter uses it to turn slider progress into a filter mix;
     * values outside 0–100 extrapolate past the ends.
     */
    protected float range(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 100.0f + start;
    }


    /**
     * Tears down in order: EventBus registration, filter bar, banner, bitmap pool, then the player
     * is stopped and released before the project itself goes.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (filterView != null) {
            filterView.dispose();

        }

        if (bannerAD != null) {
            bannerAD.destroy();
            bannerAD = null;
        }

        BitmapPool.getSingleton().clearBitmapList();
        super.onDestroy();

        if (playView != null) {
            playView.stop();
            playView.release();
        }

        // projectX is cleared before the project is destroyed. That way posted runnables and
        // listeners that check it for null stop touching the project while it is torn down.
        ProjectX project = projectX;
        projectX = null;

        // The stored gallery selection is a count plus one JSON entry per index. The count is read
        // before its key is removed, then each indexed entry is removed, so a later session does
        // not reuse the selection. With a count of 3, entries 0, 1 and 2 are removed.
        int count = UnlockChecker.getInt(MagzineActivity.this, "Tag", "gallery_video_info_number_key");
        UnlockChecker.remove(MagzineActivity.this, "Tag", "gallery_video_info_number_key");

        for (int i = 0; i < count; i++) {
            UnlockChecker.remove(MagzineActivity.this, "Tag", "gallery_select_video_info_key" + i);
        }
        if (project != null) {
            project.destroy();
        }


    }

    /**
     * Any CloseActivityEvent posted on the bus finishes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        finish();
    }

    /**
     * Back closes the topmost tool in a fixed order: filter bar, then single-photo bar, then
     * adjust slider. Only when none is open does it show the exit dialog. Each press closes one
     * thing.
     */
    @Override
    protected boolean onMyBackPressedHandle() {
        if (filterView != null) {
            delAllFilter();
        } else if (singlePicBarView != null) {
            hideSinglePicBar();
        } else if (adjustFilterLayout != null) {
            removeAdjustLayout();
        } else {
            dialogCancel();
        }
        return false;
    }

    /**
     * Binds the static views: title fonts, bottom-menu clicks, the player view with its first size
     * and first-draw listeners, the play-time formatters and the template loader. runLoad and
     * iniTemplate rely on what is set up here.
     */
    private void iniView() {

        rootLayout = findViewById(R.id.root_layout);

        collage_layout = findViewById(R.id.collage_layout);
        toor_layout = findViewById(R.id.tool_layout);

        ll_bottom = findViewById(R.id.ll_bottom);

        loading = findViewById(R.id.iv_loading);

        // An animated loading image from the assets stays up until the player draws its first
        // frame or the download fails.
        com.bumptech.glide.Glide.with(this).load("file:///android_asset/loading/loading_gif.gif")
                .into(loading);

        // Tapping the empty root area closes the single-photo bar and brings the bottom menu back.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                hideSinglePicBar();


            }
        });
        findViewById(R.id.btn_back).setOnClickListener((View v) -> dialogCancel());
        // Fast double taps are ignored. When AdManger shows an interstitial, sharing starts once
        // the ad closes or fails. When no ad is shown, sharing starts at once. Either way, each
        // accepted tap leads to one toShareActivity call.
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!XClickUtil.isFastDoubleClick(view)) {
                    if (!AdManger.getInstance(getApplicationContext()).showInterstitial(MagzineActivity.this, new AdManger.InsertCloseListener() {
                        @Override
                        public void onAdFailed() {
                            toShareActivity();
                        }

                        @Override
                        public void onClose() {
                            toShareActivity();
                        }
                    })) {
                        toShareActivity();
                    }
                }
            }
        });

        text = findViewById(R.id.app_logo_txt);
        text.setTypeface(CollageQuickApplication.BoldFont);


        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_title));


        CollageQuickApplication.setMediumFont(((TextView) findViewById(R.id.tv_sticker)));

        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_text));

        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_add));


        // Small screens get smaller logo text and 38 dp top-bar buttons.
        if (SysConfig.isMinScreen() == true) {
            fitSmallScreen();
        }


        // 底部菜单
        ll_add_photo = findViewById(R.id.ll_add_photo);
        ll_filter = findViewById(R.id.ll_filter);
        ll_sticker = findViewById(R.id.ll_sticker);
        ll_text = findViewById(R.id.ll_text);
        iv_add_photo = findViewById(R.id.iv_add_photo);
        // The tag holds the add-photo icon's state: 0 for the plain icon, 1 while the popup is
        // open. addPhotoView toggles it.
        iv_add_photo.setTag(0);

        ll_add_photo.setOnClickListener(this);
        ll_filter.setOnClickListener(this);
        ll_sticker.setOnClickListener(this);
        ll_text.setOnClickListener(this);


        loadingPlay = findViewById(R.id.loading_play);
        playView = (VideoPlayViewX) findViewById(R.id.video_play_view);

        // The play-loading spinner stays in the layout but is hidden by alpha. pausePlay treats
        // alpha 1.0 as shown and 0.0 as hidden.
        loadingPlay.setAlpha(0.0F);

        // Keeps templateShowRect as the player size minus the part the tool area covers. When
        // animView is set, scaleHeight = round(dHeight / px(184 dp) × (px(184 dp) −
        // bottomMargin)). On a 3× screen px(184 dp) is 552, so dHeight 552 with bottomMargin 0
        // gives 552. initPlayer later installs its own size listener.
        playView.setSizeChangeListener((width, height, oldWidth, oldHeight) -> {
            int scaleHeight = 0;
            if (animView != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playView.getLayoutParams();
                FrameLayout.LayoutParams animLayoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
                int dHeight = rootLayout.getHeight() - animLayoutParams.topMargin;
                scaleHeight = Math.round(((float) dHeight / DensityUtils.dip2px(CollageQuickApplication.context, 184)) * (DensityUtils.dip2px(CollageQuickApplication.context, 184) - layoutParams.bottomMargin));
            }
            templateShowRect.set(0, 0, width, height - scaleHeight);

        });

        // Hiding the loading image is posted to the handler, so the view change runs on the main
        // thread whichever thread reports the first draw.
        playView.setFirstDrawCompletionListener(() -> {
            handler.post(() -> {
                loading.setVisibility(View.GONE);
            });
        });


        playButton = findViewById(R.id.fl_play_navigate);
        playImage = (ImageView) findViewById(R.id.img_play);
        playButton.setOnClickListener((View view) -> {
            MagzineActivity.this.play();
        });

        playTimeText = findViewById(R.id.txt_play_time);
        playTimeText.setTypeface(CollageQuickApplication.TextFont);


        // All three formatters use GMT so a millisecond count prints as elapsed time rather than a
        // local clock time. For example, 75,000 ms gives "01:15" in "mm:ss", and 3,725,000 ms
        // gives "1:02:05" in "H:mm:ss".
        formatter1 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        formatter3 = new SimpleDateFormat("ss.SSS", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));


        nowFormatter = formatter1;

        videoExportDialog=new VideoExportDialog(this, R.style.MyDialog);

        // The loader is given the shared inputMaterials list now. runLoad fills that list before
        // iniTemplate asks the loader to build the layout.
        templateLoader = new MagazineTemplateLoader(getApplicationContext());
        templateLoader.setInputMaterials(inputMaterials);
    }


    /**
     * Fills the template with the inputs, then matches the project to it: aspect ratio, a shape
     * sized in 2000-unit terms, background and template type, ending with a MATERIAL_CHANGE event.
     * It is called from loadOnlinePuzzle or after the download is unzipped. With no project, it
     * returns right after building.
     */
    final void iniTemplate(int magzineID) {
        if (templateLoader != null) {
            templateLoader.buildLayout(layoutMaterial, imageNumber, magzineID);
        }
        MyProjectX projectX = MagzineActivity.projectX;
        if (projectX == null) {
            return;
        }
        projectX.getProjectTime().updateProjectTime();

        float aspectRatio = layoutMaterial.getShape().getAspectRatio();
        projectX.setAspectRatio(aspectRatio);

        projectX.getRootMaterial()
                .notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);

        // The longer side is fixed at 2000 units. A ratio of 1.5 gives 2000 × 1333.3 and 0.75
        // gives 1500 × 2000. A ratio of exactly 1.0 takes the else branch and gives 2000 × 2000.
        float tempHeight = 2000;
        float tempWidth = tempHeight;
        if (aspectRatio > 1.0) {
            tempHeight = tempWidth / aspectRatio;
        } else {
            tempWidth = tempHeight * aspectRatio;
        }

        VertexShape vertexShape = layoutMaterial.getShape();
        vertexShape.setSize(tempWidth, tempHeight);
        layoutMaterial.setShape(vertexShape);


        // Only templates whose extras ask for an image background get one. A name known to
        // BgImageManager is a bundled background; any other name is wrapped as an online resource.
        PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
        if (puzzleExtras != null && puzzleExtras.isImageBg()) {
            String path = puzzleExtras.getBgImageName(); // 拿到背景资源名称

            BgImageManager bgImageManager = BgImageManager.getInstance(getApplicationContext());
            BgImageRes bgImageRes = bgImageManager.getRes(path);
            if (bgImageRes != null) {//本地自带的背景图
                if (TextUtils.equals(bgImageRes.getName(), "bg_blur")) {
                    // 模糊效果
                    projectX.setBackground(bgImageRes, handler);

                } else {

                    projectX.setBackground(bgImageRes, handler);
                }

            } else { // 网上返回的背景图

                OnLineBgImageRes onLineBgImageRes = new OnLineBgImageRes() {
                    @Override
                    public String getOriginalPath() {
                        return path;
                    }
                };
                // Paths containing "online_resource" are read as downloaded files; any other name
                // is read from the assets.
                if (path.contains("online_resource")) { //sdcard
                    onLineBgImageRes.setImageType(WBRes.LocationType.ONLINE);
                } else { // asset
                    onLineBgImageRes.setImageType(WBRes.LocationType.ASSERT);
                }

                onLineBgImageRes.setImage(true);
                projectX.setBackground(onLineBgImageRes, handler);
            }

        }

        // The MATERIAL_CHANGE event reaches the listener set in runLoad. That listener picks the
        // time format, toggles the play button and pushes a frame to each space.
        projectX.setLayoutTemplate(layoutMaterial.getTemplate().getType());
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
        // After the rebuild, the selection is cleared on the main thread unless the touch view is
        // showing the material chooser.
        handler.post(() -> {
            if (MagzineActivity.this.playView != null) {

                if (!(MagzineActivity.this.playView.getTouchView().getNowPanel() instanceof ChooserPanel)) {
                    MagzineActivity.this.playView.unSelectMaterial();
                }
            }
        });

    }

    /**
     * Parses a template's JSON into a LayoutPuzzle through DefaultLayoutBuilder, falling back to
     * the manager's first template when res is null. Every image layout is made freely movable. A
     * background that is not bundled is decoded on an io thread, from a file for "online_resource"
     * paths and from the assets otherwise.
     */
    private void iniPuzzle(OnLinePuzzleRes res) {
        LayoutFactory parser = new LayoutFactory();
        DefaultLayoutBuilder builder = new DefaultLayoutBuilder(getApplication());
        if (res == null) {
            res = (OnLinePuzzleRes) manage.getPuzzleRes(0);
        }
        res.loadDataFromSdcardFile();
        parser.parse(res.getJsonObject(), builder, CollageQuickApplication.ONLINE_MATERIAL_PATH, res.getName());
        LayoutPuzzle puzzle = builder.getResult();
        res.loadDataFromFile();
        puzzle.setName(res.getName());
        PuzzleExtras puzzleExtras = puzzle.getPuzzleExtras();
        if (puzzleExtras != null && puzzleExtras.isImageBg()) {
            String name = puzzleExtras.getBgImageName();
            if (BgImageManager.getInstance(getApplicationContext()).getRes(name) == null) {
                // 后台线程加载背景图
                Observable.create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                        emitter.onNext(name.contains("online_resource") ? BitmapFactory.decodeFile(name)
                                : AssetBitmapLoader.getImageFromAsset(getResources(), name));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        }
        for (ImageLayout layout : puzzle.getImageLayouts()) {
            layout.setFreeMove(true);
        }
    }


    /**
     * Shrinks the top bar to 38 dp and the back and share buttons to 50 × 38 dp, keeping share at
     * the right edge. Sizes pass through dip2px, so they scale with screen density.
     */
    private void fitSmallScreen() {
        text.setTextSize(14f);
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 90));
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        topLayoutParams.bottomMargin = DensityUtils.dip2px(this, 38);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 38));
        findViewById(R.id.magzine_top_bar).setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams musicLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 38));
        musicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        findViewById(R.id.btn_back).setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dip2px(this, 50), DensityUtils.dip2px(this, 38)));

        View menu_btn_share = findViewById(R.id.btn_share);
        FrameLayout.LayoutParams shareLayoutParams = new FrameLayout.LayoutParams(DensityUtils.dip2px(this, 50), DensityUtils.dip2px(this, 38));
        shareLayoutParams.gravity = Gravity.RIGHT;
        menu_btn_share.setLayoutParams(shareLayoutParams);
    }


    /**
     * Binds playView to the current project and installs its listeners while synchronised on the
     * project object. projectX and playView are read again inside the lock. If either has become
     * null, the screen finishes instead of showing a half-wired editor.
     */
    final void initPlayer() {
        MyProjectX project = projectX;
        if (project == null) {
            return;
        }
        synchronized (project) {
            if (projectX == null || playView == null) {
                finish();
                return;
            }
            playView.initialize(projectX, this);

            playView.setRendererListener(new MaterialGLRenderer.SurfaceListener() {
                @Override
                public void onSurfaceCreated() {
                    // Each new GL surface gets nearest-neighbour texture filtering before the flag
                    // marks the surface as running.
                    ThreadRegistry.getInstance().setTextureFilter(GLES20.GL_NEAREST);

                    playSurfaceRun = true;
                }

                @Override
                public void onSurfaceDestroyed() {

                    playSurfaceRun = false;
                }
            });


            playView.setVideoPlayListener(new PlayObserverX() {
                // time is when the label was last refreshed, and isRunning marks a refresh still
                // waiting in the handler. Together they limit label updates to one per 100 ms,
                // with at most one pending. Because time starts at 0, the first call always
                // passes.
                long time = 0;
                boolean isRunning;

                @Override
                public void updateNextTime(PlayTime playTime) {

                    if (System.currentTimeMillis() - time >= 100) {
                        time = System.currentTimeMillis();
                        if (isRunning == false) {
                            isRunning = true;
                            handler.post(() -> {
                                if (projectX == null) {
                                } else {
                                    long timestamp = playTime.getTimestamp();

                                    // Negative play times are shown as zero.
                                    if (timestamp < 0) {
                                        timestamp = 0;
                                    }

                                    String result;

                                    result = nowFormatter.format(timestamp);

                                    // Only the short "ss.SSS" form gets a unit suffix, e.g. 12345 ms
                                    // shows as "12.345s". The other two formats read as clock
                                    // times.
                                    if (nowFormatter == formatter3) {
                                        result += "s";
                                    }
                                    playTimeText.setText(result);

                                    // The multi-select and audio-cut views, when open, follow the
                                    // same play time on each refresh.
                                    if (multipleView != null) {
                                        multipleView.updatePlayTime();
                                    }
                                    if (audioCutView != null) {
                                        audioCutView.updatePlayTime();
                                    }
                                }
                                // Cleared after the label update so the next tick may post again.
                                isRunning = false;
                            });
                        }
                    }


                }
            });

            // A space panel opens the single-photo bar unless multi-select is open, and a pip
            // transform hides it. The material chooser discards an unfinished text, clears the
            // selection and hides the bar. Nothing happens during a height animation or once the
            // project is gone.
            playView.setPanelChangeListener((nowPanel) -> {
                        if (isHeightAnimPlaying) {
                            return;
                        }
                        if (projectX == null) {
                            return;
                        }
                        if (nowPanel instanceof SpacePanel) {

                            //多选不显示
                            if (multipleView == null) {
                                showSinglePicBar((SpacePanel) nowPanel);
                            }
                        }
                        if (nowPanel instanceof PIPTransformPanel) {

                            hideSinglePicBar();
                        }

                        if (nowPanel instanceof MyMaterialChooser) {
                            if (recordTextView != null) {
                                recordTextView.delNewMaterial();
                                delRecordTextView();

                            }
                            if (playView != null) {
                                playView.unSelectMaterial();
                            }

                            hideSinglePicBar();
                        }
                    }

            );


            // One-shot listener. The first size change after initialisation posts an aspect-ratio
            // change and a render request, then removes this listener, so later size changes do
            // not repeat them.
            playView.setSizeChangeListener((newWidth, newHeight, oldWidth, oldHeight) -> {
                handler.post(() -> {
                    if (projectX == null) {
                        return;
                    }
                    if (playView != null) {
                        projectX.notifyProjectEvent(ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE);
                        projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

                        if (playView != null) {
                            playView.setSizeChangeListener(null);
                        }
                    }
                });
            });


            playView.setPipPanelListener(new PIPTransformPanel.PIPPanelListener() {
                @Override
                public void onClickDelButton(BaseMaterial mainMaterial, TransPanelButton btn) {
                    // Deletion takes two steps. delChild runs first, and delMaterial runs only
                    // when the material still reports a parent afterwards. The selection is
                    // cleared either way.
                    if (mainMaterial == null) {
                        return;
                    }
                    if (mainMaterial.getParent() != null) {
                        mainMaterial.getParent().delChild(mainMaterial);
                    }
                    if (mainMaterial.getParent() != null) {
                        mainMaterial.getParent().delMaterial(mainMaterial);
                    }

                    playView.unSelectMaterial();
                }

                @Override
                public void onClickCutButton(BaseMaterial mainMaterial, TransPanelButton btn) {

                }

                @Override
                public void onDoubleTap(BaseMaterial material) {

                    upASticker(material);


                }
            });

            playView.setTextPanelListener(new TextTransformPanel.TextPanelListener() {
                @Override
                public void onClickCopyButton(BaseMaterial mainMaterial, TransPanelButton btn) {
                    // The clone goes under the same parent and becomes the selection. A material
                    // with no parent is not copied.
                    if (mainMaterial != null) {
                        BaseMaterial clone = mainMaterial.clone();
                        if (mainMaterial.getParent() != null) {
                            mainMaterial.getParent().addChild(clone);
                            playView.selectMaterial(clone);
                        }
                    }
                }

                @Override
                public void onClickDelButton(BaseMaterial mainMaterial, TransPanelButton btn) {
                    if (mainMaterial == null) {
                        return;
                    }
                    // Preview is switched off on the text panel before its material is removed,
                    // and an open text editor is released afterwards.
                    BasePanel nowPanel = playView.getTouchView().getNowPanel();
                    if (nowPanel instanceof TextTransformPanel) {
                        ((TextTransformPanel) nowPanel).setInPreview(false);
                    }
                    if (mainMaterial.getParent() != null) {
                        mainMaterial.getParent().delChild(mainMaterial);
                    }
                    if (mainMaterial.getParent() != null) {
                        mainMaterial.getParent().delMaterial(mainMaterial);
                    }

                    playView.unSelectMaterial();
                    if (recordTextView != null) {
                        delRecordTextView();

                    }
                }

                @Override
                public void onClickEditButton(BaseMaterial editMaterial, TransPanelButton button) {

                    editTextSticker();
                }

                @Override
                public void onDoubleTap(BaseMaterial material) {
                    upASticker(material);

                }

                @Override
                public void onClickCutButton(BaseMaterial mainMaterial, TransPanelButton btn) {

                }
            });

            // A layout-panel event clears the selection only while the touch view is still on a
            // LayoutPanel.
            playView.setLayoutPanelListener(() -> {
                if (playView != null) {
                    BasePanel nowPanel = playView.getTouchView().getNowPanel();
                    if (nowPanel instanceof LayoutPanel) {
                        playView.unSelectMaterial();
                    }
                }
            });

            // A long press on a space opens the swap panel for that space at the press point,
            // against the current layoutMaterial.
            playView.setSpacePanelListener((longTouchEvent, currSpace) -> {
                playView.showSwapPanel(layoutMaterial, currSpace, longTouchEvent.getLongTouchPoint());

            });

            playView.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Clearing first stops any running animation before the slide-up is attached to a view about
     * to be added. The next two helpers differ only in the animation resource they load.
     */
    private void setShowAnimToView(View view) {
        if (view != null) {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            view.clearAnimation();
            view.setAnimation(a);
        }
    }

    private void setHideAnimToView(View view) {
        if (view != null) {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            view.clearAnimation();
            view.setAnimation(a);
        }
    }

    private void setShowUnlockMaterialAnimToView(View view) {
        if (view != null) {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.show_unlock_mateiral_anim);
            view.clearAnimation();
            view.setAnimation(a);
        }
    }

    /**
     * Pulses the view to 112 %, then 94 %, then back to 100 % on both axes together over 500 ms.
     */
    private void promptUnlockMaterialAnimToView(View view) {
        if (view != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 1.12f, 0.94f, 1.0f});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 1.12f, 0.94f, 1.0f});
            view.clearAnimation();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY);
            animatorSet.setDuration(500);
            animatorSet.start();
        }
    }


    private void adjustAllFilter(int progress, boolean allFlag) {
        showProcessDialog();
    }


    /**
     * Picks a random screen point in the page area and adds the sticker there. A sticker pack is
     * split, and each of its stickers is placed around the same point using xOffset and yOffset.
     */
    private void addSticker(final StickerItemRes stickerItemRes) {
        Random random = new Random();
        // nextInt needs a positive bound, so this relies on the screen being wider than 200 dp.
        // For example, 1080 px at 3× density gives xRange = 1080 − 600 = 480 and x in [240, 720).
        float xRange = DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 200);
        float yStart;
        float yRange;
        // The vertical band depends on the screen class. Small screens start at 86 dp with 150 dp
        // of spread. Screens wider than 590 dp start at 135 dp and others at 95 dp, both with 200
        // dp of spread.
        if (SysConfig.isMinScreen()) {
            yStart = DensityUtils.dip2px(this, 86);
            yRange = DensityUtils.dip2px(this, 150);
        } else {
            if (DensityUtils.getScreenWidth(this) > DensityUtils.dip2px(this, 590)) {
                yStart = DensityUtils.dip2px(this, 135);
                yRange = DensityUtils.dip2px(this, 200);
            } else {
                yStart = DensityUtils.dip2px(this, 95);
                yRange = DensityUtils.dip2px(this, 200);
            }
        }
        float x = random.nextInt((int) xRange) + DensityUtils.dip2px(this, 80);
        float y = random.nextInt((int) yRange) + yStart;

        // 若是Pack则分离添加
        if (stickerItemRes instanceof StickerPageCategoryRes) {
            List<StickerItemRes> stickerItemResList = ((StickerPageCategoryRes) stickerItemRes).getStickerList();
            for (int i = 0; i < stickerItemResList.size(); i++) {

                // Pack members share the random base point and are shifted by fractions of the
                // screen width so they do not stack.
                addSticker(stickerItemResList.get(i), xOffset(i, stickerItemResList.size()) + x,
                        yOffset(i, stickerItemResList.size()) + y);
            }
        } else {
            addSticker(stickerItemRes, x, y);
        }

        // isFirst stores its flag on the first call, so stickerIndex advances by one page only the
        // first time a sticker is added.
        if (isFirst("addSticker")) { // 第一次添加贴图

            stickerIndex++;
        }


    }

    /**
     * Horizontal shift by member index: 0 → 0, 1 → W/4, 2 → 0 when the pack has more than 3
     * members (else W/8), 3 → W/4, later indexes → 0. With yOffset, a 4-member pack forms a 2 × 2
     * grid: (0,0), (W/4,0), (0,W/6), (W/4,W/6). A 3-member pack forms a triangle with the third
     * member centred below.
     */
    private int xOffset(int index, int count) {
        switch (index) {
            case 1:
                return DensityUtils.getScreenWidth(this) / 4;
            case 2:
                if (count > 3) {
                    return 0;
                }
                return DensityUtils.getScreenWidth(this) / 8;
            case 3:
                return DensityUtils.getScreenWidth(this) / 4;
            default:
                return 0;
        }
    }

    /**
     * Members 2 and 3 drop by one sixth of the screen width (width, not height); all other members
     * stay on the base line.
     */
    private int yOffset(int index, int count) {
        switch (index) {
            case 2:
            case 3:
                return DensityUtils.getScreenWidth(this) / 6;
            default:
                return 0;
        }
    }

    /**
     * Returns true once per key. The first call writes "1" under the key in the "menu" store and
     * returns true; later calls find "1" and return false.
     */
    private boolean isFirst(String key) {
        if ("1".equals(UnlockChecker.getString(this, "menu", key))) {
            return false;
        }
        addFirst(key);
        return true;
    }

    private void addFirst(String key) {
        UnlockChecker.putString(this, "menu", key, "1");
    }


    /**
     * Routes the four bottom-menu buttons: add photo, the apply-to-all filter bar, the sticker
     * panel and the text button.
     */
    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.ll_add_photo:
                addPhotoView();
                break;

            case R.id.ll_filter:
                onClickAllFliter();
                break;
            case R.id.ll_sticker:

                addStickerSelectLayout();


                break;
            case R.id.ll_text:
                clickWatermark();
                break;
        }
    }

    /**
     * Request 107 is the replace-photo pick from PhotoManageActivity and goes to onHasSelected.
     * Request 103 is the code AddPhotoView was built with. Its returned path becomes a sticker
     * whose icon and image are that file, typed CACHE so addSticker reads it from storage. Without
     * data, nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 107) {
            onHasSelected(data.getStringExtra("path"), (Uri) data.getParcelableExtra("uri"));
            return;
        }
        if (data != null && requestCode == 103) {
            String path = data.getStringExtra("path");
            StickerItemRes stickerItemRes = new StickerItemRes();
            stickerItemRes.setContext(this);
            stickerItemRes.setName("addSticker");
            stickerItemRes.setIconFileName(path);
            stickerItemRes.setImageFileName(path);
            WBRes.LocationType type = WBRes.LocationType.CACHE;
            stickerItemRes.setIconType(type);
            stickerItemRes.setImageType(type);
            addSticker(stickerItemRes);
        }
    }

    public void onHasSelected(String url, Uri uri) {
    }


    /**
     * ShareActivity shows and saves the picture held in CroppedBitmapHolder: the page is read from
     * the player's next frame first, then the share screen starts.
     */
    private void toShareActivity() {
        // The screenshot callback switches to the UI thread, sets the holder and only then starts
        // ShareActivity, so the share screen opens after the bitmap is stored.
        playView.getMaterialPlayView().screenshotToBitmap(bitmap -> runOnUiThread(() -> {
            CroppedBitmapHolder.bitmap = bitmap;
            startShareActivity();
        }));
    }

    // Opens the share screen on the picture in the holder.
    private void startShareActivity() {
        Intent intent = new Intent(this, ShareActivity.class);
        // ShareActivity learns which screen opened it through the "ActivityType" extra.
        intent.putExtra("ActivityType", "MagzineActivity");

        startActivity(intent);
    }

    /**
     * With no view, it creates one and remembers the name. Asking again for the same name keeps
     * the current view. A different name removes the old view and calls this method once more,
     * which then takes the create branch.
     */
    private void addUnlockMaterialView(String lastMaterialName, int index) {
        if (unlockMaterialView == null) {
            unlockMaterialView = new UnlockMaterialView(this, lastMaterialName, index);
            setShowUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.addView(unlockMaterialView);
            this.lastMaterialName = lastMaterialName;
            unlockMaterialView.setOnItemClickListener(new UnlockMaterialView.OnItemClickListener() {
                @Override
                public void onPenVipClick() {
                    startActivity(new Intent(activity, RecommendProActivity.class));
                }

                @Override
                public void onUnLockClick() {
                    showMaterialAd();
                }
            });
            return;
        }
        if (TextUtils.equals(this.lastMaterialName, lastMaterialName)) {
            return;
        }
        delUnlockMaterialView();
        addUnlockMaterialView(lastMaterialName, index);
    }

    private void delUnlockMaterialView() {
        if (unlockMaterialView != null) {
            setUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.removeView(unlockMaterialView);
            unlockMaterialView = null;
        }
    }

    /**
     * Destroys the banner and hides its container; onResume calls this when the user is VIP.
     */
    private void removeAllAd() {
        if (bannerAD != null) {
            bannerAD.destroy();
        }
        if (nativeView != null) {
            nativeView.setVisibility(View.GONE);
        }
    }

    /**
     * Offers a rewarded ad for locked material. Once the ad is watched, the unlock view is removed
     * and the sticker panel refreshes its locked items. The same happens at once when AdManger
     * returns false because no ad was shown.
     */
    private void showMaterialAd() {
        if (!AdManger.getInstance(getApplicationContext()).showMaterialAd(new RewardedHandler.WatchAdListener() {
            @Override
            public void watchAdSuccess() {

                // 看完广告，去除解锁布局
                delUnlockMaterialView();

                // 更新需要解锁的资源
                refreshVipRes();

            }
        })) {

            delUnlockMaterialView();
            // 更新需要解锁的资源
            refreshVipRes();
        }
    }

    /**
     * The text button only dismisses the add-photo popup when it is showing.
     */
    public void clickWatermark() {
        if (basePopupView != null) {
            if (basePopupView.isShow()) {
                basePopupView.dismiss();
            }
        }
    }

    /**
     * Opens PhotoManageActivity in replace-photo mode with request code 107; onActivityResult
     * sends the result to onHasSelected.
     */
    private void showSelectPhotoFragment() {
        Intent intent = new Intent(MagzineActivity.this, PhotoManageActivity.class);
        intent.putExtra("start_activity_key", 107);
        intent.putExtra("gallery_type_key", PhotoManageActivity.REPLACE_PHOTO_MAGAZINE);
        startActivityForResult(intent, 107);
    }

    /**
     * Shows the single-photo bar in the tool layout and hides the bottom menu. A bar already
     * showing is replaced without the slide-up, so switching spaces does not replay it. The filter
     * bar is closed first. The circular, filter and effect buttons are removed, and the listener
     * handles only REPLACE and BREAK.
     */
    private void showSinglePicBar(SpacePanel spacePanel) {
        boolean showAnim = true;
        if (singlePicBarView != null) {
            toor_layout.removeView(singlePicBarView);
            singlePicBarView = null;
            showAnim = false;
        }

        hideAllBar();


        singlePicBarView = new SinglePicBarView(this, false);
        if (showAnim) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            singlePicBarView.clearAnimation();
            animation.setDuration(200);
            singlePicBarView.setAnimation(animation);
        }
        toor_layout.addView(singlePicBarView);

        ll_bottom.setVisibility(View.GONE);


        singlePicBarView.removeButton(R.id.btn_circular);

        singlePicBarView.removeButton(R.id.btn_filter);
        singlePicBarView.removeButton(R.id.btn_effect);

        singlePicBarView.setSinglePicListener(new SinglePicBarView.SinglePicListener() {


            @Override
            public void onClick(SinglePicBarView.SinglePicBtns btn) {
                switch (btn) {
                    case REPLACE:

                        showSelectPhotoFragment();

                        break;

                    case BREAK:

                        hideSinglePicBar();
                        break;

                }
            }

        });
    }

    /**
     * Always restores the bottom menu, even when no bar is open; an open bar is detached with the
     * slide-down animation.
     */
    private void hideSinglePicBar() {
        ll_bottom.setVisibility(View.VISIBLE);
        if (singlePicBarView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(MagzineActivity.this, R.anim.down_show_anim);
            singlePicBarView.clearAnimation();
            singlePicBarView.setAnimation(hideAnim);
            toor_layout.removeView(singlePicBarView);
            singlePicBarView = null;
        }
    }


    /**
     * Closes the filter bar if it is open, and drops the touch catcher it set on bottom so later
     * touches pass through.
     */
    private void hideAllBar() {
        if (filterView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            filterView.clearAnimation();
            filterView.setAnimation(hideAnim);
            bottom.setOnTouchListener(null);
            bottom.removeView(filterView);
            filterView.dispose();
            filterView = null;
        }
    }

    /**
     * Flips the add-photo icon between its two states and opens a new popup anchored on it,
     * reusing one AddPhotoView across taps. The popup closes on an outside touch, and the close
     * and restore callbacks put the icon back to state 0.
     */
    private void addPhotoView() {
        // The tag is stored as an Integer, so it is compared through toString: 0 becomes "0".
        String tag = iv_add_photo.getTag().toString();
        if (tag.equals("0")) {
            iv_add_photo.setTag(1);
            iv_add_photo.setImageResource(R.drawable.btn_add_selector);
        } else {
            iv_add_photo.setTag(0);
            iv_add_photo.setImageResource(R.mipmap.img_add);
        }


        if (photoView == null) {
            photoView = new AddPhotoView(activity, true, 103);
        }
        basePopupView = new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .autoDismiss(true)
                .popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
                .customAnimator(new TranslationAnimator(this, 30 * 10, photoView))
                .offsetY(DensityUtils.dip2px(this, 15))
                .atView(iv_add_photo)
                .hasShadowBg(false)
                .navigationBarColor(getColor(R.color.bg_grid_main_color))
                .asCustom(photoView)
                .show();


        photoView.setOnCloseListener(new AddPhotoView.OnCloseListener() {
            @Override
            public void onCloseClick() {
                iv_add_photo.setTag(0);
                iv_add_photo.setImageResource(R.mipmap.img_add);
                basePopupView.dismiss();
            }

            @Override
            public void onRestoreBtnStyle() {
                iv_add_photo.setTag(0);
                iv_add_photo.setImageResource(R.mipmap.img_add);
            }
        });

    }

    /**
     * Toggles the apply-to-all filter bar. The first tap builds a 184 dp bar at the bottom of the
     * content layout; the next tap closes it.
     */
    private void onClickAllFliter() {
        if (filterView == null) {


            Bitmap bitmap = AssetBitmapLoader.getImageFromResource(getResources(), R.mipmap.img_filter_icon);
            filterView = new FilterBarView(this, bitmap, true);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            filterView.setmListener(new OnFilterAllListener());

            // The same 184 dp appears in iniView's size listener, where it measures how much of
            // the template the tool area covers.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(CollageQuickApplication.context, 184));
            params.gravity = Gravity.BOTTOM;

            setShowAnimToView(filterView);


            // While the bar is open, the host consumes every touch on itself, and the end of any
            // such touch closes the bar. Taps on the host outside the bar therefore dismiss it
            // instead of reaching what lies beneath.
            bottom.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        delAllFilter();
                    }
                    return true;
                }
            });

            bottom.addView(filterView, params);

            filterView.setFilterOnBack(() -> delAllFilter());

        } else {
            delAllFilter();
        }
    }


    private void delAllFilter() {
        if (filterView != null) {
            // The touch catcher is detached first. Then the bar is removed, disposed and the field
            // cleared, so the next tap builds a fresh bar.
            bottom.setOnTouchListener(null);
            setHideAnimToView(filterView);
            bottom.removeView(filterView);

            filterView.dispose();
            filterView = null;
        }
    }


    /**
     * 调整所有图层的滤镜混合
     *
     * @param imageLayers 所有图层
     * @param index       当前调整到第几个图层
     * @param allFlag     为 true 时才逐个调整图层
     */
    final void adjustAllFilter(final int progress, final List<ImageLayout> imageLayers, final int index, final boolean allFlag, final GPUFilterType resType) {
        // Builds one filter group for the type with every filter's mix set to progress / 100;
        // progress 40 gives 0.4. The same group object is applied to every layer in the chain.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) GPUFilterFactory.createFilterForType(this, resType)).getFilters();


        for (GPUImageFilter filter : filters) {
            filter.setMix(range(progress, 0.0f, 1.0f));
            group.addFilter(filter);
        }

        // Layers are filtered one at a time. Each filtered bitmap is swapped in, the old bitmap is
        // recycled after detaching, and the next index is scheduled 4 ms later. When the index
        // reaches the list size, the progress dialog is dismissed. With allFlag false, nothing is
        // filtered.
        if (allFlag) {
            if (imageLayers != null && index < imageLayers.size()) {
                ImageLayout imageLayout = imageLayers.get(index);
                if (imageLayout != null) {
                    ImageLayout finalImageLayout = imageLayout;

                    int imgSize = imageLayout.getImageSize();

                    // The layer's original image URI is reloaded at its image size, so each
                    // adjustment filters the unfiltered source rather than the bitmap currently
                    // shown.
                    BitmapLoader.loadBitmap(this, imageLayout.getOriImageUri(), imgSize, new BitmapCropListener() {

                        @Override
                        public void onBitmapCropFinish(Bitmap obtainedBitmap) {

                            GpuFilterHelper.applyFilter(obtainedBitmap, group,
                                    new FilterCallback() {
                                        @Override
                                        public void postFiltered(Bitmap filterBitmap) {
                                            Bitmap bit = finalImageLayout.getmBitmap();
                                            finalImageLayout.setImageBitmap(null);
                                            if (bit != null && !bit.isRecycled()) {
                                                bit.recycle();
                                            }
                                            finalImageLayout.updateImageBitmap(filterBitmap,
                                                    finalImageLayout.getDisplayMatrix(), 1.0f, 4.0f);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MagzineActivity.this.adjustAllFilter(progress, imageLayers, index + 1, allFlag, resType);
                                                }
                                            }, 4L);
                                        }
                                    });


                        }
                    });
                }
            } else {
                dismissProcessDialog();
            }
        }
    }

    /**
     * Slides the adjust layout down by its own height over 300 ms and removes it when that time is
     * up. adjustFilterLayout must be non-null here.
     */
    private void removeAdjustLayout() {

        Animation animation = new TranslateAnimation(0, 0, 0, adjustFilterLayout.getHeight());
        animation.setDuration(300);
        adjustFilterLayout.startAnimation(animation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                bottom.removeView(adjustFilterLayout);
                adjustFilterLayout = null;

            }
        }, 300);

    }

    /**
     * Adds the adjust slider once. It is added invisible and revealed 10 ms later because
     * getHeight returns 0 until the view is laid out, and the slide-up starts from that height.
     */
    private void addAdjustLayout() {
        if (adjustFilterLayout == null) {
            adjustFilterLayout = new AdjustFilterLayout(this);
            adjustFilterLayout.setVisibility(View.INVISIBLE);
            bottom.addView(adjustFilterLayout);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    adjustFilterLayout.setVisibility(View.VISIBLE);
                    Animation animation = new TranslateAnimation(0, 0, adjustFilterLayout.getHeight(), 0);
                    animation.setDuration(300);
                    adjustFilterLayout.startAnimation(animation);

                }
            }, 10);
            // Dragging mirrors the value on the filter bar, and release applies it through
            // adjustAllFilter with the current allFlag. filterView must still be open for these
            // calls.
            adjustFilterLayout.setOnProgressChangeListener(new TextThumbSeekBar.OnIndicatorSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {
                    filterProgress = progress;
                    filterView.setTextSeekBarProgress(progress, progressFloat);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    filterView.showTextSeekBarProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    adjustAllFilter(filterProgress, allFlag);
                    filterView.hideTextSeekBarProgress();
                }
            });

            adjustFilterLayout.btnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAdjustLayout();
                }
            });

        }
    }

    /**
     * Single-layer listener. It clears allFlag, removes the adjust layout when position 0 is
     * chosen, and remembers the chosen resource and position.
     */
    protected class OnFilterListener implements FilterBarView.OnFilterBarViewListener {


        @Override
        public void resourceFilterChanged(WBRes wbRes, String filterType, int progress, int pos) {
            allFlag = false;
            if (pos == 0 && adjustFilterLayout != null) {
                removeAdjustLayout();
            }
            gpuFilterRes = (AsyncIconResource) wbRes;
            int oldPos = filterPos;
            filterPos = pos;
            if (filterPos != 0) {
                oldPos = filterPos;
            }
        }

        @Override
        public void onFilterBarDisappear() {
        }
    }

    /**
     * Apply-to-all listener. It sets allFlag and removes the adjust layout on position 0.
     * allSelectType is re-read when position 0 is chosen or the position changes; choosing
     * position 3 twice leaves the type set by the first choice.
     */
    protected class OnFilterAllListener implements FilterBarView.OnFilterBarViewListener {


        @Override
        public void resourceFilterChanged(WBRes wbRes, String filterType, int progress, int pos) {
            allFlag = true;
            if (pos == 0 && adjustFilterLayout != null) {
                removeAdjustLayout();
            }
            gpuFilterRes = (AsyncIconResource) wbRes;
            int oldPos = allFilterPos;
            allFilterPos = pos;
            if (pos == 0 || allFilterPos != oldPos) {
                if (gpuFilterRes instanceof AsyncIconResource) {
                    allSelectType = gpuFilterRes.getFilterType();
                }
            }
        }

        @Override
        public void onFilterBarDisappear() {

        }
    }


    /**
     * Pauses, then asks before leaving. Quit disposes disposeTack, and only in its completion
     * callback posts RESULT_CANCELED and finish to the main thread. Cancel just closes the dialog.
     */
    protected void dialogCancel() {
        pause();

        GridExitDialog dialog = new GridExitDialog(this);
        dialog.show();

        dialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        dialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                disposeTack.dispose(() -> {
                    MagzineActivity.this.handler.post((Runnable) () -> {
                        MagzineActivity.this.setResult(RESULT_CANCELED);
                        MagzineActivity.this.finish();
                    });

                });
            }
        });
        dialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    public void pause() {
    }

    public void play() {
    }

    /**
     * Returns false when the player view, its material play view or its player is missing;
     * otherwise it returns the player's own state.
     */
    public boolean isPlay() {
        if (playView == null) {
            return false;
        }
        if (playView.getMaterialPlayView() == null) {
            return false;
        }

        if (playView.getMaterialPlayView().getPlayer() == null) {
            return false;
        }
        return playView.getMaterialPlayView().getPlayer().isPlay();
    }

    @Override
    public void pausePlay() {
        if (playView != null) {
            playView.pause();
        }
        if (playView != null) {
            playImage.setImageResource(R.mipmap.img_stop);
        }
        if (playView != null) {
            playButton.setOnClickListener((View view) -> {
                MagzineActivity.this.play();
            });
        }
        // While the screen is showing, a check starts 3 s after pausing. As long as the play time
        // is not synced and nothing plays, it shows the spinner and repeats every 500 ms. Once
        // either changes, it hides the spinner and stops. Alpha doubles as the shown flag, so
        // start and stop run once per change.
        if (isShowActivity) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (projectX != null) {
                        // 播放时间未同步时显示加载动画并继续检查
                        if (!projectX.isSyncedPlayTime() && !isPlay()) {
                            if (loadingPlay.getAlpha() != 1.0f) {
                                loadingPlay.setAlpha(1.0f);
                                loadingPlay.start();
                            }
                            handler.postDelayed(this, 500);
                            return;
                        }
                        if (loadingPlay.getAlpha() == 1.0f) {
                            loadingPlay.setAlpha(0.0f);
                            loadingPlay.stop();
                        }
                    }
                }
            }, 3000);
        }
    }

    /**
     * Looks the template up by magzineID. Without its saved archive, download builds the template
     * when done. With the archive, the template is built now and initPlayer is posted to the main
     * thread.
     */
    private void loadOnlinePuzzle() {
        manage = MagazinePuzzleManage.getSingletManager(getApplication());
        OnLinePuzzleRes puzzleRes = (OnLinePuzzleRes) manage.getPuzzleRes(
                magzineID);
        if (!FileUtils.isExists(puzzleRes.getSaveOriginPath(), puzzleRes.getSaveOriginFilePath())) {
            download(puzzleRes);
        } else {
            iniTemplate(magzineID);

            handler.post(() -> {
                initPlayer();
            });
        }
    }


    /**
     * Fetches the template archive with 35 s connect and read timeouts; offline or on failure, the
     * user gets a toast and the progress dialog closes. A successful body is copied to a .tmp
     * file, renamed, unzipped beside it, and then iniTemplate runs and initPlayer is posted.
     */
    private void download(OnLinePuzzleRes res) {
        if (!NetworkUtil.isConnected(CollageQuickApplication.context)) {
            Toast.makeText(CollageQuickApplication.context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            dismissProcessDialog();
            return;
        }
        String siteurl = res.getOriginUrl();
        String filePath = res.getSaveOriginPath();//拿到url解析后保存的地址
        // The folder is the save path up to its last '/'; for example, ".../magazine/12/data.zip"
        // gives ".../magazine/12". The archive is saved and unzipped there.
        String magzineFolder = filePath.substring(0, filePath.lastIndexOf("/"));
        Log.i("MyData", " magzine path " + filePath);
        Log.e("download", "url=" + siteurl);
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        OkHttpClient okHttpClient = builder
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build();
        Request request =
                new Request.Builder()
                        .url(mobi.alriro.collagequick.utils.ServerHosts.map(siteurl))
                        .build();
        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("OkHttpClient", e.getMessage());
                handler.post(() -> {
                    Toast.makeText(CollageQuickApplication.context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    dismissProcessDialog();
                    loading.setVisibility(View.GONE);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                disposeTack.execute(() -> {
                    // 拿到返回文件的文件流

                    if (response.isSuccessful()) {

                        InputStream is = null;
                        if (response.body() != null) {

                            is = response.body().byteStream();
                        }

                        // Writing to a .tmp name first means the final path appears only after a
                        // complete copy, so loadOnlinePuzzle's existence check does not see a
                        // partial file. A failed copy returns null and stops here.
                        File file = saveFile(is, magzineFolder, filePath + ".tmp");//将文件流保存到本地tmp文件

                        if (file == null) {
                            return;
                        }
                        file.renameTo(new File(filePath));    //将tmp文件重新命名

                        ZipUtils.unZipFolder(filePath, magzineFolder);   //解压文件
                        iniTemplate(magzineID);
                        handler.post(() -> {
                            initPlayer();
                        });
                    } else {
                        response.close();
                    }

                });
            }
        });

    }


    /**
     * 保存文件
     */
    final File saveFile(InputStream inputstream, String folderPath, String path) {
        // Creates the folder when it is missing, removes any old file at path, copies the stream
        // in 1 KB chunks and returns the file. An IOException returns null. Both streams are
        // closed in finally, including the caller's input stream.
        FileOutputStream fileoutputstream = null;
        byte[] buffer = new byte[1024];
        int count;

        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        File imgFile = new File(path);
        try {
            fileoutputstream = new FileOutputStream(imgFile);
            while ((count = inputstream.read(buffer)) != -1) {
                fileoutputstream.write(buffer, 0, count);
            }
            fileoutputstream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileoutputstream != null) {
                    fileoutputstream.close();
                }
                if (inputstream != null) {
                    inputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return imgFile;
    }

    /**
     * Outside export, rendering switches to skip mode while hidden, and onResume switches it back.
     * During export, the player is paused and stopped, isStopPlayer tells onResume to restart it
     * behind the loading image, and the export flag is cleared. Sticker history is saved on every
     * pause.
     */
    @Override
    protected void onPause() {
        isShowActivity = false;
        if (projectX != null && playView != null) {
            if (!isInExport) {
                playView.enableSkipRendering();
            }

        }

        super.onPause();

        if (projectX != null && playView != null) {
            pause();
            if (isInExport) {
                playView.onPause();

                playView.stop();
                isStopPlayer = true;
                isInExport = false;
            }
        }
        if (bannerAD != null) {
            bannerAD.pause();
        }
        StickerHistory.getInstance(MagzineActivity.this).save();
    }

    /**
     * The status-bar placeholder is made visible and padded by the status-bar height, so content
     * starts below it.
     */
    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout status = findViewById(R.id.status_bar);
        status.setVisibility(View.VISIBLE);
        status.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);


    }

    @Override
    public DisposeTack getDisposeTack() {
        return null;
    }

    /**
     * VIP users lose ads, the sticker panel and any unlock offer. Other users get the banner
     * resumed, or the ad slot hidden when there is no banner. The first resume starts runLoad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (BillingController.getInstance().isVipUser()) {
            removeAllAd();
            removeStickerSelectLayout();
            delUnlockMaterialView();
        } else {
            if (bannerAD != null) {
                bannerAD.resume();
            } else {
                if (nativeView != null) {
                    nativeView.setVisibility(View.GONE);
                }
            }
        }
        if (isCreate == true) {
            isCreate = false;
            runLoad();
        }
        // After a stop during export, the player resumes with the loading image shown until the
        // first frame draws. Otherwise, the skip-rendering mode set in onPause is turned off.
        if (playView != null) {
            if (isStopPlayer) {
                loading.setVisibility(View.VISIBLE);
                playView.putFirstDrawCallBack();
                playView.onResume();

                isStopPlayer = false;

            } else {
                playView.disableSkipRendering();
            }
        }
        isShowActivity = true;
    }

    /**
     * Builds the project through disposeTack and attaches all its listeners before assigning
     * projectX and loading the template. Callbacks that test projectX therefore find a fully wired
     * project.
     */
    private void runLoad() {
        MagzineActivity context = this;

        disposeTack.execute(() -> {
            MyProjectX newProject = new MyProjectX();

            // Input comes either from a share intent (EXTRA_STREAM URIs, typed by file path) or
            // from the gallery selection stored as JSON under indexed keys. In both cases type 1
            // is an image and type 2 a video.
            // The template browser's gallery (GalleryActivity) and PhotoManageActivity hand their
            // photos over as "uris" (uri strings, or paths); they are read like shared media.
            ArrayList<String> pickedUris = intent == null ? null : intent.getStringArrayListExtra("uris");
            if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction())
                    || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                    || pickedUris != null && !pickedUris.isEmpty())) {
                ArrayList<Uri> uriList = new ArrayList<>();

                String action = String.valueOf(intent.getAction());
                switch (action) {
                    case Intent.ACTION_SEND:
                        Uri value = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        uriList.add(value);
                        break;
                    case Intent.ACTION_SEND_MULTIPLE:
                        List<Uri> values = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (values != null) uriList.addAll(values);
                        break;
                    default:
                        for (String picked : pickedUris) {
                            uriList.add(Uri.parse(picked.startsWith("/") ? "file://" + picked : picked));
                        }
                        break;
                }

                List<MediaItemInfo> mediaItemInfos = new ArrayList<>();
                int videoCount = 0;
                int imageCount = 0;
                for (Uri uri : uriList) {
                    // Null URIs are skipped, and files that are neither video nor image are
                    // dropped, so resetRenderSize counts only added media. Two photos, one video
                    // and one text file give resetRenderSize(1, 2).
                    if(uri == null) continue;
                    String path = FileUtils.getRealPathFromURI(context, uri);
                    boolean isVideo = FileUtils.isVideoFile(path);
                    if (isVideo) {
                        VideoItemInfo videoItemInfo = new VideoItemInfo();
                        videoItemInfo.setType(MediaItemInfo.VIDEO);
                        videoItemInfo.setPath(path);

                        mediaItemInfos.add(videoItemInfo);

                        newProject.addSpaceVideoPath(path);
                        videoCount++;
                    } else {
                        boolean isImage = FileUtils.isImageFile(path);
                        if (isImage) {
                            ImageItemInfo imageItemInfo = new ImageItemInfo();
                            imageItemInfo.setType(MediaItemInfo.PHOTO);
                            imageItemInfo.setPath(path);
                            mediaItemInfos.add(imageItemInfo);

                            newProject.addSpaceImagePath(path);
                            imageCount++;

                        }
                    }
                }

                newProject.resetRenderSize(videoCount, imageCount);

                // 添加图片或视频作为输入
                Gson gson = new Gson();
                // Each kept item is sent through the same JSON form as the stored selection, so
                // both branches reach addInputMaterial with input of the same shape.
                for (int i = 0; i < mediaItemInfos.size(); i++) {
                    context.addInputMaterial(gson.toJson(mediaItemInfos.get(i)));
                }


            } else {

                // Stored selection: a count plus one JSON entry per index. An entry that fails to
                // parse is left out of both counts, and addInputMaterial drops it too, because
                // createVideoFromGSON returns null for it.
                int count = UnlockChecker.getInt(MagzineActivity.this, "Tag", "gallery_video_info_number_key");

                ArrayList<String> inputList = new ArrayList<>();/** 添加资源*/
                for (int i = 0; i < count; i++) {
                    inputList.add(UnlockChecker.getString(MagzineActivity.this, "Tag", "gallery_select_video_info_key" + i));
                }

                Gson gson = new Gson();
                int imgAddSize = 0;
                int videoAddSize = 0;
                for (String json : inputList) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int type = jsonObject.getInt("type");


                        if (type == MediaItemInfo.PHOTO) {

                            ImageItemInfo info = gson.fromJson(json, ImageItemInfo.class);
                            newProject.addSpaceImagePath("file://" + info.getPath());

                        } else if (type == MediaItemInfo.VIDEO) {
                            VideoItemInfo info = gson.fromJson(json, VideoItemInfo.class);
                            newProject.addSpaceVideoPath(info.getPath());
                        }

                        if (type == MediaItemInfo.PHOTO) {
                            imgAddSize += 1;
                        }
                        if (type == MediaItemInfo.VIDEO) {
                            videoAddSize += 1;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


                newProject.resetRenderSize(videoAddSize, imgAddSize);


                for (String json : inputList) {
                    context.addInputMaterial(json);
                }

            }


            // layoutMaterial is taken before the listeners are set, since the MATERIAL_CHANGE
            // listener and iniTemplate both read it.
            layoutMaterial = newProject.getLayoutMaterial();// 获取布局Material

            newProject.addProjectEventListener((project, event) -> {
                if (event == ProjectX.ProjectEvent.MATERIAL_CHANGE) {


                    // The display format follows the project length: under one minute "ss.SSS",
                    // under one hour "mm:ss", otherwise "H:mm:ss".
                    long duration = newProject.getDuration(); // 毫秒
                    // For example, 59,999 ms picks "ss.SSS", 60,000 ms picks "mm:ss" and 3,600,000
                    // ms picks "H:mm:ss".
                    if (duration < 60 * 1000) {
                        context.nowFormatter = formatter3;
                    } else if (duration < 60 * 60 * 1000){
                        context.nowFormatter = formatter2;
                    } else {
                        context.nowFormatter = formatter1;
                    }

                    // The play button shows only for projects whose isOutVideoProject is true.
                    // Checking the current visibility first avoids setting the same value again.
                    handler.post(() -> {

                        if (projectX == null) {
                            return;
                        }

                        int playButtonVisible = context.playButton.getVisibility();

                        if (projectX.isOutVideoProject()) {
                            if (playButtonVisible != View.VISIBLE) {
                                playButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (playButtonVisible != View.GONE) {
                                playButton.setVisibility(View.GONE);
                            }
                        }

                    });

                    // Each child whose main material is a space has its decorate's pushFrame
                    // called, so every space redraws after a material change.
                    MaterialGroup groupMaterial = context.layoutMaterial;
                    if (groupMaterial != null) {
                        int childSize = groupMaterial.getChildSize();
                        for (int i = 0; i < childSize; i++) {
                            BaseMaterial child = context.layoutMaterial.getChild(i);
                            if (child != null && child.getMainMaterial() instanceof SpaceMaterial) {
                                SpaceDrawDecorate decorate = ((SpaceMaterial) child).getDecorate();
                                if (decorate != null) {
                                    decorate.pushFrame();
                                }
                            }
                        }
                    }
                }
            });


            // When exactly one pip is removed and its main material is text, the selection is
            // cleared so the touch view does not keep the removed text selected.
            newProject.setPipChangeListener((added, removed) -> {
                if (removed.size() == 1) {
                    PipMaterial pipMaterial = removed.get(0);
                    BaseMaterial mainMaterial = pipMaterial.getMainMaterial();
                    if (mainMaterial instanceof TextMaterial) {
                        // 取消选择该文字素材
                        if (playView != null) {
                            playView.unSelectMaterial();
                        }

                    }
                }
            });

            newProject.setMediaChangeListener(() -> {
                handler.post(() ->{
                    if(projectX == null) {
                        return;
                    }
                    projectX.getProjectTime().isUseVideo();
                });

            });

            projectX = newProject;
            context.loadOnlinePuzzle();

        });

    }


    public void editTextSticker() {

    }


    /**
     * Turns one media JSON into a texture material. Only when that succeeds are the material added
     * to inputMaterials and its path, read from the same JSON, added to string_uris, which keeps
     * both lists aligned.
     */
    private void addInputMaterial(String json) {
        TextureMaterial textureMaterial = createVideoFromGSON(json);
        if (textureMaterial != null) {
            inputMaterials.add(textureMaterial);

            try {
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(json);
                int type = jsonObject.getInt("type");

                MediaItemInfo info = null;

                if (type == MediaItemInfo.PHOTO) {
                    info = gson.fromJson(json, ImageItemInfo.class);
                } else if (type == MediaItemInfo.VIDEO) {
                    info = gson.fromJson(json, VideoItemInfo.class);
                }

                if (info != null) {
                    string_uris.add(info.getPath());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private TextureMaterial createVideoFromGSON(String json) {
        if (json == null) {
            return null;
        }
        TextureMaterial textureMaterial = null;

        Gson gson = new Gson();

        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.getInt("type");

            MediaItemInfo info = null;
            MediaPath mediaPath = null;

            if (type == MediaItemInfo.PHOTO) {
                info = gson.fromJson(json, ImageItemInfo.class);
                String imageUrl = "file://" + info.getPath();
                mediaPath = MediaItemFactory.createMediaPath(imageUrl);
            } else if (type == MediaItemInfo.VIDEO) {
                info = gson.fromJson(json, VideoItemInfo.class);
                mediaPath = MediaItemFactory.createMediaPath(info.getPath());
            }

            if(info == null) {
                return null;
            }

            mediaPath.setOnlineUri(info.getOnlineUri());

            if (type == MediaItemInfo.PHOTO) {
                CutImage cutImage = new CutImage();

                textureMaterial = MediaItemFactory.createImageMaterial(mediaPath, cutImage);
                textureMaterial.setEndTime(5000);
            } else if (type == MediaItemInfo.VIDEO) {
                textureMaterial = MediaItemFactory.createVideoMaterial(mediaPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return textureMaterial;
    }

    /**
     * Puts the sticker on the page as a pip centred on the screen point x, y, as the collage editor
     * adds one: the point is taken into the player's unzoomed pixels (its place on screen and the
     * play matrix's zoom), then into the project's units (the longer side spans 2000, y up). Online
     * stickers come from their downloaded file, cached ones from their file, the others from the assets.
     */
    private void addSticker(StickerItemRes stickerItemRes, float x, float y) {
        // Online stickers read their saved original file. Others use the icon file, from storage
        // when typed CACHE and from the assets otherwise.
        MediaPath mediaPath = stickerItemRes instanceof OnLineStickerRes
                ? new MediaPath(((OnLineStickerRes) stickerItemRes).getOriginalPath(), MediaPath.LocationType.SDCARD, MediaPath.MediaType.IMAGE)
                : new MediaPath(stickerItemRes.getIconFileName(), stickerItemRes.getIconType() == WBRes.LocationType.CACHE
                        ? MediaPath.LocationType.SDCARD : MediaPath.LocationType.ASSERT, MediaPath.MediaType.IMAGE);
        PipMaterial sticker = MediaItemFactory.createPipFromPath(mediaPath, Long.MAX_VALUE);
        if (sticker == null || projectX == null) return;
        View view = playView.getMaterialPlayView();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float scale = playView.getPlayMatrix().getScale();
        // Take a 1000 × 800 player at screen offset (0, 200) with zoom 1: units is 2.0, and the
        // point (700, 600) maps to ((700 − 500) × 2, (400 − 400) × 2) = (400, 0). Scale 0.22 /
        // zoom keeps the size on screen the same, so at zoom 2 it is 0.11.
        float units = 2000.0f / Math.max(view.getWidth(), view.getHeight());
        sticker.getTransform().setScale(0.22f / scale, 0.22f / scale);
        sticker.getTransform().setTranslation(((x - location[0]) / scale - view.getWidth() / 2f) * units,
                (view.getHeight() / 2f - (y - location[1]) / scale) * units);
        projectX.getRootMaterial().addChild(sticker);
        // Selection is posted to the view so it runs after this call has added the sticker to the
        // root material.
        playView.post(() -> playView.selectMaterial(sticker));
    }

    /**
     * Opens the sticker panel over the editor's foot on the group last picked from; one at a time,
     * fast double taps dropped. A pick is added to the magazine; a locked group offers its ad or Pro.
     */
    private void addStickerSelectLayout() {
        // An open panel or a fast double tap leaves everything unchanged.
        if (stickerLayout != null || XClickUtil.isFastDoubleClick(-1)) {
            return;
        }
        stickerLayout = new NewStickerView(this, disposeTack);
        setShowAnimToView(stickerLayout);
        bottom.addView(stickerLayout);
        stickerLayout.setPagerItem(stickerIndex);
        stickerLayout.OnStickerItemClickListener(new StickerSelectGridFragment.OnSelectItemListener() {
            @Override
            public void stickerItemClick(StickerItemRes item, int position, int index) {
                // Storing the page here makes the next opening start on the group last picked
                // from.
                stickerIndex = position;
                addSticker(item);
            }

            @Override
            public void onSelectGroupNeedBuy(StickerGroupRes item) {
                // The buy dialog opens only for online banner groups that carry a buy material. It
                // offers the rewarded ad or RecommendProActivity, and closes either way.
                if (item != null && item.getBuyMaterial() != null && item instanceof OnLineBannerRes) {
                    ShowBuyStickerDialog dialog = new ShowBuyStickerDialog();
                    dialog.setStyle(0, R.style.ActionSheetDialogStyle);
                    Bundle bundle = new Bundle();
                    bundle.putString("buy_matieral_type", item.getBuyMaterial().getBuyName());
                    bundle.putString("path", ((OnLineBannerRes) item).getIconUrl());
                    bundle.putInt("itemCount", ((OnLineBannerRes) item).getItemCount());
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "");
                    dialog.setOnClickListener(new ShowBuyStickerDialog.OnClickListener() {
                        @Override
                        public void onWatchAdClick() {
                            dialog.dismiss();
                            showMaterialAd();
                        }

                        @Override
                        public void onOpenVipClick() {
                            startActivity(new Intent(activity, RecommendProActivity.class));
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onCloseClick() {
                removeStickerSelectLayout();
            }

            @Override
            public void onPromptClick() {
            }
        });
    }

    /**
     * Releases the text editor and takes it off the panel host; the watermark shows again whether
     * or not one was open.
     */
    private void delRecordTextView() {
        if (recordTextView != null) {
            recordTextView.release();
            bottom.removeView(recordTextView);
            recordTextView = null;
        }
        if (playView != null) {
            playView.showWatermark();
        }
    }

    /** After an unlock, the open sticker panel shows its items' new state. */
    private void refreshVipRes() {
        if (stickerLayout != null) {
            stickerLayout.refreshVipStick();
        }
    }

    /** Closes the sticker panel (its close strip, or the user turned VIP). */
    private void removeStickerSelectLayout() {
        // The panel is detached, disposed and the field cleared, so addStickerSelectLayout can
        // open a new one.
        if (stickerLayout != null) {
            setHideAnimToView(stickerLayout);
            bottom.removeView(stickerLayout);
            stickerLayout.dispose();
            stickerLayout = null;
        }
    }

    private void setUnlockMaterialAnimToView(View view) {
    }

    private void upASticker(BaseMaterial currMaterial) {
    }

}
