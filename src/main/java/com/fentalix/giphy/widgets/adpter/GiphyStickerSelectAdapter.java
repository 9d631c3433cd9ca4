/*
 * Shows a grid-style list whose position 0 is an "add" button and whose other positions are
 * sticker icons read from a GiphyAssetsManager, so adapter positions are always one ahead of asset
 * indices. Call setSelectViewHolder first: until then getItemCount returns 1 and only the add
 * button is bound, while addData and removeData dereference the manager directly. Icons load
 * through Glide and are cleared on recycle. Taps on an icon, its delete button or the add button
 * go to a single OnItemClickListener.
 */
package com.fentalix.giphy.widgets.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fentalix.giphy.R;
import com.fentalix.giphy.resources.GiphyAssetsManager;
import mobi.alriro.collagequick.utils.XClickUtil;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.view.image.BorderImageView;

public class GiphyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType gives position 0 ADD_BTN_HOLDER and every other position
     * SELECT_VIEW_HOLDER.
     */
    private static int SELECT_VIEW_HOLDER = 1;
    private static int ADD_BTN_HOLDER = 2;
    /**
     * Each SelectViewHolder created is appended here, and this class never removes one.
     */
    private List<SelectViewHolder> holderList;

    private GiphyAssetsManager stickrAssetsManager;
    private OnItemClickListener listener;
    private Context context;
    /**
     * Row height in pixels, fixed at 69 dp in the constructor; both holder constructors read it
     * and context, so holders can only be built after the adapter constructor has run.
     */
    int actualHeight;

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public BorderImageView img_icon;
        public ImageView img_del;
        public FrameLayout fl_icon;
        public FrameLayout delBtn;

        public SelectViewHolder(View mView) {
            super(mView);
            fl_icon=(FrameLayout)mView.findViewById(R.id.fl_icon);
            img_icon = (BorderImageView) mView.findViewById(R.id.img_icon);
            delBtn=(FrameLayout) mView.findViewById(R.id.btn_del_item);
            img_del = (ImageView) mView.findViewById(R.id.img_del);
            // Each row fills the width, takes actualHeight and gets a 2 dp left and top margin,
            // exactly like AddBtnHolder.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight);
            int x=DensityUtils.dip2px(context,2.0F);
            lp.setMargins(x,x,0,0);
            mView.setLayoutParams(lp);
        }

    }

    public class AddBtnHolder extends RecyclerView.ViewHolder {
        private View addBtn;

        public AddBtnHolder(View mView) {
            super(mView);
            addBtn=mView.findViewById(R.id.FrameLayout1);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight);
            int x=DensityUtils.dip2px(context,2.0F);
            lp.setMargins(x,x,0,0);
            mView.setLayoutParams(lp);
        }

    }

    public GiphyStickerSelectAdapter(Context context) {
        holderList = new ArrayList<>();
        this.context = context;
        actualHeight= DensityUtils.dip2px(context,69.0F);
    }

    public void clearAll(){
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return ADD_BTN_HOLDER;
        }
        return SELECT_VIEW_HOLDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SELECT_VIEW_HOLDER){
            View mView = LayoutInflater.from(context).inflate(R.layout.view_giphy_sticker_icon_item, parent, false);
            SelectViewHolder holder = new SelectViewHolder(mView);
            holderList.add(holder);
            return holder;
        }
        if (viewType == ADD_BTN_HOLDER){
            View mView = LayoutInflater.from(context).inflate(R.layout.view_giphy_add_icon_item, parent, false);
            return new AddBtnHolder(mView);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The extra item is the add button, e.g. a manager holding 4 stickers gives 5 items.
        if (stickrAssetsManager != null){
            return stickrAssetsManager.getCount()+1;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectViewHolder){
            final SelectViewHolder selectHodler = (SelectViewHolder) holder;
            // Shift by one because position 0 is the add button, e.g. position 3 reads asset index
            // 2.
            final GifStickerRes res = (GifStickerRes) stickrAssetsManager.getRes(position-1);

                // Decodes the icon file as a bitmap at 200×200 px before placing it in the
                // bordered image view.
                RequestBuilder<?> builder= Glide.with(context)
                        .asBitmap()
                        .load(res.getIconFileName())
                        .override(200,200);
                builder.into(selectHodler.img_icon);

            // Listeners capture the adapter position of this bind, still offset by one from the
            // asset index; if no listener is set, a recycled row keeps the click listeners from
            // its earlier bind.
            if (listener != null) {
                selectHodler.fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position);
                    }
                });
                selectHodler.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemDelBtnClick(position);
                    }
                });
            }

        }else if (holder instanceof AddBtnHolder){
            ((AddBtnHolder) holder).addBtn.setOnClickListener(v -> {

                // Rapid repeat taps reported by XClickUtil are dropped so the search is not opened
                // twice.
                if (XClickUtil.isFastDoubleClick(v)){
                    return;
                }
                if (listener != null){
                    listener.onGiphySearchClick();
                }
            });
        }

    }



    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if ( holder instanceof SelectViewHolder) {
            SelectViewHolder selectHodler = (SelectViewHolder) holder;

            // Cancels any pending Glide load for the view and releases its bitmap so a reused row
            // does not flash the previous icon.
            Glide.with(selectHodler.img_icon.getContext()).clear(selectHodler.img_icon);

        }
    }

    /**
     * Needs the manager set; the whole list is refreshed because the inserted position is not
     * known here.
     */
    public void addData(){
        stickrAssetsManager.addRes();
        notifyDataSetChanged();
    }

    /**
     * Takes an adapter position, e.g. removeData(3) with 4 stickers removes asset index 2,
     * animates row 3 away, then rebinds all 4 remaining items so the positions captured by click
     * listeners match again.
     */
    public void removeData(int position){
        stickrAssetsManager.removeRes(position-1);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, stickrAssetsManager.getCount()+1);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    /**
     * Installs the asset source and refreshes the whole list.
     */
    public void setSelectViewHolder(GiphyAssetsManager stickrAssetsManager) {
        this.stickrAssetsManager = stickrAssetsManager;
        notifyDataSetChanged();
    }

    /**
     * Every position passed is an adapter position, where 0 is the add button.
     */
    public interface OnItemClickListener {
        void onItemDelBtnClick(int position);
        void onItemClick(int position);
        void onGiphySearchClick();
    }


}
