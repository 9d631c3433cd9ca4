/*
 * Opens the editing panels of a collage editor and applies what they change to the shared project,
 * layout material and play view. Most add methods pause playback, return early if their panel
 * field is already set, add the new view invisible to popLayout, record it in animView and slide
 * it in with animPopLayoutView at a fixed height. Slow work such as loading bitmaps or changing
 * the ratio runs on disposeTack, and results come back to the UI through handler. Filter edits
 * notify the project with a MATERIAL_CHANGE event and then call putSaveMementos, so each finished
 * change is recorded once.
 */
package mobi.alriro.collagequick.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.TimeInfo;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.FilterableMaterial;
import biz.renvania.ffplayerlibx.materials.NoMixMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import util.DensityUtil;
import util.PreferenceUtil;
import mobi.alriro.collagequick.tracks.DisposeTack;
import java.util.ArrayList;
import java.util.Random;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.album.VideoIconPool;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.EffectMaterial;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.view.NewStickerView;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.MosaicPanel;
import mobi.alriro.collagequick.widget.BlendModelView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.FilterBarView;
import mobi.alriro.collagequick.widget.LayoutTimeView;
import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.RatioView;
import mobi.alriro.collagequick.widget.ShapeMosaicView;
import mobi.alriro.collagequick.widget.SpaceShapeView;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.instatextview.textview.TextThumbSeekBar;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.systextlib.RecordTextView;

import filter.FilterResource;
import factory.StickerFactory;
import imageloading.ImageLoader;
import sticker.StickerMaterial;
import player.PlayControl;

public class CollageActivityX extends ActivityX
        implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener,
        AddStickerFace {

    RelativeLayout rootLayout;
    View playViewLayout;

    /**
     * Background executor handed to every panel; bitmap loading and ratio updates are queued here
     * so they stay off the UI thread.
     */
    DisposeTack disposeTack;

    /**
     * Pager page given to a newly created sticker panel so it opens on that page.
     */
    int stickerIndex;

    VideoPlayViewX playView;
    MyProjectX projectX;

    private boolean isFunnyTemplate;

    RecordTextView recordTextView;

    /**
     * The pop-up panel currently being animated in; addFilterView refuses to open while this is
     * non-null.
     */
    View animView;
    private BlendModelView opacityView;
    private NewStickerView stickerLayout;
    private FrameLayout popLayout;
    private FrameLayout singleLayout;
    LayoutView layoutView;
    ShapeMosaicView shapeMosaicView;

    private LayoutTimeView layoutTimeView;
    private SpaceShapeView shapeView;
    private RatioView ratioView;
    private FilterBarView filterView;

    /**
     * Created with the activity, so posted tasks run on the thread that built it, the UI thread.
     */
    Handler handler = new Handler();
    Toast layoutMoveToast;
    MyLayoutMaterial layoutMaterial;

    MagazineTemplateLoader magazineLoader;
    LayoutTemplateLoader templateLoader;
    ScratchTemplateLoader scratchLoader;

    /**
     * Source media paths; findUriFromSpace gives an index into this list, and the layout panel
     * counts how many entries are images.
     */
    ArrayList<String> string_uris = new ArrayList<>();

    /**
     * -1 means no height change is waiting; both branches of the magazine-mode callback reset it.
     */
    private int pendingPopUpHeight = -1;
    /**
     * Content height last given to the layout panel, kept so a mode change only resizes when the
     * clamped height really differs.
     */
    private int layoutPopUpHeight = 0;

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
        layoutView.setLayoutViewListener(new LayoutView.LayoutViewListener() {
            @Override
            public void onTemplateItemChanged(String jsonFilePath) {
                // Before a new template is loaded, the mosaic panel records a clear operation and
                // exports, so its state is saved before the spaces change.
                if (shapeMosaicView != null) {
                    shapeMosaicView.writeClearOperate();
                    shapeMosaicView.startExport();
                }
                if (isFunnyTemplate) {
                    magazineLoader.setCollageChanged(true);
                    loadLayoutXml(jsonFilePath, 0);
                } else {
                    templateLoader.setCollageChanged(true);
                    loadTemplateXml(jsonFilePath, 0);
                }

                // The space count comes from whichever loader just loaded the template; only image
                // paths are counted, so with three paths of which two are images the project gets
                // imageNum 2.
                int totalNum = templateLoader.getSpaceSize();
                if (isFunnyTemplate) totalNum = magazineLoader.getSpaceSize();
                int imageNum = 0;
                if (string_uris != null && string_uris.size() > 0) {
                    for (int i = 0; i < string_uris.size(); i++) {
                        if (!VideoIconPool.getSingleton().isImage(string_uris.get(i))) continue;
                        imageNum++;
                    }
                }
                tmpProjectX.setTemplateNumber(totalNum);
                tmpProjectX.setImageNumber(imageNum);
            }

            @Override
            public void onTemplateItemClick(String jsonFilePath, String FunnyTemplateXmlPath, int type) {
                addFirst("layout");
                // The full-layout flag is read again on each click, because choosing a template
                // can switch between magazine and normal layouts.
                isFunnyTemplate = tmpProjectX.isFullLayout();

                updateViewLayout(jsonFilePath, FunnyTemplateXmlPath, type);
            }

            @Override
            public void onMagazinePageModeChange(boolean isMagazinePage, String mangazineIndexJsonPath) {
                // Magazine pages need a different panel height; the height is clamped first and
                // applied only when it differs from the current one.
                int nextPopUpHeight = clampPopUpHeight(getLayoutPopUpHeight(isMagazinePage));
                if (layoutPopUpHeight != nextPopUpHeight) {
                    layoutPopUpHeight = nextPopUpHeight;
                    pendingPopUpHeight = -1;
                    if (layoutView != null) {
                        layoutView.setContentHeight(nextPopUpHeight);
                    }
                } else {
                    pendingPopUpHeight = -1;
                }
            }
        });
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

    private void addFirst(String first) {
        // Logs a "menu" event with the item name and the value "1".
        PreferenceUtil.logEvent(this, "menu", first, "1");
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
            // Tapping a sticker item goes to addStickerWithMediaPath, which builds and places the
            // sticker.
            stickerLayout.OnStickerItemClickListener(CollageActivityX.this::addStickerWithMediaPath);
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

    private void addOpacityView(StickerMaterial stickerMaterial) {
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
            public void resourceFilterChanged(WBRes effectFilterName, String filterName, int categoryId, int effectPosition) {
                GPUFilterType gpuFilterType;
                // Position 0 of the filter list means no filter, and the resource is only cast for
                // other positions.
                if (effectPosition == 0) {
                    gpuFilterType = GPUFilterType.NOFILTER;
                } else {
                    FilterResource filterResource = (FilterResource) effectFilterName;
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
                    if ((baseMaterial instanceof FilterableMaterial) &&
                            !(baseMaterial instanceof EffectMaterial) && !(baseMaterial instanceof NoMixMaterial)) {
                        ((FilterableMaterial) baseMaterial).setFilterMix(progressF);
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int thumbProgress, float progress) {
                // The thumb value is passed through range and then scaled by 0.1 to give the mix
                // strength.
                float progressF = range(thumbProgress, 0, 1.0f) * 0.1f;
                if (filterView != null)
                    filterView.setTextSeekBarProgress(thumbProgress, progress);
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
        int indexTmp = findUriFromSpace(spaceMaterial);

        disposeTack.execute(() -> {
            if (indexTmp < 0 || indexTmp >= string_uris.size()) return;
            final Bitmap bitmap;
            // A path whose bitmap width cannot be read is treated as a video and gets a thumbnail;
            // images are loaded with 400 passed as the size argument.
            if (ImgUtils.getBitmapWidth(string_uris.get(indexTmp)) <= 0) {
                bitmap = iconPool.getVideoThumbnail(string_uris.get(indexTmp), 1);
            } else {
                bitmap = ImageLoader.loadBitmap(CollageQuickApplication.context, string_uris.get(indexTmp), 400);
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
            recordTextView.setListener(new RecordTextView.RecordTextViewListener() {
                @Override
                public void showWatermark() {
                    if (playView != null) playView.showWatermark();
                }

                @Override
                public void hideWatermark() {
                    if (playView != null) playView.hideWatermark();
                }

                @Override
                public void pause() {
                    // The panel's pause request goes to the activity's own pause, which stops
                    // playback.
                    CollageActivityX.this.pause();
                }
            });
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
        StickerMaterial sticker = StickerFactory.createSticker(mediaPath, Long.MAX_VALUE);
        if (sticker == null) return;

        TimeInfo timeInfo = new TimeInfo();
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

}
