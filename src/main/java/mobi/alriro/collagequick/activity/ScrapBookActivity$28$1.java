/*
 * Handles the two buttons of the sticker purchase dialog: the VIP button opens
 * RecommendProActivity before dismissing, and the ad button dismisses the dialog first and then
 * asks the activity to show its material ad.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;

import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;

class ScrapBookActivity$28$1 implements ShowBuyStickerDialog.OnClickListener {
    final ScrapBookActivity$28 outer;
    final ShowBuyStickerDialog dialog;

    @Override
    public void onOpenVipClick() {
        outer.activity.startActivity(new Intent(outer.activity, RecommendProActivity.class));
        dialog.dismiss();
    }

    @Override
    public void onWatchAdClick() {
        this.dialog.dismiss();
        outer.activity.showMaterialAd();
    }

    ScrapBookActivity$28$1(ScrapBookActivity$28 listener, ShowBuyStickerDialog dialog) {
        outer = listener;
        this.dialog = dialog;
    }
}
