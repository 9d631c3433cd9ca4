/*
 * Shows one sample layout template per image count as thumbnails in a horizontal row and reports a
 * tapped template to a listener. It follows the grid view's hops: a background fetch, a
 * main-thread build of one ThumbView per template, background drawing, and a main-thread attach of
 * an adapter whose view type is the position. Unlike the grid, it has no back gesture and no
 * completion callback.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.collagequick.tracks.DisposeTack;
import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.lib.collage.thumbs.ThumbView;

import mobi.alriro.lib.collage.create.ThumbLayoutBuilder;
import mobi.alriro.lib.collage.create.LayoutFactory;

public class HomeItemLayoutListView extends FrameLayout {

	private Context mContext;
	private Handler handler = new Handler();
	private RecyclerView recyclerView;
	private MyAdapter myAdapter;
	private List<ThumbView> thumbViews;
	private List<PuzzleRes> ress;
	/**
	 * Edge length in dp for each thumbnail, smaller than the grid's.
	 */
	int thumbSizeDp = 72;

	private ItemLayoutViewInterface itemLayoutViewListener;

	public HomeItemLayoutListView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_home_item_layout, this, true);
		thumbViews = new ArrayList<>();
		ress = new ArrayList<>();
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		myAdapter = new MyAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(RecyclerView.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		// Setting the max for any view type here stores zero instead of the requested value.
		recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool() {
			@Override
			public void setMaxRecycledViews(int viewType, int max) {
				super.setMaxRecycledViews(viewType, 0);
			}
		});
	}

	public void loadLayout(DisposeTack taskRunner) {
		taskRunner.execute(() -> {
			LayoutPuzzleManage layoutPuzzleManage = LayoutPuzzleManage.getSingletManager(mContext);
			// For each image count from 1 to getCount(), only the first template is taken, and an
			// empty or null list is skipped. Counts 1 to 9 would therefore give at most nine
			// thumbnails.
			for (int i = 1; i <= layoutPuzzleManage.getCount(); i++) {
				List<PuzzleRes> puzzleRess = layoutPuzzleManage.getPuzzleRess(i);
				if (puzzleRess != null && puzzleRess.size() > 0) {
					ress.add(puzzleRess.get(0));
				}
			}
			handler.post(() -> {
				loadThumbViews();
				taskRunner.execute(() -> {
					LayoutFactory puzzleBuilder = new LayoutFactory();
					for (PuzzleRes puzzleRes : ress) {
						int index = ress.indexOf(puzzleRes);
						ThumbView thumbView = thumbViews.get(index);
						ThumbLayoutBuilder thumbLayoutBuilder = new ThumbLayoutBuilder(thumbView, getContext(), thumbSizeDp);
						puzzleBuilder.buildLayouts(puzzleRes.getJsonObject(), thumbLayoutBuilder);
						thumbView.updateOutline();
					}
					// The row is attached only after all thumbnails are drawn.
					handler.post(() -> {
						recyclerView.setAdapter(myAdapter);
					});
				});
			});
		});
	}

	public void loadThumbViews() {
		int strokeWidth = DensityUtils.dp2px(getContext(), 1);
		int thumbViewSize = DensityUtils.dp2px(getContext(), thumbSizeDp) + strokeWidth;

		int m = DensityUtils.dp2px(getContext(), 6);

		int size = ress.size();
		for (int i = 0; i < ress.size(); i++) {
			PuzzleRes puzzleRes = ress.get(i);
			ThumbView thumbView = new ThumbView(getContext());

			thumbView.setStrokeWidth(strokeWidth);
			thumbView.setTemplateName(puzzleRes.getName());
			thumbView.setColor(Color.parseColor("#808082"));
			thumbViews.add(thumbView);
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(thumbViewSize, thumbViewSize);
			// The first item gets a double left margin (12 dp) so the row starts inset. Every
			// later item gets 6 dp on the left, and all items get 6 dp on the right.
			if (i == 0) {
				layoutParams.leftMargin = m * 2;
			} else {
				layoutParams.leftMargin = m;
			}
			layoutParams.rightMargin = m;
			layoutParams.topMargin = m;
			layoutParams.bottomMargin = m;
			thumbView.setLayoutParams(layoutParams);
			thumbView.setOnClickListener(v -> {
				if (itemLayoutViewListener != null) {
					itemLayoutViewListener.clickItem(puzzleRes);
				}
			});
		}
	}

	public void setItemLayoutViewListener(ItemLayoutViewInterface itemLayoutViewListener) {
		this.itemLayoutViewListener = itemLayoutViewListener;
	}

	private class MyHolder extends RecyclerView.ViewHolder {
		public MyHolder(View view) {
			super(view);
		}
	}

	private class MyAdapter extends RecyclerView.Adapter<MyHolder> {

		@NonNull
		@Override
		public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// A ThumbView still attached to a parent cannot be reused, so a blank View takes its
			// place.
			if (viewType < thumbViews.size()) {
				ThumbView thumbView = thumbViews.get(viewType);
				if (thumbView.getParent() == null) {
					return new MyHolder(thumbView);
				}
			}
			return new MyHolder(new View(getContext()));
		}

		@Override
		public void onBindViewHolder(@NonNull MyHolder holder, int position) {
		}

		@Override
		public int getItemCount() {
			return thumbViews.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

	}

	public void destroy() {
	}

	public interface ItemLayoutViewInterface {
		void clickItem(PuzzleRes puzzleRes);
	}

}
