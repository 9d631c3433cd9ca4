/*
 * Shows template tags as a selectable strip, labelled with each tag's id, and passes the id and
 * name of a tapped tag to the listener given at construction. One selected index, starting at 0,
 * is kept in selectedPosition. Taps and setSelectedPosition move it and rebind the previous and
 * new rows. Here the selected state and backgrounds go on the whole item view, and only the text
 * color goes on the label.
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

import biz.renvania.directuslib.directus.model.Tag;

import java.util.List;

import mobi.alriro.collagequick.R;

public class TemplateTagAdapter extends RecyclerView.Adapter<TemplateTagAdapter.TagViewHolder> {

    /** 当前上下文 */
    private final Context context;
    /** 模板标签列表 */
    private final List<Tag> tags;
    /** 标签选中监听器 */
    private final OnTagSelectedListener listener;
    /** 当前选中的标签位置，默认为0 */
    private int selectedPosition = 0;

    /**
     * 构造函数
     *
     * @param context 上下文对象，用于获取资源和视图
     * @param tags 模板标签数据列表
     * @param listener 标签选中事件监听器
     */
    public TemplateTagAdapter(Context context, List<Tag> tags, OnTagSelectedListener listener) {
        this.context = context;
        this.tags = tags;
        this.listener = listener;
    }

    /**
     * 返回数据项数量
     *
     * @return 标签数量，若列表为空则返回0
     */
    @Override
    public int getItemCount() {
        // A null list yields an empty strip rather than failing.
        return tags == null ? 0 : tags.size();
    }

    /**
     * 设置选中位置
     * 位置越界时不做处理
     *
     * @param position 要选中的位置索引
     */
    public void setSelectedPosition(int position) {
        // Out-of-range indexes are ignored; with an empty list selectedPosition stays 0 and there
        // is no row to highlight.
        if (position >= 0 && position < tags.size()) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            // 刷新旧选中项和新选中项的视图
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * 绑定数据到ViewHolder
     *
     * @param holder ViewHolder实例
     * @param position 位置索引
     */
    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        Tag tag = tags.get(position);
        // The name is never shown; it only reaches the listener, so a tag with id travel reads "#
        // travel".
        holder.tagNameView.setText("# " + tag.getId());  // 以标签ID作为显示文本

        // 判断当前项是否为选中状态
        boolean isSelected = position == selectedPosition;
        holder.itemView.setSelected(isSelected);

        // 根据选中状态设置文字颜色和背景
        if (isSelected) {
            holder.tagNameView.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
            );
            holder.itemView.setBackgroundResource(
                    R.drawable.bg_template_tag_item_2
            );
        } else {
            holder.tagNameView.setTextColor(
                    ContextCompat.getColor(context, R.color.white)
            );
            holder.itemView.setBackgroundResource(
                    R.drawable.bg_template_tag_item
            );
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            // 更新选中状态并刷新视图
            int previousPos = selectedPosition;
            // The position captured at bind is used, so a row must be rebound after the list
            // changes for the tap to report the right tag.
            selectedPosition = position;
            notifyItemChanged(previousPos);
            notifyItemChanged(position);

            // 触发回调
            if (listener != null) {
                // The listener is fixed at construction and may be null, in which case taps only
                // move the highlight.
                listener.onTagSelected(tag.getId(), tag.getName());
            }
        });
    }

    /**
     * 创建ViewHolder实例
     *
     * @param parent 父容器
     * @param viewType 视图类型
     * @return 新创建的ViewHolder实例
     */
    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_template_tag, parent, false);
        return new TagViewHolder(view);
    }

    /**
     * 标签视图持有者
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {
        /** 显示标签文本的TextView */
        private final TextView tagNameView;

        /**
         * 构造函数，初始化视图组件
         *
         * @param itemView 每个item的根视图
         */
        TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagNameView = itemView.findViewById(R.id.tv_template_tag_name);
        }
    }

    /**
     * 模板标签点击回调接口
     */
    public interface OnTagSelectedListener {
        /**
         * 标签被选中时的回调
         *
         * @param tagId 标签的ID
         * @param tag 标签名称
         */
        void onTagSelected(String tagId, String tag);
    }
}
