/*
 * Handles the two buttons of the sticker purchase dialog, reaching the activity through
 * StickerSelectListener's activity field. The VIP button opens RecommendProActivity and then
 * dismisses the dialog. The ad button dismisses first and then asks the activity to show a
 * material ad.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;

import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;

class BuyStickerDialogListener implements ShowBuyStickerDialog.OnClickListener {
    final StickerSelectListener stickerListener;
    final ShowBuyStickerDialog dialog;

    BuyStickerDialogListener(StickerSelectListener listener, ShowBuyStickerDialog buyDialog) {
        stickerListener = listener;
        dialog = buyDialog;
    }

    @Override
    public void onOpenVipClick() {
        // The Intent's context is the activity's own activity field.
        stickerListener.activity.startActivity(new Intent(stickerListener.activity.activity, RecommendProActivity.class));
        dialog.dismiss();
    }

    @Override
    public void onWatchAdClick() {
        dialog.dismiss();
        stickerListener.activity.showMaterialAd();
    }
}
