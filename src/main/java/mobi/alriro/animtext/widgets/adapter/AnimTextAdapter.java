/*
 * Lists the animated-text entries of an AnimTextManager as tappable icon cells, one per entry.
 * Binding reads each entry as an AnimTextRes and shows its name and icon. It masks the selected
 * cell and shows a badge when the entry has buy material. A tap reports the entry and a vip flag
 * to the listener, then moves the selection, which rebinds the old and new cells. Every holder
 * created is kept, so release can pass each one's image view to AssetBitmapLoader.recycle.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import image.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.R;
import com.fentalix.giphy.utils.UITextFont;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;

public class AnimTextAdapter extends RecyclerView.Adapter<AnimTextAdapter.AnimTextHolder> {
    private AnimTextManager manager;
    private Context context;
    private OnClickAnimTextListener listener;
    /**
     * Starts at 0, so the first cell shows the mask before any tap.
     */
    private int selectPos;
    /**
     * Grows by one on each onCreateViewHolder call and is emptied only by release.
     */
    private List<AnimTextHolder> holders=new ArrayList<>();
    public AnimTextAdapter(Context context, AnimTextManager manager){
        this.context=context;
        this.manager=manager;
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    /**
     * For teardown: each holder made so far, bound or not, has its image view passed to
     * AssetBitmapLoader.recycle, then the list is cleared.
     */
    public void release() {
        for (AnimTextHolder holder : holders) {
            AssetBitmapLoader.recycle(holder.imageView);
        }
        holders.clear();
    }

    public void setListener(OnClickAnimTextListener listener){
        this.listener=listener;
    }

    /**
     * Both positions are rebound so the mask leaves one cell and appears on the other; when they
     * are equal, the same cell is notified twice.
     */
    public void setSelectPos(int position) {
        int oldPos=this.selectPos;
        this.selectPos=position;
        notifyItemChanged(oldPos);
        notifyItemChanged(selectPos);
    }

    @Override
    public void onBindViewHolder(@NonNull final AnimTextHolder holder, final int position) {
        // A reused holder's previous bitmap is handed back before the new icon is set.
        AssetBitmapLoader.recycle(holder.imageView);
        final AnimTextRes res= (AnimTextRes) manager.getRes(position);
        holder.textView.setText(res.getName());
        holder.imageView.setImageBitmap(res.getIconBitmap());
        // vip is true only when the entry has buy material and its isLook() is true; the selection
        // moves after the listener is told, using the position captured at bind time.
        holder.imageView.setOnClickListener(v -> {
            if(res.getBuyMaterial()!=null && res.getBuyMaterial().isLook()){
                listener.onClickItem(res,true);
            }else{
                listener.onClickItem(res,false);
            }
            setSelectPos(position);
        });
        if(selectPos == position){
            holder.maskView.setVisibility(View.VISIBLE);
        }else{
            holder.maskView.setVisibility(View.GONE);
        }
        // Entries without buy material get INVISIBLE rather than GONE, so the badge keeps its
        // space and every cell keeps one layout.
        if(res.getBuyMaterial() != null){
            holder.watchAd.setVisibility(View.VISIBLE);
            if(res.getBuyMaterial().isLook()){
                holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
            }else{
                holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        }else{
            holder.watchAd.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public AnimTextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root= inflater.inflate(R.layout.item_anim_text_list,null,true);
        AnimTextHolder holder=new AnimTextHolder(root);
        holders.add(holder);
        return holder;
    }

    public class AnimTextHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public View maskView;
        public ImageView watchAd;
        public AnimTextHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            textView = itemView.findViewById(R.id.text_view);
            maskView = itemView.findViewById(R.id.mask_view);
            watchAd = itemView.findViewById(R.id.lock_watch_ad);
            textView.setTypeface(UITextFont.UIFont);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dip2px(context, 85), RecyclerView.LayoutParams.WRAP_CONTENT));
            // The name label is dropped on screens narrower than 540 dp, leaving only the icon.
            if(DensityUtils.getScreenWidthDp(context)<540){
                textView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnClickAnimTextListener {
        void onClickItem(AnimTextRes res, boolean vip);
    }
}
