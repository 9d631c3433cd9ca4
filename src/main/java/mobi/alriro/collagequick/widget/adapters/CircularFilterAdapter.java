/*
 * Shows filters from a FilterArtManager as circular icons, marks the chosen item through the
 * view's selected state, and hides the names. Icons come asynchronously from resources that are
 * AsyncIconResource. Each bind first blanks the icon and tags it with its position, so a late
 * callback for a reused holder is dropped. Selection starts at -1, meaning none, and both
 * selectFilter and a tap rebind only the rows whose state changed. A tap also calls the listener
 * every time, even on the row already selected.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import filterres.AsyncIconResource;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.FilterArtManager;
import mobi.alriro.lib.resource.WBAsyncPostIconListener;
import mobi.alriro.lib.resource.WBRes;

/**
 * 圆形滤镜适配器。
 */
public class CircularFilterAdapter extends RecyclerView.Adapter<CircularFilterAdapter.FilterHolder> {

    private int selectedPos = -1;
    private OnItemClickListener listener;
    private final FilterArtManager manager;

    public CircularFilterAdapter(android.content.Context context, FilterArtManager manager) {
        this.context = context;
        this.manager = manager;
    }
    private final android.content.Context context;

    /** 获取滤镜资源列表大小 */
    @Override
    public int getItemCount() {
        // With no manager the count is 0, so onBindViewHolder, which reads the manager without a
        // check, is never called.
        return manager != null ? manager.getCount() : 0;
    }

    /** 选中指定位置滤镜 */
    public void selectFilter(int pos) {
        int old = selectedPos;
        // Picking the current row does nothing. A pos of -1 clears the selection and rebinds only
        // the old row.
        if (pos == old) return;
        selectedPos = pos;
        if (old >= 0) notifyItemChanged(old);
        if (pos >= 0) notifyItemChanged(pos);
    }

    /** 设置点击回调 */
    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        // 更新选中态
        holder.itemView.setSelected(position == selectedPos);

        // 重置图标避免复用残影
        holder.icon.setImageResource(R.color.transparent);
        // If a holder was bound to position 3 and is now bound to 8, the callback for 3 finds tag
        // 8 and discards its bitmap.
        holder.icon.setTag(position);

        WBRes res = manager.getRes(position);
        // Resources that are not AsyncIconResource keep the transparent placeholder.
        if (res instanceof AsyncIconResource) {
            AsyncIconResource iconRes = (AsyncIconResource) res;
            iconRes.getAsyncIconBitmap(new WBAsyncPostIconListener() {
                @Override
                public void postIcon(Bitmap bitmap) {
                    // A null or recycled bitmap is ignored, and the placeholder stays.
                    if (bitmap == null || bitmap.isRecycled()) return;
                    Object tag = holder.icon.getTag();
                    if (tag instanceof Integer && (Integer) tag == position) {
                        RoundedBitmapDrawable roundedDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        roundedDrawable.setCircular(true);
                        // Setting the drawable through post runs it on the view's UI thread,
                        // whatever thread delivered the callback.
                        holder.icon.post(() -> holder.icon.setImageDrawable(roundedDrawable));
                    }
                }
            });
        }

        // 点击
        holder.itemView.setOnClickListener(v -> {
            int old = selectedPos;
            if (old != position) {
                selectedPos = position;
                if (old >= 0) notifyItemChanged(old);
                notifyItemChanged(position);
            }
            if (listener != null) listener.itemClick(position);
        });

        // 名称：隐藏
        if (holder.name != null) {
            holder.name.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_circle, parent, false);
        return new FilterHolder(v);
    }

    /** 点击回调 */
    public interface OnItemClickListener {
        void itemClick(int pos);
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        FilterHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.filter_icon);
            name = itemView.findViewById(R.id.filter_name);
        }
    }
}
