/*
 * Shows the AdjustBean list with one selected index, which starts at 0, so the first entry is
 * drawn selected before any tap and without the listener being told. Item views are built in code,
 * not inflated. Binding picks the normal or selected icon and the label colour from selectPos, and
 * a tap moves selectPos, redraws the two items and then passes the bean on.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import util.DensityUtils;
import mobi.alriro.collagequick.resource.AdjustBean;

/**
 * The adjustments of the filter bar (sharpen, exposure, contrast ...) as a row of icons with their
 * names; the chosen one shows its selected icon and is reported to the listener.
 */
public class AdjustBarAdapter extends RecyclerView.Adapter<AdjustBarAdapter.ViewHolder> {

    /** Told which adjustment was tapped. */
    public interface OnItemClickListener {
        void onItemClick(AdjustBean adjust);
    }

    private final List<AdjustBean> list;
    private final Context context;
    private OnItemClickListener listener;
    private int selectPos;

    public AdjustBarAdapter(List<AdjustBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each item stacks a 32dp icon over an 11sp label with 8dp padding; the holder keeps both
        // views so binding needs no lookups.
        int pad = DensityUtils.dip2px(context, 8);
        int size = DensityUtils.dip2px(context, 32);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        name.setGravity(Gravity.CENTER);
        item.addView(name);
        return new ViewHolder(item, icon, name);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdjustBean bean = list.get(position);
        boolean selected = position == selectPos;
        holder.icon.setImageResource(selected ? bean.getSelectResourceId() : bean.getResourceId());
        // A name of 0 stands for no string resource, so the label is cleared rather than asking
        // setText(int) for resource 0, which does not exist.
        if (bean.getName() != 0) {
            holder.name.setText(bean.getName());
        } else {
            holder.name.setText("");
        }
        holder.name.setTextColor(selected ? Color.parseColor("#ff3a7f") : Color.WHITE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time since the one bound may have gone stale, and
            // NO_POSITION ignores the tap. Both the old and the new index are redrawn, so tapping
            // item 2 after item 0 clears item 0's highlight; tapping the selected item again
            // redraws it and reports it again.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            int old = selectPos;
            selectPos = pos;
            notifyItemChanged(old);
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onItemClick(list.get(pos));
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(LinearLayout item, ImageView icon, TextView name) {
            super(item);
            this.icon = icon;
            this.name = name;
        }
    }
}
