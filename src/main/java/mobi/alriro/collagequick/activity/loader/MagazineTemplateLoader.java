/*
 * Loads magazine-style templates into a layout. buildLayout parses a puzzle resource's JSON into
 * spaces through LayoutFactory and a builder that creates MySpaceMaterial, then empties every
 * space and refills it with an input material chosen by the space's image number. iniTemplate
 * records the magazine number and builds the layout, then updates the aspect ratio, picks a
 * background from the template extras and resets borders before running the finish callback. The
 * background in use before the first iniTemplate is held in oriBgRes so clearTemplate can restore
 * it and strip PipMaterial layers. A set override puzzle resource replaces the managed template
 * list.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.material.PipMaterial;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import mobi.alriro.lib.collage.create.LayoutFactory;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;
import video.VideoMediaData;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BlurImageRes;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * 杂志制作资源加载
 */
public class MagazineTemplateLoader extends LayoutTemplateLoader {

    /**
     * Captured once by iniTemplate and reset to null only by clearTemplate, so it keeps the
     * pre-template background across repeated template switches.
     */
    private BgImageRes oriBgRes;
    private Context context;
    private OnLinePuzzleRes overridePuzzleRes;

    public MagazineTemplateLoader(Context context) {
        this.context = context;
    }

    @Override
    public void buildLayout(LayoutMaterial rootLayout, int imageNumber, int templateId) {
        LayoutFactory PuzzleLoader = new LayoutFactory();
        PuzzleRes puzzleRes = null;
        // When an override resource is set, it takes precedence over templateId, and its data is
        // reloaded from the file on every build.
        if (overridePuzzleRes != null) {
            puzzleRes = overridePuzzleRes;
            overridePuzzleRes.loadDataFromSdcardFile();
        } else {
            puzzleRes = MagazinePuzzleManage.getSingletManager(context).getPuzzleRes(templateId);
            if (puzzleRes instanceof OnLinePuzzleRes) {
                ((OnLinePuzzleRes) puzzleRes).loadDataFromSdcardFile();
            }
        }

        // Without JSON data the layout is left exactly as it was.
        if (puzzleRes.getJsonObject() == null) {
            return;
        }
        rootLayout.setSpaceBlurRadius(0);
        rootLayout.setLayoutPadding(0);
        rootLayout.setSpacePadding(0);
        LayoutMaterialBuilder layoutBuilder = new LayoutMaterialBuilder(rootLayout) {
            @Override
            protected void clearMaskLayoutShapeTranslate(Path path, RectF layoutRectF) {
                // Shifts the mask path so the layout rectangle's top-left corner becomes the
                // origin. For a rect with left 50 and top 20, every point moves by (-50, -20).
                Matrix transM2 = new Matrix();
                transM2.setTranslate(-layoutRectF.left, -layoutRectF.top);
                path.transform(transM2);
            }

            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }

            @Override
            protected boolean isResetLayoutScale() {
                return true;
            }
        };
        // 是否从本地SD卡加载模板图片
        layoutBuilder.setMaskFileFromSdCard(true);

        PuzzleLoader.loadPuzzle(puzzleRes.getJsonObject(),
                layoutBuilder, CollageQuickApplication.ONLINE_MATERIAL_PATH, puzzleRes.getName());
        layoutBuilder.terminate();
        // The puzzle name is stored only after terminate() has finished the builder.
        rootLayout.getPuzzleExtras().setPuzzleName(puzzleRes.getName());
        rootLayout.getTransform().setRotate(0f).setTranslate(0f, 0f).setScale(1f, 1f);
        for (int i = 0; i < rootLayout.getChildSize(); i++) {
            BaseMaterial material = rootLayout.getChild(i);
            if (material instanceof MySpaceMaterial) {
                ((MySpaceMaterial) material).setOriSpaceStyle(null);
                ((MySpaceMaterial) material).setClipShapeName(null);
            }
        }
        List<BaseMaterial> inputMaterials_used = new ArrayList<>();
        //清空
        for (int i = 0; i < rootLayout.getChildSize(); i++) {
            BaseMaterial materialSpace = rootLayout.getChild(i);
            // The child count is read once and index 0 is deleted that many times, which empties
            // the space regardless of how the size shrinks during the loop.
            for (int j = materialSpace.getChildSize(); j > 0 ; j--) {
                materialSpace.delChild(0);
            }
        }
        //通过自由布局判定是否改了默认布局
        boolean freedomLocation = false;
        int canSetCount = 0;//可以调整空间中VideoMaterial
        for (int i = 0; i < rootLayout.getChildSize(); i++) {
            BaseMaterial baseMaterial = rootLayout.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                //构建布局材料
                SpaceMaterial spaceMaterial = (SpaceMaterial) baseMaterial;
                if (spaceMaterial instanceof MySpaceMaterial) {
                    ((MySpaceMaterial) spaceMaterial).setOriSpaceStyle(null);
                    ((MySpaceMaterial) spaceMaterial).setClipShapeName(null);
                }
                // Once set, freedomLocation stays true for all later spaces. Decorations are
                // therefore cleared only on spaces before the first freedom-located one.
                if (spaceMaterial.getSpaceStyle().isFreedomLocation()) {
                    freedomLocation = true;
                }
                if(!freedomLocation) {
                    spaceMaterial.setDecorate(null);
                }

                ImageExtras imageExtras = spaceMaterial.getImageExtras();
                float rotation = imageExtras.getRotation();
                spaceMaterial.getTransform().setRotate(rotation).setTranslate(0f, 0f).setScale(1f, 1f);
                // The template's image number is 1-based. A value of 0 or less falls back to the
                // space index, and values past the list are clamped to the last input. For
                // example, with 2 inputs and space 3 reporting 0, the index becomes 3, then clamps
                // to 1. An empty input list gives -1 and leaves the space empty.
                int image_number = imageExtras.getImageNumber() - 1;
                if (image_number < 0) {
                    image_number = i;
                }
                if (image_number >= inputMaterials.size()) {
                    image_number = inputMaterials.size() - 1;
                }

                if (image_number >= 0) {
                    BaseMaterial inputMaterial = inputMaterials.get(image_number);
                    // An input already placed in another space is cloned, so each space owns a
                    // separate material instance.
                    if (inputMaterials_used.contains(inputMaterial)) {
                        inputMaterial = inputMaterial.clone();
                    }
                    inputMaterials_used.add(inputMaterial);
                    spaceMaterial.addChild(inputMaterial);
                    spaceMaterial.autoFillSpace();

                    //处理视频站位情况到下2个
                    MediaPart mediaPart_ = inputMaterial.getMediaPart();
                    if (mediaPart_ != null) {
                        MediaData m = mediaPart_.getMediaData();
                        if (m instanceof VideoMediaData) {
                            VideoMediaData v = (VideoMediaData) m;
                            // canSetCount counts placed videos only. The first two are left
                            // unlimited, and the third and later ones are set limited.
                            v.setLimited(canSetCount >= 2 ? true : false);
                            canSetCount++;
                        }
                    }
                }
            }
        }

        //通过自由布局判定是否改了默认布局影响整体Layout
        if (freedomLocation) {
            rootLayout.getTransform().setRotate(0f).setTranslate(0f, 0f).setScale(1f, 1f);
        }
    }

    @Override
    public void iniTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial, int templateNumber, Handler handler, Runnable finishRunnable) {
        // With no project the method returns before running finishRunnable.
        if (projectX == null) {
            return;
        }
        projectX.setMagazineNumber(templateNumber);

        buildLayout(layoutMaterial, projectX.getImageNumber(), templateNumber);

        projectX.getProjectTime().updateProjectTime();
        // The aspect ratio comes from the freshly built layout's shape, and the SHAPE_CHANGE
        // notification follows it.
        projectX.setAspectRatio(layoutMaterial.getShape().getAspectRatio());
        projectX.getRootMaterial().notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);

        //保存原始背景
        if (oriBgRes == null) {
            oriBgRes = projectX.getBgRes();
        }
        //设置模板的背景
        PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
        if (puzzleExtras != null && puzzleExtras.hasBackground()) {
            String bg_lut_name = puzzleExtras.getBackgroundName();
            BgImageManager bgManager = BgImageManager.getInstance(CollageQuickApplication.context);
            BgImageRes bgRes = bgManager.getRes(bg_lut_name);
            if (bgRes != null) {
                // "bg_blur" is blurred from the media file of the first space's first child. When
                // that cannot be found, it falls back to the manager's resource at index 1.
                if (TextUtils.equals(bgRes.getName(), "bg_blur")) {
                    BaseMaterial image = null;
                    Uri img = null;
                    if (layoutMaterial.getChildSize() > 0 &&
                            ((image = layoutMaterial.getChild(0)).getChildSize() > 0)) {
                        MediaPart mediaPart = image.getChild(0).getMediaPart();
                        if (mediaPart != null) {
                            if (mediaPart.getMediaFile() != null) {
                                img = Uri.parse(mediaPart.getMediaFile().getPath());
                            }
                        }
                    }
                    if (img != null) {
                        BlurImageRes blurRes = new BlurImageRes();
                        blurRes.setContext(context);
                        blurRes.setUriPath(img);
                        projectX.setBackground(blurRes, handler);
                    } else {
                        projectX.setBackground(bgManager.getRes(1), handler);
                    }
                } else {
                    projectX.setBackground(bgRes, handler);
                }
            } else {
                // A name unknown to the manager is wrapped as a background resource whose original
                // path is the name itself. Names containing "online_resource" are marked ONLINE
                // and all others ASSERT.
                OnLineBgImageRes onLineBgImageRes = new OnLineBgImageRes() {
                    @Override
                    public String getOriginalPath() {
                        return bg_lut_name;
                    }
                };
                if (bg_lut_name.contains("online_resource")){
                    onLineBgImageRes.setImageType(WBRes.LocationType.ONLINE);
                } else {
                    onLineBgImageRes.setImageType(WBRes.LocationType.ASSERT);
                }
                onLineBgImageRes.setImage(true);
                projectX.setBackground(onLineBgImageRes, handler);
            }
        } else {
            BgImageManager bgManager = BgImageManager.getInstance(CollageQuickApplication.context);
            // Templates without background extras get the "C0" resource.
            projectX.setBackground(bgManager.getRes("C0"), handler);
        }

        projectX.setLayoutTemplate(layoutMaterial.getTemplate().getType());

        //清空边框
        projectX.setSpaceBorderColor(Color.TRANSPARENT);
        projectX.setSpaceBorderTexture(null);
        projectX.setSpaceBorderWidth(100);

        // The change event is tagged "cancel_save_to_draft" before the caller's finish callback
        // runs.
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft"));
        finishRunnable.run();
    }

    @Override
    public int getTemplateCount(MyProjectX projectX) {
        if (overridePuzzleRes != null) {
            // An override always exposes exactly one template.
            return 1;
        }
        return MagazinePuzzleManage.getSingletManager(context).getCount();
    }

    public void destroy(boolean all) {

    }

    public void destroy() {

    }

    @Override
    public void clearTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial, Handler handler) {
        // The saved background is restored only when iniTemplate captured one.
        if (oriBgRes != null) {
            projectX.setBackground(oriBgRes, handler);
        }
        //查找需要清除的素材
        List<PipMaterial> clearMaterials = new ArrayList<>();
        for (int i = 0; i < layoutMaterial.getMaterialSize(); i++) {
            BaseMaterial material = layoutMaterial.getMaterial(i);
            if (material instanceof PipMaterial) {
                clearMaterials.add((PipMaterial) material);
            }
        }
        for (PipMaterial material : clearMaterials) {
            layoutMaterial.delMaterial(material);
        }

        // Clearing the field lets the next iniTemplate capture the background that is current at
        // that time.
        oriBgRes = null;
    }

    public OnLinePuzzleRes getOverridePuzzleRes() {
        return overridePuzzleRes;
    }

    public void setOverridePuzzleRes(OnLinePuzzleRes overridePuzzleRes) {
        this.overridePuzzleRes = overridePuzzleRes;
    }
}
