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
import imaging.BitmapThumbnail;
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
import mobi.alriro.collagequick.resource.EffectOnlineMaterial;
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
import mobi.alriro.lib.instatextview.textview.TextThumbSeekBar;
import mobi.alriro.systextlib.RecordTextView;

import playback.PlayControl;

/**
 * Besides acting as the activity, it serves as the playback controller, the back-stack listener,
 * the bottom bar listener and the sticker-adding target, so those callbacks all land on this
 * instance's fields.
 */
public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {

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
        long currentPosition = playView.getPlayTime();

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
            public void onProgressChanged(SeekBar seekBar, int i, float v) {
                if (effectView == null) {
                    return;
                }
                effectView.setTextSeekBarProgress(i, v);
                if (spaceMaterial == null) {
                    // Whole-project case: the project's progress is stored, then the adjust time
                    // is pushed to the effect materials under each child of layoutMaterial. For
                    // example, with 3 children and progress 400, all three get adjust time 400.
                    projectX.setEffectProgress(i);
                    for (int j = 0; j < layoutMaterial.getChildSize(); j++) {
                        adjustPlayTime(layoutMaterial.getChild(j), i);
                    }
                } else {
                    if (spaceMaterial instanceof MySpaceMaterial) {
                        ((MySpaceMaterial) spaceMaterial).setEffectProgress(i);
                    }
                    adjustPlayTime(spaceMaterial, i);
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
        EffectView.OnFilterBarViewListener listener = new EffectView.OnFilterBarViewListener() {
            @Override
            public void selectFilter(GPUFilterType gpuType, EffectOnlineMaterial onlineMaterial) {
                if (effectView == null) {
                    return;
                }
                // A null filter type is ignored, leaving the current effect as it was.
                if (gpuType == null) {
                    return;
                }
                if (spaceMaterial == null) {
                    // A new selection always starts at strength 1000, set on the project and on
                    // each MySpaceMaterial child. The progress listener is attached only
                    // afterwards, so later drags adjust that strength.
                    projectX.setEffect(gpuType, 1000);
                    for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
                        setEffect(layoutMaterial.getChild(i), gpuType);
                    }
                } else {
                    setEffect(spaceMaterial, gpuType);
                }
                effectView.showSeekBar();
                projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);

                effectView.setOnProgressChangeListener(seekBarChange);
                putSaveMementos();
            }

            // Materials that are not MySpaceMaterial are skipped without error.
            private void setEffect(BaseMaterial material, GPUFilterType gpuType) {
                if (material instanceof MySpaceMaterial) {
                    ((MySpaceMaterial) material).setEffect(gpuType, 1000);
                }
            }

            @Override
            public void onBack() {
                delFilterView();
            }
        };

        VideoIconPool instance = VideoIconPool.getSingleton();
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
                bitmap = instance.getVideoThumbnail(string_uris.get(selectUriPos), 1);
            } else {
                bitmap = BitmapThumbnail.load(CollageQuickApplication.context, string_uris.get(selectUriPos), 400);
            }
            Bitmap finalBitmap = bitmap;
            handler.post(() -> {
                EffectView view = new EffectView(CollageActivityX.this, finalBitmap, true);
                if (finalBitmap != null && !finalBitmap.isRecycled()) {
                    finalBitmap.recycle();
                }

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
                    GPUFilterType t = ((MySpaceMaterial) spaceMaterial).getEffectType();
                    if (t != null) {
                        progress = ((MySpaceMaterial) spaceMaterial).getEffectProgress();
                        effectType = t;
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

}
