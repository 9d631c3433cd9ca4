/*
 * Lays rows out as a vertical LinearLayoutManager does, then shifts all children down so the block
 * of rows sits centered in the available height.
 */
package biz.renvania.component.layoutmanager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.collagequick.application.CollageQuickApplication;

import util.DensityUtil;

public class CenterLayoutManager extends LinearLayoutManager {
    private int mAppliedOffset = 0;

    protected CenterLayoutManager() {
        super(null);
    }

    /** A manager of the given orientation (the template browser's label strip is horizontal). */
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Half of the leftover height, clamped to zero when the rows overflow: a height of 1000 with
     * rows summing to 600 gives 200. Exactly two rows of different view types get an extra 13dp.
     */
    private int computeOffset(int height) {
        if (getChildCount() < 1) return 0;
        int totalHeight = totalChildHeight();
        int offset = Math.max(0, (height - totalHeight) / 2);
        if (getChildCount() == 2 && hasMixedItemTypes()) {
            offset += DensityUtil.dpToPx(CollageQuickApplication.context, 13f);
        }
        return offset;
    }

    private boolean hasMixedItemTypes() {
        View v0 = getChildAt(0);
        View v1 = getChildAt(1);
        return safeViewType(v0) != safeViewType(v1);
    }

    private int totalChildHeight() {
        int sum = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null) {
                if (getOrientation() == HORIZONTAL) {
                    sum = Math.max(sum, getDecoratedMeasuredHeight(v));
                } else {
                    sum += getDecoratedMeasuredHeight(v);
                }
            }
        }
        return sum;
    }

    /**
     * A null view or one without an adapter position yields -1 instead of a view type.
     */
    private int safeViewType(View v) {
        if (v == null) return -1;
        int pos = getPosition(v);
        if (pos == RecyclerView.NO_POSITION) return -1;
        return getItemViewType(v);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The parent lays rows out first, because the offset depends on their measured heights.
        if (getChildCount() > 0 && mAppliedOffset != 0) {
            offsetChildrenVertical(-mAppliedOffset);
        }
        mAppliedOffset = 0;
        super.onLayoutChildren(recycler, state);
        int offset = computeOffset(getHeight());
        // A single row sits 5dp higher than the computed center.
        if (getChildCount() == 1) {
            mAppliedOffset = offset - DensityUtil.dpToPx(CollageQuickApplication.context, 5f);
            offsetChildrenVertical(mAppliedOffset);
        } else {
            mAppliedOffset = offset;
            offsetChildrenVertical(offset);
        }
    }
}
