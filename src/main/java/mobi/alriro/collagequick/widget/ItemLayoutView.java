/*
 * Shows the collage templates for one photo count as a two-row, horizontally scrolling strip of
 * thumbnails and reports which one the user taps. Construction loads the resources, may reorder
 * them, and creates one ThumbView per resource. A background thread then builds every thumbnail's
 * layout, and the adapter is attached only after that, through a post back to the constructing
 * thread. Taps are mapped from the displayed order back to the index in the unsorted list before
 * reaching the listener, which must be set before the first tap.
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
import java.util.Iterator;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.collage.thumbs.ThumbView;

import mobi.alriro.lib.collage.create.LayoutFactory;
import mobi.alriro.lib.collage.create.ThumbLayoutBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 选择模板的布局
 */
public class ItemLayoutView extends FrameLayout {
    /**
     * Bound to the looper of the thread that builds this view, so the adapter is attached on that
     * thread.
     */
    private Handler handler = new Handler();
    private FragmentActivityTemplate mContext;
    private int imageNumber;
    private int templateNumber;
    private boolean isFunnyTemplate;
    private List<ThumbView> thumbViews;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;

    private LayoutPuzzleManage manage;
    /**
     * oriResList keeps the manager's order and is the index space given to the listener; ress is a
     * copy that sortPuzzle may reorder and that matches thumbViews position for position.
     */
    private List<PuzzleRes> oriResList;
    private List<PuzzleRes> ress;

    private PuzzleRes selectedRes;

    private ItemLayoutViewInterface itemLayoutViewListener;

    public ItemLayoutView(FragmentActivityTemplate context, boolean isFunnyTemplate, int templateNumber, int imageNumber) {
        super(context);
        mContext = context;
        this.isFunnyTemplate = isFunnyTemplate;
        this.templateNumber = templateNumber;
        this.imageNumber = imageNumber;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_item_layout, this, true);
        manage = LayoutPuzzleManage.getSingletManager(mContext);
        oriResList = manage.getPuzzleRess(imageNumber);
        ress = new ArrayList<>(oriResList);
        // templateNumber indexes the list before sorting, so it is resolved to an object here; the
        // selected thumbnail is later found by identity, which survives the reorder, and an
        // out-of-range value selects nothing.
        if (templateNumber >= 0 && templateNumber < ress.size())
            selectedRes = ress.get(templateNumber);

        if (imageNumber != 1) {
            sortPuzzle();
        }
        thumbViews = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_view);
        myAdapter = new MyAdapter();
        // Two rows laid out horizontally fill column by column, top cell then bottom, which
        // MyAdapter maps back to row order.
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
        // First index of the second row, half the count rounded up: 5 thumbnails give 3 (top row
        // 0,1,2 and bottom row 3,4), while 4 give 2; both row starts get a double left margin.
        int centerPosition = count / 2;
        if (count % 2 != 0) {
            centerPosition++;
        }
        for (int i = 0; i < ress.size(); i++) {
            PuzzleRes res = ress.get(i);
            ThumbView thumbView = new ThumbView(getContext());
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
            if (res == selectedRes) {
                thumbView.setSelected(true);
            }
            thumbView.setLayoutParams(params);

            thumbView.setOnClickListener(view -> {
                if (view instanceof ThumbView) {
                    ThumbView clickView = (ThumbView) view;
                    for (ThumbView thumb : thumbViews) {
                        thumb.setSelected(false);
                        thumb.invalidate();
                    }
                    // The tapped view's position in thumbViews is also its position in ress, and
                    // that resource is looked up in oriResList so the listener gets the unsorted
                    // index.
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
        // Thumbnails are built off the constructing thread, and the adapter is set only once every
        // one is ready.
        new Thread(() -> {
            LayoutFactory parser = new LayoutFactory();
            for (PuzzleRes puzzleRes : ress) {
                int pos = ress.indexOf(puzzleRes);
                ThumbView thumbView = thumbViews.get(pos);
                ThumbLayoutBuilder builder = new ThumbLayoutBuilder(thumbView, getContext(), 58);
                parser.buildLayouts(puzzleRes.getJsonObject(), builder);
                thumbView.updateOutline();
            }
            handler.post(() -> {
                recyclerView.setAdapter(myAdapter);
            });
        }).start();
    }

    /**
     * 将带有 horizontal/vertical/tilt 控制数据的模板排到前面
     */
    private void sortPuzzle() {
        List<PuzzleRes> newRess = new ArrayList<>();
        Iterator<PuzzleRes> iterator = ress.iterator();
        while (iterator.hasNext()) {
            PuzzleRes res = iterator.next();
            JSONObject jsonObject = res.getJsonObject();
            if (jsonObject != null) {
                try {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    // A template moves forward when its data object has a non-null value for any
                    // of the three control keys; a missing data object causes a JSONException,
                    // rethrown unchecked.
                    if (!(jsonObjectData.isNull("horizontal_control") && jsonObjectData.isNull("vertical_control") && jsonObjectData.isNull("tilt_control"))) {
                        newRess.add(res);
                        iterator.remove();
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Both groups keep their relative order, e.g. [A, B*, C, D*] becomes [B*, D*, A, C].
        ress.addAll(0, newRess);
    }

    public void setItemLayoutViewListener(ItemLayoutViewInterface itemLayoutViewListener) {
        this.itemLayoutViewListener = itemLayoutViewListener;
    }

    /**
     * Clears the highlight without notifying the listener.
     */
    public void unSelectItem() {
        selectedRes = null;
        imageNumber = -1;
        for (ThumbView thumb : thumbViews) {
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

        /**
         * Nothing to bind, because each holder is created around its own fixed thumbnail.
         */
        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType carries the adapter position: even positions form the top row with index
            // viewType/2, odd ones the bottom row with index centerPosition + (viewType+1)/2 - 1;
            // with 5 thumbnails, positions 0 to 4 give 0, 3, 1, 4, 2.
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
                ThumbView thumbView = thumbViews.get(index);
                // A view can have only one parent, so an already attached thumbnail is replaced by
                // a blank View.
                if (thumbView.getParent() == null) {
                    return new MyHolder(thumbView);
                }
            }
            return new MyHolder(new View(getContext()));
        }

        @Override
        public int getItemViewType(int position) {
            // A distinct type for each position lets onCreateViewHolder learn the position and
            // keeps holders from being shared between positions.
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
