/*
 * Shows collage layout templates as thumbnails in a three-column vertical grid and reports a tap
 * on a thumbnail, or a back gesture, to a listener. loadLayout runs in four hops: a background
 * task filters templates into ress, a main-thread post builds one ThumbView per entry, a second
 * background task draws each template into its ThumbView, and a last main-thread post attaches the
 * adapter and runs the caller's callback. thumbViews and ress are shared across these hops and
 * stay index-aligned, because both are filled in the same order.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeItemLayoutGridView extends FrameLayout {

	private Context mContext;
	private Handler handler = new Handler();
	private RecyclerView recyclerView;
	private MyAdapter myAdapter;
	private List<ThumbView> thumbViews;
	private List<PuzzleRes> ress;

	/**
	 * Thumbnail edge length in dp; it is passed to ThumbLayoutBuilder and converted to pixels in
	 * loadThumbViews.
	 */
	int thumbSizeDp = 112;

	private ItemLayoutViewInterface itemLayoutViewListener;

	private int imageNumber;

	public HomeItemLayoutGridView(@NonNull Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * mTouchSlop is in raw pixels and is not scaled by density. mLastMotionY holds the Y of the
	 * DOWN event. mBackHandled stops a second onBack within one gesture, including the one an UP
	 * would send after a drag.
	 */
	private int mTouchSlop = 50;
	private int mLastMotionY = 0;
	private boolean mBackHandled = false;

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_home_item_grid_layout, this, true);
		findViewById(R.id.ll_back).setVisibility(VISIBLE);
		// Returning true on ACTION_DOWN is what keeps later MOVE and UP events coming to this
		// listener. A vertical drag of more than mTouchSlop raw pixels from the DOWN point calls
		// onBack once per gesture, otherwise UP calls it. Every MOVE is consumed, even below the slop.
		findViewById(R.id.ll_back).setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					if (itemLayoutViewListener != null && !mBackHandled) {
						itemLayoutViewListener.onBack();
					}
					return true;
				}
				case MotionEvent.ACTION_MOVE: {
					int y = (int) (event.getY() - mLastMotionY);
					if (!mBackHandled && Math.abs(y) > mTouchSlop) {
						if (itemLayoutViewListener != null) {
							mBackHandled = true;
							itemLayoutViewListener.onBack();
							return true;
						}
					}
					break;
				}
				case MotionEvent.ACTION_DOWN: {
					mLastMotionY = (int) event.getY();
					mBackHandled = false;
					return true;
				}
				default:
					return false;
			}
			return true;
		});
		// A click on the root view outside the back area also calls onBack.
		setOnClickListener(v ->{
			if (itemLayoutViewListener != null) {
				itemLayoutViewListener.onBack();
			}
		});
		thumbViews = new ArrayList<>();
		ress = new ArrayList<>();
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		myAdapter = new MyAdapter();
		// GridLayoutManager is a LinearLayoutManager subclass, so the orientation setter below
		// applies to the three-span grid.
		LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Any call to setMaxRecycledViews on this pool is forced to a limit of zero, so held scrap
		// views are not handed to other positions.
		recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool() {
			@Override
			public void setMaxRecycledViews(int viewType, int max) {
				super.setMaxRecycledViews(viewType, 0);
			}
		});
	}

	public void loadLayout(DisposeTack taskRunner, Runnable backgroundTask) {
		taskRunner.execute(() -> {
			LayoutPuzzleManage layoutPuzzleManage = LayoutPuzzleManage.getSingletManager(mContext);
			List<PuzzleRes> ressBorder = new ArrayList<>();

			// Templates are grouped by image count i, from 1 to getCount(). A template is kept
			// only when its data.rect array holds exactly i rects. For example, at i = 2, a
			// two-rect template with a tilt_control value goes straight to ress, while one with
			// none of the three controls is added only after every controlled template.
			for (int i = 1; i <= layoutPuzzleManage.getCount(); i++) {
				List<PuzzleRes> puzzleRess = layoutPuzzleManage.getPuzzleRess(i);
				for (PuzzleRes puzzleRes : puzzleRess) {
					JSONObject jsonObject = puzzleRes.getJsonObject();
					try {
						JSONObject datajson = jsonObject.getJSONObject("data");
						JSONArray rectjsa = datajson.getJSONArray("rect");
						if (rectjsa.length() == i) {
							if (datajson.isNull("horizontal_control") && datajson.isNull("vertical_control") && datajson.isNull("tilt_control")) {
								ressBorder.add(puzzleRes);
							} else {
								ress.add(puzzleRes);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			ress.addAll(ressBorder);

			// ThumbViews are views, so they are created on the handler's thread, the thread that
			// built this view, before drawing moves back to the background.
			handler.post(() -> {
				loadThumbViews();
				taskRunner.execute(() -> {
					LayoutFactory puzzleBuilder = new LayoutFactory();
					for (PuzzleRes puzzleRes : ress) {
						// The index lines up with thumbViews because loadThumbViews created them
						// in ress order.
						int index = ress.indexOf(puzzleRes);
						ThumbView thumbView = thumbViews.get(index);
						ThumbLayoutBuilder thumbLayoutBuilder = new ThumbLayoutBuilder(thumbView, getContext(), thumbSizeDp);
						puzzleBuilder.buildLayouts(puzzleRes.getJsonObject(), thumbLayoutBuilder);
						thumbView.updateOutline();
					}
					handler.post(() -> {
						// The adapter is set only after every thumbnail is drawn, so the grid
						// appears complete. backgroundTask then runs on the handler's thread, not
						// in the background.
						recyclerView.setAdapter(myAdapter);
						if (backgroundTask != null) backgroundTask.run();
					});
				});
			});
		});
	}

	public void loadThumbViews() {
		int strokeWidth = DensityUtils.dp2px(getContext(), 1);
		// The size is the pixel edge plus one stroke. At density 2, 112 dp gives 224 + 2 = 226 px.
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
			layoutParams.leftMargin = m;
			layoutParams.rightMargin = m;
			layoutParams.topMargin = m;
			layoutParams.bottomMargin = m;
			thumbView.setLayoutParams(layoutParams);
			// Each listener captures the PuzzleRes of its own iteration.
			thumbView.setOnClickListener(v -> {
				if(v instanceof ThumbView){
					if (itemLayoutViewListener != null) {
						itemLayoutViewListener.clickItem(puzzleRes);
					}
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
			// viewType equals the position, so each holder wraps that position's own ThumbView. If
			// that view already has a parent, a blank View is returned instead, since a view
			// cannot be added to two parents.
			if (viewType < thumbViews.size()) {
				ThumbView thumbView = thumbViews.get(viewType);
				if (thumbView.getParent() == null) {
					return new MyHolder(thumbView);
				}
			}
			return new MyHolder(new View(getContext()));
		}

		/**
		 * Nothing to bind, because each holder's view already carries its drawn template.
		 */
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

	/**
	 * clickItem receives the tapped template. onBack is sent by the back area's gesture or by a
	 * click on the root view.
	 */
	public interface ItemLayoutViewInterface {
		void clickItem(PuzzleRes puzzleRes);

		void onBack();
	}

}
