/*
 * Hosts the collage editor screen: it wires the toolbar, the preview player, the bottom bar and a
 * pop-up panel for backgrounds. iniView must run first, because it finds the views, registers the
 * player callbacks and creates the task executor and every template loader that later code reads.
 * Background changes are built on disposeTack and written into projectX, and the chosen positions
 * are recorded in collageUse so that TemplateMaker's create mode can save them as JSON. Pop-up
 * panels slide in and out through animPopLayoutView, and onPopShowHideFinished replays a height
 * change that was requested while an animation was still running.
 */
package mobi.alriro.collagequick.activity;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.view.panel.PlayMatrix;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import util.DensityUtil;
import util.PreferenceUtil;
import mobi.alriro.collagequick.tracks.DisposeTack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.AIGridTemplateLoader;
import mobi.alriro.collagequick.activity.loader.BaseTemplateLoader;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScrapTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BlurImageRes;
import mobi.alriro.collagequick.share.VideoExportDialog;
import mobi.alriro.collagequick.utils.ImageSegmentHelper;
import mobi.alriro.collagequick.utils.OnlineMaterialSearcher;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.PanelPostMovedListener;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.DYLoadingView;
import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.ShowDelWatermarkDialog;
import mobi.alriro.collagequick.widget.UnlockMaterialView;
import mobi.alriro.lib.ad.AdManger;

import vip.VipManager;

import player.PlayControl;

/**
 * Editor activity that acts as play control, back-stack listener, bottom-bar listener and
 * sticker-face receiver at once, so the callbacks of all these sources land on the single set of
 * fields below.
 */
public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {

    /**
     * Formats elapsed milliseconds as hours, minutes and seconds. Its time zone is forced to GMT,
     * so 3725000 ms prints as "1:02:05" with no local offset added.
     */
    private SimpleDateFormat formatter1; // 小hms
    /**
     * Minutes and seconds only, also in GMT, so 75000 ms prints as "01:15".
     */
    private SimpleDateFormat formatter2; // ms
    SimpleDateFormat formatter3; // s
    /**
     * The formatter used for the play-time text. iniView starts it as formatter1, and it can be
     * pointed at one of the others.
     */
    SimpleDateFormat nowFormatter; // 当前formatter
    RelativeLayout rootLayout;
    View topView;
    RelativeLayout toorBar;
    private View playButton; // 包裹播放图标的父控件
    private ImageView playImage; // 播放图标
    private ImageView loading;
    VideoPlayViewX playView;
    TextView playTimeText;
    private BottomBarView bottomBarView;
    CollageUse collageUse = new CollageUse();
    View animView;
    private FrameLayout popLayout;
    private FrameLayout singleLayout;
    /**
     * Source URIs as strings. The background panel uses only the first entry in single-edit mode,
     * and the whole list otherwise.
     */
    ArrayList<String> string_uris = new ArrayList<>();
    private VideoExportDialog videoExportDialog;

    /**
     * Background executor that runs draft saving and background image building away from the UI
     * thread.
     */
    DisposeTack disposeTack;
    LayoutTemplateLoader baseLoader;
    LayoutTemplateLoader scrapLoader;
    ScratchTemplateLoader scratchLoader;
    MagazineTemplateLoader magazineLoader;
    private DraftPosterTemplateLoader draftPosterLoader;
    private AIGridTemplateLoader aiGridLoader;
    StylizeTemplateLoader stylizeLoader;

    /**
     * Volatile because it is read by isMagazineApplyActive, and the task that applies a magazine
     * poster may run on another thread.
     */
    private volatile boolean applyingMagazinePoster;

    // video
    MyProjectX projectX;
    MyLayoutMaterial layoutMaterial;
    LayoutView layoutView;

    /**
     * The loader in use. The first-draw callback compares it to scratchLoader by reference to
     * decide whether to set up scratch zoom limits.
     */
    LayoutTemplateLoader templateLoader;
    /**
     * Apply serial. A caller that captured an older value sees isMagazineApplyActive return false
     * once this counter has moved on.
     */
    private final AtomicInteger magazineApplySerial = new AtomicInteger(0);

    /**
     * Re-entry guard for loadSegment. It is true only while executeSegment runs.
     */
    private boolean isSegmenting = false;
    private ImageSegmentHelper segmentHelper;

    /**
     * True while a rewarded or gallery interstitial ad is on screen. During that time the
     * background panel's limited items neither apply nor prompt.
     */
    private boolean isShowADing = false;
    /**
     * Moves count as internal when the collage is in scratch mode, or when the project's touch
     * mode is SCRAP. projectX must be non-null here.
     */
    private boolean isMoveInternal() {
        boolean isScratchMode = collageUse.isScratchMode || (projectX.getTouchMode() == MyProjectX.TouchMode.SCRAP);
        return isScratchMode;
    }

    Handler handler = new Handler();
    // 模板可见区域
    private Rect templateShowRect = new Rect();

    private OnlineMaterialSearcher onlineSearcher;
    private FrameLayout fl_unlock;
    private UnlockMaterialView unlockMaterialView;
    private BgImageNewView bgImageNewView;
    private DYLoadingView loadingPlay;

    /**
     * Counts show/hide animations of the pop-up still in flight. onPopShowHideFinished decrements
     * it and acts only when it reaches zero.
     */
    private int popShowHideRunning = 0;
    /**
     * Height requested while an animation was running, or -1 for none. It is consumed once the
     * running count drops to zero.
     */
    private int pendingPopUpHeight = -1;
    /**
     * Gates export, so the share button does nothing before the player is ready.
     */
    private boolean playViewInitialized = false;

    /**
     * Binds the views and callbacks and creates the executor and loaders. Loaders are built last,
     * so listeners that fire later can rely on them. Export, background and first-draw logic all
     * depend on the objects made here.
     */
    private void iniView() {
        rootLayout = findViewById(R.id.root_layout);
        topView = findViewById(R.id.square_top_bar);
        popLayout = findViewById(R.id.content_layout);
        singleLayout = findViewById(R.id.single_pic_layout);

        loading = findViewById(R.id.iv_loading);
        // Posting defers the Glide load until the view is attached. The isDestroyed check skips it
        // if the activity ended before the post ran, since Glide fails on a destroyed activity.
        loading.post(()->{
            if (!isDestroyed()){
                Glide.with(CollageActivityX.this).load("file:///android_asset/loading/loading_gif.gif").into(loading);
            }
        });
        toorBar = findViewById(R.id.tool_layout);

        View btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> dialogCancel());

        // Pauses before anything else. In create mode it stores collageUse as JSON on the project,
        // saves a draft, and opens the template list only when the save succeeds. That path
        // returns before the double-click check, so only a normal export is debounced.
        View.OnClickListener export = view -> {
            if (projectX == null || !playViewInitialized) return;
            pause();
            if (TemplateMaker.isCreateMode) {
                Gson gson = new Gson();
                if (collageUse != null) {
                    String jsStr = gson.toJson(collageUse);
                    projectX.setCollageUseJsonStr(jsStr);
                }
                ProjectDraftXHolder.SaveMementosToDraft(disposeTack, projectX, new ProjectDraftXHolder.Callback() {
                    @Override
                    public void onSuccess() {
                        startActivity(new Intent(activity, TemplateItemsActivity.class));
                        finish();
                    }
                });
                return;
            }
            if (XClickUtil.isFastDoubleClick(view)) {
                return;
            }
            toExport();
        };
        findViewById(R.id.btn_share).setOnClickListener(export);

        if (SysConfig.isMinScreen()) {
            fitSmallScreen();
        }

        fl_unlock = findViewById(R.id.fl_unlock);

        // 播放loading
        loadingPlay = findViewById(R.id.loading_play);
        playView = findViewById(R.id.video_play_view);
        loadingPlay.setAlpha(0);
        // Shrinks the usable height by the part of the 184 dp panel that overlaps the player. For
        // example, with validHeight 552 px, a root height of 2200 and a topMargin of 1648, per =
        // 552/552 = 1. With bottomMargin 0, curHeight is 552 and deltaHeight is 552, so the rect
        // height is vs_height minus 552.
        playView.setSizeChangeListener((int vs_width, int vs_height, int width, int height) -> {
            int deltaHeight = 0;
            if (animView != null) {
                LinearLayout.LayoutParams vsParams = (LinearLayout.LayoutParams) playView.getLayoutParams();
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
                int vsValidHeight = rootLayout.getHeight() - frameParams.topMargin;
                int validHeight = DensityUtil.dip2px(CollageQuickApplication.context, 184f);
                int curHeight = validHeight - vsParams.bottomMargin;
                float per = (float) vsValidHeight / (float) validHeight;
                deltaHeight = Math.round(per * curHeight);
            }
            templateShowRect.set(0, 0, vs_width, vs_height - deltaHeight);
        });
        // Unregisters itself first so that the setup runs only for the first frame drawn. After
        // that frame, queued work starts the background material download.
        playView.setFirstDrawCompletionListener(() -> {
            playView.setFirstDrawCompletionListener(null);
            handler.post(()->{
                if (onlineSearcher.needDownload()){
                    // 后台下载素材
                    onlineSearcher.downloadDirectly(CollageActivityX.this,()->{});
                }
            });
            // A 300 ms delay before the bottom bar accepts clicks keeps taps from reaching
            // half-initialised state. The check stops work on an activity that is closing.
            handler.postDelayed(()->{
                if (!activity.isDestroyed() && !activity.isFinishing()){
                    // 底部栏点击事件有效
                    if (bottomBarView != null) {
                        bottomBarView.setBottomBarListener(this);
                        bottomBarView.setCanClick(true);
                    }
                    // Only the scratch loader gets zoom limits. range[0] is the minimum scale and
                    // range[1] the maximum, and the matrix animates zoom over 200 ms.
                    if (templateLoader == scratchLoader) {
                        float [] range = scratchLoader.getTouchScaleRange(playView);
                        PlayMatrix matrix = playView.getPlayMatrix();
                        matrix.setDuration(200L);
                        matrix.setMaxScale(range[1]);
                        matrix.setMinScale(range[0]);
                        playView.updateScratchLine(scratchLoader.getOutCount());
                    }
					//初始化后台激励视频广告
                    initAd();
                    // A further 300 ms later the loading GIF is hidden. A draft screenshot is
                    // taken only when the project has none yet, and MATERIAL_CHANGE is sent 100 ms
                    // after the screenshot callback.
                    handler.postDelayed(() -> {
                        loading.setVisibility(View.GONE);
                        if (projectX.getDraftIconPath() == null) {
                            projectX.saveDraftScreenshot(playView.getMaterialPlayView(), ()->{
                                handler.postDelayed(()->projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE), 100);
                            });
                        }
                    }, 300);
                }
            }, 300);
        });
        playView.setWatermarkListener(new VideoPlayViewX.WatermarkListener() {
            @Override
            public void onClick(View view) {
                ShowDelWatermarkDialog dialog = new ShowDelWatermarkDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);
                dialog.show(getSupportFragmentManager(), "");
                dialog.setOnClickListener(new ShowDelWatermarkDialog.OnClickListener() {
                    @Override
                    public void onOpenVipClick() {
                        startActivity(new Intent(activity, RecommendProActivity.class));
                        dialog.dismiss();
                    }

                    @Override
                    public void onWatchAdClick() {
                        dialog.dismiss();
                        showWatermarkAd();
                    }
                });
            }
        });
        // Every finished panel move records a memento, so each drag becomes one undo step.
        playView.getTouchView().setPanelPostMovedListener(new PanelPostMovedListener() {
            @Override
            public void onMoved() {
                putSaveMementos();
            }
        });

        playButton = findViewById(R.id.fl_play_navigate);
        playImage = findViewById(R.id.img_play);
        playButton.setOnClickListener(view -> play());

        playTimeText = findViewById(R.id.txt_play_time); // 播放的时间
        playTimeText.setTypeface(CollageQuickApplication.TextFont);

        // All three patterns use Locale.US, so digits stay ASCII whatever the device locale.
        formatter1 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter3 = new SimpleDateFormat("ss.S", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        nowFormatter = formatter1;
        videoExportDialog = new VideoExportDialog(this, R.style.MyDialog);

        disposeTack = new DisposeTack();
        baseLoader = new BaseTemplateLoader(getApplicationContext());
        scrapLoader = new ScrapTemplateLoader(getApplicationContext());
        scratchLoader = new ScratchTemplateLoader(getApplicationContext());
        magazineLoader = new MagazineTemplateLoader(getApplicationContext());
        draftPosterLoader = new DraftPosterTemplateLoader(createDraftPosterHost());
        aiGridLoader = new AIGridTemplateLoader(getApplicationContext());
        stylizeLoader = new StylizeTemplateLoader(getApplicationContext());
    }

    /**
     * Returns early in template create mode and for VIP users. Otherwise it asks for consent, and
     * each consent callback loads a different ad network.
     */
    private void initAd() {
        if (TemplateMaker.isCreateMode || VipManager.getInstance().isVip()){
            return;
        }
        Application application = getApplication();
        if (application instanceof CollageQuickApplication){
            CollageQuickApplication collageQuickApplication = ((CollageQuickApplication) application);
            collageQuickApplication.iniConsentRequest(this,()->{
                AdManger instance = AdManger.getInstance(collageQuickApplication);
                instance.loadInterAd(collageQuickApplication);
                instance.loadMaxRewardedAd(CollageActivityX.this);
            },()->{
                // The second branch is posted to the handler so that showing the interstitial
                // happens on the main thread. The show result sets both ad flags, and a failed
                // show falls back to the pro recommendation.
                handler.post(()->{
                    AdManger instance = AdManger.getInstance(collageQuickApplication);
                    instance.loadInterAdmob(collageQuickApplication);
                    instance.loadAdmobRewardedAd(CollageActivityX.this);
                    boolean isShowAd = instance.showGalleryInterAd(CollageActivityX.this);
                    this.isShowADing = isShowAd;
                    this.isShowGalleryAD = isShowAd;
                    if (!isShowAd) {
                        showRecommendProWhenAdFailedOnce();
                    }
                });
            });
        }
    }

    /**
     * Checks for an animated WebP by walking its RIFF chunks. Missing files, files under 16 bytes,
     * non-RIFF or non-WEBP headers, negative chunk sizes and I/O errors all return false.
     */
    private boolean isAnimatedWebp(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if (raf.length() < 16) {
                return false;
            }
            if (!"RIFF".equals(readFourCc(raf))) {
                return false;
            }
            // Skips the 4-byte RIFF size field that sits between "RIFF" and "WEBP".
            raf.skipBytes(4);
            if (!"WEBP".equals(readFourCc(raf))) {
                return false;
            }

            // Each chunk header needs 8 bytes, a 4-byte id plus a little-endian size, so the loop
            // stops when fewer remain.
            while (raf.getFilePointer() + 8 <= raf.length()) {
                String chunkId = readFourCc(raf);
                int chunkSize = readLittleEndianInt(raf);
                if (chunkSize < 0) {
                    return false;
                }

                if (TextUtils.equals("VP8X", chunkId)) {
                    if (chunkSize < 1) {
                        return false;
                    }
                    int flags = raf.readUnsignedByte();
                    // In the VP8X flags byte, bit 0x02 is the WebP animation flag. If it is not
                    // set, the rest of the chunk is skipped, one byte less because the flags byte
                    // was already read.
                    if ((flags & 0x02) != 0) {
                        return true;
                    }
                    skipSafely(raf, chunkSize - 1L);
                } else if (TextUtils.equals("ANIM", chunkId) || TextUtils.equals("ANMF", chunkId)) {
                    return true;
                } else {
                    skipSafely(raf, chunkSize);
                }

                // RIFF chunks are padded to an even length, so an odd size is followed by one pad
                // byte. The pad is skipped only when the file has that byte.
                if ((chunkSize & 1) == 1 && raf.getFilePointer() < raf.length()) {
                    raf.skipBytes(1);
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    /**
     * Reads exactly four bytes as ASCII. readFully throws EOFException on a short file, and
     * isAnimatedWebp catches it.
     */
    private String readFourCc(RandomAccessFile raf) throws IOException {
        byte[] bytes = new byte[4];
        raf.readFully(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * Returns true when the "menu" preference for code is not "1", and calls addFirst in that
     * case. A non-first call returns false.
     */
    private boolean isFirst(String code) {
        String first = PreferenceUtil.getString(this, "menu", code);
        if (!"1".equals(first)) {
            addFirst(code);
            return true;
        }
        return false;
    }

    /**
     * Open a file chooser using Storage Access Framework.
     */
    private void launchSvgFileChooser() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/svg+xml"); // Specify the MIME type for SVG files

        try {
            startActivityForResult(intent, 256);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to open file chooser", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The helper is created lazily on first use. The flag drops a nested call made while
     * executeSegment is still running.
     */
    private void loadSegment(CutImage image) {
        if (isSegmenting) {
            return;
        }
        if (segmentHelper == null) {
            segmentHelper = new ImageSegmentHelper();
            segmentHelper.ini(this);
        }
        isSegmenting = true;
        executeSegment(image);
        isSegmenting = false;
    }

    private boolean isMagazineApplyActive(int currentSerial) {
        return currentSerial == magazineApplySerial.get()
                && applyingMagazinePoster
                && projectX != null
                && !isFinishing()
                && !isDestroyed();
    }

    /**
     * Builds the background panel only once. While bgImageNewView is non-null, later calls just
     * pause playback. Single-edit mode with at least one URI gives the panel only the first
     * source, and every other case gives it the full list.
     */
    private void newClickBglistBar() {
        pause();

        if (bgImageNewView == null) {
            if (collageUse.isSingleEditMode && !string_uris.isEmpty()) {
                bgImageNewView = new BgImageNewView(this,
                        string_uris.get(0),
                        Uri.parse(string_uris.get(0)),
                        collageUse.mBgPosition,
                        collageUse.mBgChildPosition,
                        collageUse.mBgColorName, true);
            } else {
                bgImageNewView = new BgImageNewView(this, string_uris, collageUse.mBgPosition, collageUse.mBgChildPosition, collageUse.mBgColorName, true);
            }

            bgImageNewView.setColorPicker(playView.getColorPickerView());
            bgImageNewView.setCancelSelectUseBg(new BgImageNewView.CancelSelectUseBg() {
                @Override
                public void onCancelUseBg() {
                    // Cancelling resets the stored background choice to position 0, child 0 and no
                    // colour name.
                    collageUse.mBgChildPosition = 0;
                    collageUse.mBgPosition = 0;
                    collageUse.mBgColorName = "";
                }
            });

            bgImageNewView.setListener(new BgImageNewView.OnClickListener() {
                @Override
                public void onBack() {
                    delBglistBar();
                }

                @Override
                public void onPromptClick() {
                    promptUnlockMaterialAnimToView(unlockMaterialView);
                }
            });

            // The blur source is the media path of the first item in the grid cell at
            // childPosition. An out-of-range cell, an empty cell or a missing path returns without
            // any change.
            bgImageNewView.setClickBlurListener((uri, position, childPosition) -> {
                // 取该格子素材的路径作模糊背景
                Uri mediaUri = null;
                if (layoutMaterial.getChildSize() > childPosition) {
                    BaseMaterial child = layoutMaterial.getChild(childPosition);
                    if (child.getChildSize() > 0) {
                        MediaPart mediaPart = child.getChild(0).getMediaPart();
                        if (mediaPart != null && mediaPart.getMediaPath() != null) {
                            mediaUri = Uri.parse(mediaPart.getMediaPath().getPath());
                        }
                    }
                }
                if (mediaUri == null) {
                    return;
                }
                Uri blurUri = mediaUri;
                // Builds the blur resource on the executor and stores the chosen positions there
                // as well. collageUse is written after projectX is updated.
                disposeTack.execute(() -> {
                    BlurImageRes blurImageRes = new BlurImageRes();
                    blurImageRes.setContext(CollageQuickApplication.context);
                    blurImageRes.setUriPath(blurUri);
                    if (projectX != null) {
                        projectX.setBackground(blurImageRes, handler);
                    }
                    collageUse.mBgPosition = position;
                    collageUse.mBgChildPosition = childPosition;
                    collageUse.mBgColorName = "";
                });
                delUnlockMaterialView(); // 关闭提示图标
            });
            bgImageNewView.setBgItemClickListener(new BgImageNewView.BgItemClickListener() {
                @Override
                public int onLimitClick() {
                    // Returns 2 while an ad is showing and 0 otherwise. The panel uses this value
                    // when a limited item is clicked.
                    return isShowADing ? 2 : 0;
                }

                @Override
                public void onLimitResult(Drawable drawable, int position, int childPosition, String colorName) {
                    // A null drawable comes from the empty placeholder item, so nothing is
                    // applied.
                    if (drawable == null) { // 空视图的点击
                        return;
                    }
                    if (!isShowADing) {
                        disposeTack.execute(() -> {
                            Context context = CollageActivityX.this;
                            BgImageRes newRes = new BgImageRes(context, BitmapTools.drawableToBitmap(drawable), colorName);
                            // Blur is used only when the searcher's current background material
                            // type is BLUR. The same flag goes both to the project and to the
                            // resource.
                            boolean useBlur = onlineSearcher.curBgMaterialType() == OnlineDataType.BLUR;
                            // 刷新到工程中
                            if (projectX != null) {
                                projectX.setBackground(newRes, null, useBlur, handler);
                            }
                            newRes.setBackgroundUseBlur(useBlur);
                            collageUse.mBgPosition = position;
                            collageUse.mBgChildPosition = childPosition;
                            collageUse.mBgColorName = colorName;
                        });
                        delUnlockMaterialView(); // 关闭提示图标
                    }
                }

                @Override
                public void onLimited(int code, int position) {
                    // Marks an ad as showing before the rewarded ad starts, and both callbacks
                    // clear the mark. Success resets the panel to its first item and removes the
                    // unlock prompt. Failure clears the panel and pulses the prompt again.
                    isShowADing = true;
                    Callback onSuccess = () -> {
                        isShowADing = false;
                        bgImageNewView.clear();
                        bgImageNewView.setFirstItem();
                        delUnlockMaterialView(); // 关闭提示图标
                    };
                    Callback onFailed = () -> {
                        isShowADing = false;
                        bgImageNewView.clear();
                        promptUnlockMaterialAnimToView(unlockMaterialView);
					};

                    boolean canDismiss = true;
                    // isUseMax picks which ad network shows the rewarded ad.
                    if (AdManger.getInstance(getApplication()).isUseMax) {
                        AdManger.getInstance(getApplication()).showMaxRewardedAd(activity,canDismiss,onSuccess,onFailed);
                    } else {
                        AdManger.getInstance(getApplication()).showAdmobRewardedAd(activity,canDismiss,onSuccess,onFailed);
                    }
                }
            });

            animView = bgImageNewView;
            // 先隐藏
            animView.setVisibility(View.INVISIBLE);
            CollageActivityX x = this;
            // Touches pass through while the colour picker is visible. An open unlock prompt
            // swallows them without closing anything. Otherwise the panel closes on ACTION_UP or
            // ACTION_CANCEL.
            popLayout.setOnTouchListener((view, e) -> {
                View v = x.playView.getColorPickerView();
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    return false;
                }

                if (x.unlockMaterialView != null) {
                    return true;
                }

                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    delBglistBar();
                }
                return true;
            });
            popLayout.addView(bgImageNewView);
            // Slides the panel in at 184 dp, the same height the size listener uses to work out
            // how much of the player it covers.
            animPopLayoutView(true, null, dip2px(184));
        }
    }

    /**
     * A pending height is replayed over 330 ms only after the last running animation ends, and
     * only when the layout panel is the one on screen. Otherwise it is dropped.
     */
    final void onPopShowHideFinished() {
        if (popShowHideRunning > 0) popShowHideRunning--;
        if (popShowHideRunning > 0) return;

        int pendingHeight = pendingPopUpHeight;
        pendingPopUpHeight = -1;
        if (pendingHeight < 0) return;

        if (layoutView != null) {
            if (animView == layoutView) {
                animPopLayoutView(pendingHeight, null, 330L);
            }
        }
    }
    /** 打开素材选择页。 */
    final void openMediaManageSingleMedia(int requestCode) {
        Intent intent = new Intent(this, MediaManageActivity.class);
        intent.putExtra("start_activity_key", 101);
        intent.putExtra("gallery_type_key", 101);
        startActivityForResult(intent, requestCode);
    }

    /** 打开素材选择页，仅显示图片。 */
    final void openMediaManageSinglePic(int requestCode) {
        Intent intent = new Intent(this, MediaManageActivity.class);
        intent.putExtra("start_activity_key", 101);
        intent.putExtra("gallery_type_key", 101);
        // The only difference from openMediaManageSingleMedia is this flag, which limits the
        // picker to photos.
        intent.putExtra("only_show_photo_key", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Pulses the given view's scale 1 → 1.12 → 0.94 → 1 on both axes over 500 ms. A null view does
     * nothing. The parameter hides the animView field, so the pop-up panel is not touched.
     */
    private void promptUnlockMaterialAnimToView(View animView) {
        if (animView == null) return;

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animView, "scaleX", 1.0f, 1.12f, 0.94f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animView, "scaleY", 1.0f, 1.12f, 0.94f, 1.0f);
        animView.clearAnimation();
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX).with(animatorY);
        set.setDuration(500);
        set.start();
    }
}
