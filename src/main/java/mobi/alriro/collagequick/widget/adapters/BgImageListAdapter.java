/*
 * Lists the BgImageManager entries of one BgResType, reading the count and each entry from the
 * shared manager on every call rather than keeping a copy. Every holder made is remembered so
 * dispose can free its icon view. Binding frees the view's old icon before setting the new one,
 * and the selected position drives the mask overlay. A tap selects through setSelectPos and then
 * reports the position to an AdapterView-style listener.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import image.AssetBitmapLoader;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BgResType;

/**
 * The backgrounds of one type (colours, tiles, a theme ...) as a row of icons, in BgImageManager's
 * order for that type; a tap reports the position in that order and marks the item.
 */
public class BgImageListAdapter extends RecyclerView.Adapter<BgImageListAdapter.ViewHolder> {

    private final Context mContext;
    private final BgImageManager manager;
    private final BgResType bgResType;
    /**
     * Grows by one per inflated holder and is only emptied by dispose, after which those holders
     * are no longer freed by a later dispose.
     */
    private final List<ViewHolder> holderList = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;
    private int selectPos = -1;

    public BgImageListAdapter(Context context, BgResType bgResType) {
        this.mContext = context;
        this.bgResType = bgResType;
        this.manager = BgImageManager.getInstance(context);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Marks the item at pos (-1 marks none). */
    public void setSelectPos(int pos) {
        // Only indexes of 0 or above are redrawn, so -1 clears the mask without touching any new
        // item; selecting the current position again redraws it twice.
        int old = selectPos;
        selectPos = pos;
        if (old >= 0) notifyItemChanged(old);
        if (pos >= 0) notifyItemChanged(pos);
    }

    /** Frees the icons of every row made so far. */
    public void dispose() {
        for (ViewHolder holder : holderList) {
            AssetBitmapLoader.recycle(holder.icon);
        }
        holderList.clear();
    }

    @Override
    public int getItemCount() {
        return manager.getCount(bgResType);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_bg_image_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The cast needs the manager to hand back a BgImageRes for this type.
        // AssetBitmapLoader.recycle runs before setImageBitmap because afterwards the reused view
        // no longer holds the old icon.
        BgImageRes res = (BgImageRes) manager.getRes(position, bgResType);
        AssetBitmapLoader.recycle(holder.icon);
        holder.icon.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getShowName() != null ? res.getShowName() : res.getName());
        holder.mask.setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            setSelectPos(pos);
            if (itemClickListener != null) {
                // There is no AdapterView, so parent is null and the position is passed as the id
                // too: tapping the third icon calls onItemClick(null, v, 2, 2).
                itemClickListener.onItemClick(null, v, pos, pos);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final View mask;
        final TextView name;

        public ViewHolder(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.bg_icon_image);
            mask = v.findViewById(R.id.bg_icon_image_mask);
            name = v.findViewById(R.id.bg_itme_name);
            name.setTypeface(CollageQuickApplication.TextFont);
        }
    }
}
