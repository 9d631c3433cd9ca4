/*
 * Listener for the background panel. Choosing a background first shows or removes the unlock
 * prompt based on VIP status and whether the material is locked, then applies it to projectX
 * through disposeTack. The gallery entry opens MediaManageActivity to pick an image, and the
 * result returns to the activity under SCRAP_PICK_IMAGE. The Png entry applies an asset background
 * directly, except in video projects.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.widget.Toast;

import mobi.alriro.ffplayerlib.player.AppContext;

import util.DensityUtils;

import billing.BillingController;

import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.lib.resource.WBRes;

class ScrapBookActivity$34 implements BgImageNewView.BgItemClickListener {
    final ScrapBookActivity activity;

    @Override
    public void onClickRes(final BgImageRes bgImageRes, int groupIndex, int index) {
        if (activity.projectX == null) {
            return;
        }
        BillingController billingController = BillingController.initInstance(CollageQuickApplication.context);
        if (billingController.isVipUser()) {
            activity.delUnlockMaterialView();
        } else {
            // A non-VIP user still gets a locked background applied below; only the unlock view,
            // given 205 dp converted to pixels, marks it as not yet paid for.
            if (bgImageRes.getBuyMaterial() != null && !bgImageRes.isCanUse()) {
                activity.addUnlockMaterialView(bgImageRes.getBuyMaterial().getBuyName(),
                        DensityUtils.dip2px(activity, 205.0F));
            } else {
                activity.delUnlockMaterialView();
            }
        }

        activity.disposeTack.post( () -> {
            // projectX is checked again because it can be null by the time the posted task runs.
            if (activity.projectX != null) {
                activity.projectX.setBackground(bgImageRes, activity.handler);
                activity.projectX.isSetBg = true;
            }
        });
    }

    @Override
    public void onClickGallery() {
        try {
            Intent intent = new Intent(activity, MediaManageActivity.class);
            intent.putExtra("start_activity_key",  101);
            intent.putExtra("gallery_type_key",  101);
            activity.startActivityForResult(intent,  ScrapBookActivity.SCRAP_PICK_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickPNG() {
        if (activity.projectX == null) {
            return;
        }
        if (activity.projectX.isOutVideoProject()) {
            Toast.makeText(activity, "Background removal is not supported for video projects", 0).show();
            return;
        }
        ScrapBookActivity$34$1 res = new ScrapBookActivity$34$1(this, "bg/img_ai_remove_bg.jpg");
        res.setImage(true);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setName("Png");
        res.setContext(AppContext.context);
        res.setGroupName("Png");
        // Unlike onClickRes, this applies the background on the calling thread rather than through
        // disposeTack.
        activity.projectX.setBackground(res, activity.handler);
        activity.projectX.isSetBg = true;
    }

    ScrapBookActivity$34(ScrapBookActivity activity) {
        this.activity = activity;
    }
}
