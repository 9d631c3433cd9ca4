/*
 * Builds a collage layout from one of the stored puzzle templates for the project's image count
 * and fits the project to it. iniTemplate records the index and calls buildLayout, which rebuilds
 * the spaces and fills them from inputMaterials. It then applies padding, aspect ratio and shape
 * size, the template background, and per-space filters and effects, and finally tells the project
 * its materials changed. isIniPadding and collageUse.isIniTemplate make padding and ratio one-time
 * steps that later template switches skip; setIniPadding can re-arm the padding step.
 * clearTemplate applies lace border resource 0 with the current scale type.
 */
package mobi.alriro.collagequick.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.d_2;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

import java.util.ArrayList;
import java.util.List;

import l6.a_2;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.LaceBorderManager;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

import x.h_2;

public class BaseTemplateLoader extends LayoutTemplateLoader{

    private Context context;
    /**
     * False until the first iniTemplate applies padding, round and blur; setIniPadding(false)
     * makes the next call apply them again.
     */
    private boolean isIniPadding;

    public BaseTemplateLoader(Context context){
        this.context = context;
    }

    @Override
    void buildLayout(LayoutMaterial layoutMaterial, int imageNumber,int index) {
        i6.c_2 tempLoader = new i6.c_2();
        LayoutPuzzleManage manage = LayoutPuzzleManage.getSingletManager(context);
        List<PuzzleRes> puzzleResList = manage.getPuzzleRess(imageNumber);
        // An index outside the template list leaves the layout untouched.
        if(index < 0){
            return;
        }
        if(index >= puzzleResList.size()){
            return;
        }
        PuzzleRes res = puzzleResList.get(index);
        LayoutMaterialBuilder scrapBuilder = new LayoutMaterialBuilder(layoutMaterial) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }
        };
        // Parses the template JSON into spaces; terminate is called before the children are read
        // back.
        tempLoader.a(res.getJsonObject(), scrapBuilder);
       scrapBuilder.terminate();
        layoutMaterial.getPuzzleExtras().setTemplateName(res.getName());
        // Inputs already placed in this build. A second use of the same input gets a clone, so no
        // material sits in two spaces. Example: two inputs and three spaces without image order
        // give indices 0, 1 and 2, clamped to 1, so space 2 holds a clone of input 1.
        List<BaseMaterial> tempInputs = new ArrayList<>();
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial mChild = layoutMaterial.getChild(i);
            int size = mChild.getChildSize();
            for (int i1 = size; i1 > 0; i1--) {
                mChild.delChild(0);
            }
        }
        int imageMParts = 0;
        boolean isMask = false;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial material = layoutMaterial.getChild(i);
            if(material instanceof SpaceMaterial){
                SpaceMaterial sp = (SpaceMaterial) material;
                if(sp instanceof MySpaceMaterial){
                    MySpaceMaterial mySpace = (MySpaceMaterial) sp;
                    mySpace.setOriSpaceStyle(null);
                    mySpace.setClipShapeName(null);
                }
                // Any space with a freedom location makes the whole layout's transform get the
                // same o, s and q calls at the end.
                if(sp.getSpaceStyle().isFreedomLocation()) {
                    isMask = true;
                }
                ImageExtras imageExtras = sp.getImageExtras();
                // Every space gets the same o(0), s(0, 0), q(1, 1) calls, whatever an earlier
                // template set.
                sp.getTransform().o(0).s(0,
                        0).q(1,
                        1);
                // getImageOrder() is read as a 1-based image number. A value of 0 or less falls
                // back to the space's own position, and values past the end are clamped to the
                // last input. Example: getImageOrder() of 3 with two inputs gives subIndex 2,
                // clamped to 1. With no inputs subIndex ends at -1 and the space stays empty.
                int subIndex = imageExtras.getImageOrder() -1;
                if(subIndex < 0){
                    subIndex = i;
                }
                if(subIndex >= inputMaterials.size()){
                    subIndex = inputMaterials.size()-1;
                }
                if(subIndex >=0){
                    BaseMaterial imageMaterial = inputMaterials.get(subIndex);
                    if(tempInputs.contains(imageMaterial)){
                        imageMaterial = imageMaterial.clone_2();
                    }
                    tempInputs.add(imageMaterial);
                    sp.addChild(imageMaterial);
                    sp.autoFillSpace();
                    d_2 mediaPart = imageMaterial.getMediaPart();
                    if(mediaPart != null){
                        biz.renvania.ffplayerlibx.medias.base.MediaSourceX filterPart = mediaPart.l();
                        // Among inputs whose media source is a VertexShape, the first two get
                        // R(false) and the rest R(true); other sources don't advance the count.
                        if (filterPart instanceof VertexShape) {
                            ((VertexShape) filterPart).R(imageMParts >= 2);
                            imageMParts++;
                        }
                    }

                }

            }
        }
        if(isMask){
            layoutMaterial.getTransform().o(0).s(0,
                    0).q(1,
                    1);
        }
    }

    @Override
    void clearTemplate(MyProjectX project, MyLayoutMaterial myLayoutMaterial, Handler handler) {
        // Runs only when collageUse is set.
        if (collageUse != null) {
            //还原形状
            project.setLaceBorder(LaceBorderManager.getSingletManager().getRes(0), collageUse.scaleType);
        }
    }

    @Override
    int getTemplateCount(MyProjectX project) {
        if(project == null){
            return 0;
        }
        // Counts the same list buildLayout indexes into; 0 for a null project or a null list.
        LayoutPuzzleManage manage = LayoutPuzzleManage.getSingletManager(context);
        List<PuzzleRes> puzzleResList = manage.getPuzzleRess(project.getImageNumber());
        if(puzzleResList == null){
            return 0;
        }
        return puzzleResList.size();
    }

    @Override
    void iniTemplate(MyProjectX project,MyLayoutMaterial material,int index, Handler handler, Runnable next) {
        if(project == null){
            return;
        }
        project.setTemplateNumber(index);
        buildLayout(material, project.getImageNumber(),index);
        //同步项目时长
        project.getProjectTime()
                .updateProjectTime();
        // Padding, round and blur are applied only on the first call; later calls leave them as
        // they are.
        if (!isIniPadding) {
            isIniPadding = true;
            boolean isFreedomLocation = false;
            for(int i = 0; i < material.getChildSize(); i++){
                BaseMaterial materialChild = material.getChild(i);
                if(materialChild instanceof SpaceMaterial){
                    // A space whose extras' g() is "shape" makes both paddings 0; otherwise the
                    // collageUse paddings are used.
                    if("shape".equals(((SpaceMaterial) materialChild).getImageExtras().g())){
                        isFreedomLocation = true;
                        break;
                    }
                }
            }
            if(!isFreedomLocation){
                material.setLayoutPadding(collageUse.layoutPadding);
                material.setSpacePadding(collageUse.spacePadding);
            }else {
                material.setLayoutPadding(0);
                material.setSpacePadding(0);
            }
            material.setSpaceRound(collageUse.spaceRound);
            material.setSpaceBlurRadius(collageUse.spaceBlurRadius);
        }

        // Runs once per collageUse. Outside single-edit mode the ratio is the chosen scale type's
        // a. In single-edit mode it is the first input's shape c(), or the layout shape's c() when
        // there is no usable input, and it is stored into SCALE_BY_ORIGINAL.
        if(!collageUse.isIniTemplate){
            collageUse.isIniTemplate = true;
            float ratio = material.getShape()
                    .c();
            boolean isKeepUserRatio = false;
            if (!collageUse.isSingleEditMode) {
                ratio = collageUse.scaleType.a;
                isKeepUserRatio = true;
            } else {
                if (inputMaterials.size() >= 1) {
                    BaseMaterial mediaMaterial = inputMaterials.get(0);
                    if (mediaMaterial != null) {
                        ratio = mediaMaterial.getShape()
                                .c();
                    }
                }
                collageUse.scaleType = a_2.SCALE_BY_ORIGINAL;
                collageUse.scaleType.a = ratio;
            }

            //设置工程及其根素材宽高
            project.setAspectRatio(ratio);
            project.getRootMaterial()
                    .notifyUpdateMaterial(biz.renvania.ffplayerlibx.materials.base.c_2.SHAPE_CHANGE);
            // One of these flags is set by either branch above, so the layout shape is always
            // resized with its longer side at 2000. Example: ratio 1.5 gives 2000 × 1333.3, ratio
            // 0.5 gives 1000 × 2000 and ratio 1 gives 2000 × 2000.
            if (collageUse.isSingleEditMode || isKeepUserRatio) {
                float baseSize = 2000;
                float baseWidth;
                float baseHeight;
                if (ratio > 1) {
                    baseWidth = baseSize;
                    baseHeight = baseWidth / ratio;
                } else {
                    baseHeight = baseSize;
                    baseWidth = baseHeight * ratio;
                }
                biz.renvania.ffplayerlibx.graphics.utils.VertexShape mShape = material.getShape();
                mShape.p(baseWidth, baseHeight);
                material.setShape(mShape);
            }
        }

        //初始添加背景

        BgImageManager bgImageManager =
                BgImageManager.getInstance(CollageQuickApplication.context);
        // The template's background is applied only while MyProjectX.isSetBg is false. "bg_blur"
        // maps to mBgPosition 2; any other name maps to 1 and is kept as the colour name. Without
        // puzzle extras, or when isImageBackground() is false, resource 1 is used.
        if (!MyProjectX.isSetBg) {
            PuzzleExtras puzzleExtras = material.getPuzzleExtras();
            if (puzzleExtras != null && puzzleExtras.isImageBackground()) {
                String imageName = puzzleExtras.getImageBgName();
                BgImageRes res = bgImageManager.getRes(imageName);
                if (TextUtils.equals(res.getName(), "bg_blur")) {
                    project.setBackground(res, handler);
                    collageUse.mBgPosition = 2;
                } else {
                    project.setBackground(res, handler);
                    collageUse.mBgPosition = 1;
                    collageUse.mBgColorName = imageName;
                }
            } else {
                project.setBackground(bgImageManager.getRes(1), handler);
            }
        }
        //初始化滤镜效果
        for(int i = 0;i < material.getChildSize();i++){
            // Each child gets the project's selected filter and effect unless it is a
            // MySpaceMaterial, whose own types take over; non-space children are passed to the
            // setters too.
            BaseMaterial subMaterial = material.getChild(i);
            GPUFilterType filterType = project.getFilterSelectedType();
            GPUFilterType effectType = project.getEffectSelectedType();
            if(subMaterial instanceof MySpaceMaterial){
                filterType = ((MySpaceMaterial) subMaterial).getFilterType();
                effectType = ((MySpaceMaterial) subMaterial).getEffectType();
            }

            setSpaceFilter(subMaterial, filterType );
            setSpaceEffect(subMaterial, effectType );
        }
        // The template type is recorded and MATERIAL_CHANGE sent last, after layout, background
        // and filters are in place.
        project.setLayoutTemplate(material.getTemplate().getType());
        project.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
    }

    public void setIniPadding(boolean iniPadding) {
        isIniPadding = iniPadding;
    }

    @Override
    void destroy() {

    }
}
