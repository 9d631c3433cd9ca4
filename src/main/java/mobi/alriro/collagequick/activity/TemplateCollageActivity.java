/*
 * Builds a template photo collage from the image paths and URIs passed in the starting intent,
 * lets the user restyle it through slide-up panels and hands the rendered bitmap to the share
 * screen. onCreate reads the extras and wires the views. The mat layout's size callback then calls
 * showTemplates once, which parses the chosen layout JSON in iniPuzzle and fills it with the
 * photos. The background, frame, layout and filter panels share the bottom container and the
 * animView field; animLayoutView slides them in, and del methods null each panel's field before
 * the slide-out ends. Filters run through GpuFilterHelper callbacks that chain from one cell to
 * the next on the main handler, and a progress dialog stays up until the chain ends.
 */
package mobi.alriro.collagequick.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.lxj.xpopup.core.BasePopupView;

import holder.CroppedBitmapHolder;

import app.filter.GpuFilterHelper;

import billing.VipChecker;

import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.collage.create.DefaultLayoutBuilder;
import mobi.alriro.lib.collage.create.LayoutFactory;

import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.PuzzleExtras;

import util.DensityUtils;
import util.StatusBarUtil;
import util.UnlockChecker;

import filterres.AsyncIconResource;

import bitmap.BitmapSampler;

import sticker.StickerGroupRes;
import sticker.StickerItemRes;
import sticker.StickerSetRes;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.stickeremoji.resources.StickerHistory;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.LaceBorderRes;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.resource.OnLineBannerRes;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.share.ShareActivity;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.utils.SampleBitmapCrop;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.collagequick.view.DisplayCollageView;
import mobi.alriro.collagequick.view.EditTextStickerInterface;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.view.MatFrameLayout;
import mobi.alriro.collagequick.view.MergeView;
import mobi.alriro.collagequick.view.NewStickerView;
import mobi.alriro.collagequick.view.frame.FrameView;
import mobi.alriro.collagequick.widget.BackSuperiorMenuBar;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.FilterBarView;
import mobi.alriro.collagequick.widget.FrameBarView;
import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.collagequick.widget.UnlockMaterialView;
import mobi.alriro.collagequick.widget.adapters.BgImageBlurListAdapter;
import mobi.alriro.collagequick.widget.adapters.FrameListAdapter;
import mobi.alriro.collagequick.widget.adapters.IconListAdapter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.ad.RewardedHandler;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.instatextview.textview.ShowTextStickerView;
import mobi.alriro.collagequick.widget.TextThumbSeekBar;
import mobi.alriro.lib.resource.WBRes;

import mobi.alriro.lib.collage.utils.ScaleConfig;

import app.callback.FilterCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import picker.ResultListener;

import vn.tungdx.mediapicker.MediaItem;

public class TemplateCollageActivity extends FragmentActivityTemplate implements ResultListener, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, EditTextStickerInterface {
    /**
     * Request code for the gallery pick started from the background panel; onActivityResult
     * matches on it to use the picked image as a blurred background. The field is public, static
     * and not final, so the launch and the match both read whatever value it holds at that moment.
     */
    public static int SIZE_PICK_IMAGE = 6;

    public static int STICKER_RESULT = 1;
    private DisplayCollageView displayView;
    private BottomBarView bottomBarView;
    private IconListAdapter iconListAdapter;

    /**
     * True until the first onResume with a non-null path list, which then reveals the mat layout
     * 100 ms later; later resumes skip that step.
     */
    private boolean isCreate = true;
    private boolean isFunnyTemplate;

    private ImageView iv_loading;

    /**
     * Index into the layout list kept for imageNumber photos; iniPuzzle overwrites it on each
     * rebuild, and the add-photos result resets it to 0.
     */
    private int templateNumber;
    private int imageNumber;
    private int sys_img_quality;

    private Handler handler = new Handler();
    private FrameLayout rootLayout;
    private FrameLayout bottom;
    private RelativeLayout toorBar;
    private BackSuperiorMenuBar backSuperiorMenuBar;
    /**
     * Photo paths and their URIs, read from the intent as parallel lists; if either is null or
     * empty, onCreate returns before iniView, so no view is looked up or wired. The add-photos
     * result appends to both lists.
     */
    private ArrayList<String> string_uris;
    private ArrayList<Uri> uriList;
    private ArrayList<LayoutPuzzle> puzzles;

    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static TemplateCollageActivity mTemplateCollageActivity;

    private FilterBarView filterView;
    private SinglePicBarView singlePicBarView;
    private BgImageNewView bgImageNewView;

    private LayoutView layoutView;
    private View topView;
    /**
     * Panel that animLayoutView slides; each panel opener stores its panel here, and each del
     * method clears it only after removing the panel, because animation ticks stop doing anything
     * once this is null.
     */
    private View animView;
    private FrameLayout nativeView;
    private AdView bannerAD;

    private FrameBarView frameBarView;
    private NewStickerView stickerLayout;
    private FrameView frameView;
    /**
     * Filter type last applied to every cell; the all-cells filter bar is told to select it each
     * time the bar is rebuilt, so reopening shows the current choice.
     */
    private GPUFilterType allSeletType = GPUFilterType.NOFILTER;
    private TextView text;
    /**
     * Set once a blurred background is picked; from then on iniPuzzle leaves the background alone
     * on rebuilds and only refreshes the shadow.
     */
    private boolean isChangeBlur = false;
    /**
     * Set on the first shadow-button tap; from then on every rebuilt puzzle takes its shadow from
     * BottomBarView.ShadowSelected instead of the template's extras.
     */
    private boolean isTouch = false;
    /**
     * When true, the background panel opens without preselecting the display's current background
     * resource, since a blur choice has no list entry.
     */
    private boolean isBgBlur = false;
    private FrameLayout fl_unlock;
    /**
     * Aspect setting handed to LayoutFactory.parse on every rebuild; updateViewRatio replaces it
     * and rebuilds the puzzle.
     */
    private ScaleConfig scaleType = ScaleConfig.SCALE_1_TO_1;
    /**
     * Background selection state kept across panel instances: group position, child position and
     * colour name are passed to BgImageNewView so a reopened panel shows the last choice.
     * iniPuzzle sets position 2 for a template background named bg_blur and 1 otherwise, and a
     * gallery pick resets all three to 0 and empty.
     */
    private int mBgPosition = 0;
    private int mBgChildPosition;
    private String mBgColorName = "";
    private EventManager eventManager;
    /**
     * Sticker panel page to open on: 1 when the sticker history has items, else 0; it later
     * follows the page of the last tapped sticker.
     */
    private int stickerIndex;
    /**
     * Index of the last filter chosen for all cells; a repeat pick of the same index is ignored
     * unless that index is 0.
     */
    private int allFilterPos;
    /**
     * Last filter resource chosen in either filter bar; adjustAllFilter reads its type when the
     * strength slider is released.
     */
    private AsyncIconResource gpuFilterRes;
    /**
     * True when the filter bar was opened from the bottom bar, and cleared when a single cell is
     * selected; adjustAllFilter uses it to filter every cell or only the selected one.
     */
    private boolean allFlag;
    /**
     * Same role as allFilterPos, for the per-cell filter bar.
     */
    private int filterPos;
    private InstaTextView instaTextView;
    /**
     * Slider value as a percentage, held between drag and release because the filter is reapplied
     * only when the drag stops.
     */
    private int filterProgress;
    /**
     * Popup handed over with a bottom-bar click; a FONT tap while it is showing dismisses it
     * instead of opening the text editor.
     */
    private BasePopupView basePopupView;
    private UnlockMaterialView unlockMaterialView;
    /**
     * Material name of the unlock prompt last added, so addUnlockMaterialView can skip rebuilding
     * the prompt for the same material.
     */
    private String lastMaterialName = "WATCH_AD";

    /**
     * False until the mat's first size callback, which builds the template; later callbacks only
     * rescale the mat around the existing puzzle.
     */
    private boolean iniTemplate = false;
    /**
     * Single-image edit mode from the intent: it turns off the collage's creation padding, builds
     * the background panel from the first photo, and is passed to the bottom bar and the layout
     * panel.
     */
    private boolean isTemplateEdit = false;
    /**
     * Area the collage may occupy inside the mat: the mat's size minus the strip an open panel
     * covers, recomputed on every mat size callback.
     */
    private Rect templateShowRect = new Rect();
    private MatFrameLayout matLayout;


    /**
     * Shows the status-bar frame and pads its top by the system status bar height, so the content
     * below starts under the system bar.
     */
    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        //调整状态栏的高度
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.status_bar);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this),0,0);
    }

    /**
     * Registers with EventBus before the early return, which matches the unconditional unregister
     * in onDestroy even when the intent carried no photos.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_collage);
        EventBus.getDefault().register(this);
        eventManager = EventManager.getEventManagerInstance();
        mTemplateCollageActivity = this;
        Intent intent = getIntent();
        string_uris = intent.getStringArrayListExtra("uris");

        uriList = intent.getParcelableArrayListExtra("uriList");

        // With either list missing or empty, the activity stays on its unwired layout: no loading
        // indicator, buttons, mat listener or template build.
        if (string_uris == null || uriList == null || string_uris.size() <= 0 || uriList.size() <= 0)
            return;

        // Defaults when extras are absent: one image, layout index 0, funny template true,
        // single-edit mode false.
        imageNumber = intent.getIntExtra("image_Number", 1);
        templateNumber = intent.getIntExtra("templateNumber", 0);
        isFunnyTemplate = intent.getBooleanExtra("isFunnyTemplate", true);
        isTemplateEdit = intent.getBooleanExtra("single_edit_mode_key",false);
        sys_img_quality = SysConfig.getImageQuality();
        iniView();
        nativeView = (FrameLayout) findViewById(R.id.admob_ad); //加载admob

        // Opens the sticker panel on its second page when there is sticker history, otherwise on
        // the first.
        if (StickerHistory.getInstance(this).getItems().size() > 0) {
            stickerIndex = 1;
        } else {
            stickerIndex = 0;
        }
        // Installs the keyboard resize workaround so the content height follows the soft keyboard,
        // which matters for the text editor added over rootLayout.
        AndroidBug5497Workaround.assistActivity(this);
        NewStickerMenuManger.getInstance(CollageQuickApplication.context).initData(CollageQuickApplication.context);

        // Ads are set up only for users who are not VIP; onResume removes them if VIP status
        // appears later.
        if (!VipChecker.getInstance(CollageQuickApplication.context).isVip()) {
            //展示广告
            initAd();
        }
    }

    /**
     * Finds and wires views: the loading indicator, tap and selection handlers on the collage, the
     * share and back buttons, and the mat size listener that starts the first template build. The
     * bottom bar is added here, before the mat reports a size, so it exists when iniPuzzle syncs
     * its shadow icon.
     */
    private void iniView() {
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        topView = findViewById(R.id.square_top_bar);
        bottom = (FrameLayout) findViewById(R.id.content_layout);

        displayView = (DisplayCollageView) findViewById(R.id.display_collage);
        displayView.setTextStickerInterface(this);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        Glide.with(this).load("file:///android_asset/loading/loading_gif.gif").into(iv_loading);
        // A tap that reaches the root layout closes the single-picture bar and deselects any
        // sticker on the collage.
        findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSinglePicBar();
                displayView.unSelectStickerView();
            }
        });

        // When the collage reports true, the single-picture bar opens and allFlag is cleared, so
        // filter changes then target only the selected cell; false closes the bar.
        displayView.setSelectedEditListener(new CollageView.SelectEditListener() {
            @Override
            public void onSelectEdit(boolean hide) {
                if (hide) {
                    allFlag = false;
                    showSinglePicBar();
                } else {
                    hideSinglePicBar();
                }
            }
        });
        // Loading callbacks post through the handler, which was created with the activity on the
        // UI thread, so the indicator's visibility changes always run on the main thread.
        displayView.setCollageLoadingListener(new MergeView.CollageLoadingListener() {
            @Override
            public void startLoading() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_loading.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void endLoading() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_loading.setVisibility(View.GONE);
                    }
                });
            }
        });

        toorBar = (RelativeLayout) findViewById(R.id.tool_layout);
        addBottomBarView();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancel();
            }
        });
        // Share handler: fast repeat taps are dropped so only one share screen opens. The previous
        // result bitmap is recycled before the new render is stored in CroppedBitmapHolder. The
        // share screen then opens when the interstitial closes or fails, or at once when
        // showInterstitial returns false.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (XClickUtil.isFastDoubleClick(view))  //防止连续点击出现多个分享页
                {
                    return;
                }
                if (CroppedBitmapHolder.bitmap != null && !CroppedBitmapHolder.bitmap.isRecycled()) {
                    CroppedBitmapHolder.bitmap.recycle();
                    CroppedBitmapHolder.bitmap = null;
                }
                CroppedBitmapHolder.bitmap = displayView.getResultBitmap();

                if (!AdManger.getInstance(getApplicationContext()).showInterstitial(TemplateCollageActivity.this, new AdManger.InsertCloseListener() {
                    @Override
                    public void onClose() {
                        toShareActivity();
                    }

                    @Override
                    public void onAdFailed() {
                        //去分享页
                        toShareActivity();
                    }
                })) {
                    //去分享页
                    toShareActivity();
                }
            }
        };
        findViewById(R.id.btn_share).setOnClickListener(onClickListener);
        findViewById(R.id.app_logo_txt).setOnClickListener(onClickListener);
        text = (TextView) findViewById(R.id.app_logo_txt);
        text.setTypeface(CollageQuickApplication.BoldFont);
        // Shrinks the top bar to 38 dp and both buttons to 50 by 38 dp on small screens, with
        // share kept at the right edge.
        if (SysConfig.isMinScreen()) {
            fitSmallScreen();
        }
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fl_unlock = (FrameLayout) findViewById(R.id.fl_unlock);
        matLayout= (MatFrameLayout) findViewById(R.id.collage_layout);
        // Mat size callback. When a panel is open, MatHeight is the fraction of the 184-dp panel
        // strip currently revealed times 184 dp less the mat's bottom margin. Example at density 3
        // (184 dp = 552 px): root 2000 px, panel top margin 1724 px gives 276 / 552 = 0.5; with a
        // 52 px mat bottom margin that is 0.5 × 500 = 250, so 250 px come off the bottom of
        // templateShowRect. With no panel open, nothing is removed.
        matLayout.setListener((width,height,centreWidth,centreHeight)->{
            int MatHeight = 0;
            if(animView!=null){
                RelativeLayout.LayoutParams MatParams = (RelativeLayout.LayoutParams) matLayout.getLayoutParams();
                FrameLayout.LayoutParams animViewParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
                MatHeight = Math.round(((float)rootLayout.getHeight() - animViewParams.topMargin)/ DensityUtils.dpToPx(CollageQuickApplication.context,184) * (DensityUtils.dpToPx(CollageQuickApplication.context,184) - MatParams.bottomMargin));
            }
            templateShowRect.set(0,0,width,height-MatHeight);
            // Only the first callback builds the template, because showTemplates needs the mat's
            // measured size; later callbacks refit the current puzzle size into the new show rect.
            if(!iniTemplate){
                iniTemplate = true;
                showTemplates();
            }else {
                Rect puzzleRect = new Rect(0,0,displayView.getWidth(),displayView.getHeight());
                matLayout.updateShowSize(templateShowRect,puzzleRect);
            }
        });
    }

    /**
     * Compact top bar for small screens: 14 sp title text and fixed 38 dp bar height.
     */
    private void fitSmallScreen() {
        text.setTextSize(14);
        findViewById(R.id.square_top_bar).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 38)));
        findViewById(R.id.btn_back).setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(this, 50), DensityUtils.dpToPx(this, 38)));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(this, 50), DensityUtils.dpToPx(this, 38));
        layoutParams.gravity = Gravity.RIGHT;
        findViewById(R.id.btn_share).setLayoutParams(layoutParams);
    }

    /**
     * Puts a banner into the ad container and lets the ad manager load it there, then asks the
     * manager to show one interstitial and load another. `activity` comes from the base class.
     */
    private void initAd() {
        bannerAD = new AdView(activity);
        bannerAD.setAdUnitId(SysConfig.admob_collage_native_id);
        nativeView.addView(bannerAD);
        AdManger.getInstance(getApplicationContext()).loadBanner(bannerAD, this, nativeView);
        AdManger.getInstance(getApplicationContext()).showGalleryInterAd(this);
        AdManger.getInstance(getApplicationContext()).loadInterAd(this);
    }


    /**
     * Sets the shape sizing and the collage config's maximum show size to the mat's current size
     * before parsing, so it must run after the mat has been measured. The first mat size callback
     * and the add-photos result both call it, and both rebuild from templateNumber.
     */
    private void showTemplates() {
        if(isTemplateEdit){
            displayView.setIsCreatePadding(false);
        }
        LayoutUtils.setSize(matLayout.getWidth(),matLayout.getHeight());
        // The layout builder sizes the collage config from the largest area it may show in: the mat.
        mobi.alriro.lib.collage.CollageConfig.InitMaxShowSize(matLayout.getWidth(),matLayout.getHeight());
        iniPuzzle(templateNumber);
    }

    /**
     * Rebuilds the collage from layout index initPuzzleNum for imageNumber photos: parses the
     * layout JSON into a new puzzle, installs it, refits the mat, makes every cell freely movable
     * and reloads the photos. Then it decides background and shadow from the template extras,
     * unless the user's earlier choices take precedence.
     */
    private void iniPuzzle(int initPuzzleNum) {
        templateNumber = initPuzzleNum;
        LayoutFactory puzzleParser = new LayoutFactory();
        // The list for imageNumber photos must hold an entry at initPuzzleNum, or get throws
        // IndexOutOfBoundsException.
        PuzzleRes puzzleRess = LayoutPuzzleManage.getSingletManager(getApplication()).getPuzzleRess(imageNumber).get(initPuzzleNum);

        displayView.setCanChangeScale(puzzleRess.isNeedScale());
        DefaultLayoutBuilder puzzleLayoutBuilder = new DefaultLayoutBuilder(getApplication());
        // A fresh builder is used on each call, so each rebuild produces a new puzzle shaped by
        // the current scaleType.
        puzzleParser.parse(puzzleRess.getJsonObject(), puzzleLayoutBuilder, scaleType);
        LayoutPuzzle puzzle = puzzleLayoutBuilder.getResult();
        // The bitmap pool is told how many cells the layout has before the images are set.
        BitmapPool.getSingleton().setLayoutCount(imageNumber);
        displayView.setPuzzle(puzzle);

        // The display's current layout size becomes the puzzle rect that the mat fits inside
        // templateShowRect.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) displayView.getLayoutParams();
        Rect newShowRect = new Rect(0,0,param.width,param.height);
        matLayout.updateShowSize(templateShowRect,newShowRect);

        eventManager.setCollageGridName(puzzleRess.getName());

        puzzle.setName(puzzleRess.getName());

        PuzzleExtras extras = puzzle.getExtras();
        BgImageManager bgImageManager = BgImageManager.getInstance(getApplicationContext());
        List<ImageLayout> layoutList = puzzle.getLayouts();
        // Every cell of the new puzzle is set to free move, whatever the template says.
        for (ImageLayout imageLayout : layoutList) {
            imageLayout.setFreeMove(true);
        }
        // Photos are reassigned from the same path list on every rebuild, so cell order follows
        // the order of string_uris.
        displayView.setImages(string_uris);
        // The branches split on whether a blurred background was picked. In both, a display that
        // already holds a background resource keeps it and returns after the shadow update.
        if (!isChangeBlur) {
            // This branch is also taken when bottomBarView is null, which happens while the
            // single-picture bar has replaced it; then nothing at all is changed. Otherwise the
            // current resource is re-applied to the new puzzle.
            if (displayView == null || bottomBarView == null || displayView.getcurBackgroundRes() != null) {
                if (displayView != null && bottomBarView != null) {
                    displayView.setBackground(displayView.getcurBackgroundRes());
                    if (isTouch) {
                        displayView.setShadow(BottomBarView.ShadowSelected);
                    } else {
                        displayView.setShadow(puzzle.getExtras().isShadow());
                        if (puzzle.getExtras().isShadow())
                            bottomBarView.setShadowImage(true);
                        else
                            bottomBarView.setShadowImage(false);
                    }
                }
                return;
            }
            // Template without a background: resource 1 of BgImageManager is applied and recorded
            // as position 1, with its name as the colour name for the panel.
            if (extras == null || !extras.hasBackground()) {
                mBgPosition = 1;
                mBgColorName = bgImageManager.getRes(1).getName();
                displayView.initBackground(bgImageManager.getRes(1));
                // Shadow rule repeated in each branch: after any shadow-button tap the user's
                // static choice wins; otherwise the template's flag sets both the collage shadow
                // and the bottom-bar icon.
                if (isTouch) {
                    displayView.setShadow(BottomBarView.ShadowSelected);
                } else {
                    displayView.setShadow(puzzle.getExtras().isShadow());
                    if (puzzle.getExtras().isShadow())
                        bottomBarView.setShadowImage(true);
                    else
                        bottomBarView.setShadowImage(false);
                }
            } else {
                // Template with a named background: a resource named bg_blur is recorded as
                // position 2 without a colour name, any other as position 1 with its name.
                String name = extras.getBgName();
                BgImageRes bgImageRes = bgImageManager.getRes(name);
                if (TextUtils.equals(bgImageRes.getName(), "bg_blur")) {
                    mBgPosition = 2;
                } else {
                    mBgPosition = 1;
                    mBgColorName = name;
                }
                displayView.initBackground(bgImageRes);
                if (isTouch) {
                    displayView.setShadow(BottomBarView.ShadowSelected);
                } else {
                    displayView.setShadow(puzzle.getExtras().isShadow());
                    if (puzzle.getExtras().isShadow())
                        bottomBarView.setShadowImage(true);
                    else
                        bottomBarView.setShadowImage(false);
                }
            }
        } else {
            // A blurred background has been picked: the background is never replaced here, and
            // only the shadow follows the rule above.
            if (displayView == null || bottomBarView == null || displayView.getcurBackgroundRes() != null) {
                if (displayView != null && bottomBarView != null) {
                    if (isTouch) {
                        displayView.setShadow(BottomBarView.ShadowSelected);
                    } else {
                        displayView.setShadow(puzzle.getExtras().isShadow());
                        if (puzzle.getExtras().isShadow())
                            bottomBarView.setShadowImage(true);
                        else
                            bottomBarView.setShadowImage(false);
                    }
                }
                return;
            }
            if (extras == null || !extras.hasBackground()) {
                if (isTouch) {
                    displayView.setShadow(BottomBarView.ShadowSelected);
                } else {
                    displayView.setShadow(puzzle.getExtras().isShadow());
                    if (puzzle.getExtras().isShadow())
                        bottomBarView.setShadowImage(true);
                    else
                        bottomBarView.setShadowImage(false);
                }
            } else {
                if (isTouch) {
                    displayView.setShadow(BottomBarView.ShadowSelected);
                } else {
                    displayView.setShadow(puzzle.getExtras().isShadow());
                    if (puzzle.getExtras().isShadow())
                        bottomBarView.setShadowImage(true);
                    else
                        bottomBarView.setShadowImage(false);
                }
            }
        }

    }

    /**
     * Applies a new aspect setting and rebuilds the layout at puzzleNumber. 100 ms later the
     * selected lace border, unless its path is "none", is set again so it lands on the rebuilt
     * puzzle.
     */
    private void updateViewRatio(ScaleConfig scaleType, int puzzleNumber) {
        this.scaleType = scaleType;
        displayView.setScaleType(scaleType);
        eventManager.scaleType = scaleType.name();
        iniPuzzle(puzzleNumber);
        handler.postDelayed(() -> {
            LaceBorderRes selectLaceRes = displayView.getSelectLaceRes();
            if (selectLaceRes != null && !"none".equals(selectLaceRes.getBorderSvgPath())) {
                displayView.setLaceBorder(displayView.getSelectLaceRes());
            }
        }, 100L);
    }

    /**
     * Exit confirmation: Quit finishes with RESULT_CANCELED, and Cancel only dismisses the dialog.
     */
    protected void dialogCancel() {
        final GridExitDialog exitDialog = new GridExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        exitDialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                exitDialog.dismiss();
                finish();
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
     * Linear map of a percentage onto start..end; for example, percentage 40 with start 0 and end
     * 1 gives (1 − 0) × 40 / 100 + 0 = 0.4.
     */
    protected float range(final int percentage, final float start, final float end) { //filter percentage transformation
        return (end - start) * percentage / 100.0f + start;
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * Back handling closes the topmost open item, in this order: sticker panel, layout panel,
     * background panel, frame panel, single-picture bar, text editor. A panel holding a locked
     * pick cannot close, so the unlock prompt pulses instead. With nothing open, back toggles the
     * back menu bar if it is showing, and otherwise asks to quit. The method returns false in
     * every case.
     */
    @Override
    protected boolean onMyBackPressedHandle() {
        // Restores the toolbar that the text editor or the single-picture bar may have hidden.
        if (toorBar != null && toorBar.getVisibility() != View.VISIBLE)
            toorBar.setVisibility(View.VISIBLE);
        if (stickerLayout != null){
            if(stickerLayout.isCanClose()){
                removeStickerSelectLayout();
            }else{
                promptUnlockMaterialAnimToView(unlockMaterialView);
            }
        } else if (layoutView != null) {
            delLayoutView();
        } else if (bgImageNewView != null) {
            if(bgImageNewView.isCanClose()){
                delBglistBar();
            }else {
                promptUnlockMaterialAnimToView(unlockMaterialView);
            }
        } else if (frameBarView != null) {
            if(frameBarView.isCanClose()){
                delFrameBar();
            }else{
                promptUnlockMaterialAnimToView(unlockMaterialView);
            }
        } else if (singlePicBarView != null) {
            displayView.cancelSelectLayout();
            hideSinglePicBar();
        } else if (instaTextView != null) {
            // If the editor does not consume back, the quit dialog opens; if it does, only the
            // field is cleared and the editor handles its own removal.
            if (!instaTextView.backKey()) {
                dialogCancel();
            } else {
                instaTextView = null;
            }
        } else {
            // A showing back menu bar is removed by this call, because showBackMenuBar toggles it.
            if (backSuperiorMenuBar != null) {
                if (bgImageNewView != null) {
                    bgImageNewView.hideList();
                }
                showBackMenuBar();
            }else {
                dialogCancel();
            }
        }
        return false;
    }

    /**
     * Toggles the back menu bar: creates it and slides it up into the toolbar, or slides it down
     * and removes it. Its finish callback calls this method again, which closes it.
     */
    private void showBackMenuBar() {
        if (backSuperiorMenuBar == null) {
            backSuperiorMenuBar = new BackSuperiorMenuBar(this);
            backSuperiorMenuBar.setOnBackMenuBarListener(new BackSuperiorMenuBar.OnBackMenuBarListener() {
                @Override
                public void onClickFinish() {
                    if (bgImageNewView != null) {
                        bgImageNewView.hideList();
                    }
                    showBackMenuBar();
                }
            });
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            backSuperiorMenuBar.clearAnimation();
            backSuperiorMenuBar.startAnimation(animation);
            toorBar.addView(backSuperiorMenuBar);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            backSuperiorMenuBar.clearAnimation();
            backSuperiorMenuBar.startAnimation(animation);
            toorBar.removeView(backSuperiorMenuBar);
            backSuperiorMenuBar = null;
        }
    }

    /**
     * Stores the popup from the bar so a later FONT tap can dismiss it.
     */
    @Override
    public void onClick(BottomBarView.BottomBarBtns btns, BasePopupView basePopupView) {
        this.basePopupView = basePopupView;
    }

    /**
     * Dispatches bottom-bar taps; TEMPLATE, ADJUST, SCALE and ADD do nothing here.
     */
    @Override
    public void onClick(BottomBarView.BottomBarBtns btns) {
        switch (btns) {
            case TEMPLATE:
            case ADJUST:
                break;
            case BLUR://背景
                newClickBglistBar();
                break;
            case SCALE:
                break;
            case STICKER:
                addStickerSelectLayout();
                break;
            case FRAME:
                clickFrameBar();
                break;
            case FLITER:
                // Marks the filter as all-cells before opening the bar, so the slider applies the
                // strength to every cell.
                allFlag = true;
                onClickAllFliter();
                break;
            case FONT:
                if (basePopupView != null && basePopupView.isShow()) {
                    basePopupView.dismiss();
                    return;
                }
                // Fast repeat taps are ignored so only one text editor is added.
                if (!XClickUtil.isFastDoubleClick(-1)) {
                    clickWatermark();
                }
                break;
            case SHADOW:
                // Toggles the collage shadow, and sets isTouch so later rebuilds keep the user's
                // choice instead of the template's.
                displayView.setShadow(!displayView.isShadow());
                isTouch = true;
                eventManager.isShadowClickCollage = displayView.isShadow();
                eventManager.isShadowTouchCollage = true;
                break;
            case LAYOUT:
                addLayoutView();
                break;
            case ADD:
                break;
            case BORDER:
                // Border opens the layout panel directly on its lace-border tab.
                addLayoutView(true);
                break;
        }
    }

    @Override
    public void onLongClick(View view, BottomBarView.BottomBarBtns btns) {
        // Maps the long-pressed button to its label; buttons not listed, such as LAYOUT and
        // BORDER, give null.
        String buttonName;
        switch (btns) {
            case TEMPLATE:
                buttonName = "Template";
                break;
            case ADJUST:
                buttonName = "Adjust";
                break;
            case BLUR:
                buttonName = "Background";
                break;
            case STICKER:
                buttonName = "Sticker";
                break;
            case FLITER:
                buttonName = "Filter";
                break;
            case FONT:
                buttonName = "Font";
                break;
            case SHADOW:
                buttonName = "Shadow";
                break;
            default:
                buttonName = null;
                break;
        }
        showGuideDialog(view, buttonName);
    }

    /**
     * Opens the frame panel once; a second tap while it is open does nothing. The panel starts on
     * the frame currently shown on the collage.
     */
    private void clickFrameBar() {
        if (frameBarView == null) {
            frameBarView = new FrameBarView(this);
            if (displayView.getFrameImageViewRes() != null) {
                frameBarView.setSelectRes(displayView.getFrameImageViewRes());
            }
            frameBarView.setOnFrameBack(new FrameBarView.OnFrameBack() {
                @Override
                public void onBack() {
                    delFrameBar();
                }

                @Override
                public void onPromptClick() {
                    promptUnlockMaterialAnimToView(unlockMaterialView);
                }
            });
            frameBarView.setFrameOnItemClickListener(new FrameListAdapter.OnClickResListener() {
                @Override
                public void onClick(int position, WBRes res) {
                    // Picking a frame: VIP users get any prompt removed; for others, a locked
                    // frame shows the unlock prompt 205 dp above the bottom and an unlocked one
                    // clears it. The frame is applied in both cases, so locked frames can be
                    // previewed, while isCanClose on the panel blocks closing.
                    FrameImageRes frameImageRes = (FrameImageRes) res;
                    if (VipChecker.getInstance(activity).isVip()) {
                        delUnlockMaterialView();
                    } else {
                        if (frameImageRes.getBuyMaterial() != null && !frameImageRes.isCanUse()) {
                            int bottomMargin = DensityUtils.dpToPx(activity, 205);
                            addUnlockMaterialView(frameImageRes.getBuyMaterial().getBuyName(), bottomMargin);
                        } else {
                            delUnlockMaterialView();
                        }
                    }
                    displayView.setFrameImageViewRes(frameImageRes);
                    eventManager.borderNameCollage = res.getName();
                }
            });
            animView = frameBarView;
            // 底部菜单内容区
            FrameLayout frameLayout = bottom;
            // Kept invisible until the first animLayoutView tick has moved it to its start
            // position.
            animView.setVisibility(View.INVISIBLE);
            // A touch that reaches the bottom container itself closes the panel on release or
            // cancel; returning true consumes the whole gesture.
            frameLayout.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    delFrameBar();
                return true;
            });
            bottom.addView(frameBarView);
            animLayoutView(true, null);
        }
    }

    /**
     * Opens the background panel once. In single-edit mode it is built from the first photo;
     * otherwise it is built from the current puzzle. Either way it starts from the stored
     * selection state.
     */
    private void newClickBglistBar() {
        if (bgImageNewView == null) {
            if (isTemplateEdit) {
                bgImageNewView = new BgImageNewView(this, string_uris.get(0), uriList.get(0), mBgPosition, mBgChildPosition, mBgColorName);
            }else {
                bgImageNewView = new BgImageNewView(this, displayView.getPuzzle(), mBgPosition, mBgChildPosition, mBgColorName);
            }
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
            bgImageNewView.setClickBlurListener(new BgImageBlurListAdapter.ClickBlurListener() {
                @Override
                public void onClickItem(Uri uri, int position, int childPosition) {
                    displayView.setBlurBackground(uri);
                    mBgPosition = position;
                    mBgChildPosition = childPosition;
                    mBgColorName = "";
                    isChangeBlur = true;
                    isBgBlur = true;
                    delUnlockMaterialView();
                }

            });
            bgImageNewView.setLoadingListener(new CollageOperationView.CollageLoadingListener() {
                @Override
                public void startLoading() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void endLoading() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });


            bgImageNewView.setBgItemClickListener(new BgImageNewView.BgItemClickListener() {
                @Override
                public void onClickRes(BgImageRes res, int position, int childPosition) {
                    if (VipChecker.getInstance(CollageQuickApplication.context).isVip()) {
                        delUnlockMaterialView();
                    } else {
                        if (res.getBuyMaterial() != null && !res.isCanUse()) {
                            int bottomMargin = DensityUtils.dpToPx(activity, 205);
                            addUnlockMaterialView(res.getBuyMaterial().getBuyName(), bottomMargin);
                        } else {
                            delUnlockMaterialView();
                        }
                    }

                    displayView.setBackground(res);
                    mBgPosition = position;
                    mBgChildPosition = childPosition;
                    mBgColorName = "";
                    isBgBlur = false;
                }

                @Override
                public void onClickGallery() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, SIZE_PICK_IMAGE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            // Preselects the display's background in the list unless a blur is active.
            if (!isBgBlur) {
                bgImageNewView.setSelectRes(displayView.getBackgroundRes());
            }
            animView = bgImageNewView;
            // 底部菜单内容区
            FrameLayout frameLayout = bottom;
            animView.setVisibility(View.INVISIBLE);
            // While an unlock prompt is showing, touches on the container are swallowed and do not
            // close the panel.
            frameLayout.setOnTouchListener((view, event) -> {
                if (unlockMaterialView != null) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    delBglistBar();
                return true;
            });
            bottom.addView(bgImageNewView);
            animLayoutView(true, null);
        }
    }

    private void addLayoutView() {
        addLayoutView(false);
    }

    /**
     * Opens the layout panel once. isLace chooses whether it starts on the lace-border tab, which
     * is selected by clicking that tab's view.
     */
    private void addLayoutView(boolean isLace) {
        if (layoutView == null) {
            layoutView = new LayoutView(this, isFunnyTemplate, templateNumber, imageNumber, string_uris, displayView, isTemplateEdit);
            layoutView.setLayoutViewListener(new LayoutView.LayoutViewListener() {
                @Override
                public void onChangeTab() {
                }

                @Override
                public void onSelectALayout(int zoomTemplateNumber) {
                    iniPuzzle(zoomTemplateNumber);
                }

                @Override
                public void onSelectAScrap(int resNumber) {

                }

                @Override
                public void onSelectAMagazine(int magazineRes) {

                }
            });
            animView = layoutView;
            // 底部菜单内容区
            FrameLayout frameLayout = bottom;
            animView.setVisibility(View.INVISIBLE);
            frameLayout.setOnTouchListener((view, event) -> {
                if (unlockMaterialView != null) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    delLayoutView();
                return true;
            });
            bottom.addView(layoutView);
            // The panel's content takes the 184 dp its slide-in leaves (it was taller, its foot cut off).
            layoutView.setContentHeight(DensityUtils.dpToPx(this, 184));
            // The panel's own close control goes through the same animated removal as an outside
            // tap.
            layoutView.setListener(() -> delLayoutView());

            if (isLace) {
                layoutView.findViewById(R.id.rtl_lace_border).performClick();
            }
            animLayoutView(true, null);
        }
    }

    /**
     * Creates the bottom bar only when none exists; showSinglePicBar removes it and
     * hideSinglePicBar calls this again to restore it.
     */
    private void addBottomBarView() {
        if (bottomBarView == null) {
            bottomBarView = new BottomBarView(this, isTemplateEdit,false,false);
            bottomBarView.setBottomBarListener(this);
            toorBar.addView(bottomBarView);
        }

    }

    /**
     * Opens the sticker panel on the remembered page. The null check and the fast-tap check keep
     * more than one panel from being added.
     */
    private void addStickerSelectLayout() {

        if (stickerLayout != null || XClickUtil.isFastDoubleClick(-1)) {
            return;
        }
        stickerLayout = new NewStickerView(this, null, 0);
        setShowAnimToView(stickerLayout);
        bottom.addView(stickerLayout);
        stickerLayout.setPagerItem(stickerIndex);
        stickerLayout.OnStickerItemClickListener(new StickerSelectGridFragment.OnSelectItemListener() {
            @Override
            public void stickerItemClick(StickerItemRes item, int position, int index) {
                // Remembers the page of the tapped sticker so the next opening starts there.
                stickerIndex = position;
                addSticker(item);

                eventManager.collageStickers(item.getName());
            }

            @Override
            public void onSelectGroupNeedBuy(StickerGroupRes item) {
                // The purchase dialog opens only for a locked online group; it receives the
                // material name, icon URL and item count as arguments.
                if (item != null && item.getBuyMaterial() != null && item instanceof OnLineBannerRes) {
                    ShowBuyStickerDialog dialog = new ShowBuyStickerDialog();
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);
                    Bundle bundle = new Bundle();
                    bundle.putString("buy_matieral_type", item.getBuyMaterial().getBuyName());
                    bundle.putString("path", ((OnLineBannerRes) item).getIconUrl());
                    bundle.putInt("itemCount", ((OnLineBannerRes) item).getItemCount());
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "");
                    dialog.setOnClickListener(new ShowBuyStickerDialog.OnClickListener() {
                        @Override
                        public void onWatchAdClick() {
                            // Watching an ad goes through the same rewarded-ad flow as the unlock
                            // prompt.
                            dialog.dismiss();
                            showMaterialAd();
                        }

                        @Override
                        public void onOpenVipClick() {
                            Intent intent = new Intent(activity, RecommendProActivity.class);
                            startActivity(intent);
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
     * Places a sticker, or every item of a sticker set, around a point centred horizontally and
     * 100 px above the centre of the collage. Set items get screen-relative offsets; on a 1080 px
     * wide screen, a set of four lands at (0,0), (270,0), (0,180) and (270,180) from that point,
     * while in a set of three the third item is at (135,180). Items after the fourth stack on the
     * first.
     */
    private void addSticker(StickerItemRes res) {
        float stickerCanvasWidth = displayView.getWidth();
        float stickerCanvasHeight = displayView.getHeight();
        float stickerX = (stickerCanvasWidth / 2f);
        float stickerY = (stickerCanvasHeight / 2f) - 100f;
        if (res instanceof StickerSetRes) {
            StickerSetRes stickerSetRes = (StickerSetRes) res;
            List<StickerItemRes> stickerItemList = stickerSetRes.getItems();
            int size = stickerItemList.size();

            for (int index = 0; index < size; ++index) {
                float offX = xOffset(index, size);
                float offY = yOffset(index, size);
                addSticker(stickerItemList.get(index), stickerX + offX, stickerY + offY);
            }
        } else {
            // single item
            addSticker(res, stickerX, stickerY);
        }
        // Only the first sticker ever added, tracked by a saved flag, moves the remembered page on
        // by one.
        if (isFirst("addSticker")) {
            stickerIndex++;
        }
    }

    /**
     * Returns true the first time a key is seen and stores "1" under it in the "menu" group, so
     * the same key returns false ever after.
     */
    private boolean isFirst(String key) {
        if ("1".equals(UnlockChecker.getValue(this, "menu", key))) {
            return false;
        } else {
            addFirst(key);
            return true;
        }
    }

    private void addFirst(String key) {
        UnlockChecker.putValue(this, "menu", key, "1");
    }

    private void addSticker(StickerItemRes res, float x, float y) {
        displayView.addSticker(res, x, y);
    }

    /**
     * Clears the field first so back handling and repeat calls see no open panel. The hide
     * animation is attached and disposal waits for its end callback; the view is removed from the
     * container right away.
     */
    private void removeStickerSelectLayout() {
        if (stickerLayout != null) {
            NewStickerView stickerViewFinal = stickerLayout;
            stickerLayout = null;
            setHideAnimToView(stickerViewFinal, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    stickerViewFinal.dispose();
                    Log.i("MyData", " dispose ");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottom.removeView(stickerViewFinal);
        }
    }

    /**
     * Opens the text editor over the whole root on the next main-loop turn. The toolbar is hidden
     * and the collage surface made invisible while editing; the toolbar returns when editing
     * finishes.
     */
    public void clickWatermark() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                instaTextView = new InstaTextView(getApplicationContext());
                eventManager.isTouchTextCollage = true;
                instaTextView.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    @Override
                    public void startEditing() {

                    }

                    @Override
                    public void findshEditing() {
                        if (instaTextView != null) {
                            ShowTextStickerView showTextView = instaTextView.getShowTextView();
                            if (showTextView != null) {
                                if (showTextView.getStickerCount() > 0) {
                                    eventManager.isTextClickCollage = true;
                                }
                            }
                        }
                        rootLayout.removeView(instaTextView);
                        instaTextView = null;
                        toorBar.setVisibility(View.VISIBLE);
                    }
                });
                toorBar.setVisibility(View.GONE);
                rootLayout.addView(instaTextView);
                instaTextView.addText();
                instaTextView.getShowTextView().setStickerCanvasView(displayView.getSurfaceView());
                instaTextView.getShowTextView().setIsTouchResult(true);
                displayView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });


    }

    /**
     * Reopens an existing text sticker in the editor, called back from the collage view. Finishing
     * pushes the edited text back to the collage's watermark sticker.
     */
    @Override
    public void editTextSticker(TextDrawer textDrawer) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                instaTextView = new InstaTextView(getApplicationContext());
                instaTextView.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    @Override
                    public void startEditing() {

                    }

                    @Override
                    public void findshEditing() {
                        rootLayout.removeView(instaTextView);
                        //设置watermark数据
                        displayView.updateWatermarkSticker();
                        instaTextView = null;
                    }
                });
                rootLayout.addView(instaTextView);
                instaTextView.editText(textDrawer);
                instaTextView.getShowTextView().setStickerCanvasView(displayView.getSurfaceView());
                displayView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Horizontal offset for item index of a sticker set: a second column sits a quarter of the
     * screen width to the right. The third item is centred between the columns (an eighth) only
     * when the set has three or fewer items.
     */
    private int xOffset(int index, int size) {
        switch (index) {
            case 0:
                return 0;
            case 1:
                return (DensityUtils.getScreenWidth(this) / 4);
            case 2:
                if (size > 3)
                    return 0;
                else
                    return (DensityUtils.getScreenWidth(this) / 8);
            case 3:
                return (DensityUtils.getScreenWidth(this) / 4);
            default:
                return 0;
        }
    }

    /**
     * Vertical offset: items 2 and 3 form a second row one sixth of the screen width lower; all
     * others stay on the first row.
     */
    private int yOffset(int index, int size) {
        switch (index) {
            case 0:
            case 1:
                return 0;
            case 2:
                return (DensityUtils.getScreenWidth(this) / 6);
            case 3:
                return (DensityUtils.getScreenWidth(this) / 6);
            default:
                return 0;
        }
    }


    /**
     * Opens the all-cells filter bar once, with a 400-size sample of the first photo as its
     * preview image. The sample is recycled as soon as the bar's constructor returns.
     */
    private void onClickAllFliter() {
        if (filterView == null) {
            Bitmap bitmap = SampleBitmapCrop.CropItemImageStr(this, string_uris.get(0), 400);
            filterView = new FilterBarView(this, bitmap, true);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            filterView.setmListener(new TemplateCollageActivity.OnFilterAllListener());
            filterView.setFilterOnBack(() -> delAllFilter());
            animView = filterView;
            // 底部菜单内容区
            FrameLayout frameLayout = bottom;
            animView.setVisibility(View.INVISIBLE);
            // A touch on the bottom container outside the bar closes it on release or cancel.
            frameLayout.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    delAllFilter();
                return true;
            });
            bottom.addView(filterView);

            filterView.selectFilter(allSeletType);
            // Dragging only updates the stored value and its label; the filter is recomputed once,
            // when the drag stops, with the current allFlag.
            filterView.setOnProgressChangeListener(new TextThumbSeekBar.OnIndicatorSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {
                    filterProgress = progress;
                    if (filterView != null) {
                        filterView.setTextSeekBarProgress(progress, progressFloat);
                    }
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
            animLayoutView(true, null);
        }
    }

    /**
     * The animation is attached with setAnimation rather than started, so it runs when the view is
     * next drawn after being added.
     */
    private void setShowAnimToView(View view) {
        if (view != null) {
            Animation slideInFromBottom = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            view.clearAnimation();
            view.setAnimation(slideInFromBottom);
        }
    }

    private void setHideAnimToView(View view) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    /**
     * Same hide animation with a listener, which lets removeStickerSelectLayout dispose of the
     * panel when the animation ends.
     */
    private void setHideAnimToView(View view, Animation.AnimationListener animationListener) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            hideAnim.setAnimationListener(animationListener);
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    /**
     * Removes the filter and frame bars at once without the slide, disposing each and logging the
     * matching event.
     */
    private void hideAllBar() {
        if (filterView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            filterView.clearAnimation();
            filterView.setAnimation(hideAnim);
            bottom.removeView(filterView);
            filterView.dispose();
            filterView = null;
            eventManager.collageFilter();
        }
        if (frameBarView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            frameBarView.clearAnimation();
            frameBarView.setAnimation(hideAnim);
            bottom.removeView(frameBarView);
            frameBarView.dispose();
            frameBarView = null;
            eventManager.collageBorder();
        }
    }

    /**
     * Leaves single-picture mode: shows the toolbar, removes the single-picture bar and any
     * per-cell filter bar, deselects the cell, shows stickers again and restores the bottom bar.
     */
    private void hideSinglePicBar() {
        toorBar.setVisibility(View.VISIBLE);
        if (singlePicBarView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            singlePicBarView.clearAnimation();
            singlePicBarView.setAnimation(hideAnim);
            bottom.removeView(singlePicBarView);
            singlePicBarView = null;
        }
        if (filterView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            filterView.clearAnimation();
            filterView.setAnimation(hideAnim);
            bottom.removeView(filterView);
            filterView.dispose();
            filterView = null;
        }
        displayView.cancelSelectLayout();
        displayView.showStickerView();
        addBottomBarView();
    }

    /**
     * Enters single-picture mode for the selected cell, replacing the bottom bar. A bar already
     * showing (another cell picked) is swapped without replaying the slide-in, so isAnim is true
     * only when no bar existed. The swap button is removed when the layout has a single cell.
     */
    private void showSinglePicBar() {
        if(bottomBarView!= null){
            toorBar.removeView(bottomBarView);
            bottomBarView = null;
        }
        boolean isAnim = false;
        if (singlePicBarView != null) {
            bottom.removeView(singlePicBarView);
            isAnim = false;
            singlePicBarView = null;
        } else {
            isAnim = true;
        }

        singlePicBarView = new SinglePicBarView(this, false);
        singlePicBarView.setSinglePicListener(new SinglePicBarView.SinglePicListener() {
            @Override
            public void onClick(SinglePicBarView.SinglePicBtns btns) {
                // Any action except BREAK is logged as a change to the selected cell.
                if (btns != SinglePicBarView.SinglePicBtns.BREAK) {
                    eventManager.isSelectChange = true;
                }
                switch (btns) {
                    case BREAK:
                        displayView.cancelSelectLayout();
                        hideSinglePicBar();
                        break;
                    case REPLACE:
                        showSelectPhotoFragment();
                        break;
                    case FLIP:
                        displayView.flipVertical();
                        break;
                    case MIRROR:
                        displayView.flipHorizontal();
                        break;
                    case ROTATE:
                        displayView.rotationSelectLayout();
                        break;
                    case CIRCULAR:
                        displayView.changeShapeSelectLayout();
                        break;
                    case ZOOM_IN:
                        displayView.imageZoomIn();
                        break;
                    case ZOOM_OUT:
                        displayView.imageZoomOut();
                        break;
                    case TOP:
                        displayView.changMobile(CollageView.Direction.TOP);
                        break;
                    case BOTTOM:
                        displayView.changMobile(CollageView.Direction.BOTTOM);
                        break;
                    case LEFT:
                        displayView.changMobile(CollageView.Direction.LEFT);
                        break;
                    case RIGHT:
                        displayView.changMobile(CollageView.Direction.RIGHT);
                        break;
                    case SWAP:
                        displayView.startSwapImage();
                        break;
                }
            }
        });

        if (filterView != null) {
            bottom.removeView(filterView);
            filterView.dispose();
            filterView = null;
        }

        if (isAnim) {
            Animation slideInFromBottom = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            singlePicBarView.clearAnimation();
            singlePicBarView.setAnimation(slideInFromBottom);
        }
        bottom.addView(singlePicBarView);
        if (displayView.getPuzzle().getLayouts().size() == 1) {
            singlePicBarView.removeButton(R.id.btn_swap);
        }
        toorBar.setVisibility(View.INVISIBLE);
        // The cell's original image is decoded at sample size 300 on a worker thread. The filter
        // bar is built back on the UI thread, where the sample is recycled after construction and
        // the cell's current filter is selected.
        final ImageLayout imageLayout = displayView.getSelectedLayout().getSelectedImageLayout();
        if (imageLayout != null && imageLayout.getOriImageUri() != null) {
            final boolean finalIsAnim = isAnim;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap oriSBitmap = BitmapSampler.decodeSampledBitmap(activity, imageLayout.getOriImageUri(), 300);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterView = new FilterBarView(activity, oriSBitmap, true);
                            if (oriSBitmap != null && !oriSBitmap.isRecycled()) {
                                oriSBitmap.recycle();
                            }
                            filterView.setmListener(new TemplateCollageActivity.OnFilterListener());
                            if (finalIsAnim) {
                                Animation slideInFromBottom = AnimationUtils.loadAnimation(activity, R.anim.gallery_anim);
                                filterView.clearAnimation();
                                filterView.setAnimation(slideInFromBottom);
                            }
                            filterView.selectFilter(imageLayout.getGpuFilterType());
                        }
                    });
                }
            }).start();
        }
        // Stickers are hidden only on first entry; switching cells keeps the state.
        if (isAnim) {
            displayView.hideStickerView();
        }

    }

    /**
     * Slides animView between hidden and showing over 330 ms with a decelerating curve, while the
     * top bar moves up by its height and fades out, or the reverse. Example at density 3 with a
     * 1500 px bottom container: showing moves the panel's top margin from 1500 to 948 px. The
     * callback runs only after hiding.
     */
    private void animLayoutView(final boolean isSHow, final CallBack callBack) {
        if (animView == null)
            return;
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        final RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        int animTopFrom = bottom.getHeight();
        int animTopTo = bottom.getHeight() - DensityUtils.dpToPx(CollageQuickApplication.context,184);//我们需要让底部菜单最底部露出部分
        int topFrom = 0;
        int topTo = -topLayoutParams.height;
        float fromAlpha = 1;
        float toAlpha = 0;
        if (!isSHow) {
            animTopFrom = bottom.getHeight() - DensityUtils.dpToPx(CollageQuickApplication.context,184);
            animTopTo = bottom.getHeight();
            topFrom = -topLayoutParams.height;
            topTo = 0;
            fromAlpha = 0;
            toAlpha = 1;
        }
        // These animators are never started; each tick seeks all three to the elapsed time, so the
        // motion follows wall-clock time however late a tick runs.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(animTopFrom, animTopTo);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(330);
        final ValueAnimator topMarginAnimator = ValueAnimator.ofInt(topFrom, topTo);
        topMarginAnimator.setInterpolator(new DecelerateInterpolator());
        topMarginAnimator.setDuration(330);
        final ValueAnimator topAlphaAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        topAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        topAlphaAnimator.setDuration(330);
        final int finalAnimTopTo = animTopTo;
        // Each tick is posted to the main handler and re-posts itself until 330 ms have passed. If
        // animView becomes null, the chain stops without calling back.
        runInMainAndRepaint(new Runnable() {
            long startTime = -1;
            @Override
            public void run() {
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }
                long time = System.currentTimeMillis();
                if (animView != null) {
                    if (isSHow && animView.getVisibility() != View.VISIBLE) {
                        animView.setVisibility(View.VISIBLE);
                    }
                    // Elapsed time is capped at 330 so the last tick lands exactly on the end
                    // values.
                    long checkTime = Math.min(330, time - startTime);
                    valueAnimator.setCurrentPlayTime(checkTime);
                    topMarginAnimator.setCurrentPlayTime(checkTime);
                    topAlphaAnimator.setCurrentPlayTime(checkTime);
                    layoutParams.topMargin = (int) valueAnimator.getAnimatedValue();
                    topLayoutParams.topMargin = (int) topMarginAnimator.getAnimatedValue();
                    animView.setLayoutParams(layoutParams);
                    topView.setLayoutParams(topLayoutParams);
                    float alpha = (float) topAlphaAnimator.getAnimatedValue();
                    topView.setAlpha(alpha);
                    rootLayout.requestLayout();
                    if (checkTime < 330) { // 没结束继续
                        runInMainAndRepaint(this);
                    } else { // 结束
                        // Forces the final margin in case the last sampled value was off by
                        // rounding.
                        layoutParams.topMargin = finalAnimTopTo;
                        rootLayout.requestLayout();
                        if (!isSHow && callBack != null) {
                            callBack.onCallBack();
                        }
                    }
                }
            }
        });
    }

    /**
     * Detaches the outside-touch handler and clears the field at once, so back handling moves on.
     * The panel itself is removed 100 ms after the slide-out ends, and only then is animView
     * cleared.
     */
    private void delLayoutView() {
        if (layoutView != null) {
            bottom.setOnTouchListener(null);
            final View layoutViewFinal = layoutView;
            layoutView = null;
            animLayoutView(false, new CallBack() {
                @Override
                public void onCallBack() {
                    handler.postDelayed(() -> {
                        bottom.removeView(layoutViewFinal);
                        animView = null;
                    }, 100L);
                }
            });
        }
    }

    /**
     * Same teardown for the frame panel, which is also disposed and logged as a border event after
     * removal.
     */
    private void delFrameBar() {
        if (frameBarView != null) {
            bottom.setOnTouchListener(null);
            final FrameBarView frameBarViewFinal = frameBarView;
            frameBarView = null;
            animLayoutView(false, new CallBack() {
                @Override
                public void onCallBack() {
                    handler.postDelayed(() -> {
                        bottom.removeView(frameBarViewFinal);
                        frameBarViewFinal.dispose();
                        eventManager.collageBorder();
                        animView = null;
                    }, 100L);
                }
            });
        }
    }

    /**
     * Same teardown for the all-cells filter bar, disposed and logged as a filter event after
     * removal.
     */
    private void delAllFilter() {
        if (filterView != null) {
            bottom.setOnTouchListener(null);
            final FilterBarView filterViewFinal = filterView;
            filterView = null;
            animLayoutView(false, new CallBack() {
                @Override
                public void onCallBack() {
                    handler.postDelayed(() -> {
                        bottom.removeView(filterViewFinal);

                        filterViewFinal.dispose();
                        eventManager.collageFilter();
                        animView = null;
                    }, 100L);
                }
            });
        }
    }

    /**
     * Same teardown for the background panel, disposed after removal.
     */
    private void delBglistBar() {

        if (bgImageNewView != null) {
            bottom.setOnTouchListener(null);

            final BgImageNewView bgImageNewViewFinal = bgImageNewView;
            bgImageNewView = null;
            animLayoutView(false, new CallBack() {
                @Override
                public void onCallBack() {
                    handler.postDelayed(() -> {
                        bottom.removeView(bgImageNewViewFinal);
                        bgImageNewViewFinal.dispose();
                        animView = null;
                    }, 100L);
                }
            });
        }
    }

    /**
     * Runs the step on the main thread, then invalidates the root so each animation tick is
     * redrawn.
     */
    public void runInMainAndRepaint(final Runnable runnable) {
        handler.post(() -> {
            runnable.run();
            rootLayout.invalidate();
        });
    }

    /**
     * Shows the progress dialog and applies the last chosen filter type at the given strength,
     * starting from the first cell.
     */
    private void adjustAllFilter(final int progress, boolean allFlag) {
        showProcessDialog();
        final List<ImageLayout> imageLayoutList = displayView.getPuzzle().getLayouts();
        adjustAllFilter(progress, imageLayoutList, 0, allFlag, gpuFilterRes.getFilterType());
    }

    /**
     * Builds a filter group from the filters of the chosen type, each with its mix set from
     * progress, for example 60 to 0.6. The factory result must be a filter group for the cast to
     * hold. In all-cells mode, each cell is filtered from its pooled original bitmap, and the next
     * index is posted 4 ms after the callback; running past the end closes the dialog. Otherwise
     * only the selected cell is filtered, and its callback closes the dialog.
     */
    private void adjustAllFilter(final int progress, final List<ImageLayout> imageLayoutList, final int index, final boolean isAllFliter, final GPUFilterType filterType) {
        GPUImageFilterGroup typeFilterGroup = (GPUImageFilterGroup) GPUFilterFactory.createFilterForType(this, filterType);
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        List<GPUImageFilter> adjuster = typeFilterGroup.getFilters();
        for (GPUImageFilter adjust : adjuster) {
            adjust.setMix(range(progress, 0.0f, 1.0f));
            filterGroup.addFilter(adjust);
        }
        if (isAllFliter) {
            if (imageLayoutList == null || index >= imageLayoutList.size()) {
                dismissProcessDialog();
                return;
            }
            final ImageLayout layout = imageLayoutList.get(index);
            if (layout != null) {

                layout.getImageSize();
                Bitmap bitmap = BitmapPool.getSingleton().getBitmap(layout.getOriImagePath());
                GpuFilterHelper.applyFilter(bitmap, filterGroup, new FilterCallback() {
                    @Override
                    public void postFiltered(Bitmap bitmap) {
                        layout.updateImageBitmap(bitmap, layout.getDisplayMatrix(), 1.0f, 4.0f);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adjustAllFilter(progress, imageLayoutList, index + 1, isAllFliter, filterType);
                            }
                        }, 4);
                    }
                });
            }
        } else {
            final ImageLayout layout = displayView.getSelectedLayout().getSelectedImageLayout();
            if (layout != null) {
                layout.getImageSize();
                Bitmap bitmap = BitmapPool.getSingleton().getBitmap(layout.getOriImagePath());
                GpuFilterHelper.applyFilter(bitmap, filterGroup, new FilterCallback() {
                    @Override
                    public void postFiltered(Bitmap bitmap) {
                        layout.updateImageBitmap(bitmap, layout.getDisplayMatrix(), 1.0f, 4.0f);
                        dismissProcessDialog();
                    }
                });
            }
        }
    }

    /**
     * Applies a filter type at full strength cell by cell: each callback updates the bitmap,
     * records the type on the cell, and posts the next index 4 ms later. The dialog closes when
     * the index passes the end.
     */
    private void recursionFilter(final List<ImageLayout> imageLayoutList, final int index, final AsyncIconResource res) {
        if (imageLayoutList == null || index >= imageLayoutList.size()) {
            dismissProcessDialog();
            return;
        }
        final ImageLayout layout = imageLayoutList.get(index);
        if (layout == null) {
            return;
        }
        layout.getImageSize();
        Log.i("MyData", " layout " + layout.getOriImagePath());
        Bitmap bitmap = BitmapPool.getSingleton().getBitmap(layout.getOriImagePath());
        FilterCallback filterCallback = new FilterCallback() {
            @Override
            public void postFiltered(Bitmap bitmap) {
                layout.updateImageBitmap(bitmap, layout.getDisplayMatrix(), 1.0f, 4.0f);
                layout.setGpuFilterType(res.getFilterType());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recursionFilter(imageLayoutList, index + 1, res);
                    }
                }, 4);
            }
        };
        // Falls back to the cell's current bitmap when the pool has nothing for its original path.
        GpuFilterHelper.applyFilterByType(this, (bitmap == null) ? layout.getmBitmap() : bitmap,
                res.getFilterType(), filterCallback);
    }

    /**
     * Per-cell filter bar listener: filters the selected cell from its pooled original and records
     * the type on it.
     */
    protected class OnFilterListener implements FilterBarView.OnFilterBarViewListener {
        @Override
        public void resourceFilterChanged(WBRes res, String text, int position, int index) {
            gpuFilterRes = (AsyncIconResource) res;
            final AsyncIconResource tempRes = (AsyncIconResource) res;

            int oldPos = filterPos;
            filterPos = index;
            // A pick is skipped when it repeats the previous index, except index 0: tapping index
            // 3 twice runs once, while tapping 0 always runs.
            if (index == 0 || filterPos != oldPos) {
                showProcessDialog();
                final ImageLayout layout = displayView.getSelectedLayout().getSelectedImageLayout();
                if (layout != null) {
                    layout.getImageSize();

                    FilterCallback filterCallback = new FilterCallback() {
                        @Override
                        public void postFiltered(Bitmap bitmap) {
                            layout.updateImageBitmap(bitmap, layout.getDisplayMatrix(), 1.0f, 4.0f);
                            layout.setGpuFilterType(tempRes.getFilterType());
                            dismissProcessDialog();
                        }
                    };

                    Bitmap bitmap = BitmapPool.getSingleton().getBitmap(layout.getOriImagePath());

                    GpuFilterHelper.applyFilterByType(TemplateCollageActivity.this, bitmap, tempRes.getFilterType(), filterCallback);

                }
            }
        }

        @Override
        public void onFilterBarDisappear() {

        }
    }

    /**
     * All-cells listener: same repeat rule with allFilterPos, but it runs the cell chain through
     * recursionFilter and logs the filter name.
     */
    protected class OnFilterAllListener implements FilterBarView.OnFilterBarViewListener {
        @Override
        public void resourceFilterChanged(WBRes res, String text, int position, int index) {
            eventManager.filterNameCollage = res.getShowText();
            gpuFilterRes = (AsyncIconResource) res;
            final AsyncIconResource tempRes = (AsyncIconResource) res;

            int oldPos = allFilterPos;
            allFilterPos = index;
            if ((index == 0 || allFilterPos != oldPos) && displayView != null && displayView.getPuzzle() != null) {
                List<ImageLayout> imageLayoutList = displayView.getPuzzle().getLayouts();
                if (imageLayoutList != null) {
                    showProcessDialog();
                    recursionFilter(imageLayoutList, 0, tempRes);
                }
                // Remembers the type so a rebuilt all-cells bar reselects it.
                if (res instanceof AsyncIconResource) {
                    allSeletType = ((AsyncIconResource) res).getFilterType();
                }
            }
        }

        @Override
        public void onFilterBarDisappear() {

        }
    }

    /**
     * Releases views and listeners, destroys the banner and clears the shared bitmap pool. The
     * static shadow choice is reset so the next collage starts from template shadows.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (displayView != null) {
            displayView.onDestroy();
        }
        if (iconListAdapter != null) {
            iconListAdapter.onDestroy();
        }

        if (filterView != null) {
            filterView.dispose();
        }
        if (bgImageNewView != null)
            bgImageNewView.dispose();

        if (frameBarView != null) {
            frameBarView.dispose();
            frameBarView = null;
        }
        if (instaTextView != null)
            instaTextView.dispose();

        if(frameView != null){
            frameView.release();
            frameView = null;
        }

        BottomBarView.ShadowSelected = false;
        if (bannerAD != null) {
            bannerAD.destroy();
            bannerAD = null;
        }
        BitmapPool.getSingleton().clearBitmapList();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * Any CloseActivityEvent posted on the bus finishes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        finish();
    }

    @Override
    public void onSuccess(MediaItem mediaItem) {
    }

    public void onHasSelected(final String path, final Uri uri) {
        if (displayView != null && displayView.getSelectedLayout() != null && displayView.getSelectedLayout().getSelectedImageLayout() != null) {
            displayView.getSelectedLayout().getSelectedImageLayout();
        }
    }


    /**
     * Pauses the banner and saves the sticker history every time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAD != null) {
            bannerAD.pause();
        }
        StickerHistory.getInstance(this).save();

    }

    /**
     * If VIP status is present on return, for example after the pro screen, ads go away and the
     * sticker, frame and background panels close along with any unlock prompt. Otherwise the
     * banner resumes, or the ad container is hidden when there is none.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (VipChecker.getInstance(CollageQuickApplication.context).isVip()) {
            removeAllAd();
            removeStickerSelectLayout();
            delFrameBar();
            delBglistBar();
            delUnlockMaterialView();
        } else {
            if (bannerAD != null) {
                bannerAD.resume();
            } else if (nativeView != null) {
                nativeView.setVisibility(View.GONE);
            }
        }

        if (isCreate && string_uris != null) {
            isCreate = false;
            handler.postDelayed(() -> {
                View matView = matLayout;
                if (matView != null) {
                    matView.setVisibility(View.VISIBLE);
                }
            }, 100L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void removeAllAd() {
        if (bannerAD != null) {
            bannerAD.destroy();
        }
        if (nativeView != null) {
            nativeView.setVisibility(View.GONE);
        }

    }

    /**
     * Handles returns from other screens. 106 is the replace-photo request from
     * showSelectPhotoFragment. SIZE_PICK_IMAGE sets the picked image as a blurred background,
     * resets the stored selection and clears the list highlight. 100 appends photos, resets to
     * layout 0 for the new count and rebuilds. 101 turns a cached file path into a sticker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 106) {
            onHasSelected(data.getStringExtra("path"), (Uri) data.getParcelableExtra("uri"));
            return;
        } else if (data != null && requestCode == SIZE_PICK_IMAGE) {
            Uri uri = data.getData();

            // A pick without a URI shows a toast and changes nothing.
            if (uri == null || displayView == null) {
                Toast.makeText(CollageQuickApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                return;
            }
            displayView.setBlurBackground(uri);
            mBgChildPosition = 0;
            mBgColorName = "";
            mBgPosition = 0;

            // 如果选择了图片去掉之前选择的背景图片去掉选中状态
            if (bgImageNewView != null) {
                bgImageNewView.setUnSelectAllBg();
            }
        } else if (data != null && requestCode == 100) {
            ArrayList<String> addedUris = data.getStringArrayListExtra("uris");
            ArrayList<Uri> addedUriList = data.getParcelableArrayListExtra("uriList");
            if (addedUris != null && addedUriList != null && addedUris.size() > 0 && addedUriList.size() > 0) {
                uriList.addAll(addedUriList);
                string_uris.addAll(addedUris);
                templateNumber = 0;
                // The photo count is taken from uriList, so both lists must grow together for the
                // counts to match.
                imageNumber = uriList.size();
                showTemplates();
            }
        } else if (data != null && requestCode == 101) {
            String path = data.getStringExtra("path");
            StickerItemRes stickerItemRes = new StickerItemRes();
            stickerItemRes.setContext(TemplateCollageActivity.this);
            stickerItemRes.setName("addSticker");
            stickerItemRes.setIconFileName(path);
            stickerItemRes.setImageFileName(path);
            stickerItemRes.setIconType(WBRes.LocationType.CACHE);
            stickerItemRes.setImageType(WBRes.LocationType.CACHE);
            addSticker(stickerItemRes);

        }

    }

    /**
     * Opens the media screen in replace-photo mode; the result comes back under request code 106.
     */
    private void showSelectPhotoFragment() {
        Intent intent = new Intent(this, MediaManageActivity.class);

        intent.putExtra("start_activity_key", 106);

        intent.putExtra("gallery_type_key", MediaManageActivity.REPLACE_PHOTO_TEMPLE);

        startActivityForResult(intent, 106);

    }

    /**
     * Opens the share screen and logs that the collage screen closed.
     */
    private void toShareActivity() {
        Intent intent = new Intent(TemplateCollageActivity.this, ShareActivity.class);
        intent.putExtra("ActivityType", "TemplateCollageActivity");
        startActivityForResult(intent, 1001);
        eventManager.collageActivityClose();
    }

    /**
     * Keeps a single unlock prompt. The same material name leaves it as is, and a different name
     * replaces it with a new prompt. Unlock runs the rewarded ad, and the VIP button opens the pro
     * screen.
     */
    private void addUnlockMaterialView(String materialName, int buttonMargin) {
        if (unlockMaterialView == null) {
            unlockMaterialView = new UnlockMaterialView(this, materialName, buttonMargin);
            setShowUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.addView(unlockMaterialView);
            lastMaterialName = materialName;
            unlockMaterialView.setOnItemClickListener(new UnlockMaterialView.OnItemClickListener() {
                @Override
                public void onUnLockClick() {
                    showMaterialAd();
                }

                @Override
                public void onPenVipClick() {
                    Intent intent = new Intent(activity, RecommendProActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            if (TextUtils.equals(lastMaterialName, materialName)) {
                return;
            }
            delUnlockMaterialView();
            addUnlockMaterialView(materialName, buttonMargin);
        }
    }

    /**
     * Removes the prompt and clears the field, so back handling and outside touches work normally
     * again.
     */
    private void delUnlockMaterialView() {
        if (unlockMaterialView != null) {
            setUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.removeView(unlockMaterialView);
            unlockMaterialView = null;
        }
    }

    private void setUnlockMaterialAnimToView(View view) {
    }

    /**
     * On a watched reward, the prompt is removed and the open panel refreshes its locked items.
     * When showMaterialAd returns false, the same steps run at once.
     */
    private void showMaterialAd() {
        if (!AdManger.getInstance(getApplicationContext()).showMaterialAd(new RewardedHandler.WatchAdListener() {
            @Override
            public void watchAdSuccess() {
                delUnlockMaterialView();
                refreshVipRes();
            }
        })) {
            delUnlockMaterialView();
            refreshVipRes();
        }
    }

    /**
     * Refreshes only the first open panel in this order: background, sticker, frame.
     */
    private void refreshVipRes() {
        if (bgImageNewView != null) {
            bgImageNewView.refreshVipBg();
        } else if (stickerLayout != null) {
            stickerLayout.refreshVipStick();
        } else if (frameBarView != null) {
            frameBarView.refreshVipFrame();
        }

    }

    private void setShowUnlockMaterialAnimToView(View view) {
        if (view != null) {
            Animation slideInFromBottom = AnimationUtils.loadAnimation(this, R.anim.show_unlock_mateiral_anim);
            view.clearAnimation();
            view.setAnimation(slideInFromBottom);
        }
    }

    private void showGuideDialog(View view, String buttonName) {

    }

    /**
     * Pulses the view to 1.12 and then 0.94 of its size before returning to 1, on both axes over
     * 500 ms. Passing null, when no prompt is showing, does nothing.
     */
    private void promptUnlockMaterialAnimToView(View view) {
        if (view != null) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.12f, 0.94f, 1);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.12f, 0.94f, 1);
            view.clearAnimation();
            AnimatorSet set = new AnimatorSet();
            set.play(animatorX).with(animatorY);
            set.setDuration(500);
            set.start();
        }
    }
}
