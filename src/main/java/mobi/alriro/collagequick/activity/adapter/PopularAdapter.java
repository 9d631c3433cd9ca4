/*
 * Shows online puzzle templates as cards. Glide loads each icon from a mapped URL, and each card's
 * width is set to the icon's aspect ratio at a fixed height. Every entry is cast to
 * OnLinePuzzleRes. A tap is debounced first. VIP users, and others whose template is free or
 * usable, go to onItemClick with the template's index in the MagazinePuzzleManage list; locked
 * paid templates go to onBuyMaterialClick. Each holder keeps its Glide target so that a rebind
 * clears the pending load before starting a new one.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import util.DensityUtils;

import billing.BillingController;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.utils.ServerHosts;

public class PopularAdapter extends RecyclerView.Adapter<PopularAdapter.PopularViewHolder> {

    private final Context context;
    /**
     * May be null; getItemCount then reports 0.
     */
    private  List<PuzzleRes> list;

    private boolean isGridLayout=false;
    /**
     * The fixed card height, 160 dp in pixels; only the three-argument constructor sets it,
     * otherwise it stays 0.
     */
    private int maxHeight=0;

    public interface OnBuyMaterialClickListener {
        void onBuyMaterialClick(PuzzleRes mPuzzleRes);

        void onItemClick(int position, PuzzleRes puzzleRes);
    }

    private OnBuyMaterialClickListener listener;

    public PopularAdapter(Context context, List<PuzzleRes> list) {
        this.context = context;
        this.list = list;
    }

    public PopularAdapter(Context context, List<PuzzleRes> puzzleResList, boolean isGridLayout) {
        this.context = context;
        this.list = puzzleResList;
        this.isGridLayout=isGridLayout;
        maxHeight=DensityUtils.dpToPx(context, 160.0f);
    }

    @Override
    public int getItemCount() {
        if (null != list && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    public void setOnBuyMaterialClickListener(OnBuyMaterialClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final PopularViewHolder holder, final int position) {
        // Every entry must be an OnLinePuzzleRes, or this cast throws ClassCastException.
        final OnLinePuzzleRes puzzleRes= (OnLinePuzzleRes) list.get(position);
        // The loading image is shown first, so a recycled card does not display the previous
        // template while the new one loads.
        holder.iv_icon.setImageResource(R.mipmap.icon_template_loading);
        // Clears the holder's earlier request so a late load cannot fill a card that now shows
        // another template.
        Glide.with(context).clear(holder.iconTarget);
        holder.iconTarget = Glide.with(context)
                .asBitmap()
                .placeholder(R.mipmap.icon_template_loading)
                .load(ServerHosts.map(puzzleRes.getIconUrl()))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (null!=resource && !resource.isRecycled()){
                            // Full-screen templates get a fixed 108 dp width, with the icon
                            // stretched to fill the card.
                            if (puzzleRes.isFullScreen()){
                                holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
                                RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                                params.width= DensityUtils.dpToPx(context, 108.0f);
                                params.height=maxHeight;
                                holder.itemView.setLayoutParams(params);
                            }else {
                                // Width follows the icon's aspect ratio at the fixed height.
                                // Example: a 300×400 icon gives scaleNum 1.333; with maxHeight 480
                                // px the width is 480/1.333 = 360 px.
                                float x = resource.getWidth();
                                float y = resource.getHeight();
                                float scaleNum=y/x;
                                float width=maxHeight/scaleNum;
                                RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                                params.width= (int) width;
                                params.height=maxHeight;
                                holder.itemView.setLayoutParams(params);
                            }
                            holder.iv_icon.setImageBitmap(resource);
                        }
                    }
                });
        // The pro badge marks entries that have buy material; INVISIBLE keeps its space so card
        // layout stays the same.
        if (puzzleRes.getBuyMaterial()!=null){
            holder.iv_vip_pro.setVisibility(View.VISIBLE);
        }else {
            holder.iv_vip_pro.setVisibility(View.INVISIBLE);
        }
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (XClickUtil.isFastDoubleClick(-1)){
                    return;
                }

                // The entry is read again at click time using the position captured at bind time.
                final PuzzleRes puzzle=list.get(position);
                // This is the template's index in the manager's full list, not its adapter
                // position; it is 0 when no name matches.
                int resPosition=getPositionByName(puzzle.getName());
                // VIP status is checked on every click, so a purchase takes effect without a
                // rebind.
                if (BillingController.initInstance(CollageQuickApplication.context).isVipUser()) {
                    Log.e("setOnClickListener","isVip");
                    if (listener!=null)
                        listener.onItemClick(resPosition,puzzle);
                } else {
                    // A template is locked only when it has buy material and isCanUse is false;
                    // all other templates open directly.
                    if (list.get(position).getBuyMaterial() != null && !list.get(position).isCanUse()) {
                        if (listener != null)
                            listener.onBuyMaterialClick(puzzle);

                    }else {
                        if (listener!=null)
                            listener.onItemClick(resPosition,puzzle);
                    }
                }
            }
        });
    }

    /**
     * Returns the index of the puzzle with the given name among the managed puzzles, or 0 if none matches.
     * @param name
     * @return
     */
    private int getPositionByName(String name) {

        // Linear scan by name; TextUtils.equals also treats two null names as equal.
        List<PuzzleRes> puzzleResList=MagazinePuzzleManage.getSingletManager(context).getPuzzles();

        for (int i = 0, len = puzzleResList.size(); i < len; i++) {

            if (TextUtils.equals(name, puzzleResList.get(i).getName())) {

                return i;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public PopularViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent gives the view RecyclerView layout params, which the icon
        // callback later casts and resizes.
        View view = LayoutInflater.from(context).inflate(R.layout.item_popular, parent, false);
        return new PopularViewHolder(view);
    }

    public class PopularViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_icon,iv_vip_pro;
        private CardView card_view;
        private LinearLayout root_layout;
        /**
         * The holder's current Glide request target, replaced on each bind.
         */
        private SimpleTarget<Bitmap> iconTarget;

        public PopularViewHolder(View itemView) {
            super(itemView);

            iv_icon=itemView.findViewById(R.id.iv_icon);
            card_view=itemView.findViewById(R.id.card_view);
            root_layout=itemView.findViewById(R.id.root_layout);
            iv_vip_pro=itemView.findViewById(R.id.iv_vip_pro);

        }
    }
}
