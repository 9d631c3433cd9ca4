/*
 * Shows the scrap-style templates for one photo count as a two-row, horizontally scrolling strip
 * and reports the tapped template to a listener. Resources are kept in the manager's order with no
 * sorting, so the displayed list and the original list hold the same items in the same order. One
 * ScrapThumbView per resource is created and configured synchronously, then a worker thread builds
 * each thumbnail's layout and path before the adapter is attached through the handler. The adapter
 * interleaves the two rows so that thumbnails read in order along the top row, then the bottom
 * row.
 */
package mobi.alriro.collagequick.widget;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.resource.ScrapPuzzleManage;
import mobi.alriro.collagequick.scrap.ScrapThumbBuilder;
import mobi.alriro.collagequick.scrap.ScrapThumbView;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import mobi.alriro.lib.collage.create.LayoutFactory;

/**
 * @Description 选择模板的布局
 */
public class ItemScrapView extends FrameLayout {
    /**
     * Posts back to the thread that constructed the view, where the RecyclerView was created.
     */
    private Handler handler = new Handler();
    private FragmentActivityTemplate mContext;

    private List<ScrapThumbView> thumbViews;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;

    private ScrapPuzzleManage manage;

    private List<PuzzleRes> oriResList;
    private List<PuzzleRes> ress;
    private int imageNumber;
    private int templateNumber;

    private PuzzleRes selectedRes;

    private ItemLayoutViewInterface itemLayoutViewListener;

    public ItemScrapView(FragmentActivityTemplate context, int templateNumber, int imageNumber) {
        super(context);
        mContext = context;
        this.templateNumber = templateNumber;
        this.imageNumber = imageNumber;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_item_layout, this, true);
        manage = ScrapPuzzleManage.getSingletManager(mContext);
        oriResList = manage.getPuzzleRess(imageNumber);
        ress = new ArrayList<>(oriResList);
        // An index outside the list leaves no thumbnail highlighted.
        if (templateNumber >= 0 && templateNumber < ress.size())
            selectedRes = ress.get(templateNumber);

        thumbViews = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_view);
        myAdapter = new MyAdapter();
        // Two rows scrolled horizontally; adapter positions alternate top and bottom.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecycledViewPool(null);
        loadThumbViews();
    }

    private void loadThumbViews() {
        int strokeWidth = DensityUtils.dpToPx(getContext(), 2.0F);

        int size = DensityUtils.dpToPx(getContext(), 58) + strokeWidth;
        int margin = DensityUtils.dpToPx(getContext(), 6.0F);

        int count = ress.size();
        // Start index of the bottom row, half the count rounded up, e.g. 7 thumbnails give 4; row
        // starts get twice the left margin.
        int centerPosition = count / 2;
        if (count % 2 != 0) {
            centerPosition++;
        }
        for (int i = 0; i < ress.size(); i++) {
            PuzzleRes res = ress.get(i);
            ScrapThumbView thumbView = new ScrapThumbView(getContext());
            thumbView.setStrokeWidth(strokeWidth);
            thumbView.setTemplateName(res.getName());
            thumbViews.add(thumbView);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            if (i == 0 || i == centerPosition)
                params.leftMargin = 2 * margin;
            else
                params.leftMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin;
            params.bottomMargin = margin;
            // Compared by identity with the resource chosen from templateNumber.
            if (res == selectedRes) {
                thumbView.setSelected(true);
            }
            thumbView.setLayoutParams(params);

            thumbView.setOnClickListener(view -> {
                if (view instanceof ScrapThumbView) {
                    ScrapThumbView clickView = (ScrapThumbView) view;
                    for (ScrapThumbView thumb : thumbViews) {
                        thumb.setSelected(false);
                        thumb.invalidate();
                    }
                    // The thumbnail's list index is converted through ress to an index in
                    // oriResList, which here is the same index because ress is an unsorted copy.
                    int selectId = thumbViews.indexOf(clickView);
                    if (selectId >= 0 && selectId < ress.size()) {
                        PuzzleRes puzzle = ress.get(selectId);
                        int puzzleId = oriResList.indexOf(puzzle);
                        if (puzzleId >= 0) {
                            itemLayoutViewListener.clickItem(puzzleId);
                        }
                    }
                    clickView.setSelected(true);
                    clickView.invalidate();
                }
            });
        }
        // Each thumbnail gets its layout built from the resource JSON, then buildPath is called
        // after buildLayouts has filled it; the adapter is set only after the whole loop.
        new Thread(() -> {
            LayoutFactory parser = new LayoutFactory();
            for (PuzzleRes puzzleRes : ress) {
                int pos = ress.indexOf(puzzleRes);
                ScrapThumbView thumbView = thumbViews.get(pos);
                ScrapThumbBuilder builder = new ScrapThumbBuilder(thumbView, getContext(), 58);
                parser.buildLayouts(puzzleRes.getJsonObject(), builder);
                thumbView.buildPath();
            }
            handler.post(() -> {
                recyclerView.setAdapter(myAdapter);
            });
        }).start();
    }

    public void setItemLayoutViewListener(ItemLayoutViewInterface itemLayoutViewListener) {
        this.itemLayoutViewListener = itemLayoutViewListener;
    }

    /**
     * Only visual state is cleared; the listener is not called.
     */
    public void unSelectItem() {
        selectedRes = null;
        imageNumber = -1;
        for (ScrapThumbView thumb : thumbViews) {
            if (thumb.isSelected()) {
                thumb.setSelected(false);
                thumb.invalidate();
            }
        }
    }

    public void destroy() {

    }

    private class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        @Override
        public int getItemCount() {
            return thumbViews.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With position p passed as viewType, even p gives index p/2 in the top row and odd p
            // gives centerPosition + (p+1)/2 - 1 in the bottom row; for 4 thumbnails the positions
            // 0 to 3 give 0, 2, 1, 3.
            int count = getItemCount();
            int centerPosition = getItemCount() / 2;
            if (count % 2 != 0) {
                centerPosition++;
            }
            int index;
            int pos = viewType + 1;
            if (pos % 2 != 0) {
                index = (viewType + 2) / 2;
            } else {
                index = centerPosition + pos / 2;
            }
            index--;
            if (index < thumbViews.size()) {
                ScrapThumbView thumbView = thumbViews.get(index);
                // A thumbnail that already has a parent cannot be added again, so an empty
                // placeholder View is used.
                if (thumbView.getParent() == null) {
                    return new MyHolder(thumbView);
                }
            }
            return new MyHolder(new View(getContext()));
        }

        @Override
        public int getItemViewType(int position) {
            // One view type per position, so each created holder is tied to exactly one thumbnail.
            return position;
        }
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        public MyHolder(View view) {
            super(view);
        }
    }

    public interface ItemLayoutViewInterface {
        void clickItem(int position);
    }
}
