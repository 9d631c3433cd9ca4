/*
 * Lists the border colours from the shared BorderColorManager. Each row shows the colour's icon
 * bitmap and its display text, with a mask over the selected row. A tap moves the selection
 * through selectFilter before the OnItemClickListener hears of it, so the highlight changes even
 * with no listener set. Holders are collected as they are created so dispose can pass each icon to
 * AssetBitmapLoader.recycle.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import image.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BorderColorManager;
import mobi.alriro.collagequick.resource.ColorRes;

public class BorderEditAdapter extends RecyclerView.Adapter<BorderEditAdapter.Holder> {
    private Context mContext;
    /**
     * Index of the masked row. It starts at 1, so the second colour shows as chosen before any
     * tap.
     */
    private int selectpos = 1;

    private List<Holder> holders;
    private OnItemClickListener itemListener;
    private BorderColorManager colorManager;


    public BorderEditAdapter(Context context) {
        this.mContext = context;

        holders = new ArrayList<>();
        colorManager = BorderColorManager.getInstance(context);
    }

    public void dispose() {
        // Guards the loop. The list is also created in the constructor.
        if (holders != null) {
            for (Holder holder : holders) {
                AssetBitmapLoader.recycle(holder.icon);
            }
        }
    }

    @Override
    public int getItemCount() {
        return colorManager.getCount();
    }

    /**
     * Always rebinds both the new row and the old row. When they are equal, the same row is simply
     * notified twice.
     */
    public void selectFilter(int pos) {
        int old = selectpos;
        selectpos = pos;
        notifyItemChanged(pos);
        notifyItemChanged(old);
    }


    public interface OnItemClickListener {
        void itemClick(View v, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemListener = l;
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int pos) {
        // The holder's previous icon goes to AssetBitmapLoader.recycle before the new bitmap is
        // set, because holders are reused for other positions.
        AssetBitmapLoader.recycle(holder.icon);
        // Every entry the manager returns must be a ColorRes, or this cast throws
        // ClassCastException.
        ColorRes res = (ColorRes) colorManager.getRes(pos);
        holder.icon.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getShowText());

        if (pos == selectpos) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setTag(res);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The highlight is updated before the listener is called, and it is updated
                // whether or not a listener exists.
                selectFilter(pos);
                if (itemListener != null) {
                    itemListener.itemClick(holder.itemView, pos);
                }

            }
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_bg_image_item, parent, false);
        // Small screens get the same sizing as the blur list: a 70dp wide root and a 50dp icon
        // area.
        if(SysConfig.isMinScreen()){
            View root_layout =  v.findViewById(R.id.root_layout);
            root_layout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(mContext,70), ViewGroup.LayoutParams.MATCH_PARENT));
            root_layout.setMinimumWidth(DensityUtils.dpToPx(mContext,70));

            int size = DensityUtils.dpToPx(mContext,50);
            View itemTopLayout =  v.findViewById(R.id.bg_item_top_rl);
            itemTopLayout.setLayoutParams(new FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));

            View itemLayout = v.findViewById(R.id.bg_item_layout);
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(size,size));
        }
        Holder holder = new Holder(v);
        holders.add(holder);
        return holder;
    }


    public class Holder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View mask;
        private TextView name;

        public Holder(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.bg_icon_image);
            mask = v.findViewById(R.id.bg_icon_image_mask);
            name = (TextView) v.findViewById(R.id.bg_itme_name);
            name.setTypeface(CollageQuickApplication.TextFont);
        }

    }
}
