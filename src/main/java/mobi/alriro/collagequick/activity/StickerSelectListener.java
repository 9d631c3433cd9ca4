/*
 * Receives events from the sticker grid fragment. Closing removes the sticker layout, and picking
 * a sticker records its position and adds it on the activity's background executor. A locked
 * online group opens a purchase dialog whose buttons are handled by BuyStickerDialogListener.
 */
package mobi.alriro.collagequick.activity;

import android.os.Bundle;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.OnLineBannerRes;
import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;

import sticker.StickerItemRes;
import sticker.StickerGroupRes;

class StickerSelectListener implements StickerSelectGridFragment.OnSelectItemListener {
    final CollageActivityX activity;

    StickerSelectListener(CollageActivityX activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseClick() {
        activity.removeStickerSelectLayout();
    }

    @Override
    public void stickerItemClick(StickerItemRes sticker, int groupPosition, int itemPosition) {
        // The index is set before submitting, so it is already in place when addSticker runs on
        // the executor.
        activity.stickerIndex = groupPosition;
        activity.disposeTack.submit(() -> activity.addSticker(sticker));
    }

    @Override
    public void onSelectGroupNeedBuy(StickerGroupRes material) {
        // Only OnLineBannerRes groups that carry a buy material open the dialog; any other group
        // is silently ignored.
        if (material != null && material.getBuyMaterial() != null && material instanceof OnLineBannerRes) {
            final ShowBuyStickerDialog dialog = new ShowBuyStickerDialog();

            dialog.setStyle(0, R.style.ActionSheetDialogStyle);// 设置style
            Bundle bundle = new Bundle();
            // These argument keys must stay spelled exactly as they are, since they are looked up
            // by key.
            bundle.putString("buy_matieral_type", material.getBuyMaterial().getBuyName());
            bundle.putString("path", ((OnLineBannerRes) material).getIconUrl());
            bundle.putInt("itemCount", ((OnLineBannerRes) material).getItemCount());
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), "");
            // The listener is attached after show(), so clicks reach BuyStickerDialogListener only
            // from this point on.
            dialog.setOnClickListener(new BuyStickerDialogListener(this, dialog));
        }
    }

    @Override
    public void onPromptClick() {

    }
}
