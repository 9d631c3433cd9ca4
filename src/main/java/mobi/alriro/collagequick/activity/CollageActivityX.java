/*
 * Hosts a collage or video project (a MyProjectX with a MyLayoutMaterial) and opens editing panels
 * over its playback view: add-audio, audio cut, blend adjustment and effects. Each opener pauses
 * playback and returns early when there is no project. It then installs its panel in popLayout or
 * singleLayout and keeps that panel in a single field so it is not opened twice. Pop panels are
 * parked in animView, hidden, until animPopLayoutView shows them. A touch listener on popLayout
 * closes them when a touch is released. Edits send a project event and then call putSaveMementos,
 * while SaveMementos queues a SAVE_TO_DRAFT event on the project's draft task.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;
import com.lxj.xpopup.core.BasePopupView;

import mobi.alriro.collagequick.tracks.DisposeTack;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import drawing.DrawingManager;
import bitmap.BitmapSampler;
import mobi.alriro.collagequick.activity.loader.AIGridTemplateLoader;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;
import mobi.alriro.collagequick.activity.mer.StickerMgr;
import mobi.alriro.collagequick.album.VideoIconPool;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.materials.EffectMaterial;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.mementos.ui.UndoButton;
import mobi.alriro.collagequick.share.VideoExportDialog;
import mobi.alriro.collagequick.tracks.AudioPlayCutView;
import mobi.alriro.collagequick.tracks.MultipleView;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.utils.ImageSegmentHelper;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.utils.OnlineMaterialSearcher;
import mobi.alriro.collagequick.view.NewStickerView;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.frame.FrameView;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.widget.AddAudioView;
import mobi.alriro.collagequick.widget.AudioVolumeAdjustView;
import mobi.alriro.collagequick.widget.BackSuperiorMenuBar;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.collagequick.widget.BlendModelView;
import mobi.alriro.collagequick.widget.BlenderAdjustView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.DYLoadingView;
import mobi.alriro.collagequick.widget.EffectView;
import mobi.alriro.collagequick.widget.FilterBarView;
import mobi.alriro.collagequick.widget.FrameBarView;
import mobi.alriro.collagequick.widget.LayoutBorderView;
import mobi.alriro.collagequick.widget.LayoutTimeView;
import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.MultipleSelectView;
import mobi.alriro.collagequick.widget.RatioView;
import mobi.alriro.collagequick.widget.ShapeMosaicView;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.collagequick.widget.SpaceShapeView;
import mobi.alriro.collagequick.widget.SpaceStrokeView;
import mobi.alriro.collagequick.widget.StylizeView;
import mobi.alriro.collagequick.widget.TemplateView;
import mobi.alriro.collagequick.widget.UnlockMaterialView;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.collagequick.widget.TextThumbSeekBar;
import mobi.alriro.systextlib.RecordTextView;

import picker.ResultListener;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;
import mobi.alriro.ffplayerlib.player.AppContext;
import audio.AudioSource;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX.ProjectEvent;
import biz.renvania.ffplayerlibx.ProjectX.ProjectEventType;
import biz.renvania.ffplayerlibx.collage.BitmapSpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.AdjustFilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterialHelper;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import player.PlayMatrix;
import biz.renvania.sysadslib.lib.MaxAdManger;
import com.bumptech.glide.Glide;
import com.fentalix.giphy.utils.GifInstance;
import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.fentalix.onlinemusic.utils.MusicUse;
import com.google.gson.Gson;
import util.DensityUtil;
import util.DensityUtils;
import util.PreferenceUtil;
import com.lxj.xpopup.XPopup;
import mobi.alriro.collagequick.tracks.DisposeTack;
import com.lxj.xpopup.enums.PopupAnimation;
import factory.MediaItemFactory;
import filterres.AsyncIconResource;
import gl.ThreadRegistry;
import mobi.alriro.collagequick.utils.PreferencesUtil;
import imageloading.ImageLoader;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.AddCollageLoader;
import mobi.alriro.collagequick.activity.loader.BaseProjectLoader;
import mobi.alriro.collagequick.activity.loader.BaseTemplateLoader;
import mobi.alriro.collagequick.activity.loader.CacheLoader;
import mobi.alriro.collagequick.activity.loader.CollageLoader;
import mobi.alriro.collagequick.activity.loader.DraftLoader;
import mobi.alriro.collagequick.activity.loader.InputMultipleLoader;
import mobi.alriro.collagequick.activity.loader.ScrapTemplateLoader;
import mobi.alriro.collagequick.activity.loader.TemplateDraftLoader;
import mobi.alriro.collagequick.album.CollageItemInfo;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.application.VideoEditSwap;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.event.HomeShowAdEvent;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.MaterialTouchStatus;
import mobi.alriro.collagequick.materials.MyColorBorderDraw;
import mobi.alriro.collagequick.materials.VideoTextureMaterial;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.ProjectDraftXManager;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.resource.BgIconManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BlurImageRes;
import mobi.alriro.collagequick.resource.CurrentPuzzleResHolder;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.collagequick.resource.PosterConverter;
import mobi.alriro.collagequick.resource.PuzzleDownloader;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.view.DraftBuilderUploadDialog;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.view.materialtouch.LayoutPanel;
import mobi.alriro.collagequick.view.materialtouch.MaterialOperate;
import mobi.alriro.collagequick.view.materialtouch.MosaicPanel;
import mobi.alriro.collagequick.view.materialtouch.MyMaterialChooser;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.PanelPostMovedListener;
import mobi.alriro.collagequick.view.materialtouch.SwapPanel;
import mobi.alriro.collagequick.widget.DownloadProgress;
import mobi.alriro.collagequick.widget.MagazineView;
import mobi.alriro.collagequick.widget.MultiEditPopup;
import mobi.alriro.collagequick.widget.ScratchBarView;
import mobi.alriro.collagequick.widget.ShowDelWatermarkDialog;
import mobi.alriro.collagequick.widget.adapters.FrameListAdapter;
import mobi.alriro.collagequick.album.MediaItemInfo;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.sysevent.FeatureEventFlags;
import mobi.alriro.systextlib.fragment.TextColorEditFragment;
import mobi.alriro.systextlib.src.TextColorManager2;
import mobi.alriro.systextlib.src.TextColorManager;
import mobi.alriro.systextlib.src.TextFontManager;
import mobi.alriro.systextlib.src.TextTextureManager;
import sticker.StickerItemRes;
import vip.VipManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import mobi.alriro.lib.collage.utils.ScaleConfig;
import app.material.PipMaterial;
import vn.tungdx.mediapicker.MediaItem;
import app.material.BgMaterial;

/**
 * Besides acting as the activity, it serves as the playback controller, the back-stack listener,
 * the bottom bar listener and the sticker-adding target, so those callbacks all land on this
 * instance's fields.
 */
public class CollageActivityX extends ActivityX implements ResultListener, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {

    public static final String MULTI_START_DOT_KEY = "multi_start_dot_key";
    public static final int PROJECT_FROM_DRAFT = 4;
    public static final int PROJECT_FROM_NEW = 5;
    private static final int POP_MIN_PLAY_VIEW_DP = 160;
    private static final int LAYOUT_POP_BASE_DP = 215;
    private static final int LAYOUT_POP_MAGAZINE_EXTRA_DP = 300;
    /**
     * 调取相册 参数
     */
    public static final int GALLERY_BG_IMAGE = 6;
    public static final int GALLERY_BG_VIDEO = 7;
    public static final int GALLERY_SPACE_BORDER_TEXTURE = 8;
    public static final int GALLERY_SPACE_BITMAP_DECORATE = 9;
    public static final int REQUEST_SVG_FILE_CHOOSER = 0x100;
    public static final String STICKER_DRAWING_FILE_NAME = "sticker_drawing_";
    public static int STICKER_RESULT = 0x1;
    /**
     * These two flags are static, so they are shared by every instance of this activity in the
     * process rather than belonging to one screen.
     */
    public static boolean isProjectXDestroying;
    public static boolean playSurfaceRun;
    protected int projectType = PROJECT_FROM_NEW;
    MyProjectX projectX;
    MyLayoutMaterial layoutMaterial;
    RelativeLayout rootLayout;
    ShapeMosaicView shapeMosaicView;
    private boolean runLoadStarted;
    private RatioView ratioView;
    private SpaceShapeView shapeView;
    private BgImageNewView bgImageNewView;
    private StylizeView stylizeView;
    private EventManager eventManager;
    //时间格式
    private SimpleDateFormat formatter1;
    private SimpleDateFormat formatter2;
    SimpleDateFormat formatter3;
    SimpleDateFormat nowFormatter;
    private DrawingManager drawingManager;
    ArrayList<BaseMaterial> inputMaterials;
    String inputTemplatePath;
    View topView;
    MultipleSelectView multipleSelectView;
    //播放
    View playViewLayout;
    LayoutView layoutView;
    RecordTextView recordTextView;
    private ImageView playImage;
    TextView playTimeText;
    RelativeLayout toorBar;
    boolean isStrokeViewTexturePick;
    EffectView effectView;
    /**
     * Declared volatile so a write from one thread is seen by reads on another without extra
     * locking.
     */
    private volatile boolean applyingMagazinePoster;
    VideoPlayViewX playView;
    private FrameLayout singleLayout;
    /**
     * An atomic counter starting at 0, so it can be updated from several threads without losing
     * increments.
     */
    private final AtomicInteger magazineApplySerial = new AtomicInteger(0);
    private DYLoadingView loadingPlay;
    DisposeTack disposeTack;
    private FrameLayout fl_unlock;
    private BottomBarView bottomBarView;
    private UndoButton undoButton;
    private boolean isHeightAnimPlaying;
    private LayoutBorderView borderView;
    private SpaceStrokeView strokeView;
    private OnlineMaterialSearcher onlineSearcher;
    private boolean isStopPlayer;
    private ImageView loading;
    private TemplateView templateView;
    private LayoutTimeView layoutTimeView;
    private NewStickerView stickerLayout;
    LayoutTemplateLoader templateLoader;
    private boolean isFunnyTemplate;
    private VideoExportDialog videoExportDialog;
    private FrameView frameView;
    private BlendModelView opacityView;
    private View playButton;
    private boolean isSegmenting;
    MagazineTemplateLoader magazineLoader;
    ScratchTemplateLoader scratchLoader;
    LayoutTemplateLoader scrapLoader;
    StylizeTemplateLoader stylizeLoader;
    private AIGridTemplateLoader aiGridLoader;
    private DraftPosterTemplateLoader draftPosterLoader;
    private BlenderAdjustView blenderAdjustView;
    Toast layoutMoveToast;
    private FrameLayout popLayout;
    private SinglePicBarView singlePicBarView;
    private BasePopupView basePopupView;
    CollageUse collageUse = new CollageUse();
    private FrameBarView frameBarView;
    private AudioVolumeAdjustView volumeView;
    private AddAudioView addAudioView;
    private DisposeTack resultTack;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the activity;
     * addEffectView uses it to bring thumbnail work run through disposeTack back to this thread
     * before building views.
     */
    Handler handler = new Handler();
    AudioPlayCutView audioCutView;
    private SpacePanel strokeSpacePanel;
    private SpaceMaterial strokeSpaceMaterial;
    private FilterBarView filterView;
    MultipleView multipleView;
    LayoutTemplateLoader baseLoader;
    private boolean templateMode;
    private ImageSegmentHelper segmentHelper;
    private StickerMgr stickerMgr;
    /**
     * Holds the pop panel currently in popLayout; addEffectView will not open while it is
     * non-null.
     */
    View animView;
    private boolean isShowADing;
    private boolean isShowActivity;
    private BackSuperiorMenuBar backSuperiorMenuBar;
    private Intent intent;
    private boolean multipleEditMode;
    private int multipleSelectBarHeight;
    private long saveDraftTime;
    int stickerIndex;
    private UnlockMaterialView unlockMaterialView;
    /**
     * Indexed by the position findUriFromSpace returns; addEffectView gives up when that position
     * is not below this list's size.
     */
    ArrayList<String> string_uris = new ArrayList<>();
    int popAnimSerial = 0;
    private int popShowHideRunning = 0;
    private int pendingPopUpHeight = -1;
    private int layoutPopUpHeight = 0;
    private String lastMaterialName = "WATCH_AD";
    private Rect templateShowRect = new Rect();
    private boolean playViewInitialized = false;
    /**
     * Keyed by int, each entry pairs a template loader with a project memento.
     */
    private final SparseArray<UndoLoaderState> undoLoaderStates = new SparseArray<>();

    /**
     * Immutable pair: both fields are final and set only by the constructor, so an entry cannot be
     * changed after it is stored.
     */
    private static final class UndoLoaderState {
        final LayoutTemplateLoader loader;
        final ProjectXMeo draftBase;

        UndoLoaderState(LayoutTemplateLoader loader, ProjectXMeo draftBase) {
            this.loader = loader;
            this.draftBase = draftBase;
        }
    }

    public SaveMementos saveMementos;

    /**
     * Runnable that requests a draft save: it queues work on the project's draft task instead of
     * saving inline.
     */
    public class SaveMementos implements Runnable {
        @Override
        public void run() {
            // Checked now and again inside the queued job, because the job may run after projectX
            // has been cleared.
            if (projectX == null) {
                return;
            }
            // The lambda goes through outerActivity() so it reads the projectX field at the time
            // the job runs, not the reference seen when it was queued.
            projectX.getDraftTack().enqueue(() -> {
                if (outerActivity().projectX == null) {
                    return;
                }
                outerActivity().projectX.notifyProjectEvent(ProjectX.ProjectEventType.SAVE_TO_DRAFT);
            });
        }

        private CollageActivityX outerActivity() {
            return CollageActivityX.this;
        }
    }

    /**
     * 添加音频剪切页面
     */
    private void addAudioCutView() {
        // Playback is paused even when the method then returns because there is no project or the
        // cut view is already open.
        pause();
        if (projectX == null) return;
        // Only one cut view at a time; calling again while it is shown does nothing.
        if (audioCutView != null) return;
        audioCutView = new AudioPlayCutView(CollageQuickApplication.context);
        // The cut view is seeded with the current play position, so it opens at the point the user
        // was watching.
        PlayTime currentPosition = playView.getPlayTime();

        audioCutView.iniMultiple(projectX, currentPosition);

        // The cut view's buttons are routed to this activity's own back, play, pause and seek
        // methods, so playback stays controlled here.
        audioCutView.setClickPlayListener(new AudioPlayCutView.PlayCutListener() {
            @Override
            public void onBack() {
                delCutView();
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pausePlay();
            }

            @Override
            public void seekToStart() {
                playView.seekPlayTime(0, true);
            }
        });
        //加入动画
        setFadeShowAnimToView(audioCutView);
        popLayout.addView(audioCutView);
    }

    /**
     * 添加音频页面
     */
    private void addAudioView(){
        // Unlike the other openers, this returns before pausing, so with no player or project
        // playback is left untouched.
        if (playView == null || projectX == null) {
            return;
        }
        // 如果已经存在添加音乐效果，先删除
        if (addAudioView != null) {
            delAddAudioView();
        }

        pause();

        addAudioView = new AddAudioView(this);
        addAudioView.initData(this,projectX);
        addAudioView.setOnAddAudioListener(new AddAudioView.OnAddAudioListener() {
            @Override
            public void back() {
                delAddAudioView();
            }

            @Override
            public void clickEdit() {
                addAudioCutView();
            }
        });

        // Kept invisible until animPopLayoutView(true, …) brings it in with the pop-up height.
        animView = addAudioView;
        animView.setVisibility(View.INVISIBLE);
        // The listener returns true, so popLayout consumes every touch that reaches it. On release
        // or cancel it closes both the cut view and the add-audio panel, since the cut view is
        // only opened from this panel.
        popLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                delCutView();
                delAddAudioView();
            }
            return true;
        });
        popLayout.addView(addAudioView);
        // Pop-up height of 184 dp converted to pixels.
        animPopLayoutView(true, null, dip2px(184));
    }

    /**
     * 添加混合调节面板
     */
    private void addBlenderView() {
        pause();
        // Copied to a local so the null check and the setProjectX call below use the same
        // reference.
        MyProjectX projectX = this.projectX;
        if (projectX == null) {
            return;
        }
        // An existing blend panel is removed from singleLayout and replaced, so at most one stays
        // attached.
        if (blenderAdjustView != null) {
            singleLayout.removeView(blenderAdjustView);
            blenderAdjustView = null;
        }
        blenderAdjustView = new BlenderAdjustView(CollageQuickApplication.context);
        // delBlenderView is handed over as the panel's close callback.
        blenderAdjustView.setProjectX(projectX, this::delBlenderView);
        singleLayout.addView(blenderAdjustView);
        // The blend panel goes into singleLayout rather than popLayout, and the bottom bar is
        // hidden while it is shown.
        hideBottomBarView();
    }

    /**
     * 添加特效
     */
    private void addEffectView(final SpaceMaterial spaceMaterial) {
        pause();
        final MyProjectX projectX = this.projectX;
        if (projectX == null) {
            return;
        }
        // Refuses to open while another pop panel occupies animView or while an effect panel is
        // already open.
        if (animView != null) {
            return;
        }
        if (effectView != null) {
            return;
        }
        // Progress listener for the effect strength; it is attached only once a filter is selected
        // or the panel is set up.
        final TextThumbSeekBar.OnIndicatorSeekBarChangeListener seekBarChange = new TextThumbSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, float offset) {
                if (effectView == null) {
                    return;
                }
                effectView.setTextSeekBarProgress(progress, offset);
                if (spaceMaterial == null) {
                    // Whole-project case: the project's progress is stored, then the adjust time
                    // is pushed to the effect materials under each child of layoutMaterial. For
                    // example, with 3 children and progress 400, all three get adjust time 400.
                    projectX.setEffectProgress(progress);
                    for (int j = 0; j < layoutMaterial.getChildSize(); j++) {
                        adjustPlayTime(layoutMaterial.getChild(j), progress);
                    }
                } else {
                    if (spaceMaterial instanceof MySpaceMaterial) {
                        ((MySpaceMaterial) spaceMaterial).setEffectProgress(progress);
                    }
                    adjustPlayTime(spaceMaterial, progress);
                }

                // The change event is tagged "cancel_save_to_draft" because this fires on every
                // drag step; putSaveMementos is then called for the snapshot.
                projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                putSaveMementos();
            }

            // 同步子素材中特效素材的调节时间
            private void adjustPlayTime(BaseMaterial baseMaterial, long adjustTime) {
                for (int j = 0; j < baseMaterial.getMaterialSize(); j++) {
                    BaseMaterial child = baseMaterial.getMaterial(j);
                    if (child instanceof EffectMaterial) {
                        ((EffectMaterial) child).setAdjustPlayTime(adjustTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (filterView != null) {
                    filterView.showTextSeekBarProgress();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, putSaveMementos is called once more, covering the final
                // position.
                if (filterView != null) {
                    filterView.hideTextSeekBarProgress();
                }
                putSaveMementos();
            }
        };
        // The effect bar's listener is the split-out EffectFilterListener: it stores the picked
        // effect on the project or the space and applies it through the template loader.
        EffectView.OnFilterBarViewListener listener = new EffectFilterListener(this, spaceMaterial, projectX, seekBarChange);

        VideoIconPool iconPool = VideoIconPool.getSingleton();
        // The preview thumbnail is loaded through disposeTack, and the view is built on the
        // handler's thread.
        disposeTack.execute(() -> {
            int selectUriPos = findUriFromSpace(spaceMaterial);
            if (selectUriPos >= string_uris.size()) {
                return;
            }
            Bitmap bitmap = null;
            // A reported bitmap width of 0 or less marks the source as something other than a
            // decodable image, so a video frame thumbnail is used; otherwise the image is loaded
            // at size 400.
            if (ImgUtils.getBitmapWidth(string_uris.get(selectUriPos)) <= 0) {
                bitmap = iconPool.getVideoThumbnail(string_uris.get(selectUriPos), 1);
            } else {
                bitmap = BitmapSampler.loadSampledBitmap(CollageQuickApplication.context, string_uris.get(selectUriPos), 400);
            }
            Bitmap finalBitmap = bitmap;
            handler.post(() -> {
                EffectView view = new EffectView(CollageActivityX.this, finalBitmap, true);

                view.setNextSelectPart(spaceMaterial);
                view.setFilterOnBack(() -> delEffectView());
                animView = view;
                animView.setVisibility(View.INVISIBLE);
                popLayout.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        delFilterView();
                    }
                    return true;
                });
                view.setmListener(listener);
                popLayout.addView(view);

                // Starts from the project-wide effect and progress. If the space is a
                // MySpaceMaterial with its own non-null effect type, that type and its progress
                // take over.
                GPUFilterType effectType = projectX.getEffectSelectedType();
                int progress = projectX.getEffectProgress();
                if (spaceMaterial instanceof MySpaceMaterial) {
                    GPUFilterType spaceEffectType = ((MySpaceMaterial) spaceMaterial).getEffectType();
                    if (spaceEffectType != null) {
                        progress = ((MySpaceMaterial) spaceMaterial).getEffectProgress();
                        effectType = spaceEffectType;
                    }
                }
                view.selectFilter(effectType);
                view.setSeekBarProgress(progress);
                // The strength bar is shown only when strength is below 1000. For example,
                // progress 600 shows the bar, while 1000 leaves it hidden until a filter is picked
                // (selectFilter calls showSeekBar).
                if (progress < 1000) {
                    view.showSeekBar();
                }
                // The progress listener is attached 100 ms after the initial selectFilter and
                // setSeekBarProgress calls above.
                handler.postDelayed(() -> view.setOnProgressChangeListener(seekBarChange), 100);

                // The panel is animated in with the same 184 dp height as the add-audio panel.
                animPopLayoutView(true, null, dip2px(184));
                // effectView is assigned only here, after the panel is fully set up and added.
                effectView = view;
            });
        });
    }


    /*
     * Opens the editing panels of a collage editor and applies what they change to the shared project,
     * layout material and play view. Most add methods pause playback, return early if their panel
     * field is already set, add the new view invisible to popLayout, record it in animView and slide
     * it in with animPopLayoutView at a fixed height. Slow work such as loading bitmaps or changing
     * the ratio runs on disposeTack, and results come back to the UI through handler. Filter edits
     * notify the project with a MATERIAL_CHANGE event and then call putSaveMementos, so each finished
     * change is recorded once.
     */

    private void addShapeMosaicView(final boolean isVideo, MosaicPanel mosaicPanel) {
        pause();
        // Only one mosaic panel may exist; a second call while it is open does nothing.
        if (shapeMosaicView == null) {
            final ShapeMosaicView aMosaic = new ShapeMosaicView(CollageActivityX.this, projectX, disposeTack);
            // The back listener removes the panel, and the update listener selects the edited
            // material in the play view.
            aMosaic.setBackListener(v -> {
                delShapeMosaicView();
            }).setUpdateListener(material -> {
                playView.selectMaterial(material);
            }).setPlayView(playView).setRootLayout(rootLayout)
                    .setPlayViewLayout(playViewLayout).setCollageActivityX(CollageActivityX.this)
                    .setShapeMosaicListener(new ShapeMosaicView.ShapeMosaicListener() {
                        @Override
                        public void onInitializationComplete() {
                            // An existing mosaic panel can only be loaded after the view reports
                            // that its own setup is done, so it is passed in here and not right
                            // after construction.
                            if (mosaicPanel != null) {
                                aMosaic.iniMosaicPanel(mosaicPanel);
                            }
                        }
                    });
            animView = aMosaic;
            aMosaic.setVisibility(View.INVISIBLE);
            popLayout.addView(aMosaic);
            shapeMosaicView = aMosaic;

            // Starting a new mosaic turns off touch on the play view and clears the selection, so
            // taps go to the mosaic panel and not to materials.
            if (mosaicPanel == null) {
                playView.setTouchEnable(false);
                unSelectMaterial();
            }

            animPopLayoutView(true, new CallBack() {
                @Override
                public void onCallBack() {
                }
            }, dip2px(330));
        }
    }

    private void addLayoutView() {
        pause();
        // The field is copied once so that the listeners below keep working on the project that
        // was current when the panel opened.
        MyProjectX tmpProjectX = projectX;
        if (tmpProjectX == null) return;
        if (layoutView != null) return;

        layoutView = new LayoutView(this, tmpProjectX, layoutMaterial,
                isFunnyTemplate, tmpProjectX.getTemplateNumber(), tmpProjectX.getImageNumber(), string_uris, disposeTack);
        // Picks in the panel go through the split-out TemplateLayoutListener, written for this
        // panel's listener (layout, scrap, magazine and poster picks, tab and page changes).
        layoutView.setLayoutViewListener(new TemplateLayoutListener(this, tmpProjectX));
        layoutView.setListener(CollageActivityX.this::delLayoutView);
        animView = layoutView;
        layoutView.setVisibility(View.INVISIBLE);
        popLayout.addView(layoutView);
        // The first height depends on whether the panel opens on a magazine page; it is set on the
        // content before the slide-in animation uses it.
        layoutPopUpHeight = clampPopUpHeight(getLayoutPopUpHeight(layoutView.isMagazinePageShowing()));
        pendingPopUpHeight = -1;
        layoutView.setContentHeight(layoutPopUpHeight);
        animPopLayoutView(true, null, layoutPopUpHeight);
        // When both loader fields point to the same object, the touch mode and the pinch hint
        // below are skipped.
        if (templateLoader == magazineLoader) {
            return;
        }
        // SCRAP mode is kept; any other mode switches to LAYOUT so that gestures move the layout.
        if (tmpProjectX.getTouchMode() != MyProjectX.TouchMode.SCRAP) {
            tmpProjectX.setTouchMode(MyProjectX.TouchMode.LAYOUT);
        }
        if (tmpProjectX.isFreedomLayout()) return;
        // After 300 ms the whole layout is selected and a hint toast is shown; the layoutView
        // check drops the hint if the panel was closed during the delay.
        handler.postDelayed(() -> {
            if (layoutView == null) return;

            playView.selectMaterial(layoutMaterial);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.view_pinch_zoom_toast, null);
            CollageQuickApplication.setBoldFont((TextView) view.findViewById(R.id.text_view));
            Toast toast = new Toast(CollageActivityX.this);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    DensityUtil.dpToPx(CollageQuickApplication.context, 70.0F));
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            // On Android 11 and newer the selection is cleared when the toast hides; older
            // versions clear it after a fixed 1500 ms because toast callbacks are not available
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                toast.addCallback(new Toast.Callback() {
                    @Override
                    public void onToastShown() {
                        super.onToastShown();
                    }

                    @Override
                    public void onToastHidden() {
                        super.onToastHidden();
                        // The panel may already be closed when the toast hides, so the selection
                        // is left as it is.
                        if (layoutView == null) {
                            return;
                        }
                        playView.unSelectMaterial();
                    }
                });
            } else {
                handler.postDelayed(() -> {
                    if (layoutView == null) {
                        return;
                    }
                    playView.unSelectMaterial();
                }, 1500);
            }
            toast.show();
            layoutMoveToast = toast;
        }, 300);
    }

    private void addFirst(String code) {
        // Logs a "menu" event with the item name and the value "1".
        PreferenceUtil.logEvent(this, "menu", code, "1");
    }

    private void addStickerSelectLayout() {
        pause();
        if (stickerLayout == null) {
            // Fast repeated taps are ignored, so a double tap cannot add two sticker panels.
            if (XClickUtil.isFastDoubleClick(-1)) return;

            stickerLayout = new NewStickerView(this, disposeTack);
            stickerLayout.setPagerItem(stickerIndex);
            setShowAnimToView(stickerLayout);
            popLayout.addView(stickerLayout);
            // Taps in the sticker grid go through the split-out StickerSelectListener: a pick is
            // added through addSticker, close removes the panel, a locked group asks to buy.
            stickerLayout.OnStickerItemClickListener(new StickerSelectListener(this));
        }
    }

    private void addLayoutBorderView() {
        addLayoutBorderView(false);
    }

    private void addLayoutTimeView() {
        pause();
        MyProjectX tmpProjectX = projectX;
        if (tmpProjectX == null) return;
        // Unlike the other panels, this one is always rebuilt: an old instance is removed first so
        // only one is ever attached to singleLayout.
        if (layoutTimeView != null) {
            singleLayout.removeView(layoutTimeView);
            layoutTimeView = null;
        }
        layoutTimeView = new LayoutTimeView(CollageQuickApplication.context);
        layoutTimeView.setProjectX(tmpProjectX, disposeTack, new LayoutTimeView.LayoutTimeListener() {
            @Override
            public void onBack() {
                delLayoutTimeView();
            }

            @Override
            public void seekToStart() {
                // Seeks to 300 ms rather than 0 when the template has a duration and the project
                // is longer than 300 ms; for a 5000 ms project playback starts at 300.
                long startTime = 0L;
                if (layoutMaterial != null &&
                        layoutMaterial.getTemplate().getDuration() != 0 &&
                        tmpProjectX.getDuration() > 300L) {
                    startTime = 300L;
                }
                playView.seekPlayTime(startTime, true);
                putSaveMementos();
            }
        });
        setShowAnimToView(layoutTimeView);
        singleLayout.addView(layoutTimeView);
        // The time panel sits in singleLayout instead of popLayout, so the bottom bar is hidden
        // rather than covered.
        hideBottomBarView();
    }

    private void addOpacityView(PipMaterial stickerMaterial) {
        pause();
        // No sticker means there is nothing to blend, so no panel is opened.
        if (stickerMaterial == null) return;
        if (opacityView != null) return;

        opacityView = new BlendModelView(this);
        setShowAnimToView(opacityView);
        // The panel is given the current play time along with the sticker, so it starts from the
        // frame being shown.
        opacityView.setData(projectX, stickerMaterial, playView.getPlayTime());
        opacityView.setListener(CollageActivityX.this::delOpacityView);
        FrameLayout opacityLayout = findViewById(R.id.opacity_layout);
        opacityLayout.addView(opacityView);
        // Touch on the play view stays off while the opacity panel is open, so the sticker cannot
        // be moved during blending.
        playView.setTouchEnable(false);
    }

    private void addRatioView() {
        pause();
        MyProjectX tmpProjectX = projectX;
        if (tmpProjectX == null) return;
        if (ratioView != null) return;

        // Scratch mode is found by comparing loader references, not by a flag.
        boolean isScratch = templateLoader == scratchLoader;
        ratioView = new RatioView(this, tmpProjectX, layoutMaterial, isFunnyTemplate, isScratch);
        ratioView.setListener(CollageActivityX.this::delRatioView);
        ratioView.setOnItemRatioListener(scaleType -> {
            // Ratio changes run on the background executor, not on the UI thread.
            disposeTack.execute(() -> updateViewRatio(scaleType));
        });
        animView = ratioView;
        ratioView.setVisibility(View.INVISIBLE);
        popLayout.addView(ratioView);
        animPopLayoutView(true, null, dip2px(205));
    }

    private void addFilterView(SpaceMaterial spaceMaterial) {
        pause();
        MyProjectX tmpProjectX = projectX;
        if (tmpProjectX == null) return;
        // Any other pop-up panel still open blocks the filter panel.
        if (animView != null) {
            return;
        }
        if (filterView != null) return;

        FilterBarView.OnFilterBarViewListener barViewListener = new FilterBarView.OnFilterBarViewListener() {
            @Override
            public void resourceFilterChanged(WBRes selectedRes, String filterName, int totalCount, int effectPosition) {
                GPUFilterType gpuFilterType;
                // Position 0 of the filter list means no filter, and the resource is only cast for
                // other positions.
                if (effectPosition == 0) {
                    gpuFilterType = GPUFilterType.NOFILTER;
                } else {
                    AsyncIconResource filterResource = (AsyncIconResource) selectedRes;
                    gpuFilterType = filterResource.getFilterType();
                }
                // With no space the filter applies to the whole collage and is stored on the
                // project; with a space only that space changes and keeps its own type.
                if (spaceMaterial == null) {
                    tmpProjectX.setFilterSelectedType(gpuFilterType);

                    setAllSpaceFilter();
                } else {
                    if (spaceMaterial instanceof MySpaceMaterial) {
                        ((MySpaceMaterial) spaceMaterial).setFilterType(gpuFilterType);
                    }
                    setSpaceFilter(spaceMaterial, gpuFilterType);
                }
                tmpProjectX.notifyProjectEvent(
                        ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                putSaveMementos();
            }

            // Clears every space's own filter (type null, progress 1000) before applying the
            // project type, so the project setting replaces any earlier per-space choice.
            private void setAllSpaceFilter() {
                for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
                    BaseMaterial material = layoutMaterial.getChild(i);
                    if (material instanceof MySpaceMaterial) {
                        MySpaceMaterial mySpaceMaterial = (MySpaceMaterial) material;
                        mySpaceMaterial.setFilterType(null);
                        mySpaceMaterial.setFilterProgress(1000);
                    }
                    // 全篇
                    GPUFilterType type = tmpProjectX.getFilterSelectedType();
                    setSpaceFilter(material, type);
                }
            }

            @Override
            public void onFilterBarDisappear() {

            }
        };

        TextThumbSeekBar.OnIndicatorSeekBarChangeListener seekBarChangeListener = new TextThumbSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (filterView != null)
                    filterView.showTextSeekBarProgress();
            }

            // Only direct children are changed: filterable materials get the mix unless they are
            // effect or no-mix materials.
            private void setFilterMix(BaseMaterial material, float progressF) {
                for (int i = 0; i < material.getMaterialSize(); i++) {
                    BaseMaterial baseMaterial = material.getMaterial(i);
                    if ((baseMaterial instanceof FilterMaterial) &&
                            !(baseMaterial instanceof EffectMaterial) && !(baseMaterial instanceof AdjustFilterMaterial)) {
                        ((FilterMaterial) baseMaterial).setFilterMix(progressF);
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int thumbProgress, float offset) {
                // The thumb value is passed through range and then scaled by 0.1 to give the mix
                // strength.
                float progressF = range(thumbProgress, 0, 1.0f) * 0.1f;
                if (filterView != null)
                    filterView.setTextSeekBarProgress(thumbProgress, offset);
                // Project-wide progress is stored on the project and applied to every layout
                // child; a single space stores its own progress instead.
                if (spaceMaterial == null) {
                    tmpProjectX.setFilterProgress(thumbProgress);
                    for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
                        setFilterMix(layoutMaterial.getChild(i), progressF);
                    }

                } else {
                    if (spaceMaterial instanceof MySpaceMaterial) {
                        ((MySpaceMaterial) spaceMaterial).setFilterProgress(thumbProgress);
                    }

                    setFilterMix(spaceMaterial, progressF);
                }
                // Each drag step notifies the project so the preview updates, but a memento is
                // saved only when the drag stops.
                tmpProjectX.notifyProjectEvent(
                        ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (filterView != null)
                    filterView.hideTextSeekBarProgress();
                putSaveMementos();
            }
        };

        VideoIconPool iconPool = VideoIconPool.getSingleton();

        // The space's source index is found on the calling thread; the background task ends
        // quietly if it falls outside string_uris.
        int selectUriPos = findUriFromSpace(spaceMaterial);

        disposeTack.execute(() -> {
            if (selectUriPos < 0 || selectUriPos >= string_uris.size()) return;
            final Bitmap bitmap;
            // A path whose bitmap width cannot be read is treated as a video and gets a thumbnail;
            // images are loaded with 400 passed as the size argument.
            if (ImgUtils.getBitmapWidth(string_uris.get(selectUriPos)) <= 0) {
                bitmap = iconPool.getVideoThumbnail(string_uris.get(selectUriPos), 1);
            } else {
                bitmap = ImageLoader.loadBitmap(CollageQuickApplication.context, string_uris.get(selectUriPos), 400);
            }
            // Views can only be built on the UI thread, so the panel is created in a task posted
            // back to it once the thumbnail is ready.
            handler.post(() -> {
                FilterBarView barView = new FilterBarView(CollageActivityX.this, bitmap, true);
                barView.setProjectX(tmpProjectX, spaceMaterial, layoutMaterial);
                barView.setmListener(barViewListener);
                barView.setFilterOnBack(() -> delFilterView());
                animView = barView;
                barView.setVisibility(View.INVISIBLE);
                // While the filter panel is open, popLayout takes every touch, and lifting or
                // cancelling a touch closes the panel.
                popLayout.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        delFilterView();
                    }
                    return true;
                });
                popLayout.addView(barView);

                // The bar starts from the project's filter unless the space has its own non-null
                // type, in which case that space's type and progress win.
                GPUFilterType gpuFilterType = tmpProjectX.getFilterSelectedType();
                int progress = tmpProjectX.getFilterProgress();
                if (spaceMaterial instanceof MySpaceMaterial) {
                    MySpaceMaterial mySpaceMaterial = (MySpaceMaterial) spaceMaterial;
                    if (mySpaceMaterial.getFilterType() != null) {
                        gpuFilterType = mySpaceMaterial.getFilterType();
                        progress = mySpaceMaterial.getFilterProgress();
                    }
                }

                barView.selectFilter(gpuFilterType);
                barView.setSeekBarProgress(progress);
                // The seek bar is only turned on when a real filter is selected; with none or
                // NOFILTER it stays off.
                if (gpuFilterType != null && gpuFilterType != GPUFilterType.NOFILTER) {
                    barView.enableSeekBar();
                }
                // The progress listener is attached 100 ms later, so the progress set just above
                // is applied before the listener is attached.
                handler.postDelayed(() -> barView.setOnProgressChangeListener(seekBarChangeListener), 100);
                // filterView is assigned only inside this posted task, after the background load
                // has finished.
                filterView = barView;

                animPopLayoutView(true, null, dip2px(184));
            });
        });

    }

    private void addRecordTextView(boolean editing, boolean isSave) {
        // The text panel is created only once; later calls just hide the watermark again.
        if (recordTextView == null) {
            recordTextView = new RecordTextView(this, projectX, playView.getPlayTime(),
                    editing, isSave, disposeTack);
            // Outside output-video projects the panel's animation view is hidden.
            if (!projectX.isOutVideoProject()) recordTextView.hideAnimView();
            // The split-out RecordTextListener gives the panel the player, its panels and the
            // selection, plus the watermark and pause calls.
            recordTextView.setListener(new RecordTextListener(this));
            recordTextView.setBackListener(this::delRecordTextView);
            popLayout.addView(recordTextView);
        }

        if (playView != null) playView.hideWatermark();
    }

    private void addShapeView(MySpaceMaterial selectSpace) {
        pause();
        MyProjectX tmpProjectX = projectX;
        if (tmpProjectX == null) return;
        if (shapeView != null) return;

        // The shape panel needs the project, the selected space and the executor before it is
        // shown, then gets the play view and root layout for its own drawing.
        shapeView = new SpaceShapeView(this);
        shapeView.iniShapeView(tmpProjectX, selectSpace, disposeTack);
        shapeView.setPlayView(playView).setRootLayout(rootLayout);
        shapeView.setClickBackListener(() -> delShapeView());
        animView = shapeView;
        shapeView.setVisibility(View.INVISIBLE);
        popLayout.addView(shapeView);
        animPopLayoutView(true, null, dip2px(240));
    }

    private void addMultipleView() {
        addMultipleView(null);
    }

    private void addStickerWithMediaPath(MediaPath mediaPath, boolean isGif) {
        // The sticker is created with Long.MAX_VALUE as its length; a null result means the path
        // could not become a sticker and nothing is added.
        PipMaterial sticker = MediaItemFactory.createPipFromPath(mediaPath, Long.MAX_VALUE);
        if (sticker == null) return;

        PlayTime timeInfo = new PlayTime();
        // Ten play-time updates from 0 to 900 ms in 100 ms steps are fed to the sticker before it
        // is placed.
        for (int i = 0; i < 10; i++) {
            timeInfo.setTimestamp(i * 100);
            sticker.updatePlayTime(timeInfo);
        }
        float currentScale = playView.getPlayMatrix().getScale();
        // Dividing by the view's zoom keeps the sticker the same size on screen: at zoom 2 a
        // normal sticker gets 0.22 × 0.5 = 0.11, and a GIF gets 0.38 × 0.5 = 0.19.
        float scale = 1.0f / currentScale;
        if (scale == 0) scale = 1.0f;

        if (isGif) {
            sticker.getTransform().setScale(0.38f * scale, 0.38f * scale);
        } else {
            sticker.getTransform().setScale(0.22f * scale, 0.22f * scale);
        }

        Random random = new Random();
        // Layout size is measured against a 2000-unit base; a 2000-wide layout gives factor 1, so
        // the random offset below is 0 to 999 minus 500, which is -500 to 499.
        float layoutScaleW = projectX.getLayoutMaterial().getShapeWidth() / 2000.0f;
        float layoutScaleH = projectX.getLayoutMaterial().getShapeHeight() / 2000.0f;

        int moveW = (int) (random.nextInt((int) (1000.0f * layoutScaleW)) - 500 * layoutScaleW);
        int moveH = (int) (random.nextInt((int) (1000.0f * layoutScaleH)) - 500 * layoutScaleH);

        float[] matrix = playView.getPlayMatrix().getMatrix().getValues();
        float[] translation = playView.getPlayMatrix().getMatrix().getTranslation();

        float x = moveW;
        float y = moveH;
        // When the view size is known, the offset has the view's translation removed (scaled from
        // pixels into the 2000-unit space) and is divided by the first two matrix values; with
        // width 1000, scaleX is 2, so x 100 with translation 20 and matrix value 1 gives 60.
        if (playView.getShowWidth() != 0 && playView.getShowHeight() != 0) {
            float scaleX = 2000.0f / playView.getShowWidth();
            float scaleY = 2000.0f / playView.getShowHeight();
            moveW = (int) ((x - (translation[0] * scaleX)) / matrix[0]);
            moveH = (int) ((y - (translation[1] * scaleY)) / matrix[1]);
        }
        sticker.getTransform().setTranslation(moveW, moveH);
        if (projectX != null) {
            projectX.getRootMaterial().addChild(sticker);
        }
        // Selection is posted to the play view so it happens after the new child has been added.
        playView.post(() -> playView.selectMaterial(sticker));
        // In projects that are not output videos, adding a GIF offers to switch to video 300 ms
        // later.
        if (isGif && !projectX.isOutVideoProject()) {
            handler.postDelayed(() -> showChangeToVideoDialog(sticker, R.string.gif_switch_to_video), 300);
        }
    }

    /*
     * Drives the collage editing screen: it opens the template, border-stroke, volume and unlock
     * panels, applies magazine and draft-builder poster templates, applies local bitmap textures to
     * space borders, and switches between edited projects. Slow work runs on the disposeTack executor,
     * and view changes are posted back through handler. Each poster apply takes a fresh number from
     * magazineApplySerial and sets applyingMagazinePoster. Every later step checks
     * isMagazineApplyActive(serial) and stops if it fails. cancelPendingMagazinePosterApply bumps the
     * serial so steps already queued meet a stale number. Texture edits change projectX and its
     * materials on the worker, request a render, then record an undo memento.
     */

    /**
     * 添加模板页面
     */
    private void addTemplateView() {
        // Playback pauses even when there is no project. The panel is built only on the first
        // call; later calls while templateView exists change nothing.
        pause();//停止播放
        MyProjectX projectX = this.projectX;
        if (projectX == null) {
            return;
        }
        if (templateView == null) {
            templateView = new TemplateView(this);
            templateView.setMyProjectX(projectX);//传递数据
            templateView.setActivity(this);
            templateView.setClickBackListener(this::delTemplateView);
            animView = templateView;//动画对象
            // Added while invisible; animPopLayoutView is then called with true and a 184 dp
            // height.
            templateView.setVisibility(View.INVISIBLE);
            // The listener returns true for every event, so touches on the pop layout never reach
            // the views underneath. Only a release or a cancel closes the panel.
            popLayout.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    delTemplateView();
                }
                return true;
            });
            popLayout.addView(templateView);//添加到弹窗对象
            animPopLayoutView(true, null, dip2px(184));
        }
    }

    /**
     * With no unlock view, one is built for materialName. If a view exists for a different name,
     * it is removed and the recursive call builds a new one. The same name again leaves the view
     * unchanged.
     */
    final void addUnlockMaterialView(String materialName, int freeClick) {


        if (unlockMaterialView == null) {
            unlockMaterialView = new UnlockMaterialView(this, materialName, freeClick);
            setShowUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.addView(unlockMaterialView);
            // Updated only when a view is created, so it always names the view currently shown.
            lastMaterialName = materialName;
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
        } else {

            if (!TextUtils.equals(lastMaterialName, materialName)) {
                delUnlockMaterialView();

                addUnlockMaterialView(materialName, freeClick);

            }
        }


    }

    /**
     * Posters are dropped while another apply is running, so a second tap is not queued. On the
     * worker, a cached origin file is applied at once with downloaded=false. An http origin URL is
     * downloaded first and applied with downloaded=true. Anything else fails with download_fail.
     * Example: a poster already saved to disk reaches applyDownloadedMagazinePoster without
     * PuzzleDownloader being called.
     */
    final void applyMagazinePoster(Poster poster, MagazineView.DownloadCountCallback onDownloadCountCallback) {
        if (poster == null || projectX == null || layoutMaterial == null || magazineLoader == null
                || isFinishing() || isDestroyed() || applyingMagazinePoster || !poster.isVisibleForUser()) {
            return;
        }
        // The category is compared exactly, so case or spacing differences take the magazine path.
        if ("Draft Builder".equals(poster.getCategory())) {
            applyDraftBuilderPoster(poster, onDownloadCountCallback);
            return;
        }
        OnLinePuzzleRes onLinePuzzleRes;
        // A conversion error is logged with the poster id and shown as a toast. The flag is not
        // yet set here, so nothing needs resetting.
        try {
            onLinePuzzleRes = PosterConverter.toPuzzleRes(poster);
        } catch (Exception e) {
            Log.e("CollageActivityX", "Convert poster failed: " + poster.getId(), e);
            Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (onLinePuzzleRes == null || TextUtils.isEmpty(onLinePuzzleRes.getName())) {
            Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set before the serial is taken, so a concurrent call is already rejected by
        // the guard above.
        applyingMagazinePoster = true;
        final int serial = magazineApplySerial.incrementAndGet();
        pause();
        playView.unSelectMaterial();
        showProcessDialog();
        disposeTack.execute(() -> {
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            String pathName = onLinePuzzleRes.getSaveOriginPath();
            String destFileName = onLinePuzzleRes.getSaveOriginFilePath();
            // The cached file is trusted only when both the folder and the file name are non-empty
            // and FileUtils reports the file exists.
            if (!TextUtils.isEmpty(pathName)
                    && !TextUtils.isEmpty(destFileName)
                    && FileUtils.isExists(pathName, destFileName)) {
                applyDownloadedMagazinePoster(serial, onLinePuzzleRes, onDownloadCountCallback, false);
                return;
            }
            // The prefix test also accepts https URLs.
            if (!TextUtils.isEmpty(onLinePuzzleRes.getOriginUrl()) && onLinePuzzleRes.getOriginUrl().startsWith("http")) {
                // Callback order, judged by the messages shown: the first reports no internet
                // connection, the second a failed download, the third applies the downloaded
                // poster.
                PuzzleDownloader.download(CollageActivityX.this, onLinePuzzleRes, disposeTack,
                        () -> failMagazinePosterApply(serial, R.string.no_internet_connection),
                        () -> failMagazinePosterApply(serial, R.string.download_fail),
                        () -> applyDownloadedMagazinePoster(serial, onLinePuzzleRes, onDownloadCountCallback, true));
                return;
            }
            failMagazinePosterApply(serial, R.string.download_fail);
        });
    }

    /**
     * Incrementing the serial makes the number held by any in-flight apply stale. Alpha is
     * restored because the apply steps set playView to 0 before loading.
     */
    final void cancelPendingMagazinePosterApply() {
        magazineApplySerial.incrementAndGet();
        applyingMagazinePoster = false;
        dismissProcessDialog();
        if (playView != null) {
            playView.setAlpha(1.0f);
        }
    }

    /**
     * Same lifecycle as the magazine path, but the package is fetched and unpacked by
     * draftPosterLoader.prepare on the worker. The result's downloaded flag is passed to
     * finishMagazinePosterApply. An empty zip path fails at once, before the flag or serial
     * change.
     */
    private void applyDraftBuilderPoster(final Poster poster, final MagazineView.DownloadCountCallback onDownloadCountCallback) {
        if (TextUtils.isEmpty(poster.getZipPath())) {
            Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        applyingMagazinePoster = true;
        final int serial = magazineApplySerial.incrementAndGet();
        pause();
        playView.unSelectMaterial();
        showProcessDialog();
        disposeTack.execute(() -> {
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            DraftPosterTemplateLoader.PreparedPackage preparedPackage = draftPosterLoader.prepare(poster,
                    () -> !isMagazineApplyActive(serial));
            // Checked again after prepare returns, because the apply may have been cancelled while
            // it ran.
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            if (preparedPackage == null) {
                failMagazinePosterApply(serial, R.string.download_fail);
                return;
            }
            changeNowTemplateLoader(draftPosterLoader);
            draftPosterLoader.setCollageUse(collageUse);
            // This runs on the worker, so hiding the player is posted to the UI thread rather than
            // done directly.
            handler.post(() -> {
                if (playView != null) {
                    playView.setAlpha(0.0f);
                }
            });
            if (!draftPosterLoader.apply(projectX, preparedPackage)) {
                failMagazinePosterApply(serial, R.string.download_fail);
                return;
            }
            finishMagazinePosterApply(serial, onDownloadCountCallback, preparedPackage.downloaded);
        });
    }

    /**
     * Reached from the cached-file branch or from the downloader's success callback. The serial is
     * checked before and again inside the queued task, because a cancel can come between them. A
     * missing JSON after loading, or any exception, ends in download_fail.
     */
    private void applyDownloadedMagazinePoster(final int serial, final OnLinePuzzleRes onLinePuzzleRes,
                                               final MagazineView.DownloadCountCallback onDownloadCountCallback,
                                               final boolean downloaded) {
        if (!isMagazineApplyActive(serial)) {
            return;
        }
        // Queued again on disposeTack so loading always runs there, whatever thread the download
        // callback uses.
        disposeTack.execute(() -> {
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            try {
                onLinePuzzleRes.loadDataFromSdcardFile();
                if (onLinePuzzleRes.getJsonObject() == null) {
                    failMagazinePosterApply(serial, R.string.download_fail);
                    return;
                }
                magazineLoader.setOverridePuzzleRes(onLinePuzzleRes);
                changeNowTemplateLoader(magazineLoader);
                magazineLoader.setCollageUse(collageUse);
                projectX.setTouchMode(MyProjectX.TouchMode.MATERIAL);
                handler.post(() -> {
                    if (playView != null) {
                        playView.setAlpha(0.0f);
                    }
                });
                // Template index 0 is loaded. The completion callback, not this call's return, is
                // what finishes the apply.
                magazineLoader.iniTemplate(projectX, layoutMaterial, 0, handler,
                        () -> finishMagazinePosterApply(serial, onDownloadCountCallback, downloaded));
            } catch (Exception e) {
                Log.e("CollageActivityX", "Apply poster template failed", e);
                failMagazinePosterApply(serial, R.string.download_fail);
            }
        });
    }

    /**
     * The selected space panel is fetched on every call, even when the panel already exists. The
     * view, its listeners and strokeSpaceMaterial are set only on the first call.
     */
    private void addStrokeView(MySpaceMaterial material) {
        pause();
        MyProjectX projectX = this.projectX;
        if (projectX == null) {
            return;
        }
        strokeSpacePanel = playView.getSelectSpacePanel();
        if (strokeSpacePanel != null) {
            // Turned on for whichever space panel is currently selected.
            strokeSpacePanel.setUseBitmapDecorateTransform(true);
        }
        if (strokeView == null) {
            strokeView = new SpaceStrokeView(this);
            strokeView.setColorPopLayout(findViewById(R.id.color_selector));
            strokeView.iniStrokeView(projectX, material, disposeTack);

            strokeView.setOnTextureGalleryPickClickListener(v -> {
                try {
                    isStrokeViewTexturePick = true;
                    // GALLERY_SPACE_BORDER_TEXTURE picks a border texture and GALLERY_SPACE_BITMAP_DECORATE
                    // a bitmap decoration; picker errors are only printed.
                    openMediaManageSinglePic(GALLERY_SPACE_BORDER_TEXTURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            strokeView.setOnBitmapDecorateClickListener(v -> {
                try {
                    openMediaManageSinglePic(GALLERY_SPACE_BITMAP_DECORATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Recorded only when the panel is created, so reopening it for another space keeps the
            // first material.
            strokeSpaceMaterial = material;
            strokeView.setClickBackListener(this::delStrokeView);

            animView = strokeView;//动画对象
            strokeView.setVisibility(View.INVISIBLE);

            popLayout.addView(strokeView);//添加到弹窗对象

            // The stroke panel opens at 250 dp, taller than the 184 dp template panel.
            animPopLayoutView(true, null, dip2px(250));

        }
    }

    /**
     * Queued on the worker and applied to the stroke panel's material only. An existing
     * BitmapSpaceDrawDecorate is reused. Otherwise a new one with drawToBg false replaces the
     * current decorate. That replacement happens before the texture name is checked, so it stays
     * even when the name comes back empty.
     */
    private void applyLocalBitmapSpaceDecorate(String texturePreviewPath, Bitmap bitmap) {
        disposeTack.enqueue(() -> {
            SpaceMaterial spaceMaterial = strokeSpaceMaterial;
            if (projectX == null || bitmap == null || TextUtils.isEmpty(texturePreviewPath) || spaceMaterial == null) {
                return;
            }
            SpaceDrawDecorate drawDecorate = spaceMaterial.getDecorate();
            BitmapSpaceDrawDecorate bitmapDecorate = drawDecorate instanceof BitmapSpaceDrawDecorate
                    ? (BitmapSpaceDrawDecorate) drawDecorate
                    : new BitmapSpaceDrawDecorate();
            if (!(drawDecorate instanceof BitmapSpaceDrawDecorate)) {
                bitmapDecorate.setDrawToBg(false);
                spaceMaterial.setDecorate(bitmapDecorate);
            }
            // Maps the preview path to a local texture name; an empty result stops the task before
            // any texture is set.
            String localTexturePath = MyColorBorderDraw.toLocalTextureName(texturePreviewPath);
            if (TextUtils.isEmpty(localTexturePath)) {
                return;
            }
            bitmapDecorate.setBitmapTexture(localTexturePath, bitmap);
            projectX.setSpaceBorderTexture(localTexturePath);
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            putSaveMementos();
        });
    }

    /**
     * Applies one texture to every space in the layout. A nonzero blur radius is first set to 0
     * and recorded in collageUse. Each space whose main material is a SpaceMaterial reuses its
     * ColorBorderDraw or gets a new MyColorBorderDraw. Only a width of 0 or less is replaced, so a
     * space already 4 wide stays 4 while one at 0 takes the ensured width.
     */
    private void applyLocalSpaceBorderTexture(String texturePreviewPath, Bitmap bitmap) {
        disposeTack.enqueue(() -> {
            if (projectX == null || layoutMaterial == null || bitmap == null || TextUtils.isEmpty(texturePreviewPath)) {
                return;
            }
            String localTexturePath = MyColorBorderDraw.toLocalTextureName(texturePreviewPath);
            if (TextUtils.isEmpty(localTexturePath)) {
                return;
            }
            // The child count is read once, before the texture or blur changes.
            int count = layoutMaterial.getChildSize();
            projectX.setSpaceBorderTexture(localTexturePath);
            // Computed once and shared by every space and by the padding step below.
            float borderWidth = ensureSpaceBorderWidthForDecorate();
            if (layoutMaterial.getSpaceBlurRadius() != 0f) {
                layoutMaterial.setSpaceBlurRadius(0f);
                collageUse.updateData(layoutMaterial);
            }
            for (int i = 0; i < count; i++) {
                BaseMaterial baseMaterial = layoutMaterial.getChild(i);
                if (baseMaterial == null) {
                    continue;
                }
                BaseMaterial mainMaterial = baseMaterial.getMainMaterial();
                if (!(mainMaterial instanceof SpaceMaterial)) {
                    continue;
                }
                SpaceMaterial space = (SpaceMaterial) mainMaterial;
                SpaceDrawDecorate decorate = space.getDecorate();
                ColorBorderDraw colorBorderDraw = decorate instanceof ColorBorderDraw
                        ? (ColorBorderDraw) decorate
                        : new MyColorBorderDraw();
                if (!(decorate instanceof ColorBorderDraw)) {
                    space.setDecorate(colorBorderDraw);
                }
                if (colorBorderDraw.getBorderWidth() <= 0f) {
                    colorBorderDraw.setBorderWidth(borderWidth);
                }
                colorBorderDraw.setBorderTexture(localTexturePath, bitmap);
            }
            ensureSpacePaddingForBorderVisibility(borderWidth);
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            putSaveMementos();
            try {
                // Holds the worker for 60 ms after the render request and memento, delaying the
                // next queued task; an interrupt becomes a RuntimeException.
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Single-space form of the border texture. The ensured width is always computed, but padding
     * is widened only when a new MyColorBorderDraw had to be installed. An existing border keeps
     * its padding and any positive width.
     */
    private void applyStrokeSpaceBorderTexture(String texturePreviewPath, Bitmap bitmap) {
        disposeTack.enqueue(() -> {
            SpaceMaterial spaceMaterial = strokeSpaceMaterial;
            if (projectX == null || bitmap == null || TextUtils.isEmpty(texturePreviewPath) || spaceMaterial == null) {
                return;
            }
            String localTexturePath = MyColorBorderDraw.toLocalTextureName(texturePreviewPath);
            if (TextUtils.isEmpty(localTexturePath)) {
                return;
            }
            float borderWidth = ensureSpaceBorderWidthForDecorate();
            SpaceDrawDecorate decorate = spaceMaterial.getDecorate();
            ColorBorderDraw colorBorderDraw;
            boolean needPadding = false;
            if (decorate instanceof ColorBorderDraw) {
                colorBorderDraw = (ColorBorderDraw) decorate;
            } else {
                colorBorderDraw = new MyColorBorderDraw();
                spaceMaterial.setDecorate(colorBorderDraw);
                needPadding = true;
            }
            if (colorBorderDraw.getBorderWidth() <= 0f) {
                colorBorderDraw.setBorderWidth(borderWidth);
            }
            colorBorderDraw.setBorderTexture(localTexturePath, bitmap);
            if (needPadding) {
                ensureSpacePaddingForBorderVisibility(borderWidth);
            }
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            putSaveMementos();
        });
    }

    /**
     * 添加音量调节页
     *
     * @param part 要调节音量的片段
     */
    private void addVolumeAdjustView(AudioSource part) {
        // A null part is ignored. The panel is built once per volumeView, and touches on the play
        // view stay off while it exists.
        if (part == null) {
            return;
        }
        if (volumeView == null) {
            volumeView = new AudioVolumeAdjustView(this);
            setShowAnimToView(volumeView);
            volumeView.setPart(projectX, part);
            volumeView.setVolumeListener(new AudioVolumeAdjustView.VolumeListener() {
                @Override
                public void onBack() {
                    delVolumeAdjustView();
                }

                @Override
                public void onAdjustVol(float vol) {

                }

                @Override
                public void updateMuteStatus(float vol) {

                }
            });
            FrameLayout volume_layout = findViewById(R.id.volume_layout);
            volume_layout.addView(volumeView);

            playView.setTouchEnable(false);
        }
    }

    /**
     * Fills the fourth argument of the longer overload with 330.
     */
    private void animPopLayoutView(boolean show, CallBack callBack, int height) {
        animPopLayoutView(show, callBack, height, 330);
    }

    /**
     * 切换编辑的项目
     *
     * @param data 要切换到的项目数据
     */
    final void changeEditor(MultipleProjectManage.ProjectEditorData data) {
        // The leaving project is torn down and its current frame is captured on the worker. Then
        // the UI thread swaps in the new data. With no template loader, the base loader is
        // assigned and the base puzzle loaded before layout. Otherwise the player is initialised
        // directly. Both paths lay out touch, show the player after 300 ms and send another
        // MATERIAL_CHANGE after 3000 ms. Only the base-loader path tags its events
        // "cancel_save_to_draft".
        if (data == null) {
            return;
        }
        projectX.resetProjectEvent();
        playView.setAlpha(0.0f);
        pause();
        playView.stop();
        playView.release();
        Runnable runnable = () -> {
            swapProjectEditorData(data);
            addProjectXListeners();
            if (data.templateLoader == null) {
                // 没有模板加载器时使用基础拼图
                LayoutTemplateLoader loader = baseLoader;
                // Stored on the data as well as in the field, so returning to this project later
                // finds a loader and takes the other path.
                data.templateLoader = loader;
                templateLoader = loader;
                // Checked before the cast because the field is typed as LayoutTemplateLoader.
                if (loader instanceof BaseTemplateLoader) {
                    ((BaseTemplateLoader) loader).setIniPadding(false);
                }
                disposeTack.execute(() -> {
                    loadBasePuzzle();
                    handler.post(() -> {
                        View materialView = playView.getMaterialPlayView();
                        // Touch layout uses the material view's current width and height, after
                        // loadBasePuzzle has finished on the worker.
                        playView.iniTouchViewLayout(materialView.getWidth(), materialView.getHeight(), false);
                        projectX.notifyProjectEvent(ProjectX.ProjectEventType.ASPECT_RATIO_CHANGE);
                        handler.postDelayed(() -> {
                            playView.setAlpha(1.0f);
                            playView.getPlayMatrix().setScale(1.0f);
                            projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                            playView.setFrameImageViewRes(projectX.getFrameImageViewRes());
                        }, 300);
                        handler.postDelayed(() -> {
                            if (isShowActivity) {
                                projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                            }
                        }, 3000);
                    });
                });
                return;
            }
            initPlayer();
            View materialView = playView.getMaterialPlayView();
            playView.iniTouchViewLayout(materialView.getWidth(), materialView.getHeight(), false);
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.ASPECT_RATIO_CHANGE);
            handler.postDelayed(() -> {
                playView.setAlpha(1.0f);
                playView.getPlayMatrix().setScale(1.0f);
                projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                playView.setFrameImageViewRes(projectX.getFrameImageViewRes());
            }, 300);
            handler.postDelayed(() -> {
                if (isShowActivity) {
                    projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                }
            }, 3000);
        };
        // The frame is captured before the runnable swaps projects, so it comes from, and is added
        // to, the project being left.
        disposeTack.execute(() -> {
            // 先保存当前画面作为边框素材
            Bitmap frameBitmap = playView.getFrameBitmap();
            if (frameBitmap != null) {
                projectX.createFrameMaterialFromBitmap(frameBitmap);
            }
            // Posted only after the capture, so the swap never runs before the frame material
            // exists.
            handler.post(runnable);
        });
    }

    /*
     * Switches the collage editor between template loaders, opens and closes the editing bars that
     * slide in and out of popLayout, and deletes the selected material. The active loader lives in
     * templateLoader. Each loader change is copied into the shared multi-project list, and the bottom
     * bar is re-styled on a later handler turn. Closing a bar follows one order: null the field,
     * detach popLayout's touch listener, pass animPopLayoutView a callback that removes and disposes
     * the view 100 ms later, then save mementos. Because the field is already null by then, a new bar
     * can be opened while the old one is still leaving. animView tracks the bar currently shown in
     * popLayout.
     */


    /**
     * Clears what the old loader set up before it records the new one, so a template never stays
     * applied after its loader is dropped.
     */
    final void changeNowTemplateLoader(LayoutTemplateLoader loader) {
        // Leaving the magazine loader drops its override puzzle res. A pending magazine poster
        // apply is kept only when the target is the draft poster loader, which reads that pending
        // res through its host.
        if (loader != magazineLoader && magazineLoader != null) {
            magazineLoader.setOverridePuzzleRes(null);
            if (loader != draftPosterLoader) {
                cancelPendingMagazinePosterApply();
            }
        }
        // Switching back to baseLoader also turns its initial padding off, but only when it is a
        // BaseTemplateLoader.
        if (loader != templateLoader && templateLoader != null) {
            templateLoader.clearTemplate(projectX, layoutMaterial, handler);
            if (loader == baseLoader && loader instanceof BaseTemplateLoader) {
                ((BaseTemplateLoader) baseLoader).setIniPadding(false);
            }
        }
        templateLoader = loader;
        // Every editor entry that holds this same projectX instance gets the new loader, so the
        // multi-project manager stays in step with this screen.
        for (MultipleProjectManage.ProjectEditorData data : MultipleProjectManage.getMultipleCollage().projects) {
            if (data.projectX == projectX) {
                data.templateLoader = templateLoader;
            }
        }
        // Adjust the bottom bar buttons to the active template type
        handler.post(() -> {
            // templateLoader is read when the posted task runs. If the loader changes twice in one
            // turn, only the latest choice styles the bar.
            LayoutTemplateLoader nowLoader = templateLoader;
            if (nowLoader == stylizeLoader) {
                View stylizeBtn = bottomBarView.findViewById(R.id.btn_stylize);
                stylizeBtn.setVisibility(View.VISIBLE);
                stylizeBtn.setOnClickListener(v -> addStylizeView());
                bottomBarView.findViewById(R.id.btn_clip).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_layout).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_add).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_border).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_space_border).setVisibility(View.GONE);
                // The bar width is measured again after buttons are hidden, because the set of
                // visible buttons changed.
                bottomBarView.updateShowBarWidth();
                return;
            }
            if (nowLoader == aiGridLoader) {
                bottomBarView.findViewById(R.id.btn_clip).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_layout).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_add).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_border).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_space_border).setVisibility(View.GONE);
                bottomBarView.updateShowBarWidth();
                return;
            }
            // The magazine case only dims buttons and leaves their visibility alone, so no width
            // update is needed.
            if (nowLoader == magazineLoader) {
                bottomBarView.findViewById(R.id.btn_border).setAlpha(0.7f);
                bottomBarView.findViewById(R.id.btn_ratio).setAlpha(0.7f);
                bottomBarView.findViewById(R.id.btn_space_border).setAlpha(0.7f);
                return;
            }
            if (nowLoader == scratchLoader) {
                bottomBarView.findViewById(R.id.btn_layout).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_space_border).setVisibility(View.GONE);
                bottomBarView.findViewById(R.id.btn_frame).setVisibility(View.GONE);
                bottomBarView.updateShowBarWidth();
                // Scratch templates also show the scratch line layout and shrink the watermark to
                // half size.
                playView.findViewById(R.id.scratch_line_Layout).setVisibility(View.VISIBLE);
                playView.restWatermarkSize(0.5f);
                return;
            }
            // Default case. Only the alpha is reset here; buttons hidden by the stylize, AI grid
            // or scratch branches are not made visible again by this method.
            bottomBarView.findViewById(R.id.btn_border).setAlpha(1.0f);
            bottomBarView.findViewById(R.id.btn_ratio).setAlpha(1.0f);
            bottomBarView.findViewById(R.id.btn_space_border).setAlpha(1.0f);
        });
    }

    /**
     * Keeps a pop-up height of at least 215 dp and leaves 160 dp of popLayout uncovered. Example,
     * if dip2px multiplies by 3: the minimum is 645 px and the reserve 480 px; with a 1800 px
     * container the maximum is 1320, so 500 becomes 645 and 1500 becomes 1320. With a 1000 px
     * container the maximum falls back to 645.
     */
    private int clampPopUpHeight(int popUpHeight) {
        int min = dip2px(LAYOUT_POP_BASE_DP);
        int containerHeight = popLayout != null ? popLayout.getHeight() : 0;
        // A missing or not yet measured container gives no upper limit, so only the minimum is
        // applied.
        if (containerHeight <= 0) {
            return Math.max(min, popUpHeight);
        }
        
        int maxHeight = Math.max(min, containerHeight - dip2px(POP_MIN_PLAY_VIEW_DP));
        
        return Math.min(Math.max(min, popUpHeight), maxHeight);
    }

    /**
     * Does nothing when the frame bar is already open, so repeated taps do not stack bars.
     */
    private void clickFrameBar() {
        pause();
        if (frameBarView == null) {
            frameBarView = new FrameBarView(this);
            // Preselects the frame already shown in the play view.
            if (playView.getFrameImageViewRes() != null) {
                frameBarView.setSelectRes(playView.getFrameImageViewRes());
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
                    FrameImageRes frameRes = (FrameImageRes) res;
                    // The chosen frame is always applied to the project and the preview. A locked
                    // frame only adds the unlock prompt; VIP users and usable frames remove it.
                    if (VipManager.getInstance(activity).isVip()) {
                        delUnlockMaterialView();
                    } else if (frameRes.getBuyMaterial() != null && !frameRes.isCanUse()) {
                        addUnlockMaterialView(frameRes.getBuyMaterial().getBuyName(),
                                DensityUtil.dp2px(activity, 205.0f));
                    } else {
                        delUnlockMaterialView();
                    }
                    projectX.setFrameImageViewRes(frameRes);
                    if (playView != null) {
                        playView.setFrameImageViewRes(frameRes);
                    }
                    eventManager.borderNameCollage = res.getName();
                }
            });
            animView = frameBarView;
            // Stays invisible until animPopLayoutView brings it in at 184 dp, the same height
            // delFrameBar uses to close it.
            frameBarView.setVisibility(View.INVISIBLE);
            // Every touch on popLayout is consumed. On UP or CANCEL it closes the layout, layout
            // border and ratio views, but it leaves the frame bar itself open.
            popLayout.setOnTouchListener((v, event) -> {
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                delLayoutView();
                delLayoutBorderView();
                delRatioView();
                return true;
            });
            popLayout.addView(frameBarView);
            animPopLayoutView(true, null, dip2px(184));
        }
    }

    /**
     * Toggles the part between its cut image and its original when a cut path exists; otherwise
     * loadSegment produces one first.
     */
    final void clickSegment(CutImage img) {


        if (img.isExistCutPath()) {
            if (img.isUseCutImage()) {
                // The play time is refreshed only when the toggle call returns true, and only
                // after the current frame via post.
                if (img.useOriImage()) {
                    playView.post(() -> {
                        //通知播放界面更新视频界面时间
                        playView.getMaterialPlayView().requestUpdateTime();
                    });
                }
            } else {
                if (img.useCutImage()) {
                    playView.post(() -> {
                        //通知播放界面更新视频界面时间
                        playView.getMaterialPlayView().requestUpdateTime();
                    });
                }
            }

            // The single picture bar and an open PIP transform panel both mirror the new cut or
            // original state.
            if (singlePicBarView != null) {
                singlePicBarView.post(() -> singlePicBarView.updateSegmentImage(img.isUseCutImage()));
            }
            if (playView.getTouchView().getNowPanel() instanceof PIPTransformPanel) {
                PIPTransformPanel panel = (PIPTransformPanel) playView.getTouchView().getNowPanel();
                handler.post(() -> panel.updateSegmentImage(img.isUseCutImage()));
            }

        } else {
            loadSegment(img);
        }

    }

    /**
     * Shows an intro popup until the user has gone to the editor once. Back and outside taps
     * cannot close it.
     */
    private void clickStartMultiple() {
        Runnable startEditor = () -> addMultipleEditorView();
        // The intro popup is shown until the user has gone on to the editor once
        if (!PreferencesUtil.getBoolean(this, "Tag", MULTI_START_DOT_KEY, false)) {
            new XPopup.Builder(this).hasShadowBg(Boolean.TRUE)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .shadowBgColor(Color.parseColor("#B3000000"))
                    .offsetY((int) getResources().getDimension(R.dimen.ad_height))
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .navigationBarColor(getColor(R.color.bg_grid_main_color))
                    .asCustom(new MultiEditPopup(this).setMultiClickListener(new MultiEditPopup.MultiClickListener() {
                        @Override
                        public void onToEditClick() {
                            // The flag is set only on the edit button. Closing the popup leaves it
                            // false, so the popup returns on the next tap.
                            PreferencesUtil.putBoolean(CollageActivityX.this, "Tag", MULTI_START_DOT_KEY, true);
                            startEditor.run();
                        }

                        @Override
                        public void onCloseClick() {
                        }
                    })).show();
            // Returns so the editor opens only from the popup's edit button.
            return;
        }
        startEditor.run();
    }

    private void delBglistBar() {
        if (bgImageNewView != null) {
            // Detaching the listener stops taps on popLayout from closing other views once this
            // bar has started to leave.
            popLayout.setOnTouchListener(null);
            // The local copy lets the field be cleared at once while the delayed removal still
            // reaches the view.
            final BgImageNewView tempView = bgImageNewView;
            bgImageNewView = null;
            runSaveMementos();
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                tempView.dispose();
                animView = null;
            }, 100), dip2px(184));
        }
    }

    /**
     * Blender, layout time and opacity views are removed at once after the hide animation starts,
     * instead of through the delayed popLayout pattern.
     */
    private void delBlenderView() {
        pause();
        if (blenderAdjustView != null) {
            setHideAnimToView(blenderAdjustView);
            singleLayout.removeView(blenderAdjustView);
            blenderAdjustView.destroy();
            blenderAdjustView = null;
            showBottomBarView();
        }
    }

    /**
     * The cut view is faded, removed and released without saving mementos.
     */
    private void delCutView() {
        pause();
        if (audioCutView != null) {
            final AudioPlayCutView tempView = audioCutView;
            audioCutView = null;
            setFadeHideAnimToView(tempView);
            popLayout.removeView(tempView);
            tempView.release();
        }
    }

    /**
     * After disposal it logs the filter event. If the part the effect view picked is still the
     * selected space, it goes back to the single picture bar.
     */
    private void delEffectView() {
        if (effectView != null) {
            popLayout.setOnTouchListener(null);
            final EffectView tempView = effectView;
            effectView = null;
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                tempView.dispose();
                eventManager.collageFilter();
                animView = null;
                // Return to the single picture bar if the part chosen in the effect view is still selected
                BaseMaterial nextSelectPart = tempView.getNextSelectPart();
                SpacePanel selectSpacePanel = playView.getSelectSpacePanel();
                if (selectSpacePanel != null && selectSpacePanel.getSpaceMaterial() == nextSelectPart) {
                    showSinglePicBar(selectSpacePanel);
                }
            }, 100), dip2px(184));
            runSaveMementos();
        }
    }

    /**
     * Same closing flow as delEffectView, but for the filter bar.
     */
    private void delFilterView() {
        if (filterView != null) {
            popLayout.setOnTouchListener(null);
            final FilterBarView tempView = filterView;
            filterView = null;
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                tempView.dispose();
                eventManager.collageFilter();
                animView = null;
                // Return to the single picture bar if the part chosen in the filter view is still selected
                BaseMaterial nextSelectPart = tempView.getNextSelectPart();
                SpacePanel selectSpacePanel = playView.getSelectSpacePanel();
                if (selectSpacePanel != null && selectSpacePanel.getSpaceMaterial() == nextSelectPart) {
                    showSinglePicBar(selectSpacePanel);
                }
            }, 100), dip2px(184));
            runSaveMementos();
        }
    }

    /**
     * No memento save here, since every frame choice was already written to projectX when it was
     * tapped.
     */
    private void delFrameBar() {
        if (frameBarView != null) {
            popLayout.setOnTouchListener(null);
            final FrameBarView tempView = frameBarView;
            frameBarView = null;
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                tempView.dispose();
                eventManager.collageBorder();
                animView = null;
            }, 100), dip2px(184));
        }
    }

    /**
     * Returns a LAYOUT touch mode to MATERIAL before closing, so later touches move materials
     * again.
     */
    private void delLayoutBorderView() {
        if (borderView != null) {
            if (projectX != null && projectX.getTouchMode() == MyProjectX.TouchMode.LAYOUT) {
                projectX.setTouchMode(MyProjectX.TouchMode.MATERIAL);
            }
            final View tempView = borderView;
            borderView = null;
            playView.unSelectMaterial();
            if (layoutMoveToast != null) {
                layoutMoveToast.cancel();
            }
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                animView = null;
            }, 100), dip2px(205));
            runSaveMementos();
        }
    }

    private void delLayoutTimeView() {
        pause();
        if (layoutTimeView != null) {
            setHideAnimToView(layoutTimeView);
            singleLayout.removeView(layoutTimeView);
            layoutTimeView = null;
            showBottomBarView();
            runSaveMementos();
        }
    }

    /**
     * A pending magazine poster apply is cancelled on every call, even when no layout view is
     * open.
     */
    private void delLayoutView() {
        cancelPendingMagazinePosterApply();
        if (layoutView != null) {
            if (projectX != null && projectX.getTouchMode() == MyProjectX.TouchMode.LAYOUT) {
                projectX.setTouchMode(MyProjectX.TouchMode.MATERIAL);
            }
            final View tempView = layoutView;
            layoutView = null;
            pendingPopUpHeight = -1;
            playView.unSelectMaterial();
            if (layoutMoveToast != null) {
                layoutMoveToast.cancel();
            }
            // The closing height comes from the view's current height, with the recorded layout
            // height as fallback, or 215 dp when none was recorded.
            int currentPopUpHeight = getCurrentPopUpHeight(tempView,
                    layoutPopUpHeight <= 0 ? dip2px(LAYOUT_POP_BASE_DP) : layoutPopUpHeight);
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                animView = null;
            }, 100), currentPopUpHeight);
            // Cleared after use so the next layout view records its own height.
            layoutPopUpHeight = 0;
            runSaveMementos();
        }
    }

    private void delMultipleView() {
        pause();
        if (multipleView != null) {
            playView.unSelectMaterial();
            final MultipleView tempView = multipleView;
            multipleView = null;
            // Closes at 269 dp, the multiple editor's height, and releases the view after it is
            // removed.
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                tempView.release();
                animView = null;
            }, 100), dip2px(269));
        }
    }

    private void delOpacityView() {
        if (opacityView != null) {
            // Touch on the play view is enabled again whenever the opacity view closes.
            playView.setTouchEnable(true);
            setHideAnimToView(opacityView);
            ((FrameLayout) findViewById(R.id.opacity_layout)).removeView(opacityView);
            opacityView.release();
            // Mementos are stored and saved only when the opacity was actually changed.
            if (opacityView.isChange()) {
                putSaveMementos();
                runSaveMementos();
            }
        }
        // Cleared outside the check, so calling this again is harmless.
        opacityView = null;
    }

    private void delRatioView() {
        if (ratioView != null) {
            final View tempView = ratioView;
            ratioView = null;
            playView.unSelectMaterial();
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                animView = null;
            }, 100), dip2px(205));
            runSaveMementos();
        }
    }

    final void delRecordTextView() {
        if (recordTextView != null) {
            recordTextView.release();
            popLayout.removeView(recordTextView);
            recordTextView = null;
        }
        // The watermark is shown again even when no record view was open.
        if (playView != null) {
            playView.showWatermark();
        }
    }

    /**
     * For a space panel, a part is deleted only when the template allows it; any other panel
     * deletes its selected material directly.
     */
    private void delSelectPanel() {
        BasePanel panel = playView.getTouchView().getNowPanel();
        if (panel instanceof SpacePanel) {

            // Magazine templates refuse deletion with a toast, so their part count stays fixed.
            if (templateLoader == magazineLoader) {
                Toast.makeText(this, R.string.toast_fun_not_delete, Toast.LENGTH_LONG).show();
                return;
            }

            BaseMaterial material = ((SpacePanel) panel).getSpaceMaterial();

            // Scratch templates always allow deletion. Others need more than one input material
            // and a parent, so the last picture cannot be removed.
            if (templateLoader == scratchLoader || (inputMaterials.size() > 1 && material.getParent() != null)) {
                // The panel is read again here; a swap in progress blocks deletion.
                if (!(playView.getTouchView().getNowPanel() instanceof SwapPanel)) {
                    int index = material.getParent().getIndexOfChild(material);
                    if (index >= 0) {
                        unSelectMaterial();
                        // Selection is cleared first, and removal runs 100 ms later on
                        // disposeTack. The memento save is posted back through handler once the
                        // material is gone.
                        handler.postDelayed(() -> disposeTack.execute(() -> {
                            inputMaterials.remove(material);
                            material.getParent().delChild(material);
                            handler.post(() -> runSaveMementos());
                        }), 100);
                    }
                }
            }
        } else {
            BaseMaterial baseMaterial = panel.getSelectMaterial();
            if (baseMaterial != null) {
                if (baseMaterial.getParent() != null) {
                    baseMaterial.getParent().delChild(baseMaterial);
                }
                // The parent is read again, so delMaterial is tried only when delChild left the
                // parent link in place.
                if (baseMaterial.getParent() != null) {
                    baseMaterial.getParent().delMaterial(baseMaterial);
                }
                unSelectMaterial();
            }
        }
    }

    /*
     * Drives a collage editing screen: it opens and closes the editing panels that sit on top of the
     * player (template, stylize, stroke, shape, shape mosaic, filter, frame, drawing, volume and
     * single-picture bars). Closing a panel follows one pattern: clear the field first, slide the pop
     * layout out, then remove and dispose the view 100 ms later on the shared handler. Leaving the
     * screen runs loader and project teardown on a background DisposeTack, and the activity finishes
     * only once the project reports SAVE_TO_DRAFT. Magazine poster applies are tagged with a serial
     * number so that only the newest one restores the UI. Smaller helpers cover background removal,
     * template downloads, border width and padding, and file suffix parsing.
     */



    /**
     * Returns at once without a segment helper. The progress dialog and every UI change are
     * posted, so the method can run off the main thread while startCut works. Its boolean result
     * picks either the refresh path or the failure toast.
     */
    private void executeSegment(final CutImage image) {
        if (segmentHelper == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showProcessDialog();
            }
        });
        boolean success = segmentHelper.startCut(image, handler);

        if (success) {
            playView.post(new Runnable() {
                @Override
                public void run() {
                    dismissProcessDialog();
                    // Redraws the current frame so the cut image shows, then syncs the
                    // single-picture bar and the active panel.
                    playView.getMaterialPlayView().requestUpdateTime();
                    if (singlePicBarView != null) {
                        singlePicBarView.updateSegmentImage(true);
                    }
                    // Only a PIPTransformPanel is told whether the cut image is now in use; other
                    // panel types are left as they are.
                    BasePanel editPanel = playView.getTouchView().getNowPanel();
                    if (editPanel instanceof PIPTransformPanel) {
                        ((PIPTransformPanel) editPanel).updateSegmentImage(image.isUseCutImage());
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProcessDialog();
                    Toast.makeText(CollageActivityX.this, R.string.failed_to_remove_background, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shrinks the top bar to 38 dp and the back button to 50 x 38 dp.
     */
    private void fitSmallScreen() {
        findViewById(R.id.square_top_bar).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(CollageActivityX.this, 38.0F)));

        findViewById(R.id.btn_back).setLayoutParams(new FrameLayout.LayoutParams(
                DensityUtil.dp2px(CollageActivityX.this, 50.0F), DensityUtil.dp2px(CollageActivityX.this, 38.0F)));

    }

    private void hideBottomBarView() {
        // The visibility check keeps the fade animation from replaying on a bar that is already
        // gone.
        if (bottomBarView != null && bottomBarView.getVisibility() != View.GONE) {
            setFadeHideAnimToView(bottomBarView);
            bottomBarView.setVisibility(View.GONE);
        }
    }

    final void delUnlockMaterialView() {
        // The field is nulled after removal, so a repeated call does nothing.
        if (unlockMaterialView != null) {
            setUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.removeView(unlockMaterialView);
            unlockMaterialView = null;
        }
    }

    private void delTemplateView() {
        // The field is cleared before the animation so a second call is a no-op, and the local
        // copy tempView is what the delayed callback removes. Mementos are run before sliding the 184 dp
        // panel out, and removal and dispose wait a further 100 ms.
        if (templateView != null) {
            popLayout.setOnTouchListener(null);
            TemplateView tempView = templateView;
            templateView = null;
            runSaveMementos();
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                tempView.dispose();
                animView = null;
            }, 100),
                    dip2px(184));
        }
    }

    final void delStylizeView() {
        // Does nothing while the stylize loader is working, so the panel stays open during a
        // template load. Here animView is cleared as soon as the slide-out ends, before the
        // delayed removal.
        if (stylizeView != null && !stylizeLoader.isWorking()) {
            popLayout.setOnTouchListener(null);
            StylizeView tempView = stylizeView;
            stylizeView = null;
            animPopLayoutView(false, () -> {
                animView = null;
                handler.postDelayed(() -> {
                    popLayout.removeView(tempView);
                    tempView.dispose();
                }, 100);
            }, dip2px(184));
        }
    }

    private void delStrokeView() {
        // Besides closing the panel, this resets the stroke state (material, texture-pick flag)
        // and turns off bitmap decorate transform on the panel that was being stroked.
        if (strokeView != null) {
            popLayout.setOnTouchListener(null);
            SpaceStrokeView tempView = strokeView;
            strokeView = null;
            strokeSpaceMaterial = null;
            isStrokeViewTexturePick = false;
            if (strokeSpacePanel != null) {
                strokeSpacePanel.setUseBitmapDecorateTransform(false);
                strokeSpacePanel = null;
            }
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                tempView.dispose();
                animView = null;
                // After removal, the single-picture bar reopens for whatever space is still
                // selected.
                SpacePanel spacePanel = playView.getSelectSpacePanel();
                if (spacePanel != null) {
                    showSinglePicBar(spacePanel);
                }
            }, 100),
                    dip2px(184));
        }
    }

    /**
     * Returns true only when a volume view was open and has now been closed. A memento is put only
     * if the volume changed, but pending mementos always run, and player touch is switched back
     * on.
     */
    private boolean delVolumeAdjustView() {
        if (volumeView != null) {
            if (volumeView.isChanged()) {
                putSaveMementos();
            }
            runSaveMementos();
            setHideAnimToView(volumeView);
            final FrameLayout fl = findViewById(R.id.volume_layout);
            fl.removeView(volumeView);
            volumeView = null;
            playView.setTouchEnable(true);
            return true;
        }
        return false;
    }

    /**
     * 隐藏 滤镜 边框 布局
     */
    private void hideAllBar() {
        if (filterView != null) {
            // The hide animation is attached and the view is removed in the same step; after
            // disposal the event manager records which bar closed.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            filterView.clearAnimation();
            filterView.setAnimation(anim);
            popLayout.removeView(filterView);
            filterView.dispose();
            filterView = null;
            eventManager.collageFilter();
        }
        if (frameBarView != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            frameBarView.clearAnimation();
            frameBarView.setAnimation(anim);
            popLayout.removeView(frameBarView);
            frameBarView.dispose();
            frameBarView = null;
            eventManager.collageBorder();
        }
    }

    final void hideDrawing() {
        if (drawingManager != null) {
            ((ViewGroup) playView.findViewById(R.id.drawing_touch_view)).setVisibility(View.GONE);
            animPopLayoutView(false, () -> {
                handler.postDelayed(() -> {
                    drawingManager.release();
                    drawingManager = null;
                }, 100);
                animView = null;
            }, dip2px(184));
        }
    }

    private void hideSinglePicBar() {
        // Pauses playback even when no bar is open. When one is, it also brings back the bottom
        // bar and closes the blender view before running mementos.
        pause();
        if (singlePicBarView != null) {
            setHideAnimToView(singlePicBarView);
            singleLayout.removeView(singlePicBarView);
            singlePicBarView = null;
            showBottomBarView();
            delBlenderView();
            runSaveMementos();
        }
    }

    private void delShapeView() {
        if (shapeView != null) {
            SpaceShapeView tempView = shapeView;
            shapeView = null;
            // Uses a 240 dp slide, taller than the other panels. Before the single-picture bar
            // reopens, the selected space panel is unlocked and its texture-only move mode is
            // switched off.
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                        popLayout.removeView(tempView);
                        tempView.dispose();
                        animView = null;

                        SpacePanel spacePanel = playView.getSelectSpacePanel();
                        if (spacePanel != null) {
                            spacePanel.setLockSpacePanel(false);
                            spacePanel.setOnlyMoveTexturePart(false);
                            showSinglePicBar(spacePanel);
                        }
                    },
                    100), dip2px(240));
        }
    }

    private void delSinglePicBar() {
        // Unlike hideSinglePicBar, this neither pauses playback nor restores the bottom bar, so
        // another panel can take its place.
        if (singlePicBarView != null) {
            setHideAnimToView(singlePicBarView);
            singleLayout.removeView(singlePicBarView);
            singlePicBarView = null;
            runSaveMementos();
        }
    }

    final void delShapeMosaicView() {
        pause();

        // While a height animation is playing the method returns early and the field is kept, so a
        // later call can still close the panel.
        if (isHeightAnimPlaying) {
            return;
        }

        final ShapeMosaicView tempView = shapeMosaicView;
        shapeMosaicView = null;
        if (tempView != null) {
            // Touch on the play view, turned off while the panel was open, is enabled again.
            playView.setTouchEnable(true);
            tempView.removeSeekbars();
            // A draft save is requested only when the mosaic settings changed.
            if (tempView.isChange()) {
                projectX.notifyProjectEvent(ProjectX.ProjectEventType.SAVE_TO_DRAFT);
            }
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(tempView);
                tempView.release();
                animView = null;
            }, 100), dip2px(300));
        }
    }

    final void finishActivity() {
        // The result intent always carries is_show_ad, whatever the screen type.
        if (projectType == 4 && !templateMode && !VipManager.getInstance().isVip()) {
            //发送埋点
            EventBus.getDefault().post(new HomeShowAdEvent(!isShowGalleryAD));
        }
        Intent intent = new Intent();
        intent.putExtra("is_show_ad", isShowGalleryAD);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void exit(boolean isSave) {
        /*AIGrid or Stylize 界面，直接销毁工程，不用保存了*/
        if (templateLoader == aiGridLoader || templateLoader == stylizeLoader) {
            if (disposeTack == null) {
                disposeTack = new DisposeTack();
            }
            disposeTack.execute(() -> {
                if (templateLoader != null) {
                    templateLoader.destroy(isSave);
                }
                destroyProject();
            });
            return;
        }
        // The executor is created lazily here and reused by download.
        if (disposeTack == null) {
            disposeTack = new DisposeTack();
        }
        // Work order on the executor: destroy the loader, release the segment helper, copy layout
        // data into collageUse, save the collage state for PROJECT_FROM_NEW, then destroy the project.
        disposeTack.execute(() -> {
            if (templateLoader != null) {
                templateLoader.destroy(isSave);
            }
            if (segmentHelper != null) {
                segmentHelper.release(isSave);
                segmentHelper = null;
            }
            if (layoutMaterial != null) {
                collageUse.updateData(layoutMaterial);
            }

            //保存草稿
            if (projectType == PROJECT_FROM_NEW) {
                saveCollageState();
            }
            destroyProject();
        });
    }

    /**
     * The listener is registered before destroy() so the RESOURCE_DESTROYED event that destroy sends
     * is not missed. The listener removes itself and posts finishActivity, so the screen closes
     * only after the project let go of its resources.
     */
    private void destroyProject() {
        /*保存工程对象*/
        final ProjectX project = projectX;
        if (project != null) {
            project.addProjectEventListener(new ProjectX.ProjectObserver() {
                @Override
                public void onUpdate(ProjectX p, ProjectEvent event) {
                    // destroy() ends by reporting RESOURCE_DESTROYED; the batch's cached projects
                    // go with the project (as the split-out listener CollageActivityX$33 does).
                    if (event == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
                        project.removeProjectEventListener(this);
                        MultipleProjectManage.getMultipleCollage().destroy();
                        handler.post(CollageActivityX.this::finishActivity);
                    }
                }
            });
            project.destroy();
        } else {
            handler.post(CollageActivityX.this::finishActivity);
        }
        // Resets a shared static scale value on both branches, so the next screen starts from 1.0.
        ScaleConfig.SCALE_BY_ORIGINAL.scale = 1.0F;
    }

    private int dip2px(int dpValue) {
        // Uses the application context, so it works on any thread that has a dp value to convert.
        return DensityUtil.dp2px(CollageQuickApplication.context, dpValue);
    }

    private void download(OnLinePuzzleRes puzzleRes) {
        // Takes three callbacks in order: no connection, download failure, success. Each returns
        // early if the activity is gone or the project is null, so a late result never touches a
        // closed screen.
        PuzzleDownloader.download(this, puzzleRes, disposeTack, () -> handler.post(() -> {
                    if (isDestroyed() || projectX == null) {
                        return;
                    }
                    Toast.makeText(CollageQuickApplication.context, R.string.no_internet_connection,
                            Toast.LENGTH_SHORT)
                            .show();
                    dismissProcessDialog();
                }),
                () -> handler.post(() -> {
                    if (isDestroyed() || projectX == null) {
                        return;
                    }
                    Toast.makeText(CollageQuickApplication.context, R.string.download_fail,
                            Toast.LENGTH_SHORT)
                            .show();
                    dismissProcessDialog();
                }),
                () -> {
                    MyProjectX myProjectX = projectX;
                    if (isDestroyed() || myProjectX == null) {
                        return;
                    }
                    // On success the template is built for the project's magazine number. Only
                    // after that a new draft is created, the dialog is dismissed and the player is
                    // initialised on the play view's thread.
                    templateLoader.iniTemplate(myProjectX, layoutMaterial, myProjectX.getMagazineNumber(), handler, () -> {

                        createNewDraft();

                        handler.post(() -> {
                            dismissProcessDialog();
                        });
                        playView.post(CollageActivityX.this::initPlayer);
                    });
                });
    }


    /**
     * Reads the media path of the space's first child and returns the index of the first entry it
     * contains. For example, path /d/img.jpg with entries [x.png, img.jpg] gives 1. A null space,
     * an empty space or no match gives 0, the same as a match on the first entry.
     */
    private int findUriFromSpace(BaseMaterial space) {
        if (space == null) {
            return 0;
        }
        if (space.getChildSize() >= 1) {
            BaseMaterial baseMaterial = space.getChild(0);
            if (baseMaterial != null) {
                if (baseMaterial.getMediaPart() != null) {
                    String uri = baseMaterial.getMediaPart().getMediaPath().getPath();
                    if (uri != null) {
                        for (int index = 0; index < string_uris.size(); index++) {
                            if (uri.contains(string_uris.get(index))) {
                                return index;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    private void iniOnlineSearcher() {
        DownloadProgress downloadProgress = findViewById(R.id.download_progress_bar);
        onlineSearcher = new OnlineMaterialSearcher(downloadProgress, null);
        // When an online material is ready, the current play part is reset and MATERIAL_CHANGE is
        // sent with the cancel_save_to_draft argument.
        onlineSearcher.setListener(() -> {
            if (playView == null || projectX == null || activity.isDestroyed()) {
                return;
            }
            playView.resetNowPlayPart();
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
        });
    }

    private void failMagazinePosterApply(final int serial, final int messageRes) {
        // The serial is checked both before posting and again on the handler thread, because a
        // newer apply may start in between.
        if (serial != magazineApplySerial.get()) {
            return;
        }
        handler.post(() -> {
            if (serial != magazineApplySerial.get()) {
                return;
            }
            applyingMagazinePoster = false;
            dismissProcessDialog();
            if (playView != null) {
                playView.setAlpha(1f);
            }
            // The player is made opaque again whatever happens, but the toast is skipped once the
            // activity is finishing.
            if (!isFinishing() && !isDestroyed()) {
                Toast.makeText(CollageActivityX.this, messageRes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void finishMagazinePosterApply(final int serial,
                                           final MagazineView.DownloadCountCallback callback,
                                           final boolean notifyCompleted) {
        // Same double check as the fail path, made through isMagazineApplyActive.
        if (!isMagazineApplyActive(serial)) {
            return;
        }
        handler.post(() -> {
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            applyingMagazinePoster = false;
            dismissProcessDialog();
            if (playView != null) {
                playView.setAlpha(1f);
            }
            // The applied poster is recorded as a memento; the callback is told about completion
            // only when notifyCompleted is set.
            putSaveMementos();
            if (notifyCompleted && callback != null) {
                callback.onPosterDownloadCompleted();
            }
        });
    }

    // 弹出层当前的可见高度，无法测得时返回默认高度
    private int getCurrentPopUpHeight(View view, int defaultHeight) {
        // The visible height is the pop layout height minus the view's top margin. For example, a
        // height of 1000 px with a margin of 700 px gives 300 px. Before layout (height 0), or
        // with a margin outside 0 to height, the default is returned.
        if (view != null && popLayout != null) {
            int height = popLayout.getHeight();
            if (height > 0 && view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                int topMargin = ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
                if (topMargin > 0 && topMargin < height) {
                    return height - topMargin;
                }
            }
        }
        return defaultHeight;
    }

    final int getLayoutPopUpHeight(boolean expanded) {
        // 215 dp collapsed, or 515 dp expanded, converted to pixels.
        int height = expanded ? LAYOUT_POP_MAGAZINE_EXTRA_DP : 0;
        height += LAYOUT_POP_BASE_DP;
        return dip2px(height);
    }

    final float ensureSpaceBorderWidthForDecorate() {
        // With no project it returns 1. A zero or negative border width is replaced by 1 and
        // written back, so decorations always have a visible border.
        if (projectX == null) {
            return 1f;
        }
        float borderWidth = projectX.getSpaceBorderWidth();
        if (borderWidth <= 0) {
            borderWidth = 1f;
            projectX.setSpaceBorderWidth(borderWidth);
        }
        return borderWidth;
    }

    final void ensureSpacePaddingForBorderVisibility(float borderWidth) {
        // Scratch mode keeps its own padding.
        if (layoutMaterial == null || collageUse.isScratchMode) {
            return;
        }
        float currentPadding = layoutMaterial.getSpacePadding();
        // The minimum padding is the larger of 12 and 30% of the border width: width 20 gives 12,
        // width 50 gives 15. Padding is only ever raised, and collageUse is synced when it
        // changes.
        float visibilityMinPadding = Math.max(12f, borderWidth * 0.3f);
        if (currentPadding < visibilityMinPadding) {
            layoutMaterial.setSpacePadding(visibilityMinPadding);
            if (collageUse != null) {
                collageUse.updateData(layoutMaterial);
            }
        }
    }

    private int getCurrentSpaceBorderDrawStyle() {
        if (layoutMaterial == null) {
            return 0;
        }
        // Returns the style of the first space decorated with a ColorBorderDraw, assuming all
        // spaces share it, or 0 when none has one.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial == null) {
                continue;
            }
            if (!(baseMaterial.getMainMaterial() instanceof SpaceMaterial)) {
                continue;
            }
            SpaceMaterial spaceMaterial = (SpaceMaterial) baseMaterial.getMainMaterial();
            if (spaceMaterial.getDecorate() instanceof ColorBorderDraw) {
                return ((ColorBorderDraw) spaceMaterial.getDecorate()).getBorderDrawStyle();
            }
        }
        return 0;
    }

    private String getFileSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Query and fragment are removed first, so dir/photo.JPG?w=1 gives jpg.
        String cleanPath = path;
        int queryIndex = cleanPath.indexOf('?');
        if (queryIndex >= 0) {
            cleanPath = cleanPath.substring(0, queryIndex);
        }
        int fragmentIndex = cleanPath.indexOf('#');
        if (fragmentIndex >= 0) {
            cleanPath = cleanPath.substring(0, fragmentIndex);
        }
        int separatorIndex = Math.max(cleanPath.lastIndexOf('/'), cleanPath.lastIndexOf('\\'));
        int dotIndex = cleanPath.lastIndexOf('.');
        // A dot before the last forward or back slash, or a trailing dot, gives an empty suffix:
        // dir.v2/file and name. both return "".
        if (dotIndex <= separatorIndex || dotIndex == cleanPath.length() - 1) {
            return "";
        }
        // Lower-casing with Locale.US keeps results the same on devices whose locale has special
        // case rules.
        return cleanPath.substring(dotIndex + 1).toLowerCase(java.util.Locale.US);
    }

    /*
     * Hosts the collage editor screen: it wires the toolbar, the preview player, the bottom bar and a
     * pop-up panel for backgrounds. iniView must run first, because it finds the views, registers the
     * player callbacks and creates the task executor and every template loader that later code reads.
     * Background changes are built on disposeTack and written into projectX, and the chosen positions
     * are recorded in collageUse so that TemplateMaker's create mode can save them as JSON. Pop-up
     * panels slide in and out through animPopLayoutView, and onPopShowHideFinished replays a height
     * change that was requested while an animation was still running.
     */
    /**
     * Moves count as internal when the collage is in scratch mode, or when the project's touch
     * mode is SCRAP. projectX must be non-null here.
     */
    private boolean isMoveInternal() {
        return collageUse.isScratchMode || (projectX.getTouchMode() == MyProjectX.TouchMode.SCRAP);
    }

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
        formatter3 = new SimpleDateFormat("ss.SSS", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        nowFormatter = formatter1;
        videoExportDialog = new VideoExportDialog(this, R.style.MyDialog);

        disposeTack = new DisposeTack();
        baseLoader = new BaseTemplateLoader(getApplicationContext());
        scrapLoader = new ScrapTemplateLoader(getApplicationContext());
        scratchLoader = new ScratchTemplateLoader(getApplicationContext());
        magazineLoader = new MagazineTemplateLoader(getApplicationContext());
        draftPosterLoader = new DraftPosterTemplateLoader(new DraftPosterHost(this));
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
            startActivityForResult(intent, REQUEST_SVG_FILE_CHOOSER);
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
            // Picks in the panel go through the split-out listener written for this panel's
            // BgItemClickListener (colour, image, gallery, video and PNG backgrounds).
            bgImageNewView.setBgItemClickListener(new CollageActivityX$38(this));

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

    /*
     * Runs the collage editor screen: it picks a project loader from the project type, the
     * multi-project cache and the template flags, then sets up the project, undo button and listeners.
     * The current templateLoader serves later filter, effect and drawing calls. For each undo step the
     * active loader and its draft base are recorded, and the same pair is restored when the draft
     * index changes. Sticker files are checked for animation on disposeTack, and the UI is updated
     * through handler. Closing writes the collage mode and draft to storage before the screen exits.
     */

    /**
     * 按小端序读取 4 字节整数，读到文件末尾时返回 -1
     */
    private int readLittleEndianInt(RandomAccessFile file) throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        int b2 = file.read();
        int b3 = file.read();
        // read returns -1 at end of file, so any missing byte makes the OR negative. With two
        // bytes left, b2 and b3 are -1 and the result is -1, but those two bytes are still
        // consumed.
        if ((b0 | b1 | b2 | b3) < 0) {
            return -1;
        }
        // Assembles the value with b0 as the lowest byte: bytes 01 02 03 04 give 0x04030201.
        return (b3 & 0xff) << 24 | (b0 & 0xff | (b1 & 0xff) << 8 | (b2 & 0xff) << 16);
    }

    /**
     * 更新VIP素材
     */
    private void refreshVipRes() {
        // The chain is else-if, so only the first non-null view among background, sticker and
        // frame is refreshed.
        if (bgImageNewView != null) {
            bgImageNewView.refreshVipBg();
        } else if (stickerLayout != null) {
            stickerLayout.refreshVipStick();
        } else if (frameBarView != null) {
            frameBarView.refreshVipFrame();
        }
    }

    /**
     * 解析选择图片返回结果的路径（兼容正常/异常情况）
     */
    @Nullable
    private String resolvePickedPath(@Nullable Intent data) {
        if (data == null) {
            return null;
        }
        // A non-empty "path" extra wins over any URI, and no file lookup is done in that case.
        String path = data.getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        // Falls back to the intent data URI and then to a "uri" parcelable extra; a failed cast
        // there is swallowed and the URI stays null.
        Uri uri = data.getData();
        if (uri == null) {
            try {
                uri = (Uri) data.getParcelableExtra("uri");
            } catch (Exception ignored) {
                // ignore
            }
        }
        if (uri == null) {
            return null;
        }
        try {
            // Any failure while mapping the URI to a path gives null, the same as having no
            // result.
            return FileUtils.getPath(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 后台判定 webp 是否为动图，并在主线程选择合适的媒体类型/添加贴纸
     */
    private void resolveWebpStickerTypeAsync(@NonNull OnLineStickerRes onLineStickerRes, @NonNull String path) {
        // The content check runs off the main thread. The view work is posted back through
        // handler, and a screen that is destroyed or finishing in the meantime is left alone.
        disposeTack.execute(() -> {
            final boolean animated = isAnimatedWebp(path);
            handler.post(() -> {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                String suffix = getFileSuffix(path);
                // Animated with suffix "webp" gives WEBP, and animated with any other suffix gives
                // GIF. A still file is always IMAGE, whatever its suffix.
                MediaPath.MediaType mediaType = animated
                        ? (TextUtils.equals("webp", suffix) ? MediaPath.MediaType.WEBP : MediaPath.MediaType.GIF)
                        : MediaPath.MediaType.IMAGE;
                MediaPath mediaPath = new MediaPath(path, MediaPath.LocationType.SDCARD, mediaType);
                String zipUrl = onLineStickerRes.getGroupZipUrl();
                // The group zip URL is attached only when the resource has one, so local stickers
                // keep no online URI.
                if (zipUrl != null) {
                    mediaPath.setOnlineUri(zipUrl);
                }
                addStickerWithMediaPath(mediaPath, animated);
            });
        });
    }

    /**
     * Records nothing when either loader is missing. The draft base is taken only when the active
     * loader is draftPosterLoader, so restoring can tell the poster flow from other loaders.
     */
    private void recordLoaderStateForUndo(int summaryInt) {
        LayoutTemplateLoader loader = templateLoader;
        if (loader == null || draftPosterLoader == null) {
            return;
        }
        ProjectXMeo draftBase = null;
        if (loader == draftPosterLoader) {
            draftBase = draftPosterLoader.getPreDraftMemento();
        }
        synchronized (undoLoaderStates) {
            // A second call with the same summaryInt replaces the earlier entry.
            undoLoaderStates.put(summaryInt, new UndoLoaderState(loader, draftBase));
        }
    }

    private void restoreLoaderStateForUndo() {
        ProjectDraftX draftX = ProjectDraftXHolder.GetProjectDraft();
        if (draftX == null || draftPosterLoader == null) {
            return;
        }
        UndoLoaderState state;
        synchronized (undoLoaderStates) {
            // Looks up the entry by the draft's current index, which is expected to match the
            // summaryInt recorded for that step.
            state = undoLoaderStates.get(draftX.getNowDraftIndex());
        }
        if (state == null) {
            return;
        }
        // The pre-draft memento is reset even when the loader does not change, and it is cleared
        // when the restored loader is not draftPosterLoader.
        draftPosterLoader.setPreDraftMemento(state.loader == draftPosterLoader ? state.draftBase : null);
        if (state.loader == templateLoader) {
            return;
        }
        templateLoader = state.loader;
        // Every cached editor entry for this project is pointed at the restored loader, so
        // reopening from the cache uses the same loader.
        for (MultipleProjectManage.ProjectEditorData editorData : MultipleProjectManage.getMultipleCollage().projects) {
            if (editorData.projectX == projectX) {
                editorData.templateLoader = templateLoader;
            }
        }
    }

    private void runLoad() {
        // Loading can arrive after the screen is gone, and in that case nothing is created.
        if (activity.isDestroyed()) {
            return;
        }

        // Touches these singletons up front so text and background resources exist before any
        // loader uses them.
        TextColorManager.getInstance();
        TextColorManager2.getInstance();
        TextTextureManager.getInstance(CollageQuickApplication.context);
        TextFontManager.getInstance(CollageQuickApplication.context);
        BgIconManager.getInstance(CollageQuickApplication.context)
                .addPngBg();
        BaseProjectLoader loader = null;

        // Cached multi-project data takes priority over projectType and reuses the existing
        // projectX.
        if (MultipleProjectManage.getMultipleCollage().projects.size() > 0) {
            loader = new CacheLoader();

        } else if (projectType == PROJECT_FROM_NEW) {
            // A new collage starts with no active draft, so undo history from an earlier session
            // is not used.
            ProjectDraftXHolder.SetProjectDraft(null);
            if (multipleEditMode) {
                projectX = createProject();
                loader = new InputMultipleLoader();
            } else {
                projectX = createProject();
                loader = new CollageLoader();
            }
        } else if (projectType == PROJECT_FROM_DRAFT) {
            projectX = createProject();
            projectX.isSetBg = true;
            if (templateMode) {
                // In template mode a new draft is created from the memento stored at
                // inputTemplatePath plus "/template". It becomes the active draft and is
                // registered with the draft manager.
                ProjectDraftX dx = ProjectDraftX.CreateDraft();
                ProjectDraftXHolder.SetProjectDraft(dx);
                if (projectX != null) {
                    ProjectXMeo projectXMeo = ProjectDraftX.ReadDraftFromPath(inputTemplatePath + "/" + "template");
                    ProjectDraftXHolder.GetProjectDraft().pushMemento(projectXMeo);
                    ProjectDraftXManager.getInstance().addProjectDraft(dx);
                }
            }
            ProjectDraftX dx = ProjectDraftXHolder.GetProjectDraft();
            if (templateMode) {
                loader = dx != null ? new TemplateDraftLoader() : null;
            } else {
                loader = dx != null ? new DraftLoader() : null;
            }
            // Draft mode with no active draft has nothing to load, so the shared project is
            // cleared and finishing is posted instead of continuing.
            if (dx == null) {
                VideoEditSwap.cProjectX = null;
                handler.post(this::finishActivity);
                return;
            }
        }

        if (projectX != null) {
            // Frame restores can be reported off the UI thread, so the frame and background icon
            // refresh is posted through playView.
            projectX.setFrameRestoreChangeListener(frameRestore -> {
                if (playView != null) {
                    playView.post(() -> {
                        if (frameBarView != null) {
                            frameBarView.refreshFrame();
                        }
                        if (bgImageNewView != null) {
                            bgImageNewView.refreshChangeBgIcon();
                        }
                    });
                }
            });
        }
        if (loader != null) {
            loader.initialize(intent, this);
        }
        // The undo button is synced once after loading and again on every draft operation through
        // the listener.
        undoButton.updateUndoButtonState();
        if (projectX != null) {
            projectX.setDraftOperateListener(
                    () -> undoButton.updateUndoButtonState());
        }
        NewStickerMenuManger.getInstance(CollageQuickApplication.context);
    }

    /**
     * Runs the pending save at most once. Clearing the field stops a repeated call from saving
     * again until a new SaveMementos is assigned.
     */
    private void runSaveMementos() {
        if (saveMementos != null) {
            saveMementos.run();
            saveMementos = null;
        }
    }


    /**
     * The flags are checked in a fixed order and the first true one decides the key. If scratch
     * and magazine are both set, "SCRATCH_MODE" is stored; with no flag set, "BASE_COLLAGE_MODE"
     * is used.
     */
    final void saveCollageState() {
        if (collageUse.isScratchMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, CollageUse.SCRATCH_MODE);
            return;
        }
        if (collageUse.isMagazineMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, CollageUse.MAGAZINE_MODE);
            return;
        }
        if (collageUse.isAIGridMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, CollageUse.AI_GRID_MODE);
            return;
        }
        if (collageUse.isSingleEditMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, CollageUse.EDIT_MODE);
            return;
        }

        if (collageUse.isStylizeMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, CollageUse.STYLIZE_MODE);
            return;
        }

        CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, CollageUse.BASE_COLLAGE_MODE);

    }

    //关闭操作
    private void saveDraft() {
        // Copying projectX into a local makes the screenshot and save callbacks use the same
        // project even if the field changes meanwhile.
        final MyProjectX project = projectX;
        if (project != null) {
            Gson gson = new Gson();
            if (collageUse != null) {
                project.setCollageUseJsonStr(gson.toJson(collageUse));
            }
            // The order is fixed: the screenshot first, then mementos saved on disposeTack, and
            // exit(false) only after the save completes.
            project.saveDraftScreenshot(playView.getMaterialPlayView(), () -> {
                ProjectDraftXHolder.SaveMementosToDraft(disposeTack, project, () -> exit(false));
            });
        } else {
            handler.post(this::finishActivity);
        }
    }

    private void setFadeHideAnimToView(View view) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
            hideAnim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    final void setFadeShowAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
            showAnim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    private void setHideAnimToView(View view) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            hideAnim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    private void setShowAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            showAnim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    private void setShowUnlockMaterialAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_unlock_mateiral_anim);
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    /**
     * Both space helpers delegate to templateLoader and assume runLoad has already set it.
     */
    final boolean setSpaceEffect(BaseMaterial currentSpace,
                                 GPUFilterType type) {
        return templateLoader.setSpaceEffect(currentSpace, type);
    }

    private void setSpaceFilter(BaseMaterial currentSpace,
                                GPUFilterType type) {
        templateLoader.setSpaceFilter(currentSpace, type);
    }

    /**
     * 根据文件后缀及内容判断是否需要当作动图处理
     *
     * @param path 文件路径
     * @return true 代表作为动图（GIF 或动态 WebP）加载
     */
    private boolean shouldTreatStickerAsGif(String path) {
        // A "gif" suffix is always animated, a "webp" suffix depends on the file content, and any
        // other suffix is treated as still.
        String suffix = getFileSuffix(path);
        if (TextUtils.equals("gif", suffix)) {
            return true;
        }
        if (TextUtils.equals("webp", suffix)) {
            return isAnimatedWebp(path);
        }
        return false;
    }

    /**
     * Acts as a toggle: the first call creates and shows the bar, and the next call removes it and
     * clears the field. The bar's finish callback calls back here to close itself.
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
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            backSuperiorMenuBar.clearAnimation();
            backSuperiorMenuBar.startAnimation(showAnim);
            toorBar.addView(backSuperiorMenuBar);
        } else {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            backSuperiorMenuBar.clearAnimation();
            backSuperiorMenuBar.startAnimation(hideAnim);
            toorBar.removeView(backSuperiorMenuBar);
            backSuperiorMenuBar = null;
        }

    }

    private void showBottomBarView() {
        if (bottomBarView != null) {
            setFadeShowAnimToView(bottomBarView);
            bottomBarView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Nothing is shown once the screen is finishing.
     */
    private void showChangeToVideoDialog(BaseMaterial mixMedia, int txtId) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        final GridExitDialog dialog = new GridExitDialog(this);
        dialog.show();
        dialog.setExitTitle(txtId, CollageQuickApplication.BoldFont);
        dialog.setBtnOkListener(R.string.ok, CollageQuickApplication.MediumFont, v -> {
            disposeTack.execute(() -> {
                ProjectTime time = projectX.getProjectTime();
                // The project duration is the media span capped at 15000. A span of 20000 becomes
                // 15000, while 8000 stays 8000.
                long dt = mixMedia.getEndTime() - mixMedia.getStartTime();
                time.userSetDuration(dt > 15000 ? 15000 : (int) dt);
                time.updateProjectTime();
                // Duration changes run on disposeTack, followed by a material-change event so that
                // listeners pick up the new time.
                projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
            });
            dialog.dismiss();
        });
        dialog.setBtnCancelListener(R.string.dialog_cancel,
                CollageQuickApplication.MediumFont, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.swapBtnColor();
    }

    /**
     * 拉起模板上传 Dialog，带模板数据。
     */
    final void showDraftBuilderUploadDialog(TemplateMaker.TemplateData templateData) {
        // A fragment dialog cannot be shown on a finishing screen, so the call is skipped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        DraftBuilderUploadDialog dialog = DraftBuilderUploadDialog.newInstance(templateData);
        dialog.setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL,
                mobi.alriro.collagequick.R.style.MyDialog);
        dialog.setUploadCallback(new DraftBuilderUploadDialog.UploadCallback() {

            @Override
            public void onError(String error) {
                // Failures show a generic message, and the error text is not displayed.
                Toast.makeText(CollageActivityX.this,
                        getString(mobi.alriro.collagequick.R.string.draft_builder_upload_failed),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Poster poster) {
                // 成功时无额外处理: the dialog itself reports the uploaded poster.
            }
        });
        dialog.show(getSupportFragmentManager(), "DraftBuilderUpload");
    }

    private void showDrawing() {
        // Playback is paused before drawing starts. The DrawingManager is created once and reused
        // on later calls.
        pause();
        ViewGroup drawLayout = playView.findViewById(R.id.drawing_touch_view);
        if (drawingManager == null) {
            drawingManager = new DrawingManager(drawLayout, rootLayout, disposeTack,
                    new DrawingManager.DrawingListener() {

                        @Override
                        public void onClose() {
                            hideDrawing();
                        }

                        @Override
                        public void onAddDrawing(Bitmap bitmap) {
                            // A finished drawing is saved as sticker_drawing_<ms>.png (the name
                            // template drafts look for) and placed as an image sticker.
                            File file = new File(getExternalFilesDir(null), STICKER_DRAWING_FILE_NAME + System.currentTimeMillis() + ".png");
                            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            addStickerWithMediaPath(new MediaPath(file.getAbsolutePath(), MediaPath.LocationType.SDCARD, MediaPath.MediaType.IMAGE), false);
                        }
                    });
        }
        drawingManager.setTouchEnabled(false);
        drawingManager.start();
        View drawingView = drawingManager.getDrawingView();
        animView = drawingView;

        // Visibility is set in a posted task, so it runs after the panel setup queued on the view.
        drawingView.post(() -> drawingView.setVisibility(View.VISIBLE));

        animPopLayoutView(true, null, dip2px(184), 250L);
    }

    final void showMaterialAd() {
        // When no ad is shown (false), the material is unlocked at once; otherwise it is unlocked
        // in the ad callback. Both paths remove the unlock view and refresh VIP resources.
        if (!AdManger.getInstance(getApplicationContext())
                .showMaterialAd(() -> {
                    delUnlockMaterialView();
                    refreshVipRes();
                })) {
            delUnlockMaterialView();
            refreshVipRes();
        }
    }

    private void showRecommendProWhenAdFailedOnce() {
        if (VipManager.getInstance().isVip() || isFinishing() || isDestroyed()) {
            return;
        }
        // The static flag limits this screen to once per process. It is set before starting the
        // activity, so a launch that fails still counts.
        if (CollageQuickApplication.IS_SHOW_AD_FAIL_RECOMMEND_PRO) {
            return;
        }
        CollageQuickApplication.IS_SHOW_AD_FAIL_RECOMMEND_PRO = true;
        try {
            Intent intent = new Intent(this, RecommendProActivity.class);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private void showSelectPhotoFragment() {
        // Without a selected space there is nothing to replace. Otherwise the space is stored as
        // the replace target before the picker opens with code 106.
        SpacePanel spacePanel = playView.getSelectSpacePanel();
        if (spacePanel == null) {
            return;
        }
        SpaceMaterial space = spacePanel.getSpaceMaterial();
        projectX.setReplaceSpaceMaterial(space);
        Intent intent = new Intent(this, MediaManageActivity.class);
        intent.putExtra("start_activity_key", 106);
        intent.putExtra("gallery_type_key", 106);
        startActivityForResult(intent, 106);
    }

    /*
     * Builds the editing bar that appears when one panel on the collage preview is selected, and
     * routes that bar's buttons to edits of the project. showSinglePicBar pauses playback and looks at
     * the selected panel: either a layout cell (SpacePanel) or a free item such as a sticker, text or
     * mosaic. Together with the active template loader, the input materials and the mode flags, this
     * decides which buttons the new SinglePicBarView offers. Edits then go two ways: transform buttons
     * change the cell's first child or the panel directly, while copy, layer-order and segmentation
     * work run on disposeTack and post their view work back through handler. Most edits end with a
     * project event and putSaveMementos, and the old bar and the filter view are removed so only one
     * editing strip shows at a time.
     */


    /**
     * Rebuilds the single-item bar for the given panel and installs its button listener; each call
     * replaces the previous bar, so calling it again for a new selection is how the bar is
     * refreshed.
     */
    private void showSinglePicBar(BasePanel panel) {
        // A null panel does nothing at all, not even a pause.
        if (panel == null) {
            return;
        }
        // Playback is paused before the project check, so it stops even when no bar is built.
        pause();

        if (projectX == null) {
            return;
        }

        // Non-null only when a collage cell is selected; free items such as stickers keep it null,
        // and most cell-only buttons test this value later.
        SpacePanel selectedSpacePanel = null; //选中的是否是图片
        if (panel instanceof SpacePanel) {
            selectedSpacePanel = (SpacePanel) panel;
        }

        // The entry animation runs only when no bar was showing; swapping the bar between
        // selections replaces it without animation.
        boolean animFlag = true;
        if (singlePicBarView != null) {
            singleLayout.removeView(singlePicBarView);
            singlePicBarView = null;
            animFlag = false;
        }

        delLayoutTimeView();

        // Starts true for cells and is forced to false later under the stylize or AI-grid loader.
        boolean showSpaceButtons = selectedSpacePanel != null;
        boolean hasCutImage = false;
        // Receives cutImage.isUseCutImage() below as it is, not negated.
        boolean useCutImage = false; //是否使用抠图
        boolean isVideo = false;
        AudioSource audioTrack = null;
        boolean isAudioEnabled = false;

        boolean hasReplace = false;
        boolean hasSwap = false;

        // Cell branch: media type and audio come from the cell's first child, and replace and swap
        // are computed from the mode and the inputs.
        if (selectedSpacePanel != null) { //选中的主素材是图片
            BaseMaterial material = selectedSpacePanel.getSpaceMaterial();
            // The old bar is already gone at this point, so returning here leaves no single-item
            // bar on screen.
            if (material == null) return;

            // Only the first child of the cell is examined; a cell with no children keeps isVideo
            // and audio unset.
            if (material.getChildSize() > 0) {

                BaseMaterial videoMaterial = material.getChild(0);
                if (videoMaterial != null) {

                    if (videoMaterial.getMediaPart() != null) {
                        if (videoMaterial.getMediaPart().getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                            isVideo = true;
                        }
                        // The audio lookup runs for any child with a media part, not only videos,
                        // and isAudioEnabled is read from whatever track is found.
                        audioTrack = projectX.getAudioFromMaterial(videoMaterial);
                        if (audioTrack != null) {
                            isAudioEnabled = !audioTrack.isMute();
                        }
                    }
                }

            }

            // Under the scratch loader, replace is always allowed for a cell.
            if (templateLoader == scratchLoader) {
                hasReplace = true;
            } else {
                // Otherwise replace needs the magazine mode off and more than one input material.
                if (!collageUse.isMagazineMode && inputMaterials != null && inputMaterials.size() > 1) {
                    hasReplace = true;
                }
                // When replace is allowed and paths exist, a further position check may withdraw
                // it.
                if (hasReplace && string_uris.size() > 0) {
                    String firstImagePath = string_uris.get(0);
                    //所有路径都相同时才检查位置
                    boolean allPathsSame = true;
                    if (string_uris.size() > 1) {
                        for (int i = 0; i < string_uris.size(); i++) {
                            if (!string_uris.get(i).equals(firstImagePath)) {
                                allPathsSame = false;
                                break;
                            }
                        }
                    }
                    // Example: with 2 input materials and three equal paths, a cell at index 2 of
                    // its parent loses replace, while cells at 0 or 1 keep it; a cell with no
                    // parent is never restricted.
                    if (allPathsSame) {
                        if (material.getParent() != null) {
                            int index = material.getParent().getIndexOfChild(material);
                            if (index >= inputMaterials.size()) {
                                hasReplace = false;
                            }
                        }
                    }

                }
            }


            // Swap needs more than one input and a touch mode other than SCRAP, independent of the
            // replace result.
            hasSwap = false;
            if (projectX.getTouchMode() != MyProjectX.TouchMode.SCRAP && inputMaterials != null && inputMaterials.size() > 1) {
                hasSwap = true;
            }
        } else { //选中的不是图片
            // Non-cell branch: hasReplace is set to true here, but the button callback hides
            // btn_replace for every non-cell selection. Audio is looked up without reading
            // isAudioEnabled, so that flag stays false.
            BaseMaterial material = panel.getSelectMaterial();
            MediaPart mediaPart = material.getMediaPart();
            hasReplace = true;
            if (mediaPart != null && mediaPart.getMediaPath() != null) {
                if (mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                    isVideo = true;
                }
                audioTrack = projectX.getAudioFromMaterial(material);
            }
        }

        // Cut-image options are computed only outside the stylize and AI-grid loaders; under those
        // loaders they and the space buttons are forced off.
        if (templateLoader != stylizeLoader && templateLoader != aiGridLoader) {
            BaseMaterial material = null;
            if (selectedSpacePanel != null) {
                // For a cell, the candidate is its first child; for a free item, it is the panel's
                // selected material.
                material = selectedSpacePanel.getSpaceMaterial().getChild(0);
            } else {
                material = panel.getSelectMaterial();
            }
            // getMainMaterial unwraps the selected material, so a wrapped CutImage is still
            // detected.
            if (material != null && material.getMainMaterial() instanceof CutImage) {
                CutImage cutImage = (CutImage) material.getMainMaterial();
                hasCutImage = true;
                //判断该Cut 是抠图还是采样图
                useCutImage = cutImage.isUseCutImage();
            }

        } else {
            showSpaceButtons = false;
            hasCutImage = false;
            useCutImage = false;
        }

        // The touch-select button appears only in template create mode, for a PIP transform panel
        // whose main material implements MaterialTouchStatus; its state defaults to enabled.
        boolean showTouchSelectBtn = false;
        boolean touchSelectEnabled = true;

        if(TemplateMaker.isCreateMode && panel instanceof PIPTransformPanel){
            BaseMaterial baseMaterial = panel.getSelectMaterial();
            if(baseMaterial != null){
                BaseMaterial mainMaterial = baseMaterial.getMainMaterial();
                if(mainMaterial instanceof MaterialTouchStatus){
                    showTouchSelectBtn = true;
                    MaterialTouchStatus materialTouchStatus = (MaterialTouchStatus) mainMaterial;
                    touchSelectEnabled = materialTouchStatus.isTouchSelectEnabled();
                }


            }
        }

        // Effectively final copies so the anonymous callback and the lambda below can capture
        // these values.
        SpacePanel finalSelectedSpacePanel = selectedSpacePanel;
        boolean finalShowTouchSelectBtn = showTouchSelectBtn;
        // The bar is created with the flags worked out above; the callback then adjusts which
        // buttons are shown and the count of shown buttons.
        singlePicBarView = new SinglePicBarView(this, false, isVideo, isAudioEnabled, hasSwap, hasReplace,
                showSpaceButtons, hasCutImage, useCutImage, collageUse.isScratchMode, new SinglePicBarView.InitButtonListener() {
            @Override
            public int processShowButtonCount(View bottomView, int showCount) {
                if (finalSelectedSpacePanel == null) {
                    bottomView.findViewById(R.id.btn_replace).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_zoom_in).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_zoom_out).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_shang).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_xia).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_zuo).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_you).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_filter).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_effect).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_circular).setVisibility(View.GONE);
                    bottomView.findViewById(R.id.btn_cut).setVisibility(View.GONE);

                    // Mosaic panels also lose mirror, rotate and flip and gain the mosaic edit
                    // button, with a larger subtraction; other items gain opacity and send-to-back
                    // instead.
                    if (panel instanceof MosaicPanel) {
                        showCount -= 13;
                        bottomView.findViewById(R.id.btn_mirror).setVisibility(View.GONE);
                        bottomView.findViewById(R.id.btn_rotate).setVisibility(View.GONE);
                        bottomView.findViewById(R.id.btn_flip).setVisibility(View.GONE);
                        bottomView.findViewById(R.id.btn_mosaic_edit).setVisibility(View.VISIBLE);
                    } else {
                        showCount -= 9;
                        bottomView.findViewById(R.id.btn_opacity).setVisibility(View.VISIBLE);
                        bottomView.findViewById(R.id.btn_to_back).setVisibility(View.VISIBLE);
                    }
                    bottomView.findViewById(R.id.btn_forward).setVisibility(View.VISIBLE);
                    bottomView.findViewById(R.id.btn_backward).setVisibility(View.VISIBLE);

                    bottomView.findViewById(R.id.btn_copy).setVisibility(View.VISIBLE);
                    // 3 is added after forward, backward and copy are made visible.
                    showCount += 3;

                    // The edit button is counted and shown only when the main material is text.
                    if (panel.getSelectMaterial() != null && panel.getSelectMaterial().getMainMaterial() instanceof TextMaterial) {
                        showCount += 1;
                        bottomView.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                    }

                    // The touch-select view is hidden explicitly when it is not wanted, and
                    // counted only when it is shown.
                    View touchSelectView = bottomView.findViewById(R.id.btn_touch_select);
                    if(finalShowTouchSelectBtn){
                        showCount += 1;
                        touchSelectView.setVisibility(View.VISIBLE);
                    }else {
                        touchSelectView.setVisibility(View.GONE);
                    }
                }
                // The return value is what the bar uses as its button count, so visibility changes
                // above must stay matched with these count changes.
                return showCount;
            }
        });

        // Sets the starting state of the touch-select button from the material's current flag
        // (true when no such material applies).
        singlePicBarView.updateTouchSelectState(touchSelectEnabled);


        singlePicBarView.setProjectX(projectX);

        // Final copies captured by the listener, so later changes to the fields do not change what
        // these buttons act on.
        MyProjectX finalProjectX = projectX;
        AudioSource finalAudioTrack = audioTrack;
        // Dispatches each bar button; cell-only actions check finalSelectedSpacePanel first, and
        // layer and copy edits work on the selected material's parent.
        singlePicBarView.setSinglePicListener(btns -> {
            // Buttons are ignored once the preview is gone.
            if (playView == null) {
                return;
            }
            // BREAK is excluded, so closing the bar does not count as a selection change.
            if (btns != SinglePicBarView.SinglePicBtns.BREAK) {
                eventManager.isSelectChange = true;
            }
            switch (btns) {
                case BREAK:
                    // Closing is blocked while the preview is in swap, so swap mode keeps its
                    // selection.
                    if (playView.isInSwap()) {
                        return;
                    } else {
                        unSelectMaterial();
                    }
                    break;
                case REPLACE:
                    showSelectPhotoFragment();
                    break;
                case FILTER:
                    // Filter, effect, shape and stroke strips remove the bar first, so only one
                    // strip is shown.
                    if (finalSelectedSpacePanel != null) {
                        delSinglePicBar();
                        addFilterView(finalSelectedSpacePanel.getSpaceMaterial());
                    }

                    break;
                case EFFECT:
                    if (finalSelectedSpacePanel != null) {
                        delSinglePicBar();
                        addEffectView(finalSelectedSpacePanel.getSpaceMaterial());
                    }
                    break;
                case DELETE:
                    delSelectPanel();
                    break;
                case CIRCULAR:
                    //圆角
                    if (finalSelectedSpacePanel != null) {
                        SpaceMaterial circularMaterial = finalSelectedSpacePanel.getSpaceMaterial();
                        // The lock and the texture-only movement flags are set on the panel even
                        // when the material is not a MySpaceMaterial and no shape view opens.
                        finalSelectedSpacePanel.setLockSpacePanel(true);
                        finalSelectedSpacePanel.setOnlyMoveTexturePart(true);
                        if (circularMaterial instanceof MySpaceMaterial) {
                            delSinglePicBar();
                            addShapeView((MySpaceMaterial) circularMaterial);
                        }

                    }
                    break;
                case STROKE:
                    //边框
                    if (finalSelectedSpacePanel != null) {
                        SpaceMaterial strokeSpaceMaterial = finalSelectedSpacePanel.getSpaceMaterial();

                        // The stroke view opens only for MySpaceMaterial cells; other cells keep
                        // the bar.
                        if (strokeSpaceMaterial instanceof MySpaceMaterial) {
                            delSinglePicBar();
                            addStrokeView((MySpaceMaterial) strokeSpaceMaterial);
                        }

                    }
                    break;
                case FLIP:
                    //翻转
                    if (panel instanceof MaterialOperate) {
                        ((MaterialOperate) panel).flipVertical();
                    }

                    // Besides the panel flip, text also toggles its own flip flag; the change is
                    // announced with the cancel_save_to_draft flag, then a memento is saved.
                    if (panel.getSelectMaterial() != null && panel.getSelectMaterial().getMainMaterial() instanceof TextMaterial) {
                        BaseMaterial selectTextMaterial = panel.getSelectMaterial();
                        if (selectTextMaterial.getMainMaterial() instanceof TextMaterial) {
                            TextMaterial textMaterial = (TextMaterial) selectTextMaterial.getMainMaterial();
                            textMaterial.setFlip(!textMaterial.isFlip());
                            finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                            putSaveMementos();

                        }
                    }
                    break;
                case MIRROR:
                    //镜像
                    if (panel instanceof MaterialOperate) {
                        ((MaterialOperate) panel).flipHorizontal();
                    }
                    // Same pattern as FLIP on the horizontal axis, toggling the text's horizontal
                    // flip flag.
                    if (panel.getSelectMaterial() != null && panel.getSelectMaterial().getMainMaterial() instanceof TextMaterial) {
                        BaseMaterial selectTextMaterial = panel.getSelectMaterial();
                        if (selectTextMaterial.getMainMaterial() instanceof TextMaterial) {
                            TextMaterial textMaterial = (TextMaterial) selectTextMaterial.getMainMaterial();
                            textMaterial.setMirror(!textMaterial.isMirror());
                            finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                            putSaveMementos();
                        }
                    }
                    break;
                case ROTATE:
                    //旋转
                    if (panel instanceof MaterialOperate) {
                        // When a cell is selected and isMoveInternal is true, the cell's first child is rotated by 5 per
                        // press and only a render is requested; no memento is saved on this route.
                        if (finalSelectedSpacePanel != null && isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalSelectedSpacePanel.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().rotate(5.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            ((MaterialOperate) panel).rotation();
                        }
                    }
                    break;
                case COPY:
                    //拷贝
                    BaseMaterial original = panel.getSelectMaterial();
                    if (original != null && original.getParent() != null) {

                        // Copying runs on disposeTack: the clone is inserted right after the
                        // original among its siblings, so an original at index 2 gets its copy at
                        // 3. Selecting the copy is posted back through handler, while the memento
                        // is saved on the worker.
                        disposeTack.submit(() -> {
                            BaseMaterial copyBaseMaterial = original.clone();
                            ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                            int index = original.getParent().getIndexOfChild(original);

                            ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                            original.getParent().addChild(index + 1, copyBaseMaterial);

                            handler.post(() -> {
                                //选中复制生成的数据
                                playView.selectMaterial(copyBaseMaterial);
                            });

                            putSaveMementos();
                        });

                    }
                    break;
                case OPACITY:
                    //透明度
                    BaseMaterial base = panel.getSelectMaterial();
                    // Opacity opens only when the selected material itself is a PipMaterial;
                    // its main material is not checked.
                    if (base instanceof PipMaterial) {
                        addOpacityView((PipMaterial) base);
                    }
                    break;
                case STICKER_FORWARD:
                    //上移一层
                    BaseMaterial baseForward = panel.getSelectMaterial();
                    if (baseForward != null) {
                        BaseMaterial parent = baseForward.getParent();
                        if (parent != null) {
                            disposeTack.submit(() -> {
                                int index = parent.getIndexOfChild(baseForward);

                                // An item already last among its siblings is not moved, and an
                                // already-on-top toast is posted instead.
                                if (index < parent.getChildSize() - 1) {
                                    ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                                    parent.delChild(baseForward);
                                    if (parent.getChildSize() > index + 1 && parent.getChild(index + 1).getMainMaterial() instanceof LaceMaterial) {
                                        index = index + 1;
                                    }

                                    index = index + 1;

                                    // Clamps the target so that inserting at the end of the list
                                    // stays in range.
                                    if (index > parent.getChildSize()) {
                                        index = parent.getChildSize();
                                    }
                                    ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                                    parent.addChild(index, baseForward);
                                    finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                                    putSaveMementos();
                                } else {
                                    // The toast is posted through handler because this code runs
                                    // on the disposeTack worker.
                                    handler.post(() -> {
                                        Toast.makeText(CollageActivityX.this, R.string.already_on_top, Toast.LENGTH_SHORT).show();
                                    });
                                }
                            });


                        }
                    }

                    break;
                case STICKER_BACKWARD:
                    //下移一层
                    BaseMaterial baseBackward = panel.getSelectMaterial();
                    if (baseBackward != null) {
                        BaseMaterial parent = baseBackward.getParent();
                        if (parent != null) {
                            disposeTack.submit(() -> {
                                int index = parent.getIndexOfChild(baseBackward);

                                if (index > 0) {
                                    ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                                    parent.delChild(baseBackward);
                                    if (parent.getChild(index - 1) != null && parent.getChild(index - 1).getMainMaterial() instanceof LaceMaterial) {
                                        index = index - 1;
                                    }

                                    // Keeps index at least 1, so the insert at index - 1 is never
                                    // negative.
                                    if (index < 1) {
                                        index = 1;
                                    }
                                    ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                                    parent.addChild(index - 1, baseBackward);
                                    finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                                    putSaveMementos();
                                } else {
                                    handler.post(() -> {
                                        Toast.makeText(CollageActivityX.this, R.string.already_at_the_bottom, Toast.LENGTH_SHORT).show();
                                    });

                                }
                            });
                        }
                    }
                    break;
                case STICKER_TO_BACK:
                    //置于底层
                    BaseMaterial baseToBack = panel.getSelectMaterial();
                    // Send to back runs on the calling thread, not on disposeTack.
                    if (baseToBack != null) {
                        BaseMaterial parent = baseToBack.getParent();
                        if (parent != null) {
                            // Under the root material, the item goes to the video layer's
                            // index read before removal. Example: video layer at 1 and item at 4
                            // puts the item at 1, just before the layer. An item at 0 with the
                            // layer at 1 lands after the layer, because removal shifts the layer
                            // down.
                            if (parent instanceof RootMaterial) {
                                int videoIndex = parent.getIndexOfChild(finalProjectX.getVideoLayer());
                                ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                                parent.delChild(baseToBack);
                                ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                                parent.addChild(videoIndex, baseToBack);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                            } else if (parent.getIndexOfChild(baseToBack) > 0) {
                                ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                                parent.delChild(baseToBack);
                                ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
                                parent.addChild(0, baseToBack);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                            }
                            // A memento is saved on every send-to-back call, even when nothing
                            // moved.
                            putSaveMementos();
                        }
                    }
                    break;
                case EDIT:
                    //文字贴纸
                    editTextSticker();

                    break;
                case ZOOM_IN:
                    //图片放大
                    if (finalSelectedSpacePanel != null) {
                        // Zoom in: under isMoveInternal, the first child is scaled by the fixed
                        // factor 1.05 on both axes and only a render is requested; otherwise the
                        // cell panel's own zoom is used.
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalSelectedSpacePanel.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().scale(1.05f, 1.05f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalSelectedSpacePanel.imageZoomIn();
                        }
                    }
                    break;
                case ZOOM_OUT:
                    //图片缩小
                    if (finalSelectedSpacePanel != null) {
                        // Zoom out uses the factor 0.95 on the same two routes.
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalSelectedSpacePanel.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().scale(0.95f, 0.95f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalSelectedSpacePanel.imageZoomOut();
                        }
                    }
                    break;
                case TOP:
                    //上移动
                    if (finalSelectedSpacePanel != null) {
                        // Move buttons: under isMoveInternal, the first child is translated 10
                        // units (up is y -10, down is y +10, left is x +10, right is x -10) with a
                        // render request; otherwise the cell's changMobile is given the direction.
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalSelectedSpacePanel.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().translate(0.0f, -10.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalSelectedSpacePanel.changMobile(CollageView.Direction.TOP);
                        }
                    }
                    break;
                case BOTTOM:
                    //下移动
                    if (finalSelectedSpacePanel != null) {
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalSelectedSpacePanel.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().translate(0.0f, 10.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalSelectedSpacePanel.changMobile(CollageView.Direction.BOTTOM);
                        }
                    }
                    break;
                case LEFT:
                    //左移动
                    if (finalSelectedSpacePanel != null) {
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalSelectedSpacePanel.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().translate(10.0f, 0.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalSelectedSpacePanel.changMobile(CollageView.Direction.LEFT);
                        }
                    }
                    break;
                case RIGHT:
                    //右移动
                    if (finalSelectedSpacePanel != null) {

                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalSelectedSpacePanel.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().translate(-10.0f, 0.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalSelectedSpacePanel.changMobile(CollageView.Direction.RIGHT);
                        }
                    }
                    break;
                case CUT:
                    // Cut opens the multiple view only for cells.
                    if (finalSelectedSpacePanel != null) {
                        addMultipleView(finalSelectedSpacePanel);
                    }
                    break;
                case SEGMENT:
                    // Segmentation runs entirely on disposeTack, including the image lookup;
                    // clickSegment is reached only when the main material is a CutImage.
                    disposeTack.execute(() -> {
                        BaseMaterial image = null;
                        if (finalSelectedSpacePanel != null) {
                            image = finalSelectedSpacePanel.getSpaceMaterial().getChild(0);
                        } else {
                            image = panel.getSelectMaterial();
                        }

                        if (image != null && image.getMainMaterial() instanceof CutImage) {
                            CutImage cutImage = (CutImage) image.getMainMaterial();
                            clickSegment(cutImage);
                        }
                    });

                    break;
                case MUTE:
                    // The volume view opens whenever an audio track was found, even if its audio
                    // was disabled; with no track, a toast is shown.
                    if (finalAudioTrack != null) {
                        addVolumeAdjustView(finalAudioTrack);
                    } else {
                        Toast.makeText(this, R.string.the_video_has_no_music, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SWAP:
                    //交换
                    if (finalSelectedSpacePanel != null) {
                        // A second SWAP press while the swap panel is active is ignored; otherwise
                        // the swap panel starts from the cell's selected material and its center
                        // point.
                        if (playView.getTouchView().getNowPanel() instanceof SwapPanel) {
                            break;
                        }
                        playView.showSwapPanel(layoutMaterial, finalSelectedSpacePanel.getSelectMaterial(), finalSelectedSpacePanel.getCentScreenPoint());
                    }
                    break;
                case MOSAIC_EDIT:
                    // Mosaic editing opens only when the panel is a MosaicPanel.
                    if (panel instanceof MosaicPanel) {
                        addShapeMosaicView(true, (MosaicPanel) panel);
                    }
                    break;
                case TOUCH_SELECT:
                    // Toggles whether the item can be touch-selected, updates the bar's button,
                    // requests a render and a change event, and saves a memento.
                    BaseMaterial selectMaterial = panel.getSelectMaterial();

                    if(selectMaterial != null){
                        BaseMaterial mainMaterial = selectMaterial.getMainMaterial();
                        if(mainMaterial instanceof MaterialTouchStatus){
                            MaterialTouchStatus materialTouchStatus = (MaterialTouchStatus) mainMaterial;
                            boolean isTouch = !materialTouchStatus.isTouchSelectEnabled();
                            materialTouchStatus.setTouchSelectEnabled(isTouch);
                            singlePicBarView.updateTouchSelectState(isTouch);

                            finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                            putSaveMementos();
                        }

                    }

                    break;
                default:
                    break;
            }
        });

        // The filter strip is removed and disposed so it never overlaps the new bar.
        if (filterView != null) {
            popLayout.removeView(filterView);
            filterView.dispose();
            filterView = null;
        }

        if (animFlag) {
            //进入时的动画
            setShowAnimToView(singlePicBarView);
        }
        // The bar is added after the filter view is cleared, so singleLayout ends holding just
        // this bar.
        singleLayout.addView(singlePicBarView);

        // The bottom bar is hidden while the single-item bar is shown.
        hideBottomBarView(); //要变成单张编辑这里就把bar控制隐藏了
    }

    /*
     * Collage editor screen that ties a playable project preview to template loaders, stickers, text
     * editing, draft saving and export. The project's event listener keeps the time formatter, play
     * button, space drawings and drafts in step with each material change, and its media listener
     * keeps the clip button in step. Input materials and URIs are gathered without duplicates, so the
     * loaders can rebuild layouts from them. Panels such as the multi-select editor and the stylize
     * view slide in by shifting the preview's margins. Export shows a video dialog when any open
     * project contains video, and otherwise saves directly.
     */

    /**
     * Before export, when not in template create mode and more than one project is open, the
     * dialog is put in multiple mode and every project gets the preview's watermark. The scratch
     * loader reports how many outputs it makes. Video mode is chosen if the current project or any
     * open project is a video project: the dialog is shown and initialised. Otherwise save is
     * called at once and no dialog is shown first.
     */
    final void toExport() {
        if (projectX == null)
            return;
        if (!TemplateMaker.isCreateMode) {
            if (MultipleProjectManage.getMultipleCollage().projects.size() > 1) {
                videoExportDialog.setMultiple(true);
                for (MultipleProjectManage.ProjectEditorData data : MultipleProjectManage.getMultipleCollage().projects) {
                    MyProjectX project = data.projectX;
                    project.setWatermarkHandler(playView.getWatermarkHandler());
                    project.addWaterMaterial();
                }
            }
        }

        // The comparison is by reference, so this branch runs only while the scratch loader is the
        // active one.
        if (templateLoader == scratchLoader) {
            videoExportDialog.setScratch(scratchLoader.getOutCount() > 1);
            videoExportDialog.setOutCount(scratchLoader.getOutCount());
        }

        boolean isOutVideo = projectX.isOutVideoProject();
        if (!isOutVideo) {
            for (MultipleProjectManage.ProjectEditorData data : MultipleProjectManage.getMultipleCollage().projects) {
                MyProjectX project = data.projectX;
                if (project.isOutVideoProject()) {
                    isOutVideo = true;
                    break;
                }
            }
        }
        if (isOutVideo) {
            videoExportDialog.show();
            videoExportDialog.iniExport(projectX, playView, this);
        } else {
            videoExportDialog.save(projectX, playView, this);
        }
    }


    /**
     * Moves m to the child index of the last other sticker in the same parent. Example: children
     * [A sticker, m, B image, C sticker] give maxIndex 3; after the removal the list is [A, B, C],
     * and inserting at 3 gives [A, B, C, m]. If no other sticker sits above m, the order is left
     * unchanged.
     */
    final void upASticker(BaseMaterial m) {
        if (m == null || m.getParent() == null)
            return;

        BaseMaterial parent = m.getParent();
        int maxIndex = -1;

        for (int i = 0; i < parent.getChildSize(); i++) {
            BaseMaterial material = parent.getChild(i);
            if (material instanceof PipMaterial && material != m)
                maxIndex = i;
        }

        if (maxIndex != -1 && parent.getIndexOfChild(m) < maxIndex) {
            // Removal comes first so that m is not present twice; the index found before removal
            // is then used on the shortened list.
            parent.delChild(m);
            parent.addChild(maxIndex, m);
        }
    }

    /**
     * Shifts the preview up by y while keeping its height: the top margin drops by y and the
     * bottom margin grows by y over 230 ms. Example: top 200 and bottom 0 with y 100 become top
     * 100 and bottom 100. A negative y moves it down. With y of 0 it only re-applies the current
     * margins, but it still blocks other calls until it finishes.
     */
    public void animVideoPlayTransY(int y, final Runnable runnable) {
        if (isHeightAnimPlaying || playViewLayout == null)
            return;

        isHeightAnimPlaying = true;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playViewLayout.getLayoutParams();

        final float startPlayTopMargin = layoutParams.topMargin;
        final float endPlayTopMargin = startPlayTopMargin - y;

        final float startPlayBottomMargin = layoutParams.bottomMargin;
        final float endPlayBottomMargin = startPlayBottomMargin + y;

        ValueAnimator topAnimator = ValueAnimator.ofFloat(startPlayTopMargin, endPlayTopMargin);
        ValueAnimator bottomAnimator = ValueAnimator.ofFloat(startPlayBottomMargin, endPlayBottomMargin);
        topAnimator.setInterpolator(new DecelerateInterpolator());
        topAnimator.setDuration(230);
        bottomAnimator.setInterpolator(new DecelerateInterpolator());
        bottomAnimator.setDuration(230);

        topAnimator.addUpdateListener(valueAnimator -> {
            float value = (Float) valueAnimator.getAnimatedValue();
            layoutParams.topMargin = (int) value;
            updateLayoutParameters(layoutParams);
        });

        bottomAnimator.addUpdateListener(valueAnimator -> {
            float value = (Float) valueAnimator.getAnimatedValue();
            layoutParams.bottomMargin = (int) value;
            updateLayoutParameters(layoutParams);
        });

        // Only the top animator gets an end listener; both share the same duration and
        // interpolator, so it also sets the final bottom margin, clears the flag and runs the
        // callback.
        topAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isHeightAnimPlaying = false;

                // Exact end values are written because the per-frame updates are cast to int and
                // the last update may not land on the target.
                layoutParams.topMargin = (int) endPlayTopMargin;
                layoutParams.bottomMargin = (int) endPlayBottomMargin;
                updateLayoutParameters(layoutParams);

                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        topAnimator.start();
        bottomAnimator.start();
    }

    /**
     * Every animation frame re-sets the params and asks the root to lay out again, so that sibling
     * views follow the preview.
     */
    private void updateLayoutParameters(RelativeLayout.LayoutParams layoutParams) {
        playViewLayout.setLayoutParams(layoutParams);
        rootLayout.requestLayout();
    }

    /**
     * The new draft always becomes the held draft, but it gets the project's memento and is
     * registered with the manager only when a project exists.
     */
    public void createNewDraft() {
        ProjectDraftX projectDraft = ProjectDraftX.CreateDraft();
        ProjectDraftXHolder.SetProjectDraft(projectDraft);
        if (projectX != null) {
            ProjectDraftXHolder.GetProjectDraft().pushMemento(projectX.createMemento());
            ProjectDraftXManager.getInstance().addProjectDraft(projectDraft);
        }
    }

    protected MyProjectX createProject() {
        MyProjectX newProject = new MyProjectX();
        // The callback reads the collageUse field each time it is called, so the project sees the
        // activity's current value even if the field is later replaced.
        newProject.setGetNowCollageUseCallback(new MyProjectX.GetNowCollageUseCallback() {
            @Override
            public CollageUse getCollageUse() {
                return collageUse;
            }
        });
        return newProject;
    }

    /**
     * Bundles the current project, inputs, URIs, mode and active loader so that several open
     * projects can be tracked together; it stores the same references and builds no new
     * collections.
     */
    public MultipleProjectManage.ProjectEditorData createProjectEditorData() {
        MultipleProjectManage.ProjectEditorData data = new MultipleProjectManage.ProjectEditorData();
        data.projectX = projectX;
        data.inputMaterials = inputMaterials;
        data.string_uris = string_uris;
        data.collageUse = collageUse;
        data.templateLoader = templateLoader;
        return data;
    }

    /**
     * Playback pauses first. Online stickers load from local storage, and their group zip URL,
     * when present, is kept as the online URI. Other stickers load their icon from assets as a
     * still image.
     */
    @Override
    public void addSticker(StickerItemRes item) {
        pause();
        if (item instanceof OnLineStickerRes) {
            OnLineStickerRes onLineStickerRes = (OnLineStickerRes) item;
            String fileName = onLineStickerRes.getOriginalPath();
            String suffix = getFileSuffix(fileName);

            // webp 可能是动画，在主线程时改为异步判断类型
            if (TextUtils.equals("webp", suffix) && Looper.myLooper() == Looper.getMainLooper()) {
                resolveWebpStickerTypeAsync(onLineStickerRes, fileName);
                return;
            }

            // Off the main thread the GIF check runs here synchronously; a webp judged animated
            // gets the WEBP type, any other animated file gets GIF, and the rest are still images.
            boolean isGif = shouldTreatStickerAsGif(fileName);

            MediaPath.MediaType mediaType;
            if (isGif) {
                mediaType = TextUtils.equals("webp", suffix) ? MediaPath.MediaType.WEBP : MediaPath.MediaType.GIF;
            } else {
                mediaType = MediaPath.MediaType.IMAGE;
            }

            MediaPath mediaPath = new MediaPath(fileName, MediaPath.LocationType.SDCARD, mediaType);
            String groupZipUrl = onLineStickerRes.getGroupZipUrl();
            if (groupZipUrl != null) {
                mediaPath.setOnlineUri(groupZipUrl);
            }
            addStickerWithMediaPath(mediaPath, isGif);
        } else {
            MediaPath mediaPath = new MediaPath(item.getIconFileName(), MediaPath.LocationType.ASSERT, MediaPath.MediaType.IMAGE);
            addStickerWithMediaPath(mediaPath, false);
        }
    }


    /**
     * Opens the multi-select editor once: the split-out MultipleSelectCallBack builds the project
     * strip (switch, delete, add a project) when the bottom margin has grown.
     */
    public void addMultipleEditorView() {
        if (multipleSelectView != null)
            return;
        showWithBottomMargin(true, multipleSelectBarHeight, new MultipleSelectCallBack(this));
    }

    /**
     * The text editor is opened through a posted task, so it is added after the current touch
     * event has been handled and only if a project still exists.
     */
    public void clickWatermark() {
        pause();
        handler.post(() -> {
            if (projectX == null)
                return;
            eventManager.isTouchTextCollage = true;
            addRecordTextView(true, true);
        });
    }

    /**
     * Advances the file pointer by count without passing the end of the file. Example: length 100,
     * pointer 90 and count 20 seek to 100. A count of zero or less does nothing.
     */
    private void skipSafely(RandomAccessFile file, long count) throws IOException {
        if (count <= 0) {
            return;
        }

        long fileLength = file.length();
        long currentPosition = file.getFilePointer();
        long newPosition = currentPosition + count;

        if (newPosition > fileLength) {
            newPosition = fileLength;
        }

        file.seek(newPosition);
    }

    /**
     * The watermark is cancelled on every path: no ad manager, ad hidden, reward earned, or
     * rewarded ad not ready. In the last case an interstitial is also requested.
     */
    private void showWatermarkAd() {
        if (MaxAdManger.getInstance() == null) {
            playView.cancelWatermark();
            return;
        }

        boolean isReady = MaxAdManger.getInstance().showMaxRewarded(new MaxAdManger.RewardedGetListener() {
            @Override
            public void adHidden() {
                playView.cancelWatermark();
            }


            @Override
            public void rewardedGet() {
                playView.cancelWatermark();
            }
        });
        if (!isReady) {
            playView.cancelWatermark();
            MaxAdManger.getInstance().showInterGalleryAd(this);
        }
    }

    /**
     * Shrinks the sticker to 70% and then offsets it by a random amount from -150 to 149 on each
     * axis, since nextInt(300) returns 0 to 299. It is added to the project root only when a
     * project exists.
     */
    public void addGarden(PipMaterial sticker) {
        if (sticker == null)
            return;
        sticker.getTransform().postScale(0.7f, 0.7f);
        Random random = new Random();
        int x = random.nextInt(300) - 150;
        int y = random.nextInt(300) - 150;
        sticker.getTransform().postTranslate(x, y);

        if (projectX != null)
            projectX.getRootMaterial().addChild(sticker);
    }

    /**
     * Built only once. The listener is cleared and clicks are disabled right after the bar is
     * attached, so the bar does not report to the activity until something sets the listener and
     * click state again.
     */
    public void addBottomBarView() {
        if (bottomBarView == null) {
            bottomBarView = new BottomBarView(this, collageUse.isSingleEditMode, collageUse.isMagazineMode, collageUse.isScratchMode);
            bottomBarView.setBottomBarListener(this);
            bottomBarView.hideShadowButton();
            toorBar.addView(bottomBarView);
            bottomBarView.setBottomBarListener(null);
            bottomBarView.setCanClick(false);
            bottomBarView.setOnMultipleStartClickListener(this::addMultipleEditorView);
            // Scratch, magazine and AI grid modes never show the multi-edit entry; single-edit
            // mode always shows it; any other mode shows it unless stylize mode is on.
            if (collageUse.isScratchMode || collageUse.isMagazineMode || collageUse.isAIGridMode) {
            } else if (collageUse.isSingleEditMode) {
                bottomBarView.setShowMultipleEditMode(true);
            } else {
                if (!collageUse.isStylizeMode)
                    bottomBarView.setShowMultipleEditMode(true);
            }
            bottomBarView.setSvgImportButtonVisible(TemplateMaker.isCreateMode);
        }
    }

    /**
     * Returns true only when the text editor's current page is a color edit fragment that handles
     * back itself; every other case reports the back press as not handled.
     */
    public boolean backPressed() {
        if (recordTextView == null)
            return false;
        ViewPager2 viewPager = recordTextView.getViewPager();
        if (viewPager == null)
            return false;
        RecordTextView.MyFragmentStateAdapter adapter = (RecordTextView.MyFragmentStateAdapter) viewPager.getAdapter();
        if (adapter == null)
            return false;
        Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
        if (fragment instanceof TextColorEditFragment) {
            return ((TextColorEditFragment) fragment).onBackPressed();
        } else
            return false;
    }


    /**
     * Ratio changes are ignored while space drawing is active or a magazine template is loaded.
     * The canvas keeps its longer side at 2000: a 2.0 ratio gives 2000 by 1000, and a 0.5 ratio
     * gives 1000 by 2000. The scratch loader supplies its own scale in place of the ratio.
     */
    final void updateViewRatio(ScaleConfig viewRatio) {
        if (layoutMaterial.isSpaceDrawing() || templateLoader instanceof MagazineTemplateLoader)
            return;
        // Unselecting and cancelling the toast are posted to the handler, so they run on the
        // handler's thread after the current work finishes.
        handler.post(() -> {
            playView.unSelectMaterial();
            if (layoutMoveToast != null)
                layoutMoveToast.cancel();
        });
        collageUse.scaleType = viewRatio;

        float scale = viewRatio.scale;
        if (templateLoader == scratchLoader)
            scale = scratchLoader.getCanvasScale();

        float mWidth = 2000f, mHeight = 2000f;
        if (scale > 1)
            mHeight = mWidth / scale;
        else
            mWidth = mHeight * scale;

        VertexShape locationPath = layoutMaterial.getShape();
        locationPath.setSize(mWidth, mHeight);
        layoutMaterial.setShape(locationPath);

        MyProjectX project = projectX;
        if (project != null) {
            project.setAspectRatio(scale);
            project.setLaceBorder(viewRatio);
            // Each root background is reshaped to the new aspect ratio before the state is saved.
            for (BgMaterial imageBackground : project.findRootBackground()) {
                project.updateBgShape(imageBackground);
            }
            // 保存当前状态
            putSaveMementos();
        }
    }

    /**
     * A background thread checks every 100 ms until isShowActivity is true; an interrupt is
     * printed and the loop keeps going. The music is then dropped if the play view is not
     * initialised or no project exists. Otherwise it is added on the handler, the project time is
     * recomputed and playback seeks to 0.
     */
    public void addMusicMaterial(MusicRes musicRes) {
        new Thread(() -> {
            while (!isShowActivity) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (!playViewInitialized || projectX == null)
                return;

            handler.post(() -> {
                if (addAudioView == null)
                    return;
                addAudioView.addMusicMaterial(musicRes);
                projectX.getProjectTime().updateProjectTime();
                playView.seekPlayTime(0);
            });
        }).start();
    }


    /**
     * Must run after projectX is set, because it reads the layout material from it and registers
     * both listeners on it.
     */
    public void addProjectXListeners() {
        layoutMaterial = projectX.getLayoutMaterial();

        projectX.addProjectEventListener((project, event) -> {
            if (event == ProjectX.ProjectEvent.MATERIAL_CHANGE) {

                long duration = CollageActivityX.this.projectX.getDuration();
                // Formatter choice by duration: under 60000 ms uses formatter3, under 3600000 ms
                // uses formatter2, and anything longer uses formatter1. Example: 45 s picks
                // formatter3, and 5 min picks formatter2.
                if (duration < DateUtils.MINUTE_IN_MILLIS) {
                    nowFormatter = formatter3;
                } else if (duration < DateUtils.HOUR_IN_MILLIS) {
                    nowFormatter = formatter2;
                } else {
                    nowFormatter = formatter1;
                }

                // The play button is shown only for projects that contain video; the change is
                // posted because views must be touched on the handler's thread.
                handler.post(() -> {
                    if (projectX != null) {
                        int visibility = playButton.getVisibility();
                        if (CollageActivityX.this.projectX.isOutVideoProject()) {
                            if (visibility != View.VISIBLE) {
                                playButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (visibility != View.GONE)
                                playButton.setVisibility(View.GONE);
                        }
                    }

                });

                if (layoutMaterial != null) {
                    for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
                        BaseMaterial material = layoutMaterial.getChild(i);
                        // The check uses the child's main material, while the cast is applied to
                        // the child itself.
                        if (material != null && material.getMainMaterial() instanceof SpaceMaterial) {
                            SpaceMaterial spaceMaterial = (SpaceMaterial) material;
                            SpaceDrawDecorate decorate = spaceMaterial.getDecorate();
                            if (decorate != null)
                                decorate.pushFrame();
                        }
                    }
                }

                Object eventTag = event.getTag();

                // A cancel event is reset and skips the save. A restore clears both input lists
                // and rebuilds the activity data from the restored project in the background, also
                // without saving.
                if (Objects.equals("cancel_save_to_draft", eventTag)) {
                    event.setTag(null);
                    return;
                } else if (Objects.equals("restore_from_draft", eventTag)) {
                    inputMaterials.clear();
                    string_uris.clear();
                    disposeTack.execute(() -> DraftLoader.updateCollageActivityData(CollageActivityX.this, projectX));
                    return;
                }

                long nowTime = System.currentTimeMillis();

                long delta = nowTime - saveDraftTime;

                // A save is requested only if at least 30 ms have passed since the last one, so a
                // burst of changes within that gap triggers one save.
                if (delta >= 30) {
                    saveDraftTime = System.currentTimeMillis();
                    projectX.notifyProjectEvent(ProjectX.ProjectEvent.SAVE_TO_DRAFT);
                }
            }
        });

        // The clip button is toggled only when its visibility differs from whether the project
        // uses video.
        projectX.setMediaChangeListener(() -> handler.post(() -> {

            if (projectX != null) {
                boolean useVideo = projectX.getProjectTime().isUseVideo();
                if (bottomBarView != null) {
                    if (bottomBarView.isShowClip() != useVideo) {
                        bottomBarView.setClipVisibility(useVideo);
                    }
                }
            }
        }));
    }

    /**
     * Null and already-present materials are ignored, so each material appears at most once.
     */
    public void addInputMaterial(BaseMaterial material) {
        if (material != null) {
            if (!inputMaterials.contains(material)) {
                inputMaterials.add(material);
            }
        }
    }

    /**
     * Gives every loader the current input list, so any of them can rebuild its template from the
     * same inputs.
     */
    private void updateTemplateInput(){
        baseLoader.setInputMaterials(inputMaterials);
        scrapLoader.setInputMaterials(inputMaterials);
        scratchLoader.setInputMaterials(inputMaterials);
        magazineLoader.setInputMaterials(inputMaterials);
        draftPosterLoader.setInputMaterials(inputMaterials);
        aiGridLoader.setInputMaterials(inputMaterials);
        stylizeLoader.setInputMaterials(inputMaterials);
    }

    public void addStringUrisItem(String string_uris_item) {
        if (!string_uris.contains(string_uris_item))
            string_uris.add(string_uris_item);
    }

    /**
     * Opens the stylize panel only when a project exists and neither a panel nor a stylize view is
     * open. Any touch that ends on popLayout closes it through delStylizeView, and every touch
     * there is consumed. The panel slides in at 184 dp, and the field is set last so the guard
     * stops a second panel.
     */
    public void addStylizeView() {
        pause();
        if (projectX == null)
            return;
        if (animView != null || stylizeView != null)
            return;

        StylizeView stylizeView = new StylizeView(this).setActivity(this);
        // Model picks and back go through the split-out StylizeListener (stylize or restore the
        // first cell on disposeTack, back closes the panel).
        stylizeView.setStylizeListener(new StylizeListener(this));
        animView = stylizeView;
        animView.setVisibility(View.INVISIBLE);

        popLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                delStylizeView();

            return true;
        });
        popLayout.addView(animView);

        animPopLayoutView(true, null, dip2px(184));

        this.stylizeView = stylizeView;
    }

    /**
     * Same as the two-argument overload with false as the second argument.
     */
    public TextureMaterial createVideoFromGSON(String savedGSONFile) {
        return createVideoFromGSON(savedGSONFile, false);
    }

    /*
     * Runs the collage editor: it reads the entry mode from a restored project or from intent flags,
     * picks a template loader for that mode, fills the layout material from a template and then wires
     * the player view to the project through its listeners. iniInputMode must run before
     * iniTemplateLoader, because the loader choice reads the collageUse flags it sets. The template
     * has to be built before initPlayer, which is why both load paths post or call initPlayer after
     * the template step. The handler, projectX, collageUse and playView are shared by every callback
     * here, and most callbacks re-check projectX and playView for null because they may run after
     * teardown. Leaving the editor goes through dialogCancel, which either saves, deletes or keeps the
     * current draft.
     */

    @Override
    public DisposeTack getDisposeTack() {
        return disposeTack;
    }

    public AIGridTemplateLoader getAiGridLoader() {
        return aiGridLoader;
    }

    public CollageUse getCollageUse() {
        return collageUse;
    }

    public MyProjectX getNowProjectX() {
        return projectX;
    }

    public LayoutTemplateLoader getTemplateLoader() {
        return templateLoader;
    }

    public StylizeTemplateLoader getStylizeLoader() {
        return stylizeLoader;
    }

    public LayoutTemplateLoader getScratchLoader() {
        return scratchLoader;
    }

    public OnlineMaterialSearcher getOnlineSearcher() {
        return onlineSearcher;
    }

    //获得当前播放器
    public VideoPlayViewX getPlayView() {
        return playView;
    }

    /**
     * Checks the mode flags in this fixed order: stylize, AI grid, magazine, scratch, then the
     * base loader. Each special mode returns early, so only the base path reads the
     * open_scale_collage extra.
     */
    public void iniTemplateLoader() {
        if (collageUse.isStylizeMode) {
            changeNowTemplateLoader(stylizeLoader);
            return;
        } else if (collageUse.isAIGridMode) {
            // The AI grid mode always forces a 2:3 scale, overriding any scale stored in
            // collageUse.
            collageUse.scaleType = ScaleConfig.SCALE_2_TO_3;
            changeNowTemplateLoader(aiGridLoader);
            return;
        } else if (collageUse.isMagazineMode) {
            changeNowTemplateLoader(magazineLoader);
            return;
        } else if (collageUse.isScratchMode) {
            // A PROJECT_FROM_DRAFT project that already has a scratch loader keeps its scale and restores
            // the loader's out-count and project. Any other case starts from a 4:5 scale.
            if (projectType == PROJECT_FROM_DRAFT && scratchLoader != null) {
                scratchLoader.setOutCount(projectX.getScratchOutCount());
                scratchLoader.setProjectX(projectX);
            } else {
                collageUse.scaleType = ScaleConfig.SCALE_4_TO_5;
            }
            // The scratch bar view is created on every call in scratch mode and is bound to the
            // current playView and scratchLoader.
            FrameLayout scratchBar = findViewById(R.id.scratch_bar);
            ScratchBarView scratchBarView = new ScratchBarView(this, playView, scratchLoader);
            scratchBar.addView(scratchBarView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            isFunnyTemplate = false;
            scratchBarView.setScratchBarListener(new ScratchBarListener(this));
            changeNowTemplateLoader(scratchLoader);
            return;
        } else {
            // The extra must hold an enum constant name: "SCALE_4_TO_5" gives
            // ScaleConfig.SCALE_4_TO_5. ScaleConfig.valueOf throws IllegalArgumentException for any
            // other non-null text.
            String openParam = getIntent().getStringExtra("open_scale_collage");
            if (openParam != null) {
                ScaleConfig newScaleType = ScaleConfig.valueOf(openParam);
                collageUse.scaleType = newScaleType;
            }
        }
        changeNowTemplateLoader(baseLoader);
    }

    //判断从哪个入口进入拼图
    public void iniInputMode() {
        if (projectX != null) {
            isFunnyTemplate = true;
            multipleEditMode = false;
            String useJsonStr = projectX.getCollageUseJsonStr();
            Gson gson = new Gson();
            collageUse = gson.fromJson(useJsonStr, CollageUse.class);
            if (collageUse == null) {
                collageUse = CollageQuickApplication.getCollageUse(this, CollageUse.BASE_COLLAGE_MODE);
            }
        } else {
            // With no project, the mode comes from intent booleans that are all off by default
            // except isFunnyTemplate.
            isFunnyTemplate = intent.getBooleanExtra("isFunnyTemplate", true);
            boolean single_edit_mode = intent.getBooleanExtra("single_edit_mode_key", false);
            boolean magazine_mode = intent.getBooleanExtra("magazine_mode_key", false);
            boolean ai_grid_mode = intent.getBooleanExtra("ai_grid_mode_key", false);
            boolean ai_stylize_mode = intent.getBooleanExtra("ai_stylize_mode_key", false);
            boolean scratch_mode = intent.getBooleanExtra("scratch_mode_key", false);
            multipleEditMode = intent.getBooleanExtra("multi_editing_mode_key", false);
            // The preset is chosen in the order scratch, magazine, AI grid, single edit, stylize,
            // then base. All five flags are then copied onto the chosen preset whatever it was.
            if (scratch_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, CollageUse.SCRATCH_MODE);
            } else if (magazine_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, CollageUse.MAGAZINE_MODE);
            } else if (ai_grid_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, CollageUse.AI_GRID_MODE);
            } else if (single_edit_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, CollageUse.EDIT_MODE);
            } else if (ai_stylize_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, CollageUse.STYLIZE_MODE);
            } else {
                collageUse = CollageQuickApplication.getCollageUse(this, CollageUse.BASE_COLLAGE_MODE);
            }
            collageUse.isSingleEditMode = single_edit_mode;
            collageUse.isMagazineMode = magazine_mode;
            collageUse.isAIGridMode = ai_grid_mode;
            collageUse.isStylizeMode = ai_stylize_mode;
            collageUse.isScratchMode = scratch_mode;
            // Fresh entries always start with isIniTemplate off, while a restored project keeps
            // its stored value.
            collageUse.isIniTemplate = false;
        }
    }

    /**
     * Returns {non-video count, video count}. Entries with a null material, media part or media
     * path are skipped, and every non-VIDEO media type lands in index 0. For example, two photos
     * plus one video give {2, 1}. inputMaterials must be non-null.
     */
    public int[] getInputSize() {
        int[] arr = new int[2];
        for (BaseMaterial m : inputMaterials) {
            if (m != null) {
                if (m.getMediaPart() != null) {
                    MediaPath path = m.getMediaPart().getMediaPath();
                    if (path == null) {
                        continue;
                    }
                    MediaPath.MediaType type = path.getMediaType();
                    if (type == MediaPath.MediaType.VIDEO) {
                        arr[1]++;
                    } else {
                        arr[0]++;
                    }
                }
            }
        }
        return arr;
    }

    public String getInputTemplatePath() {
        return inputTemplatePath;
    }

    //初始化模板
    public void iniTemplate(int templateNum) {
        templateLoader.setCollageUse(collageUse);
        templateLoader.iniTemplate(projectX, layoutMaterial, templateNum, handler, () -> {
            handler.post(() -> {
                if (playView != null) {
                    if (!(playView.getTouchView().getNowPanel() instanceof BasePanel)) {
                        this.playView.unSelectMaterial();
                        putSaveMementos();
                    }
                }
            });
        });
    }

    //初始化播放器
    public void initPlayer() {
        if (projectX == null) return;
        synchronized (projectX) {
            if (projectX == null) {
                finishActivity();
                return;
            }
            if (playView == null) {
                finishActivity();
                return;
            }
            playView.initialize(projectX, this);
            playViewInitialized = true;
            playView.setRendererListener(new MaterialGLRenderer.SurfaceListener() {
                @Override
                public void onSurfaceCreated() {
                    // Each new GL surface gets nearest-neighbour filtering in the shared thread registry
                    // before any rendering.
                    ThreadRegistry.getInstance().setFilter(GLES20.GL_NEAREST);
                    playSurfaceRun = true;
                }

                @Override
                public void onSurfaceDestroyed() {
                    playSurfaceRun = false;
                }
            });
            playView.setVideoPlayListener(new VideoPlayListener(this));
            // Panel changes drive the secondary bars. A space or PIP panel shows the
            // single-picture bar, a material chooser clears the pending text material and the
            // selection, and a mosaic panel is handed to the mosaic view.
            playView.setPanelChangeListener(panel -> {
                if (projectX != null) {
                    if (panel instanceof SpacePanel) {
                        // The single-picture bar opens only when no layout, border or
                        // multiple-edit editor is already open.
                        if (layoutView == null && borderView == null && multipleView == null) {
                            showSinglePicBar(panel);
                        }
                        // The stroke view follows the space just selected, and only
                        // MySpaceMaterial spaces are passed to it.
                        if (strokeView != null && panel != null) {
                            SpaceMaterial selectSpace = ((SpacePanel) panel).getSpaceMaterial();
                            if (selectSpace instanceof MySpaceMaterial) {
                                strokeView.setSpace((MySpaceMaterial) selectSpace);
                                strokeSpaceMaterial = selectSpace;
                            }
                        }
                    }
                    if (panel instanceof PIPTransformPanel) {
                        showSinglePicBar(panel);
                    }
                    if (panel instanceof MyMaterialChooser) {
                        if (recordTextView != null) {
                            recordTextView.delNewMaterial();
                            delRecordTextView();
                        }
                        if (playView != null) {
                            playView.unSelectMaterial();
                        }
                        hideSinglePicBar();
                    }
                    if (panel instanceof MosaicPanel) {
                        if (shapeMosaicView != null) {
                            shapeMosaicView.setMosaicPanel((MosaicPanel) panel);
                        }
                    }
                }
            });
            // Fires on a size change: it posts aspect-ratio and then render events, and then
            // unregisters itself, so this runs once per initPlayer call.
            playView.setSizeChangeListener((newWidth, newHeight, oldWidth, oldHeight) -> {
                handler.post(() -> {
                    if (projectX == null) {
                        return;
                    }
                    // Rechecked inside the posted task because the activity may have released
                    // these before the task runs.
                    if (playView == null) {
                        return;
                    }
                    projectX.notifyProjectEvent(ProjectEventType.ASPECT_RATIO_CHANGE);
                    projectX.notifyProjectEvent(ProjectEventType.REQUEST_RENDER);
                    if (playView != null) {
                        playView.setSizeChangeListener(null);
                    }
                });
            });
            playView.setPipPanelListener(new PipPanelListener(this));
            playView.setTextPanelListener(new TextPanelListener(this));
            playView.setLayoutPanelListener(() -> {
                if (playView != null) {
                    if (playView.getTouchView().getNowPanel() instanceof LayoutPanel) {
                        playView.unSelectMaterial();
                    }
                }
            });
            // The listener's layoutMaterial parameter shadows the field, so this.layoutMaterial is
            // the activity's own layout and the parameter is the one the long-pressed space
            // belongs to.
            playView.setSpacePanelListener((panel, layoutMaterial) -> {
                playView.showSwapPanel(this.layoutMaterial, layoutMaterial, panel.getLongTouchPoint());
            });
            playView.setVisibility(View.VISIBLE);
            playView.putFirstDrawCallBack();
            // After 200 ms a material change tagged cancel_save_to_draft is sent, so that
            // listeners can tell this initial refresh apart from a user edit.
            handler.postDelayed(() -> {
                projectX.notifyProjectEvent(ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
            }, 200);
            // The multiple editor view is added last, after all the listeners it may trigger are
            // in place.
            if (multipleEditMode) {
                addMultipleEditorView();
            }
        }
    }

    /**
     * Each link of the player chain is null-checked, so a player that is not ready reports false
     * instead of throwing.
     */
    public boolean isPlay() {
        if (playView == null) return false;
        if (playView.getMaterialPlayView() == null) return false;
        if (playView.getMaterialPlayView().getPlayer() == null) return false;
        return playView.getMaterialPlayView().getPlayer().isPlay();
    }

    public boolean isShowActivity() {
        return isShowActivity;
    }

    public ArrayList<String> getString_uris() {
        return string_uris;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Playback is paused before any exit path. A PROJECT_FROM_DRAFT project is saved straight away, while
     * other types ask the user through a dialog.
     */
    protected void dialogCancel() {
        pause();
        if (projectType == PROJECT_FROM_DRAFT) {
            saveDraft();
        } else {
            ProjectDraftX draftX = ProjectDraftXHolder.GetProjectDraft();
            if (draftX != null) {
                GridExitDialog exitDialog = new GridExitDialog(this);
                exitDialog.show();
                exitDialog.setExitTitle(R.string.save_as_draft, CollageQuickApplication.BoldFont);
                exitDialog.showDeletingView();
                // When a draft exists, the OK button (labelled no) deletes the draft and exits,
                // and the cancel button (labelled yes) saves it.
                exitDialog.setBtnOkListener(R.string.dialog_no, CollageQuickApplication.BoldFont, v -> {
                    exitDialog.dismiss();
                    // exit(false) runs in the deletion callback whatever boolean result it
                    // receives.
                    ProjectDraftXManager.getInstance().delProjectDraft(draftX, aBoolean -> {
                        exit(false);
                    });
                });
                exitDialog.setBtnCancelListener(R.string.dialog_yes, CollageQuickApplication.BoldFont, view -> {
                    exitDialog.dismiss();
                    saveDraft();
                });
            } else {
                // With no draft, the OK button quits without saving and the cancel button only
                // closes the dialog.
                GridExitDialog exitDialog = new GridExitDialog(this);
                exitDialog.show();
                exitDialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
                exitDialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, view -> {
                    exitDialog.dismiss();
                    exit(false);
                });
                exitDialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont,
                        view -> exitDialog.dismiss());
            }
        }
    }

    /**
     * The path goes through the item info, then its Gson JSON, and that JSON is passed to
     * createVideoFromGSON. A path that is neither video nor image gives a null info, which Gson
     * serialises as "null".
     */
    public TextureMaterial getMaterialFromPath(String path) {
        CollageItemInfo mediaItemInfo = getMediaItemInfo(path);
        String jsonStr = new Gson().toJson(mediaItemInfo);
        return createVideoFromGSON(jsonStr);
    }

    /**
     * The video check runs first, so type 2 marks video and type 1 marks image. A path that
     * neither check accepts returns null.
     */
    public CollageItemInfo getMediaItemInfo(String path) {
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

    /**
     * initPlayer is posted instead of called directly, so it runs on a later pass of the handler's
     * queue, after iniTemplate has started the template build.
     */
    public void loadBasePuzzle() {
        iniTemplate(projectX.getTemplateNumber());
        handler.post(() -> {
            initPlayer();
        });
    }

    public void loadOnlinePuzzle() {
        // A puzzle left in the holder is used once and then cleared. Otherwise the puzzle is
        // looked up by the project's magazine number, with no override.
        OnLinePuzzleRes puzzle = CurrentPuzzleResHolder.get();
        if (puzzle != null) {
            CurrentPuzzleResHolder.clear();
            magazineLoader.setOverridePuzzleRes(puzzle);
        } else {
            puzzle = (OnLinePuzzleRes) MagazinePuzzleManage.getSingletManager(getApplication())
                    .getPuzzleRes(projectX.getMagazineNumber());
            magazineLoader.setOverridePuzzleRes(null);
        }
        // If the puzzle's origin file is missing, only a download starts and this method returns
        // without building the template or the player.
        if (!FileUtils.isExists(puzzle.getSaveOriginPath(), puzzle.getSaveOriginFilePath())) {
            download(puzzle);
            return;
        }
        // Once the template is ready, a new draft is created and then initPlayer is queued on the
        // play view.
        templateLoader.iniTemplate(projectX, layoutMaterial, projectX.getMagazineNumber(), handler, () -> {
            createNewDraft();
            playView.post(() -> initPlayer());
        });
    }

    public void notifyAddMultiple() {
        // Does nothing until the multiple-select view exists.
        if (multipleSelectView != null) {
            multipleSelectView.addItem();
        }
    }

    /**
     * The field is cleared and the touch listener removed before the animation, so a second call
     * during the animation does nothing. The view is removed and destroyed 100 ms after the pop
     * layout animates out, and dip2px(184) is passed to animPopLayoutView.
     */
    public void delAddAudioView() {
        pause();
        if (addAudioView != null) {
            popLayout.setOnTouchListener(null);
            final AddAudioView delView = addAudioView;
            addAudioView = null;
            // remove the view shortly after the pop layout has been animated out
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(delView);
                delView.onDestroy();
                animView = null;
            }, 100), dip2px(184));
        }
    }

    /**
     * Playback is paused before the text record view is opened, with both flags off.
     */
    public void editTextSticker() {
        pause();
        addRecordTextView(false, false);
    }

    /*
     * Hosts the collage editor screen. onCreate reads the launching intent's project type and template
     * extras and builds the views; only for PROJECT_FROM_NEW does it also set up input mode, the bottom
     * bar and the template loaders. Bottom-bar taps arrive in onClick, which opens the matching
     * editing panel, or shows a toast for some features while the magazine loader is active. Picker
     * results return through onActivityResult, which hands most work to the resultTack executor. Those
     * tasks poll until playViewInitialized and isShowActivity are both true, change projectX,
     * inputMaterials and string_uris off the main thread, then post view updates back through handler.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Lazy creation here means every branch below can submit to resultTack without a null
        // check.
        if (resultTack == null) {
            resultTack = new DisposeTack();
        }

        // Replaces the only child of the space that projectX reports for replacement with a
        // material built from the returned path; a space with no children is left alone.
        if (data != null && requestCode == 106) {
            String alterPath = data.getStringExtra("path");
            resultTack.execute(new Runnable() {
                @Override
                public void run() {
                    // Busy-wait on the executor thread, not the UI thread, so the activity keeps
                    // drawing while views and projectX are set up.
                    while (!playViewInitialized || !isShowActivity) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (projectX == null) {
                        return;
                    }
                    // Checked after the wait, because projectX may only become usable once the
                    // play view is ready.
                    SpaceMaterial lastChoose = projectX.getRplaceSpaceMaterial();
                    if (lastChoose == null || lastChoose.getChildSize() <= 0) {
                        return;
                    }
                    // A null result means nothing changes, so the old child stays in place and
                    // both lists keep their entries.
                    final BaseMaterial child = getMaterialFromPath(alterPath);
                    if (child != null) {
                        // The new child takes the space's end time, so the replacement lasts
                        // exactly as long as the space it fills.
                        child.setEndTime(lastChoose.getEndTime());
                        BaseMaterial old = lastChoose.delChild(0);
                        // The index is taken before removal so the new child can go into the same
                        // slot. For example, [a, b, old, c] gives index 2; after removal and
                        // insert it becomes [a, b, child, c]. If old is not in the list, the index
                        // is -1 and neither list gets the child.
                        int oldMaterialIndex = inputMaterials.indexOf(old);
                        inputMaterials.remove(old);
                        lastChoose.addChild(child);
                        if (oldMaterialIndex != -1) {
                            inputMaterials.add(oldMaterialIndex, child);
                            // When string_uris is shorter than the index, for example size 2 with
                            // index 2, the path is appended instead of replacing an entry, so the
                            // two lists can drift apart.
                            if (oldMaterialIndex < string_uris.size()) {
                                string_uris.remove(oldMaterialIndex);
                                string_uris.add(oldMaterialIndex, alterPath);
                            } else {
                                string_uris.add(alterPath);
                            }
                        }
                        // Child-count and material-change notices and the single-picture bar touch
                        // views, so they run on the main thread after the data has changed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutMaterial.notifyUpdateChildCount();
                                if (projectX != null) {
                                    projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                                }
                                SpacePanel spacePanel = playView.getSelectSpacePanel();
                                if (spacePanel != null) {
                                    showSinglePicBar(spacePanel);
                                }
                            }
                        });
                    }
                }
            });
        } else if (data != null && requestCode == 126) {
            // View.post runs the style change on the UI thread; with no stylizeView the returned
            // path is ignored.
            String styleImagePath = data.getStringExtra("path");
            if (stylizeView != null) {
                stylizeView.post(new Runnable() {
                    @Override
                    public void run() {
                        stylizeView.setGalleryStyle(styleImagePath);
                    }
                });
            }
        }

        else if (data != null && requestCode == 100) {
            // An empty or missing list does nothing and shows no progress dialog; otherwise the
            // dialog stays up until the media has been added to projectX.
            ArrayList<String> pickedPaths = data.getStringArrayListExtra("paths");
            if (pickedPaths != null && pickedPaths.size() != 0) {
                showProcessDialog();
                resultTack.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (!playViewInitialized || !isShowActivity) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (projectX == null) {
                            return;
                        }
                        List<CollageItemInfo> items = new ArrayList<>();
                        // Null paths are skipped; each remaining path goes to projectX as a video
                        // space or an image space, depending on whether getMediaItemInfo returned
                        // a VideoItemInfo.
                        for (String path : pickedPaths) {
                            if (path == null) {
                                continue;
                            }
                            CollageItemInfo itemInfo = getMediaItemInfo(path);
                            if (itemInfo instanceof VideoItemInfo) {
                                projectX.addSpaceVideoPath(path);
                            } else {
                                projectX.addSpaceImagePath(path);
                            }
                            items.add(itemInfo);
                        }
                        Gson gson = new Gson();
                        // Each item is serialized with Gson and passed to addInputMaterial in the
                        // same order the paths were picked.
                        for (int i = 0; i < items.size(); i++) {
                            addInputMaterial(gson.toJson(items.get(i)));
                        }
                        // The template number is reset to 0 and the image number becomes the new
                        // total, which iniTemplate then reads back through getTemplateNumber.
                        projectX.setTemplateNumber(0);
                        projectX.setImageNumber(inputMaterials.size());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                            }
                        });
                        // The template is rebuilt 300 ms later on disposeTack rather than on this
                        // thread; the dialog is dismissed first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disposeTack.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reference check: only the scratch loader is told media
                                        // was added, both before the rebuild and for the matrix
                                        // shift afterwards.
                                        if (templateLoader == scratchLoader) {
                                            scratchLoader.setAddMedia(true);
                                        }
                                        iniTemplate(projectX.getTemplateNumber());
                                        projectX.notifyProjectEvent(ProjectX.ProjectEventType.ASPECT_RATIO_CHANGE);
                                        if (templateLoader == scratchLoader) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayMatrix matrix = playView.getPlayMatrix();
                                                    float[] m = matrix.getValues();
                                                    // Moves the play matrix horizontally by the negative
                                                    // of its first value and sets the vertical
                                                    // translation to 0, 200 ms after the rebuild. For
                                                    // example, translateX 40 with a first value of 1.5
                                                    // becomes 38.5, with Y at 0.
                                                    float delX = -m[0];
                                                    matrix.setTranslate(matrix.getTranslateX() + delX, 0);
                                                    matrix.apply();
                                                }
                                            }, 200);
                                        }
                                    }
                                });
                            }
                        }, 300);

                    }
                });
            }
        }

        else if (data != null && requestCode == 109) {
            // The dialog is shown at once on the UI thread and dismissed from the background task
            // once the loader is done.
            showProcessDialog();
            resultTack.execute(new Runnable() {
                @Override
                public void run() {
                    while (!playViewInitialized || !isShowActivity) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (projectX == null) {
                        return;
                    }
                    // The loader reads the result intent itself; its editor data is passed to
                    // changeEditor on the main thread after the dialog is posted for dismissal,
                    // since both posts run in order.
                    AddCollageLoader addCollageLoader = new AddCollageLoader();
                    addCollageLoader.initialize(data, CollageActivityX.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProcessDialog();
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            changeEditor(addCollageLoader.getNewEditorData());
                        }
                    });
                }
            });
        }

        else if (data != null && requestCode == 101) {
            // Adds the returned media as a new top-level material under the project's root instead
            // of placing it into a space.
            String videoPath = data.getStringExtra("path");
            resultTack.execute(new Runnable() {
                @Override
                public void run() {
                    while (!playViewInitialized || !isShowActivity) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (projectX == null) {
                        return;
                    }
                    // The media info goes through Gson into createVideoFromGSON; a null material
                    // means nothing is added or selected.
                    CollageItemInfo videoItemInfo = getMediaItemInfo(videoPath);
                    BaseMaterial videoMaterial = createVideoFromGSON(new Gson().toJson(videoItemInfo), true);
                    if (videoMaterial != null) {
                        final PipMaterial pipMaterial = new PipMaterial(videoMaterial);
                        pipMaterial.getMainMaterial();

                        // The wrapper ends at the project's current duration, so it covers the
                        // whole timeline.
                        projectX.getRootMaterial().addChild(pipMaterial);
                        pipMaterial.setEndTime(projectX.getDuration());
                        // Only a genuine video path added to a project that is not already an
                        // out-video project triggers the switch-mode dialog, 300 ms later.
                        if (videoMaterial.getMediaPart() != null && videoMaterial.getMediaPart().getMediaPath() != null &&
                                videoMaterial.getMediaPart().getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO
                                && !projectX.isOutVideoProject()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showChangeToVideoDialog(pipMaterial, R.string.video_added_switch_mode);
                                }
                            }, 300);

                        }
                        // Selection is posted so the play view is touched only on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playView.selectMaterial(pipMaterial);
                            }
                        });
                    }

                }
            });
        }

        else if (data != null && requestCode == GALLERY_SPACE_BORDER_TEXTURE) {
            // The flag is copied before the async task runs, so the task uses the value from when
            // the result arrived even if the field changes later.
            boolean useStrokeView = isStrokeViewTexturePick;
            isStrokeViewTexturePick = false;
            resultTack.execute(() -> {
                String selectedImagePath = resolvePickedPath(data);
                // Empty paths and non-image files get a toast and stop before any decode.
                if (TextUtils.isEmpty(selectedImagePath) || !FileUtils.isImageFile(selectedImagePath)) {
                    handler.post(() -> Toast.makeText(AppContext.context, "Please choose an image", Toast.LENGTH_LONG).show());
                    return;
                }
                try {
                    // A null decode is turned into an exception so it shares the "does not exist"
                    // toast with any other failure below.
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                    if (bitmap == null) {
                        throw new IllegalStateException("Decode image failed");
                    }
                    // A stroke pick uses the stroke border texture path and returns, so the local
                    // space border texture is applied only when the flag was false.
                    if (useStrokeView) {
                        applyStrokeSpaceBorderTexture(selectedImagePath, bitmap);
                        return;
                    }
                    applyLocalSpaceBorderTexture(selectedImagePath, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> Toast.makeText(AppContext.context, "The image does not exist!", Toast.LENGTH_LONG).show());
                }
            });
        }

        else if (data != null && requestCode == GALLERY_SPACE_BITMAP_DECORATE) {
            // Same checks as GALLERY_SPACE_BORDER_TEXTURE, but the decoded bitmap always goes to the space
            // decoration.
            resultTack.execute(() -> {
                String selectedImagePath = resolvePickedPath(data);
                if (TextUtils.isEmpty(selectedImagePath) || !FileUtils.isImageFile(selectedImagePath)) {
                    handler.post(() -> Toast.makeText(AppContext.context, "Please choose an image", Toast.LENGTH_LONG).show());
                    return;
                }
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                    if (bitmap == null) {
                        throw new IllegalStateException("Decode image failed");
                    }
                    applyLocalBitmapSpaceDecorate(selectedImagePath, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> Toast.makeText(AppContext.context, "The image does not exist!", Toast.LENGTH_LONG).show());
                }
            });
        }

        else if (data != null && (requestCode == GALLERY_BG_IMAGE || requestCode == GALLERY_BG_VIDEO)) {
            // Unlike most branches, this one does not wait for the play view; it only needs
            // projectX to be non-null.
            resultTack.execute(() -> {
                if (projectX == null) {
                    return;
                }
                String selectedMediaPath = resolvePickedPath(data);
                if (TextUtils.isEmpty(selectedMediaPath)) {
                    handler.post(() -> Toast.makeText(AppContext.context, "The selected file does not exist!", Toast.LENGTH_LONG).show());
                    return;
                }

                // A path that counts as both video and image is treated as video, because isVideo
                // is tested first below.
                boolean isVideo = FileUtils.isVideoFile(selectedMediaPath);
                boolean isImage = FileUtils.isImageFile(selectedMediaPath);
                if (!isVideo && !isImage) {
                    handler.post(() -> Toast.makeText(AppContext.context, "Unsupported file type", Toast.LENGTH_LONG).show());
                    return;
                }

                try {
                    // An empty anonymous subclass creates the path object; it is marked video or
                    // image, and its location, name, context and group are set before projectX
                    // receives it.
                    MediaItemPath mediaItemPath = new MediaItemPath(selectedMediaPath) {
                    };
                    if (isVideo) {
                        mediaItemPath.setVideo(true);
                    } else {
                        mediaItemPath.setImage(true);
                    }
                    mediaItemPath.setImageType(WBRes.LocationType.CACHE);
                    mediaItemPath.setName("bg");
                    mediaItemPath.setContext(AppContext.context);
                    mediaItemPath.setGroupName("bg");

                    projectX.setBackground(mediaItemPath, handler);
                    // Set only after setBackground returns without throwing, so a failed load
                    // leaves the flag unchanged.
                    projectX.isSetBg = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast names the media kind chosen above.
                    handler.post(() -> Toast.makeText(AppContext.context, isVideo ? "The video does not exist!" : "The image does not exist!", Toast.LENGTH_LONG).show());
                }
            });
        }

        else if (data != null && requestCode == REQUEST_SVG_FILE_CHOOSER) {
            // Without disposeTack, the chosen SVG is ignored and no dialog appears.
            if (disposeTack == null) {
                return;
            }
            // An empty resolved path gets a failure toast before the progress dialog is shown, so
            // there is no dialog to dismiss.
            disposeTack.execute(() -> {
                String svgPath = resolvePickedPath(data);
                if (TextUtils.isEmpty(svgPath)) {
                    handler.post(() -> Toast.makeText(CollageActivityX.this, "Failed to load SVG file", Toast.LENGTH_SHORT).show());
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProcessDialog();
                    }
                });

                SVGDirectLayoutLoader svgLoader = new SVGDirectLayoutLoader(CollageActivityX.this);
                svgLoader.setInputMaterials(inputMaterials);
                svgLoader.setCollageUse(collageUse);
                svgLoader.setSvgPath(svgPath);
                // The loader gets the current input materials and collageUse and applies template
                // 0; the callback sends a material change and then closes the dialog on the main
                // thread. If the callback never runs, the dialog stays open.
                svgLoader.iniTemplate(projectX, layoutMaterial, 0, handler, () -> {
                    if (projectX == null) {
                        return;
                    }
                    projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                    handler.post(() -> {
                        Toast.makeText(CollageActivityX.this, "SVG template applied successfully", Toast.LENGTH_SHORT).show();
                        dismissProcessDialog();
                    });
                });
            });
        }

        // Checked outside the chain above; the music comes from FindOnlineMusicActivity's static
        // musicRes, not from the returned intent.
        if (requestCode == 1 && data != null) {
            addMusicMaterial(FindOnlineMusicActivity.musicRes);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_x);
        // Registers this activity with the default EventBus.
        EventBus.getDefault().register(this);
        eventManager = EventManager.getEventManagerInstance();
        intent = getIntent();
        // Project type has to be known before the block below decides whether to build the bottom
        // bar and template loaders.
        projectType = intent.getIntExtra("project_type_key", PROJECT_FROM_NEW);
        // Created before iniView and the template setup, which run later in this method.
        inputMaterials = new ArrayList<>();
        multipleSelectBarHeight = DensityUtil.dip2px(CollageQuickApplication.context, 50f);
        iniView();
        playViewLayout = findViewById(R.id.play_view_layout);
        stickerIndex = 1;
        // Clears the shared bitmap pool's list as each editor screen is created.
        BitmapPool.getSingleton().clearBitmapList();
        stickerMgr = new StickerMgr(this).ini();
        GifInstance.getInstance().init(this);
        updateTemplateInput();
        // For any other project type, onClick has no bottom bar to receive taps from, and no
        // template loaders are set up here.
        if (projectType == PROJECT_FROM_NEW) {
            iniInputMode();
            addBottomBarView();
            iniTemplateLoader();
        }
        // Template mode is read after the loaders are set up and only records the path.
        templateMode = intent.getBooleanExtra("temple_mode_key", false);
        if (templateMode) {
            inputTemplatePath = intent.getStringExtra("temple_path_key");
        }

        iniOnlineSearcher();
        // Created last, after the views and loaders above.
        undoButton = new UndoButton(this);
    }

    @Override
    public void onClick(BottomBarView.BottomBarBtns type) {
        // Template and adjust taps are accepted but do nothing.
        if (type == BottomBarView.BottomBarBtns.TEMPLATE || type == BottomBarView.BottomBarBtns.ADJUST) {
            // nothing to do for these buttons
        }        else if (type == BottomBarView.BottomBarBtns.BLUR) {
            newClickBglistBar();

        } else if (type == BottomBarView.BottomBarBtns.SCALE) {
            // The magazine loader refuses ratio changes with a toast; every other loader opens the
            // ratio panel.
            if (templateLoader == magazineLoader) {
                Toast.makeText(this, R.string.toast_fun_not_ratio, Toast.LENGTH_LONG).show();
            } else {
                addRatioView();
            }
        } else if (type == BottomBarView.BottomBarBtns.STICKER) {
            addStickerSelectLayout();
        } else if (type == BottomBarView.BottomBarBtns.FLITER) {
            addFilterView(null);
        } else if (type == BottomBarView.BottomBarBtns.EFFECT) {
            addEffectView(null);
        } else if (type == BottomBarView.BottomBarBtns.FONT) {
            // A second tap while the popup is showing closes it; otherwise the watermark opens
            // unless the tap counts as a fast double click.
            if (basePopupView != null && basePopupView.isShow()) {
                basePopupView.dismiss();
            } else if (!XClickUtil.isFastDoubleClick(-1)){
                clickWatermark();
            }
        } else if (type == BottomBarView.BottomBarBtns.SHADOW) {

        } else if (type == BottomBarView.BottomBarBtns.FRAME) {
            clickFrameBar();
        } else if (type == BottomBarView.BottomBarBtns.LAYOUT) {
            addLayoutView();
        } else if (type == BottomBarView.BottomBarBtns.ADD) {
            // The add button only pauses playback.
            pause();
        } else if (type == BottomBarView.BottomBarBtns.BORDER) {
            // Both border buttons share the magazine refusal; the space-border variant passes true
            // to addLayoutBorderView.
            if (templateLoader == magazineLoader) {
                Toast.makeText(this, R.string.toast_fun_not_border, Toast.LENGTH_LONG).show();
            } else {
                addLayoutBorderView();
            }
        } else if (type == BottomBarView.BottomBarBtns.SPACE_BORDER) {
            if (templateLoader == magazineLoader) {
                Toast.makeText(this, R.string.toast_fun_not_border, Toast.LENGTH_LONG).show();
            } else {
                addLayoutBorderView(true);
            }

        } else if (type == BottomBarView.BottomBarBtns.BLENDER) {
            addBlenderView();
        } else if (type == BottomBarView.BottomBarBtns.TIME) {
            addLayoutTimeView();
        } else if (type == BottomBarView.BottomBarBtns.ANIMATION) {
            addTemplateView();
        } else if (type == BottomBarView.BottomBarBtns.MUSIC) {
            addAudioView();
        } else if (type == BottomBarView.BottomBarBtns.CLIP) {
            // The multiple-selection view opens only when the project timeline uses video, and the
            // tap is then recorded as a feature event.
            if (projectX.getProjectTime().isUseVideo()) {
                addMultipleView();
                if (projectX != null) {
                    projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.CLICK_COLLAGE_AI_REMOVE_BG);
                }
            }
        } else if (type == BottomBarView.BottomBarBtns.GARDEN){
            // Shows stickers through the StickerMgr built in onCreate.
            stickerMgr.showSticker();
        } else if (type == BottomBarView.BottomBarBtns.DRAW) {
            showDrawing();
        } else if (type == BottomBarView.BottomBarBtns.SHAPE_MOSAIC) {
            addShapeMosaicView(true, null);
        } else if (type == BottomBarView.BottomBarBtns.SVG_IMPORT) {
            launchSvgFileChooser();
        }
    }

    /*
     * Hosts the collage editor screen: it holds the current project, its layout material and the
     * template loaders, and a nullable field for each bottom-bar panel that is non-null only while
     * that panel is open. Back presses close one open panel per press, in a fixed priority order. play
     * and pausePlay swap the play button's image and click listener so each calls the other, and pause
     * also tells the project on disposeTack to wait for its play sources. onResume schedules a single
     * background project load, and onDestroy disposes the panels, clears the bitmap pool and releases
     * the play view. swapProjectEditorData replaces all project-bound fields at once.
     */

    /**
     * Fades the view to fully opaque over 300 ms; it does not change visibility.
     */
    public void showAView(View view) {
        view.animate().alpha(1).setDuration(300).start();
    }

    /**
     * 添加确认音轨
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnlineMusic(MusicUse musicUse) {
        // Adds the music stored in FindOnlineMusicActivity's static musicRes; the event's own
        // payload is not read.
        addMusicMaterial(FindOnlineMusicActivity.musicRes);
    }

    @Override
    protected void onDestroy() {
        // Advances the serial before any loader is torn down, so magazine-apply work that captured
        // the old serial sees a mismatch.
        magazineApplySerial.incrementAndGet();
        applyingMagazinePoster = false;
        if (draftPosterLoader != null) {
            draftPosterLoader.destroy();
        }
        if (magazineLoader != null) {
            magazineLoader.setOverridePuzzleRes(null);
        }
        // Unregistered early so no MAIN-thread event reaches the activity while its panels are
        // being disposed.
        EventBus.getDefault().unregister(this);

        if (filterView != null) {
            filterView.dispose();
        }

        if (effectView != null) {
            effectView.dispose();
        }

        if (stylizeView != null) {
            stylizeView.dispose();
        }

        if (bgImageNewView != null) {
            bgImageNewView.dispose();
        }
        if (frameBarView != null) {
            // frameBarView and frameView are nulled after release, so later back handling or
            // onResume calls skip them.
            frameBarView.dispose();
            frameBarView = null;
        }
        if (recordTextView != null) {
            recordTextView.release();
        }
        if (frameView != null) {
            frameView.release();
            frameView = null;
        }

        //清除图片池
        BitmapPool.getSingleton().clearBitmapList();
        // The play view is stopped and released only after super.onDestroy has run.
        super.onDestroy();
        if (playView != null) {
            playView.stop();
            playView.release();//释放
        }
    }

    /**
     * eventBus
     *
     * @param closeActivityEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent closeActivityEvent) {
        destroyProject();
    }

    @Override
    public void onLongClick(View v, BottomBarView.BottomBarBtns bottomBarBtn) {
        // Buttons not listed keep pressType null, and showGuideDialog still receives that null.
        String pressType = null;
        switch (bottomBarBtn) {
            case TEMPLATE:
                pressType = "Template";
                break;
            case ADJUST:
                pressType = "Adjust";
                break;
            case BLUR:
                pressType = "Background";
                break;
            case STICKER:
                pressType = "Sticker";
                break;
            case FLITER:
                pressType = "Filter";
                break;
            case FONT:
                pressType = "Font";
                break;
            case SHADOW:
                pressType = "Shadow";
                break;
        }
        showGuideDialog(v, pressType);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected boolean onMyBackPressedHandle() {
        // Brings back the bottom toolbar before closing a panel, because some panels hide it.
        if (toorBar != null && toorBar.getVisibility() != View.VISIBLE) {
            toorBar.setVisibility(View.VISIBLE);
        }
        // Only the first non-null panel in this chain is closed per press, so panel order defines
        // back priority; a panel whose isCanClose is false stays open and the unlock prompt is
        // animated instead.
        if (blenderAdjustView != null) {
            delBlenderView();
        } else if (stickerLayout != null) {
            if (stickerLayout.isCanClose()) {
                removeStickerSelectLayout();
            } else {
                promptUnlockMaterialAnimToView(unlockMaterialView);
            }
        } else if (layoutView != null) {
            delLayoutView();
        } else if (borderView != null) {
            //轴距
            delLayoutBorderView();
        } else if (ratioView != null) {
            //布局比例
            delRatioView();
        } else if (bgImageNewView != null) {
            if (bgImageNewView.isCanClose()) {
                delBglistBar();
            } else {
                promptUnlockMaterialAnimToView(unlockMaterialView);
            }
        } else if (strokeView != null) {
            //边框详细界面返回
            delStrokeView();
        } else if (shapeView != null) {
            // 边框形状
            delShapeView();
        } else if (templateView != null) {
            //模板界面
            delTemplateView();
        } else if (filterView != null) {
            //滤镜界面
            delFilterView();
        } else if (effectView != null) {
            //颜色特效界面
            delEffectView();
        } else if (stylizeView != null) {
            //风格化界面
            if (stylizeLoader.isWorking()) {
                // While a stylize job is running, the back press opens the cancel dialog instead
                // of closing the panel.
                dialogCancel();
            } else {
                delStylizeView();
            }
        } else if (frameBarView != null) {
            if (frameBarView.isCanClose()) {
                delFrameBar();
            } else {
                promptUnlockMaterialAnimToView(unlockMaterialView);
            }
        } else if (opacityView != null) {
            delOpacityView();
        } else if (volumeView != null) {
            //音量调节界面
            delVolumeAdjustView();
        } else if (audioCutView != null) {
            //编辑音效
            delCutView();
        } else if (addAudioView != null) {
            delAddAudioView();
        } else if (shapeMosaicView != null) {
            // The mosaic panel unwinds its sub-editors first: an open text record, then a drawing
            // session, and only then the panel itself.
            if (shapeMosaicView.getRecordTextView() != null) {
                shapeMosaicView.delRecordTextView();
            } else if (shapeMosaicView.getDrawingManager() != null) {
                shapeMosaicView.hideDrawing();
            } else {
                delShapeMosaicView();
            }
        } else if (multipleView != null) {
            //多功能界面
            delMultipleView();
        } else if (drawingManager != null) {
            hideDrawing();
        } else if (recordTextView != null) {
            // Finishes text editing only when backPressed reports that it did not handle the
            // press.
            if (!backPressed()) {
                recordTextView.editFinish();
            }
        } else if (backSuperiorMenuBar != null) {
            //退出工程新界面返回
            if (bgImageNewView != null) {
                bgImageNewView.hideList();
            }
            // With the exit menu bar shown, back hides the background list first, then shows the
            // menu bar.
            showBackMenuBar();
        } else if (singlePicBarView != null) {
            // Deselection is skipped while the play view is swapping materials.
            if (!playView.isInSwap()) {
                unSelectMaterial();
            }
        } else {
            // With nothing open, the sticker manager gets the press first; only when it returns
            // false does the cancel dialog appear.
            if (!stickerMgr.backSticker()) {
                dialogCancel();
            }
        }
        // Always false, for every branch above.
        return false;
    }

    @Override
    protected void onPause() {
        // Cleared first so a pausePlay triggered by pause below does not schedule the loading
        // poll.
        isShowActivity = false;
        if (playView != null) {
            if (playViewInitialized) {
                pause();
                playView.stop();
                // An export cut off by leaving the screen is recorded in isStopPlayer, and the
                // project is refreshed on the next resume.
                if (isInExport) {
                    isStopPlayer = true;
                    isInExport = false;
                }
            }
            playView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the user becomes VIP, ads, lock-bearing panels, the unlock view and the watermark
        // are all removed.
        if (VipManager.getInstance().isVip()) {
            removeAllAd();
            removeStickerSelectLayout();
            delFrameBar();
            delBglistBar();
            delUnlockMaterialView();
            playView.cancelWatermark();
        }

        //工程尚未创建时，异步加载一次
        if (projectX == null && !runLoadStarted) {
            // Set before scheduling; the task checks projectX again because it may be assigned by
            // the time the executor runs it.
            runLoadStarted = true;
            disposeTack.execute(() -> {
                if (projectX == null) {
                    runLoad();
                }
            });
        }

        if (playView != null) {
            playView.onResume();
            if (playViewInitialized) {
                // Only after the play view was initialized does it register the first-draw
                // callback again.
                playView.putFirstDrawCallBack();
            }
            if (isStopPlayer) {
                isStopPlayer = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Delayed by 100 ms, after the play view has resumed; it reads projectX
                        // without a null check.
                        projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                    }
                }, 100);
            }
        }
        isShowActivity = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //播放相关
    public void pause() {
        // Only a playing view is paused, but the project is always told to wait for its play
        // sources.
        if (isPlay()) {
            pausePlay();
        }
        disposeTack.execute(() -> {
            if (projectX != null) {
                projectX.waitPlaySources();
            }
        });
    }

    @Override
    public void pausePlay() {
        // Each step checks playView separately, and the button image and listener change only when
        // it exists.
        if (playView != null) {
            playView.pause();
        }

        if (playView != null) {
            playImage.setImageResource(R.mipmap.img_stop);
        }

        // The button now resumes playback; play() sets it back to pausing, so the two methods keep
        // toggling the listener.
        if (playView != null) {
            //播放暂停
            playButton.setOnClickListener(v -> play());
        }

        // Polls the project 3 seconds after pausing: it shows and starts the loading spinner while
        // the play time is not synced and nothing is playing, then checks again every 500 ms. Once
        // synced or playing, it hides the spinner and stops rescheduling; a null projectX also
        // ends the poll.
        if (isShowActivity) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (projectX != null) {
                        if (projectX.isSyncedPlayTime() || isPlay()) {
                            if (loadingPlay.getAlpha() == 1F) {
                                loadingPlay.setAlpha(0F);
                                loadingPlay.stop();
                            }
                        } else {
                            if (loadingPlay.getAlpha() != 1F) {
                                loadingPlay.setAlpha(1F);
                                loadingPlay.start();
                            }
                            handler.postDelayed(this, 500);
                        }
                    }
                }
            }, 3000);
        }
    }

    public void play() {
        // Play sources are released before the isPlay check, so this runs even when playback is
        // already active.
        disposeTack.execute(() -> {
            if (projectX != null) {
                projectX.unWaitPlaySources();
            }
        });

        if (isPlay()) {
            return;
        }

        if (playView != null) {
            playView.play();
        }

        // Unlike pausePlay, this does not check playView before touching the button.
        playImage.setImageResource(R.mipmap.img_play);

        //播放开始
        playButton.setOnClickListener(v -> pausePlay());
    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();

        //修改状态栏的位置,防止被遮挡
        FrameLayout statusBar = (FrameLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        // Pads both top bars by the status bar height so their content sits below it.
        statusBar.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
        FrameLayout stickerStatusBar = findViewById(R.id.status_sticker_bar);
        stickerStatusBar.setVisibility(View.VISIBLE);
        stickerStatusBar.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);

    }

    /**
     * Each call replaces the previous instance.
     */
    public void putSaveMementos() {
        saveMementos = new SaveMementos();
    }

    @Override
    public void removeStickerSelectLayout() {
        // The field is nulled before the animation starts, so back handling no longer sees the
        // sticker panel and a repeated call does nothing. The view is disposed when its hide
        // animation ends and removed from popLayout right after that animation starts.
        if (stickerLayout != null) {
            final NewStickerView stickerView = stickerLayout;
            stickerLayout = null;
            setHideAnimToView(stickerView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    stickerView.dispose();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            popLayout.removeView(stickerView);
        }
    }


    public void runInMainAndRepaint(Runnable runnable, long diffTime) {
    }

    /**
     * Animates the play view's and toolbar's bottom margins over 330 ms. When showBottom is false,
     * the play view ends at 100 dp in pixels and the toolbar at 0; when true, both move by
     * bottomMarginDiff from their current margins. For example, a 200 px margin with a diff of 50
     * ends at 250, and after 165 ms the decelerate curve gives 1-(1-0.5)^2 = 0.75, which sets the
     * margin to 237.
     */
    public void showWithBottomMargin(boolean showBottom, int bottomMarginDiff, CallBack callBack) {
        final LinearLayout.LayoutParams playViewLayoutParams = (LinearLayout.LayoutParams) playView.getLayoutParams();
        final RelativeLayout.LayoutParams toorBarLayoutParams = (RelativeLayout.LayoutParams) toorBar.getLayoutParams();

        int endPlayViewBottom = DensityUtil.dip2px(CollageQuickApplication.context, 100);
        int beginPlayViewBottom = playViewLayoutParams.bottomMargin;

        int beginBottomBarBottom = toorBarLayoutParams.bottomMargin;
        int endBottomBarBottom = 0;

        if (showBottom) {
            endPlayViewBottom = beginPlayViewBottom + bottomMarginDiff;
            endBottomBarBottom = beginBottomBarBottom + bottomMarginDiff;
        }

        final int finalEndPlayViewBottom = endPlayViewBottom;
        final int finalEndBottomBarBottom = endBottomBarBottom;

        final ValueAnimator playViewAnim = ValueAnimator.ofInt(beginPlayViewBottom, endPlayViewBottom);
        playViewAnim.setInterpolator(new DecelerateInterpolator());
        final long timeLength = 330;
        playViewAnim.setDuration(timeLength);

        final ValueAnimator bottomBarAnim = ValueAnimator.ofInt(beginBottomBarBottom, endBottomBarBottom);
        bottomBarAnim.setInterpolator(new DecelerateInterpolator());
        bottomBarAnim.setDuration(timeLength);

        runInMainAndRepaint(new Runnable() {
            // -1 marks the first frame, which sets the start time, so timing begins with the first
            // run rather than at construction.
            long beginTime = -1;

            @Override
            public void run() {
                if (beginTime == -1) {
                    beginTime = System.currentTimeMillis();
                }
                // The elapsed time is capped at the duration, and the animators are moved to it by
                // hand instead of being started.
                double diffTime = Math.min(timeLength, System.currentTimeMillis() - beginTime);
                playViewAnim.setCurrentPlayTime((long) diffTime);

                playViewLayoutParams.bottomMargin = (int) playViewAnim.getAnimatedValue();
                bottomBarAnim.setCurrentPlayTime((long) diffTime);
                toorBarLayoutParams.bottomMargin = (int) bottomBarAnim.getAnimatedValue();

                playView.setLayoutParams(playViewLayoutParams);
                toorBar.setLayoutParams(toorBarLayoutParams);

                // While time remains, the runnable requests layout and queues itself again for the
                // next frame.
                if (diffTime < timeLength) {
                    rootLayout.requestLayout();
                    runInMainAndRepaint(this);
                } else {
                    // The last frame snaps both margins to their exact end values before the
                    // callback runs.
                    playViewLayoutParams.bottomMargin = finalEndPlayViewBottom;
                    playView.setLayoutParams(playViewLayoutParams);
                    toorBarLayoutParams.bottomMargin = finalEndBottomBarBottom;
                    toorBar.setLayoutParams(toorBarLayoutParams);
                    rootLayout.requestLayout();

                    if (callBack != null) {
                        callBack.onCallBack();
                    }
                }
            }
        });
    }
    /**
     * 切换当前编辑的项目数据
     */
    public void swapProjectEditorData(MultipleProjectManage.ProjectEditorData projectEditorData) {
        // projectX must be assigned first, because layoutMaterial is read from the new project;
        // updateTemplateInput runs last, once every field refers to the new project.
        projectX = projectEditorData.projectX;
        layoutMaterial = projectX.getLayoutMaterial();
        inputMaterials = projectEditorData.inputMaterials;
        string_uris = projectEditorData.string_uris;
        collageUse = projectEditorData.collageUse;
        templateLoader = projectEditorData.templateLoader;
        updateTemplateInput();
    }

    public void unSelectMaterial() {
        // Clears the selection in the play view, hides the single-item bar, then pauses playback.
        playView.unSelectMaterial();
        hideSinglePicBar();
        pause();
    }

    /*
     * Drives a collage editing screen: it turns picked image and video items, given as JSON, into clip
     * materials, and opens bottom panels that edit the layout's borders or trim the video cells. Each
     * panel becomes animView, is added to popLayout and slides up while the top bar slides away and
     * the player's bottom margin grows; hiding reverses this. A later resize of the layout panel goes
     * through a second animation routine. popAnimSerial and popShowHideRunning are shared by both
     * routines so that only the newest animation writes layout params, and a resize asked for during a
     * show or hide waits in pendingPopUpHeight. Every edit is written to both the on-screen layout
     * view and the project, and the player is then re-sought to time 0 to redraw.
     */

    /**
     * Opens the border panel, or, if it is already open and force is true, only switches it to
     * button 1. Playback pauses first and nothing happens without a project. A second call never
     * builds a second panel, because an existing borderView returns early.
     */
    private void addLayoutBorderView(boolean force) {
        pause();
        if (projectX == null) {
            return;
        }
        if (borderView != null) {
            if (force) {
                borderView.selectButton(1);
            }
            return;
        }
        LayoutBorderView newBorderView = new LayoutBorderView(this, projectX, layoutMaterial, isFunnyTemplate, projectX.getTemplateNumber(), projectX.getImageNumber(), string_uris, collageUse.isSingleEditMode);
        newBorderView.setColorPopLayout(findViewById(R.id.color_selector));
        // The panel's edits go through the split-out LayoutBorderListener, written for this
        // panel's listener (colour, texture, width, lace, shadow and draw-style borders).
        newBorderView.setLayoutViewListener(new LayoutBorderListener(this, projectX));
        newBorderView.setListener(new LayoutBorderView.OnLayoutListener() {
            @Override
            public void onBack() {
                delLayoutBorderView();
            }
        });
        // In SCRAP touch mode the margin and padding controls are hidden and the panel always
        // opens on button 1.
        if (projectX.getTouchMode() == MyProjectX.TouchMode.SCRAP) {
            newBorderView.hiddenMargin();
            newBorderView.hiddenPadding();
        }
        // Seeds the panel with the project's current border color, texture and width so that it
        // starts from the existing state.
        newBorderView.addItemSpaceBorderView(projectX.getSpaceBorderColor(), projectX.getSpaceBorderTexture(), projectX.getSpaceBorderWidth(), getCurrentSpaceBorderDrawStyle());
        if (!force && projectX.getTouchMode() != MyProjectX.TouchMode.SCRAP) {
            newBorderView.selectButton(0);
        } else {
            newBorderView.selectButton(1);
        }
        borderView = newBorderView;
        animView = newBorderView;
        // Added invisible at its resting place; the show animation makes it visible only once it
        // starts sliding from the bottom edge.
        borderView.setVisibility(View.INVISIBLE);
        popLayout.addView(borderView);
        if (force) {
            borderView.showBorderView();
        }
        // Slides the panel up 256 dp; nothing needs to run when it settles.
        animPopLayoutView(true, new CallBack() {
            @Override
            public void onCallBack() {
            }
        }, dip2px(256));
    }

    /**
     * Opens the video trim panel, only when a project exists and no other panel or trim view is
     * up; otherwise the call only pauses playback.
     */
    private void addMultipleView(final SpacePanel spacePanel) {
        pause();
        if (projectX != null) {
            if (animView == null && multipleView == null) {
                multipleView = new MultipleView(CollageQuickApplication.context);
                animView = multipleView;
                multipleView.setNowSelectPanel(spacePanel);
                // The trim view starts at the current play time, and the callback fills its list
                // with one cut view per video cell.
                multipleView.iniMultiple(projectX, playView.getPlayTime(), cutViewList -> {
                    BaseMaterialHelper baseMaterialHelper = projectX.getLayoutMaterial();
                    for (int i = 0; i < baseMaterialHelper.getChildSize(); i++) {
                        BaseMaterial child = baseMaterialHelper.getChild(i);
                        // Only space cells that hold a child count, and of those only ones whose
                        // first child has a media part of type VIDEO; image cells get no cut view.
                        if (child.getChildSize() > 0) {
                            if (child instanceof SpaceMaterial) {
                                BaseMaterial firstChild = child.getChild(0);
                                if (firstChild.getMediaPart() != null && firstChild.getMediaPart().getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                                    cutViewList.add(multipleView.createCutView((SpaceMaterial) child, firstChild));
                                }
                            }
                        }
                    }
                });
                multipleView.setVisibility(View.INVISIBLE);
                multipleView.setClickPlayListener(new MultipleView.MultipleViewListener() {
                    @Override
                    public void onBack() {
                        delMultipleView();
                    }

                    @Override
                    public void onPlay() {
                        play();
                    }

                    @Override
                    public void onPause() {
                        pausePlay();
                    }

                    @Override
                    public void onSelectedSpaceIndex(int spaceSN) {
                        // A negative index clears the selection; any other index selects that
                        // child of the layout material, so it must be a valid child position.
                        if (spaceSN < 0) {
                            playView.unSelectMaterial();
                        } else {
                            playView.selectMaterial(layoutMaterial.getChild(spaceSN));
                        }
                    }

                    @Override
                    public void seekToTime(long timeMs) {
                        playView.seekPlayTime(timeMs, true);
                    }
                });

                popLayout.addView(multipleView);

                animPopLayoutView(true, new CallBack() {
                    @Override
                    public void onCallBack() {
                        // The view can be removed by onBack while the slide is still running, so
                        // the null check guards the late cut-position setup.
                        if (multipleView != null) {
                            multipleView.iniSelectCutPos();
                        }
                    }
                }, dip2px(269));
                hideSinglePicBar();
            }
        }
    }

    /**
     * Shows (show true) or hides animView over duration by running four animators together: the
     * panel's top margin, the top bar's top margin, the player's bottom margin and the top bar's
     * alpha. Example for a show with popLayout 1600 px, height 700, density 2, no select bar and a
     * bottom margin of 200: the panel goes from 1600 to 900, the top bar from 0 to minus its own
     * height while fading from 1 to 0, and the player margin from 200 to 700 + 8 - 200 + 200 =
     * 708.
     */
    private void animPopLayoutView(final boolean show, final CallBack callBack, int height, long duration) {
        final View animView = this.animView;
        if (animView == null) {
            return;
        }
        // Bumping the serial makes any resize animator still running stop writing, and the counter
        // marks a show or hide as running so that resize requests get deferred.
        popAnimSerial++;
        popShowHideRunning++;
        if (!show) {
            // A resize queued for a panel that is now hiding must not be replayed.
            pendingPopUpHeight = -1;
        }
        int preHScreen, nowHScreen;
        int preBot, nowBot;
        int preTop, nowTop;
        float preAlpha = 1f, nowAlpha;

        final FrameLayout.LayoutParams animParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        final LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        final LinearLayout.LayoutParams playParams = (LinearLayout.LayoutParams) playView.getLayoutParams();

        preHScreen = popLayout.getHeight();
        nowHScreen = popLayout.getHeight() - height;
        // Bottom margin the player has with no panel up: 100 dp plus the select bar height when a
        // select view exists.
        int hideBot = DensityUtil.dip2px(CollageQuickApplication.context, 100f) + (multipleSelectView != null ? multipleSelectBarHeight : 0);
        preBot = playParams.bottomMargin;
        nowBot = height + DensityUtil.dip2px(CollageQuickApplication.context, 4f) - hideBot + preBot;
        preTop = 0;
        nowTop = -topParams.height;

        // Hiding swaps every start and end: the panel drops back to the full popLayout height, the
        // player margin returns to hideBot, and the top bar slides back in at alpha 1.
        if (!show) {
            preHScreen = popLayout.getHeight() - height;
            nowHScreen = popLayout.getHeight();
            nowBot = hideBot;
            preTop = -topParams.height;
            nowTop = 0;
            preAlpha = 0f;
            nowAlpha = 1f;
        } else {
            nowAlpha = 0f;
        }
        if (show) {
            playView.hideWatermark();
        } else {
            playView.showWatermark();
        }
        final ValueAnimator heightAnimator = ValueAnimator.ofInt(preHScreen, nowHScreen);
        heightAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.setDuration(duration);

        final ValueAnimator botAnimator = ValueAnimator.ofInt(preBot, nowBot);
        botAnimator.setInterpolator(new DecelerateInterpolator());
        botAnimator.setDuration(duration);

        final ValueAnimator topAnimator = ValueAnimator.ofInt(preTop, nowTop);
        topAnimator.setInterpolator(new DecelerateInterpolator());
        topAnimator.setDuration(duration);

        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(preAlpha, nowAlpha);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(duration);

        final int nowHFinal = nowHScreen;
        final int nowBotFinal = nowBot;
        final int nowTopFinal = nowTop;

        // Listeners are attached and all four animators started in one posted task, so they begin
        // on the same frame and the root layout is invalidated after they start.
        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        animParams.topMargin = (int) animation.getAnimatedValue();
                        animView.setLayoutParams(animParams);
                    }
                });
                topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        topParams.topMargin = (int) animation.getAnimatedValue();
                        topView.setLayoutParams(topParams);
                    }
                });
                botAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        playParams.bottomMargin = (int) animation.getAnimatedValue();
                        playView.setLayoutParams(playParams);
                    }
                });
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        topView.setAlpha((float) animation.getAnimatedValue());
                    }
                });
                // Only the height animator gets an end listener; it writes the final values of all
                // three margins, because the animators share one duration and interpolator and so
                // end together.
                heightAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animParams.topMargin = nowHFinal;
                        animView.setLayoutParams(animParams);
                        topParams.topMargin = nowTopFinal;
                        topView.setLayoutParams(topParams);
                        playParams.bottomMargin = nowBotFinal;
                        playView.setLayoutParams(playParams);
                        if (callBack != null) {
                            callBack.onCallBack();
                        }
                        popShowHideRunning--;
                        // A resize requested while the panel was moving is applied once it settles
                        if (show && popShowHideRunning == 0 && pendingPopUpHeight >= 0) {
                            int nextHeight = pendingPopUpHeight;
                            pendingPopUpHeight = -1;
                            animPopLayoutView(nextHeight, null, duration);
                        }
                    }
                });
                // Set visible at the moment of the show so the panel is never seen at its resting
                // place before it slides.
                if (show) {
                    animView.setVisibility(View.VISIBLE);
                }
                heightAnimator.start();
                topAnimator.start();
                botAnimator.start();
                alphaAnimator.start();
            }
        });
    }

    public TextureMaterial createVideoFromGSON(String json, boolean movieFlag) {
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        MediaItemInfo mii = null;
        MediaPath mediaPath = null;
        TextureMaterial videoMaterial = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int itemType = jsonObject.getInt("type");

            if (itemType == MediaItemInfo.PHOTO) {
                ImageItemInfo imageItemInfo = gson.fromJson(json, ImageItemInfo.class);
                mii = imageItemInfo;
                mediaPath = MediaItemFactory.createMediaPath("file://" + imageItemInfo.getPath());
            } else if (itemType == MediaItemInfo.VIDEO) {
                VideoItemInfo videoItemInfo = gson.fromJson(json, VideoItemInfo.class);
                mii = videoItemInfo;
                mediaPath = MediaItemFactory.createMediaPath(videoItemInfo.getPath());
            }

            // Only PHOTO and VIDEO set mii, so a null here also means mediaPath was never made.
            if (mii == null) {
                return null;
            }
            //将mediaPath的路径字符串更新为在线流路径
            mediaPath.setOnlineUri(mii.getOnlineUri());
            if (itemType == MediaItemInfo.PHOTO) {
                videoMaterial = MediaItemFactory.createImageMaterial(mediaPath, new CutImage());
                videoMaterial.setEndTime(5 * 1000);
            } else if (itemType == MediaItemInfo.VIDEO) {
                if (movieFlag) {
                    videoMaterial = MediaItemFactory.createMaterial(mediaPath, new VideoTextureMaterial());
                } else {
                    videoMaterial = MediaItemFactory.createVideoMaterial(mediaPath);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videoMaterial;
    }

    /**
     * Posts the runnable to the activity's handler rather than running it in place, then
     * invalidates the root layout so that any view changes made by the runnable are drawn.
     */
    public void runInMainAndRepaint(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                rootLayout.invalidate();
            }
        });

    }

    public void addInputMaterial(String json) {
        TextureMaterial childMaterial = createVideoFromGSON(json);
        if (childMaterial != null) {
            inputMaterials.add(childMaterial);
            try {
                Gson gson = new Gson();
                MediaItemInfo mii = null;
                JSONObject jsonObject = new JSONObject(json);
                int itemType = jsonObject.getInt("type");
                if (itemType == MediaItemInfo.PHOTO) {
                    ImageItemInfo imageItemInfo = gson.fromJson(json, ImageItemInfo.class);
                    mii = imageItemInfo;
                } else if (itemType == MediaItemInfo.VIDEO) {
                    VideoItemInfo videoItemInfo = gson.fromJson(json, VideoItemInfo.class);
                    mii = videoItemInfo;
                }

                if (mii != null) {
                    string_uris.add(mii.getPath());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏动画到view
     */
    private void setHideAnimToView(View view, Animation.AnimationListener animationListener) {
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(animationListener);
        // Any animation still attached is cleared before the new one is set, so only this one
        // remains on the view.
        view.clearAnimation();
        view.setAnimation(animation);
    }

    /**
     * Animates the open layout panel to a new height. It acts only when the current panel is
     * layoutView and the activity is alive, and it waits when a show or hide is running. Example
     * with popLayout 1600, current 600, requested 800 (after clamping) and bottom margin 300: the
     * panel top goes from 1000 to 800 and the player margin from 300 to 500.
     */
    void animPopLayoutView(int popUpHeight, final CallBack back, long duration) {
        final View animView = this.animView;
        if (animView == null || playView == null || popLayout == null || isFinishing() || isDestroyed()
                || !(animView instanceof LayoutView) || animView != layoutView) {
            return;
        }
        // While the panel is still showing or hiding, remember the height and apply it later
        if (popShowHideRunning > 0) {
            // The show animation's end listener replays this height once no show or hide is still
            // running.
            this.pendingPopUpHeight = popUpHeight;
            return;
        }
        int height = popLayout.getHeight();
        // A popLayout with no height yet cannot position the panel, and the casts below need these
        // param types.
        if (height <= 0 || !(animView.getLayoutParams() instanceof FrameLayout.LayoutParams)
                || !(playView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        final LayoutView contentView = (LayoutView) animView;
        final FrameLayout.LayoutParams animParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        final LinearLayout.LayoutParams playParams = (LinearLayout.LayoutParams) playView.getLayoutParams();
        final int clampHeight = clampPopUpHeight(popUpHeight);
        int currentHeight = getCurrentPopUpHeight(animView, layoutPopUpHeight);
        // Recorded before animating so that a later call measures from the new target even if this
        // animation is superseded.
        layoutPopUpHeight = clampHeight;
        final int serial = ++popAnimSerial;
        // No movement is needed, so the content height is set and the callback runs at once.
        if (currentHeight == clampHeight) {
            contentView.setContentHeight(clampHeight);
            if (back != null) {
                back.onCallBack();
            }
            return;
        }
        final boolean grow = clampHeight > currentHeight;
        // When growing, the content gets its new height before the slide so that it fills the
        // space as it opens; when shrinking, it is cut only after the slide ends.
        if (grow) {
            contentView.setContentHeight(clampHeight);
        }
        final int nowTop = height - clampHeight;
        int preBot = playParams.bottomMargin;
        // The player margin changes by the same amount as the panel and never goes below 0, e.g.
        // shrinking from 800 to 600 with margin 100 gives max(0, -100) = 0.
        final int nowBot = Math.max(0, clampHeight - currentHeight + preBot);

        final ValueAnimator topAnimator = ValueAnimator.ofInt(height - currentHeight, nowTop);
        topAnimator.setInterpolator(new DecelerateInterpolator());
        topAnimator.setDuration(duration);

        final ValueAnimator botAnimator = ValueAnimator.ofInt(preBot, nowBot);
        botAnimator.setInterpolator(new DecelerateInterpolator());
        botAnimator.setDuration(duration);

        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // A newer show, hide or resize has changed the serial, so this animator no
                        // longer owns the views.
                        if (serial != popAnimSerial) {
                            return;
                        }
                        animParams.topMargin = (int) animation.getAnimatedValue();
                        animView.setLayoutParams(animParams);
                    }
                });
                botAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (serial != popAnimSerial) {
                            return;
                        }
                        playParams.bottomMargin = (int) animation.getAnimatedValue();
                        playView.setLayoutParams(playParams);
                    }
                });
                topAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A newer panel animation has taken over
                        if (serial != popAnimSerial) {
                            return;
                        }
                        animParams.topMargin = nowTop;
                        animView.setLayoutParams(animParams);
                        playParams.bottomMargin = nowBot;
                        playView.setLayoutParams(playParams);
                        // Shrinking applies the smaller content height only now that the panel has
                        // finished moving down.
                        if (!grow) {
                            contentView.setContentHeight(clampHeight);
                        }
                        if (back != null) {
                            back.onCallBack();
                        }
                    }
                });
                topAnimator.start();
                botAnimator.start();
            }
        });
    }

    /**
     * Per-screen editing settings: string names for the modes, one flag per mode, background
     * choice, aspect ratio and spacing values. Padding starts at 12 until updateData copies the
     * real values.
     */
    public static class CollageUse {
        public static final String BASE_COLLAGE_MODE = "BASE_COLLAGE_MODE";
        public static final String EDIT_MODE = "EDIT_MODE";
        public static final String MAGAZINE_MODE = "MAGAZINE_MODE";
        public static final String AI_GRID_MODE = "AI_MODE";
        public static final String STYLIZE_MODE = "STYLIZE_MODE";
        public static final String SCRATCH_MODE = "SCRATCH_MODE";

        public boolean isIniTemplate = false;
        public boolean isSingleEditMode = false;
        public boolean isMagazineMode = false;
        public boolean isAIGridMode = false;
        public boolean isStylizeMode = false;
        public boolean isScratchMode = false;

        public int mBgPosition = 0;
        public String mBgColorName = "";
        public int mBgChildPosition;
        public ScaleConfig scaleType = ScaleConfig.SCALE_1_TO_1;

        public float layoutPadding = 12f;
        public float spacePadding = 12f;
        public float spaceRound;
        public float spaceBlurRadius;


        /**
         * Copies the four spacing values from the given layout material, replacing the defaults.
         */
        public void updateData(LayoutMaterial layoutMaterial) {
            this.layoutPadding = layoutMaterial.getLayoutPadding();
            this.spacePadding = layoutMaterial.getSpacePadding();
            this.spaceRound = layoutMaterial.getSpaceRound();
            this.spaceBlurRadius = layoutMaterial.getSpaceBlurRadius();
        }
    }

    /**
     * Maps a 0 to 100 slider progress linearly onto start to end, e.g. progress 25 with start 10
     * and end 30 gives 20 * 25 / 100 + 10 = 15; progress outside 0 to 100 goes past the ends.
     */
    protected float range(int progress, float start, float end) {
        return (end - start) * progress / 100.0f + start;
    }

    public void onBackStackChanged() {
    }

    @Override
    public void onSuccess(MediaItem mediaItem) {

    }

    public void onClick(BottomBarView.BottomBarBtns id, BasePopupView basePopupView) {
        // Keeps the popup that came with the click so that it can be used later.
        this.basePopupView = basePopupView;
    }

    private void removeAllAd() {
    }

    private void setUnlockMaterialAnimToView(View view) {
    }

    private void showGuideDialog(View view, String pressType) {
    }
}
