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
package mobi.alriro.collagequick.activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterialHelper;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.MaterialFactory;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.view.panel.PanelBase;

import audio.AudioTrack;
import opacity.OpacityMaterial;
import mobi.alriro.collagequick.tracks.DisposeTack;
import java.util.ArrayList;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.AIGridTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.MaterialTouchStatus;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.MaterialOperate;
import mobi.alriro.collagequick.view.materialtouch.MosaicPanel;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.view.materialtouch.SwapPanel;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.FilterBarView;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.lib.collage.CollageView;

import playback.PlayControl;

/**
 * Editing screen holding the preview, the template loaders and the bottom strips; it serves as
 * playback control, back-stack listener, bottom bar listener and sticker adder.
 */
public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {

    //编辑界面
    VideoPlayViewX playView;
    /**
     * Layout material that holds the collage cells; the SWAP button passes it to the preview's
     * swap panel.
     */
    MyLayoutMaterial layoutMaterial;
    /**
     * Project being edited; when it is null, showSinglePicBar stops right after pausing, so no bar
     * is built.
     */
    MyProjectX projectX;

    /**
     * When templateLoader is this loader or aiGridLoader, the cell buttons and the cut-image
     * options are switched off for the bar.
     */
    StylizeTemplateLoader stylizeLoader; //风格+模板的选择
    /**
     * Active loader, compared by identity with the other loader fields; for example, when it is
     * scratchLoader, replace is always offered for a cell.
     */
    LayoutTemplateLoader templateLoader;
    /**
     * One of the two loaders (with stylizeLoader) under which space buttons and cut-image options
     * are hidden.
     */
    private AIGridTemplateLoader aiGridLoader;
    /**
     * When this is the active loader, a selected cell always gets the replace button, whatever the
     * input count or path checks say.
     */
    ScratchTemplateLoader scratchLoader;
    /**
     * Its isSelectChange flag is set to true by every bar button except BREAK.
     */
    private EventManager eventManager;

    /**
     * Input materials; more than one entry enables replace (outside magazine mode) and swap
     * (outside SCRAP touch mode), and its size also bounds which cell positions may be replaced.
     */
    ArrayList<BaseMaterial> inputMaterials;

    /**
     * Filter strip; it is removed from popLayout and disposed whenever the single-item bar is
     * shown, so the two never show together.
     */
    private FilterBarView filterView;
    /**
     * Container that holds filterView.
     */
    private FrameLayout popLayout;
    /**
     * Container for singlePicBarView; any old bar is removed before a new one is added, so it
     * holds at most one bar.
     */
    private FrameLayout singleLayout;
    /**
     * Bar currently shown, or null; a non-null value at rebuild time means the entry animation is
     * skipped.
     */
    private SinglePicBarView singlePicBarView;
    /**
     * Image paths; when all of them are equal (or there is only one), replace is further limited
     * by the cell's position.
     */
    ArrayList<String> string_uris = new ArrayList<>();
    /**
     * Mode flags: isMagazineMode blocks the input-count route to replace, and isScratchMode is
     * passed to the bar.
     */
    CollageUse collageUse = new CollageUse();
    /**
     * Handler built with the looper of the thread that constructs the activity; worker tasks post
     * selection changes and toasts through it.
     */
    Handler handler = new Handler();


    /**
     * Rebuilds the single-item bar for the given panel and installs its button listener; each call
     * replaces the previous bar, so calling it again for a new selection is how the bar is
     * refreshed.
     */
    private void showSinglePicBar(PanelBase panel) {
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
        SpacePanel hasSpaceMaterial = null; //选中的是否是图片
        if (panel instanceof SpacePanel) {
            hasSpaceMaterial = (SpacePanel) panel;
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
        boolean showSpaceButtons = hasSpaceMaterial != null;
        boolean hasCutImage = false;
        // Receives cutImage.isUseCutImage() below as it is, not negated.
        boolean noCutImage = false; //是否使用抠图
        boolean isVideo = false;
        AudioTrack audioTrack = null;
        boolean isAudioEnabled = false;

        boolean hasReplace = false;
        boolean hasSwap = false;

        // Cell branch: media type and audio come from the cell's first child, and replace and swap
        // are computed from the mode and the inputs.
        if (hasSpaceMaterial != null) { //选中的主素材是图片
            BaseMaterial material = hasSpaceMaterial.getSpaceMaterial();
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
                            isAudioEnabled = audioTrack.isAudioEnabled();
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
                    boolean dis = true;
                    if (string_uris.size() > 1) {
                        for (int i = 0; i < string_uris.size(); i++) {
                            if (!string_uris.get(i).equals(firstImagePath)) {
                                dis = false;
                                break;
                            }
                        }
                    }
                    // Example: with 2 input materials and three equal paths, a cell at index 2 of
                    // its parent loses replace, while cells at 0 or 1 keep it; a cell with no
                    // parent is never restricted.
                    if (dis) {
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
            if (hasSpaceMaterial != null) {
                // For a cell, the candidate is its first child; for a free item, it is the panel's
                // selected material.
                material = hasSpaceMaterial.getSpaceMaterial().getChild(0);
            } else {
                material = panel.getSelectMaterial();
            }
            // getMainMaterial unwraps the selected material, so a wrapped CutImage is still
            // detected.
            if (material != null && material.getMainMaterial() instanceof CutImage) {
                CutImage cutImage = (CutImage) material.getMainMaterial();
                hasCutImage = true;
                //判断该Cut 是抠图还是采样图
                noCutImage = cutImage.isUseCutImage();
            }

        } else {
            showSpaceButtons = false;
            hasCutImage = false;
            noCutImage = false;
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
        SpacePanel finalHasSpaceMaterial = hasSpaceMaterial;
        boolean finalShowTouchSelectBtn = showTouchSelectBtn;
        // The bar is created with the flags worked out above; the callback then adjusts which
        // buttons are shown and the count of shown buttons.
        singlePicBarView = new SinglePicBarView(this, false, isVideo, isAudioEnabled, hasSwap, hasReplace,
                showSpaceButtons, hasCutImage, noCutImage, collageUse.isScratchMode, new SinglePicBarView.InitButtonListener() {
            @Override
            public int processShowButtonCount(View bottomView, int showCount) {
                if (finalHasSpaceMaterial == null) {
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
        AudioTrack finalAudioTrack = audioTrack;
        // Dispatches each bar button; cell-only actions check finalHasSpaceMaterial first, and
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
                    if (finalHasSpaceMaterial != null) {
                        delSinglePicBar();
                        addFilterView(finalHasSpaceMaterial.getSpaceMaterial());
                    }

                    break;
                case EFFECT:
                    if (finalHasSpaceMaterial != null) {
                        delSinglePicBar();
                        addEffectView(finalHasSpaceMaterial.getSpaceMaterial());
                    }
                    break;
                case DELETE:
                    delSelectPanel();
                    break;
                case CIRCULAR:
                    //圆角
                    if (finalHasSpaceMaterial != null) {
                        SpaceMaterial circularMaterial = finalHasSpaceMaterial.getSpaceMaterial();
                        // The lock and the texture-only movement flags are set on the panel even
                        // when the material is not a MySpaceMaterial and no shape view opens.
                        finalHasSpaceMaterial.setLockSpacePanel(true);
                        finalHasSpaceMaterial.setOnlyMoveTexturePart(true);
                        if (circularMaterial instanceof MySpaceMaterial) {
                            delSinglePicBar();
                            addShapeView((MySpaceMaterial) circularMaterial);
                        }

                    }
                    break;
                case STROKE:
                    //边框
                    if (finalHasSpaceMaterial != null) {
                        SpaceMaterial strokeSpaceMaterial = finalHasSpaceMaterial.getSpaceMaterial();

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
                            textMaterial.setFlipVertical(!textMaterial.isFlipVertical());
                            finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft"));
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
                            textMaterial.setFlipHorizontal(!textMaterial.isFlipHorizontal());
                            finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft"));
                            putSaveMementos();
                        }
                    }
                    break;
                case ROTATE:
                    //旋转
                    if (panel instanceof MaterialOperate) {
                        // When isMoveInternal is true, the cell's first child is rotated by 5 per
                        // press and only a render is requested; no memento is saved on this route.
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalHasSpaceMaterial.getSpaceMaterial();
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
                    BaseMaterial selectBlendMaterial = panel.getSelectMaterial();
                    if (selectBlendMaterial != null && selectBlendMaterial.getParent() != null) {

                        // Copying runs on disposeTack: the clone is inserted right after the
                        // original among its siblings, so an original at index 2 gets its copy at
                        // 3. Selecting the copy is posted back through handler, while the memento
                        // is saved on the worker.
                        disposeTack.submit(() -> {
                            BaseMaterial copyBaseMaterial = selectBlendMaterial.clone();
                            ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                            int index = selectBlendMaterial.getParent().getIndexOfChild(selectBlendMaterial);

                            ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                            selectBlendMaterial.getParent().addChild(index + 1, copyBaseMaterial);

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
                    // Opacity opens only when the selected material itself is an OpacityMaterial;
                    // its main material is not checked.
                    if (base instanceof OpacityMaterial) {
                        addOpacityView((OpacityMaterial) base);
                    }
                    break;
                case STICKER_FORWARD:
                    //上移一层
                    BaseMaterial baseForward = panel.getSelectMaterial();
                    if (baseForward != null) {
                        BaseMaterial blendMaterial = baseForward.getParent();
                        if (blendMaterial != null) {
                            disposeTack.submit(() -> {
                                int index = blendMaterial.getIndexOfChild(baseForward);

                                // An item already last among its siblings is not moved, and an
                                // already-on-top toast is posted instead.
                                if (index < blendMaterial.getChildSize() - 1) {
                                    ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                                    blendMaterial.delChild(baseForward);
                                    if (blendMaterial.getChildSize() > index + 1 && blendMaterial.getChild(index + 1).getMainMaterial() instanceof LaceMaterial) {
                                        index = index + 1;
                                    }

                                    index = index + 1;

                                    // Clamps the target so that inserting at the end of the list
                                    // stays in range.
                                    if (index > blendMaterial.getChildSize()) {
                                        index = blendMaterial.getChildSize();
                                    }
                                    ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                                    blendMaterial.addChild(index, baseForward);
                                    finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft"));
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
                        BaseMaterial blendMaterial = baseBackward.getParent();
                        if (blendMaterial != null) {
                            disposeTack.submit(() -> {
                                int index = blendMaterial.getIndexOfChild(baseBackward);

                                if (index > 0) {
                                    ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                                    blendMaterial.delChild(baseBackward);
                                    if (blendMaterial.getChild(index - 1) != null && blendMaterial.getChild(index - 1).getMainMaterial() instanceof LaceMaterial) {
                                        index = index - 1;
                                    }

                                    // Keeps index at least 1, so the insert at index - 1 is never
                                    // negative.
                                    if (index < 1) {
                                        index = 1;
                                    }
                                    ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                                    blendMaterial.addChild(index - 1, baseBackward);
                                    finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft"));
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
                        BaseMaterial blendMaterial = baseToBack.getParent();
                        if (blendMaterial != null) {
                            // Under a MaterialFactory parent, the item goes to the video layer's
                            // index read before removal. Example: video layer at 1 and item at 4
                            // puts the item at 1, just before the layer. An item at 0 with the
                            // layer at 1 lands after the layer, because removal shifts the layer
                            // down.
                            if (blendMaterial instanceof MaterialFactory) {
                                int videoIndex = blendMaterial.getIndexOfChild(finalProjectX.getVideoLayer());
                                ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                                blendMaterial.delChild(baseToBack);
                                ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                                blendMaterial.addChild(videoIndex, baseToBack);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft"));
                            } else if (blendMaterial.getIndexOfChild(baseToBack) > 0) {
                                ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                                blendMaterial.delChild(baseToBack);
                                ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft");
                                blendMaterial.addChild(0, baseToBack);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withFlag("cancel_save_to_draft"));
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
                    if (finalHasSpaceMaterial != null) {
                        // Zoom in: under isMoveInternal, the first child is scaled by the fixed
                        // factor 1.05 on both axes and only a render is requested; otherwise the
                        // cell panel's own zoom is used.
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalHasSpaceMaterial.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().scale(1.05f, 1.05f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalHasSpaceMaterial.imageZoomIn();
                        }
                    }
                    break;
                case ZOOM_OUT:
                    //图片缩小
                    if (finalHasSpaceMaterial != null) {
                        // Zoom out uses the factor 0.95 on the same two routes.
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalHasSpaceMaterial.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().scale(0.95f, 0.95f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalHasSpaceMaterial.imageZoomOut();
                        }
                    }
                    break;
                case TOP:
                    //上移动
                    if (finalHasSpaceMaterial != null) {
                        // Move buttons: under isMoveInternal, the first child is translated 10
                        // units (up is y -10, down is y +10, left is x +10, right is x -10) with a
                        // render request; otherwise the cell's changMobile is given the direction.
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalHasSpaceMaterial.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().translate(0.0f, -10.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalHasSpaceMaterial.changMobile(CollageView.Direction.TOP);
                        }
                    }
                    break;
                case BOTTOM:
                    //下移动
                    if (finalHasSpaceMaterial != null) {
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalHasSpaceMaterial.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().translate(0.0f, 10.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalHasSpaceMaterial.changMobile(CollageView.Direction.BOTTOM);
                        }
                    }
                    break;
                case LEFT:
                    //左移动
                    if (finalHasSpaceMaterial != null) {
                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalHasSpaceMaterial.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().translate(10.0f, 0.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalHasSpaceMaterial.changMobile(CollageView.Direction.LEFT);
                        }
                    }
                    break;
                case RIGHT:
                    //右移动
                    if (finalHasSpaceMaterial != null) {

                        if (isMoveInternal()) {
                            BaseMaterialHelper baseMaterialHelper = finalHasSpaceMaterial.getSpaceMaterial();
                            if (baseMaterialHelper != null && baseMaterialHelper.getChildSize() > 0) {
                                baseMaterialHelper.getChild(0).getTransform().translate(-10.0f, 0.0f);
                                finalProjectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
                            }
                        } else {
                            finalHasSpaceMaterial.changMobile(CollageView.Direction.RIGHT);
                        }
                    }
                    break;
                case CUT:
                    // Cut opens the multiple view only for cells.
                    if (finalHasSpaceMaterial != null) {
                        addMultipleView(finalHasSpaceMaterial);
                    }
                    break;
                case SEGMENT:
                    // Segmentation runs entirely on disposeTack, including the image lookup;
                    // clickSegment is reached only when the main material is a CutImage.
                    disposeTack.execute(() -> {
                        BaseMaterial image = null;
                        if (finalHasSpaceMaterial != null) {
                            image = finalHasSpaceMaterial.getSpaceMaterial().getChild(0);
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
                    if (finalHasSpaceMaterial != null) {
                        // A second SWAP press while the swap panel is active is ignored; otherwise
                        // the swap panel starts from the cell's selected material and its center
                        // point.
                        if (playView.getTouchView().getNowPanel() instanceof SwapPanel) {
                            break;
                        }
                        playView.showSwapPanel(layoutMaterial, finalHasSpaceMaterial.getSelectMaterial(), finalHasSpaceMaterial.getCentScreenPoint());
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
    /**
     * Worker executor for copies, layer moves and segmentation; the project edits these tasks make
     * happen off the handler's thread, and view work is posted back.
     */
    DisposeTack disposeTack;
}
