/*
 * Builds magazine-style collage layouts from puzzle JSON resources and applies them to a project.
 * iniTemplate calls buildLayout to turn the chosen resource into spaces filled with the input
 * media, then takes the aspect ratio from the layout shape, picks a background from the template's
 * extras, resets border settings, notifies the project and runs the callback. The project's first
 * background is remembered in oriBgRes so clearTemplate can restore it after removing
 * template-added materials. Template count and resource lookup come from the magazine puzzle
 * manager singleton.
 */
package mobi.alriro.collagequick.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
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

import i6.c_2;

import java.util.ArrayList;
import java.util.List;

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

import x.h_2;

public class MagazineTemplateLoader extends LayoutTemplateLoader {

    /**
     * Background in use before the first template was applied; captured once, kept across template
     * switches and cleared only by clearTemplate.
     */
    private BgImageRes oriBgRes;

    private Context context;

    public MagazineTemplateLoader(Context context) {
        this.context = context;
    }


    @Override
    int getTemplateCount(MyProjectX project) {
        return MagazinePuzzleManage.getSingletManager(context).getCount();
    }

    @Override
    void iniTemplate(MyProjectX project, MyLayoutMaterial layoutMaterial, int pos, Handler handler, Runnable runnable) {
        // With no project this returns before building anything and without running the callback.
        if (project == null) return;

        buildLayout(layoutMaterial, project.getImageNumber(), pos);

        project.getProjectTime().updateProjectTime();

        project.setAspectRatio(layoutMaterial.getShape().c());
        project.getRootMaterial().notifyUpdateMaterial(biz.renvania.ffplayerlibx.materials.base.c_2.SHAPE_CHANGE);

        //背景资源
        if (oriBgRes == null) {
            oriBgRes = project.getBgRes();
        }
        final PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
        // A background named in the template is looked up among offline resources first; a miss is
        // treated as an online or asset image under that name.
        if (puzzleExtras != null && puzzleExtras.isImageBackground()) {
            //有设置背景
            //先找是不是离线的资源
            String bgName = puzzleExtras.getImageBgName();
            BgImageManager bgImageManager = BgImageManager.getInstance(CollageQuickApplication.context);
            BgImageRes bgImageRes = bgImageManager.getRes(bgName);
            if (bgImageRes != null) {
                // The blur background needs a source picture: the media of the first child in the
                // first space, which exists only because buildLayout has already filled the
                // spaces; with no such path the manager's resource at index 1 is used.
                if (TextUtils.equals(bgImageRes.getName(), "bg_blur")) {
                    BlurImageRes blurImageRes = null;
                    Uri uri = null;
                    if (layoutMaterial.getChildSize() > 0) {
                        BaseMaterial mat = layoutMaterial.getChild(0);
                        if (mat.getChildSize() > 0) {
                            BaseMaterial matcdd = mat.getChild(0);
                            d_2 mediaPart = matcdd.getMediaPart();
                            if (mediaPart != null && mediaPart.j() != null) {
                                uri = Uri.parse(mediaPart.j().getPath());
                            }
                        }
                    }
                    if (uri != null) {
                        blurImageRes = new BlurImageRes();
                        blurImageRes.setContext(context);
                        blurImageRes.setUriPath(uri);
                        project.setBackground(blurImageRes, handler);
                    } else {
                        project.setBackground(bgImageManager.getRes(1), handler);
                    }
                } else {
                    project.setBackground(bgImageRes, handler);
                }
            } else {//在线背景
                // Wraps the template's background name as the original path; names containing
                // online_resource are marked ONLINE and any other name is read as an asset.
                OnLineBgImageRes onLineBgImageRes = new OnLineBgImageRes() {
                    @Override
                    public String getOriginalPath() {
                        return bgName;
                    }
                };
                if (bgName.contains("online_resource")) {
                    onLineBgImageRes.setImageType(WBRes.LocationType.ONLINE);
                } else {
                    onLineBgImageRes.setImageType(WBRes.LocationType.ASSERT);
                }
                onLineBgImageRes.setImage(true);
                project.setBackground(onLineBgImageRes, handler);
            }
        } else {
            //没有背景
            project.setBackground(BgImageManager.getInstance(CollageQuickApplication.context).getRes("C0"), handler);
        }

        // Every magazine template records its type and resets space borders to color 0, no texture
        // and width 100; the callback runs last and synchronously, so it sees the finished layout
        // and background.
        project.setLayoutTemplate(layoutMaterial.getTemplate().getType());
        project.setSpaceBorderColor(0);
        project.setSpaceBorderTexture(null);
        project.setSpaceBorderWidth(100);
        project.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
        runnable.run();
    }

    @Override
    void clearTemplate(MyProjectX project, MyLayoutMaterial layoutMaterial, Handler handler) {
        // Restores the saved background, then removes t.c_2 materials from the layout; they are
        // collected first so deleting does not shift the indices being walked.
        if (oriBgRes != null) {
            project.setBackground(oriBgRes, handler);
        }

        List<t.c_2> lDels = new ArrayList<t.c_2>();
        for (int i = 0; i < layoutMaterial.getMaterialSize(); i++) {
            BaseMaterial dm = layoutMaterial.getMaterial(i);
            if (dm instanceof t.c_2) {
                lDels.add((t.c_2) dm);
            }
        }
        for (BaseMaterial dm : lDels) {
            layoutMaterial.delMaterial(dm);
        }
        // Forgetting the saved background lets the next iniTemplate capture the project's
        // background afresh.
        oriBgRes = null;
    }

    @Override
    void buildLayout(LayoutMaterial layout, int freeNumber, int oldPosition) {
        c_2 puzzleJsonLoader = new c_2();

        PuzzleRes puzzleRes = MagazinePuzzleManage.getSingletManager(context).getPuzzleRes(oldPosition);

        // Online puzzles load their JSON from a stored file first; if no JSON is available the
        // layout is returned untouched, before any padding is reset.
        if (puzzleRes instanceof OnLinePuzzleRes) {
            OnLinePuzzleRes puzzleRes1 = (OnLinePuzzleRes) puzzleRes;
            puzzleRes1.loadDataFromSdcardFile();
        }

        if (puzzleRes.getJsonObject() == null) {
            return;
        }
        // Blur radius and paddings are zeroed before building so each magazine template starts
        // from the same spacing.
        layout.setSpaceBlurRadius(0);
        layout.setLayoutPadding(0);
        layout.setSpacePadding(0);

        LayoutMaterialBuilder layoutMaterialBuilder = new LayoutMaterialBuilder(layout) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }

            @Override
            protected void clearMaskLayoutShapeTranslate(Path path, RectF rectF) {
                // Shifts the mask path so its bounds start at the origin; for bounds with left 40
                // and top 25 every point moves by (-40, -25).
                Matrix matrix = new Matrix();
                matrix.setTranslate(-rectF.left, -rectF.top);
                path.transform(matrix);
            }

            @Override
            protected boolean isResetLayoutScale() {
                return true;
            }
        };

        layoutMaterialBuilder.setMaskFileFromSdCard(true);

        // The loader receives the builder together with the online material folder and the
        // template name; terminate must follow before the layout's spaces are read.
        puzzleJsonLoader.b(puzzleRes.getJsonObject(), layoutMaterialBuilder, CollageQuickApplication.ONLINE_MATERIAL_PATH, puzzleRes.getName());

        //布局装配完成
        layoutMaterialBuilder.terminate();

        layout.getPuzzleExtras().setTemplateName(puzzleRes.getName());
        layout.getTransform().o(0).s(0, 0).q(1, 1);



        // Clears the style, clip shape and decoration the template set on each custom space.
        for (int i = 0; i < layout.getChildSize(); i++) {
            BaseMaterial spaceMat = layout.getChild(i);
            if (spaceMat instanceof MySpaceMaterial) {
                MySpaceMaterial msm = ((MySpaceMaterial) spaceMat);
                msm.setOriSpaceStyle(null);
                msm.setClipShapeName(null);
                msm.setDecorate(null);
            }
        }
        List<BaseMaterial> adpList = new ArrayList<BaseMaterial>();
        // Empties every space by deleting its first child once per child it held, so only the
        // media assigned below remains.
        for (int i = 0; i < layout.getChildSize(); i++) {
            BaseMaterial spaceMat = layout.getChild(i);
            int size = spaceMat.getChildSize();
            while (size > 0) {
                spaceMat.delChild(0);
                size--;
            }
        }

        boolean isFree = false;
        int d = 0;
        for (int i = 0; i < layout.getChildSize(); i++) {
            BaseMaterial spaceMat = layout.getChild(i);

            if (spaceMat instanceof SpaceMaterial) {
                SpaceMaterial sm = (SpaceMaterial) spaceMat;
                if (sm instanceof MySpaceMaterial) {
                    MySpaceMaterial msm = ((MySpaceMaterial) sm);
                    msm.setOriSpaceStyle(null);
                    msm.setClipShapeName(null);
                }


                // isFree is sticky: once a free-position space is met, that space and the ones
                // after it keep their decorations, and the layout transform is reapplied at the
                // end.
                if (sm.getSpaceStyle().isFreedomLocation()) {
                    isFree = true;
                }
                if (!isFree) {
                    sm.setDecorate(null);
                }

                ImageExtras imageExtras = sm.getImageExtras();
                float angle = imageExtras.getRotation();
                // Each space's transform chain starts from the rotation stored in its image
                // extras.
                sm.getTransform().o(angle).s(0, 0).q(1, 1);

                // Image order is 1-based; 0 or below falls back to the space's own index and
                // values past the list clamp to the last input, so order 5 with 3 inputs uses
                // index 2. An empty input list gives -1 and the space stays empty.
                int idx = imageExtras.getImageOrder() - 1;
                if (idx < 0) idx = i;
                if (idx >= inputMaterials.size()) idx = inputMaterials.size() - 1;
                if (idx >= 0) {
                    BaseMaterial mediaMaterial = inputMaterials.get(idx);
                    //要考虑重复的问题
                    if (adpList.contains(mediaMaterial)) {
                        mediaMaterial = mediaMaterial.clone_2();
                    }
                    adpList.add(mediaMaterial);
                    sm.addChild(mediaMaterial);
                    sm.autoFillSpace();
                    d_2 mediaPart = mediaMaterial.getMediaPart();
                    if (mediaPart != null) {
                        biz.renvania.ffplayerlibx.medias.base.MediaSourceX rs = mediaPart.l();
                        // d counts the h_2 sources handled so far, so R receives false for the
                        // first two and true from the third onward.
                        if (rs instanceof h_2) {
                            ((h_2) rs).R(d >= 2);
                            d++;
                        }
                    }
                }
            }
        }

        // A free-position layout gets the same transform chain again after all spaces are filled.
        if (isFree) {
            layout.getTransform().o(0).s(0, 0).q(1, 1);
        }

    }

    @Override
    void destroy() {}
}
