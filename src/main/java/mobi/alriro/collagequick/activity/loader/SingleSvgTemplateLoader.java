/*
 * Abstract loader for a single template described by an SVG file path. It offers one template when
 * a path is set and none otherwise. buildLayout turns the path, name and background name into a
 * SingleSvgMakerPuzzleRes, loads its JSON and builds it with the builder a subclass supplies. It
 * then empties each space and fills it with the input material chosen by the space's image index.
 * iniTemplate takes the project's aspect ratio from the built shape and remembers the project's
 * first background, which clearTemplate restores before removing PipMaterials and forgetting it.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.SingleSvgMakerPuzzleRes;
import mobi.alriro.collagequick.scrap.DefaultScrapBuilder;

import app.material.PipMaterial;

import mobi.alriro.lib.collage.create.LayoutBuilder;
import mobi.alriro.lib.collage.create.LayoutFactory;

import video.VideoMediaData;

/**
 * 使用SVG SRC资源的模板
 */
public abstract class SingleSvgTemplateLoader extends LayoutTemplateLoader {

    private final Context context;
    /**
     * Default background name; setBgName ignores empty values, so this stays in force until a
     * non-empty one is given.
     */
    private String bgName = "C0";
    private String svgPath;
    private BgImageRes oriBgRes;
    private String templateName;

    public SingleSvgTemplateLoader(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getTemplateCount(MyProjectX project) {
        if (!TextUtils.isEmpty(svgPath)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void iniTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial,
                            int templateNumber, Handler handler, Runnable sort) {
        if (projectX == null) {
            return;
        }
        // templateNumber is forwarded, but createPuzzleRes uses only the image count.
        buildLayout(layoutMaterial, projectX.getImageNumber(), templateNumber);
        // Without a shape the method stops before touching the aspect ratio, events or the
        // callback.
        if (layoutMaterial.getShape() == null) {
            return;
        }
        projectX.getProjectTime().updateProjectTime();
        projectX.setAspectRatio(layoutMaterial.getShape().getAspectRatio());
        projectX.getRootMaterial().notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);

        // Captured only while unset, so repeated iniTemplate calls keep the first background until
        // clearTemplate clears it.
        if (oriBgRes == null) {
            oriBgRes = projectX.getBgRes();
        }

        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag
                ("cancel_save_to_draft"));
        if (sort != null) {
            sort.run();
        }
    }

    @Override
    public void clearTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial, Handler handler) {
        //还原背景
        if (oriBgRes != null) {
            projectX.setBackground(oriBgRes, handler);
        }
        //清空Pip相框
        List<PipMaterial> pmList = new ArrayList<>();
        for (int i = 0; i < layoutMaterial.getMaterialSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getMaterial(i);
            if (baseMaterial instanceof PipMaterial) {
                pmList.add((PipMaterial) baseMaterial);
            }
        }
        for (PipMaterial pipMaterial : pmList) {
            layoutMaterial.delMaterial(pipMaterial);
        }

        // Reset so the next iniTemplate captures whatever background the project then has.
        oriBgRes = null;
    }

    @Override
    public void buildLayout(LayoutMaterial layoutMaterial, int imageCount, int templateNumber) {
        LayoutFactory jsonParser = new LayoutFactory();
        //资源
        SingleSvgMakerPuzzleRes puzzleRes = createPuzzleRes(imageCount);
        if (puzzleRes == null) {
            return;
        }
        puzzleRes.loadDataFromSdcardFile();
        // If the file does not load into JSON, the layout is left unchanged.
        if (puzzleRes.getJsonObject() == null) {
            return;
        }

        layoutMaterial.setSpaceBlurRadius(0);
        layoutMaterial.setLayoutPadding(0);
        layoutMaterial.setSpacePadding(0);
        LayoutBuilder builder = getLayoutBuilder();

        jsonParser.buildLayouts(puzzleRes.getJsonObject(), builder,
                CollageQuickApplication.ONLINE_MATERIAL_PATH, puzzleRes.getName());
        // terminate is called on whichever of the two builder types the subclass returned.
        if (builder instanceof LayoutMaterialBuilder) {
            ((LayoutMaterialBuilder) builder).terminate();
        }
        if (builder instanceof DefaultScrapBuilder) {
            ((DefaultScrapBuilder) builder).terminate();
        }

        PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
        puzzleExtras.setName(puzzleRes.getName());

        layoutMaterial.getTransform().setRotation(0).setTranslation(0, 0).setScale(1, 1);
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof MySpaceMaterial) {
                ((MySpaceMaterial) baseMaterial).setOriSpaceStyle(null);
                ((MySpaceMaterial) baseMaterial).setClipShapeName(null);
            }
        }
        List<BaseMaterial> newMds = new ArrayList<>();
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            //清空每个空间的子素材
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            // Deleting index 0 as many times as the space had children empties it.
            for (int k = baseMaterial.getChildSize(); k > 0; k--) {
                baseMaterial.delChild(0);
            }
        }

        boolean hasFreeEle = false;
        int videoSize = 0;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                if (baseMaterial instanceof MySpaceMaterial) {
                    ((MySpaceMaterial) baseMaterial).setOriSpaceStyle(null);
                    ((MySpaceMaterial) baseMaterial).setClipShapeName(null);
                }
                // The flag is never reset, so decorations are cleared only on spaces before the
                // first freely placed one; that space and every later one keep theirs.
                if (((SpaceMaterial) baseMaterial).getSpaceStyle().isFreedomLocation()) {
                    hasFreeEle = true;
                }
                if (!hasFreeEle) {
                    ((SpaceMaterial) baseMaterial).setDecorate(null);//清空 svg 标签
                }
                ImageExtras imageExtras = ((SpaceMaterial) baseMaterial).getImageExtras();
                float rotation = imageExtras.getRotation();
                baseMaterial.getTransform().setRotation(rotation).setTranslation(0, 0).setScale(1, 1);

                // The image index is one-based. Zero or less falls back to the space's position,
                // and an index past the inputs is clamped to the last one: index 3 with two inputs
                // gives 2, then 1.
                int materialIndex = imageExtras.getImageIndex() - 1;
                if (materialIndex < 0) {
                    materialIndex = i;
                }
                if (inputMaterials != null && !inputMaterials.isEmpty()) {
                    if (materialIndex >= inputMaterials.size()) {
                        materialIndex = inputMaterials.size() - 1;
                    }
                    BaseMaterial mat;
                    // An input already placed in an earlier space is cloned, so one instance is
                    // never the child of two spaces.
                    if (newMds.contains(inputMaterials.get(materialIndex))) {
                        mat = inputMaterials.get(materialIndex).clone();
                    } else {
                        mat = inputMaterials.get(materialIndex);
                    }
                    newMds.add(mat);
                    ((SpaceMaterial) baseMaterial).addChild(mat);
                    ((SpaceMaterial) baseMaterial).autoFillSpace();
                    MediaPart mediaPart = mat.getMediaPart();
                    if (mediaPart != null) {
                        MediaData md = mediaPart.getMediaData();
                        if (md instanceof VideoMediaData) {
                            // 前两个视频不受限制
                            ((VideoMediaData) md).setLimited(videoSize++ < 2 ? false : true);
                        }
                    }

                }

            }
        }
        // A freely placed space resets the layout's transform to identity again after the spaces
        // are filled.
        if (hasFreeEle) {
            layoutMaterial.getTransform().setRotation(0).setTranslation(0, 0).setScale(1, 1);
        }
    }


    /**
     * Returns null without an SVG path. The name is the template name if set, otherwise the file
     * name without its extension.
     */
    public SingleSvgMakerPuzzleRes createPuzzleRes(int imageNum) {
        if (TextUtils.isEmpty(svgPath)) {
            return null;
        }
        SingleSvgMakerPuzzleRes puzzleRes = new SingleSvgMakerPuzzleRes();
        puzzleRes.setContext(context);
        String name;
        if (TextUtils.isEmpty(templateName)) {
            name = getNameFromPath(svgPath);
        } else {
            name = templateName;
        }

        puzzleRes.setName(name);
        puzzleRes.setBgName(bgName);
        puzzleRes.setSvgPath(svgPath);
        puzzleRes.setImageNumber(imageNum);
        return puzzleRes;
    }

    /**
     * 创建 LayoutBuilder
     */
    public abstract LayoutBuilder getLayoutBuilder();

    public String getSvgPath() {
        return svgPath;
    }

    /**
     * The name is derived only when none is set yet, so a name set earlier, or derived from an
     * earlier path, wins over the new path.
     */
    public void setSvgPath(String svgPath) {
        this.svgPath = svgPath;

        if (TextUtils.isEmpty(templateName) && !TextUtils.isEmpty(svgPath)) {
            templateName = getNameFromPath(svgPath);
        }
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setBgName(String bgName) {
        if (!TextUtils.isEmpty(bgName)) {
            this.bgName = bgName;
        }
    }

    /**
     * Removes the text after the last dot: "/a/heart.svg" gives "heart". A dot at index 0 keeps
     * the whole name, so ".svg" stays ".svg".
     */
    private String getNameFromPath(String svgPath) {
        File file = new File(svgPath);
        String name = file.getName();
        int lastIndex = name.lastIndexOf('.');
        return lastIndex > 0 ? name.substring(0, lastIndex) : name;
    }

    @Override
    public void destroy(boolean releaseAll) {

    }
}
