/*
 * Shows sticker menu icons in a RecyclerView and tracks a single selected position. The
 * constructor picks the starting selection from whether an extra item is present and whether the
 * sticker cache holds anything. Binding shows the selection marker only at that position, and a
 * click reports the position to the listener before moving the selection. Every created holder is
 * kept in a list so dispose() can recycle all their icon images at once when the menu goes away.
 */
package mobi.alriro.newsticker.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.newsticker.R;
import mobi.alriro.newsticker.resources.manager.MenuManager;
import mobi.alriro.newsticker.resources.res.BannerRes;
import mobi.alriro.stickeremoji.resources.StickerHistory;

import bitmap.BitmapUtils;

public class StickerMenuAdapter extends RecyclerView.Adapter<StickerMenuAdapter.MenuItemHolder> {

    private MenuManager menuResources;
    private Context context;
    private OnItemClickListener itemClickListener;

    /**
     * The constructor overwrites this in every case, so the first bind never sees this initial
     * value.
     */
    private int selectedIndex = 1;
    /**
     * Grows by one on each onCreateViewHolder and is never pruned; only dispose() reads it.
     */
    private List holders=new ArrayList();

    public StickerMenuAdapter(Context context, boolean withExtraItem) {
        this.context = context;
        menuResources = new MenuManager(context, withExtraItem, true);
        int size = StickerHistory.getInstance(context).getItems().size();
        // Preselect the first regular entry, skipping the leading extra and cached entries
        if (size >0){
            // With an extra item and a non-empty cache, entries 0 and 1 are skipped and index 2 is
            // selected; with neither, index 0 is selected.
            selectedIndex = withExtraItem ? 2 : 1;
        } else {
            selectedIndex = withExtraItem ? 1 : 0;
        }
    }

    @Override
    public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.layout_menu_ite, null, true);

        MenuItemHolder holder = new MenuItemHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MenuItemHolder holder, final int position) {
        // Runs on the reused holder's image before the new icon is assigned, so the holder's
        // previous bitmap is handled first.
        BitmapUtils.recycleImageView(holder.image);

        final BannerRes res = (BannerRes) menuResources.getRes(position);
        Bitmap bm = res.getIconBitmap();
        holder.image.setImageBitmap(bm);
        holder.itemView.setTag(res);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position passed is the one captured at bind time, so after a data change
                    // the rows must be rebound through refresh() for it to match.
                    itemClickListener.itemClick(holder.itemView, position);
                }
                // The selection moves only after the listener has run.
                setSelectedIndex(position);
            }
        });
        if (selectedIndex == position) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnItemClickListener {
        void itemClick(View v, int position);
    }

    @Override
    public int getItemCount() {
        return menuResources.getCount();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Notifying both the old and the new position rebinds just those two rows, so the old one
     * hides its marker and the new one shows it; if both are the same index, that row is rebound
     * twice.
     */
    public void setSelectedIndex(int selectedIndex) {
        int oldIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(oldIndex);
        notifyItemChanged(this.selectedIndex);
    }

    class MenuItemHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView selectedImage;

        public MenuItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.menu_item);
            selectedImage = itemView.findViewById(R.id.menu_item_selected);
        }
    }

    /**
     * Recycles the image of every holder ever created, including holders still on screen; the list
     * is not cleared, so a second call repeats the same work.
     */
    public void dispose(){
        Iterator iterator =holders.iterator();
        while (iterator.hasNext()){
            MenuItemHolder holder= (MenuItemHolder) iterator.next();
            BitmapUtils.recycleImageView(holder.image);

        }
    }

}
