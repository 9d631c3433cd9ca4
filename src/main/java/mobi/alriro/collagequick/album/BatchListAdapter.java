/*
 * Each cell is a square ImageView built in code, with no layout file, sized in dp. Photos load
 * through Glide and videos through VideoIconPool. Each bind first clears or stops the other loader
 * on the view, because a recycled holder may last have shown the other kind.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The strip of picked media shown in multiple-edit mode: one square thumbnail per entry of the
 * picker's selection list (shared, so its positions are the selection's indexes).
 */
public class BatchListAdapter extends RecyclerView.Adapter<BatchListAdapter.Holder> {

    private final Context context;
    private final List<MediaItemInfoHolder> items;

    public BatchListAdapter(Context context, List<MediaItemInfoHolder> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The 56 dp side is turned into pixels and truncated, and the margin is a fourteenth of
        // it. At density 3 that is 168 px with 12 px margins, so each cell takes 192 px. At
        // density 1.5 it is 84 px with 6 px margins.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        int margin = size / 14;
        ImageView view = new ImageView(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        // Wrapping the params as RecyclerView.LayoutParams keeps the margins while giving the
        // RecyclerView the params type it expects.
        view.setLayoutParams(new RecyclerView.LayoutParams(params));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The position indexes the shared selection list directly, so the strip follows that
        // list's order.
        MediaItemInfoHolder item = items.get(position);
        if (item.getType() == MediaItemInfo.VIDEO) {
            Glide.with(context).clear(holder.image);
            VideoIconPool.getSingleton().getBitmap(item.getPath(), holder.image, position, false, null);
        } else {
            VideoIconPool.getSingleton().stop(holder.image);
            Glide.with(context).load(item.getPath()).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView view) {
            super(view);
            image = view;
        }
    }
}
