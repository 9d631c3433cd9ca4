/*
 * Builds and edits a photo and video slideshow. A background thread creates a SlideProjectX from
 * shared streams or from gallery picks stored under numbered keys, then posts initPlayer, which
 * binds VideoPlayViewX and the thumbnail strip to that project on the main thread. Editing panels
 * (music, duration, background, ratio, transition, per-photo bar, audio cut) are created on
 * demand, added to popLayout or singleLayout with slide or fade animations, and removed by
 * matching del methods. Playback starts automatically once, after the screen is showing and the GL
 * surface exists. Picker, image and music results are applied on worker threads and posted back
 * through one main-thread handler, and onDestroy destroys the project and clears the stored
 * gallery keys.
 */
package mobi.alriro.collagequick.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialHolder;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.player.PlayObserverX;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.sysadslib.lib.MaxAdManger;

import mobi.alriro.ffplayerlib.player.AppContext;
import app.material.BgMaterial;

import billing.BillingController;

import picker.ResultListener;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.fentalix.onlinemusic.utils.MusicUse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import factory.MediaItemFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lifecycle.ActivityMonitor;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.CollageItemInfo;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.PhotoManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.materials.VideoTextureMaterial;
import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.resource.BgIconManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BlurImageRes;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.share.VideoExportDialog;
import mobi.alriro.collagequick.tracks.AudioPlayCutView;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.view.MyPlayView;
import mobi.alriro.collagequick.view.RatioView;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.frame.FrameView;
import mobi.alriro.collagequick.view.materialtouch.LayoutPanel;
import mobi.alriro.collagequick.view.materialtouch.MyMaterialChooser;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.view.materialtouch.TextTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.TransPanelButton;
import mobi.alriro.collagequick.widget.AddAudioView;
import mobi.alriro.collagequick.widget.BackSuperiorMenuBar;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.collagequick.widget.DYLoadingView;
import mobi.alriro.collagequick.widget.PhotoTimeAdjustView;
import mobi.alriro.collagequick.widget.ShowDelWatermarkDialog;
import mobi.alriro.collagequick.widget.SlideBottomBarView;
import mobi.alriro.collagequick.widget.SlidePlayThumbView;
import mobi.alriro.collagequick.widget.SlideSingleView;
import mobi.alriro.collagequick.widget.TransitionsView;
import mobi.alriro.collagequick.widget.adapters.TransAdapter;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.MediaItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.systextlib.src.TextColorManager;
import mobi.alriro.systextlib.src.TextColorManager2;
import mobi.alriro.systextlib.src.TextFontManager;
import mobi.alriro.systextlib.src.TextTextureManager;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.alriro.lib.collage.utils.ScaleConfig;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;
import util.StatusBarUtil;
import util.UnlockChecker;

import vn.tungdx.mediapicker.MediaItem;

/**
 * Activity for the slideshow editor. Its onSuccess and onBackStackChanged callbacks do nothing.
 * View changes go through handler on the main thread. Project loading, replacing, appending and
 * background-image results run on plain Java threads.
 */
public class SlideActivity extends ActivityX implements ResultListener, FragmentManager.OnBackStackChangedListener {
    public static final String VIDEO_TIME = "video_time";
    /**
     * Request code checked in onActivityResult. A result with this code and non-null data adds
     * FindOnlineMusicActivity.musicRes as music, the same static the MusicUse event handler reads.
     */
    public static final int AUDIO = 1;
    /**
     * Found in iniView and bound to the project in initPlayer. It is paused, resumed, stopped and
     * released in step with the activity lifecycle, and every panel reaches playback through it.
     */
    VideoPlayViewX playView;
    private View rootLayout;
    private View topView;
    private DYLoadingView loadingPlay;


    /**
     * Holds the full-width editing panels. Each panel is added here by its add method and removed
     * here by its del method.
     */
    private FrameLayout popLayout;

    /**
     * Holds only the per-photo edit bar that addSinglePicBar creates and delSinglePicBar removes.
     */
    private FrameLayout singleLayout;
    private FrameLayout totTimeLayout;
    /**
     * Thumbnail strip of the video layer's children. Its selected position indexes both
     * getVideoLayer() and string_uris, and -1 means no thumbnail is selected.
     */
    SlidePlayThumbView thumbView;
    private RelativeLayout toorBar;
    /**
     * Created once by addBottomBarView. It is hidden while the per-photo bar is open and shown
     * again when that bar closes.
     */
    private SlideBottomBarView bottomBarView;


    private SlideSingleView singlePicBarView;
    TextView playTimeText;
    private TextView shareText;

    /**
     * Built during field initialisation on the main thread, so every post from worker threads or
     * listeners runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Stays true until the first onResume, which clears it and starts runLoad. Later resumes do
     * not rebuild the project.
     */
    private boolean isCreate = true;

    private BgImageNewView bgImageNewView;

    private AddAudioView addAudioView;
    private TransitionsView transitionsView;
    private PhotoTimeAdjustView photoTimeAdjustView;
    private RatioView ratioView;

    private FrameView frameView;

      /**
       * Icon that play and pausePlay swap: play sets img_play and pausePlay sets img_stop.
       */
      private ImageView playImage;
    /**
     * Last ratio chosen in RatioView. Each new RatioView is opened with it so the current choice
     * shows as selected.
     */
    private ScaleConfig currentScale = ScaleConfig.SCALE_BY_ORIGINAL;

    /**
     * Null until the runLoad thread assigns it. Most entry points return early while it is still
     * null.
     */
    SlideProjectX projectX;

    private BackSuperiorMenuBar backSuperiorMenuBar;
    View playButton;
    private View animView;

    /**
     * mBgPosition, mBgChildPosition and mBgColorName are passed into each new BgImageNewView to
     * restore the previous selection. onCancelUseBg resets them to 0, 0 and an empty name.
     */
    private int mBgPosition = 0;//背景在listview中的位置

    private String mBgColorName = "";//选中使用的颜色，为空时没有使用颜色
    private int mBgChildPosition;//选中的背景在GridView 中的位置

    /**
     * Visible template area, updated by the size listener set in iniView. Its height subtracts the
     * part of the play view covered by animView.
     */
    private Rect templateShowRect = new Rect();

    /**
     * Cleared by startFirstPlay, so auto play happens once per activity instance and later resumes
     * leave playback paused.
     */
    private boolean isFirstPlay = true;
    /**
     * Set by the GL renderer callbacks. startFirstPlay requires it, so auto play never starts
     * before the render surface exists.
     */
    public boolean playSurfaceRun;

    //音乐导出剪辑
    AudioPlayCutView cutView;

    /**
     * Points at one of the three formatters below. The project listener picks it by duration, and
     * updateNextTime formats with it, adding an "s" suffix only for formatter3.
     */
    SimpleDateFormat nowFormatter;
    SimpleDateFormat formatter1;
    SimpleDateFormat formatter2;
    SimpleDateFormat formatter3;


    /**
     * Starts as the launching intent that runLoad reads for shared streams. onClickAddPhoto later
     * replaces it with the picker intent, and the image-pick result adds a "uri" extra to it.
     */
    Intent intent;

    /**
     * Media paths appended by createVideoFromGSON for each parsed photo or video. Delete removes
     * the entry at the thumbnail index and replace swaps it, and the list is handed to
     * BgImageNewView.
     */
    private final ArrayList<String> string_uris = new ArrayList<>();
    ImageView loading;
    /**
     * Set in onPause when an export was running. The next onResume clears it and skips the delayed
     * startFirstPlay for that resume.
     */
    private boolean isStopPlayer;
    private VideoExportDialog videoExportDialog;
    private DisposeTack disposeTack;

    /**
     * True from onResume until onPause. Worker threads poll it in 100 ms steps before touching the
     * UI, and startFirstPlay requires it.
     */
    boolean isShowActivity;

    /**
     * Picker results for this screen arrive through onActivityResult instead, so this callback
     * takes no action.
     */
    @Override
    public void onSuccess(MediaItem mediaItem) {

    }

    @Override
    public DisposeTack getDisposeTack() {
        return disposeTack;
    }

    /**
     * Request code for the system image picker opened from the background panel. A RESULT_OK reply
     * with this code becomes the project background.
     */
    public static int SIZE_PICK_IMAGE = 6;


    /**
     * Registers with EventBus before the views are built so CloseActivityEvent and MusicUse events
     * reach this screen. The project itself is built on the first onResume, not here. The shared
     * BitmapPool list is cleared here and again in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        EventBus.getDefault().register(this);

        intent = getIntent();
        iniView();
        BitmapPool.getSingleton().clearBitmapList();
    }

    /**
     * Any CloseActivityEvent finishes this screen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        finish();
    }



    /**
     * Called once the first frame is drawn. VIP users load nothing. Otherwise iniConsentRequest
     * gets two callbacks. The first loads one interstitial and rewarded pair. The second posts to
     * the main thread, loads the other pair and stores in isShowGalleryAD whether the gallery
     * interstitial was shown; dialogCancel later returns that flag as is_show_ad.
     */
    final void initAd() {
        if (BillingController.getInstance().isVipUser()) {
            return;
        }
        Application application = getApplication();
        if (application instanceof CollageQuickApplication) {

            CollageQuickApplication collageApplication = (CollageQuickApplication) application;
            collageApplication.iniConsentRequest(this, () -> {
                AdManger.getInstance(collageApplication).loadInterAd(collageApplication);
                AdManger.getInstance(collageApplication).loadMaxRewardedAd(this);
            }, () -> handler.post(() -> {
                AdManger.getInstance(collageApplication).loadInterAdmob(collageApplication);
                AdManger.getInstance(collageApplication).loadAdmobRewardedAd(this);
                isShowGalleryAD = AdManger.getInstance(collageApplication).showGalleryInterAd(this);
            }));

        }
    }


    /**
     * Posted by runLoad after the project is filled. It binds playView to projectX and installs
     * every play-view listener and the thumbnail listeners. Without a project it returns, and
     * without a play view it finishes the activity. It must run on the main thread because it
     * touches views directly.
     */
    final void initPlayer() {
        if (projectX == null) {
            return;
        }
        synchronized (projectX) {
            if (projectX == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            playView.initialize(projectX, this);
            // Surface creation schedules startFirstPlay 300 ms later. That method still checks
            // isShowActivity and isFirstPlay, so a surface recreated after the first play does not
            // restart playback.
            playView.setRendererListener(new MaterialGLRenderer.SurfaceListener() {
                @Override
                public void onSurfaceCreated() {

                    playSurfaceRun = true;

                    handler.postDelayed(() -> {
                        startFirstPlay();
                    }, 300);
                }

                @Override
                public void onSurfaceDestroyed() {
                    playSurfaceRun = false;
                }
            });
            playView.setVideoPlayListener(new PlayObserverX() {
                // Throttle state for play ticks. A tick less than 100 ms after the last accepted
                // one is dropped, and isRunning drops ticks while a posted update is still
                // pending. Example: ticks at t, t+60 and t+130 ms accept only t and t+130.
                private long time = 0;

                boolean isRunning;

                @Override
                public void updateNextTime(final PlayTime playTime) {
                    if (System.currentTimeMillis() - time < 100) {
                        return;
                    }
                    time = System.currentTimeMillis();
                    if (isRunning) {
                        return;
                    }
                    isRunning = true;

                    // The time text, thumbnails and cut view are updated only on the main thread.
                    // isRunning is cleared at the end of the posted block even when projectX is
                    // null, so later ticks are not blocked for good.
                    handler.post(() -> {
                        if (projectX != null) {
                            long timestamp = (playTime.getTimestamp());
                            // Negative timestamps are clamped to 0 before formatting. Example:
                            // with formatter3, 1500 ms formats as 01.500 and then shows as
                            // 01.500s.
                            if (timestamp < 0) timestamp = 0;
                            String timeText = nowFormatter.format(timestamp);
                            if (nowFormatter == formatter3) {
                                timeText = timeText + "s";
                            }
                            playTimeText.setText(timeText);
                            if (thumbView != null) {
                                thumbView.updateNextTime(playTime);
                            }

                            if (cutView != null) {
                                cutView.updatePlayTime();
                            }

                        }
                        isRunning = false;
                    });

                }
            });

            // When the touch view switches panels, the material chooser closes the per-photo bar
            // and any other panel rebuilds it.
            playView.setPanelChangeListener(panel -> {

                if (panel instanceof MyMaterialChooser) {
                    delSinglePicBar();
                } else {
                    addSinglePicBar();
                }


            });


            // On the first size change this posts an aspect-ratio event and a render event, then
            // clears the size listener, so it runs only once after initPlayer.
            playView.setSizeChangeListener((newWidth, newHeight, oldWidth, oldHeight) ->

                    handler.post(() -> {
                        if (projectX != null && playView != null) {
                            projectX.notifyProjectEvent(ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE);
                            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
                            if (playView != null) {
                                playView.setSizeChangeListener(null);
                            }

                        }
                    }));


            playView.setPipPanelListener(new PIPTransformPanel.PIPPanelListener() {
                @Override
                public void onClickCutButton(BaseMaterial material, TransPanelButton panelButton) {


                }

                @Override
                public void onDoubleTap(BaseMaterial material) {

                }

                // Null materials are ignored. The material is removed from its parent with
                // delChild and then with delMaterial, and the selection is cleared afterwards so
                // no panel stays attached to it.
                @Override
                public void onClickDelButton(BaseMaterial material, TransPanelButton panelButton) {
                    if (material == null) return;

                    if (material.getParent() != null) {
                        material.getParent().delChild(material);
                    }
                    if (material.getParent() != null) {
                        material.getParent().delMaterial(material);
                    }
                    playView.unSelectMaterial();
                }

            });

            playView.setTextPanelListener(new TextTransformPanel.TextPanelListener() {
                @Override
                public void onClickCopyButton(BaseMaterial material, TransPanelButton panelButton) {
                    if (material == null) return;

                    // The clone is added to the original's parent and then selected. A material
                    // without a parent is not copied.
                    BaseMaterial clone = material.clone();
                    if (material.getParent() != null) {
                        material.getParent().addChild(clone);
                        playView.selectMaterial(clone);
                    }

                }

                @Override
                public void onDoubleTap(BaseMaterial material) {
                }

                @Override
                public void onClickCutButton(BaseMaterial material, TransPanelButton panelButton) {

                }

                @Override
                public void onClickEditButton(BaseMaterial material, TransPanelButton panelButton) {

                }


                @Override
                public void onClickDelButton(BaseMaterial material, TransPanelButton panelButton) {
                    if (material == null) return;

                    if (material.getParent() != null) {
                        material.getParent().delChild(material);
                    }
                    if (material.getParent() != null) {
                        material.getParent().delMaterial(material);
                    }
                    playView.unSelectMaterial();
                }
            });


            // Clears the selection only while a LayoutPanel is the active panel of the touch view.
            playView.setLayoutPanelListener(() -> {
                if (playView != null && playView.getTouchView().getNowPanel() instanceof LayoutPanel) {
                    playView.unSelectMaterial();
                }
            });


            playView.setSpacePanelListener(new SpacePanel.SpacePanelListener() {
                @Override
                public void onLongPress(SpacePanel p, BaseMaterial material) {

                }
            });

            playView.setVisibility(View.VISIBLE);

            // The thumbnail strip shares the same project, so its selection and the video layer
            // children stay index-aligned.
            thumbView.setProjectX(projectX, this);

            thumbView.setSlidePlayThumbListener(new SlidePlayThumbView.SlidePlayThumbListener() {
                @Override
                public void onClickAddPhoto() {
                    intent = new Intent(SlideActivity.this, PhotoManageActivity.class);
                    intent.putExtra("start_activity_key", 110);
                    intent.putExtra("gallery_type_key", PhotoManageActivity.SLIDE_ADD_PHOTO);
                    int photoNeedSize = 100 - projectX.getVideoLayer().getChildSize();//最大支持100张图片
                    // The picker always gets at least 1, so it still opens when the project
                    // already has 100 or more children. Example: 97 children allow 3 more, and 100
                    // children give 1.
                    if (photoNeedSize <= 0) {
                        photoNeedSize = 1;
                    }
                    intent.putExtra("max_select_pic_key", photoNeedSize);
                    // Request code 110 routes the picker result to the append branch of
                    // onActivityResult, which reads the picks from the "_1" keys.
                    activity.startActivityForResult(intent, 110);
                }

                @Override
                public void onSelected(int pos) {
                    addSinglePicBar();
                }
            });

        }
    }

    /**
     * Builds the bottom bar once and adds it to toorBar. Its buttons open the music, duration,
     * background, ratio and transition panels, and long clicks do nothing.
     */
    private void addBottomBarView() {
        if (bottomBarView == null) {
            bottomBarView = new SlideBottomBarView(this);

            bottomBarView.setBottomBarListener(new SlideBottomBarView.BottomBarListener() {
                @Override
                public void onClick(SlideBottomBarView.BottomBarBtns btn) {
                    if (btn == SlideBottomBarView.BottomBarBtns.MUSIC) {
                        addAudioView();
                    }

                    if (btn == SlideBottomBarView.BottomBarBtns.DURATION) {
                        addPhotoTime();
                    }

                    if (btn == SlideBottomBarView.BottomBarBtns.BACKGROUND) {
                        addBgView();
                    }


                    if (btn == SlideBottomBarView.BottomBarBtns.RATIO) {
                        addRatioView();
                    }

                    if (btn == SlideBottomBarView.BottomBarBtns.TRANSITION) {
                        addTransitionsView();
                    }

                }

                @Override
                public void onLongClick(View v, SlideBottomBarView.BottomBarBtns btn) {
                }
            });
            toorBar.addView(bottomBarView);
        }
    }

    /**
     * Replaces any open audio panel, pauses playback and disables touch on the play view until
     * delAddAudioView turns it back on. The panel's edit action opens the audio cut view on top of
     * it, which is why the back handler closes the cut view first.
     */
    private void addAudioView() {
        if (playView == null) return;
        if (projectX == null) return;
        if (addAudioView != null) {
            delAddAudioView();
        }
        pause();
        addAudioView = new AddAudioView(this);
        addAudioView.initData(this, projectX);
        setShowAnimToView(addAudioView);
        popLayout.addView(addAudioView);
        playView.setTouchEnable(false);

        addAudioView.setOnAddAudioListener(new AddAudioView.OnAddAudioListener() {
            @Override
            public void back() {
                delAddAudioView();

            }

            @Override
            public void clickEdit() {
                addCutView();
            }

        });


    }

    /**
     * The field is nulled before teardown, so the back handler and repeated calls see the panel as
     * closed. The panel's onDestroy runs before its hide animation and removal.
     */
    public void delAddAudioView() {
        pause();
        if (addAudioView != null) {
            AddAudioView temp = addAudioView;
            addAudioView = null;
            playView.setTouchEnable(true);
            temp.onDestroy();
            setHideAnimToView(temp);
            popLayout.removeView(temp);
        }
    }

    /**
     * Follows the audio panel pattern: it closes any earlier instance, pauses and disables touch.
     * updateTrans makes the thumbnail strip seek to the selected photo's transition so the change
     * can be seen.
     */
    private void addTransitionsView() {
        if (playView == null) return;
        if (projectX == null) return;
        if (transitionsView != null) {
            delTransitionsView();
        }
        pause();
        transitionsView = new TransitionsView(this, projectX);
        transitionsView.setTransitionListener(new TransitionsView.TransitionListener() {
            @Override
            public void onBack() {
                delTransitionsView();
            }

            @Override
            public void updateTrans() {
                thumbView.seekToSelectedPhotoTransHand();
            }
        });

        setShowAnimToView(transitionsView);
        popLayout.addView(transitionsView);
        playView.setTouchEnable(false);

    }

    public void delTransitionsView() {
        pause();
        if (transitionsView != null) {
            TransitionsView temp = transitionsView;
            transitionsView = null;
            playView.setTouchEnable(true);
            setHideAnimToView(temp);
            popLayout.removeView(temp);

        }
    }


    /**
     * Returns false whenever the play view, its material play view or its player is missing, so
     * pause does nothing before the player exists.
     */
    public boolean isPlay() {
        if (playView == null) return false;
        if (playView.getMaterialPlayView() == null) return false;
        if (playView.getMaterialPlayView().getPlayer() == null) return false;
        return playView.getMaterialPlayView().getPlayer().isPlay();
    }

    public VideoPlayViewX getPlayView() {
        return playView;
    }

    /**
     * Pauses only while playing, so the icon and the click listener are not rewired when playback
     * is already stopped.
     */
    public void pause() {
        if (isPlay()) {
            pausePlay();
        }
    }

    /**
     * Returns at once if already playing. After starting, the play button is rewired to pausePlay,
     * and pausePlay rewires it back to play, so each tap toggles the state just set.
     */
    public void play() {
        if (isPlay()) return;
        if (playView != null) {
            playView.play();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playButton.setOnClickListener(v -> pausePlay());
    }

    /**
     * Overrides the base class. The icon and the button listener change only when a play view
     * exists.
     */
    @Override
    public void pausePlay() {
        if (playView != null) {
            playView.pause();
        }
        if (playView != null) {
            playImage.setImageResource(R.mipmap.img_stop);
        }
        if (playView != null) {
            playButton.setOnClickListener(v -> play());
        }
    }

    /**
     * Looks up the views, builds the bottom bar, and wires back, export, watermark and play
     * actions. It also creates the formatters and the export dialog. It must run before runLoad,
     * because the project listener and updateNextTime use playButton and the formatters created
     * here.
     */
    private void iniView() {
        rootLayout = findViewById(R.id.root_layout);
        topView = findViewById(R.id.square_top_bar);
        popLayout = (FrameLayout) findViewById(R.id.content_layout);
        singleLayout = (FrameLayout) findViewById(R.id.single_pic_layout);
        totTimeLayout = (FrameLayout) findViewById(R.id.tot_time_layout);

        loading = (ImageView) findViewById(R.id.iv_loading);

        disposeTack = new DisposeTack();

        // The animated loading image stays visible until the first frame of the project is drawn.
        Glide.with(this).load("file:///android_asset/loading/loading_gif.gif")
                .into(loading);


        toorBar = (RelativeLayout) findViewById(R.id.tool_layout);
        addBottomBarView();
        findViewById(R.id.btn_back).setOnClickListener(v -> {
            dialogCancel();
        });
        // Pauses first, then ignores fast double taps. Projects flagged isOutVideoProject open the
        // export dialog and start export, and other projects are saved directly.
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            if (projectX == null) return;
            pause();
            if (XClickUtil.isFastDoubleClick(v)) {
                return;
            }
            if (projectX != null) {
                if (projectX.isOutVideoProject()) {
                    videoExportDialog.show();
                    videoExportDialog.iniExport(projectX, playView, this);
                } else {
                    videoExportDialog.save(projectX, playView, this);
                }
            }
        });


        // The logo text runs the same export action as the share button.
        findViewById(R.id.app_logo_txt).setOnClickListener(v -> {
            if (projectX == null) return;
            pause();
            if (XClickUtil.isFastDoubleClick(v)) {
                return;
            }
            if (projectX != null) {
                if (projectX.isOutVideoProject()) {
                    videoExportDialog.show();
                    videoExportDialog.iniExport(projectX, playView, this);
                } else {
                    videoExportDialog.save(projectX, playView, this);
                }
            }
        });

        shareText = findViewById(R.id.app_logo_txt);
        shareText.setTypeface(CollageQuickApplication.BoldFont);


        // Must come after shareText is assigned, because fitSmallScreen sets its text size.
        if (SysConfig.isMinScreen()) {
            fitSmallScreen();
        }

        loadingPlay = (DYLoadingView) findViewById(R.id.loading_play);

        playView = (VideoPlayViewX) findViewById(R.id.video_play_view);

        loadingPlay.setAlpha(0);

        // offset is the share of the play view covered by animView. It is (root height minus
        // animView top margin) divided by the panel height P (184 dp in pixels), times (P minus
        // the view's bottom margin). Example: root 2000, top margin 1000, P 552, bottom margin 276
        // gives (1000/552)*276 = 500, so a view 1200 high yields a rect height of 700.
        playView.setSizeChangeListener((newWidth, newHeight, oldWidth, oldHeight) -> {

            float offset = 0;

            if (animView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playView.getLayoutParams();
                FrameLayout.LayoutParams animLayoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
                offset = Math.round((rootLayout.getHeight() - (float) animLayoutParams.topMargin) / DensityUtils.dpToPx(CollageQuickApplication.context, 184) * (DensityUtils.dpToPx(CollageQuickApplication.context, 184) - lp.bottomMargin));
            }

            templateShowRect.set(0, 0, newWidth, (int) (newHeight - offset));
        });

        // Removes itself so it fires once. It then hides the loading image and starts ad loading
        // on the main thread.
        playView.setFirstDrawCompletionListener(new MyPlayView.FirstDrawCompletionListener() {
            @Override
            public void onDrawCompletion() {
                playView.setFirstDrawCompletionListener(null);
                handler.post(() -> {
                    loading.setVisibility(View.GONE);
                    initAd();
                });
            }
        });

        // Tapping the watermark opens a sheet that offers a rewarded ad or the pro screen. Either
        // choice dismisses the sheet.
        playView.setWatermarkListener(new VideoPlayViewX.WatermarkListener() {
            @Override
            public void onClick(View view) {
                final ShowDelWatermarkDialog dialog = new ShowDelWatermarkDialog();
                dialog.setStyle(0, R.style.ActionSheetDialogStyle);
                dialog.show(getSupportFragmentManager(), "");
                dialog.setOnClickListener(new ShowDelWatermarkDialog.OnClickListener() {
                    @Override
                    public void onWatchAdClick() {
                        dialog.dismiss();
                        showWatermarkAd();
                    }

                    @Override
                    public void onOpenVipClick() {
                        startActivity(new Intent(activity, RecommendProActivity.class));
                        dialog.dismiss();
                    }
                });
            }
        });

        //播放-------------------------------------


        playButton = findViewById(R.id.fl_play_navigate);

        playImage = (ImageView) findViewById(R.id.img_play);
        playButton.setOnClickListener(v -> play());
        playTimeText = (TextView) findViewById(R.id.txt_play_time);
        playTimeText.setTypeface(CollageQuickApplication.TextFont);
        // All three formatters use GMT, so a millisecond duration prints as elapsed time with no
        // local offset, and Locale.US keeps ASCII digits. Example: 3725000 ms prints as 1:02:05
        // with formatter1.
        formatter1 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter3 = new SimpleDateFormat("ss.SSS", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // The default until the first MATERIAL_CHANGE event chooses a formatter by project
        // duration.
        nowFormatter = formatter1;

        videoExportDialog = new VideoExportDialog(this, R.style.MyDialog);

        // initPlayer and the thumbnail callbacks rely on this lookup having run.
        thumbView = (SlidePlayThumbView) findViewById(R.id.slide_play_thumb);


    }

    /**
     * Needs bottomBarView to exist, which iniView ensures. The fade is skipped when the bar is
     * already gone.
     */
    private void hideBottomBarView() {
        if (bottomBarView.getVisibility() != View.GONE) {
            setFadeHideAnimToView(bottomBarView);
            bottomBarView.setVisibility(View.GONE);
        }
    }

    private void showBottomBarView() {
        if (bottomBarView != null) {
            setShowAnimToView(bottomBarView);
            bottomBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the bar. The first call creates and adds it with an up animation, and the next call
     * removes it with a down animation and clears the field. Its finish action hides the
     * background list and toggles the bar off.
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
     * Pauses and opens the background panel once, restoring the previous selection from the mBg
     * fields. The panel is stored as animView so the size listener can subtract its overlap from
     * templateShowRect.
     */
    private void addBgView() {
        pause();
        if (bgImageNewView == null) {
            bgImageNewView = new BgImageNewView(this, string_uris, mBgPosition, mBgChildPosition, mBgColorName, true);
            bgImageNewView.setColorPicker(playView.getColorPickerView());
            bgImageNewView.setCancelSelectUseBg(new BgImageNewView.CancelSelectUseBg() {
                @Override
                public void onCancelUseBg() {
                    mBgChildPosition = 0;
                    mBgPosition = 0;
                    mBgColorName = "";
                }
            });
            bgImageNewView.setListener(new BgImageNewView.OnClickListener() {
                @Override
                public void onPromptClick() {
                }

                @Override
                public void onBack() {
                    delBgView();

                }
            });

            // Blurs the photo at childPosition in the video layer as the background. An index past
            // the last child, or a material with no media path, leaves the background and the
            // stored selection unchanged.
            bgImageNewView.setClickBlurListener((path, pos, childPosition) -> {
                Uri uri = null;
                MaterialGroup videoLayer = projectX.getVideoLayer();
                if (videoLayer.getChildSize() > childPosition) {
                    BaseMaterial material = videoLayer.getChild(childPosition);
                    MediaPart mp = material.getMediaPart();
                    if (mp != null && mp.getMediaPath() != null) {
                        uri = Uri.parse(mp.getMediaPath().getPath());
                    }
                }

                if (uri == null) return;
                BlurImageRes bgImageRes = new BlurImageRes();
                bgImageRes.setContext(CollageQuickApplication.context);
                bgImageRes.setUriPath(uri);
                if (projectX != null) {

                    projectX.setBackground(bgImageRes, handler);

                }
                mBgPosition = pos;
                mBgChildPosition = childPosition;
                mBgColorName = "";
            });
            bgImageNewView.setBgItemClickListener(new BgImageNewView.BgItemClickListener() {
                @Override
                public void onClickGallery() {
                    // An exception from startActivityForResult, such as no app handling
                    // ACTION_PICK, is caught and printed, and the panel stays open.
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, SIZE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onClickRes(BgImageRes res, int pos, int childPosition) {
                    if (projectX == null) return;
                    if (projectX == null) return;


                    // Color choices reuse the root's BgMaterial when it holds a ColorMaterial.
                    // Otherwise any image background is removed and a color background is added,
                    // and the change event carries the cancel_save_to_draft tag. Unlike the image
                    // branch, this branch leaves mBgPosition, mBgChildPosition and mBgColorName
                    // unchanged. Example: color 0x336699 formats as #336699.
                    if (res instanceof BgColorImageRes) {

                        SlideProjectX.isSetBg = true;
                        projectX.setBgRes(res);
                        int color = ((BgColorImageRes) res).getColor();
                        BaseMaterial bgMaterialGroup = projectX.getRootMaterial();
                        //先找背景
                        MaterialHolder bgMaterial = null;
                        // Only the first BgMaterial found among the root's materials is used.
                        for (int i = 0; i < bgMaterialGroup.getMaterialSize(); i++) {
                            BaseMaterial material = bgMaterialGroup.getMaterial(i);
                            if (material instanceof BgMaterial) {
                                bgMaterial = (BgMaterial) material;
                                break;
                            }
                        }
                        if (bgMaterial==null|| !(bgMaterial.getContent() instanceof ColorMaterial)){
                            //如果是图片背景，移除图片背景，增加一个颜色背景
                            String colorStr = String.format("#%06X", color);
                            if (bgMaterial!=null) {
                                bgMaterialGroup.delMaterial(bgMaterial);
                            }
                            bgMaterial = MediaItemFactory.createColorBackground(colorStr);
                            bgMaterialGroup.addMaterial(bgMaterial);
                            projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                        }
                        // The color string is set whether the background was found or just
                        // created, as long as its content is a ColorMaterial.
                        if (bgMaterial.getContent() instanceof ColorMaterial){
                            ((ColorMaterial) bgMaterial.getContent()).setColorStrParsed(String.format("#%06X", color));
                        }
                        projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
                    } else {
                        // Image resources replace the background through the project, with handler
                        // passed for main-thread work. The position fields are saved so the panel
                        // reopens on this choice.
                        projectX.setBackground(res, handler);
                        mBgPosition = pos;
                        mBgChildPosition = childPosition;
                        mBgColorName = "";
                        SlideProjectX.isSetBg = true;
                    }

                }

            });

            setShowAnimToView(bgImageNewView);
            this.animView = bgImageNewView;
            popLayout.addView(bgImageNewView);
        }
    }

    /**
     * The field is nulled first so the back handler sees the panel as closed. dispose runs after
     * the view is removed, and onDestroy disposes a panel that is still open.
     */
    private void delBgView() {
        if (bgImageNewView != null) {
            BgImageNewView temp = bgImageNewView;
            bgImageNewView = null;
            setHideAnimToView(temp);
            popLayout.removeView(temp);
            temp.dispose();
        }

    }

    /**
     * Rebuilds the per-photo bar on every call. An existing bar is removed without animation and
     * replaced, and only the first opening animates. When the video layer holds one child, the
     * delete button is hidden so the last photo cannot be deleted from this bar.
     */
    private void addSinglePicBar() {
        pause();
        if (projectX == null) return;
        boolean isShowAnim = false;
        if (singlePicBarView != null) {
            singleLayout.removeView(singlePicBarView);
            singlePicBarView = null;
        } else {
            isShowAnim = true;
        }
        singlePicBarView = new SlideSingleView(this);
        singlePicBarView.setProjectX(projectX);
        if (projectX.getVideoLayer().getChildSize() == 1) {
            singlePicBarView.hideDelButton();
        }
        singlePicBarView.setSinglePicListener(btn -> {
            // Each button acts on the thumbnail selected at the moment of the click. A position of
            // -1, or one beyond the layer size, ignores the click.
            int pos = thumbView.getSelectPos();
            if (pos == -1 || pos >= projectX.getVideoLayer().getChildSize()) {
                return;
            }
            BaseMaterial material = projectX.getVideoLayer().getChild(pos);
            if (btn == SlideSingleView.SinglePicBtns.BREAK) {
                delSinglePicBar();
            }
            // The child, its thumbnail and its path are removed at the same index, then the bar
            // closes and the bottom bar returns.
            if (btn == SlideSingleView.SinglePicBtns.DELETE) {
                projectX.getVideoLayer().delChild(pos);
                thumbView.delPhoto(pos);
                if (string_uris.size()>pos){
                    string_uris.remove(pos);
                }
                delSinglePicBar();
            }

            // Mirror and flip toggle flags on the main material only when it is a TextureMaterial.
            // Any other type just gets a re-render.
            if (btn == SlideSingleView.SinglePicBtns.MIRROR) {

                BaseMaterial textureMaterial = material.getMainMaterial();

                if (textureMaterial instanceof TextureMaterial) {
                    ((TextureMaterial) textureMaterial).setTextureMirror(!(((TextureMaterial) textureMaterial).isTextureMirror()));
                }
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }

            if (btn == SlideSingleView.SinglePicBtns.FLIP) {
                BaseMaterial textureMaterial = material.getMainMaterial();

                if (textureMaterial instanceof TextureMaterial) {
                    ((TextureMaterial) textureMaterial).setTextureFlip(!(((TextureMaterial) textureMaterial).isTextureFlip()));
                }
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }

            if (btn == SlideSingleView.SinglePicBtns.ROTATE) {
                material.getTransform().rotate(90);

                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }

            // Request code 109 sends the picked path to the replace branch, which uses whichever
            // thumbnail is still selected when the result arrives.
            if (btn == SlideSingleView.SinglePicBtns.REPLACE) {

                Intent it = new Intent(SlideActivity.this, PhotoManageActivity.class);
                it.putExtra("start_activity_key", 109);
                it.putExtra("gallery_type_key", PhotoManageActivity.REPLACE_PHOTO_SLIDE);
                startActivityForResult(it, 109);
            }

            // Zoom steps scale by 1.05 or 0.95 on both axes, and each step requests a render.
            if (btn == SlideSingleView.SinglePicBtns.ZOOM_IN) {

                material.getTransform().scale(1.05f, 1.05f);

                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            if (btn == SlideSingleView.SinglePicBtns.ZOOM_OUT) {

                material.getTransform().scale(0.95f, 0.95f);
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            if (btn == SlideSingleView.SinglePicBtns.TOP) {
                // Each arrow moves the material 20 units along one axis: TOP uses +20 on y and
                // BOTTOM -20, LEFT -20 on x and RIGHT +20.
                material.getTransform().translate(0, 20);
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            if (btn == SlideSingleView.SinglePicBtns.BOTTOM) {
                material.getTransform().translate(0, -20);
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            if (btn == SlideSingleView.SinglePicBtns.LEFT) {
                material.getTransform().translate(-20, 0);
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            if (btn == SlideSingleView.SinglePicBtns.RIGHT) {

                material.getTransform().translate(20, 0);
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }

        });


        if (isShowAnim) {
            setShowAnimToView(singlePicBarView);
        }


        singleLayout.addView(singlePicBarView);
        // The bottom bar stays hidden while the per-photo bar is shown, and delSinglePicBar shows
        // it again.
        hideBottomBarView();
    }

    /**
     * Does nothing when no bar is shown. Otherwise it also brings back the bottom bar and clears
     * the thumbnail selection.
     */
    private void delSinglePicBar() {
        pause();
        if (singlePicBarView != null) {
            setHideAnimToView(singlePicBarView);
            singleLayout.removeView(singlePicBarView);
            singlePicBarView = null;
            showBottomBarView();
            thumbView.unSelected();
        }
    }


    final VideoTextureMaterial createVideoFromGSON(final String videoInfoJSON) {
        if (videoInfoJSON == null)
            return null;
        MediaPath path = null;
        MediaItemInfo mediaItemInfo = null;
        final Gson gson = new Gson();

        try {
            JSONObject jsonObject = new JSONObject(videoInfoJSON);
            int type = jsonObject.getInt("type");
            if (type == MediaItemInfo.PHOTO) {
                mediaItemInfo = gson.fromJson(videoInfoJSON, ImageItemInfo.class);
                path = MediaItemFactory.createMediaPath("file://"+mediaItemInfo.getPath());
                string_uris.add(mediaItemInfo.getPath());

            } else if (type == MediaItemInfo.VIDEO) {
                mediaItemInfo = gson.fromJson(videoInfoJSON, VideoItemInfo.class);
                path = MediaItemFactory.createMediaPath(mediaItemInfo.getPath());
                string_uris.add(mediaItemInfo.getPath());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mediaItemInfo == null)
            return null;


        path.setOnlineUri(mediaItemInfo.getOnlineUri());
        VideoTextureMaterial videoTrackMaterial = VideoTextureMaterial.createMaterial(path);
        videoTrackMaterial.setEndTime(2 * 1000L);
        return videoTrackMaterial;
    }

    /**
     * Builds a material the same way loaded items are built, by going from path to CollageItemInfo
     * to JSON. For a path that is neither video nor image, Gson writes the text null, JSONObject
     * rejects it, and the method returns null.
     */
    private TextureMaterial getMaterialFromPath(String path) {
        CollageItemInfo info = getMediaItemInfo(path);
        final Gson gson = new Gson();
        String videoInfoJSON = gson.toJson(info);
        return createVideoFromGSON(videoInfoJSON);
    }


    /**
     * Video is tested before image, so a path that passes both tests becomes a video. A path that
     * passes neither returns null.
     */
    private CollageItemInfo getMediaItemInfo(String path) {
        if (FileUtils.isVideoFile(path)) {
            mobi.alriro.collagequick.album.VideoItemInfo vInfo = new mobi.alriro.collagequick.album.VideoItemInfo();
            vInfo.setType(MediaItemInfo.VIDEO);
            vInfo.setPath(path);
            return vInfo;
        } else if (FileUtils.isImageFile(path)) {
            mobi.alriro.collagequick.album.ImageItemInfo iInfo = new mobi.alriro.collagequick.album.ImageItemInfo();
            iInfo.setType(MediaItemInfo.PHOTO);
            iInfo.setPath(path);
            return iInfo;
        }
        return null;
    }


    /**
     * Builds the project off the main thread. It warms the text and sticker managers, creates
     * SlideProjectX and fills its video layer. It then sets the aspect ratio from the first child
     * and adds a listener that keeps the formatter and play button in step. initPlayer is posted
     * last, so the player only ever sees a filled project.
     */
    private void runLoad() {


        new Thread() {
            @Override
            public void run() {


                TextColorManager.getInstance();
                TextColorManager2.getInstance();
                TextTextureManager.getInstance(CollageQuickApplication.context);
                TextFontManager.getInstance(CollageQuickApplication.context);

                BgIconManager.getInstance(CollageQuickApplication.context).removePngBg();

                projectX = new SlideProjectX();
                final MaterialGroup videoContentGroup = projectX.getVideoLayer();
                // Shared content takes priority over the stored gallery picks. Each stream URI is
                // resolved to a file path and kept only if it is a video or an image.
                if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) ||
                        Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    switch (intent.getAction()) {
                        case Intent.ACTION_SEND:
                            imageUris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                            break;
                        case Intent.ACTION_SEND_MULTIPLE:
                            ArrayList<Uri> streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (streamUris != null) imageUris.addAll(streamUris);
                            break;
                    }
                    List<CollageItemInfo> infoS = new ArrayList<CollageItemInfo>();
                    for (Uri uri : imageUris) {
                        // Null entries, such as a SEND intent without EXTRA_STREAM, are skipped.
                        if (uri == null) continue;
                        String path = FileUtils.getRealPathFromURI(SlideActivity.this, uri);
                        if (FileUtils.isVideoFile(path)) {
                            mobi.alriro.collagequick.album.VideoItemInfo vInfo = new mobi.alriro.collagequick.album.VideoItemInfo();
                            vInfo.setType(MediaItemInfo.VIDEO);
                            vInfo.setPath(path);
                            infoS.add(vInfo);
                        } else if (FileUtils.isImageFile(path)) {
                            mobi.alriro.collagequick.album.ImageItemInfo iInfo = new mobi.alriro.collagequick.album.ImageItemInfo();
                            iInfo.setType(MediaItemInfo.PHOTO);
                            iInfo.setPath(path);
                            infoS.add(iInfo);
                        }
                    }

                    final Gson gson = new Gson();

                    for (int i = 0; i < infoS.size(); i++) {
                        String videoInfoJSON = gson.toJson(infoS.get(i));
                        final VideoTextureMaterial videoTrackMaterial = createVideoFromGSON(videoInfoJSON);
                        if (videoTrackMaterial != null) {
                            videoContentGroup.addChild(videoTrackMaterial);
                        }
                    }


                } else {
                    // Reads the stored count, then one JSON item per index i under
                    // gallery_select_video_info_key followed by i. An item that yields no material
                    // is skipped, so the layer can end up with fewer children than the count.
                    int itemsCount = UnlockChecker.getInt(SlideActivity.this, "Tag", "gallery_video_info_number_key");
                    for (int i = 0; i < itemsCount; i++) {
                        String videoInfoJSON = UnlockChecker.getString(SlideActivity.this, "Tag", "gallery_select_video_info_key" + i);
                        final VideoTextureMaterial videoTrackMaterial = createVideoFromGSON(videoInfoJSON);
                        if (videoTrackMaterial != null) {
                            videoContentGroup.addChild(videoTrackMaterial);
                        }
                    }
                }

                BaseMaterial baseMaterial = videoContentGroup.getChild(0);

                // Without a first child, the project keeps whatever aspect ratio SlideProjectX
                // starts with.
                if (baseMaterial != null) {
                    // a rotated first item swaps width and height
                    if (baseMaterial.getTransform().getRotation() != 0) {
                        projectX.setAspectRatio(baseMaterial.getShapeHeight() / baseMaterial.getShapeWidth());
                    } else {
                        projectX.setAspectRatio(baseMaterial.getShapeWidth() / baseMaterial.getShapeHeight());
                    }
                }
                // The shared original-ratio option takes this project's ratio, so RatioView's
                // original choice matches the first item. onDestroy resets it to 1.0f.
                ScaleConfig.SCALE_BY_ORIGINAL.scale = projectX.getAspectRatio();
                projectX.getRootMaterial().notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);
                // Picks the time format by project duration. Under 60000 ms uses ss.SSS, under
                // 3600000 ms uses mm:ss, and longer uses H:mm:ss; 90000 ms uses mm:ss and shows
                // "01:30".
                projectX.addProjectEventListener((project, event) -> {

                    // Only MATERIAL_CHANGE events re-pick the formatter and play button state.
                    // Render and ratio events pass through untouched.
                    if (event == ProjectX.ProjectEvent.MATERIAL_CHANGE) {

                        long time = projectX.getDuration();
                        if (time < 60 * 1000) {
                            nowFormatter = formatter3;
                        } else if (time < 60 * 60 * 1000) {
                            nowFormatter = formatter2;
                        } else {
                            nowFormatter = formatter1;
                        }

                        // The play button is visible only for isOutVideoProject projects. The
                        // change is posted so the view is changed on the main thread and only when
                        // its visibility differs.
                        handler.post(() -> {
                            if (projectX != null) {
                                int visibility = playButton.getVisibility();
                                if (projectX.isOutVideoProject()) {
                                    if (visibility != View.VISIBLE) {
                                        playButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (visibility != View.GONE) {
                                        playButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });


                    }
                });

                // Warmed on the loader thread along with the text managers, before the player is
                // set up.
                NewStickerMenuManger.getInstance(CollageQuickApplication.context);



                // Posted rather than called, because initPlayer touches views and this code runs
                // on the loader thread.
                handler.post(() -> initPlayer());
            }
        }.start();
    }

    /**
     * Runs the task on the main thread and invalidates the root layout right after, so the change
     * is redrawn.
     */
    public void runInMainAndRepaint(Runnable runnable) {
        handler.post(() -> {
            runnable.run();
            rootLayout.invalidate();
        });
    }


    public void runInMainAndRepaint(Runnable runnable, long delayTime) {
    }


    /**
     * Opens the duration panel once. Unlike the audio and transition panels, it does not pause or
     * disable touch. Each duration change makes the thumbnail strip seek to the selected photo.
     */
    public void addPhotoTime() {
        if (photoTimeAdjustView == null) {
            photoTimeAdjustView = new PhotoTimeAdjustView(this, projectX);
            photoTimeAdjustView.setTimeAdjustListener(new PhotoTimeAdjustView.TimeAdjustListener() {
                @Override
                public void onUpdatePhotoTime() {
                    thumbView.seekToSelectedPhoto();
                }

                @Override
                public void onBack() {
                    delPhotoTime();

                }
            });
            setShowAnimToView(photoTimeAdjustView);
            popLayout.addView(photoTimeAdjustView);
        }
    }

    private void delPhotoTime() {
        if (photoTimeAdjustView != null) {
            PhotoTimeAdjustView temp = photoTimeAdjustView;
            photoTimeAdjustView = null;
            setHideAnimToView(temp);
            popLayout.removeView(temp);

        }
    }



    /**
     * The panel opens on currentScale. Each selection is applied through updateViewRatio and then
     * stored as currentScale.
     */
    private void addRatioView() {


        ratioView = new RatioView(CollageQuickApplication.context, currentScale, true);
        setShowAnimToView(ratioView);
        ratioView.setOCloseListener(new RatioView.OCloseListener() {
            @Override
            public void onBack() {
                delRatioView();
            }


            @Override
            public void selectScaleType(ScaleConfig type) {

                updateViewRatio(type);
                currentScale = type;
            }
        });

        setShowAnimToView(ratioView);
        popLayout.addView(ratioView);

    }

    /**
     * Built once with the current play time. Its seek, play and pause callbacks drive the same
     * play view and button state as the main controls, and release is called when delCutView
     * closes it.
     */
    private void addCutView() {
        pause();
        if (projectX == null) return;
        if (cutView == null) {
            cutView = new AudioPlayCutView(CollageQuickApplication.context);
            cutView.iniMultiple(projectX, playView.getPlayTime());
            cutView.setClickPlayListener(new AudioPlayCutView.PlayCutListener() {

                @Override
                public void seekToStart() {
                    playView.seekPlayTime(0, true);
                }

                @Override
                public void onBack() {
                    delCutView();
                }

                @Override
                public void onPause() {
                    pausePlay();
                }

                @Override
                public void onPlay() {
                    play();
                }

            });
            setFadeShowAnimToView(cutView);
            popLayout.addView(cutView);
        }
    }

    private void delCutView() {
        pause();
        if (cutView != null) {
            AudioPlayCutView temp = cutView;
            cutView = null;
            setFadeHideAnimToView(temp);
            popLayout.removeView(temp);
            temp.release();
        }
    }

    /**
     * Nulls the field before the hide animation and removal, so the back handler sees the panel as
     * closed.
     */
    private void delRatioView() {
        if (ratioView != null) {
            RatioView ratio_view = ratioView;
            ratioView = null;
            setHideAnimToView(ratio_view);
            popLayout.removeView(ratio_view);
        }
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * The VIP check runs on every resume; a VIP user gets the background panel closed and the
     * watermark cancelled. The first resume starts runLoad. Every resume with a play view
     * schedules startFirstPlay 300 ms later, unless the pause happened during an export.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (BillingController.initInstance(CollageQuickApplication.context).isVipUser()) {
            removeAllAd();
            delBgView();
            playView.cancelWatermark();
        }
        if (isCreate) {
            isCreate = false;
            runLoad();
        }

        if (playView != null) {
            playView.onResume();
            playView.putFirstDrawCallBack();

            if (isStopPlayer) {
                isStopPlayer = false;
            } else {
                handler.postDelayed(this::startFirstPlay, 300);
            }
        }

        isShowActivity = true;

    }

    /**
     * Auto plays once, and only when the screen is showing, the surface exists and no first play
     * has happened. It is called from both the surface callback and onResume, so whichever meets
     * all three conditions starts playback.
     */
    public void startFirstPlay() {
        if (isShowActivity && playSurfaceRun && isFirstPlay) {
            isFirstPlay = false;
            play();
        }
    }


    private void refreshVipRes() {
        if (bgImageNewView != null) {
            bgImageNewView.refreshVipBg();
        }

    }


    private void removeAllAd() {

    }


    /**
     * setAnimation attaches the animation without starting it. With the load-time start it begins
     * on the view's next draw, which here follows the addView call.
     */
    private void setShowAnimToView(final View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    private void setFadeShowAnimToView(final View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    private void setFadeHideAnimToView(final View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    private void setHideAnimToView(final View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    /**
     * Same down animation as above, with a listener for its start, end and repeat events.
     */
    private void setHideAnimToView(final View view, Animation.AnimationListener listener) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(listener);
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    /**
     * Pauses and asks before leaving. Quit returns RESULT_OK with is_show_ad set from
     * isShowGalleryAD and finishes, and cancel only closes the dialog.
     */
    protected void dialogCancel() {
        pause();
        final GridExitDialog exitDialog = new GridExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        exitDialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("is_show_ad", isShowGalleryAD);
                setResult(RESULT_OK, intent);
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
     * Closes one layer per back press, in fixed priority: hidden toolbar, background, per-photo
     * bar, audio cut, audio, ratio, transitions, back menu bar. Only when none of these is open
     * does it ask to quit. The cut view comes before the audio panel because it opens on top of
     * it. It returns false in every case.
     */
    @Override
    protected boolean onMyBackPressedHandle() {
        if (toorBar != null && toorBar.getVisibility() != View.VISIBLE) {
            toorBar.setVisibility(View.VISIBLE);
            return false;
        }

        if (bgImageNewView != null) {
            delBgView();
            return false;
        }


        if (singlePicBarView != null) {
            delSinglePicBar();
            return false;
        }


        if (cutView != null) {
            delCutView();
            return false;
        }

        if (addAudioView != null) {
            delAddAudioView();
            return false;
        }

        if (ratioView != null) {
            delRatioView();
            return false;
        }


        if (transitionsView != null) {
            delTransitionsView();
            return false;
        }


        if (backSuperiorMenuBar != null) {
            showBackMenuBar();
            return false;
        }


        dialogCancel();

        return false;
    }

    /**
     * Waits on a new thread, polling every 100 ms, until the activity is showing, then hands the
     * music to the audio panel on the main thread. If no audio panel is open at that point, the
     * music is dropped.
     */
    public void addMusicMaterial(MusicRes musicRes) {

        new Thread(() -> {
            while (true) {
                if (isShowActivity) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            handler.post(() -> {
                if (addAudioView != null) {
                    addAudioView.addMusicMaterial(musicRes);
                }
            });
        }).start();
    }

    /**
     * Results are ignored until the project exists. Code 109 replaces the selected item, 110
     * appends picks, SIZE_PICK_IMAGE sets the background, and AUDIO adds music. The AUDIO check
     * runs separately after the other branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (projectX == null) return;
        if (data != null && requestCode == 109) {
            String path = data.getStringExtra("path");
            // The material is built and the selected position read on a worker thread. Only the
            // thumbnail refresh is posted back to the main thread.
            new Thread(() -> {
                TextureMaterial textureMaterial = getMaterialFromPath(path);
                int position = thumbView.getSelectPos();
                // Nothing is replaced when no thumbnail is selected or the file is neither a photo
                // nor a video.
                if (position == -1 || textureMaterial == null) return;
                // The path is swapped at the same index in string_uris when that index exists. The
                // child at that position is then deleted and the new material inserted there.
                if (string_uris.size()>position){
                    string_uris.remove(position);
                    string_uris.add(position,path);
                }
                MaterialGroup videoContentGroup = projectX.getVideoLayer();
                videoContentGroup.delChild(position);
                videoContentGroup.addChild(position, textureMaterial);
                handler.post(() -> thumbView.updatePhoto(position));
            }).start();

        } else if (data != null && requestCode == 110) {
            // Waits until the screen is showing, then 300 ms more, before reading the picks stored
            // under the "_1" keys.
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        if (isShowActivity) {
                            break;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    MaterialGroup videoContentGroup = projectX.getVideoLayer();

                    if (videoContentGroup == null) {
                        return;
                    }
                    int itemsCount = UnlockChecker.getInt(SlideActivity.this, "Tag", "gallery_video_info_number_key_1_");


                    if (itemsCount > 0) {
                        handler.post(() -> {
                            showProcessDialog();

                        });

                    }
                    List<BaseMaterial> textureMaterialList = new ArrayList<>();


                    // Items are read from the highest index down, so the new materials, and the
                    // string_uris entries added along the way, come in reverse of the stored index
                    // order.
                    for (int i = itemsCount - 1; i >= 0; i--) {
                        String videoInfoJSON = UnlockChecker.getString(SlideActivity.this, "Tag", "gallery_select_video_info_key_1" + i);
                        final VideoTextureMaterial videoTrackMaterial = createVideoFromGSON(videoInfoJSON);
                        if (videoTrackMaterial != null) {
                            textureMaterialList.add(videoTrackMaterial);
                        }
                    }
                    // The count and item keys are removed once read, so a later result does not
                    // add the same picks again.
                    UnlockChecker.remove(SlideActivity.this, "Tag", "gallery_video_info_number_key_1_");

                    for (int i = 0; i < itemsCount; i++) {
                        UnlockChecker.remove(SlideActivity.this, "Tag", "gallery_select_video_info_key_1" + i);
                    }


                    if (textureMaterialList.size() != 0) {
                        // New items are appended after the existing children.
                        int insertPos = videoContentGroup.getChildSize();


                        // Auto notification is switched off around the bulk insert. One
                        // MATERIAL_CHANGE is then sent from the main thread, followed by a shape
                        // update.
                        projectX.disableAutoNotifyChange();
                        videoContentGroup.addChild(insertPos, textureMaterialList.toArray(new BaseMaterial[0]));
                        projectX.enableAutoNotifyChange();
                        handler.post(() -> {

                            projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
                            projectX.getRootMaterial().notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);
                            // Playback seeks to the start time of the first list entry, which is
                            // the item read from the highest index. The thumbnails are added from
                            // insertPos for the whole batch, and the progress dialog is dismissed.
                            BaseMaterial baseMaterial = textureMaterialList.get(0);
                            playView.seekPlayTime(baseMaterial.getStartTime());
                            thumbView.addPhotoSize(insertPos, textureMaterialList.size());

                            dismissProcessDialog();
                        });
                    }

                }
            }.start();
        } else if (resultCode == RESULT_OK && requestCode == SIZE_PICK_IMAGE) {
            new Thread(() -> {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        intent.putExtra("uri", uri.toString());
                        String originalPath = "file://" + FileUtils.getRealPathFromURI(this, uri);
                        OnLineBgImageRes bgImageRes = new OnLineBgImageRes() {
                            @Override
                            public String getOriginalPath() {
                                return originalPath;
                            }
                        };
                        bgImageRes.setImage(true);
                        bgImageRes.setImageType(WBRes.LocationType.CACHE);
                        bgImageRes.setName("bg");
                        bgImageRes.setContext(AppContext.context);
                        bgImageRes.setGroupName("bg");

                        projectX.setBackground(bgImageRes, handler);
                        SlideProjectX.isSetBg = true;
                    } else {
                        handler.post(() -> Toast.makeText(AppContext.context, "The image does not exist!", Toast.LENGTH_LONG).show());
                    }
                }
            }).start();


        }

        //online music

        if (requestCode == AUDIO && data != null) {
            // Adds the music picked by the online music screen through the same waiting path as
            // the MusicUse event.
            addMusicMaterial(FindOnlineMusicActivity.musicRes);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Rendering is skipped and playback paused before super.onPause. The player is then paused
     * again, its view paused and the player stopped. An export in progress marks isStopPlayer, so
     * the next resume does not schedule auto play.
     */
    @Override
    protected void onPause() {

        if (playView != null) {
            playView.enableSkipRendering();
            pause();
        }
        super.onPause();
        isShowActivity = false;
        if (projectX != null) {
            if (playView != null) {
                pause();
                playView.onPause();
                playView.stop();

                if (isInExport) {
                    isStopPlayer = true;
                    isInExport = false;
                }

            }
        }

        // Reports the pause to ActivityMonitor for this activity.
        ActivityMonitor.with(this).onPause();

    }

    /**
     * Unregisters from EventBus first so no event arrives during teardown. The player is stopped
     * and released after super.onDestroy. It resets the shared statics TransAdapter.selectedPos
     * and SCALE_BY_ORIGINAL.scale, then removes the stored gallery count and items through the
     * DisposeTack.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (bgImageNewView != null) {
            bgImageNewView.dispose();
        }
        if (frameView != null) {
            frameView.release();
            frameView = null;
        }
        BitmapPool.getSingleton().clearBitmapList();
        super.onDestroy();
        if (playView != null) {
            playView.stop();
            playView.release();
        }

        projectX.destroy();
        TransAdapter.selectedPos = -1;
        ScaleConfig.SCALE_BY_ORIGINAL.scale = 1.0f;
        disposeTack.execute(() -> {
            int videoInfoCount = UnlockChecker.getInt(AppContext.context, "Tag", "gallery_video_info_number_key");
            UnlockChecker.remove(AppContext.context, "Tag", "gallery_video_info_number_key");
            for (int i = 0; i < videoInfoCount; i++) {
                UnlockChecker.remove(AppContext.context, "Tag", "gallery_select_video_info_key" + i);
            }
        });

    }

    /**
     * Any MusicUse event adds FindOnlineMusicActivity.musicRes, the same static read for the AUDIO
     * result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnlineMusic(MusicUse musicUse) {
        addMusicMaterial(FindOnlineMusicActivity.musicRes);
    }

    private void showGuideDialog(View cuView, String tips) {
    }

    /**
     * Maps a 0 to 100 progress linearly onto min to max. Example: progress 25 with min 0.5 and max
     * 2.5 gives 25 * 2.0 / 100 + 0.5 = 1.0.
     */
    protected float range(int progres, float min, float max) {
        return (progres) * (max - min) / 100 + min;
    }


    /**
     * Shows the status bar spacer and pads its top by the status bar height, so the content starts
     * below the system bar.
     */
    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout layout = findViewById(R.id.status_bar);
        layout.setVisibility(View.VISIBLE);

        layout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }


    /**
     * Sets the top bar to 38 dp high, the back and share buttons to 50 by 38 dp with share aligned
     * right, and the share text to 14 sp.
     */
    private void fitSmallScreen() {
        shareText.setTextSize(14);
        findViewById(R.id.square_top_bar).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 38)));
        findViewById(R.id.btn_back).setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(this, 50), DensityUtils.dpToPx(this, 38)));
        View btnShare = findViewById(R.id.btn_share);
        final FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(this, 50), DensityUtils.dpToPx(this, 38));
        shareParams.gravity = Gravity.RIGHT;
        btnShare.setLayoutParams(shareParams);
    }

    private void addFirst(String key) {
        UnlockChecker.putString(this, "menu", key, "1");
    }

    /**
     * Returns true only on the first call for a key, storing "1" under it in the menu group. Later
     * calls return false.
     */
    private boolean isFirst(String key) {
        boolean ok = "1".equals(UnlockChecker.getString(this, "menu", key));
        if (!ok) {
            addFirst(key);
            return true;
        }
        return false;
    }


    /**
     * With no MaxAdManger instance, the watermark is removed at once. Otherwise the rewarded ad
     * removes it when hidden or rewarded. If the rewarded ad cannot be shown, the watermark is
     * removed and the gallery interstitial is shown instead.
     */
    private void showWatermarkAd() {


        if (MaxAdManger.getInstance() == null) {
            playView.cancelWatermark();

        } else if (!MaxAdManger.getInstance().showMaxRewarded(new MaxAdManger.RewardedGetListener() {
            @Override
            public void adHidden() {
                playView.cancelWatermark();

            }

            @Override
            public void rewardedGet() {
                playView.cancelWatermark();
            }
        })) {
            playView.cancelWatermark();
            MaxAdManger.getInstance().showInterGalleryAd(this);
        }
    }



    /**
     * Deselects first so no transform panel stays on a material, then sets the aspect ratio and
     * reshapes every root background to the new ratio. currentScale is stored even when no project
     * exists yet.
     */
    private void updateViewRatio(ScaleConfig ratio) {
        playView.unSelectMaterial();
        currentScale = ratio;
        float scaleRatio = ratio.scale;
        if (projectX == null) return;

        projectX.setAspectRatio(scaleRatio);

        for (BgMaterial bgMaterial : projectX.findRootBackground()) {
            projectX.updateBgShape(bgMaterial);
        }

        Log.i("MyData", " setLayoutScale " + ratio.name() + " thread name " + Thread.currentThread().getName());
    }
}
