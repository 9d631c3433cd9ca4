/*
 * Turns each entry of a WBManager into a colour cell for text colour. Each entry is read as a
 * TextColorRes and drawn by its colour type. A COLOR entry gets a background colour, a BLUR entry
 * its icon bitmap, and a NONE entry a fixed background with a padded "none" image. The selected
 * cell shows one of two masks, depending on whether it is a plain colour. A tap reports the entry
 * and moves the selection, but only when a listener is set.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import image.AssetBitmapLoader;

import mobi.alriro.animtext.R;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorHolder> {
    private WBManager manager;
    private Context context;
    private OnColorTextColorListener listener;
    private int selectPos;
    public TextColorAdapter(Context context, WBManager manager){
        this.context = context;
        this.manager = manager;
    }
    @Override
    public int getItemCount() {
        return manager.getCount();
    }
    public void setListener(OnColorTextColorListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds the new and old positions so the selection mask moves between them.
     */
    public void setSelectPos(int position) {
        int oldPositon = this.selectPos;
        this.selectPos = position;
        notifyItemChanged(position);
        notifyItemChanged(oldPositon);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, final int position) {
        final TextColorRes res = (TextColorRes) manager.getRes(position);
        // Bitmap, padding and background are cleared first, because a reused holder may come from
        // a padded NONE cell or a coloured COLOR cell, and a cell of another type would keep them.
        AssetBitmapLoader.recycle(holder.imageView);
        holder.imageView.setPadding(0,0,0,0);
        holder.imageView.setBackground(null);
        if(res.getColorType() == TextColorRes.ColorType.COLOR){
            holder.imageView.setBackgroundColor(res.getColor());
        }else if(res.getColorType() == TextColorRes.ColorType.BLUR){
            holder.imageView.setImageBitmap(res.getIconBitmap());
        }else if(res.getColorType() == TextColorRes.ColorType.NONE){
            holder.imageView.setBackgroundColor(Color.parseColor("#636363"));
            holder.imageView.setImageBitmap(AssetBitmapLoader.loadBitmap(context.getResources(),R.mipmap.img_text_shadow_none));
            int p = DensityUtils.dip2px(context, 4);
            holder.imageView.setPadding(p,p,p,p);
        }
        // A selected COLOR cell gets mask and any other type gets blurMask; unselected cells hide
        // both.
        if(position == selectPos){
            if(res.getColorType() == TextColorRes.ColorType.COLOR) {
                holder.mask.setVisibility(View.VISIBLE);
                holder.blurMask.setVisibility(View.GONE);
            }else{
                holder.blurMask.setVisibility(View.VISIBLE);
                holder.mask.setVisibility(View.GONE);
            }
        }else{
            holder.mask.setVisibility(View.GONE);
            holder.blurMask.setVisibility(View.GONE);
        }
        // Without a listener a tap changes nothing, not even the selection.
        holder.imageView.setOnClickListener(v -> {
            if(listener != null){
                listener.onClickColor(res);
                setSelectPos(position);
            }
        });
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root= inflater.inflate(R.layout.item_anim_text_color,null,true);
        return new ColorHolder(root);
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View mask;
        public View blurMask;
        public ColorHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            mask = itemView.findViewById(R.id.item_mask);
            blurMask = itemView.findViewById(R.id.item_blur_mask);
            // Seven cells share the screen width minus dip2px(context, 54). For example, with a
            // width of 1080 and dip2px returning 162, each cell is (1080 - 162) / 7 = 131 wide
            // after integer division, and dip2px(context, 49) tall.
            itemView.setLayoutParams(new RecyclerView.LayoutParams((DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 54)) / 7, DensityUtils.dip2px(context, 49)));
        }
    }
    public interface OnColorTextColorListener {
        void onClickColor(TextColorRes res);
    }
}
