/*
 * Shows each texture of a TextTextureManager as a full-width image row, taking the item count and
 * each row's bitmap from the manager by position. One selected position is kept; a tap moves it
 * and rebinds the rows, so only the selected row draws at full opacity.
 */
package mobi.alriro.systextlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.systextlib.src.TextTextureManager;

/**
 * Lists the text textures of TextTextureManager, one strip each; a tap selects one (it is drawn
 * faded until picked) and getSelectPosition reports it.
 */
public class TextureSelectorAdapter extends RecyclerView.Adapter<TextureSelectorAdapter.Holder> {
    private final Context context;
    private final TextTextureManager manager;
    /**
     * -1 means nothing is picked yet, and getSelectPosition returns it unchanged.
     */
    private int selectPosition = -1;

    public TextureSelectorAdapter(Context context) {
        this.context = context;
        manager = TextTextureManager.getInstance(context);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 56 dp in pixels, e.g. 112 px at density 2, with top and bottom margins of an eighth, 14
        // px each.
        int height = (int) (56 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.setMargins(0, height / 8, 0, height / 8);
        imageView.setLayoutParams(lp);
        return new Holder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A null from the manager leaves the row without an image.
        TextureRes res = (TextureRes) manager.getRes(position);
        holder.imageView.setImageBitmap(res != null ? res.getIconBitmap() : null);
        holder.imageView.setAlpha(position == selectPosition ? 1f : 0.6f);
        holder.imageView.setOnClickListener(v -> {
            int previous = selectPosition;
            // Read when tapped, as a reused holder may now sit at another position than the one
            // bound here.
            selectPosition = holder.getAdapterPosition();
            // Rebinding both rows fades the old one back to 0.6 and shows the new one at full
            // alpha.
            notifyItemChanged(previous);
            notifyItemChanged(selectPosition);
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        Holder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
