/*
 * Drives a collage editing screen: it opens and closes the editing panels that sit on top of the
 * player (template, stylize, stroke, shape, shape mosaic, filter, frame, drawing, volume and
 * single-picture bars). Closing a panel follows one pattern: clear the field first, slide the pop
 * layout out, then remove and dispose the view 100 ms later on the shared handler. Leaving the
 * screen runs loader and project teardown on a background TaskExecutor, and the activity finishes
 * only once the project reports SAVE_TO_DRAFT. Magazine poster applies are tagged with a serial
 * number so that only the newest one restores the UI. Smaller helpers cover background removal,
 * template downloads, border width and padding, and file suffix parsing.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.ProjectEvent;
import biz.renvania.ffplayerlibx.ProjectEventListenerX;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.panel.EditPanel;

import mobi.alriro.collagequick.tracks.DisposeTack;
import util.DensityUtil;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import m.DrawingManager;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.AIGridTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.event.HomeShowAdEvent;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleDownloader;
import mobi.alriro.collagequick.utils.ImageSegmentHelper;
import mobi.alriro.collagequick.utils.OnlineMaterialSearcher;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.widget.AudioVolumeAdjustView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.DownloadProgress;
import mobi.alriro.collagequick.widget.FilterBarView;
import mobi.alriro.collagequick.widget.FrameBarView;
import mobi.alriro.collagequick.widget.MagazineView;
import mobi.alriro.collagequick.widget.ShapeMosaicView;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.collagequick.widget.SpaceShapeView;
import mobi.alriro.collagequick.widget.SpaceStrokeView;
import mobi.alriro.collagequick.widget.StylizeView;
import mobi.alriro.collagequick.widget.TemplateView;
import mobi.alriro.collagequick.widget.UnlockMaterialView;

import o9.VipManager;

import nb.EventDispatcher;

import x9.ScaleMode;

import zb.PlayControl;

/**
 * 九宫格拼图界面
 */
public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {

    /**
     * Screen type. At 5, exit saves the collage state; at 4, with template mode off and no VIP,
     * finishActivity posts a HomeShowAdEvent.
     */
    protected int projectType = 5;

    /**
     * Paths that findUriFromSpace matches by substring; the position in this list is what that
     * method returns.
     */
    ArrayList<String> string_uris = new ArrayList<>();
    MyProjectX projectX;

    VideoPlayViewX playView;

    //蒙版、空格形状、纹理等编辑控件
    private FrameLayout popLayout;
    // 单张图片处理，例如镜像、形状、蒙版等
    private FrameLayout singleLayout;
    View animView;

    private TemplateView templateView;
    private OnlineMaterialSearcher onlineSearcher;
    private BottomBarView bottomBarView;//底部菜单

    MyLayoutMaterial layoutMaterial;
    CollageUse collageUse = new CollageUse();

    private SinglePicBarView singlePicBarView;
    private StylizeView stylizeView;
    private SpaceShapeView shapeView;
    private DrawingManager drawingManager;
    private SpaceStrokeView strokeView;
    private AudioVolumeAdjustView volumeView;

    boolean isStrokeViewTexturePick;//当前进入的是纹理选择界面

    /**
     * Read across threads, so it is volatile; fail and finish of a magazine apply reset it on the
     * handler thread.
     */
    private volatile boolean applyingMagazinePoster;

    private FilterBarView filterView;
    private FrameBarView frameBarView;
    private EventManager eventManager;

    Handler handler = new Handler();

    private ImageSegmentHelper segmentHelper;

    LayoutTemplateLoader templateLoader;
    private AIGridTemplateLoader aiGridLoader;
    StylizeTemplateLoader stylizeLoader;
    private boolean isHeightAnimPlaying;
    private UnlockMaterialView unlockMaterialView;
    private FrameLayout fl_unlock;
    ShapeMosaicView shapeMosaicView;

    private SpaceMaterial strokeSpaceMaterial;
    private SpacePanel strokeSpacePanel;
    private boolean templateMode;

    /**
     * Each magazine apply holds the serial it started with; callbacks whose serial no longer
     * matches the current value are dropped, so a superseded apply cannot close the dialog or
     * restore the player.
     */
    private final AtomicInteger magazineApplySerial = new AtomicInteger(0);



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
                    EditPanel editPanel = playView.getTouchView().getNowPanel();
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
        // copy t is what the delayed callback removes. Mementos are run before sliding the 184 dp
        // panel out, and removal and dispose wait a further 100 ms.
        if (templateView != null) {
            popLayout.setOnTouchListener(null);
            TemplateView t = templateView;
            templateView = null;
            runSaveMementos();
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(t);
                t.dispose();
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
            StylizeView s = stylizeView;
            stylizeView = null;
            animPopLayoutView(false, () -> {
                animView = null;
                handler.postDelayed(() -> {
                    popLayout.removeView(s);
                    s.dispose();
                }, 100);
            }, dip2px(184));
        }
    }

    private void delStrokeView() {
        // Besides closing the panel, this resets the stroke state (material, texture-pick flag)
        // and turns off bitmap decorate transform on the panel that was being stroked.
        if (strokeView != null) {
            popLayout.setOnTouchListener(null);
            SpaceStrokeView s = strokeView;
            strokeView = null;
            strokeSpaceMaterial = null;
            isStrokeViewTexturePick = false;
            if (strokeSpacePanel != null) {
                strokeSpacePanel.setUseBitmapDecorateTransform(false);
                strokeSpacePanel = null;
            }
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(s);
                s.dispose();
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
            SpaceShapeView s = shapeView;
            shapeView = null;
            // Uses a 240 dp slide, taller than the other panels. Before the single-picture bar
            // reopens, the selected space panel is unlocked and its texture-only move mode is
            // switched off.
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                        popLayout.removeView(s);
                        s.dispose();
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

        final ShapeMosaicView s = shapeMosaicView;
        shapeMosaicView = null;
        if (s != null) {
            s.removeSeekbars();
            // A draft save is requested only when the mosaic settings changed.
            if (s.isChange()) {
                projectX.notifyProjectEvent(ProjectX.ProjectEventType.SAVE_TO_DRAFT);
            }
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(s);
                s.release();
                animView = null;
            }, 100), dip2px(300));
        }
    }

    final void finishActivity() {
        // The result intent always carries is_show_ad, whatever the screen type.
        if (projectType == 4 && !templateMode && !VipManager.getInstance().isVip()) {
            //发送埋点
            EventDispatcher.getInstance().post(new HomeShowAdEvent(!isShowGalleryAD));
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
        // data into collageUse, save the collage state for type 5, then destroy the project.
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
            if (projectType == 5) {
                saveCollageState();
            }
            destroyProject();
        });
    }

    DisposeTack disposeTack;

    /**
     * The listener is registered before destroy() so the SAVE_TO_DRAFT event that destroy triggers
     * is not missed. The listener removes itself and posts finishActivity, so the screen closes
     * only after the draft is saved.
     */
    private void destroyProject() {
        /*保存工程对象*/
        final ProjectX project = projectX;
        if (project != null) {
            project.addProjectEventListener(new ProjectEventListenerX() {
                @Override
                public void onEvent(ProjectEvent event) {
                    if (event.typeIs(ProjectX.ProjectEventType.SAVE_TO_DRAFT)) {
                        project.removeProjectEventListener(this);
                        handler.post(CollageActivityX.this::finishActivity);
                    }
                }
            });
            project.destroy();
        } else {
            handler.post(CollageActivityX.this::finishActivity);
        }
        // Resets a shared static scale value on both branches, so the next screen starts from 1.0.
        ScaleMode.SCALE_BY_ORIGINAL.value = 1.0F;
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
                    String uri = baseMaterial.getMediaPart().getMediaFile().getPath();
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
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withArg("cancel_save_to_draft"));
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
        int height = expanded ? 300 : 0;
        height += 215;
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

}
