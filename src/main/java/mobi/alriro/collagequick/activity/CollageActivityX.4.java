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
package mobi.alriro.collagequick.activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import ia.TaskExecutor;
import ia.DensityUtil;
import ia.PreferencesUtil;
import java.util.ArrayList;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.AIGridTemplateLoader;
import mobi.alriro.collagequick.activity.loader.BaseTemplateLoader;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.resource.BaseTemplateRes;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.PictureCollageRes;
import mobi.alriro.collagequick.tracks.AudioPlayCutView;
import mobi.alriro.collagequick.tracks.MultipleView;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.view.materialtouch.SwapPanel;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.collagequick.widget.BlendModelView;
import mobi.alriro.collagequick.widget.BlenderAdjustView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.EffectView;
import mobi.alriro.collagequick.widget.FilterBarView;
import mobi.alriro.collagequick.widget.FrameBarView;
import mobi.alriro.collagequick.widget.LayoutBorderView;
import mobi.alriro.collagequick.widget.LayoutTimeView;
import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.MultiEditPopup;
import mobi.alriro.collagequick.widget.RatioView;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.collagequick.widget.UnlockMaterialView;
import mobi.alriro.collagequick.widget.adapters.FrameListAdapter;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.systextlib.RecordTextView;

import o9.VipManager;

import zb.PlayControl;

public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {

    private EventManager eventManager;

    MyProjectX projectX;

    /**
     * Loader in use. The methods below pick a case by comparing it by identity with the other
     * loader fields, so it must always hold one of those instances or null.
     */
    LayoutTemplateLoader templateLoader;
    LayoutTemplateLoader baseLoader;
    MagazineTemplateLoader magazineLoader;
    ScratchTemplateLoader scratchLoader;
    StylizeTemplateLoader stylizeLoader;
    private AIGridTemplateLoader aiGridLoader;
    private DraftPosterTemplateLoader draftPosterLoader;

    private BottomBarView bottomBarView;
    private FilterBarView filterView;
    private FrameBarView frameBarView;
    EffectView effectView;
    private BgImageNewView bgImageNewView;
    private LayoutBorderView borderView;
    private RatioView ratioView;
    private BlendModelView opacityView;
    private BlenderAdjustView blenderAdjustView;
    private LayoutTimeView layoutTimeView;

    private SinglePicBarView singlePicBarView;

    private UnlockMaterialView unlockMaterialView;
    LayoutView layoutView;

    private FrameLayout popLayout;
    private FrameLayout singleLayout;

    View animView;

    VideoPlayViewX playView;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity. All delayed view removals and bottom bar updates run through it.
     */
    Handler handler=new Handler();

    /**
     * -1 means no pending height; delLayoutView resets it to that value.
     */
    private int pendingPopUpHeight = -1;
    /**
     * 0 means no height has been recorded; delLayoutView then falls back to 215 dp and clears it
     * again after use.
     */
    private int layoutPopUpHeight = 0;

    /**
     * Runs the material removal in delSelectPanel; the save that follows is posted back through
     * handler.
     */
    TaskExecutor disposeTack;

    ArrayList<BaseMaterial> inputMaterials;
    AudioPlayCutView audioCutView;
    /**
     * Cancelled whenever the layout or layout border view closes, so the hint does not outlive its
     * view.
     */
    Toast layoutMoveToast;
    MultipleView multipleView;
    RecordTextView recordTextView;
    MyLayoutMaterial layoutMaterial;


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
        int min = dip2px(215);
        int containerHeight = popLayout != null ? popLayout.getHeight() : 0;
        // A missing or not yet measured container gives no upper limit, so only the minimum is
        // applied.
        if (containerHeight <= 0) {
            return Math.max(min, popUpHeight);
        }
        
        int maxHeight = Math.max(min, containerHeight - dip2px(160));
        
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
        if (!PreferencesUtil.getBoolean(this, "Tag", "multi_start_dot_key", false)) {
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
                            PreferencesUtil.putBoolean(CollageActivityX.this, "Tag", "multi_start_dot_key", true);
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

    /**
     * Lets DraftPosterTemplateLoader read and change this activity's poster state through an
     * interface. Each getter reads the field when it is called, so the loader always sees current
     * values.
     */
    private DraftPosterTemplateLoader.Host createDraftPosterHost() {
        return new DraftPosterTemplateLoader.Host() {
            @Override
            public boolean isDestroyed() {
                return CollageActivityX.this.isDestroyed();
            }

            @Override
            public boolean isInitTemplateEnd() {
                return CollageActivityX.this.isInitTemplateEnd;
            }

            @Override
            public boolean isPosterPreparing() {
                return CollageActivityX.this.isPosterPreparing;
            }

            @Override
            public void setPosterPreparing(boolean posterPreparing) {
                CollageActivityX.this.isPosterPreparing = posterPreparing;
            }

            @Override
            public MagazineTemplateLoader getMagazineLoader() {
                return magazineLoader;
            }

            @Override
            public PictureCollageRes getPendingMagazinePosterRes() {
                return pendingMagazinePosterRes;
            }

            @Override
            public void clearPendingMagazinePosterRes() {
                pendingMagazinePosterRes = null;
            }

            @Override
            public void post(Runnable runnable) {
                // Posting through handler keeps the loader's callbacks in the same queue as this
                // activity's own view updates.
                handler.post(runnable);
            }

            @Override
            public void showPlayView() {
                playView.setVisibility(View.VISIBLE);
            }

            @Override
            public void changeNowTemplateLoader(LayoutTemplateLoader loader) {
                CollageActivityX.this.changeNowTemplateLoader(loader);
            }

            @Override
            public void signUnlockPoster(BaseTemplateRes res) {
                signUnlockMagazinePoster(res);
            }

            @Override
            public void hidePreparingPoster() {
                hideMagazinePosterPreparing();
            }

            @Override
            public void cancelPendingPosterInit() {
                cancelPendingMagazinePosterApply();
            }
        };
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
                    layoutPopUpHeight <= 0 ? dip2px(215) : layoutPopUpHeight);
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

}
