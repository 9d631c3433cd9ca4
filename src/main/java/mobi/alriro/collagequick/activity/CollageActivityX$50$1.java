/*
 * Handles the two buttons of the buy-sticker dialog. "Open VIP" starts RecommendProActivity and
 * then dismisses the dialog. "Watch ad" dismisses the dialog first and then asks the collage
 * activity to show its material ad.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;

import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;

class CollageActivityX$50$1 implements ShowBuyStickerDialog.OnClickListener {
    final CollageActivityX$50 owner;
    final ShowBuyStickerDialog dialog;

    CollageActivityX$50$1(CollageActivityX$50 collageActivityX$50, ShowBuyStickerDialog showBuyStickerDialog) {
        this.owner = collageActivityX$50;
        this.dialog = showBuyStickerDialog;
    }

    @Override
    public void onOpenVipClick() {
        owner.collage.startActivity(new Intent(owner.collage.activity, RecommendProActivity.class));
        dialog.dismiss();
    }

    @Override
    public void onWatchAdClick() {
        dialog.dismiss();
        owner.collage.showMaterialAd();
    }
}
