package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import util.DensityUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.utils.ServerHosts;

/**
 * Staggered grid adapter. Position 0 is a fixed header, and positions 1 and up map to puzzle index
 * position - 1. Every holder ever created is kept in holderList so onDestroy can release its
 * image. The templates' icons are online (OnLinePuzzleRes, icon type ONLINE): Glide loads them
 * from their address, as the other magazine lists do.
 */
public class SelectMagzineAdapter extends RecyclerView.Adapter<SelectMagzineAdapter.ItemHolder> {
    public static final int ITEM_TYPE_HEADER = 0;

    public static final int ITEM_TYPE_CONTENT = 1;

    private MagazinePuzzleManage puzzleManage;

    private List<ItemHolder> holderList = new ArrayList<>();

    private Context context;

    public interface ShowItemPositionListener{
        public void onShowPuzzleRes(PuzzleRes puzzleRes);
    }

    private ShowItemPositionListener showItemPositionListener;

    public SelectMagzineAdapter(Context context) {
        puzzleManage = MagazinePuzzleManage.getSingletManager(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so even with zero puzzles the list shows the header.
        return puzzleManage.getCount() + 1;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an id does not follow its puzzle if the data shifts.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return ITEM_TYPE_HEADER;
        }else{
            return ITEM_TYPE_CONTENT;
        }
    }

    /**
     * Covers recycled and off-screen holders too, since holderList keeps every holder created.
     */
    public void onDestroy(){
        for (ItemHolder itemHolder:holderList) {
            // Header holders have no image view.
            if (itemHolder.imageView != null)
                Glide.with(context).clear(itemHolder.imageView);
        }
    }


    public class ItemHolder extends RecyclerView.ViewHolder{

        public PuzzleRes res;
        public ImageView imageView;

        public ItemHolder(View itemView) {
            super(itemView);
        }

    }

    private AdapterView.OnItemClickListener listener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener l){
        listener = l;
    }

    public void setShowItemPositionListener(ShowItemPositionListener listener){
        this.showItemPositionListener = listener;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (showItemPositionListener != null){
            // Header rows never set res, so the listener receives null for them.
            showItemPositionListener.onShowPuzzleRes(holder.res);
        }
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        if (holder.getItemViewType() == ITEM_TYPE_HEADER){
            //占位 先写死
            int headerHeight = DensityUtils.dp2px(context, 45);
            // Full span makes the 45dp header cross both columns.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(android.R.attr.width, headerHeight);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            return;
        }

        // Release the image of the recycled holder before it shows a new one.
        Glide.with(context).clear(holder.imageView);

        // Shift past the header row.
        PuzzleRes res = puzzleManage.getPuzzleRes(position-1);
        Glide.with(context).load(ServerHosts.map(((OnLinePuzzleRes) res).getIconUrl())).into(holder.imageView);

        int padding = DensityUtils.dp2px(context, 5);
        int padding2 = DensityUtils.dp2px(context, 8);
        //图片每边padding
        holder.imageView.setPadding(padding2,padding,padding2,padding);

        // The gap taken from each column is the full 8dp (padding2), despite the "Half" name
        // below.
        int padding_item = padding2;
        //item之间的padding宽度
        int item_padding = padding_item;
        //屏幕宽度
        int viewWidth = DensityUtils.getScreenWidth(context);
        //每边padding
        int item_paddingHalf = item_padding;
        //item宽度
        int itemWidth = viewWidth / 2 - item_paddingHalf;
        //图片宽度
        int imageWidth = itemWidth - padding2*2;


        //动态判断item高度
        int imageHeight = (int) (imageWidth / res.getScale());
        // Height follows the icon's aspect ratio, which is the template's scale (width / height),
        // as the editor's magazine list sizes its icons. Example at 1080px wide and density 3:
        // padding2 = 24, padding = 15, itemWidth = 540 - 24 = 516, imageWidth = 468. Scale 0.75
        // gives imageHeight 468 / 0.75 = 624, so itemHeight = 654.
        int itemHeight = imageHeight + 2 * padding;


        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(itemWidth, itemHeight);
        holder.itemView.setLayoutParams(layoutParams);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Reports the puzzle index (position - 1), not the adapter position. The
                    // position is the one captured at bind time, and parent and view are passed as
                    // null.
                    listener.onItemClick(null,null,position -1,0);
                }
            }
        });

        // Stored so onViewAttachedToWindow can report this row's resource.
        holder.res = res;

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_select_magzine, parent, false);
        ItemHolder holder = new ItemHolder(itemView);
        holderList.add(holder);
        // Only content holders get imageView; header holders keep it null.
        if (viewType == ITEM_TYPE_CONTENT) {
            holder.imageView = (ImageView) itemView.findViewById(R.id.select_magzine_img);
        }
        return holder;
    }

}
