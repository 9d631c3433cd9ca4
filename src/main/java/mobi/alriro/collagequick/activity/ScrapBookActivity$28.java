/*
 * Listener for the sticker picker. A locked group opens a purchase dialog only when it is an
 * OnLineBannerRes with a buy material, passing the buy name, icon URL and item count as arguments;
 * ScrapBookActivity$28$1 handles its buttons. Picking a sticker records the group index on the
 * activity and hands addSticker to disposeTack, and closing removes the picker layout.
 */
package mobi.alriro.collagequick.activity;

import android.os.Bundle;

import sticker.StickerGroupRes;
import sticker.StickerItemRes;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.OnLineBannerRes;
import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;

class ScrapBookActivity$28 implements StickerSelectGridFragment.OnSelectItemListener {
    final ScrapBookActivity activity;

    @Override
    public void onSelectGroupNeedBuy(StickerGroupRes material) {
        if ((material != null) && (material.getBuyMaterial() != null)) {
            if (!(material instanceof OnLineBannerRes)) {
                // Groups that are not OnLineBannerRes get no dialog, because the icon URL and item
                // count are read through that type after the cast.
                return;
            }
            ShowBuyStickerDialog dialog = new ShowBuyStickerDialog();
            dialog.setStyle(0,  R.style.ActionSheetDialogStyle);
            Bundle args = new Bundle();
            args.putString("buy_matieral_type", material.getBuyMaterial().getBuyName());
            OnLineBannerRes bannerRes = (OnLineBannerRes) material;
            args.putString("path", bannerRes.getIconUrl());
            args.putInt("itemCount", bannerRes.getItemCount());
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "");
            dialog.setOnClickListener(new ScrapBookActivity$28$1(this, dialog));
        }
    }

    @Override
    public void stickerItemClick(StickerItemRes res, int groupIndex, int stickerIndex) {
        activity.stickerIndex = groupIndex;
        activity.disposeTack.execute(() -> {
            activity.addSticker(res);
        });
    }

    @Override
    public void onPromptClick() {}

    @Override
    public void onCloseClick() {
        activity.removeStickerSelectLayout();
    }

    ScrapBookActivity$28(ScrapBookActivity activity) {
        this.activity = activity;
    }
}
