/*
 * Drives an expandable, grouped background picker where each group is one header row and, when
 * expanded, its children appear as rows beneath it. Header and child binding choose a layout from
 * the group's footer text or the child's resource type (custom color, plain color, local image,
 * online image). They also show download state, a buy badge and a selection highlight. Selection
 * lives in three int fields, with -1 meaning none, and is applied on the next bind. Binding also
 * caches weak references to each row's progress text and download icon, so the update*Direct
 * methods can change download progress in place without a full rebind.
 */
package mobi.alriro.collagequick.activity.adapter;

import cache.CacheUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.bean.ChildEntity;
import mobi.alriro.collagequick.bean.ExpandableGroupEntity;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BgResType;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.utils.FileUtils;
import mobi.alriro.collagequick.utils.ServerHosts;

public class BgExpandableAdapter extends GroupedRecyclerViewAdapter {
    private ArrayList<ExpandableGroupEntity> mGroups;
    /**
     * Keyed by group position and overwritten each time that header is bound; weak references let
     * the views be collected along with their rows.
     */
    private final Map<Integer, WeakReference<TextView>> downloadProgressViewMap = new HashMap<>();
    private final Map<Integer, WeakReference<ImageView>> downloadIconViewMap = new HashMap<>();
    /**
     * Keyed by buildChildKey, for example "2_5" for child 5 of group 2, and refreshed on every
     * child bind.
     */
    private final Map<String, WeakReference<TextView>> childDownloadProgressViewMap = new HashMap<>();
    private final Map<String, WeakReference<ImageView>> childDownloadIconViewMap = new HashMap<>();
    /**
     * Header selection; a selected header is highlighted only while its group is collapsed.
     */
    private int selectGroupPosition = -1;
    private int selectChildPosition = -1;
    /**
     * Together with selectChildPosition this identifies the highlighted child; both must match
     * during a bind.
     */
    private int selectChildGroupPosition = -1;
    private int downloadGroupPosition = -1;

    public BgExpandableAdapter(Context context, ArrayList<ExpandableGroupEntity> groups) {
        super(context);
        this.mGroups = groups;
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A collapsed group reports no children, so the grouped adapter lays out only its header.
        // The index must be valid, because isExpand reads mGroups directly.
        if (isExpand(groupPosition)) {
            ArrayList<ChildEntity> children = mGroups.get(groupPosition).getChildren();
            return children == null ? 0 : children.size();
        }
        return 0;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group always has a header row and never a footer, so each group takes 1 +
        // childCount rows.
        return true;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.view_bg_image_item;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.view_child_bg_image_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ExpandableGroupEntity group = mGroups.get(groupPosition);
        ImageView bgIconImage = holder.get(R.id.bg_icon_image);
        TextView bgItemName = holder.get(R.id.bg_itme_name);
        TextView bgGalleryName = holder.get(R.id.bg_gallery_name);
        ImageView bgImage1 = holder.get(R.id.iv_bg_1);
        ImageView bgImage2 = holder.get(R.id.iv_bg_2);
        ImageView bgImageMask = holder.get(R.id.bg_icon_image_mask);
        ImageView galleryImage = holder.get(R.id.iv_frame_none);
        FrameLayout selectBgLayout = holder.get(R.id.fl_select_bg);
        ImageView downloadIcon = holder.get(R.id.iv_download);
        ProgressBar downloadProgressBar = holder.get(R.id.progressBar);
        TextView downloadProgressText = holder.get(R.id.tv_download_progress);
        // Registered before any branch runs, so the update*Direct methods can reach this header's
        // views even for groups that never show them.
        unmapView(downloadProgressViewMap, downloadProgressText);
        unmapView(downloadIconViewMap, downloadIcon);
        downloadProgressViewMap.put(groupPosition, new WeakReference<>(downloadProgressText));
        downloadIconViewMap.put(groupPosition, new WeakReference<>(downloadIcon));
        CollageQuickApplication.setMediumFont(bgItemName);
        CollageQuickApplication.setMediumFont(bgGalleryName);
        // Reset first because recycled holders may still have the mask shown from another group.
        bgImageMask.setVisibility(View.INVISIBLE);

        boolean isSpecial;
        // Groups whose footer is "Png", the galaxy string or the Video string have no preview
        // thumbnails. The flag keeps bgImage1 and bgImage2 hidden when such a group is collapsed.
        if (TextUtils.equals(group.getFooter(), "Png") || TextUtils.equals(group.getFooter(), mContext.getResources().getString(R.string.galaxy)) || TextUtils.equals(group.getFooter(), mContext.getResources().getString(R.string.Video))) {
            isSpecial = true;
        } else {
            isSpecial = false;
        }
        // Galaxy and Video headers show a fixed picture and the footer text as their label, and
        // have no download UI.
        if (TextUtils.equals(group.getFooter(), mContext.getResources().getString(R.string.galaxy)) || TextUtils.equals(group.getFooter(), mContext.getResources().getString(R.string.Video))) {
            if (TextUtils.equals(group.getFooter(), mContext.getResources().getString(R.string.galaxy))){
                galleryImage.setImageResource(R.mipmap.img_gallery);
            } else {
                galleryImage.setImageResource(R.mipmap.img_out_video);
            }
            holder.itemView.findViewById(R.id.iv_frame_bg).setBackgroundColor(Color.parseColor("#383838"));
            galleryImage.setVisibility(View.VISIBLE);
            bgIconImage.setVisibility(View.GONE);
            bgImage1.setVisibility(View.GONE);
            bgImage2.setVisibility(View.GONE);
            bgGalleryName.setVisibility(View.VISIBLE);
            bgItemName.setVisibility(View.GONE);
            bgGalleryName.setText(group.getFooter());
            downloadProgressBar.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            downloadProgressText.setVisibility(View.GONE);
        } else {
            // A "Png" header uses a fixed icon and also hides all download views.
            if (TextUtils.equals(group.getFooter(), "Png")) {
                holder.itemView.findViewById(R.id.iv_frame_bg).setBackgroundColor(Color.parseColor("#383838"));
                galleryImage.setVisibility(View.GONE);
                bgIconImage.setVisibility(View.VISIBLE);
                bgIconImage.setImageResource(R.mipmap.img_bg_item_gallery);
                bgImage1.setVisibility(View.GONE);
                bgImage2.setVisibility(View.GONE);
                bgGalleryName.setVisibility(View.VISIBLE);
                bgItemName.setVisibility(View.GONE);
                bgGalleryName.setText(group.getFooter());
                downloadProgressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                downloadProgressText.setVisibility(View.GONE);
            } else {
                bgGalleryName.setVisibility(View.GONE);
                bgItemName.setVisibility(View.VISIBLE);
                galleryImage.setVisibility(View.GONE);
                bgIconImage.setVisibility(View.VISIBLE);
                bgImage1.setVisibility(View.VISIBLE);
                bgImage2.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);

                BgImageRes res = group.getRes();
                // For an online resource the icon comes from its URL, and the download arrow shows
                // only while no saved origin file exists.
                if (res instanceof OnLineBgImageRes) {
                    OnLineBgImageRes onLineRes = (OnLineBgImageRes) res;
                    com.bumptech.glide.Glide.with(mContext).load(ServerHosts.map(onLineRes.getIconUrl())).into(bgIconImage);
                    if (!FileUtils.isExists(onLineRes.getSaveOriginPath(), onLineRes.getSaveOriginFilePath())) {
                        downloadIcon.setVisibility(View.VISIBLE);
                    } else {
                        downloadIcon.setVisibility(View.GONE);
                    }
                } else {
                    bgIconImage.setImageBitmap(res.getIconBitmap());
                    downloadIcon.setVisibility(View.GONE);
                }
                String name = res.getShowName();
                // Falls back to the plain name when no display name is set.
                if (TextUtils.isEmpty(name)) {
                    name = res.getName();
                }
                bgItemName.setText(name);

                // An active download replaces the arrow with a percent label, for example progress
                // 42 shows "42%".
                if (group.isDownload()) {
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.GONE);
                    downloadProgressText.setVisibility(View.VISIBLE);
                    downloadProgressText.setText(group.getDownloadProgress() + "%");
                } else {
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadProgressText.setVisibility(View.GONE);
                }
            }
        }

        // An expanded group shows the selected frame and hides both thumbnails and the mask,
        // whatever selectGroupPosition holds.
        if (group.isExpand()) {
            bgImageMask.setVisibility(View.INVISIBLE);
            bgItemName.setTextColor(mContext.getResources().getColor(R.color.btnColor));
            selectBgLayout.setVisibility(View.VISIBLE);
            bgImage1.setVisibility(View.INVISIBLE);
            bgImage2.setVisibility(View.INVISIBLE);
        } else {
            if (isSpecial == false) {
                bgImage1.setVisibility(View.VISIBLE);
                bgImage2.setVisibility(View.VISIBLE);
            }
            selectBgLayout.setVisibility(View.GONE);
            // When collapsed, only the header at selectGroupPosition shows the mask and white
            // text.
            if (selectGroupPosition == groupPosition) {
                bgImageMask.setVisibility(View.VISIBLE);
                bgItemName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                bgImageMask.setVisibility(View.INVISIBLE);
                bgItemName.setTextColor(mContext.getResources().getColor(R.color.btnColor));
            }
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        ChildEntity entity = mGroups.get(groupPosition).getChildren().get(childPosition);
        BgImageRes bgImageRes = entity.getBgImageRes();
        FrameLayout color_item_layout = holder.get(R.id.color_item_layout);
        FrameLayout bg_item_layout = holder.get(R.id.bg_item_layout);
        ImageView bg_icon_image = holder.get(R.id.bg_icon_image);
        ImageView color_icon_image = holder.get(R.id.color_icon_image);
        ImageView custom_color_icon = holder.get(R.id.iv_custom_color_overlay);
        ImageView ivDownload = holder.get(R.id.iv_download);
        TextView tvDownloadProgress = holder.get(R.id.tv_download_progress);
        ImageView item_mask = holder.get(R.id.bg_icon_image_mask);
        ImageView color_mask = holder.get(R.id.color_icon_image_mask);
        TextView text = holder.get(R.id.bg_itme_name);
        ImageView buy_icon = holder.get(R.id.iv_vip_pro);
        // Cached before the branches, mirroring the header maps, so per-child download updates can
        // find these views.
        final String childKey = buildChildKey(groupPosition, childPosition);
        unmapView(childDownloadProgressViewMap, tvDownloadProgress);
        unmapView(childDownloadIconViewMap, ivDownload);
        childDownloadProgressViewMap.put(childKey, new WeakReference<>(tvDownloadProgress));
        childDownloadIconViewMap.put(childKey, new WeakReference<>(ivDownload));
        CollageQuickApplication.setMediumFont(text);
        // Both masks start hidden; the selection block at the end shows at most one of them.
        item_mask.setVisibility(View.INVISIBLE);
        color_mask.setVisibility(View.INVISIBLE);
        String childTxt;
        // The color-picker entry fills its tile with the entity's custom color and is labeled with
        // its child text, or the default custom-color string when that text is empty. It never
        // shows buy or download UI.
        if (entity.isColorPickerEntry()) {
            bg_item_layout.setVisibility(View.GONE);
            color_item_layout.setVisibility(View.VISIBLE);

            color_icon_image.setImageDrawable(null);
            color_icon_image.setBackgroundColor(entity.getCustomColor());
            custom_color_icon.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(entity.getChild())) {
                childTxt = mContext.getResources().getString(R.string.customer_color);
            } else {
                childTxt = entity.getChild();
            }
            buy_icon.setVisibility(View.INVISIBLE);

            ivDownload.setVisibility(View.GONE);
            tvDownloadProgress.setVisibility(View.GONE);
        } else {

            // With no resource the image comes from the entity path through CacheUtils.getBitmap.
            // The label is the 1-based index, so child 0 reads "1".
            if (bgImageRes == null) {
                bg_item_layout.setVisibility(View.VISIBLE);
                color_item_layout.setVisibility(View.GONE);

                bg_icon_image.setImageBitmap(CacheUtils.getBitmap(mContext, entity.getPath()));
                custom_color_icon.setVisibility(View.GONE);
                childTxt = String.valueOf(childPosition + 1);
                buy_icon.setVisibility(View.INVISIBLE);
                ivDownload.setVisibility(View.GONE);
                tvDownloadProgress.setVisibility(View.GONE);
            } else {
                // Plain color resources use the color tile with a transparent background, so only
                // the icon bitmap shows.
                if (bgImageRes.getBgType() == BgResType.COLOR) {
                    color_item_layout.setVisibility(View.VISIBLE);
                    bg_item_layout.setVisibility(View.GONE);

                    color_icon_image.setBackgroundColor(Color.TRANSPARENT);
                    color_icon_image.setImageBitmap(bgImageRes.getIconBitmap());

                    custom_color_icon.setVisibility(View.GONE);
                    childTxt = String.valueOf(childPosition + 1);
                    buy_icon.setVisibility(View.INVISIBLE);

                    ivDownload.setVisibility(View.GONE);
                    tvDownloadProgress.setVisibility(View.GONE);
                } else {
                    bg_item_layout.setVisibility(View.VISIBLE);
                    color_item_layout.setVisibility(View.GONE);

                    // Online images are loaded from their icon URL; other image types use the
                    // resource's own bitmap.
                    if (bgImageRes.getBgType() == BgResType.ONLINE) {
                        OnLineBgImageRes onLineBgImageRes = (OnLineBgImageRes) bgImageRes;
                        String bgImageUrl = onLineBgImageRes.getIconUrl();
                        Log.e("bgImageUrl", bgImageUrl);
                        com.bumptech.glide.Glide.with(mContext).load(ServerHosts.map(bgImageUrl)).into(bg_icon_image);
                    } else {
                        bg_icon_image.setImageBitmap(bgImageRes.getIconBitmap());
                    }

                    custom_color_icon.setVisibility(View.GONE);
                    childTxt = String.valueOf(childPosition + 1);

                    // The buy badge appears only when the resource has a buy material.
                    if (bgImageRes.getBuyMaterial() != null) {
                        buy_icon.setVisibility(View.VISIBLE);
                    } else {
                        buy_icon.setVisibility(View.INVISIBLE);
                    }

                    // Download UI is limited to online images. The arrow shows when the file at
                    // getOriginalPath is missing or the path is empty, unless a download is
                    // running, which shows the percent instead.
                    if (bgImageRes.getBgType() == BgResType.ONLINE) {
                        boolean hasFile = false;
                        if (bgImageRes instanceof OnLineBgImageRes) {
                            OnLineBgImageRes onLineBgImageRes = (OnLineBgImageRes) bgImageRes;
                            String originPath = onLineBgImageRes.getOriginalPath();
                            if (!TextUtils.isEmpty(originPath)) {
                                File file = new File(originPath);
                                hasFile = file.exists();
                            }
                        }
                        if (entity.isDownload()) {
                            ivDownload.setVisibility(View.GONE);
                            tvDownloadProgress.setVisibility(View.VISIBLE);
                            tvDownloadProgress.setText(entity.getDownloadProgress() + "%");
                        } else {
                            tvDownloadProgress.setVisibility(View.GONE);
                            ivDownload.setVisibility(hasFile ? View.GONE : View.VISIBLE);
                        }
                    } else {
                        ivDownload.setVisibility(View.GONE);
                        tvDownloadProgress.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The highlight needs both the group and child indexes to match. Color tiles use
        // color_mask and image tiles use item_mask, with the label in mainColor.
        if (selectChildGroupPosition == groupPosition && selectChildPosition == childPosition) {
            if (entity.isColorPickerEntry() || (bgImageRes != null && bgImageRes.getBgType() == BgResType.COLOR)) {
                color_mask.setVisibility(View.VISIBLE);
            } else {
                item_mask.setVisibility(View.VISIBLE);
            }
            text.setTextColor(mContext.getResources().getColor(R.color.mainColor));
        } else {
            if (entity.isColorPickerEntry() || (bgImageRes != null && bgImageRes.getBgType() == BgResType.COLOR)) {
                color_mask.setVisibility(View.INVISIBLE);
            } else {
                item_mask.setVisibility(View.INVISIBLE);

            }
            // item_mask is hidden again on every unselected child, whichever branch ran above.
            item_mask.setVisibility(View.INVISIBLE);
            text.setTextColor(mContext.getResources().getColor(R.color.btnColor));
        }
        // childTxt is assigned on every branch above, so every child gets a label.
        text.setText(childTxt);
    }

    public void expandGroup(int groupPosition) {
        expandGroup(groupPosition, false);
    }

    public void expandGroup(int groupPosition, boolean animate) {
        // The flag must be set before notifying, because getChildrenCount reads it to size the
        // inserted range.
        mGroups.get(groupPosition).setExpand(true);
        if (animate) {
            // The animated path notifies only this group's children; the other path rebinds
            // everything.
            notifyChildrenInserted(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    public void collapseGroup(int groupPosition) {
        collapseGroup(groupPosition, false);
    }

    public void collapseGroup(int groupPosition, boolean animate) {
        // Cleared before notifying so getChildrenCount already reports 0 for the removed range.
        mGroups.get(groupPosition).setExpand(false);
        if (animate) {
            notifyChildrenRemoved(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    public boolean isExpand(int groupPosition) {
        return mGroups.get(groupPosition).isExpand();
    }

    public void setSelectGroupPosition(int position) {
        this.selectGroupPosition = position;
        // The bound check compares against getItemCount, the total row count including children. A
        // negative position only stores -1-style state without refreshing.
        if (position >= 0 && getItemCount() > this.selectGroupPosition) {
            if (this.selectGroupPosition == 0) {
                // Row 0 is always the first group's header, since every group has a header, so it
                // can be refreshed directly. Only the new selection is refreshed here.
                notifyItemChanged(0);
            } else {
                notifyGroupRangeChanged(this.selectGroupPosition, 1);
            }
        }
    }

    public void setSelectChildPosition(int groupPosition, int position) {
        // Choosing a child clears the header selection, and the full rebind moves the highlight.
        this.selectChildPosition = position;
        selectChildGroupPosition = groupPosition;
        selectGroupPosition = -1;
        notifyDataChanged();
    }

    public void setSelectLastPosition(int groupPosition, int position) {
        // Marks both the header and a child of the same group as selected in one step.
        selectGroupPosition = groupPosition;
        selectChildGroupPosition = groupPosition;
        selectChildPosition = position;
        notifyDataChanged();
    }

    public void unSelectLastChildPosition() {
        // Clears the child index to -1 and triggers no refresh, so the change shows only at the
        // next bind.
        selectChildPosition = -1;
    }

    public void unSelectAllPosition() {
        selectGroupPosition = -1;
        selectChildGroupPosition = -1;
        selectChildPosition = -1;
        notifyDataChanged();
    }

    public void updateDownloadProgressDirect(int groupPosition, int progress) {
        if (groupPosition < 0 || groupPosition >= mGroups.size()) {
            return;
        }
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0 before it is stored or shown.
        int safeProgress = Math.max(0, Math.min(100, progress));
        ExpandableGroupEntity group = mGroups.get(groupPosition);
        // The entity is updated first so a later full bind shows the same state as this in-place
        // update.
        group.setDownload(true);
        group.setDownloadProgress(safeProgress);

        // The view is null when the header was never bound or has been collected. In that case
        // only the entity changes.
        TextView progressView = getCachedView(downloadProgressViewMap.get(groupPosition));
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setText(safeProgress + "%");
        }

        ImageView downloadIcon = getCachedView(downloadIconViewMap.get(groupPosition));
        if (downloadIcon != null) {
            downloadIcon.setVisibility(View.GONE);
        }
    }

    public void updateDownloadStateDirect(int groupPosition, boolean isDownloading, int progress, boolean hasLocalFile) {
        if (groupPosition < 0 || groupPosition >= mGroups.size()) {
            return;
        }
        ExpandableGroupEntity group = mGroups.get(groupPosition);
        // Unlike updateDownloadProgressDirect, this can also end a download, since isDownloading
        // is taken from the caller.
        group.setDownload(isDownloading);
        group.setDownloadProgress(Math.max(0, Math.min(100, progress)));
        TextView progressView = getCachedView(downloadProgressViewMap.get(groupPosition));
        if (progressView != null) {
            if (isDownloading) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setText(group.getDownloadProgress() + "%");
            } else {
                progressView.setVisibility(View.GONE);
            }
        }

        ImageView downloadIcon = getCachedView(downloadIconViewMap.get(groupPosition));
        if (downloadIcon != null) {
            if (isDownloading) {
                downloadIcon.setVisibility(View.GONE);
            } else {
                // After a download stops, the arrow shows only when the caller reports no local
                // file.
                downloadIcon.setVisibility(hasLocalFile ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void updateChildDownloadProgressDirect(int groupPosition, int childPosition, int progress) {
        if (groupPosition < 0 || groupPosition >= mGroups.size()) {
            return;
        }
        ArrayList<ChildEntity> children = mGroups.get(groupPosition).getChildren();
        // Out-of-range or missing children are ignored, so late progress callbacks for changed
        // data do nothing.
        if (children == null || childPosition < 0 || childPosition >= children.size()) {
            return;
        }
        int safeProgress = Math.max(0, Math.min(100, progress));
        ChildEntity child = children.get(childPosition);
        // Stored on the child so its next bind shows the percent label rather than the arrow.
        child.setDownload(true);
        child.setDownloadProgress(safeProgress);

        // Must match the key built in onBindChildViewHolder, or the cached views are not found.
        String key = buildChildKey(groupPosition, childPosition);
        TextView progressView = getCachedView(childDownloadProgressViewMap.get(key));
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setText(safeProgress + "%");
        }

        ImageView downloadIcon = getCachedView(childDownloadIconViewMap.get(key));
        if (downloadIcon != null) {
            downloadIcon.setVisibility(View.GONE);
        }
    }

    public void updateChildDownloadStateDirect(int groupPosition, int childPosition, boolean isDownloading, int progress, boolean hasLocalFile) {
        if (groupPosition < 0 || groupPosition >= mGroups.size()) {
            return;
        }
        ArrayList<ChildEntity> children = mGroups.get(groupPosition).getChildren();
        if (children == null || childPosition < 0 || childPosition >= children.size()) {
            return;
        }
        ChildEntity child = children.get(childPosition);
        child.setDownload(isDownloading);
        child.setDownloadProgress(Math.max(0, Math.min(100, progress)));

        String key = buildChildKey(groupPosition, childPosition);
        TextView progressView = getCachedView(childDownloadProgressViewMap.get(key));
        if (progressView != null) {
            if (isDownloading) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setText(child.getDownloadProgress() + "%");
            } else {
                progressView.setVisibility(View.GONE);
            }
        }

        ImageView downloadIcon = getCachedView(childDownloadIconViewMap.get(key));
        if (downloadIcon != null) {
            if (isDownloading) {
                downloadIcon.setVisibility(View.GONE);
            } else {
                // Same rule as for headers: once idle, the arrow shows only without a local file.
                downloadIcon.setVisibility(hasLocalFile ? View.GONE : View.VISIBLE);
            }
        }
    }

    // The child entity at the given place of the group list; BgImageNewView reads the tapped one.
    public ChildEntity getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).getChildren().get(childPosition);
    }

    private String buildChildKey(int groupPosition, int childPosition) {
        // The underscore keeps pairs distinct, so (1,12) gives "1_12" and (11,2) gives "11_2".
        return groupPosition + "_" + childPosition;
    }

    private <K, V extends View> void unmapView(Map<K, WeakReference<V>> map, V view) {
        // Drops keys still pointing at a view that a recycled holder now binds for another row.
        Iterator<WeakReference<V>> it = map.values().iterator();
        while (it.hasNext()) {
            if (it.next().get() == view) {
                it.remove();
            }
        }
    }

    private <T extends View> T getCachedView(WeakReference<T> reference) {
        // Returns null both for a key never bound and for a view already collected; callers check
        // before use.
        return reference == null ? null : reference.get();
    }
}
