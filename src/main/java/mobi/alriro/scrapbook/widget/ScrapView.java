/*
 * Hosts a background image and a sticker canvas inflated from one layout, and receives the
 * canvas's selection, copy, edit and layering callbacks. The canvas reports the current renderable
 * through onCurrentStickerChanged. That value is cached in selectedSticker, which bringToFront and
 * the getters then act on. addTextSticker fits a new text sticker inside the canvas and centers
 * it; onCopyClicked reuses it to duplicate the current text sticker with that sticker's matrices.
 * The style setters store their values, call setFrist(true) on the renderer and redraw.
 */
package mobi.alriro.scrapbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.collagequick.utils.XClickUtil;
import util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.text.sticker.core.SmallTextSticker;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.StickerCallBack;
import mobi.alriro.lib.sticker.view.MyStickerCanvasView;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;
import mobi.alriro.scrapbook.R;

/**
 * ScarpBook View
 */
public class ScrapView extends FrameLayout implements StickerCallBack {
	private IgnoreRecycleImageView bgImageView;
	/**
	 * Assigned once in initView. The sticker list, panel state and touch result all live in this
	 * canvas, and most methods delegate to it.
	 */
	private MyStickerCanvasView stickerCanvasView;

	private boolean stickerTouched = false, isDragging = false;
	private SmallTextSticker textSticker;
	/**
	 * Cached by onCurrentStickerChanged and cleared by noStickerSelected; bringToFront and
	 * getTextSticker act on this value rather than asking the canvas.
	 */
	private StickerRenderable selectedSticker = null;
	/**
	 * Half of a reference height. It starts at 0, so getDefaultY must run before
	 * setDefaultLocationToSmall, or the first call shifts every sticker by the full newHeight / 2.
	 */
	private float defaultY;
	/**
	 * Created on the constructing thread, so posted touch resets run on that thread's looper.
	 */
	private Handler handler = new Handler();

	private float radius;
	/**
	 * Integer part of the last value given to setScrapStickerRound.
	 */
	private int progress;
	private boolean addBorder=true;
	private int borderColor = Color.parseColor("#ffffff");

	public ScrapView(Context context) {
		this(context,null);
	}

	public ScrapView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public ScrapView(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView(){
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this FrameLayout itself, so the lookups below
		// search the merged children.
		View rootView = mInflater.inflate(R.layout.layout_scrap,this,true);
		bgImageView = (IgnoreRecycleImageView) rootView.findViewById(R.id.bg_scrap);
		stickerCanvasView = (MyStickerCanvasView) rootView.findViewById(R.id.sticker_view);
		stickerCanvasView.invalidate();
		stickerCanvasView.startRender();
		// Registers this view for the canvas's selection, copy, edit and layering callbacks.
		stickerCanvasView.setStickerCallBack(this);
		stickerCanvasView.setUse(false);
		stickerCanvasView.setVisibility(VISIBLE);
	}

	@Override
	public void onImageDown(Sticker sticker) {
	}

	@Override
	public void noStickerSelected() {
		selectedSticker = null;
		for (StickerRenderable sticker : stickerCanvasView.getStickers()) {
			final Sticker image =sticker.getSticker();
		}
		for (StickerRenderable sticker : stickerCanvasView.getStickers()) {
			final Sticker image = sticker.getSticker();
		}
		for (StickerRenderable sticker : stickerCanvasView.getStickers()) {
			final Sticker image =sticker.getSticker();
		}
		// Hides the border on every text sticker, so none still looks selected after the deselect.
		for (StickerRenderable renderable : stickerCanvasView.getStickers()) {
			final Sticker image =renderable.getSticker();
			if (image instanceof SmallTextSticker)
				((SmallTextSticker) image).setIsShowBorder(false);
		}
		// The touch-result reset is posted with a 200 ms delay instead of running inside this
		// callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stickerCanvasView.setTouchResult(false);
			}
		},200);
	}

	@Override
	public void onDoubleClicked() {
		if (selectedSticker!= null)
			selectedSticker.getSticker();
	}

	@Override
	public void stickerSelected(Sticker sticker) {
		if (sticker instanceof SmallTextSticker) {
			stickerTouched = false;
			if (textSticker == null)
				textSticker = (SmallTextSticker) sticker;
		}
	}

	@Override
	public void onStickerChanged() {
		if (selectedSticker != null) {
			selectedSticker.getSticker();
		}
	}

	@Override
	public void onCurrentStickerChanged(StickerRenderable renderable) {
		selectedSticker = renderable;
	}

	@Override
	public void onStickerReleased() {
	}

	/**
	 * Overrides the View method without calling super: it reorders stickers inside the canvas, not
	 * this view among its siblings.
	 */
	@Override
	public void bringToFront() {
		if (selectedSticker != null) {
			int index = stickerCanvasView.getStickerIndexOf(selectedSticker);
			// Move the selected sticker one layer up unless it is already on top
			if (index != stickerCanvasView.getStickersCount() - 1) {
				stickerCanvasView.removeSticker(selectedSticker);
				// Removes and reinserts one slot higher. With four stickers and the selection at
				// index 1, removal leaves three, and inserting at 2 places it above the sticker
				// that was at index 2.
				stickerCanvasView.addSticker(selectedSticker, index + 1);
				stickerCanvasView.invalidate();
			}
		}
	}

	@Override
	public void onCopyClicked(StickerRenderable renderable) {
			// The renderable argument is not used. The copy source is the canvas's current
			// sticker, and only text stickers are copied.
			StickerRenderable curSticker = stickerCanvasView.getCurrentStickerRenderable();
			if( curSticker!= null && curSticker.getSticker()!= null){
				if(!XClickUtil.isFastDoubleClick(-1)){
					if (curSticker.getSticker() instanceof SmallTextSticker) {
						textSticker = (SmallTextSticker) curSticker.getSticker();
						// Passing curSticker makes addTextSticker reuse its drawing and flip
						// matrices, so the copy starts from the source's transform.
						addTextSticker(textSticker.getTextDrawer(), curSticker);

					}
				}
			}
	}

	@Override
	public void editButtonClicked() {
			// Acts only while the panel is shown. The sticker from getCurRemoveSticker decides
			// whether anything is removed.
			if (stickerCanvasView.getPanelVisible()) {
				Sticker currentSticker = stickerCanvasView.getCurRemoveSticker();
				for (StickerRenderable sticker : stickerCanvasView.getStickers()) {
					final Sticker image =sticker.getSticker();
				}
				for (StickerRenderable sticker : stickerCanvasView.getStickers()) {
					final Sticker image =sticker.getSticker();
				}
				for (StickerRenderable sticker : stickerCanvasView.getStickers()) {
					final Sticker image =sticker.getSticker();
				}
				if (currentSticker instanceof SmallTextSticker) {
					textSticker = null;
					// textSticker is cleared before the removal, so it no longer refers to the
					// text sticker being removed.
					stickerCanvasView.removeCurSelectedSticker();
				}
				// Posted rather than run inline, so the touch reset and redraw happen after this
				// callback returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						stickerCanvasView.setTouchResult(false);
						invalidate();
					}
				});
			}
	}

	/**
	 * Builds a SmallTextSticker from textDrawer, fits it inside five sixths of the canvas, centers
	 * it and adds it to the canvas. A non-null curSticker supplies the starting drawing and flip
	 * matrices.
	 */
	public void addTextSticker(TextDrawer textDrawer, StickerRenderable curSticker) {
		// A null drawer, empty text or a lone newline skips creation, but the show and redraw
		// steps at the end still run.
		if (stickerCanvasView == null || textDrawer == null || textDrawer.getTextString() == null
				|| textDrawer.getTextString().length() == 0 || textDrawer.getTextString().equals("\n")){
		} else {
			Matrix drawingMatrix, viewMatrix, flipMatrix;
			SmallTextSticker curTextSticker;
			float targetWidth;
			float targetHeight;
			targetWidth = stickerCanvasView.getWidth();
			targetHeight = stickerCanvasView.getHeight();
			// The canvas width is passed as the layout width, and updateBitmap runs before the
			// rendered size is read.
			curTextSticker = new SmallTextSticker(textDrawer, (int) targetWidth);
			curTextSticker.updateBitmap();
			final float newWidth = curTextSticker.getWidth();
			final float newHeight = curTextSticker.getHeight();
			drawingMatrix = new Matrix();
			viewMatrix = new Matrix();
			flipMatrix = new Matrix();
			float left = 0;
			float right = 0;
			float bottom = 0;
			float top = 0;
			// A zero dimension leaves a zero-size box at the origin and skips the aspect math,
			// which would otherwise divide by zero in factor.
			if (newWidth == 0 || newHeight == 0) {
				right = left + newWidth;
				bottom = top + newHeight;
			} else {
				float factor;
				factor = newWidth / newHeight;
				float width = newWidth;
				float height = newHeight;
				// Shrinks in 6 px steps until the width is at most 5/6 of the canvas. With a 600
				// px canvas the limit is 500, and a 520 px text goes 514, 508, 502, 496.
				while (width > (targetWidth - targetWidth / 6)) {
					width -= 6;
				}
				// Height follows the aspect ratio, truncated to whole pixels: for a 520x260
				// bitmap, 496 / 2.0 gives 248.
				height = (int) (width / factor);

				while (height > (targetHeight - targetHeight / 6)) {
					height -= 6;
				}
				// Width is recomputed from the possibly reduced height so the ratio holds. With a
				// 900 px canvas, 248 is under 750 and the box stays 496x248.
				width = factor * height;
				right = left + width;
				bottom = top + height;
			}

			// Centers horizontally: (600 - 496) / 2 = 52 gives left 52 and right 548. A negative
			// offset instead pins the left edge 5 dp in.
			final float x = (targetWidth - right) / 2;
			if (x < 0) {
				float inset = DensityUtil.dp2px(getContext(), 5f);
				left = inset;
				right += inset;
			} else {
				left = x;
				right = left + right;
			}
			// Centers vertically: (900 - 248) / 2 = 326 gives top 326 and bottom 574. A negative
			// offset puts the top at the canvas midpoint.
			final float y = (targetHeight - bottom) / 2;
			if (y < 0) {
				top = ((int) targetHeight / 2);
				bottom = top + bottom;
			} else {
				top = y;
				bottom = top + bottom;
			}
			// Scale maps the bitmap onto the box (496 / 520 ≈ 0.954). It is set before the
			// translate so the offset itself is not scaled.
			float scale = (right - left) / newWidth;
			viewMatrix.setScale(scale, scale);
			viewMatrix.postTranslate(left, top);
			Matrix startMatrix = curSticker != null && curSticker.getDrawingMatrix() != null
					? curSticker.getDrawingMatrix() : drawingMatrix;
			Matrix endMatrix = curSticker != null && curSticker.getFlipMatrix() != null
					? curSticker.getFlipMatrix() : flipMatrix;
			stickerCanvasView.addTextSticker(curTextSticker, startMatrix, viewMatrix, endMatrix);
			stickerCanvasView.setFocusable(true);
			// The canvas gets the unscaled bitmap size, 520x260 in the example, not the fitted
			// box.
			stickerCanvasView.replaceCurrentStickerSize((int) newWidth, (int) newHeight);

			if(InstaTextView.flurryAgentListener!=null)
			{
				Map<String,String> maps=new HashMap<>();
				// The font index is reported 1-based. A typeface missing from the list gives
				// indexOf -1 and logs "order 0".
				int index=InstaTextView.getTfList().indexOf(textDrawer.getTypeface());
				maps.put("FontOrder","order "+(index+1));
				InstaTextView.flurryAgentListener.logEvent("TextWidget",maps);
			}
		}
		// Runs whether or not a sticker was added: makes the canvas visible, hides the panel and
		// resets the touch result.
		if (stickerCanvasView.getVisibility() != View.VISIBLE)
			stickerCanvasView.setVisibility(View.VISIBLE);
		stickerCanvasView.onShow();
		stickerCanvasView.setPanelVisible(false);
		stickerCanvasView.invalidate();
		stickerCanvasView.setTouchResult(false);
	}
	/**
	 * Moves every sticker by the change in defaultY, then clamps using the mapped origin and the
	 * unscaled sticker height. If defaultY goes from 500 to 400, each sticker moves up 100. A
	 * sticker whose origin then sits at y 700 with height 200 has only 100 px left below the 800
	 * px limit, so it moves up another 100.
	 */
	public void setDefaultLocationToSmall(int newHeight) {
		float oldDefaultY = defaultY;
		defaultY = newHeight / 2f;
		for (StickerRenderable sticker : stickerCanvasView.getStickers()) {
			float[] origin = {0,0};
			sticker.getTransformMatrix().postTranslate(0,defaultY-oldDefaultY);
			sticker.getTransformMatrix().mapPoints(origin);
			if(origin[1]<0){
					sticker.getTransformMatrix().postTranslate(0,Math.abs(origin[1]));
			}else if(defaultY*2-origin[1]<sticker.getSticker().getHeight()){
				sticker.getTransformMatrix().postTranslate(0,-(sticker.getSticker().getHeight()-(defaultY*2-origin[1])));
			}
			final Sticker image = sticker.getSticker();
		}
		stickerCanvasView.getStickersRenderer().setFrist(true);
		stickerCanvasView.invalidate();
	}

	/**
	 * Returns nothing despite its name. It seeds defaultY with half the canvas height, which is 0
	 * until the canvas has been laid out.
	 */
	public void getDefaultY() {
		defaultY = (stickerCanvasView.getHeight() / 2f);
		Log.d("tag","default");
	}

	public StickerCanvasView getSurfaceView() {
		return stickerCanvasView;
	}

	/**
	 * Null-guarded, unlike getPanelVisible, and the change is followed by a redraw.
	 */
	public void setPanelVisible(boolean visible) {
		if (stickerCanvasView != null){
			stickerCanvasView.setPanelVisible(visible);
			stickerCanvasView.invalidate();
		}
	}

	public boolean getPanelVisible(){
		return stickerCanvasView.getPanelVisible();
	}

	public void setScrapTouchResult(boolean result){
		if (stickerCanvasView!=null){
			stickerCanvasView.setTouchResult(result);
			stickerCanvasView.invalidate();
		}
	}

	public int getStickerCount() {
		if (stickerCanvasView != null)
			return stickerCanvasView.getStickersCount();
		else
			return 0;
	}

	/**
	 * Returns null when nothing is selected or when the selection is not a text sticker.
	 */
	public SmallTextSticker getTextSticker() {
		SmallTextSticker sticker = null;
		if (selectedSticker != null) {
			Sticker image = selectedSticker.getSticker();
			// Text
			if (image instanceof SmallTextSticker) {
				sticker = (SmallTextSticker) image;
			}
		}
		return sticker;
	}

	public float getStickerDegree() {
		float degree = 0;
		if (selectedSticker != null) {
			Sticker image = selectedSticker.getSticker();
			image = selectedSticker.getSticker();
		}
		return degree;
	}

	public Uri getCurrentStickerUri() {
		Uri uri = null;
		if (selectedSticker != null) {
			Sticker image = selectedSticker.getSticker();
		}
		return uri;
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
	}

	public interface OnDoubleClickListener {
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		bgImageView.setImageBitmap(bgBitmap);
	}

	/**
	 * Decodes with inSampleSize 3, so the background is loaded subsampled rather than at full
	 * resolution.
	 */
	public void setBgResource(int bgResource) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 3;
		options.inJustDecodeBounds = false;
		setBgBitmap(BitmapFactory.decodeResource(getResources(), bgResource, options));
	}

	public boolean getScrapStcikerShadow (){
		List<StickerRenderable> stickers=stickerCanvasView.getStickers();
		if(stickers!=null){
				for(StickerRenderable renderable:stickers){
					final Sticker sticker = renderable.getSticker();
				}
		}
		return true;
	}
	/**
	 * The value is truncated into progress, not radius: 12.7 is stored as 12 and read back by
	 * getProgress.
	 */
	public void setScrapStickerRound(float radius) {
		this.progress = (int)radius;
		stickerCanvasView.getStickersRenderer().setFrist(true);
		for(StickerRenderable renderable:stickerCanvasView.getStickers()){
			if(renderable!=null){
				final Sticker sticker = renderable.getSticker();
			}
		}
		stickerCanvasView.invalidate();
	}

	public float getRadius() {
		return radius;
	}

	public void setAddBorder(boolean addBorder){
		this.addBorder=addBorder;
		stickerCanvasView.getStickersRenderer().setFrist(true);
		for(StickerRenderable renderable:stickerCanvasView.getStickers()) {
			final Sticker sticker = renderable.getSticker();
		}
		stickerCanvasView.invalidate();
	}

	/**
	 * Setting a color also turns addBorder back on, even after setAddBorder(false).
	 */
	public void setBorderColor(int borderColor){
		addBorder=true;
		this.borderColor=borderColor;
		stickerCanvasView.getStickersRenderer().setFrist(true);
		for(StickerRenderable renderable:stickerCanvasView.getStickers()) {
			final Sticker sticker = renderable.getSticker();
		}
		stickerCanvasView.invalidate();
	}

	public int getProgress(){
		return progress;
	}

}
