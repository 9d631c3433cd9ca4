/*
 * Shows a row of category names with one highlighted, and reports a tap as the tag id and name at
 * that index. selectedPosition is the only selection state: a tap or setSelectedPosition moves it
 * and rebinds the old and new rows, so only one row keeps the selected look. tagIds is read at the
 * same index as tagNames, so it must be at least as long.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mobi.alriro.collagequick.R;

/**
 * 模板分类标签适配器
 * 用于在 RecyclerView 中显示模板分类标签列表
 * - 处理标签的选中状态和样式变化
 * - 提供点击事件回调
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    /**
     * 上下文对象，用于获取资源和视图
     */
    private final Context context;
    
    /**
     * 当前选中的标签位置
     */
    private int selectedPosition = 0;
    
    /**
     * 标签选中事件监听器
     */
    private OnTagClickListener listener;
    
    /**
     * 标签名称列表
     */
    private final List<String> tagNames;
    
    /**
     * 标签ID列表
     */
    private final List<String> tagIds;

    /**
     * 构造函数
     * 初始化适配器
     *
     * @param context 上下文对象
     * @param tagNames 标签名称列表
     * @param tagIds   标签ID列表
     */
    public TagAdapter(Context context, List<String> tagNames, List<String> tagIds) {
        this.context = context;
        this.tagNames = tagNames;
        this.tagIds = tagIds;
    }

    @Override
    public int getItemCount() {
        // The count comes from tagNames alone; tagIds is not checked against it.
        return tagNames == null ? 0 : tagNames.size();
    }
    
    /**
     * 设置标签选中事件监听器
     * @param listener 点击事件监听器
     */
    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }
    
    /**
     * 设置选中的标签位置，并更新其UI状态
     * 当选中位置发生变化时，会更新相关视图
     *
     * @param position 要选中的标签位置
     */
    public void setSelectedPosition(int position) {
        // Both old and new rows are notified so the old one loses its highlight. Unlike a tap,
        // this does not call the listener, and callers must pass an index inside the list.
        int prevPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(prevPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        // 获取当前标签名称
        String item = tagNames.get(position);
        holder.tagTextView.setText(item);

        // 设置选中状态
        boolean isSelected = position == selectedPosition;
        holder.tagTextView.setSelected(isSelected);

        // 更新UI显示
        if (isSelected) {
            // 选中状态：设置选中背景和白色文字
            holder.tagTextView.setBackgroundResource(R.drawable.tag_selected_bg);
            holder.tagTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            // 未选中状态：设置未选中背景和灰色文字
            holder.tagTextView.setBackgroundResource(R.drawable.tag_unselected_bg);
            holder.tagTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        }

        // 设置点击事件监听器
        holder.itemView.setOnClickListener(v -> {
            int previousPos = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousPos);
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                // The id is looked up only when a listener is set, at the same index as the shown
                // name.
                String tagId = tagIds.get(position);
                listener.onTagClick(tagId, item);
            }
        });
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 创建标签项视图并初始化 ViewHolder
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(view);
    }

    /**
     * 标签点击事件监听器接口
     */
    public interface OnTagClickListener {
        /**
         * 标签点击回调方法
         *
         * @param tagId 标签ID
         * @param tagName 标签名称
         */
        void onTagClick(String tagId, String tagName);
    }

    /**
     * 标签ViewHolder类 - RecyclerView 的视图持有者
     * 持有标签文本视图的引用
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagTextView;

        /**
         * 构造函数
         * 初始化视图引用
         *
         * @param itemView 标签项视图
         */
        TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagTextView = itemView.findViewById(R.id.tv_tag_name);
        }
    }
}
