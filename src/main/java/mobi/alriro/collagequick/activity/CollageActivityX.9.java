/*
 * Collage editor screen that ties a playable project preview to template loaders, stickers, text
 * editing, draft saving and export. The project's event listener keeps the time formatter, play
 * button, space drawings and drafts in step with each material change, and its media listener
 * keeps the clip button in step. Input materials and URIs are gathered without duplicates, so the
 * loaders can rebuild layouts from them. Panels such as the multi-select editor and the stylize
 * view slide in by shifting the preview's margins. Export shows a video dialog when any open
 * project contains video, and otherwise saves directly.
 */
package mobi.alriro.collagequick.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.graphics.utils.Shape;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterialHelper;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.VideoMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.sysadslib.lib.MaxAdManger;

import mobi.alriro.collagequick.tracks.DisposeTack;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import mobi.alriro.collagequick.activity.loader.AIGridTemplateLoader;
import mobi.alriro.collagequick.activity.loader.DraftLoader;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.ProjectDraftXManager;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.collagequick.share.VideoExportDialog;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.widget.AddAudioView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.MultipleSelectView;
import mobi.alriro.collagequick.widget.StylizeView;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.systextlib.RecordTextView;
import mobi.alriro.systextlib.fragment.TextColorEditFragment;

import na.StickerItem;
import x9.ViewRatio;
import z.BackgroundMaterial;
import z.StickerMaterial;
import zb.PlayControl;

/**
 * Collage editor activity that wires together preview, templates, stickers,
 * text records, editing panels and export.
 */
public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener,
        BottomBarView.BottomBarListener, AddStickerFace {

    // 标记播放视图是否已经初始化完成，用于避免在初始化之前添加音乐
    private boolean playViewInitialized = false;

    VideoPlayViewX playView;
    View playViewLayout;
    /**
     * Current project; most methods return early while it is null, so they are safe to call before
     * the project is loaded.
     */
    MyProjectX projectX;
    private View playButton;
    private AddAudioView addAudioView;
    MultipleSelectView multipleSelectView;
    /**
     * Extra height added to the preview height when sizing the multi-select panel.
     */
    private int multipleSelectBarHeight;
    private BottomBarView bottomBarView;
    MyLayoutMaterial layoutMaterial;
    /**
     * Formatter picked on every material change from the project duration; it points at
     * formatter3, formatter2 or formatter1.
     */
    SimpleDateFormat nowFormatter;
    private SimpleDateFormat formatter1, formatter2;
    SimpleDateFormat formatter3;
    /**
     * Source URIs of the inputs; addStringUrisItem keeps each entry unique, and a draft restore
     * clears the list.
     */
    ArrayList<String> string_uris = new ArrayList<>();
    /**
     * Materials that feed the template loaders; addInputMaterial skips duplicates, and a draft
     * restore clears the list.
     */
    ArrayList<BaseMaterial> inputMaterials;
    CollageUse collageUse = new CollageUse();

    /**
     * Panel currently shown in popLayout; addStylizeView refuses to open a second panel while this
     * is set.
     */
    View animView;
    /**
     * Runs the draft reload off the main thread after a restore_from_draft event.
     */
    DisposeTack disposeTack;
    RecordTextView recordTextView;
    Handler handler = new Handler();
    private FrameLayout popLayout;

    LayoutTemplateLoader templateLoader;
    LayoutTemplateLoader baseLoader;
    MagazineTemplateLoader magazineLoader;
    ScratchTemplateLoader scratchLoader;
    LayoutTemplateLoader scrapLoader;
    StylizeTemplateLoader stylizeLoader;
    private AIGridTemplateLoader aiGridLoader;
    RelativeLayout rootLayout;
    private DraftPosterTemplateLoader draftPosterLoader;
    private EventManager eventManager;
    RelativeLayout toorBar;
    private StylizeView stylizeView;
    Toast layoutMoveToast;

    private VideoExportDialog videoExportDialog;

    /**
     * Time in milliseconds of the last draft save triggered by a material change, used to space
     * saves at least 30 ms apart.
     */
    private long saveDraftTime;
    private boolean isShowActivity;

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
     * and inserting at 3 gives [A, B, C, m]. If no other sticker exists, the order is left
     * unchanged.
     */
    final void upASticker(BaseMaterial m) {
        if (m == null || m.getParent() == null)
            return;

        BaseMaterial parent = m.getParent();
        int maxIndex = -1;

        for (int i = 0; i < parent.getChildSize(); i++) {
            BaseMaterial material = parent.getChild(i);
            if (material instanceof StickerMaterial && material != m)
                maxIndex = i;
        }

        if (maxIndex != -1) {
            // Removal comes first so that m is not present twice; the index found before removal
            // is then used on the shortened list.
            parent.delChild(m);
            parent.addChild(maxIndex, m);
        }
    }

    /**
     * Set while a margin animation runs, so that a second call is ignored until the first one
     * ends.
     */
    private boolean isHeightAnimPlaying;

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
    public void addSticker(StickerItem item) {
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
     * Opens the multi-select editor once; the guard holds only after after() has assigned
     * multipleSelectView. The anonymous callback's fields carry the layout id, layout helper and
     * HSV option from before() to after() and to the close action.
     */
    public void addMultipleEditorView() {
        if (multipleSelectView != null)
            return;
        showWithBottomMargin(true, multipleSelectBarHeight, new CallBack() {
            int viewId = -1;
            CollageLayoutView layout;

            Pair<Float, Float> indexFloatPair;

            BaseMaterialHelper collageLayout;

            @Override
            public void before() {
                // While the text editor is open, neither phase does anything.
                if (recordTextView != null) return;
                // When a stylize view exists but no panel is active, the stylize view is hidden
                // and the editor is not set up.
                if (animView == null && stylizeView != null) {
                    if (stylizeView != animView)
                        stylizeView.setVisibility(View.INVISIBLE);
                    return;
                }

                if (!bottomBarView.isShowMultipleSelectButton())
                    return;

                bottomBarView.setMultipleEditorFrontItems();

                layout = playView.getLayoutView();
                if (layout == null)
                    return;
                layout.setSwapMode(false);
                viewId = layout.getId();
                collageLayout = layout.getLayout();

                if (collageLayout != null) {
                    indexFloatPair = collageLayout.getHSVOption(layout.getPosition());
                }

                // The HSV values are compared after multiplying by the canvas scale, since
                // dividing by its inverse equals multiplying. Example: canvas scale 0.8 and first
                // value 1.5 give 1.2, which exceeds 1, so the bottom bar is packed up.
                float scale = 1f / playView.getCanvasScale();
                boolean isBack = false;
                if (indexFloatPair != null) {
                    float[] indexFloat = {indexFloatPair.first, indexFloatPair.second};
                    if (indexFloat[0] / scale > 1f) {
                        isBack = true;
                    } else if (indexFloat[1] / scale > 1f) {
                        isBack = true;
                    }
                }

                if (isBack) {
                    bottomBarView.packUp(0, true);
                    // The bar's listener is cleared when it is built in addBottomBarView, so it is
                    // attached here if still missing.
                    if (bottomBarView.getBottomBarListener() == null) {
                        bottomBarView.setBottomBarListener(CollageActivityX.this);
                    }
                }


                playView.setCanGesture(true);
                playView.setSelectScale(1f / playView.getCanvasScale());
                playView.showLayout(true);
                transPlayView(layout.getMeasuredHeight());
            }

            @Override
            public void after() {
                if (recordTextView != null) return;
                if (!bottomBarView.isShowMultipleSelectButton())
                    return;

                // Panel height is the preview's original height plus the bar height, the same
                // value later passed to setHeight.
                multipleSelectView = new MultipleSelectView(CollageActivityX.this)
                        .setActivity(CollageActivityX.this, indexFloatPair, (int) (playView.originHeight + multipleSelectBarHeight))
                        .setCanvasScale(1f / playView.getCanvasScale());
                if (collageLayout != null)
                    multipleSelectView.setBaseMaterialHelper(collageLayout);
                // The suppliers let the listener read the panel and canScrollY at the time of use.
                // The last lambda runs when the editor closes and undoes before(): front items,
                // swap mode, board height, gestures and preview size.
                multipleSelectView.setMultipleSelectListener(new DragListener(() -> multipleSelectView, () -> canScrollY, () -> {
                    bottomBarView.setFrontItems();
                    if (viewId != -1) {
                        // The layout view is found again by the id saved in before(), so the call
                        // acts on whichever view holds that id when the editor closes.
                        View myLayout = findViewById(viewId);
                        if (myLayout instanceof CollageLayoutView)
                            ((CollageLayoutView) myLayout).setSwapMode(true);
                    }
                    controlBoardHeight();
                    playView.setCanGesture(false);
                    playView.showLayout(false);

                    playView.recoverOriginWH();

                    if (collageLayout != null) {
                        List<Pair<BaseMaterial, CollageLayoutView>> viewList = new ArrayList<>();
                        BaseMaterialHelper baseMaterialHelper = playView.getLayoutViewList(viewList);
                        if (baseMaterialHelper == null)
                            return;
                        MyLayoutMaterial myLayoutMaterial = (MyLayoutMaterial) baseMaterialHelper;
                        // The main cell's HSV option is recomputed only for poster templates that
                        // have a nonzero original aspect ratio and at least one layout view.
                        if (viewList.size() > 0 && myLayoutMaterial.getTemplatePosterConfig() != null &&
                                myLayoutMaterial.getOriginAspectRatio() != 0)
                            collageLayout.setHSVOption(collageLayout.getMainIndex(), getNowHsvIndex(viewList, myLayoutMaterial));
                    }
                }));
                rootLayout.addView(multipleSelectView);
                multipleSelectView.adjustLayoutParamsHorizontal();
                multipleSelectView.setHeight((int) (playView.originHeight + multipleSelectBarHeight));
                // A shift of 0 keeps the margins as they are and re-applies them to the preview.
                animVideoPlayTransY(0, null);
            }
        });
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
    public void addGarden(StickerMaterial s) {
        if (s == null)
            return;
        s.getTransform().postScale(0.7f, 0.7f);
        Random random = new Random();
        int x = random.nextInt(300) - 150;
        int y = random.nextInt(300) - 150;
        s.getTransform().postTranslate(x, y);

        if (projectX != null)
            projectX.getRootMaterial().addChild(s);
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
    final void updateViewRatio(ViewRatio viewRatio) {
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

        float scale = viewRatio.ratio;
        if (templateLoader == scratchLoader)
            scale = scratchLoader.getCanvasScale();

        float mWidth = 2000f, mHeight = 2000f;
        if (scale > 1)
            mHeight = mWidth / scale;
        else
            mWidth = mHeight * scale;

        Shape locationPath = layoutMaterial.getShape();
        locationPath.setSize(mWidth, mHeight);
        layoutMaterial.setShape(locationPath);

        MyProjectX project = projectX;
        if (project != null) {
            project.setAspectRatio(scale);
            project.setLaceBorder(viewRatio);
            // Each root background is reshaped to the new aspect ratio before the state is saved.
            for (BackgroundMaterial imageBackground : project.findRootBackground()) {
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

        projectX.addProjectEventListener((projectX1, event) -> {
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

                String eventName = event.getEventName();

                // A cancel event is reset and skips the save. A restore clears both input lists
                // and rebuilds the activity data from the restored project in the background, also
                // without saving.
                if (Objects.equals("cancel_save_to_draft", eventName)) {
                    event.reset();
                    return;
                } else if (Objects.equals("restore_from_draft", eventName)) {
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
     * open. Any touch that ends on popLayout closes it through delFilterView, and every touch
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
        stylizeView.setStylizeListener(new StylizeView.StylizeListener() {
            @Override
            public void pushSaveMemento() {
                putSaveMementos();
            }

        });
        animView = stylizeView;
        animView.setVisibility(View.INVISIBLE);

        popLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                delFilterView();

            return true;
        });
        popLayout.addView(animView);

        animPopLayoutView(true, null, dip2px(184));

        this.stylizeView = stylizeView;
    }

    /**
     * Same as the two-argument overload with false as the second argument.
     */
    public VideoMaterial createVideoFromGSON(String savedGSONFile) {
        return createVideoFromGSON(savedGSONFile, false);
    }

}
