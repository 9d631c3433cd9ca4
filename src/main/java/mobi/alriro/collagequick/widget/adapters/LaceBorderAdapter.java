/*
 * Supplies a RecyclerView with border icons from the shared LaceBorderManager, one fixed-size cell
 * per resource. Binding shows the selected or the normal icon, depending on selectedPos. It also
 * wires a click that reports the resource, its position and whether it has a purchase material.
 * Every holder created is remembered so release() can recycle all their image views, and
 * setSelectedPos refreshes only the old and new cells.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import image.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.LaceBorderManager;
import mobi.alriro.collagequick.resource.LaceBorderRes;

public class LaceBorderAdapter extends RecyclerView.Adapter {
    LaceBorderAdapterListener listener;
    /**
     * Starts at 0, so the first item shows its selected icon before any setSelectedPos call; -1
     * means no selection.
     */
    private int selectedPos =  0 ;
    private LaceBorderManager borderManager;
    private int itemWidth;
    private int itemHeight;
    /**
     * Every holder ever created, kept so release() can reach their image views even after they
     * scroll away.
     */
    private List<MyHolder> holderList;
    private Context context;

    public LaceBorderAdapter(Context context) {
        this.context = context;
        holderList = new ArrayList<>();
        this.borderManager = LaceBorderManager.getSingletManager();
        // Each cell is one sixth of the screen wide, e.g. 1080px gives 180px.
        itemWidth = DensityUtils.getScreenWidth(context) / 6;
        itemHeight = DensityUtils.dip2px(context, 63.0F);
    }

    /**
     * Rows are the item count divided by 5 (integer division), with a floor of one row. For
     * example, 12 items give 2 rows and 3 items give 1 row, times itemHeight.
     */
    public int getHeight(){
        int l = (getItemCount() / 5);
        return (l==0 ? 1:l) * itemHeight;
    }

    @Override
    public int getItemCount() {
        return borderManager.getCount();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder holder1 = (MyHolder) holder;
        // Recycles the bitmap left by the previous binding of this reused view before a new one is
        // set.
        AssetBitmapLoader.recycleImageView(holder1.item);
        LaceBorderRes res = borderManager.getRes(position);
        if (selectedPos == position) {
            holder1.item.setImageBitmap(res.getSelectedIcon());
        } else {
            holder1.item.setImageBitmap(res.getIconBitmap());
        }

        holder1.itemView.setTag(res);

        holder1.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // An item counts as VIP when its resource carries a non-null buy material.
                boolean isVip = res.getBuyMaterial() != null;
                listener.onSelectBorder(res, position, isVip);
            }

        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, then given explicit RecyclerView params with the precomputed
        // cell size.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_lace_border_item, null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        MyHolder holder = new MyHolder(view);
        holderList.add(holder);
        return holder;
    }

    /**
     * Recycles the image of each remembered holder and forgets them.
     */
    public void release() {

        for (MyHolder holder: holderList) {
            AssetBitmapLoader.recycleImageView(holder.item);
        }
        holderList.clear();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView item;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.img_border_icon);

        }
    }

    /**
     * Forces every cell to rebind.
     */
    public void setIsVipPRo(boolean isVipPRo) {
        notifyDataSetChanged();
    }

    /**
     * Refreshes only the previous and new cells, skipping either one when it is -1. For example,
     * moving from 0 to 3 rebinds items 0 and 3.
     */
    public void setSelectedPos(int selectedPos) {
        int oldPos = this.selectedPos;
        this.selectedPos = selectedPos;
        if (oldPos != -1) {
            notifyItemChanged(oldPos);
        }
        if (this.selectedPos != -1) {
            notifyItemChanged(selectedPos);
        }
    }

    public void setListener(LaceBorderAdapterListener listener) {
        this.listener = listener;
    }

    public interface LaceBorderAdapterListener {
        void onSelectBorder(LaceBorderRes res,int position, boolean isVip);
    }
}
