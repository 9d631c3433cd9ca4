/*
 * Lists magazine puzzle templates from a MagazinePuzzleManage, sizing each icon to the template's
 * width/height ratio. Count, view type and resource lookup go through a StyleAdapter (PIPAdapter),
 * which appends three blank cells after the real templates. getItemViewType turns a template's
 * scale into a 1-based index into scaleList, and onCreateViewHolder turns that index back into an
 * icon width of size times the scale. Online templates load their icon through Glide and show a
 * spinner while downloading. Clicks go to OnClickResListener, and setSelect moves the highlight
 * overlay.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.lib.view.image.CircleImageView;
import mobi.alriro.collagequick.utils.ServerHosts;

/**
 * Magazine样式图片的适配器，使用多 type 的架构，包装Puzzle列表。
 * Magazine的特殊性，需要根据 Puzzle 的 scale，调整 item 的尺寸，以到达排列的美观
 */
public class MagazineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private StyleAdapter styleAdapter;
    private MagazinePuzzleManage manager;
    /**
     * -1 means no template is highlighted.
     */
    private int selectPos = -1;
    private OnClickResListener onItemClickListener;
    /**
     * Known width/height ratios; view type n stands for entry n-1, so reordering this list changes
     * which width each type gets.
     */
    private List<Float> scaleList;
    private RequestManager requestManager;
    /**
     * Icon height in px for 95dp; also the Glide override size and the side of the blank cells.
     */
    private int size ;

    public MagazineAdapter(Context context, MagazinePuzzleManage manager) {
        this.mContext = context;
        this.manager = manager;
        requestManager = Glide.with(context);
        styleAdapter = new PIPAdapter();
        scaleList = new ArrayList<>();
        scaleList.add(1f);
        scaleList.add(0.5625f);
        scaleList.add(0.66785717f);
        scaleList.add(0.72164947f);
        scaleList.add(0.75f);
        scaleList.add(1.3333334f);
        scaleList.add(0.7706147f);
        scaleList.add(1.5f);
        scaleList.add(1.4542152f);
        scaleList.add(0.7916042f);
        scaleList.add(1.4542152f);
        scaleList.add(0.68765616f);
        scaleList.add(0.80009997f);
        scaleList.add(1.24675f);
        scaleList.add(0.625f);
        scaleList.add(1.54838f);
        scaleList.add(1.7777f);
        scaleList.add(1.58415f);
        size = DensityUtils.dip2px(mContext, 95.0F);

    }

    @Override
    public int getItemCount() {
        return styleAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return styleAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MagazineAdapter.MagazineHolder) {
            // Only MagazineHolder cells reach here, and those come from positions below the
            // manager count, so getRes gets a real index.
            PuzzleRes myItem = styleAdapter.getRes(position);
            MagazineHolder magazineHolder = (MagazineHolder) holder;

            if (myItem instanceof OnLinePuzzleRes) {

                OnLinePuzzleRes puzzleRes = (OnLinePuzzleRes) myItem;
                // The icon URL goes through ServerHosts.map before Glide loads it at the given
                // size with a cross-fade.
                requestManager.load(ServerHosts.map(puzzleRes.getIconUrl()))
                        .override(size)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(magazineHolder.icon);

                // While downloading, the spinner replaces the download icon; otherwise only the
                // spinner is hidden.
                if (puzzleRes.isDownloading()) {
                    magazineHolder.progressBar.setVisibility(View.VISIBLE);
                    magazineHolder.iv_download.setVisibility(View.GONE);
                } else {
                    magazineHolder.progressBar.setVisibility(View.GONE);
                }

            }
            // Reports the click, then rebinds the cell so its downloading state is re-read;
            // nothing happens without a listener.
            magazineHolder.root_layout.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position, myItem);
                    notifyItemChanged(position);
                }
            });

            if (position == selectPos) {
                magazineHolder.selected.setVisibility(View.VISIBLE);
            } else {
                magazineHolder.selected.setVisibility(View.GONE);
            }

        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Trailing blank cells are bare size×size views with no content.
        if (viewType == NoneHolder.VIEW_TYPE) {
            View view = new View(inflater.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(size,size));
            return new NoneHolder(view);
        }

        View view = inflater.inflate(R.layout.item_layout_magazine, parent, false);
        MagazineHolder holder = new MagazineHolder(view);

        // For example, view type 2 uses scaleList[1] = 0.5625; if size is 285px the icon is
        // (int)(285 × 0.5625) = 160px wide and 285px high.
        int p = (int) (size * scaleList.get(viewType - 1));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
        layoutParams.width = p;
        layoutParams.height = size;
        layoutParams.gravity = Gravity.BOTTOM;

        holder.icon.setLayoutParams(layoutParams);

        // The overlay gets the icon's params object, so it covers the same bottom-aligned p×size
        // area.
        FrameLayout.LayoutParams magazineParams = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
        magazineParams.width = p;
        magazineParams.height = size;
        holder.selected.setLayoutParams(magazineParams);

        return holder;

    }


    /**
     * Clears the Glide request on a recycled cell so the reused view doesn't get a late image from
     * its old position.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MagazineHolder) {
            MagazineHolder magazineHolder = (MagazineHolder) holder;

            requestManager.clear(magazineHolder.icon);
        }
    }

    public void setOnItemClickListener(OnClickResListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Strategy for count, view type and resource lookup, so the outer adapter only delegates.
     */
    private interface StyleAdapter {

        int getItemCount();

        int getItemViewType(int position);

        PuzzleRes getRes(int position);
    }

    private class PIPAdapter implements StyleAdapter {
        @Override
        public int getItemCount() {
            // Three extra positions at the end become blank placeholder cells.
            return manager.getCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            // 按 scale 匹配尺寸类型，超出列表的位置作为空白占位
            if (position < manager.getCount()) {
                PuzzleRes magazineRes = manager.getRes(position);
                // Matching stops at the first entry within 0.01, so a repeated ratio always maps
                // to its earlier index. For example, scale 0.75 matches index 4 and gives type 5.
                for (int i = 0; i < scaleList.size(); i++) {
                    if (Math.abs(magazineRes.getScale() - scaleList.get(i)) < 0.01){
                        return i + 1;
                    }
                }
                // A scale with no match falls back to type 1, the first ratio in the list.
                return 1;
            }
            // Positions past the templates get type 100, outside the 1..18 range of the ratio
            // types.
            return NoneHolder.VIEW_TYPE;
        }

        @Override
        public PuzzleRes getRes(int position) {
            return manager.getRes(position);
        }
    }

    /**
     * Does nothing if unchanged; otherwise rebinds the old and new cells, skipping negative
     * values.
     */
    public void setSelect(int selectPos) {
        if (this.selectPos != selectPos) {
            int old = this.selectPos;
            this.selectPos = selectPos;

            if (old >= 0) {
                notifyItemChanged(old);
            }
            if (this.selectPos >= 0) {
                notifyItemChanged(this.selectPos);
            }
        }
    }

    public void dispose() {

    }


    public static class MagazineHolder extends RecyclerView.ViewHolder {
        private CircleImageView icon;
        public static final int VIEW_TYPE = 1;
        private View selected;
        private FrameLayout root_layout;
        private ImageView iv_download;
        private ProgressBar progressBar;

        public MagazineHolder(View itemView) {
            super(itemView);
            iv_download = itemView.findViewById(R.id.iv_download);
            progressBar = itemView.findViewById(R.id.progressBar);
            icon = itemView.findViewById(R.id.bg_icon_image);
            root_layout = itemView.findViewById(R.id.root_layout);
            selected = itemView.findViewById(R.id.fl_select_bg);
            // The download icon starts hidden, and icon corners are clipped to a 4dp radius.
            iv_download.setVisibility(View.GONE);
            icon.setClipOutLines(true);
            icon.setClipRadius(DensityUtils.dip2px(icon.getContext(), 4.0F));
        }
    }

    public static class NoneHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 100;

        public NoneHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnClickResListener {
        void onClick(int position, PuzzleRes magazineRes);
    }
}
