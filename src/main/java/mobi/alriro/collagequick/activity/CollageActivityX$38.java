/*
 * Handles clicks in the background picker. A color resource edits the project's background
 * material in place, replacing it with a fresh color background when it is not a color one. Any
 * other resource updates the unlock prompt first, then applies the background on disposeTack and
 * records the picker position. Video and gallery clicks open the single-media manager, and the PNG
 * click applies a bundled asset background.
 */
package mobi.alriro.collagequick.activity;

import android.widget.Toast;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialHolder;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;

import mobi.alriro.ffplayerlib.player.AppContext;

import util.DensityUtils;

import billing.BillingController;

import app.material.BgMaterial;

import factory.MediaItemFactory;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.lib.resource.WBRes;

class CollageActivityX$38 implements BgImageNewView.BgItemClickListener {
    
    CollageActivityX$38(CollageActivityX activity) {
        collageActivity = activity;
    }

    public void onClickRes(BgImageRes removeBgRes, int position, int childPosition) {
        MyProjectX project = collageActivity.projectX;
        // With no project yet, the click is ignored.
        if (project == null) {
            return;
        }
        if (removeBgRes instanceof BgColorImageRes) {
            project.setSetBg(true);
            project.setBgRes(removeBgRes);
            BgColorImageRes res = (BgColorImageRes) removeBgRes;
            final int bgColor = res.getColor();
            BaseMaterial rootMaterial = project.getRootMaterial();
            MaterialHolder bgMaterial = null;
            // Only the first BgMaterial child of the root is used; the loop stops at the first
            // match.
            for (int i = 0; i < rootMaterial.getMaterialSize(); i++) {
                BaseMaterial baseMaterial = rootMaterial.getMaterial(i);
                if (baseMaterial instanceof BgMaterial) {
                    bgMaterial = (BgMaterial) baseMaterial;
                    break;
                }
            }
            // A missing background, or one that does not wrap a ColorMaterial, is removed and
            // replaced with a new color background. Only in this case is the MATERIAL_CHANGE event
            // raised, tagged cancel_save_to_draft.
            if (bgMaterial == null || !(bgMaterial.getBaseMaterial() instanceof ColorMaterial)) {
                // %06X pads to at least six hex digits. 0x336699 gives "#336699", but an opaque
                // 0xFF336699 prints as "#FF336699", because a negative int is formatted as its
                // unsigned 32-bit value.
                String colorStr = String.format("#%06X", bgColor);
                if (bgMaterial != null) {
                    rootMaterial.delMaterial(bgMaterial);
                }
                bgMaterial = MediaItemFactory.createColorBg(colorStr);
                rootMaterial.addMaterial(bgMaterial);
                project.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
            }
            // This runs for both an existing material and a new one, so the color is set even when
            // the background was just rebuilt.
            if (bgMaterial.getBaseMaterial() instanceof ColorMaterial) {
                ((ColorMaterial) bgMaterial.getBaseMaterial()).setColorStrParsed(String.format("#%06X", bgColor));
            }
            project.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
        } else {
            // VIP users never see the unlock prompt. Others see it, with the purchase name and a
            // 205 dp offset, only for a paid resource that is not yet usable. The background is
            // applied in either case.
            if (BillingController.initInstance(CollageQuickApplication.context).isVipUser()) {
                collageActivity.delUnlockMaterialView();
            } else if (removeBgRes.getBuyMaterial() != null && !removeBgRes.isCanUse()) {
                collageActivity.addUnlockMaterialView(removeBgRes.getBuyMaterial().getBuyName(), DensityUtils.dpToPx(collageActivity.activity, 205.0F));
            } else {
                collageActivity.delUnlockMaterialView();
            }
            // The background change, the picker position bookkeeping and the memento save run
            // together in one task submitted to disposeTack.
            collageActivity.disposeTack.submit(() -> {
                project.setBackground(removeBgRes, collageActivity.handler);
                collageActivity.collageUse.mBgPosition = position;
                collageActivity.collageUse.mBgChildPosition = childPosition;
                collageActivity.collageUse.mBgColorName = "";
                project.isSetBg = true;
                collageActivity.putSaveMementos();
            });
        }
    }

    public void onClickVideo() {
        try {
            collageActivity.openMediaManageSingleMedia(6);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onClickGallery() {
        try {
            collageActivity.openMediaManageSingleMedia(6);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Background removal is refused for projects that output video, and a short toast is shown
     * instead.
     */
    public void onClickPNG() {
        if (this.  collageActivity.projectX.isOutVideoProject()) {
            Toast.makeText(this.  collageActivity, "Background removal is not supported for video projects", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The resource is loaded as an image from the app's assets and labeled Png.
        CollageActivityX$38$1 removeBgRes = new CollageActivityX$38$1(this, "bg/img_ai_remove_bg.jpg");
        removeBgRes.setImage(true);
        removeBgRes.setImageType(WBRes.LocationType.ASSERT);
        removeBgRes.setName("Png");
        removeBgRes.setContext(AppContext.context);
        removeBgRes.setGroupName("Png");

        // The background is applied directly on the calling thread, not through disposeTack. The
        // picker position fields and mementos are left as they were.
        this.  collageActivity.projectX.setBackground(removeBgRes, this.  collageActivity.handler);
        this.  collageActivity.projectX.isSetBg = true;

    }


    final CollageActivityX collageActivity;
}
