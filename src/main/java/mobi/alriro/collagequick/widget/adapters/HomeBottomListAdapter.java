/*
 * Shows the resources of a HomeBottomManager as rounded icons in a RecyclerView and reports taps
 * as positions to an AdapterView.OnItemClickListener. Call setManager before the adapter is
 * attached: getItemCount, onCreateViewHolder and onBindViewHolder all read the manager without a
 * null check. Icon size and rounding come from the manager. Every created holder is kept so
 * dispose can pass its icon view to AssetBitmapLoader.recycle.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.UnlockChecker;

import image.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.HomeBottomManager;
import mobi.alriro.collagequick.view.XCRoundRectImageView;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.newsticker.activity.StickerActivity;

public class HomeBottomListAdapter extends RecyclerView.Adapter<HomeBottomListAdapter.BgListHolder> {

    private Context mContext;
    /**
     * Holds count, per-position resources, item size and rounding; it must be non-null before any
     * adapter callback runs.
     */
    private HomeBottomManager manager;

    /**
     * All holders ever created, so dispose also reaches those waiting in the recycled pool.
     */
    private List<BgListHolder> holders;
    private AdapterView.OnItemClickListener itemClickListener;

    public HomeBottomListAdapter(Context context){
        mContext=context;
        holders=new ArrayList<>();
    }

    @Override
    public void onViewRecycled(BgListHolder holder) {
    }

    public void dispose() {
        for(BgListHolder holder : holders){
            AssetBitmapLoader.recycle(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class BgListHolder extends RecyclerView.ViewHolder{
        private XCRoundRectImageView icon;
        private ImageView imgLock;

        public BgListHolder(View itemView) {
            super(itemView);
            icon = (XCRoundRectImageView) itemView.findViewById(R.id.sticker_icon_image);
            imgLock=itemView.findViewById(R.id.ad_lock);
        }
    }

    @Override
    public BgListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each new view is sized to the manager's item width and height, so views already created
        // keep the old size if the manager changes later.
        View view = mInflater.inflate(R.layout.view_home_bottom_item, parent, false);
        View iconView=view.findViewById(R.id.sticker_icon_image);
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams)iconView.getLayoutParams();
        layoutParams.width=manager.getItemWidth();
        layoutParams.height=manager.getItemHeight();
        iconView.setLayoutParams(layoutParams);
        BgListHolder holder = new BgListHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BgListHolder holder, final int position) {
        WBImageRes stickerRes = manager.getRes(position);
        // The bitmap is the resource's local image, and rounding is reapplied on every bind
        // because holders are reused across positions.
        holder.icon.setImageBitmap(stickerRes.getLocalImageBitmap());
        holder.icon.setRound(manager.isItemRound());

        // The bind-time position is captured, and the listener gets a null parent and view and an
        // id of 0.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null,null,position,0);
                }
            }
        });
    }

    public void setManager(HomeBottomManager manager) {
        this.manager = manager;
    }

    /**
     * Looks up unlock state through UnlockChecker under the sticker screen's preference name.
     */
    private boolean isUnlock(String str) {
        return UnlockChecker.isUnlocked(mContext, StickerActivity.prefName, str);
    }

}
