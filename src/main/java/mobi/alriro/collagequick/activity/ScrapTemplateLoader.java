/*
 * Builds scrap-style collage layouts for the project's current image count and applies them.
 * iniTemplate records the template number and calls buildLayout, which feeds the chosen puzzle
 * JSON and the input media to a DefaultScrapBuilder; it then picks a background unless one was
 * already set and reapplies each space's filter and effect. Space borders are reset only when no
 * space is free-positioned. clearTemplate only resets the lace border, using the scale type held
 * in collageUse.
 */
package mobi.alriro.collagequick.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.lib.collage.PuzzleExtras;

import i6.c_2;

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

public class ScrapTemplateLoader extends LayoutTemplateLoader {

    private Context context;

    public ScrapTemplateLoader(Context context) {
        this.context = context;
    }

    @Override
    int getTemplateCount(MyProjectX project) {
        // Counts only templates made for the project's image count; buildLayout indexes the same
        // list with the same position.
        return ScrapPuzzleManage.getSingletManager(context).getPuzzleRess(project.getImageNumber()).size();
    }

    @Override
    void iniTemplate(MyProjectX project, MyLayoutMaterial layoutMaterial, int pos, Handler handler, Runnable runnable) {
        if (project == null) return;

        project.setTemplateNumber(pos);
        buildLayout(layoutMaterial, project.getImageNumber(), pos);

        project.getProjectTime().updateProjectTime();


        //背景资源
        BgImageManager bgImageManager = BgImageManager.getInstance(CollageQuickApplication.context);
        // A background already chosen, flagged by MyProjectX.isSetBg, is kept; otherwise the
        // template's background is applied and collageUse records its kind: 2 for blur, or 1 with
        // the name for other images. A template without an image background gets the manager's
        // resource at index 1.
        if (!MyProjectX.isSetBg) {
            final PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
            if (puzzleExtras != null && puzzleExtras.isImageBackground()) {
                //有设置背景
                //先找是不是离线的资源
                String bgName = puzzleExtras.getImageBgName();
                BgImageRes bgImageRes = bgImageManager.getRes(bgName);
                if (TextUtils.equals(bgImageRes.getName(), "bg_blur")) {
                    project.setBackground(bgImageRes, handler);
                    collageUse.mBgPosition = 2;
                } else {
                    project.setBackground(bgImageRes, handler);
                    collageUse.mBgPosition = 1;
                    collageUse.mBgColorName = bgName;
                }
            } else {
                project.setBackground(bgImageManager.getRes(1), handler);
            }
        }


        boolean hasFree = false;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial spaceMat = layoutMaterial.getChild(i);
            //假设子项是一个空间容器
            //获取上次操作结果
            GPUFilterType filterType = project.getFilterSelectedType();
            GPUFilterType effectSelectedType = project.getEffectSelectedType();
            if (spaceMat instanceof MySpaceMaterial) {
                MySpaceMaterial sm = (MySpaceMaterial) spaceMat;
                filterType = sm.getFilterType();
                effectSelectedType = sm.getEffectType();
                if (sm.getSpaceStyle() != null && sm.getSpaceStyle().isFreedomLocation()) {
                    hasFree = true;
                }
            }
            //设置滤镜效果
            setSpaceFilter(spaceMat, filterType);
            setSpaceEffect(spaceMat, effectSelectedType);
        }

        // Borders go to color 0, no texture and width 100 only when no space is free-positioned; a
        // layout with a free space keeps the current border settings.
        if (!hasFree) {
            project.setSpaceBorderColor(0);
            project.setSpaceBorderTexture(null);
            project.setSpaceBorderWidth(100);
        }

        project.setLayoutTemplate(layoutMaterial.getTemplate().getType());
        project.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
    }

    @Override
    void clearTemplate(MyProjectX project, MyLayoutMaterial layoutMaterial, Handler handler) {
        // Resets to the lace border at index 0 with the current scale type; collageUse must
        // already be set.
        project.setLaceBorder(LaceBorderManager.getSingletManager().getRes(0), collageUse.scaleType);
    }

    @Override
    void buildLayout(LayoutMaterial layout, int freeNumber, int position) {
        c_2 puzzleJsonLoader = new c_2();

        // freeNumber selects the template list for that image count and position indexes into it,
        // matching getTemplateCount.
        PuzzleRes puzzleRes = (PuzzleRes) ScrapPuzzleManage.getSingletManager(context).getPuzzleRess(freeNumber).get(position);

        layout.setSpaceBlurRadius(0);
        layout.setLayoutPadding(0);
        layout.setSpacePadding(0);

        // The builder creates spaces as MySpaceMaterial and is given the input media, so media are
        // placed by the builder rather than assigned here as in the magazine loader; terminate
        // must run before the spaces are read.
        DefaultScrapBuilder layoutMaterialBuilder = new DefaultScrapBuilder(layout, inputMaterials) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }
        };
        puzzleJsonLoader.a(puzzleRes.getJsonObject(), layoutMaterialBuilder);
        //布局装配完成
        layoutMaterialBuilder.terminate();
        layout.getPuzzleExtras().setTemplateName(puzzleRes.getName());
        layout.getTransform().o(0).s(0, 0).q(1, 1);

        // Style origin and clip shape names are cleared on each custom space once building is
        // done.
        for (int i = 0; i < layout.getChildSize(); i++) {
            BaseMaterial spaceMat = layout.getChild(i);
            if (spaceMat instanceof MySpaceMaterial) {
                MySpaceMaterial msm = ((MySpaceMaterial) spaceMat);
                msm.setOriSpaceStyle(null);
                msm.setClipShapeName(null);
            }
        }
    }

    @Override
    void destroy() {}
}
