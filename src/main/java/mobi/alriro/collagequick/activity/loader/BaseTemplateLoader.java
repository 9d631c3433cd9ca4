/*
 * Builds a collage layout from a puzzle template picked by image count and template index, fills
 * its spaces with the input materials, then sets padding, canvas ratio, background and per-space
 * filters. iniTemplate records the template on the project and calls buildLayout. It then runs
 * one-time setup guarded by isIniPadding and collageUse.isIniTemplate, so later template switches
 * keep the padding and canvas size already chosen. It ends by sending a material-change event
 * tagged "cancel_save_to_draft" and running the optional done callback. getTemplateCount reports
 * how many templates exist for the project's image count.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import media.TextureMediaPart;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.create.LayoutFactory;

import video.VideoMediaData;

import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.LaceBorderManager;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

import mobi.alriro.lib.collage.utils.ScaleConfig;

/**
 * 基础拼图加载
 */
public class BaseTemplateLoader extends LayoutTemplateLoader {
    /**
     * Used to reach the puzzle resource manager in buildLayout and getTemplateCount.
     */
    private Context context;

    public BaseTemplateLoader(Context context) {
        this.context = context;
    }

    /**
     * While false, the next iniTemplate call applies padding, corner rounding and blur from
     * collageUse and then sets this to true. Further calls skip that step until
     * setIniPadding(false) is called.
     */
    private boolean isIniPadding;

    public void setIniPadding(boolean iniPadding) {
        isIniPadding = iniPadding;
    }

    @Override
    public void buildLayout(LayoutMaterial layoutMaterial, int imageNum, int templateIndex) {
        LayoutFactory layoutFactory = new LayoutFactory();
        // Templates are grouped by image count. An index outside this list returns early and
        // leaves layoutMaterial unchanged.
        List<PuzzleRes> puzzleResList= LayoutPuzzleManage.getSingletManager(context).getPuzzleRess(imageNum);
        if(templateIndex<0||templateIndex>=puzzleResList.size()){
            return;
        }
        PuzzleRes puzzleRes= puzzleResList.get(templateIndex);
        // The anonymous subclass makes the factory create MySpaceMaterial spaces. The instanceof
        // checks later in this class and in iniTemplate depend on that.
        LayoutMaterialBuilder builder = new LayoutMaterialBuilder(layoutMaterial) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }
        };
        layoutFactory.buildLayouts(puzzleRes.getJsonObject(), builder);
        builder.terminate();

        layoutMaterial.getPuzzleExtras().setPuzzleName(puzzleRes.getName());

        // Holds the materials already placed, so that a source wanted by a second space is cloned
        // instead of moved.
        List<BaseMaterial> materials = new ArrayList<>();

        // Empties every space before filling it. The child count is read once and index 0 is
        // deleted that many times, because each delete shrinks the list.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial material = layoutMaterial.getChild(i);
            int deleteCount = material.getChildSize();
            while (deleteCount > 0) {
                material.delChild(0);
                deleteCount--;
            }
        }
        //包含有自由的元素
        boolean isFreedomLocation = false;
        // Counts the videos placed so far. The first two are left unlimited and every later one is
        // marked limited.
        int videoCount = 0;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial material = layoutMaterial.getChild(i);
            if (material instanceof SpaceMaterial) {
                SpaceMaterial spaceMaterial = (SpaceMaterial) material;
                // Clears the original space style and clip shape name on each MySpaceMaterial
                // space, so the space starts with neither set.
                if(spaceMaterial instanceof MySpaceMaterial){
                    ((MySpaceMaterial)spaceMaterial).setOriSpaceStyle(null);
                    ((MySpaceMaterial)spaceMaterial).setClipShapeName(null);
                }
                if (spaceMaterial.getSpaceStyle().isFreedomLocation()) {
                    isFreedomLocation = true;
                }
                ImageExtras imageExtras = spaceMaterial.getImageExtras();
                // Each space starts with no rotation, no translation and a scale of 1.
                spaceMaterial.getTransform().setRotation(0).setTranslation(0, 0).setScale(1, 1);
                // Template image indices are 1-based. A value of 0 or less falls back to the space
                // position i, and a value past the inputs is clamped to the last input. For
                // example, with 3 inputs an index of 5 becomes 4 and then 2. With no inputs the
                // index becomes -1 and the space is left empty.
                int imageIndex = imageExtras.getImageIndex() - 1;
                if (imageIndex < 0) {
                    imageIndex = i;
                }
                if (imageIndex >= inputMaterials.size()) {
                    imageIndex = inputMaterials.size() - 1;
                }
                if(imageIndex<0){
                    continue;
                }
                BaseMaterial imageMaterial = inputMaterials.get(imageIndex);
                // If two spaces map to the same input, the second space gets a clone, so the same
                // object is never added to two spaces.
                if (materials.contains(imageMaterial)) {
                    imageMaterial = imageMaterial.clone();
                }
                materials.add(imageMaterial);

                // Detaches the material from its current parent before adding it to this space.
                if (imageMaterial.getParent() != null) {
                    imageMaterial.getParent().delChild(imageMaterial);
                }
                spaceMaterial.addChild(imageMaterial);
                spaceMaterial.autoFillSpace();
                MediaPart mediaPart = imageMaterial.getMediaPart();
                if (mediaPart != null) {
                    MediaData mediaData = mediaPart.getMediaData();
                    if (mediaData instanceof VideoMediaData) {
                        ((VideoMediaData) mediaData).setLimited(videoCount >= 2);
                        videoCount++;
                    }
                }
            }
        }

        // The whole layout's transform is reset only when at least one space has a
        // freedom-location style.
        if (isFreedomLocation) {
            layoutMaterial.getTransform().setRotation(0).setTranslation(0, 0).setScale(1, 1);
        }
    }


    @Override
    public void destroy(boolean isRelease) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public int getTemplateCount(MyProjectX project) {
        // Returns 0 for a null project, or when the manager returns no list for the project's
        // image count.
        if (project == null)
            return 0;
        List<PuzzleRes> puzzleResList= LayoutPuzzleManage.getSingletManager(context).getPuzzleRess(project.getImageNumber());
        if(puzzleResList==null){
            return 0;
        }else {
            return puzzleResList.size();
        }
    }

    @Override
    public void iniTemplate(MyProjectX project, MyLayoutMaterial layoutMaterial, int templateNumber, Handler handler, Runnable doneRunnable) {
        if(project==null) {
            return;
        }

        project.setTemplateNumber(templateNumber);
        // -1 is the magazine number that DraftLoader treats as "no magazine template to download".
        project.setMagazineNumber(-1);
        buildLayout(layoutMaterial, project.getImageNumber(), templateNumber);

        project.getProjectTime().updateProjectTime();

        if (!isIniPadding) {
            isIniPadding = true;
            // If any space has the path type "shape", both paddings are forced to 0. Otherwise the
            // paddings come from collageUse. Rounding and blur come from collageUse in both cases.
            boolean isShape=false;
            for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
                BaseMaterial m=layoutMaterial.getChild(i);
                if(m instanceof  SpaceMaterial) {
                    SpaceMaterial sm = (SpaceMaterial) m;
                    ImageExtras imageExtras = sm.getImageExtras();
                    if ("shape".equals(imageExtras.getPathType())) {
                        isShape=true;
                        break;
                    }

                }
            }
            if(isShape){
                layoutMaterial.setLayoutPadding(0.0f);
                layoutMaterial.setSpacePadding(0.0f);
            }else {
                layoutMaterial.setLayoutPadding(collageUse.layoutPadding);
                layoutMaterial.setSpacePadding(collageUse.spacePadding);
            }
            layoutMaterial.setSpaceRound(collageUse.spaceRound);
            layoutMaterial.setSpaceBlurRadius(collageUse.spaceBlurRadius);
        }

        if (!collageUse.isIniTemplate) {
            // Sets the canvas ratio once per collageUse. In single edit mode the ratio is taken
            // from the first input's shape and inverted when its original media has a non-zero
            // rotation, so 0.75 becomes about 1.333. Otherwise the ratio is taken from
            // collageUse.scaleType.scale.
            float ratio = layoutMaterial.getShape().getRatio();
            boolean hasSetRatio = false;
            collageUse.isIniTemplate = true;
            if (collageUse.isSingleEditMode) {//单张带入画布大小等于素材的编辑画布大小
                if (!inputMaterials.isEmpty()) {
                    BaseMaterial material=inputMaterials.get(0);
                    if(material!=null) {
                        ratio = material.getShape().getRatio();
                        MediaPart  mediaPart=material.getMediaPart();
                        if(mediaPart!=null){
                            mediaPart=mediaPart.getOriginal();
                        }
                        if(mediaPart instanceof TextureMediaPart) {
                            TextureMediaPart texturePart=(TextureMediaPart)mediaPart;
                            // A non-zero rotation on the original source media inverts the ratio.
                            if(texturePart.getMediaData().getRotation()!=0) {
                                ratio = 1 / ratio;
                            }
                        }
                    }
                }
                // Writes the computed ratio into the SCALE_BY_ORIGINAL config and makes that
                // config collageUse.scaleType.
                ScaleConfig scaleConfig = ScaleConfig.SCALE_BY_ORIGINAL;
                scaleConfig.scale = ratio;
                collageUse.scaleType = scaleConfig;
            } else {
                ratio = collageUse.scaleType.scale;
                hasSetRatio = true;
            }
            project.setAspectRatio(ratio);
            MaterialGroup materialGroup = project.getRootMaterial();
            // Tells the root material that the shape changed after the aspect ratio is set.
            materialGroup.notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);
            if (collageUse.isSingleEditMode || hasSetRatio) {
                // The longer side is fixed at 2000. A ratio of 1.5 gives 2000 by about 1333, a
                // ratio of 0.5 gives 1000 by 2000, and a ratio of 1 gives 2000 by 2000.
                float mainWidth = 2000;
                float mainHeight = 2000;
                if (ratio > 1) {
                    mainHeight = mainWidth / ratio;
                } else {
                    mainWidth = mainHeight * ratio;
                }
                VertexShape shape = layoutMaterial.getShape();
                shape.setSize(mainWidth, mainHeight);
                layoutMaterial.setShape(shape);
                if (collageUse.isSingleEditMode && layoutMaterial.getChildSize() > 0) {
                    layoutMaterial.getChild(0).getTransform().setScale(1.01f, 1.01f);
                }
            }
        }
        BgImageManager bgImageManager = BgImageManager.getInstance(CollageQuickApplication.context);

        // Sets a background only when the project has none yet. A template background named
        // "bg_blur" records position 2. Any other template background records position 1 and its
        // name as the color name. Without a template background, resource index 1 is used.
        if (!project.isSetBg()) {
            PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
            if (puzzleExtras != null && puzzleExtras.hasBackground()) {
                String bgName=puzzleExtras.getBackgroundName();
                BgImageRes  res=  bgImageManager.getRes(bgName);
                if (TextUtils.equals(res.getName(), "bg_blur")) {
                    project.setBackground(res, handler);
                    collageUse.mBgPosition = 2;
                } else {
                    project.setBackground(res, handler);
                    collageUse.mBgPosition = 1;
                    collageUse.mBgColorName=bgName;
                }
            } else {
                project.setBackground(bgImageManager.getRes(1), handler);
            }
        }

        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial material = layoutMaterial.getChild(i);
            // Each space defaults to the project's selected filter and effect. A MySpaceMaterial
            // space uses its own filter and effect instead.
            GPUFilterType spaceFilterType = project.getFilterSelectedType();
            GPUFilterType spaceEffectType = project.getEffectSelectedType();
            if(material instanceof MySpaceMaterial){
                MySpaceMaterial spaceMaterial=(MySpaceMaterial)material;
                spaceFilterType=spaceMaterial.getFilterType();
                spaceEffectType=spaceMaterial.getEffectType();
            }
            setSpaceFilter(material, spaceFilterType);
            setSpaceEffect(material, spaceEffectType);
        }
        project.setLayoutTemplate(layoutMaterial.getTemplate().getType());

        project.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft"));

        // The callback is optional and runs at the very end, on the calling thread.
        if(doneRunnable!=null){
            doneRunnable.run();
        }
    }

    @Override
    public void clearTemplate(MyProjectX mProjectX, MyLayoutMaterial layoutMaterial, Handler handler) {
        // Resets the lace border to resource 0 using the current scale type. Nothing happens when
        // collageUse is null.
        if(collageUse!=null) {
            mProjectX.setLaceBorder(LaceBorderManager.getSingletManager().getRes(0), collageUse.scaleType);
        }
    }

}
