/*
 * Shows each sticker group held by the shared StickerGroupManager as one menu cell with an icon, a
 * name, a tip image for groups flagged new, and a background colour that marks the selected cell.
 * The constructor asks StickerHistory whether any history exists. If it does, the manager puts a
 * Recent group first and the selection starts at position 1. A click reports to the registered
 * listener first and then moves the selection, redrawing the old and new cells. Without a
 * listener, clicks do nothing, and the selection does not move either.
 */
package mobi.alriro.stickeremoji.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.stickeremoji.R;
import mobi.alriro.stickeremoji.resources.StickerGroupManager;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;

public class StickerMenuAdapter extends RecyclerView.Adapter<StickerMenuAdapter.ViewHolder> {
    private Context mContext;
    private OnItemClickListener listener;
    private StickerGroupManager manager;
    /**
     * Index of the highlighted cell. It defaults to 0, or is 1 when Recent has been inserted at 0,
     * so the first asset group stays highlighted either way.
     */
    private int selected;

    public StickerMenuAdapter(Context context) {
        this.mContext = context;
        // The manager is a process-wide singleton, so addHeart changes the list every other user
        // sees. addHeart checks for an existing Recent entry, so building this adapter again does
        // not add a second one.
        manager = StickerGroupManager.getSingletManager(context);
        if(!StickerHistory.getInstance(context).isNull()) {
            manager.addHeart();
            selected = 1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without a parent drops the layout params of the XML root, which is why params
        // are set by hand on the next line.
        View convertView = li.inflate(R.layout.item_menu, null, true);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The cast holds because the manager's constructor and addHeart add only StickerImageRes
        // items.
        final StickerImageRes res = (StickerImageRes) manager.getRes(position);
        // The bitmap is decoded from assets on every bind; nothing here caches it.
        holder.img_menu.setImageBitmap(res.getIconBitmap());
        holder.txt_nemu.setText(res.getName());
        holder.itemView.setTag(res);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The position was captured when the cell was bound, and the same value then
                    // becomes the new selection.
                    listener.OnItemClick(holder.itemView, position);
                    setSelected(position);
                }
            }
        });
        if(res.getIsNewValue()){
            holder.tips.setVisibility(View.VISIBLE);
        } else {
            holder.tips.setVisibility(View.INVISIBLE);
        }
        // The selected cell is painted white and every other cell light grey, so both branches are
        // needed when a recycled view is rebound.
        if(position == selected) {
            holder.layout_img.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.layout_img.setBackgroundColor(Color.parseColor("#e1e1e1"));
        }
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    /**
     * Both the old and the new positions are rebound so onBindViewHolder repaints their
     * backgrounds. For example, with selected 1 and a click on 3, items 1 and 3 are redrawn.
     */
    public void setSelected(int position){
        int selectedOld = selected;
        selected = position;
        notifyItemChanged(selectedOld);
        notifyItemChanged(selected);
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    public void setItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_menu;
        private TextView txt_nemu;
        private FrameLayout layout_img;
        private ImageView tips;

        public ViewHolder(View itemView) {
            super(itemView);
            img_menu = (ImageView) itemView.findViewById(R.id.sticker_menu_pic);
            txt_nemu = (TextView) itemView.findViewById(R.id.sticker_menu_name);
            layout_img = (FrameLayout) itemView.findViewById(R.id.layout_img);
            tips = (ImageView) itemView.findViewById(R.id.tips);
        }
    }
}
