/*
 * Shows ItemRes entries as tiles in a two-column grid, each with a background, icon, title,
 * optional name, and ad markers that appear only for AD entries. A tap passes the tile's
 * background and icon views, its entry and its bound position to the click listener. A long press
 * asks the drag listener to start dragging the holder; onItemMove and onItemDismiss then swap or
 * remove entries in the list and notify the RecyclerView. The adapter keeps the caller's list by
 * reference, so both sides see the same changes. ad_Pos tracks the ad tile through binding and
 * swaps.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import java.util.Collections;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.helper.ItemTouchHelperAdapter;
import mobi.alriro.collagequick.helper.ItemTouchHelperViewHolder;
import mobi.alriro.collagequick.helper.OnStartDragListener;
import mobi.alriro.collagequick.resource.ItemRes;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder>
     implements ItemTouchHelperAdapter {

    /**
     * The caller's list itself, changed in place by drag swaps and dismissals.
     */
    private List<ItemRes> resList;
    /**
     * Position of the ad tile as last seen. It starts at 0 even when the list holds no ad, and is
     * updated both by binding and by drag moves that shift the ad tile.
     */
    private int ad_Pos=0;

    public int getAdPos() {
        return ad_Pos;
    }

    private OnItemClickListener itemClickListener;
    private final OnStartDragListener mDragStartListener;
    /**
     * Eight dp in pixels, computed once in the constructor; it sizes both tile padding and tile
     * width.
     */
    private  int margin;

    @Override
    public int getItemCount() {
        return resList.size();
    }


    @Override
    public void onItemDismiss(int position) {
        // Removes the entry, then reports only that removal, so later tiles shift down one place
        // without a full rebind.
        resList.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Only the two entries trade places, and notifyItemMoved lets the RecyclerView animate the
        // move without rebinding either tile.
        Collections.swap(resList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Follows the ad tile when either swapped entry is the ad.
        if (resList.get(toPosition).getItemType()==ItemRes.Type.AD) {
            // Example: the ad sits at 3 and is dragged to 2; after the swap, index 2 holds the ad,
            // so ad_Pos becomes 2.
            ad_Pos=toPosition;
        } else if (resList.get(fromPosition).getItemType()==ItemRes.Type.AD) {
            // Example: a tile is dragged from 3 onto the ad at 2; after the swap, index 3 holds
            // the ad, so ad_Pos becomes 3.
            ad_Pos=fromPosition;
        }
        return true;
    }


    public interface OnItemClickListener {
        /**
         * view is the tile's background image, iconView its icon, and position the adapter
         * position captured at bind time.
         */
        void onClick(View view, View iconView, ItemRes res, int position);
    }

    public MyAdapter(List<ItemRes> resList,OnItemClickListener itemClickListener
                     ,OnStartDragListener dragLister) {

        this.itemClickListener = itemClickListener;
        this.mDragStartListener = dragLister;
        this.resList = resList;
        margin=DensityUtils.dpToPx(CollageQuickApplication.context, 8.0f);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // The click handler below reports this bind-time position, not one looked up at click
        // time.
        final ItemRes res = resList.get(position);
        holder.bg.setImageResource(res.getBgRes());
        holder.icon.setImageResource(res.getDrawable());
        holder.title.setText(res.getTitle());
        if(null != holder.name) {
            holder.name.setText(res.getName());
        }
        // Both branches set visibility because holders are recycled; a tile that once showed an ad
        // would otherwise keep its markers. The ad icon stays INVISIBLE and keeps its space, while
        // adChoices is GONE.
        if (res.getItemType()!=ItemRes.Type.AD){
            holder.ad.setVisibility(View.INVISIBLE);
            holder.adChoices.setVisibility(View.GONE);
        }else {
            // Binding an AD tile records where it is, so ad_Pos follows the last AD entry bound.
            ad_Pos=position;
            holder.adChoices.setVisibility(View.VISIBLE);
            holder.ad.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind, so a recycled view never reports a previous entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(holder.bg, holder.icon, res, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no click fires after a drag starts.
                mDragStartListener.onStartDrag(holder);
                return true;
            }
        });

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(CollageQuickApplication.context).inflate(R.layout.recycler_item,parent,false);

        // Only the left and top get padding, twice the margin; the right and bottom get none.
        view.setPadding(margin*2,margin*2,0,0);
        // Example: a 1080 px screen with an 8 dp margin of 24 px gives a width of 540 − 24 = 516
        // and a height of 516*5/8 = 322 after integer division.
        int width=DensityUtils.getScreenWidth(CollageQuickApplication.context)/2-margin;
        view.setLayoutParams(new GridLayoutManager.LayoutParams(width, width*5/8));
        Holder vh= new Holder(view);
        // On small screens the ad block's margins shrink to 6 dp and the icon to 32 dp. The casts
        // require these views' parents in recycler_item to be a FrameLayout and a LinearLayout.
        if (SysConfig.isMinScreen()){
            FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) vh.adMain.getLayoutParams();
            layoutParams.topMargin=DensityUtils.dpToPx(CollageQuickApplication.context, 6.0f);
            layoutParams.leftMargin=DensityUtils.dpToPx(CollageQuickApplication.context, 6.0f);
            vh.adMain.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams params0= (LinearLayout.LayoutParams) vh.icon.getLayoutParams();
            params0.width=DensityUtils.dpToPx(CollageQuickApplication.context, 32.0f);
            params0.height=DensityUtils.dpToPx(CollageQuickApplication.context, 32.0f);
            vh.icon.setLayoutParams(params0);
        }
        return vh;
    }


    /**
     * Its drag-selection callbacks are empty, so a tile looks the same while it is being dragged.
     */
    public class Holder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private ImageView bg, icon, ad;
        private TextView title, name;
        private LinearLayout adChoices;
        private LinearLayout adMain;

        public Holder(View itemView) {
            super(itemView);
            bg = (ImageView) itemView.findViewById(R.id.item_bg);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            name = (TextView) itemView.findViewById(R.id.item_name);
            title = (TextView) itemView.findViewById(R.id.item_title);
            ad = (ImageView) itemView.findViewById(R.id.ad);
            adChoices = (LinearLayout) itemView.findViewById(R.id.ad_choices);
            // The home font is set once per holder, not on every bind.
            title.setTypeface(CollageQuickApplication.HomeFont);
            name.setTypeface(CollageQuickApplication.HomeFont);
            adMain= (LinearLayout) itemView.findViewById(R.id.ad_main);
            if (SysConfig.isMinScreen()){
                // TextView.setTextSize(float) takes sp units.
                name.setTextSize(14);
                title.setTextSize(13);
            }
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }

    }

}
