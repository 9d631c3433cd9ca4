/*
 * Applies a scrapbook-style template to a collage project. The template list comes from
 * ScrapPuzzleManage for the project's image number. buildLayout feeds the chosen template's JSON
 * through LayoutFactory into a DefaultScrapBuilder, which creates MySpaceMaterial spaces over the
 * input materials. iniTemplate stores the choice, builds the layout, picks a background, reapplies
 * filters and effects to each child, resets space borders when no space is freely placed, then
 * notifies listeners and runs the optional callback. clearTemplate only puts back lace border
 * resource 0.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.lib.collage.PuzzleExtras;

import java.util.List;

import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.LaceBorderManager;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.resource.ScrapPuzzleManage;
import mobi.alriro.collagequick.scrap.DefaultScrapBuilder;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

import mobi.alriro.lib.collage.create.LayoutFactory;

public class ScrapTemplateLoader extends LayoutTemplateLoader {

    private Context context;

    public ScrapTemplateLoader(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getTemplateCount(MyProjectX project) {
        // The count is the size of the template list for the project's current image number, so it
        // changes whenever the image number changes.
        return ScrapPuzzleManage.getSingletManager(context).getPuzzleRess(project.getImageNumber()).size();
    }


    @Override
    public void iniTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial,
                            int templateNumber, Handler handler, Runnable sort) {
        if (projectX == null) {
            return;
        }
        projectX.setTemplateNumber(templateNumber);
        projectX.setMagazineNumber(-1);
        // The layout must be built before the background and filter steps, because they read the
        // new puzzle extras and the new children.
        buildLayout(layoutMaterial, projectX.getImageNumber(), templateNumber);
        projectX.getProjectTime().updateProjectTime();

        BgImageManager bgIm = BgImageManager.getInstance(CollageQuickApplication.context);
        // A background the user picked is kept; otherwise the template's named background is used,
        // or resource 1 when the template names none.
        if (!projectX.isSetBg()) {
            PuzzleExtras extras = layoutMaterial.getPuzzleExtras();
            if (extras != null && extras.hasBgName()) {
                String colorName = extras.getBgName();
                BgImageRes bgImageRes = bgIm.getRes(colorName);
                // The blur background records position 2; any other named background records
                // position 1 and its name in collageUse.
                if (TextUtils.equals(bgImageRes.getName(), "bg_blur")) {
                    projectX.setBackground(bgImageRes, handler);
                    collageUse.mBgPosition = 2;
                } else {
                    projectX.setBackground(bgImageRes, handler);
                    collageUse.mBgPosition = 1;
                    collageUse.mBgColorName = colorName;
                }
            } else {
                projectX.setBackground(bgIm.getRes(1), handler);
            }
        }

        //保存当前使用的滤镜
        boolean hasFreeEle = false;
        // A MySpaceMaterial keeps its own filter and effect types; any other child gets the
        // project's selected ones.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial material = layoutMaterial.getChild(i);
            GPUFilterType filterType = projectX.getFilterSelectedType();
            GPUFilterType effectType = projectX.getEffectSelectedType();
            if (material instanceof MySpaceMaterial) {
                filterType = ((MySpaceMaterial) material).getFilterType();
                effectType = ((MySpaceMaterial) material).getEffectType();
                if ((((MySpaceMaterial) material).getSpaceStyle() != null) && ((MySpaceMaterial) material).getSpaceStyle().isFreedomLocation()) {
                    hasFreeEle = true;
                }
            }
            setSpaceFilter(material, filterType);
            setSpaceEffect(material, effectType);
        }
        // With no freely placed space, borders are reset to color 0, no texture and width 100.
        if (!hasFreeEle) {
            projectX.setSpaceBorderColor(0);
            projectX.setSpaceBorderTexture(null);
            projectX.setSpaceBorderWidth(100f);

        }
        projectX.setLayoutTemplate(layoutMaterial.getTemplate().getType());
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag
                ("cancel_save_to_draft"));
        if (sort != null) {

            sort.run();
        }
    }

    @Override
    public void clearTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial, Handler handler) {
        projectX.setLaceBorder(LaceBorderManager.getSingletManager().getRes(0), this.collageUse.scaleType);
    }

    @Override
    public void buildLayout(LayoutMaterial layoutMaterial, int imageCount, int templateNumber) {
        LayoutFactory jsonParser = new LayoutFactory();

        ScrapPuzzleManage puzzleManage = ScrapPuzzleManage.getSingletManager(context);
        //资源
        List<?> puzzleRess = puzzleManage.getPuzzleRess(imageCount);
        // templateNumber must be a valid index into the list for imageCount, or get throws
        // IndexOutOfBoundsException.
        PuzzleRes puzzleRes = (PuzzleRes) puzzleRess.get(templateNumber);

        // Blur and both paddings are zeroed before building, so the template's spaces start with
        // no spacing.
        layoutMaterial.setSpaceBlurRadius(0);
        layoutMaterial.setLayoutPadding(0);
        layoutMaterial.setSpacePadding(0);
        // Overriding createSpaceMaterial makes every built space a MySpaceMaterial, which the
        // instanceof loops below and in iniTemplate rely on.
        DefaultScrapBuilder builder = new DefaultScrapBuilder(layoutMaterial, inputMaterials) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }
        };

        jsonParser.buildLayouts(puzzleRes.getJsonObject(), builder);
        // terminate is called only after buildLayouts has fed the whole JSON to the builder.
        builder.terminate();
        PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
        puzzleExtras.setName(puzzleRes.getName());

        // The layout's transform goes back to identity so a previous template's rotation, offset
        // or scale does not carry over.
        layoutMaterial.getTransform().setRotation(0).setTranslation(0, 0).setScale(1, 1);
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof MySpaceMaterial) {
                ((MySpaceMaterial) baseMaterial).setOriSpaceStyle(null);
                ((MySpaceMaterial) baseMaterial).setClipShapeName(null);
            }
        }
    }

    @Override
    public void destroy(boolean releaseAll) {

    }
}
