/*
 * Handles taps in the background picker and applies the choice to the current project. Gallery and
 * video taps open the single-media picker with code 6. The PNG tap sets a fixed asset image as the
 * background, but not for video projects. A color resource edits or creates a solid color
 * background material directly. Any other resource first updates the unlock banner from VIP and
 * purchase state, then sets the background on disposeTack, records the chosen positions and saves
 * a memento.
 */
package mobi.alriro.collagequick.activity;

import android.widget.Toast;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialWrapper;

import util.DensityUtil;

import mobi.alriro.ffplayerlib.player.AppContext;

import factory.MaterialFactory;

import materials.ColorBackgroundMaterial;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.lib.resource.WBRes;

import vip.VipManager;

class CollageActivityX$40
        implements BgImageNewView.BgItemClickListener {
    final CollageActivityX collageActivity;

    CollageActivityX$40(CollageActivityX activity) {
        this.collageActivity = activity;
    }

    @Override
    public void onClickGallery() {
        // Errors from opening the picker are printed and not passed on, so the tap does not crash
        // the screen.
        try {
            this.collageActivity.openMediaManageSingleMedia(6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickPNG() {
        if (this.collageActivity.projectX.isOutVideoProject()) {
            // Duration 0 is Toast.LENGTH_SHORT; the project's background stays unchanged.
            Toast.makeText(this.collageActivity, "Background removal is not supported for video projects", 0).show();
            return;
        }
        CollageActivityX$40$1 backgroundRes = new CollageActivityX$40$1(this, "bg/img_ai_remove_bg.jpg");
        backgroundRes.setImage(true);
        backgroundRes.setImageType(WBRes.LocationType.ASSERT);
        backgroundRes.setName("Png");
        backgroundRes.setContext(AppContext.context);
        backgroundRes.setGroupName("Png");
        this.collageActivity.projectX.setBackground(backgroundRes, this.collageActivity.handler);
        this.collageActivity.projectX.isSetBg = true;
    }

    @Override
    public void onClickRes(BgImageRes bgImageRes, int position, int childPosition) {

        MyProjectX projectX = this.collageActivity.projectX;
        if(projectX == null){
            return;
        }
        if(bgImageRes instanceof BgColorImageRes){
            projectX.setSetBg(true);
            projectX.setBgRes(bgImageRes);
            int targetColor = ((BgColorImageRes) bgImageRes).getColor();
            BaseMaterial rootMaterial = projectX.getRootMaterial();
            MaterialWrapper colorBackground = null;
            // Only the first ColorBackgroundMaterial among the root's direct children is reused.
            for (int i = 0; i < rootMaterial.getMaterialSize(); i++) {
                BaseMaterial material = rootMaterial.getMaterial(i);
                if (material instanceof ColorBackgroundMaterial) {
                    colorBackground = (ColorBackgroundMaterial) material;
                    break;
                }
            }
            // A missing color background, or one wrapping something other than ColorMaterial, is
            // replaced with a new color material. The change event carries the
            // cancel_save_to_draft tag.
            if (colorBackground == null || !(colorBackground.getWrappedMaterial() instanceof ColorMaterial)) {
                // %06X pads to at least six hex digits. An int with alpha bits, such as
                // 0xFFFF8800, prints all eight as #FFFF8800, while 0x0000FF gives #0000FF.
                String colorStr  = String.format("#%06X", targetColor);
                if (colorBackground != null) {
                    rootMaterial.delMaterial(colorBackground);
                }
                colorBackground = MaterialFactory.createColorMaterial(colorStr);
                rootMaterial.addMaterial(colorBackground);
                projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.setTag("cancel_save_to_draft"));
            }
            // Runs after both the reuse and the create paths, so the color is applied either way.
            if (colorBackground.getWrappedMaterial() instanceof ColorMaterial) {
                ((ColorMaterial) colorBackground.getWrappedMaterial()).setColorCode(String.format("#%06X", targetColor));
            }
            // A render request shows the new color without further material changes.
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            return;
        }
        // VIP users, and resources with no purchase or already usable, clear the unlock banner.
        // Otherwise the banner shows the purchase name at a 205 dp offset.
        if (VipManager.getInstance(CollageQuickApplication.context).isVip()) {
            this.collageActivity.delUnlockMaterialView();
        } else if (bgImageRes.getBuyMaterial() == null || bgImageRes.isCanUse()) {
            this.collageActivity.delUnlockMaterialView();
        } else {
            this.collageActivity.addUnlockMaterialView(bgImageRes.getBuyMaterial().getBuyName(), DensityUtil.dpToPx(this.collageActivity.activity, 205.0f));
        }
        // The banner is updated first on the calling thread; the background change, position
        // bookkeeping and memento save follow on disposeTack. mBgColorName is cleared together
        // with the new positions.
        this.collageActivity.disposeTack.executeTask(
                () -> {
                    projectX.setBackground(bgImageRes, this.collageActivity.handler);
                    this.collageActivity.collageUse.mBgPosition = position;
                    this.collageActivity.collageUse.mBgChildPosition = childPosition;
                    this.collageActivity.collageUse.mBgColorName = "";
                    projectX.isSetBg = true;
                    this.collageActivity.putSaveMementos();
                });
    }

    @Override
    public void onClickVideo() {
        try {
            this.collageActivity.openMediaManageSingleMedia(6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
