/*
 * Stand-in for GroupedRecyclerViewAdapter (a JitPack-only library): a RecyclerView adapter whose
 * items are groups, each an optional header, its children and an optional footer, laid out one
 * after another. Subclasses give the counts, layouts and binding; taps on headers and children go
 * to the listeners.
 */
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Maps a flat adapter position onto a group and its header, child or footer by walking the groups
 * in order and summing each one's items. The counts come from the subclass on every call, so they
 * must already show a change before any notify call. Binding sets tap listeners that look up the
 * holder's current position again, so a moved item reports its new group and child.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnHeaderClickListener onHeaderClickListener;
    private OnChildClickListener onChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.onHeaderClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    // Number of adapter items one group takes: header, children and footer.
    private int countOfGroup(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    // Adapter position of the first item of a group.
    public int getPositionForGroupHeader(int groupPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition && i < getGroupCount(); i++) {
            position += countOfGroup(i);
        }
        return position;
    }

    // {group, child}: child is -1 for a header and -2 for a footer.
    private int[] locate(int position) {
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            int count = countOfGroup(group);
            if (position < start + count) {
                int offset = position - start;
                if (hasHeader(group)) {
                    if (offset == 0) return new int[]{group, -1};
                    offset--;
                }
                if (offset < getChildrenCount(group)) return new int[]{group, offset};
                return new int[]{group, -2};
            }
            start += count;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countOfGroup(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int child = locate(position)[1];
        return child == -1 ? TYPE_HEADER : child == -2 ? TYPE_FOOTER : TYPE_CHILD;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int[] at = locate(position);
        int group = at[0];
        if (at[1] == -1) {
            holder.itemView.setOnClickListener(v -> {
                if (onHeaderClickListener != null) {
                    onHeaderClickListener.onHeaderClick(this, holder, locate(holder.getAdapterPosition())[0]);
                }
            });
            onBindHeaderViewHolder(holder, group);
        } else if (at[1] == -2) {
            // Footers get no tap listener in this stub, while the library also offers a footer
            // click listener.
            onBindFooterViewHolder(holder, group);
        } else {
            holder.itemView.setOnClickListener(v -> {
                if (onChildClickListener != null) {
                    int[] now = locate(holder.getAdapterPosition());
                    onChildClickListener.onChildClick(this, holder, now[0], now[1]);
                }
            });
            onBindChildViewHolder(holder, group, at[1]);
        }
    }

    // Redraws every item after the groups changed.
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    // Announces the children of a group as newly inserted (e.g. after expanding it).
    public void notifyChildrenInserted(int groupPosition) {
        int first = getPositionForGroupHeader(groupPosition) + (hasHeader(groupPosition) ? 1 : 0);
        notifyItemRangeInserted(first, getChildrenCount(groupPosition));
    }

    // The removed children are already gone from the counts, so everything is redrawn.
    public void notifyChildrenRemoved(int groupPosition) {
        // The library announces only the removed range, so its removal animates; here every item
        // rebinds and no removal animation runs.
        notifyDataSetChanged();
    }

    // Redraws count groups starting at groupPosition.
    public void notifyGroupRangeChanged(int groupPosition, int count) {
        int items = 0;
        for (int i = groupPosition; i < groupPosition + count && i < getGroupCount(); i++) {
            items += countOfGroup(i);
        }
        if (items > 0) {
            notifyItemRangeChanged(getPositionForGroupHeader(groupPosition), items);
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
