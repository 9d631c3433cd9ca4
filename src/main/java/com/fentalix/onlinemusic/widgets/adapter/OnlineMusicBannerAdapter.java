/*
 * Supplies ViewPager pages where each page is a horizontally scrolling two-row grid of one sublist
 * of MusicBanner items. setData replaces the whole list, and getItemPosition returns POSITION_NONE
 * so that every existing page is rebuilt. Item clicks are passed through BannerRecyclerViewAdapter
 * to OnlineMusicBannerListener.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.resources.MusicIconManager;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineMusicBannerAdapter extends PagerAdapter {
    public Context context;
    public List<List<MusicIconManager.MusicBanner>> list = new ArrayList<>();
    private OnlineMusicBannerListener onlineMusicBannerListener;
    /**
     * Adapter of the most recently created page only; initListener attaches to it, so it must run
     * right after the page's adapter is built.
     */
    private BannerRecyclerViewAdapter bannerRecyclerViewAdapter;

    public OnlineMusicBannerAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    public void setData(List<List<MusicIconManager.MusicBanner>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_layout, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.music_icon_rv);
        // A span of 2 with horizontal orientation gives two rows that scroll sideways.
        LinearLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 2);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        bannerRecyclerViewAdapter = new BannerRecyclerViewAdapter(list.get(position));
        recyclerView.setAdapter(bannerRecyclerViewAdapter);
        initListener();
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its root view.
        return view == object;
    }

    public void setListener(OnlineMusicBannerListener onlineMusicBannerListener) {
        this.onlineMusicBannerListener = onlineMusicBannerListener;
    }

    /**
     * Clicks call onlineMusicBannerListener directly, so setListener must be called before a page
     * item can be tapped.
     */
    private void initListener() {
        bannerRecyclerViewAdapter.setBannerListener(new BannerRecyclerViewAdapter.BannerItemListener() {
            @Override
            public void onClickItem(String title, int id) {
                onlineMusicBannerListener.onItemClick(title, id);
            }
        });
    }

    /**
     * Adds 35 dp of horizontal spacing through SpaceItemDecoration.
     */
    private void setSpace(Context mContext, RecyclerView recyclerView) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp(mContext, 35)));
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the items at adapter positions 1 and 4 get the space on both their left and
            // right sides; all other items get no offset.
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 1 || pos == 4) {

            outRect.right = space;
            outRect.left = space;
            }
        }
    }

    public interface OnlineMusicBannerListener {
        void onItemClick(String title, int id);
    }
}
