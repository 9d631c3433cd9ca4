/*
 * Runs the collage editor screen: it picks a project loader from the project type, the
 * multi-project cache and the template flags, then sets up the project, undo button and listeners.
 * The current templateLoader serves later filter, effect and drawing calls. For each undo step the
 * active loader and its draft base are recorded, and the same pair is restored when the draft
 * index changes. Sticker files are checked for animation on disposeTack, and the UI is updated
 * through handler. Closing writes the collage mode and draft to storage before the screen exits.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import com.google.gson.Gson;

import mobi.alriro.collagequick.tracks.DisposeTack;
import java.io.IOException;
import java.io.RandomAccessFile;

import drawing.DrawingManager;

import media.MixMedia;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.BaseProjectLoader;
import mobi.alriro.collagequick.activity.loader.CacheLoader;
import mobi.alriro.collagequick.activity.loader.CollageLoader;
import mobi.alriro.collagequick.activity.loader.DraftLoader;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.activity.loader.InputMultipleLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.TemplateDraftLoader;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.application.VideoEditSwap;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.ProjectDraftXManager;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.mementos.ui.UndoButton;
import mobi.alriro.collagequick.resource.BgIconManager;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.collagequick.view.DraftBuilderUploadDialog;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.view.NewStickerView;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.widget.BackSuperiorMenuBar;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.FrameBarView;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.systextlib.src.TextColorManager;
import mobi.alriro.systextlib.src.TextColorManager2;
import mobi.alriro.systextlib.src.TextFontManager;
import mobi.alriro.systextlib.src.TextTextureManager;

import vip.VipManager;

import play.PlayControl;

/**
 * 新拚图的编辑页
 */
public class CollageActivityX extends ActivityX
        implements PlayControl, FragmentManager.OnBackStackChangedListener,
        BottomBarView.BottomBarListener, AddStickerFace {
    /**
     * The default of 5 makes runLoad build a fresh collage project, and 4 makes it load a draft.
     * Any other value leaves projectX unchanged and chooses no loader unless cached projects
     * exist.
     */
    protected int projectType = 5;
    VideoPlayViewX playView;
    RelativeLayout toorBar;
    MyProjectX projectX;
    DisposeTack disposeTack;
    CollageUse collageUse = new CollageUse();
    View animView;
    String inputTemplatePath;
    LayoutTemplateLoader templateLoader;
    RelativeLayout rootLayout;
    private UndoButton undoButton;
    private boolean templateMode;
    private boolean multipleEditMode;
    public SaveMementos saveMementos;
    Handler handler = new Handler();
    private Intent intent;
    private FrameBarView frameBarView;
    private BgImageNewView bgImageNewView;
    private NewStickerView stickerLayout;
    private DrawingManager drawingManager;
    private BottomBarView bottomBarView;
    private DraftPosterTemplateLoader draftPosterLoader;
    /**
     * Keyed by draft index, so each undo step can bring back the loader that was active when it
     * was recorded. It is read and written only inside synchronized blocks on itself, because
     * SparseArray is not thread-safe.
     */
    private final SparseArray<UndoLoaderState> undoLoaderStates = new SparseArray<>();
    /**
     * Pairs a loader with the pre-draft memento of draftPosterLoader, which is set only when that
     * loader was the active one.
     */
    private static final class UndoLoaderState {
        final LayoutTemplateLoader loader;
        final ProjectXMeo draftBase;
        UndoLoaderState(LayoutTemplateLoader loader, ProjectXMeo draftBase) {
            this.loader = loader;
            this.draftBase = draftBase;
        }
    }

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

        } else if (projectType == 5) {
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
        } else if (projectType == 4) {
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

    public class SaveMementos implements Runnable {
        @Override
        public void run() {
            if (projectX != null) {
                // The save is queued on the project's draft task. projectX is checked again inside
                // because the field may be cleared before the task runs.
                projectX.getDraftTack().execute(() -> {
                    if (projectX != null) {
                        projectX.notifyProjectEvent(ProjectX.ProjectEventType.SAVE_TO_DRAFT);
                    }
                });
            }
        }
    }


    /**
     * The flags are checked in a fixed order and the first true one decides the key. If scratch
     * and magazine are both set, "SCRATCH_MODE" is stored; with no flag set, "BASE_COLLAGE_MODE"
     * is used.
     */
    final void saveCollageState() {
        if (collageUse.isScratchMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, "SCRATCH_MODE");
            return;
        }
        if (collageUse.isMagazineMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, "MAGAZINE_MODE");
            return;
        }
        if (collageUse.isAIGridMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, "AI_MODE");
            return;
        }
        if (collageUse.isSingleEditMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, "EDIT_MODE");
            return;
        }

        if (collageUse.isStylizeMode) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, "STYLIZE_MODE");
            return;
        }

        CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, "BASE_COLLAGE_MODE");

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


    private BackSuperiorMenuBar backSuperiorMenuBar;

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
    private void showChangeToVideoDialog(MixMedia mixMedia, int txtId) {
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
                int dt = (int) (mixMedia.getEndTime() - mixMedia.getStartTime());
                time.userSetDuration(dt > 15000 ? 15000 : dt);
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
        dialog.setUploadCallback(new DraftBuilderUploadDialog.OnUploadCallback() {

            @Override
            public void onUploadFailed(String error) {
                // Failures show a generic message, and the error text is not displayed.
                Toast.makeText(CollageActivityX.this,
                        getString(mobi.alriro.collagequick.R.string.draft_builder_upload_failed),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUploadCancelled() {
                // 取消时无额外处理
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
                            closeDrawing(drawLayout);
                        }

                        @Override
                        public void onAddDrawing(Bitmap bitmap) {
                            // A finished drawing reaches the project only through the current
                            // templateLoader.
                            templateLoader.setDrawingMedia(bitmap);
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
}
