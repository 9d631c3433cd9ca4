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
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.ProjectX.ProjectEventType;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.MediaMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.view.RendererView;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;

import com.google.gson.Gson;

import mobi.alriro.collagequick.tracks.DisposeTack;
import java.util.ArrayList;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.AIGridTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;
import mobi.alriro.collagequick.album.CollageItemInfo;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.ProjectDraftXManager;
import mobi.alriro.collagequick.resource.CurrentPuzzleResHolder;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.tracks.MultipleView;
import mobi.alriro.collagequick.utils.OnlineMaterialSearcher;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.LayoutPanel;
import mobi.alriro.collagequick.view.materialtouch.MosaicPanel;
import mobi.alriro.collagequick.view.materialtouch.MyMaterialChooser;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.widget.AddAudioView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.LayoutBorderView;
import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.MultipleSelectView;
import mobi.alriro.collagequick.widget.ScratchBarView;
import mobi.alriro.collagequick.widget.ShapeMosaicView;
import mobi.alriro.collagequick.widget.SpaceStrokeView;
import mobi.alriro.systextlib.RecordTextView;

import owner.DisposeTackOwner;

import scale.ScaleType;
import gl.GLState;

/**
 * 拼图主页面
 */
public class CollageActivityX extends ActivityX
        implements DisposeTackOwner, FragmentManager.OnBackStackChangedListener,
        BottomBarView.BottomBarListener, AddStickerFace {
    /**
     * Static, so it is shared by every instance: set true when the player's GL surface is created
     * and false when it is destroyed.
     */
    public static boolean playSurfaceRun;
    /**
     * Defaults to 5. The value 4 makes iniTemplateLoader restore the scratch loader's out-count
     * from the project and makes dialogCancel save the draft without asking.
     */
    protected int projectType = 5;
    VideoPlayViewX playView;
    private OnlineMaterialSearcher onlineSearcher;
    private boolean multipleEditMode;
    /**
     * Here this list is only handed out through getString_uris.
     */
    ArrayList<String> string_uris = new ArrayList<>();
    /**
     * The active loader that iniTemplate and loadOnlinePuzzle build templates with.
     */
    LayoutTemplateLoader templateLoader;
    /**
     * The fallback loader iniTemplateLoader selects when no special mode flag is set.
     */
    LayoutTemplateLoader baseLoader;
    String inputTemplatePath;
    MyProjectX projectX;
    MyLayoutMaterial layoutMaterial;
    ArrayList<MaterialPart> inputMaterials;
    /**
     * A default instance that iniInputMode always replaces, either from the project's stored JSON
     * or from an application preset.
     */
    CollageUse collageUse = new CollageUse();

    //二级编辑器
    LayoutView layoutView;
    ShapeMosaicView shapeMosaicView;
    private SpaceMaterial strokeSpaceMaterial;
    RecordTextView recordTextView;
    private boolean isFunnyTemplate;
    /**
     * Created with the activity, and used to post template, size-change and removal callbacks back
     * to the thread that created it.
     */
    Handler handler = new Handler();
    /**
     * Becomes true only after playView.initialize has run inside initPlayer.
     */
    private boolean playViewInitialized = false;

    StylizeTemplateLoader stylizeLoader;
    ScratchTemplateLoader scratchLoader;
    private AIGridTemplateLoader aiGridLoader;
    MagazineTemplateLoader magazineLoader;

    /**
     * Within this code it is only read, through isShowActivity.
     */
    private boolean isShowActivity;

    MultipleView multipleView;
    MultipleSelectView multipleSelectView;
    private LayoutBorderView borderView;
    /**
     * Handed out through getDisposeTack to meet the DisposeTackOwner contract.
     */
    DisposeTack disposeTack;
    private FrameLayout popLayout;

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
            collageUse.scaleType = ScaleType.SCALE_2_TO_3;
            changeNowTemplateLoader(aiGridLoader);
            return;
        } else if (collageUse.isMagazineMode) {
            changeNowTemplateLoader(magazineLoader);
            return;
        } else if (collageUse.isScratchMode) {
            // A project of type 4 that already has a scratch loader keeps its scale and restores
            // the loader's out-count and project. Any other case starts from a 4:5 scale.
            if (projectType == 4 && scratchLoader != null) {
                scratchLoader.setOutCount(projectX.getScratchOutCount());
                scratchLoader.setProjectX(projectX);
            } else {
                collageUse.scaleType = ScaleType.SCALE_4_TO_5;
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
            // ScaleType.SCALE_4_TO_5. ScaleType.valueOf throws IllegalArgumentException for any
            // other non-null text.
            String openParam = getIntent().getStringExtra("open_scale_collage");
            if (openParam != null) {
                ScaleType newScaleType = ScaleType.valueOf(openParam);
                collageUse.scaleType = newScaleType;
            }
        }
        changeNowTemplateLoader(baseLoader);
    }

    /**
     * iniInputMode reads this only when projectX is null, so it must be assigned before that call.
     */
    private Intent intent;

    //判断从哪个入口进入拼图
    public void iniInputMode() {
        if (projectX != null) {
            isFunnyTemplate = true;
            multipleEditMode = false;
            String useJsonStr = projectX.getCollageUseJsonStr();
            Gson gson = new Gson();
            collageUse = gson.fromJson(useJsonStr, CollageUse.class);
            if (collageUse == null) {
                collageUse = CollageQuickApplication.getCollageUse(this, "BASE_COLLAGE_MODE");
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
                collageUse = CollageQuickApplication.getCollageUse(this, "SCRATCH_MODE");
            } else if (magazine_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, "MAGAZINE_MODE");
            } else if (ai_grid_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, "AI_MODE");
            } else if (single_edit_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, "EDIT_MODE");
            } else if (ai_stylize_mode) {
                collageUse = CollageQuickApplication.getCollageUse(this, "STYLIZE_MODE");
            } else {
                collageUse = CollageQuickApplication.getCollageUse(this, "BASE_COLLAGE_MODE");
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
        for (MaterialPart m : inputMaterials) {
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
            playView.setRendererListener(new RendererView.RendererListener() {
                @Override
                public void onSurfaceCreated() {
                    // Each new GL surface gets nearest-neighbour filtering in the shared GLState
                    // before any rendering.
                    GLState.getInstance().setFilter(GLES20.GL_NEAREST);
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
                            SpaceMaterial sM = ((SpacePanel) panel).getSpaceMaterial();
                            if (sM instanceof MySpaceMaterial) {
                                strokeView.setSpace((MySpaceMaterial) sM);
                                strokeSpaceMaterial = sM;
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
            playView.setSizeChangeListener((oldWidth, oldHeight, newWidth, newHeight) -> {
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
     * Playback is paused before any exit path. A project of type 4 is saved straight away, while
     * other types ask the user through a dialog.
     */
    protected void dialogCancel() {
        pause();
        if (projectType == 4) {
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
    public MediaMaterial getMaterialFromPath(String path) {
        CollageItemInfo mediaItemInfo = getMediaItemInfo(path);
        String jsonStr = new Gson().toJson(mediaItemInfo);
        MediaMaterial material = createVideoFromGSON(jsonStr);
        return material;
    }

    /**
     * The video check runs first, so type 2 marks video and type 1 marks image. A path that
     * neither check accepts returns null.
     */
    public CollageItemInfo getMediaItemInfo(String path) {
        CollageItemInfo mediaItemInfo = null;
        if (FileUtils.isVideoFile(path)) {
            mediaItemInfo = new VideoItemInfo();
            mediaItemInfo.setType(2);
            mediaItemInfo.setPath(path);
        } else if (FileUtils.isImageFile(path)) {
            mediaItemInfo = new ImageItemInfo();
            mediaItemInfo.setType(1);
            mediaItemInfo.setPath(path);
        }
        return mediaItemInfo;
    }

    private SpaceStrokeView strokeView;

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

    private AddAudioView addAudioView;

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
     * Set to null once the audio view's delayed removal has run.
     */
    View animView;

    /**
     * Playback is paused before the text record view is opened, with both flags off.
     */
    public void editTextSticker() {
        pause();
        addRecordTextView(false, false);
    }
}
