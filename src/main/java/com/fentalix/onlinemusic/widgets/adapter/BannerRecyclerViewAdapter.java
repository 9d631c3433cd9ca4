/*
 * Builds each cell in code: a vertical layout with a 56 dp square, center-cropped icon over a
 * centered name. Binding fills the name and picks the icon source in order: a ready bitmap, else
 * the image address mapped through ServerHosts and loaded with Glide, else no image. Cells are
 * reused for other positions, so every branch of a bind sets the icon.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fentalix.onlinemusic.resources.MusicIconManager;
import com.fentalix.onlinemusic.utils.MusicSysConfig;

import java.util.List;

import mobi.alriro.collagequick.utils.ServerHosts;
import util.DensityUtils;

/**
 * One banner page of the online music screen: a grid of music groups, each its icon over its
 * name. Tapping one tells the BannerItemListener the group's name and id.
 */
public class BannerRecyclerViewAdapter extends RecyclerView.Adapter<BannerRecyclerViewAdapter.BannerHolder> {

    /**
     * Used as given, not copied; changes to it show once the adapter is notified.
     */
    private final List<MusicIconManager.MusicBanner> list;
    private BannerItemListener bannerListener;

    public BannerRecyclerViewAdapter(List<MusicIconManager.MusicBanner> list) {
        this.list = list;
    }

    public void setBannerListener(BannerItemListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Icon edge and cell padding are dp values converted for the parent's screen.
        int size = DensityUtils.dp(parent.getContext(), 56);
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DensityUtils.dp(parent.getContext(), 6);
        item.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(parent.getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(parent.getContext());
        name.setGravity(Gravity.CENTER);
        name.setTypeface(MusicSysConfig.TextFont);
        item.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BannerHolder(item, icon, name);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
        MusicIconManager.MusicBanner banner = list.get(position);
        holder.name.setText(banner.getName());
        // A banner made while offline has neither picture nor address and shows no icon.
        if (banner.getBitmap() != null) {
            holder.icon.setImageBitmap(banner.getBitmap());
        } else if (banner.getImgUrl() != null) {
            Glide.with(holder.icon).load(ServerHosts.map(banner.getImgUrl())).into(holder.icon);
        } else {
            // Clearing matters for reused cells, which would otherwise keep the previous banner's
            // icon.
            holder.icon.setImageDrawable(null);
        }
        // The listener is read on each tap, so it can be set after binding; the banner captured
        // here is the one bound at this position.
        holder.itemView.setOnClickListener(v -> {
            if (bannerListener != null) {
                bannerListener.onClickItem(banner.getName(), banner.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the page shows no cells and binding never runs.
        return list == null ? 0 : list.size();
    }

    /**
     * Keeps the icon and name views made in onCreateViewHolder so binding needs no view lookups.
     */
    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        BannerHolder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }

    /** Told which group was tapped: its name and its id (the page of its track list). */
    public interface BannerItemListener {
        /**
         * title is the group name shown under the icon.
         */
        void onClickItem(String title, int id);
    }
}
