/*
 * Hosts a horizontal filter picker with an intensity seek bar and a back strip. The constructor
 * that takes a bitmap center-crops it to a 125-pixel square. It then sets that thumbnail on every
 * resource of the shared EffectManager before the FilterListAdapter is built over the same
 * manager, so all rows preview one image. Item clicks enable or dim the seek bar and forward the
 * chosen resource to OnFilterBarViewListener. Taps or vertical drags on the back strip, and clicks
 * on the view itself, go to FilterOnBack; dispose releases the thumbnail only when this view
 * created it, then disposes the adapter.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.EffectManager;
import mobi.alriro.collagequick.widget.adapters.FilterListAdapter;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

public class EffectView extends FrameLayout {
	private TextThumbSeekBar seekBar;
	private FilterListAdapter adapter;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private Bitmap srcBitmap;
	private OnFilterBarViewListener listener;
	/**
	 * Read inside iniView, so the three-argument constructor must assign it before calling
	 * iniView; the other constructors keep true and pass no bitmap.
	 */
	private boolean isShowTitle = true;

	/**
	 * Vertical travel in pixels that a drag on the back strip must exceed before it counts as a
	 * back gesture.
	 */
	private int mTouchSlop = 50;
	private int mLastMotionY = 0;
	/**
	 * Set once a gesture has fired onBack, so later moves and the final up of that gesture do not
	 * fire it again; cleared on each ACTION_DOWN.
	 */
	private boolean mBackFired = false;
	/**
	 * True only when centerSquareScaleBitmap produced a new bitmap, so dispose recycles only that
	 * one and not the caller's source.
	 */
	private boolean ownsSrcBitmap = false;

	private TextView tv_indicator;

	public EffectView(Context context) {
		super(context);
		iniView();
	}

	public EffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	public EffectView(Context context, Bitmap src, boolean isShowTitle) {
		super(context);
		srcBitmap = src;
		this.isShowTitle = isShowTitle;
		iniView();
	}

	public void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_effect_bar, this, true);

		int visibility = isShowTitle ? View.VISIBLE : View.GONE;
		findViewById(R.id.ll_back).setVisibility(visibility);

		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
		CollageQuickApplication.setMediumFont(tv_indicator);
		// Clicks on this view itself that no child consumes are treated as back.
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterOnBack != null) {
					filterOnBack.onBack();
				}
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		CollageQuickApplication.setBoldFont(tv_title);

		findViewById(R.id.ll_back).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Returning true on down is what lets the strip receive the later move and up
				// events of the same gesture.
				case MotionEvent.ACTION_DOWN:
					mLastMotionY = (int) event.getY();
					mBackFired = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					// Example: down at y=100, move to y=160 gives delta 60 > 50, so onBack fires
					// once; further moves and the up then do nothing.
					int delta = (int) (event.getY() - mLastMotionY);
					if (Math.abs(delta) > mTouchSlop && !mBackFired) {
						mBackFired = true;
						if (filterOnBack != null) {
							filterOnBack.onBack();
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
					// A plain tap never passes the slop, so back fires here on release instead.
					if (filterOnBack != null && !mBackFired) {
						filterOnBack.onBack();
					}
					return true;
				default:
					break;
				}

				return false;
			}
		});


		// The empty listener makes fl_all clickable, so taps inside it are consumed there and do
		// not reach this view's own click listener that triggers back.
		findViewById(R.id.fl_all).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        this.seekBar = (TextThumbSeekBar) findViewById(R.id.adjust_seek_bar);
        // Starts at 1000 and disabled until a later item click, selectFilter or showSeekBar
        // enables it.
        seekBar.setProgress(1000);
        seekBar.setEnabled(false);

		final EffectManager manager = EffectManager.getSingletManager(getContext());

		// Example: a 400x200 source becomes a 125x125 thumbnail; with no source bitmap the result
		// is null, and null is then set on every resource.
		Bitmap cropped = centerSquareScaleBitmap(srcBitmap, 125);
		// Compared before srcBitmap is overwritten, because afterwards the original reference is
		// gone.
		ownsSrcBitmap = cropped != srcBitmap;
		srcBitmap = cropped;
		// The resources belong to the singleton manager, so this thumbnail replaces whatever
		// bitmap an earlier instance set on them.
		for (int i = 0; i < manager.getCount(); i++) {
			manager.getRes(i).setBitmap(srcBitmap);
		}

		adapter = new FilterListAdapter(getContext(), manager);
		adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set the click changes nothing, not even the seek bar.
				if (listener != null) {
					// Position 0 disables and dims the intensity bar and every other position
					// enables it; the filterType argument is always passed as null.
					if (position == 0) {
						seekBar.setEnabled(false);
						seekBar.setAlpha(0.5f);
					} else {
						seekBar.setEnabled(true);
						seekBar.setAlpha(1.0f);
					}
					listener.resourceFilterChanged(manager.getRes(position), null, manager.getCount(), position);
				}
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setAdapter(adapter);

	}

	private BaseMaterial nextSelectPart;

	public BaseMaterial getNextSelectPart() {
		return nextSelectPart;
	}

	public void setNextSelectPart(BaseMaterial nextSelectPart) {
		this.nextSelectPart = nextSelectPart;
	}

	public interface OnFilterBarViewListener {
		/**
		 * 
		 * 滤镜改变
		 * 
		 * @param filterType
		 */
		void resourceFilterChanged(WBRes res, String filterType, int count, int position);

		void onFilterBarDisappear();
	}

	public void dispose() {
		if (ownsSrcBitmap && srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
		}
		srcBitmap = null;
		if (adapter != null) {
			adapter.dispose();
		}
	}

	/**
	 * Highlights the entry matching filterType and scrolls it toward the middle of the screen.
	 */
	public void selectFilter(GPUFilterType filterType) {

		EffectManager manager = EffectManager.getSingletManager(getContext());
		if (adapter != null) {
			int pos = manager.getIndexOf(filterType);
			adapter.selectFilter(pos);
			// Only ever enables the bar; NOFILTER or null leaves its current state unchanged.
			if (filterType != GPUFilterType.NOFILTER && filterType != null) {
				this.seekBar.setEnabled(true);
			}
			// A negative index from getIndexOf still reaches adapter.selectFilter but skips the
			// scroll.
			if (adapter.getItemCount() > 0 && pos >= 0) {
				// Offset is half the screen width minus half a 56dp item, e.g. 1080px wide at
				// density 3: 540 - 168/2 = 456px, which puts the item's center at the screen's
				// center.
				int right = DensityUtils.getScreenWidth(getContext()) / 2 - DensityUtils.dip2px(getContext(), 56.0f) / 2;//-ItemView的宽度的一半
				layoutManager.scrollToPositionWithOffset(pos, right);
			}
		}
	}

	public OnFilterBarViewListener getmListener() {
		return listener;
	}

	public void setmListener(OnFilterBarViewListener mListener) {
		this.listener = mListener;
	}

	/**
	 * Dims and disables without touching visibility, so the bar keeps its place in the layout;
	 * showSeekBar also forces it visible.
	 */
	public void hideSeekBar() {
		seekBar.setAlpha(0.5f);
		seekBar.setEnabled(false);
	}

	public void showSeekBar() {
		seekBar.setAlpha(1f);
		seekBar.setVisibility(View.VISIBLE);
		seekBar.setEnabled(true);
	}

	public void showTextSeekBarProgress(){
		tv_indicator.setVisibility(View.VISIBLE);
	}

	public void setOnProgressChangeListener(TextThumbSeekBar.OnIndicatorSeekBarChangeListener onSeekBarChangeListener){
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}


	public void setSeekBarProgress(int value){
		seekBar.setProgress(value);
	}

	public void hideTextSeekBarProgress(){
		tv_indicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * The label is progress as a truncated percentage of the bar's maximum, e.g. 437 of 1000 gives
	 * 43, and it is shifted right by thumbPosX pixels; the indicator's layout params must be
	 * LinearLayout params for the cast to hold.
	 */
	public void setTextSeekBarProgress(int progress, float thumbPosX){
		if (tv_indicator != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_indicator.getLayoutParams();
			String text =((int)((float)progress / seekBar.getMax() * 100))+"";
			tv_indicator.setText(text);
			params.leftMargin = (int) (thumbPosX);
			tv_indicator.setLayoutParams(params);
		}
	}

	/**
	 * 将任意图片裁切成正方形
	 * 
	 * @param src
	 *            图片位图对象
	 */
	private Bitmap centerSquareScaleBitmap(Bitmap src, int maxLength) {
		// Returns null for a null source or a non-positive size, and also when scaling or cropping
		// throws.
		if (null == src || maxLength <= 0) {
			return null;
		}
		Bitmap result = src;
		int originWidth = result.getWidth();
		int originHeight = result.getHeight();

		// Only when both edges exceed maxLength is the image scaled so its short edge equals
		// maxLength and then center-cropped; otherwise src itself is returned, which may not be
		// square.
		if (originWidth > maxLength && originHeight > maxLength) {
			int maxEdge = Math.max(originWidth, originHeight);
			int minEdge = Math.min(originWidth, originHeight);

			// Example: 400x200 with maxLength 125 gives newMaxEdge 125*400/200 = 250, so the
			// scaled image is 250x125.
			int newMaxEdge = maxLength * maxEdge / minEdge;
			int newMinEdge = maxLength;

			int newWidth = originWidth > originHeight ? newMaxEdge : newMinEdge;
			int newHeight = originWidth > originHeight ? newMinEdge : newMaxEdge;

			Bitmap scaledBitmap = null;
			try {
				scaledBitmap = Bitmap.createScaledBitmap(result, newWidth, newHeight, true);
			} catch (Exception e) {
				return null;
			}
			// Centers the crop: for 250x125, x = (250-125)/2 = 62 and y = 0.
			int x = (newWidth - maxLength) / 2;
			int y = (newHeight - maxLength) / 2;

			try {
				result = Bitmap.createBitmap(scaledBitmap, x, y, maxLength, maxLength);
				scaledBitmap.recycle();
			} catch (Exception e) {
				return null;
			}
		}
		return result;
	}


	/**
	 * Receives back requests from the view's own click and from the back strip's touch handling;
	 * it is public, so callers may also assign it directly.
	 */
	public FilterOnBack filterOnBack;

	public void setFilterOnBack(FilterOnBack filterOnBack) {
		this.filterOnBack = filterOnBack;
	}

	public interface FilterOnBack {
		void onBack();
	}

}
