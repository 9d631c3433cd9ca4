package mobi.alriro.newsticker.layout.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.newsticker.R;
import mobi.alriro.newsticker.resources.manager.StickerManager;
import mobi.alriro.stickeremoji.resources.StickerImageRes;

import bitmap.BitmapUtils;

import cache.BitmapCache;

/**
 * Binds a StickerList into a grid of sticker icons whose bitmaps come from the shared
 * BitmapCache through a callback. The cell image size is computed from the screen width when
 * each holder is created, using the column count given at construction and the item margin.
 * setResources swaps the list and rebinds everything. Holders are collected so dispose() can
 * recycle all their image views, and each image view is held only through a WeakReference.
 */
public class StickerLayoutAdapter extends RecyclerView.Adapter<StickerLayoutAdapter.StickerViewHolder> {

    private StickerManager resourceList;
    private Context context;
    private OnStickerClickListener stickerClickListener;
    private BitmapCache bitmapLoader;
    /**
     * Subtracted from the cell size only when the grid is not three columns wide; a change after
     * holders exist affects only holders created later.
     */
    private int itemMargin = 30;
    private int columns;
    StringBuffer textBuffer = new StringBuffer();
    private List holders=new ArrayList();

    public StickerLayoutAdapter(Context context,int columns) {
        this.context = context;
        this.columns=columns;
        bitmapLoader = BitmapCache.getInstance();
    }

    public void dispose(){
        Iterator iterator =holders.iterator();
        while (iterator.hasNext()){
            StickerViewHolder holder= (StickerViewHolder) iterator.next();
            BitmapUtils.recycleImageView((ImageView) holder.image.get());
        }
    }

    public void setResources(StickerManager resourceList) {
        this.resourceList = resourceList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {

        if (resourceList != null) {

            // The item is cast to StickerImageRes, though only WBRes methods are used on it
            // afterwards.
            final WBRes res = (StickerImageRes) resourceList.getRes(position);

            textBuffer.setLength(0);
            // The icon is requested by file name, and the callback puts whatever bitmap it
            // receives into this holder's image view.
            bitmapLoader.load(context, res.getIconFileName(), new BitmapCache.BitmapCallback() {
                @Override
                public void operation(Bitmap bitmap) {
                    ((ImageView) holder.image.get()).setImageBitmap(bitmap);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stickerClickListener != null) {
                        // The item is looked up again by the position captured at bind time, not
                        // taken from res.
                        stickerClickListener.onStickerClick(resourceList.getRes(position), position);
                    }
                }

            });
        }
    }


    @Override
    public StickerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_sticker_item, parent, false);
        StickerViewHolder holder = new StickerViewHolder(view);

        // For a 1080 px wide screen, three columns give 1080/4 = 270 px square cells; any other
        // count gives 1080/5 - 30 = 186 px with the default margin.
        FrameLayout.LayoutParams ipLayoutParams = new FrameLayout.LayoutParams(
                ((columns == 3) ? (
                        DensityUtil.getScreenWidth(parent.getContext()) / 4)
                        : (DensityUtil.getScreenWidth(parent.getContext()) / 5 - itemMargin)),
                ((columns == 3) ? (DensityUtil.getScreenWidth(parent.getContext()) / 4) : (DensityUtil.getScreenWidth(parent.getContext()) / 5 - itemMargin)));


        ipLayoutParams.gravity = Gravity.CENTER;
        // 10 dp is converted to pixels for the current screen density.
        ipLayoutParams.topMargin = (DensityUtil.dip2px(parent.getContext(), 10));
        ((ImageView) holder.image.get()).setLayoutParams(ipLayoutParams);


        holders.add(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Reports zero until setResources supplies a list, so the grid stays empty before that.
        return resourceList != null ? resourceList.getCount() : 0;
    }

    public void setOnStickerClickListener(OnStickerClickListener stickerClickListener) {
        this.stickerClickListener = stickerClickListener;
    }


    class StickerViewHolder extends RecyclerView.ViewHolder {

        private WeakReference image;
        private ImageView selectedImage;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image =new WeakReference((ImageView)itemView.findViewById(R.id.sticker_item));
            // Both fields point at the same sticker_item view.
            selectedImage =(ImageView)itemView.findViewById(R.id.sticker_item);
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(WBRes item, int position);
    }

    public void setItemMargin(int i) {
        itemMargin = i;
    }
}
