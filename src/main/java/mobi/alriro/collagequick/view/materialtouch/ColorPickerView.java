/*
 * A draggable magnifier that picks a color from a downscaled screenshot of the play view and
 * applies it as the project's solid background. showPicker puts the point at the center of the
 * view and fades the view in. After 30 ms it requests a screenshot, which is shrunk to 300 pixels
 * wide inside a disposeTack task and kept in srcBitmap. Each drag moves coordPoint, redraws, and
 * queues picker() through disposeTack.executeLatest. picker() reads the pixel under the point and
 * writes it into the root's background color material, creating one when needed. hidePicker
 * recycles the sample and hides the view.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialHolder;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;

import app.material.BgMaterial;

import factory.MediaItemFactory;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;

public class ColorPickerView extends View {
	private BaseProjectX projectX;
	private DisposeTack disposeTack;
	private MaterialPlayView playView;
	private Paint coordPaint;
	private Paint outlinePaint;
	/**
	 * Sampling point in view coordinates; it stays null until showPicker runs, and onDraw draws
	 * nothing while it is null.
	 */
	private PointF coordPoint;
	private float coordRadius;
	/**
	 * Vertical distance between the small dot and the larger preview circle drawn above it.
	 */
	private float showPadding;
	private float showRadius;
	private float outlineWidth;
	private GestureDetector mGesture;
	/**
	 * Screenshot scaled to SRC_WIDTH pixels wide, used by getColor. It is set inside the
	 * disposeTack task and cleared by hidePicker.
	 */
	private Bitmap srcBitmap;
	private ColorPickerListener colorPickerListener;
	public ColorPickerView(Context context) {
		super(context);
		iniView();
	}
	public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}
	public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		iniView();
	}
	public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		iniView();
	}

	//设置显示隐藏动画
	private void setFadeShowAnimToView(View view) {
		if (view != null) {
			// clearAnimation comes before setAnimation, so a running fade is replaced rather than
			// left to finish.
			Animation slideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.show_anim);
			slideAnimation.setInterpolator(new DecelerateInterpolator());
			view.clearAnimation();
			view.setAnimation(slideAnimation);
		}
	}

	private void setFadeHideAnimToView(View view) {
		if (view != null) {
			Animation slideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.hide_anim);
			slideAnimation.setInterpolator(new DecelerateInterpolator());
			view.clearAnimation();
			view.setAnimation(slideAnimation);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (coordPoint == null) {
			return;
		}
		// The small dot sits at the touch point and the larger swatch sits showPadding above it.
		// Each is filled with the picked color first and then stroked with the white outline, so
		// the outline lies on top.
		canvas.drawCircle(coordPoint.x, coordPoint.y, coordRadius, coordPaint);
		canvas.drawCircle(coordPoint.x, coordPoint.y, coordRadius, outlinePaint);
		canvas.drawCircle(coordPoint.x, coordPoint.y - showPadding, showRadius, coordPaint);
		canvas.drawCircle(coordPoint.x, coordPoint.y - showPadding, showRadius, outlinePaint);
	}

	public int getColor() {

		if (srcBitmap != null && !srcBitmap.isRecycled()) {

			// View coordinates are mapped into the sample by width. A 300-pixel sample in a
			// 1080-pixel-wide view gives a scale of 0.278, so point (540, 960) samples pixel (150,
			// 267). The same factor serves for y because the sample keeps the screenshot's aspect
			// ratio.
			float scale = srcBitmap.getWidth() * 1f / getWidth();

			int x = Math.round(coordPoint.x * scale);
			int y = Math.round(coordPoint.y * scale);
			// Clamping means a point dragged past an edge reads the nearest edge pixel, instead of
			// an out-of-range coordinate that getPixel would reject.
			if (x < 0) {
				x = 0;
			}
			if (x >= srcBitmap.getWidth()) {
				x = srcBitmap.getWidth() - 1;
			}
			if (y < 0) y = 0;
			if (y >= srcBitmap.getHeight()) {
				y = srcBitmap.getHeight() - 1;
			}
			return srcBitmap.getPixel(x, y);
		} else {
			// Gray, the same as coordPaint's initial color, is returned while no usable sample
			// exists.
			return Color.GRAY;
		}
	}

	public void hidePicker() {
		// The field is cleared before the bitmap is recycled, so later getColor calls fall back to
		// gray.
		Bitmap srcBitmap = this.srcBitmap;
		this.srcBitmap = null;
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
		}

		// The fade runs only on a visible view, so repeated calls do not restart it.
		if (this.getVisibility() == VISIBLE) {
			setFadeHideAnimToView(this);
			this.setVisibility(GONE);
		}
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(@NonNull MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (coordPoint != null) {

				// distanceX and distanceY are the previous position minus the current one, so
				// subtracting them moves the point with the finger.
				coordPoint.x -= distanceX;
				coordPoint.y -= distanceY;

				invalidate();

				if (disposeTack != null) {
					// Sampling and the project update are queued on disposeTack instead of running
					// inside the touch callback.
					disposeTack.executeLatest(new Runnable() {
						@Override
						public void run() {
							picker();
						}
					});
				}
			}

			return true;
		}
	}

	/**
	 * Must be called before showPicker: picker() returns early without projectX, and
	 * startScreenshot uses disposeTack directly.
	 */
	public void iniPicker(BaseProjectX projectX, DisposeTack disposeTack) {
		this.projectX = projectX;
		this.disposeTack = disposeTack;

	}

	public void iniView() {
		coordPaint = new Paint();
		outlinePaint = new Paint();

		// All sizes are given in dp and converted to pixels for this display.
		coordRadius = DensityUtils.dip2px(getContext(), 6);
		showPadding = DensityUtils.dip2px(getContext(), 68);
		showRadius = DensityUtils.dip2px(getContext(), 29);
		outlineWidth = DensityUtils.dip2px(getContext(), 4);

		coordPaint.setStyle(Paint.Style.FILL);
		coordPaint.setColor(Color.GRAY);
		coordPaint.setAntiAlias(true);

		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(outlineWidth);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setAntiAlias(true);

		float shadowLayerValue = DensityUtils.dip2px(getContext(), 2);
		// A soft dark shadow of 2 dp radius around the white stroke keeps the outline visible on
		// light colors.
		outlinePaint.setShadowLayer(shadowLayerValue, 0, 0, Color.parseColor("#4D000000"));
		mGesture = new GestureDetector(getContext(), new MyGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGesture != null) {
			return mGesture.onTouchEvent(event);
		}
		return false;
	}

	public void picker() {
		// Returning here before layout also protects getColor, which divides by the view width.
		if (projectX == null || getWidth() <= 0) {
			return;
		}

		int color = getColor();
		coordPaint.setColor(color);

		projectX.delBlurBackground();
		BaseMaterial root = projectX.getRootMaterial();
		MaterialHolder holder = null;
		// Only the first BgMaterial among the root's children is taken as the background holder.
		for (int i = 0; i < root.getMaterialSize(); i++) {
			BaseMaterial material = root.getMaterial(i);
			if (material instanceof BgMaterial) {
				holder = (BgMaterial) material;
				break;
			}
		}
		// When there is no background, or it is not a solid color, it is replaced by a new color
		// background. Only in this case are MATERIAL_CHANGE and bgChange fired; later drags just
		// update the color in place.
		if (holder == null || !(holder.getMainMaterial() instanceof ColorMaterial)) {
			// The picked int carries alpha, so opaque red 0xFFFF0000 formats as #FFFF0000, because
			// %06X only sets a minimum width.
			String colorStr = String.format("#%06X", color);

			if (holder != null) {
				root.delMaterial(holder);
			}

			holder = MediaItemFactory.createColorBg(colorStr);
			root.addMaterial(holder);

			projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft"));

			if (this.colorPickerListener != null) {
				this.colorPickerListener.bgChange();
			}
		}

        // This runs both for an existing color background and for one just created, so the holder
        // always ends with the current color.
        if (holder.getMainMaterial() instanceof ColorMaterial) {
            ((ColorMaterial) holder.getMainMaterial()).setColorStrParsed(String.format("#%06X", color));
        }

		// A render is requested on every pick, so the play view shows the new background.
		projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
	}

	public void setColorPickerListener(ColorPickerListener colorPickerListener) {
		this.colorPickerListener = colorPickerListener;
	}

	public void setPlayView(MaterialPlayView playView) {
		this.playView = playView;
	}

	public void showPicker() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			return;
		}

		// The point starts at the center of the layout size, e.g. (540, 960) for 1080 by 1920.
		this.coordPoint = new PointF(lp.width / 2f, lp.height / 2f);

		setFadeShowAnimToView(this);
		this.setVisibility(VISIBLE);

		// The screenshot and the first redraw run 30 ms later through the view's message queue.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startScreenshot();
				invalidate();
			}
		}, 30);

	}

	/**
	 * Width of the sample bitmap; its height follows the screenshot's aspect ratio.
	 */
	private static final int SRC_WIDTH = 300;

	public void startScreenshot() {
		playView.screenshotToBitmap(bitmap -> {
			disposeTack.execute(() -> {

				if (bitmap == null || bitmap.isRecycled()) {
					srcBitmap = null;
					return;
				}

				// A 1080 by 1920 screenshot has a ratio of 0.5625, so the height is 300 / 0.5625 =
				// 533.33, truncated to 533.
				int srcHeight = (int) (SRC_WIDTH / (1f * bitmap.getWidth() / bitmap.getHeight()));
				Bitmap newBitmap = Bitmap.createBitmap(SRC_WIDTH, srcHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, SRC_WIDTH, srcHeight), null);

				// The full-size screenshot is recycled once it has been copied, and only the small
				// sample is kept.
				bitmap.recycle();
				srcBitmap = newBitmap;

				// The paint update and redraw are posted to the UI thread, so the dot takes the
				// color under its starting position.
				post(new Runnable() {
					@Override
					public void run() {
						coordPaint.setColor(getColor());
						invalidate();
					}
				});
			});
		});

	}

	/**
	 * bgChange fires only when picker() replaces the background material, not on each color
	 * update.
	 */
	public interface ColorPickerListener {
		void bgChange();
	}
}
