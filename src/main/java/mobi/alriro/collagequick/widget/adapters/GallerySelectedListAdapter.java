/*
 * Shows a strip of thumbnails for a caller-owned list of Uris, each cell with a delete button. The
 * adapter never changes that list: the caller edits it, then calls addData or removeData so the
 * RecyclerView is told about the change. Binding asks the shared IconBitmapPool for a thumbnail,
 * and the pool answers through a callback. The callback sets the image only if the holder still
 * shows the same Uri. A delete click goes to the AdapterView.OnItemClickListener with the bound
 * position, and dispose passes the views of every holder ever created to
 * AssetBitmapLoader.recycle.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import image.AssetBitmapLoader;
import crop.BitmapCropListener;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.utils.IconBitmapPool;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class GallerySelectedListAdapter extends RecyclerView.Adapter<GallerySelectedListAdapter.SelectedListHolder> {

    private Context mContext;

    /**
     * Every holder onCreateViewHolder has made, kept even when it sits in the recycled pool, so
     * dispose can reach each one.
     */
    private List<SelectedListHolder> holders;
    private IconBitmapPool iconBitmapPool;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * This is the caller's list, held by reference, so getItemCount and binding always read its
     * current contents.
     */
    private List<Uri> uris;

    public GallerySelectedListAdapter(Context context, List<Uri> uris){
        mContext=context;
        iconBitmapPool = IconBitmapPool.getSingleton();
        holders=new ArrayList<>();
        this.uris=uris;
    }

    /**
     * Only notifies the view; the caller must already have inserted the Uri into the shared list
     * at this position.
     */
    public void addData(int position) {
        notifyItemInserted(position);

    }

    @Override
    public void onViewRecycled(SelectedListHolder holder) {
    }

    /**
     * Call once the strip is no longer shown, since the icon and delete views of each created
     * holder are handed to AssetBitmapLoader.recycle.
     */
    public void dispose() {
        for(SelectedListHolder holder : holders){
            AssetBitmapLoader.recycle(holder.icon);
            AssetBitmapLoader.recycle(holder.delete);
        }
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    /**
     * The caller removes the Uri first; the range change then rebinds the later items so their
     * delete listeners capture the new positions, e.g. removing index 1 of 4 leaves 3 items and
     * rebinds from position 1.
     */
    public void removeData(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, uris.size());
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class SelectedListHolder extends RecyclerView.ViewHolder{
        private IgnoreRecycleImageView icon;
        private ImageView delete;
        /**
         * The Uri set at the last bind; the thumbnail callback compares against it by reference to
         * drop results that arrive after the holder was rebound.
         */
        private Uri boundUri;

        public SelectedListHolder(View itemView) {
            super(itemView);
            icon = (IgnoreRecycleImageView) itemView.findViewById(R.id.bg_icon_image);
            delete = itemView.findViewById(R.id.item_delete);
        }
    }

    @Override
    public SelectedListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.view_gallery_selected_item, parent, false);

        // On small screens the cell is shrunk: the root is 70dp wide, the frame is 65dp square at
        // the right and vertical centre, and the icon is 55dp square.
        if(SysConfig.isMinScreen()){
            View rootLayout = view.findViewById(R.id.root_layout);//底部选中照片布局
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils
                    .dip2px(mContext, 70), ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.setMinimumWidth(DensityUtils.dip2px(mContext, 70));
            int leftIcon = DensityUtils.dip2px(mContext, 65);
            int centerIcon = DensityUtils.dip2px(mContext, 55);
            View bgItemLayout = view.findViewById(R.id.bg_item_layout);
            FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(leftIcon, leftIcon);
            imageLayoutParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;

            bgItemLayout.setLayoutParams(imageLayoutParams);
            View bgIconImage = view.findViewById(R.id.bg_icon_image);
            FrameLayout.LayoutParams imageLayoutParams1= (FrameLayout.LayoutParams)bgIconImage.getLayoutParams();
            imageLayoutParams1.width=centerIcon;
            imageLayoutParams1.height=centerIcon;
            bgIconImage.setLayoutParams(imageLayoutParams1);
        }
        SelectedListHolder holder = new SelectedListHolder(view);
        // Recorded so dispose can reach holders that are no longer attached.
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SelectedListHolder holder, final int position) {
        // A null entry leaves the holder as it was, including any earlier image and delete
        // listener.
        if(uris.get(position)!=null){
            final Uri boundUri = uris.get(position);
            holder.boundUri = boundUri;
            // If the pool reports caching, the old image is only detached from the view; otherwise
            // the view is handed to AssetBitmapLoader.recycle before the new request.
            if(iconBitmapPool.isCache()){
                holder.icon.setImageBitmap(null);
            }else{
                AssetBitmapLoader.recycle(holder.icon);
            }
            iconBitmapPool.getBitmap(mContext, uris.get(position), new BitmapCropListener() {

                @Override
                public void onBitmapCropFinish(Bitmap bitmap) {
                    // The load reports back later, and only a live bitmap for the Uri the holder
                    // is still bound to is shown.
                    if (bitmap != null && !bitmap.isRecycled() && holder.boundUri == boundUri) {
                        Bitmap b = bitmap;
                        holder.icon.setImageBitmap(b);
                    }
                }
            }, 80);

            // The listener captures the bind-time position, which is why removeData rebinds the
            // items after a removal.
            if (holder.delete != null) {
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null,null,position,0);
                        }
                    }
                });
            }
        }
    }
}
