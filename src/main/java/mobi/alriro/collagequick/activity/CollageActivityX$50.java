/*
 * Listens to the sticker picker. Closing removes the picker layout. Picking a locked group shows a
 * purchase dialog. Picking an item records the group index and adds the sticker on the disposeTack
 * executor.
 */
package mobi.alriro.collagequick.activity;

import android.os.Bundle;

import sticker.StickerGroupRes;
import sticker.StickerItemRes;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.OnLineBannerRes;
import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;

class CollageActivityX$50 implements StickerSelectGridFragment.OnSelectItemListener {
    final CollageActivityX collage;

    CollageActivityX$50(CollageActivityX collageActivityX) {
        this.collage = collageActivityX;
    }

    @Override 
    public void onCloseClick() {
        collage.removeStickerSelectLayout();
    }

    @Override
    public void onSelectGroupNeedBuy(StickerGroupRes group) {
        if (group == null) {
            return;
        }
        // The dialog appears only for groups that have a buy material and are OnLineBannerRes. All
        // other groups are ignored silently.
        if (group.getBuyMaterial() != null && (group instanceof OnLineBannerRes)) {
            ShowBuyStickerDialog dialog = new ShowBuyStickerDialog();
            dialog.setStyle(0, R.style.ActionSheetDialogStyle);
            Bundle args = new Bundle();
            // The argument key is spelled "buy_matieral_type" here, so whatever reads it must use
            // the same spelling.
            args.putString("buy_matieral_type", group.getBuyMaterial().getBuyName());
            args.putString("path", ((OnLineBannerRes) group).getIconUrl());
            int count = ((OnLineBannerRes) group).getItemCount();
            args.putInt("itemCount", count);
            dialog.setArguments(args);
            dialog.show(collage.getSupportFragmentManager(), "");
            // The click listener is attached after show(). It forwards the dialog's button clicks
            // to CollageActivityX$50$1.
            dialog.setOnClickListener(new CollageActivityX$50$1(this, dialog));
        }
    }

    @Override
    public void stickerItemClick(StickerItemRes item, int groupIndex, int itemIndex) {
        // stickerIndex is set at once on the calling thread, before addSticker runs later on
        // disposeTack.
        collage.stickerIndex = groupIndex;
        collage.disposeTack.submit(() -> collage.addSticker(item));
    }

    @Override
    public void onPromptClick() {
    }
}
