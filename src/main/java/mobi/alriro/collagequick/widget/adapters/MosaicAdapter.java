/*
 * Shows mask effect options from a MosaicItemManager as icon-and-label cells. The resources are
 * copied once into a local list in the constructor, so the count stays fixed afterwards. Icons are
 * found by name among mipmap resources: the position picks a base name, and the selected cell
 * first tries the "_pr" variant. A click moves the highlight, then tells the listener.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.MaskRes;
import mobi.alriro.collagequick.resource.MosaicItemManager;

public class MosaicAdapter extends RecyclerView.Adapter<MosaicAdapter.VH> {
    public interface OnItemClickListener { void onItemClick(int position, MaskRes item); }

    private final Context context;
    private final MosaicItemManager itemManager;
    private final List<MaskRes> items = new ArrayList<>();
    private OnItemClickListener listener;
    private int selectedPos = -1;

    // 按位置对应的 mipmap 图标名前缀
    private static final String[] ICON_BASE_NAMES = new String[] {
            "img_shape_style_color",
            "img_shape_style_zoom",
            "img_shape_style_mosaic",
            "img_shape_style_blur",
            "img_shape_style_soiarize",
            "img_shape_style_sobel",
            "img_shape_style_xray",
            "img_shape_style_hulk",
            "img_shape_style_style",
            "img_shape_style_bw"
    };

    public MosaicAdapter(Context context, MosaicItemManager itemManager) {
        this.context = context;
        this.itemManager = itemManager;
        loadItems();
    }

    private void loadItems() {
        items.clear();
        // A null manager leaves the list empty, so the adapter shows nothing.
        if (itemManager == null) return;
        int c = itemManager.getCount();
        for (int i = 0; i < c; i++) items.add(itemManager.getRes(i));
    }
    @Override public int getItemCount() { return items.size(); }
    public void setOnItemClickListener(OnItemClickListener l) { this.listener = l; }

    /**
     * Positions at or beyond the item count are ignored. -1 clears the highlight, refreshing only
     * the old cell.
     */
    public void setSelectedPos(int pos) {
        if (pos < items.size()) {
            int old = selectedPos;
            selectedPos = pos;
            if (old >= 0) notifyItemChanged(old);
            if (selectedPos >= 0) notifyItemChanged(selectedPos);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inf = LayoutInflater.from(context);
        View v = inf.inflate(R.layout.layout_mosaic_item, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        MaskRes item = items.get(position);
        holder.label.setText(item.getName());

        // 选择对应前缀；选中态拼 _pr，没有就回退到原名
        String base = (position < ICON_BASE_NAMES.length) ? ICON_BASE_NAMES[position] : null;
        String target = null;
        if (base != null) {
            target = (position == selectedPos) ? (base + "_pr") : base;
        }
        int id = 0;
        if (target != null) {
            id = context.getResources().getIdentifier(target, "mipmap", context.getPackageName());
        }
        if (id == 0 && base != null) {
            id = context.getResources().getIdentifier(base, "mipmap", context.getPackageName());
        }
        // Clearing the drawable stops a recycled view from keeping the previous item's icon.
        if (id != 0) holder.icon.setImageResource(id);
        else holder.icon.setImageDrawable(null);

        holder.itemView.setOnClickListener(v -> {
            int prev = selectedPos;
            // The highlight moves before the listener runs.
            setSelectedPos(position);
            if (listener != null) listener.onItemClick(position, items.get(position));
        });
    }

    static class VH extends RecyclerView.ViewHolder {
        ImageView icon; TextView label;
        VH(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            label = itemView.findViewById(R.id.tv_label);
        }
    }
}
