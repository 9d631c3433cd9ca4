/*
 * Shows a list of tags as checkable rows and keeps a multi-select state that the caller reads
 * back. The adapter works on its own copy of the given list, which setTags and addTag change
 * later. Each bound row draws its checkbox from isSelected, and tapping the row or the box flips
 * that tag in one of two sets and redraws the row. Tags with an id are tracked by id in
 * selectedTagIds, tags without one by object identity in selectedNoIdTags, and getSelectedTags
 * walks the current list so its result is in list order.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.directuslib.directus.model.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import mobi.alriro.collagequick.R;

/**
 * Draft Builder 专用的标签Adapter
 * 支持多选，点击可切换选中状态
 */
public class DraftBuilderTagAdapter extends RecyclerView.Adapter<DraftBuilderTagAdapter.TagViewHolder> {

    /**
     * Selection is kept by tag id (or by the tag itself when it has no id), not by position, so it
     * stays valid when the list is replaced or grows.
     */
    private final Context context;
    private final List<Tag> tags;
    private final Set<String> selectedTagIds = new HashSet<>();
    /**
     * Compared by reference, not equals, so two distinct id-less tags with equal fields are
     * selected separately.
     */
    private final Set<Tag> selectedNoIdTags = Collections.newSetFromMap(new IdentityHashMap<Tag, Boolean>());

    /**
     * Picks the set to consult from whether the tag has an id; the toggle in onBindViewHolder
     * makes the same choice, so reads and writes stay in step.
     */
    private boolean isSelected(Tag tag) {
        return tag.getId() != null ? selectedTagIds.contains(tag.getId()) : selectedNoIdTags.contains(tag);
    }

    public DraftBuilderTagAdapter(Context context, List<Tag> tags) {
        this.context = context;
        // Copied so that later additions and clears act on the adapter's own list, not the
        // caller's.
        this.tags = new ArrayList<>(tags);
    }

    public void addTag(Tag tag) {
        if (tag != null) {
            // Skips the new tag only when a present tag has a non-null id equal to its id; a tag
            // whose id is null is always appended.
            for (Tag t : tags) {
                if (t.getId() != null && t.getId().equals(tag.getId())) {
                    return;
                }
            }
            tags.add(tag);
            notifyItemInserted(tags.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    /**
     * 获取所有选中标签ID集合
     * @return 选中标签ID集合
     */
    public Set<String> getSelectedTagIds() {
        // Returns a copy holding only ids, so id-less selections are absent; ids also stay here
        // after setTags drops their tags, unlike getSelectedTags, which filters by the current
        // list.
        return new HashSet<>(selectedTagIds);
    }

    /**
     * 获取所有选中标签对象列表
     * @return 选中标签列表
     */
    public List<Tag> getSelectedTags() {
        List<Tag> selectedTags = new ArrayList<>();
        for (Tag tag : tags) {
            if (isSelected(tag)) {
                selectedTags.add(tag);
            }
        }
        return selectedTags;
    }

    public void setTags(List<Tag> newTags) {
        // Selections are left untouched, so a tag that comes back with the same id shows as
        // checked again.
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag_checkbox, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        Tag tag = tags.get(position);
        String tagId = tag.getId() != null ? tag.getId() : "";
        String tagName = tag.getName() != null ? tag.getName() : "";

        // Name "Art" with id "7" shows "Art (7)"; an empty name shows only the id, and a null id
        // becomes an empty string.
        holder.tvTagName.setText(tagName.isEmpty() ? tagId : tagName + " ("+tagId+")");
        // 设置状态
        holder.checkBox.setChecked(isSelected(tag));

        // 统一点击事件：点击整个item或checkbox都切换选中状态
        View.OnClickListener toggleListener = v -> {
            String id = tag.getId();
            if (id == null) {
                // remove returns false when the tag was not selected, and only then is it added,
                // so one call toggles it.
                if (!selectedNoIdTags.remove(tag)) {
                    selectedNoIdTags.add(tag);
                }
            } else if (selectedTagIds.contains(id)) {
                // 允许取消选中
                selectedTagIds.remove(id);
            } else {
                // 选中
                selectedTagIds.add(id);
            }
            // 刷新当前项
            int currentPos = holder.getAdapterPosition();
            // The position is read at click time rather than taken from binding, since rows may
            // have moved; NO_POSITION means the row is no longer in the adapter, so nothing is
            // redrawn.
            if (currentPos != RecyclerView.NO_POSITION) {
                notifyItemChanged(currentPos);
            }
        };

        // item点击
        holder.itemView.setOnClickListener(toggleListener);
        // checkbox点击
        holder.checkBox.setOnClickListener(toggleListener);

    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView tvTagName;

        TagViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_tag);
            tvTagName = itemView.findViewById(R.id.tv_tag_name);
        }
    }
}
