/*
 * Sets insets for each cell of a grid list so the outer edges and the gaps between cells get the
 * same horizontal spacing, while each item gets half the spacing above and half below.
 */
package com.fentalix.onlinemusic.localmusic;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing; // 网格间距

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // 获取View在RecyclerView中的位置
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount(); // 获取列数
        int column = position % spanCount; // 计算列位置
        int row = position / spanCount; // 计算行位置

        // 根据位置设置左右边距
        outRect.left = spacing - column * spacing / spanCount;
        // With spacing 30 and 3 columns, column 0 gets left 30 and right 10, column 1 gets 20 and
        // 20, and column 2 gets 10 and 30. Each gap between neighbours is one cell's right plus
        // the next cell's left, so 30, the same as each outer edge.
        outRect.right = (column + 1) * spacing / spanCount;

        // 设置顶部和底部边距
        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;
    }
}
