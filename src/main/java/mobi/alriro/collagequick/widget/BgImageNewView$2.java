/*
 * Handles a tap on one child cell of the owner's grouped background list. Both positions are
 * checked against the owner's groupList and the group's children, and the cell is marked selected
 * in the adapter. The tap is then routed one of four ways: a colour-picker entry opens the picker
 * panel; a named entry with no BgImageRes goes to the blur listener with a Uri; an online item
 * that still has to be fetched is downloaded first and applied in a callback; anything else is
 * applied at once.
 */
package mobi.alriro.collagequick.widget;

import android.net.Uri;
import android.text.TextUtils;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;

import mobi.alriro.collagequick.bean.ChildEntity;
import mobi.alriro.collagequick.bean.ExpandableGroupEntity;
import mobi.alriro.collagequick.resource.BgImageRes;

class BgImageNewView$2 implements GroupedRecyclerViewAdapter.OnChildClickListener {
    final /* synthetic */ BgImageNewView owner;

    BgImageNewView$2(BgImageNewView owner) {
        this.owner = owner;
    }

    @Override
    public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
        // A null list or an out-of-range position ends the tap quietly instead of throwing.
        if (this.owner.groupList == null || groupPosition < 0 || groupPosition >= this.owner.groupList.size()) {
            return;
        }
        ExpandableGroupEntity group = this.owner.groupList.get(groupPosition);
        ArrayList<ChildEntity> children = group.getChildren();
        if (children == null || childPosition < 0 || childPosition >= children.size()) {
            return;
        }
        // The selection is set before the branch, so the highlight moves even when the item must
        // download first or only opens the colour picker.
        this.owner.bgExpandableAdapter.setSelectChildPosition(groupPosition, childPosition);
        ChildEntity child = children.get(childPosition);
        if (child.isColorPickerEntry()) {
            this.owner.hidePicker();
            this.owner.openColorPickerPanel(groupPosition, childPosition);
        } else {
            final BgImageRes bgImageRes = child.getBgImageRes();

            // Without a clickListener only the selection changes, and this also blocks the blur
            // branch below.
            if (this.owner.clickListener != null) {

                // A child with no resource but a non-empty name is handled as a blur entry, and it
                // clears any pending purchase selection.
                if (bgImageRes == null && !TextUtils.isEmpty(child.getChild()) && this.owner.clickBlurListener != null) {
                    this.owner.needBuyBgGroupPosition = -1;//取消选中
                    this.owner.isSelectBuyRes = false;
                    Uri resultUri = child.getUri();
                    // Without a Uri of its own, the child falls back to the first entry of the
                    // owner's uris list.
                    if (resultUri == null) {
                        resultUri = this.owner.uris.get(0);
                    }
                    this.owner.clickBlurListener.onClickItem(resultUri, groupPosition, childPosition);
                } else if (this.owner.shouldLazyDownloadOnlineItem(groupPosition, bgImageRes)) {
                    this.owner.downloadOnlineBgItemIfNeeded(groupPosition, childPosition, bgImageRes, adapter, () -> {
                        // The view may be disposed, or the listener cleared, while the download
                        // runs, so both are checked again before applying.
                        if (!this.owner.isViewDisposed && this.owner.clickListener != null) {
                            this.owner.applyBackgroundSelection(bgImageRes, groupPosition, childPosition);
                        }
                    });
                }else {
                    this.owner.applyBackgroundSelection(bgImageRes, groupPosition, childPosition);
                }
            }
        }
    }
}
