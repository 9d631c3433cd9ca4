/*
 * Shows the projects of the shared multiple-collage list as a horizontal, snapping strip of
 * thumbnails with one entry selected. The user can reorder entries by dragging them, or delete one
 * by dropping it on a delete area. MultipleAdapter works on that shared list directly, so its
 * swaps and removals change the shared data. Taps reach the caller as onSelect with the tapped
 * project, and deletions arrive as onDelete with the removed index. While an item is dragged,
 * MultipleItemTouchHelperCallback records whether the thumbnail overlaps the delete area, and it
 * acts on that flag when the drag ends. After every layout pass the view recomputes its side
 * padding so that a short strip is centred.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import util.DensityUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.MultipleProjectManage;

import com.bumptech.glide.request.RequestOptions;

public class MultipleSelectView extends FrameLayout {

    private MultipleAdapter adapter;

    /**
     * Set once the back-scroll has been posted. The global layout listener fires after every
     * layout pass, and this flag keeps the scroll from repeating.
     */
    private boolean hasAutoScrolled = false;

    /**
     * Pixel value of 100 dp, assigned at the end of initView before any layout pass can run. It is
     * the fixed side padding when thumbnails overflow, and the margin that decides whether to
     * centre instead.
     */
    private int recyclerPadding;

    /**
     * Gets selection, deletion and drag start/stop events. The drag callback calls it without a
     * null check, so setListener must run before the first drag.
     */
    private MultipleSelectListener listener;

    /**
     * Binds each shared project to a thumbnail and keeps one selected index. Only the selected
     * thumbnail hides its overlay.
     */
    public static class MultipleAdapter extends RecyclerView.Adapter<MultipleHolder> {
        public interface OnItemActionListener {
            void onSelectionChanged(int position);
        }

        private final Context context;
        private final List<MultipleProjectManage.ProjectEditorData> projects;
        private final OnItemActionListener actionListener;

        /**
         * Stays an index into the shared list; -1 after clearSelection means nothing is
         * highlighted.
         */
        private int selectedPosition = 0; // 默认选中第一个

        public MultipleAdapter(Context context, OnItemActionListener actionListener) {
            this.context = context;
            // Stores the reference to the shared list, so items added elsewhere appear here once
            // the adapter is notified.
            this.projects = MultipleProjectManage.getMultipleCollage().projects;
            this.actionListener = actionListener;

        }

        /**
         * Set through the outer view's setListener; here it is only used to report removals.
         */
        MultipleSelectListener listener;

        public void setListener(MultipleSelectListener listener) {
            this.listener = listener;
        }

        public void clearSelection() {
            // -1 matches no bound position, so every thumbnail shows its overlay after the full
            // rebind.
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return projects.size();
        }

        @NonNull
        @Override
        public MultipleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_multiple_project, parent, false);
            return new MultipleHolder(view);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Keeps the selection on the same project across a swap. Example: with 2 selected, moving
         * 2 to 3 selects 3, and moving 1 to 2 leaves it at 1.
         */
        public void moveItem(int fromPosition, int toPosition) {
            // 如果移动的是当前选中的项，更新选中位置
            if (selectedPosition == fromPosition) {
                selectedPosition = toPosition;
            } else if (selectedPosition == toPosition) {
                selectedPosition = fromPosition;
            }
            // 更新数据源
            Collections.swap(projects, fromPosition, toPosition);
            // 通知适配器项目已移动
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Removes from the shared list, then selects the previous entry, clamped to 0. Removing 3
         * selects 2; removing 0 selects the entry that moved into 0. Only onDelete is raised, not
         * the selection callback.
         */
        public void removeItem(int position) {
            projects.remove(position);
            notifyItemRemoved(position);
            int lastSelected = position - 1;
            if (lastSelected < 0) {
                lastSelected = 0;
            }
            setSelectPosition(lastSelected);
            if (listener != null) {
                listener.onDelete(position);
            }
        }

        /**
         * Rebinds both the old and the new index so that one overlay reappears and the other
         * hides.
         */
        public void setSelectPosition(int position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        }

        /**
         * Same steps as setSelectPosition, and likewise no selection callback is raised.
         */
        public void setSelectPositionNotUpdate(int position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        }

        @Override
        public void onBindViewHolder(@NonNull MultipleHolder holder, int position) {
            // Thumbnail is the first URI of the project, loaded as a local file path.
            MultipleProjectManage.ProjectEditorData item = projects.get(position);

            // 加载当前位置的图片
            if( item.string_uris != null && !item.string_uris.isEmpty()) {
                String src = item.string_uris.get(0);
                Glide.with(holder.itemView.getContext())
                .load(new File(src))
                .apply(new RequestOptions())
                .into(holder.imageView);
            } else {
                // Clearing stops a recycled holder from showing the image of its previous project.
                Glide.with(holder.itemView.getContext()).clear(holder.imageView);
            }

            // 设置当前位置的选中状态
            holder.overlay.setVisibility(position == selectedPosition
                    ? View.GONE
                    : View.VISIBLE);

            // 设置点击事件
            holder.imageView.setOnClickListener(v -> {
                // 获取点击时的最新位置（避免数据变更后的旧值）
                int clickPosition = holder.getBindingAdapterPosition();
                // The bound position is read at click time because swaps and removals shift
                // indexes without rebinding. Taps on the already selected item raise no event.
                if (clickPosition != RecyclerView.NO_POSITION
                        && clickPosition != selectedPosition) {
                    setSelectPosition(clickPosition);
                    // 通知监听器
                    if (actionListener != null) {
                        actionListener.onSelectionChanged(selectedPosition);
                    }
                }

            });

        }

    }

    /**
     * Caches the thumbnail and the overlay that dims unselected items.
     */
    public static class MultipleHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View overlay;

        public MultipleHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_project_thumb);
            overlay = itemView.findViewById(R.id.view_select_overlay);
        }
    }


    /**
     * Only a Context constructor exists, so the view is built in code. Inflating it from XML would
     * need a constructor that takes an AttributeSet.
     */
    public MultipleSelectView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * 自动调整RecyclerView的padding
     * 根据内容宽度决定是否需要padding
     */
    private void autoAdjustRecyclerViewPadding(RecyclerView recyclerView) {
        // Runs on every global layout. It estimates the content width from the measured width of
        // item 0 and either centres the strip or applies the fixed padding.
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // 获取适配器中的项目数量
        int itemCount = adapter.getItemCount();
        // 计算内容总宽度（所有项长度 + 分隔空间）
        int margin =DensityUtils.dp2px(getContext(), 0);
        // 以第一个已布局的项的测量宽度作为每项宽度
        View firstItem = recyclerView.getLayoutManager().findViewByPosition(0);
        // Item 0 is not laid out, for example when it is scrolled off screen, so the previous
        // padding stays.
        if (firstItem == null) {
            return;
        }
        int itemWidth = firstItem.getMeasuredWidth();
        // The gap between items is converted from 0 dp. Example: 3 items of 200 px give 600 px
        // plus the gaps.
        int totalContentWidth = itemCount * itemWidth + (itemCount - 1) * margin;

        // 获取RecyclerView可用宽度
        int availableWidth = recyclerView.getWidth();

        // 如果内容宽度小于可用宽度，添加padding使内容居中
        if (totalContentWidth < availableWidth - recyclerPadding - recyclerPadding) {
            // Example: width 1080, content 400, recyclerPadding 300. Since 400 < 480, each side
            // gets (1080 - 400) / 2 = 340.
            int horizontalPadding = (availableWidth - totalContentWidth) / 2;
            recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        } else {
            // 内容宽度大于可用宽度，设置固定的padding
            recyclerView.setPadding(recyclerPadding, 0, recyclerPadding, 0);

            // 只在首次调整padding时自动滚动
            if (!hasAutoScrolled) {
                hasAutoScrolled = true;
                // 延迟执行滚动，确保RecyclerView已完成布局
                recyclerView.post(()->{
                    // 反向滚动一个padding的距离
                    int scrollDistance = -recyclerPadding;
                    // Posted so it runs after the current layout pass. It shifts the content back
                    // by one padding width, and only once.
                    recyclerView.scrollBy(scrollDistance, 0);
                });

            }
        }

    }

    /**
     * Inflates the layout, then wires the adapter, the horizontal layout manager, the padding
     * listener, the animator, drag handling and snapping onto the same RecyclerView.
     */
    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_multiple_select, this, true);

        // Turns the adapter's index into the project at that index of the shared list for the
        // outer listener.
        adapter = new MultipleAdapter(getContext(), new MultipleAdapter.OnItemActionListener() {
            @Override
            public void onSelectionChanged(int position) {
                if( listener != null ) {
                    // position was just stored by setSelectPosition and indexes the same shared
                    // list the adapter shows.
                    listener.onSelect(MultipleProjectManage.getMultipleCollage().projects.get(position));
                }
            }
        });


        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        // 1. 设置布局管理器为横向
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false // 设置为 false 正常排列，true 则反向排列
        );
        // Clip-to-padding is turned off on the next line, so thumbnails scroll through the padding
        // instead of being cut at its edge.
        recyclerView.setLayoutManager(layoutManager);

        // 允许内容绘制到 padding 区域
        recyclerView.setClipToPadding(false);

        // 监听RecyclerView的布局完成事件
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Padding depends on the measured item and view widths, which are only known after
            // layout.
            autoAdjustRecyclerViewPadding(recyclerView);
        });

        // Removal runs with zero duration, so a dropped thumbnail vanishes at once. Change
        // animations are off, so overlay toggles do not crossfade.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // 移除动画时长设为0
        itemAnimator.setRemoveDuration(0);
        // 禁用变更动画
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        recyclerView.setAdapter(adapter);

        FrameLayout deleteArea = findViewById(R.id.delete_area);
        ItemTouchHelper itemTouchHelper =
                new ItemTouchHelper(new MultipleItemTouchHelperCallback(adapter, deleteArea));
        // Dragging uses the delete area found in this layout; swiping is disabled in the callback.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 添加LinearSnapHelper
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        // Scrolling settles with one thumbnail snapped to the centre.
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerPadding = DensityUtils.dp2px(getContext(), 100);

    }

    /**
     * Inner class, so it reaches the outer listener. Hit-testing happens in onChildDraw and
     * deletion in clearView, both through isOverDeleteArea.
     */
    public class MultipleItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {

        private final MultipleAdapter adapter;
        private final FrameLayout deleteArea;
        private boolean isOverDeleteArea = false;


        /**
         * Drag is allowed in all four directions so a thumbnail can leave the strip toward the
         * delete area. A swipe flag of 0 disables swiping.
         */
        public MultipleItemTouchHelperCallback(MultipleAdapter adapter, FrameLayout deleteArea) {
            // 参数1: 支持的拖拽方向 (可以是向所有方向拖动)
            // 参数2: 支持的滑动方向 (不支持滑动)
            super(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    0
            );
            this.adapter = adapter;
            this.deleteArea = deleteArea;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            // A single item can be neither reordered nor deleted. Reordering is also refused while
            // hovering the delete area, so dropping there does not shuffle neighbours.
            if(adapter.getItemCount() <= 1) {
                return false;
            }
            if(isOverDeleteArea) {
                return false;
            }
            // 获取拖拽的起始位置和目标位置
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // Positions are read at move time; moveItem keeps the selection on the dragged
            // project.
            adapter.moveItem(fromPosition, toPosition);

            return true;
        }

        /**
         * Never reached because no swipe directions are enabled.
         */
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Deletion happens on release over the delete area, and only when at least two items
            // remain. The position is captured first, and removal is posted so it runs after the
            // touch helper has finished resetting the view.
            if (isOverDeleteArea) {
                if(adapter.getItemCount() > 1) {
                    int pos = viewHolder.getBindingAdapterPosition();
                    if( pos != RecyclerView.NO_POSITION ) {
                        recyclerView.post(()->{
                            adapter.removeItem(pos);
                        });
                    }
                }
            }
            // Reset on every release, so the next drag starts outside the delete area.
            isOverDeleteArea = false;
        }

        //给拖拽一个动画的速度
        @Override
        public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            // Zero duration stops the dropped thumbnail from animating back into the strip before
            // it is removed.
            if (isOverDeleteArea) {
                return 0L;
            }
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // With one item or fewer, the delete area stays hidden and no drag events reach the
            // listener.
            super.onSelectedChanged(viewHolder, actionState);

            // 当只有一份的时候，就不让他动了.
            if(adapter.getItemCount() <= 1) {
                return;
            }

            // 当item被选中时，显示删除区域
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // Shows the delete area in its normal colour when a drag starts.
                deleteArea.setVisibility(View.VISIBLE);
                deleteArea.setBackgroundColor(Color.parseColor("#2C2C2C"));

                listener.onLongTouchStart();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 当拖拽结束时，隐藏删除区域
                deleteArea.setVisibility(View.GONE);
                deleteArea.setBackgroundColor(Color.parseColor("#2C2C2C"));

                // Hides the delete area when the drag ends; onLongTouchStop pairs with
                // onLongTouchStart.
                listener.onLongTouchStop();
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // 当拖拽项目时检查是否到达删除区域
            if (isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // Only a live drag is tested, not the settle animation after release. The
                // thumbnail, rather than the whole item, is compared against the delete area in
                // screen coordinates.
                View thumbView = viewHolder.itemView.findViewById(R.id.iv_project_thumb);
                // 获取删除区域位置
                int[] location = new int[2];
                deleteArea.getLocationOnScreen(location);
                Rect deleteRect = new Rect(
                        location[0],
                        location[1],
                        location[0] + deleteArea.getWidth(),
                        location[1] + deleteArea.getHeight()
                );

                // 获取拖拽中项目的当前位置
                int[] itemLocation = new int[2];
                thumbView.getLocationOnScreen(itemLocation);
                int right = itemLocation[0] + thumbView.getWidth();
                int bottom = itemLocation[1] + thumbView.getHeight();
                Rect itemRect = new Rect(
                        itemLocation[0],
                        itemLocation[1],
                        right,
                        bottom
                );

                // 检查拖拽项目是否与删除区域重叠
                boolean isInDeleteArea = Rect.intersects(deleteRect, itemRect);

                // The colour changes only when the flag flips, so redraws within the same state do
                // not reset the background.
                if (isInDeleteArea) {
                    if (!isOverDeleteArea) {
                        isOverDeleteArea = true;
                        deleteArea.setBackgroundColor(Color.parseColor("#FF6565"));
                    }
                } else {
                    if (isOverDeleteArea) {
                        isOverDeleteArea = false;
                        deleteArea.setBackgroundColor(Color.parseColor("#2C2C2C"));
                    }
                }
            }
        }
    }

    /**
     * Adds nothing to the list itself. It treats the last entry of the shared list as new, selects
     * it and reports one insertion there. Example: if the list grew from 3 to 4, index 3 is
     * selected and inserted.
     */
    public void addItem() {
        if( adapter != null ) {
            int insertPosition = adapter.getItemCount() - 1;
            adapter.setSelectPositionNotUpdate(insertPosition);
            adapter.notifyItemRangeInserted(adapter.getItemCount()-1, 1);
        }
    }


    public interface MultipleSelectListener{
        void onLongTouchStart();
        void onLongTouchStop();
        void onSelect(MultipleProjectManage.ProjectEditorData project);

        void onDelete(int position);
    }

    /**
     * The adapter exists from the constructor on, so its listener is always updated as well.
     */
    public void setListener(MultipleSelectListener listener) {
        this.listener = listener;
        if( adapter != null ) {
            adapter.setListener(listener);
        }
    }

}
