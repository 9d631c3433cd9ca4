package mobi.alriro.collagequick.album;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless paging of a horizontal or vertical list: when the user scrolls to within a few items of
 * the end, onLoadMore gets the next page number. A page is asked for once until the list has
 * grown.
 */
public abstract class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {

    /** How many items before the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    private int currentPage;
    private int previousTotal;
    private boolean loading;

    public LoadMoreOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        initData();
    }

    /** Starts over from page 1 (the list was replaced). */
    public void initData() {
        currentPage = 1;
        previousTotal = 0;
        loading = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dx == 0 && dy == 0) return;
        int total = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && total > 0 && lastVisible + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    /** Load page currentPage (2, 3, ...). */
    public abstract void onLoadMore(int currentPage);
}
