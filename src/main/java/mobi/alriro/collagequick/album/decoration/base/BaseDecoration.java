package mobi.alriro.collagequick.album.decoration.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Common part of the grid's group header decorations: which positions open a group (by group
 * name), the first and last row of a group, the divider between items, the span reset that starts
 * each group on a new row, and taps on drawn headers.
 */
public abstract class BaseDecoration extends RecyclerView.ItemDecoration {

    /** Height of a group header in pixels. */
    protected int mGroupHeight = 120;
    /** Adapter items before the grouped ones (adapter headers). */
    protected int mHeaderCount;
    @androidx.annotation.ColorInt
    protected int mDivideColor = Color.parseColor("#CCCCCC");
    protected int mDivideHeight = 0;
    protected final Paint mDividePaint = new Paint();
    protected OnGroupClickListener mOnGroupClickListener;
    /** Drawn headers by position, for taps. */
    protected final Map<Integer, ClickInfo> stickyHeaderPosArray = new HashMap<>();

    private final SparseIntArray firstInGroupCache = new SparseIntArray();
    private RecyclerView touchTarget;

    public BaseDecoration() {
        mDividePaint.setColor(mDivideColor);
    }

    /** The group name of a (real) position; items of one group share it. */
    public abstract String getGroupName(int position);

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        mOnGroupClickListener = listener;
    }

    /** The position in the grouped data of an adapter position. */
    protected int getRealPosition(int position) {
        return position - mHeaderCount;
    }

    /** True when position opens its group. */
    protected boolean isFirstInGroup(int position) {
        if (position < 0) return false;
        return getFirstInGroupWithCash(position) == position;
    }

    /**
     * First position of the group holding position, or -1 for a position before 0. A cached answer
     * is used while it still opens a group of the same name (the data may have been replaced).
     */
    protected int getFirstInGroupWithCash(int position) {
        if (position < 0) return -1;
        String name = getGroupName(position);
        int cached = firstInGroupCache.get(position, -1);
        if (cached != -1 && cached <= position && equal(name, getGroupName(cached))
                && (cached == 0 || !equal(name, getGroupName(cached - 1)))) {
            return cached;
        }
        int first = position;
        while (first > 0 && equal(name, getGroupName(first - 1))) {
            first--;
        }
        firstInGroupCache.put(position, first);
        return first;
    }

    /** True when position is in the first grid row of its group. */
    protected boolean isFirstLineInGroup(int position, int spanCount) {
        if (position < 0) return false;
        int first = getFirstInGroupWithCash(position);
        return position - first < spanCount;
    }

    /** True when position is in the last grid row of its group (or is its last item). */
    protected boolean isLastLineInGroup(RecyclerView parent, int position) {
        if (position < 0) return false;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int count = manager == null ? 0 : manager.getItemCount() - mHeaderCount;
        String name = getGroupName(position);
        int last = position;
        while (last + 1 < count && equal(name, getGroupName(last + 1))) {
            last++;
        }
        if (!(manager instanceof GridLayoutManager)) return position == last;
        int span = ((GridLayoutManager) manager).getSpanCount();
        int first = getFirstInGroupWithCash(position);
        return (position - first) / span == (last - first) / span;
    }

    /** Draws the divider line (mDivideHeight high) above child, from left to right. */
    protected void drawDivide(Canvas canvas, RecyclerView parent, View child, int position, int left, int right) {
        if (mDivideHeight <= 0) return;
        int bottom = child.getTop();
        canvas.drawRect(left, bottom - mDivideHeight, right, bottom, mDividePaint);
    }

    /** Tells the listener a header (or a child of it with that id) was tapped. */
    protected void onGroupClick(int position, int id) {
        if (mOnGroupClickListener != null) {
            mOnGroupClickListener.onClick(position, id);
        }
    }

    /**
     * Lets the last item of each group take the rest of its row, so every group starts on a new
     * row of the grid.
     */
    public void resetSpan(RecyclerView recyclerView, GridLayoutManager manager) {
        final int spanCount = manager.getSpanCount();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int real = getRealPosition(position);
                if (real < 0) return spanCount;
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                int count = adapter == null ? 0 : adapter.getItemCount() - mHeaderCount;
                boolean lastInGroup = real + 1 >= count || !equal(getGroupName(real), getGroupName(real + 1));
                if (!lastInGroup) return 1;
                int index = real - getFirstInGroupWithCash(real);
                return spanCount - index % spanCount;
            }
        });
    }

    /** Registers the header taps on the RecyclerView the first time it is drawn. */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (touchTarget != parent) {
            touchTarget = parent;
            parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    return e.getAction() == MotionEvent.ACTION_UP && BaseDecoration.this.onTouchEvent(e);
                }
            });
        }
    }

    /** A tap on the RecyclerView; true when it hit a header. */
    protected boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
