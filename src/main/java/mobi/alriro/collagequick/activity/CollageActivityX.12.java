/*
 * Hosts the collage editor screen: it holds the current project, its layout material and the
 * template loaders, and a nullable field for each bottom-bar panel that is non-null only while
 * that panel is open. Back presses close one open panel per press, in a fixed priority order. play
 * and pausePlay swap the play button's image and click listener so each calls the other, and pause
 * also tells the project on disposeTack to wait for its play sources. onResume schedules a single
 * background project load, and onDestroy disposes the panels, clears the bitmap pool and releases
 * the play view. swapProjectEditorData replaces all project-bound fields at once.
 */
package mobi.alriro.collagequick.activity;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.fentalix.onlinemusic.utils.MusicUse;

import util.DensityUtil;
import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import drawing.DrawingManager;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;
import mobi.alriro.collagequick.activity.mer.StickerMgr;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.tracks.AudioPlayCutView;
import mobi.alriro.collagequick.tracks.MultipleView;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.view.NewStickerView;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.frame.FrameView;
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
import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.RatioView;
import mobi.alriro.collagequick.widget.ShapeMosaicView;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.collagequick.widget.SpaceShapeView;
import mobi.alriro.collagequick.widget.SpaceStrokeView;
import mobi.alriro.collagequick.widget.StylizeView;
import mobi.alriro.collagequick.widget.TemplateView;
import mobi.alriro.collagequick.widget.UnlockMaterialView;
import mobi.alriro.systextlib.RecordTextView;

import vip.VipManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import playback.PlayControl;

public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {

    /**
     * Replaced along with the rest of the project state by swapProjectEditorData.
     */
    ArrayList<String> string_uris = new ArrayList<>();

    //业务逻辑相关
    CollageUse collageUse = new CollageUse();

    /**
     * Background executor used for runLoad and for the waitPlaySources and unWaitPlaySources
     * calls, so those never run on the caller's thread.
     */
    DisposeTack disposeTack;
    Handler handler = new Handler();
    MagazineTemplateLoader magazineLoader;
    private DraftPosterTemplateLoader draftPosterLoader;
    /**
     * onDestroy increments this, so any serial value read earlier no longer matches the current
     * one after the activity is destroyed.
     */
    private final AtomicInteger magazineApplySerial = new AtomicInteger(0);
    /**
     * Volatile because it is read and written across threads; onDestroy resets it to false.
     */
    private volatile boolean applyingMagazinePoster;
    /**
     * Set in onPause only when an export was running; onResume consumes it and posts a
     * MATERIAL_CHANGE event 100 ms later.
     */
    private boolean isStopPlayer;
    /**
     * False from the start of onPause until the end of onResume; pausePlay starts its
     * loading-indicator poll only while this is true.
     */
    private boolean isShowActivity;
    /**
     * Makes onResume schedule runLoad at most once, even when it is called again before projectX
     * is assigned.
     */
    private boolean runLoadStarted;
    StylizeTemplateLoader stylizeLoader;
    LayoutTemplateLoader templateLoader;


    //布局相关
    RelativeLayout rootLayout;

    //播放控制器
    private View playButton;
    private ImageView playImage;               //播放按钮图片
    private DYLoadingView loadingPlay;     //播放加载菊花
    VideoPlayViewX playView;                     //播放界面

    //底栏功能
    RelativeLayout toorBar;                            //底部工具栏布局
    //底部栏
    LayoutView layoutView;               //版式界面
    private LayoutBorderView borderView;         //轴距界面
    private RatioView ratioView;                 //比例界面
    private BgImageNewView bgImageNewView;               //背景界面
    private SpaceStrokeView strokeView;          //边框详细设置界面
    private SpaceShapeView shapeView;            //边框形状界面
    private TemplateView templateView;           //模板界面
    private FilterBarView filterView;            //滤镜界面
    EffectView effectView;           //背景特效界面
    private StylizeView stylizeView;  //风格化界面
    private FrameBarView frameBarView; //边框
    private BlendModelView opacityView; //融合
    private AudioVolumeAdjustView volumeView;        //音量调节界面
    AudioPlayCutView audioCutView;                 //音频裁剪界面
    private NewStickerView stickerLayout;//贴纸部分
    private FrameView frameView;                       //相框
    private BackSuperiorMenuBar backSuperiorMenuBar;
    private AddAudioView addAudioView;           //添加背景音乐界面
    ShapeMosaicView shapeMosaicView;               //图形马赛克界面
    MultipleView multipleView;                   //多功能界面
    private BlenderAdjustView blenderAdjustView; //图层混合界面
    private SinglePicBarView singlePicBarView;//选中单个视频界面
    /**
     * Gates the pause and stop calls in onPause and the first-draw callback in onResume.
     */
    private boolean playViewInitialized = false;
    private UnlockMaterialView unlockMaterialView;
    private FrameLayout popLayout;

    //贴纸
    private StickerMgr stickerMgr;

    //record
    RecordTextView recordTextView;
    private DrawingManager drawingManager;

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
            boolean b = stickerMgr.backSticker();
            if (!b) {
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
        FrameLayout topView = (FrameLayout) findViewById(R.id.status_bar);
        topView.setVisibility(View.VISIBLE);
        // Pads both top bars by the status bar height so their content sits below it.
        topView.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
        FrameLayout topView2 = findViewById(R.id.status_sticker_bar);
        topView2.setVisibility(View.VISIBLE);
        topView2.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);

    }

    /**
     * 保存草稿
     */
    public class SaveMementos implements Runnable {

        /**
         * Posts a SAVE_TO_DRAFT event to the project's draft task; projectX is read again inside
         * the posted task because swapProjectEditorData or teardown may change it before the task
         * runs.
         */
        @Override
        public void run() {
            if (projectX != null) {
                SaveMementos mementos = this;
                projectX.getDraftTack().post(() -> {
                    if (mementos.getActivity().projectX != null)
                        mementos.getActivity().projectX.notifyProjectEvent(ProjectX.ProjectEventType.SAVE_TO_DRAFT);
                });
            }
        }

        /**
         * Gives the posted lambda the outer activity, so it reads the current projectX field
         * rather than a captured value.
         */
        private CollageActivityX getActivity() {
            return CollageActivityX.this;
        }
    }

    /**
     * 存档
     */
    public SaveMementos saveMementos;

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

    MyLayoutMaterial layoutMaterial;
    MyProjectX projectX;
    ArrayList<BaseMaterial> inputMaterials;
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
}
