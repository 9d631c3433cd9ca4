/*
 * Hosts a collage editor made of stacked child views inflated from one layout: a CollageView of
 * image cells, a background ImageView, a mask ImageView, a shadow view, a frame container and a
 * sticker canvas, all sized together from LayoutUtils. setPuzzle installs a LayoutPuzzle and
 * resizes the views. Either setImages then works out a decode size for each cell and fills the
 * cells one after another through loadBitmapToLayout and layoutImageLoadBitmap; the last step
 * applies shadow, first-time padding and mask, and ends the loading listeners. The background
 * methods share bgBitmap and recycle the old one before replacing it. Stickers and text go onto
 * the sticker canvas, which reports back through the StickerCallBack methods, and getResultBitmap
 * flattens every layer into one export bitmap.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import util.DensityUtils;

import image.AssetBitmapLoader;
import crop.BitmapCropListener;
import crop.BitmapCropper;
import bitmap.BitmapSampler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.collage.ImageExtras;
import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.PuzzleExtras;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.view.frame.FrameView;
import mobi.alriro.collagequick.widget.DoChangeScale;
import mobi.alriro.collagequick.widget.ImageSticker;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.SelectedLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.text.sticker.core.SmallTextSticker;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.StickerCallBack;
import mobi.alriro.lib.sticker.util.TransformPanel;
import mobi.alriro.lib.sticker.view.MyStickerCanvasView;
import mobi.alriro.lib.sticker.view.StickerCanvasView;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

import mobi.alriro.lib.collage.utils.ScaleConfig;

import blur.BitmapBlur;

import sticker.StickerItemRes;

/**
 * Implements StickerCallBack so the sticker canvas registered in iniView reports selection, moves,
 * double clicks, copy and edit-button presses back to this view. Most fields are declared further
 * down, next to the methods that use them.
 */
@Deprecated
public class CollageOperationView extends FrameLayout implements
		StickerCallBack {
	private CollageView collageView;
	private ImageView bgImageView;
	private ImageView maskImageView;
	private FrameLayout fl_frame_view;
	private FrameView frameView;

	StringBuffer stringBuffer = new StringBuffer();

	/**
	 * Assigned only by the attribute constructor; the methods below use getContext() instead.
	 */
	private Context context;

	public CollageOperationView(Context context) {
		super(context);

		iniView();
	}

	public CollageOperationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		iniView();
	}

	/**
	 * Renders a view at its current laid-out size into a new ARGB_8888 bitmap. getResultBitmap
	 * uses it to capture the frame container. A view with zero width or height makes
	 * Bitmap.createBitmap throw.
	 */
	private Bitmap createBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		view.draw(c);
		return bitmap;
	}

	/**
	 * Inflates the child layout into this view and binds each child. The sticker canvas starts
	 * rendering but stays GONE until addSticker or addTextView makes it visible.
	 */
	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_collage_operation, this, true);

		collageView = (CollageView) findViewById(R.id.collage_view);
		bgImageView = (ImageView) findViewById(R.id.bg_image);
		maskImageView = (ImageView) findViewById(R.id.mask_image);
		shadowView = (ShadowBackgroundView) findViewById(R.id.shadow_view);
		frameImageView = (FrameImageView) findViewById(R.id.frame_view);
		selectLayoutCan = (RelativeLayout) findViewById(R.id.select_layout_can);
		surfaceView = (MyStickerCanvasView) findViewById(R.id.surface_view);
		surfaceView .startRender();
		surfaceView.setStickerCallBack(this);
		surfaceView .setVisibility(View.GONE);

		// The reported background resource defaults to the manager's first entry until
		// setBackground replaces it.
		bgImageRes = BgImageManager.getInstance(getContext()).getRes(0);

		fl_frame_view = (FrameLayout) findViewById(R.id.fl_frame_view);

		// The shadow is drawn from the cell positions, so it is redrawn whenever a cell moves.
		collageView.setOnMoveListener(new CollageView.MoveListener() {
			@Override
			public void onMove() {
				shadowView.invalidate();

			}
		});

	}

	/**
	 * Fetches the sticker canvas's image transform panel into panel and calls setPicture(false) on
	 * it; addSticker runs this before adding each image sticker.
	 */
	private void initPanel() {
		panel = surfaceView.getImageTransformPanel();
		panel.setPicture(false);

	}

	/**
	 * Adds a text sticker that is fitted and centred in the sticker canvas. Text that is null,
	 * empty or a lone newline adds nothing, but the canvas is still shown, invalidated and has its
	 * touch result cleared, because those steps sit after the if/else. When stickerRenderable is
	 * given, as from onCopyClicked, its matrices are reused so the copy starts with the same
	 * camera and pivot transforms.
	 */
	public void addTextView(final TextDrawer textDrawer,
			final StickerRenderable stickerRenderable) {
		if (surfaceView == null || textDrawer == null
				|| textDrawer.getTextString() == null
				|| textDrawer.getTextString().length() == 0
				|| textDrawer.getTextString().equals("\n")) {

		} else {

			// The text sticker is built for the canvas width, and the fit below is measured
			// against the canvas size.
			int viewWidth = surfaceView.getWidth();

			int viewHeight = surfaceView.getHeight();

			SmallTextSticker textSticker = new SmallTextSticker(textDrawer,
					viewWidth);

			textSticker.updateBitmap();
			float width = textSticker.getWidth();
			float height = textSticker.getHeight();
			Matrix camera = new Matrix();
			Matrix move = new Matrix();
			Matrix pivot = new Matrix();
			float moveX;
			float moveY;
			// When either side is zero, the fitting loops are skipped because the ratio would
			// divide by zero, and the measured size is kept.
			if (width == 0 || height == 0) {
				moveX = width;
				moveY = height;
			} else {

				float ratio = width / height;

				// The width is shrunk in 6 px steps until it leaves at least a sixth of the canvas
				// width free. Example: canvas 600x900 and text 800x200 give a ratio of 4 and a
				// border of 100, so the width steps from 800 down to 500.
				float border = viewWidth / 6.0f;
				float realWidth = width;
				while (realWidth > viewWidth - border) {
					realWidth = realWidth - 6;
				}

				// The height comes from the fitted width and is truncated to an int; it is then
				// shrunk the same way against a sixth of the canvas height. Continuing the
				// example, 500/4 = 125, which is already below 900-150.
				int realHeight = (int) (realWidth / ratio);
				border = viewHeight / 6.0f;
				while (realHeight > viewHeight - border) {
					realHeight = realHeight - 6;
				}
				moveY = realHeight;
				// The width is recomputed from the final height so the aspect ratio holds even
				// when the height loop ran. In the example moveX = 4*125 = 500, so scaleXY =
				// 500/800 = 0.625.
				realWidth = ratio * moveY;
				moveX = realWidth;
			}

			// 缩放比例按缩小后的宽度计算
			float scaleXY = moveX / width;

			// Centres the scaled text: (600-500)/2 = 50 and (900-125)/2 = 387.5 in the example. A
			// negative offset falls back to 5 dp for x and to half the canvas height for y.
			moveX = (viewWidth - moveX) / 2.0f;
			if (moveX < 0) {
				moveX = DensityUtils.dpToPx(getContext(), 5);
			}

			moveY = (viewHeight - moveY) / 2.0f;
			if (moveY < 0) {
				moveY = viewHeight / 2;
			}

			move.setScale(scaleXY, scaleXY);

			move.postTranslate(moveX, moveY);

			// When no source renderable or matrix is given, fresh identity matrices are used for
			// the camera and pivot.
			if (stickerRenderable != null && stickerRenderable.getMatrix() != null) {
				camera = stickerRenderable.getMatrix();
			}
			if (stickerRenderable != null && stickerRenderable.getPivotMatrix() != null) {
				pivot = stickerRenderable.getPivotMatrix();
			}
			surfaceView.addTextSticker(textSticker, camera, move, pivot);

			// Records the new sticker as the selected one; unSelectStickerView and
			// editButtonClicked clear it again.
			seletedSticker = textSticker;

			surfaceView.setFocusable(true);

			// Passes the unscaled bitmap size, read before any scaling, to the canvas as the
			// current sticker's size.
			surfaceView.replaceCurrentStickerSize((int) width, (int) height);

			// The analytics event reports the font as its 1-based position in InstaTextView's
			// typeface list; a typeface not in the list gives indexOf -1, so "order 0" is
			// reported.
			if (InstaTextView.flurryAgentListener != null) {
				Map<String, String> articleParams = new HashMap<String, String>();
				List<Typeface> typefacelist = InstaTextView.getTfList();
				articleParams.put("FontOrder", "order "
						+ (typefacelist.indexOf(textDrawer.getTypeface()) + 1));
				InstaTextView.flurryAgentListener.logEvent("TextWidget",
						articleParams);
			}

		}
		if (surfaceView.getVisibility() != View.VISIBLE) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		surfaceView.onShow();
		surfaceView.invalidate();
		surfaceView.setTouchResult(false);

	}

	/**
	 * Sticker most recently added through this view.
	 */
	private Sticker seletedSticker;
	/**
	 * Transparent border in pixels drawn around each image sticker's bitmap in addSticker.
	 */
	private int margin = 5;

	// 添加贴图，tempX、tempY 为贴图中心点
	public void addSticker(final StickerItemRes stickerItem, final float tempX,
			final float tempY) {
		// Before the new sticker is added, every existing image sticker is deselected so that only
		// the new one shows as selected. Exceptions while walking the list are printed and
		// ignored.
		initPanel();

		try {
			ImageSticker curSticker = null;
			for (StickerRenderable stickerRenderable : surfaceView
					.getStickers()) {
				Sticker sticker = stickerRenderable.getSticker();

				if (sticker instanceof ImageSticker) {
					curSticker = (ImageSticker) sticker;
					curSticker.setIsSelect(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Loads the sticker bitmap on an io thread and delivers it on the main thread. Online
		// stickers are decoded from their original file path; every other item supplies
		// getIconBitmap. With RxJava 2 a null bitmap passed to onNext becomes a
		// NullPointerException routed to onError, so a failed decode only logs.
		Observable.create(new ObservableOnSubscribe<Bitmap>() {
			@Override
			public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
				Bitmap bitmap = null;
				if(stickerItem instanceof OnLineStickerRes){
					bitmap = BitmapFactory.decodeFile(((OnLineStickerRes)stickerItem).getOriginalPath());
				}else {
					bitmap = stickerItem.getIconBitmap();
				}
				emitter.onNext(bitmap);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Bitmap>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(final Bitmap stickerBmp) {
						// The sticker is built for this view's width and starts selected.
						ImageSticker sticker = new ImageSticker(getWidth());
						sticker.setIsSelect(true);

						Bitmap.Config config = Bitmap.Config.ARGB_8888;

						int bmWidth = stickerBmp.getWidth();
						int bmHeight = stickerBmp.getHeight();


						stringBuffer.setLength(0);

						// Copies the source bitmap into a larger one with margin pixels on every
						// side. Example: a 200x100 icon becomes 210x110 with the icon at (5,5).
						Bitmap bm = Bitmap.createBitmap(bmWidth + margin * 2, bmHeight + margin * 2, config);

						Canvas canvas = new Canvas(bm);
						canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
								Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
						canvas.drawBitmap(stickerBmp, margin, margin, null);

						sticker.setBitmap(bm);

						// Only the bitmap decoded here from an online sticker's file is recycled
						// after the copy; bitmaps from getIconBitmap are left as they are.
						if (stickerItem instanceof OnLineStickerRes && !stickerBmp.isRecycled()) {
							stickerBmp.recycle();
						}

						// The scale makes the padded sticker a third of this view's height on
						// small screens and a fifth otherwise. Example: view height 900 and
						// sticker height 110 give 900/5/110 ≈ 1.64.
						float scale = SysConfig.isMinScreen() ? getHeight() / 3f / sticker.getHeight() : getHeight() / 5f / sticker.getHeight();

						Matrix canvasMatrix = new Matrix();
						Matrix posMatrix = new Matrix();
						Matrix scaleAndFlipMatrix = new Matrix();
						scaleAndFlipMatrix.postScale(scale, scale);

						// The sticker is placed so the source bitmap's centre falls on tempX,
						// tempY, using integer half sizes, and negative offsets are clamped to 0.
						// Example: tempX 100 with a 300 px wide bitmap gives 100-150 = -50, so dx
						// becomes 0.
						float dx = tempX - stickerBmp.getWidth() / 2;
						float dy = tempY - stickerBmp.getHeight() / 2;

						if (dx < 0) {
							dx = 0;
						}
						if (dy < 0) {
							dy = 0;
						}

						Log.e("addSticker", "dx=" + dx + "--------dy=" + dy + "--------tempX=" + tempX + "--------tempY=" + tempY + "--------stickerBmp.getWidth() / 2=" + stickerBmp.getWidth() / 2 + "--------stickerBmp.getHeight() / 2=" + stickerBmp.getHeight() / 2);

						posMatrix.postTranslate(dx, dy);

						seletedSticker = sticker;
						// The canvas takes the canvas, position and scale/flip matrices
						// separately; only the scale matrix carries the size computed above.
						surfaceView.addSticker(sticker, canvasMatrix, posMatrix, scaleAndFlipMatrix);
						if (surfaceView.getVisibility() != View.VISIBLE) {
							surfaceView.setVisibility(View.VISIBLE);
						}

						surfaceView.onShow();

						// Focus, selection and touch-result updates are posted so they run on a
						// later main-loop pass, after the canvas has taken the new sticker.
						handler.post(new Runnable() {
							public void run() {
								surfaceView.invalidate();
								surfaceView.findFocus();
								surfaceView.setSelected(true);
								surfaceView.setTouchResult(true);
							}
						});
					}

					@Override
					public void onError(Throwable e) {
						Log.e("addSticker", "sticker bitmap could not be loaded", e);
					}

					@Override
					public void onComplete() {
					}
				});
	}

	/**
	 * Replaces the background. The resource name "bg_blur" blurs the first picked image, as
	 * setBlurBackground(0) does; any other resource shows its local bitmap. Unlike setBackground,
	 * this leaves bgImageRes and curBgImageRes unchanged.
	 */
	public void initBackground(BgImageRes bgImageRes) {
		recycleBackground();

		if ("bg_blur".equals(bgImageRes.getName())) {
			setBlurBackground(0);
		} else {
			bgBitmap = bgImageRes.getLocalImageBitmap();
			bgImageView.setImageBitmap(bgBitmap);
		}
	}

	/**
	 * Puts one bitmap into a cell and then continues the loading chain. A null or recycled bitmap,
	 * or a cell without extras, leaves the cell INVISIBLE, but the chain still moves to the next
	 * cell. The chain runs as direct recursion through layoutImageLoadBitmap, so its depth grows
	 * with the number of cells.
	 */
	private void loadBitmapToLayout(final ImageLayout layout, Bitmap bitmap, int imageIndex, List<Uri> imageUris, List<String> imagePaths, int layoutIndex, List<ImageLayout> fromLayouts) {
		ImageExtras extras = layout.getImageExtras();
		if (bitmap != null && extras != null && !bitmap.isRecycled()) {

			// When both flags are set, both flips are applied in turn, horizontal first.
			if (extras.isFlipHorizontal()) {
				bitmap = AssetBitmapLoader.flipHorizontal(bitmap, false);
			}
			if (extras.isFlipVertical()) {
				bitmap = AssetBitmapLoader.flipVertical(bitmap, extras.isFlipHorizontal());
			}
			// The original uri and path are recorded only when imageIndex is within the uri list;
			// this reads imagePaths at the same index, so that list must be at least as long.
			if(imageIndex < imageUris.size()){
				layout.setOriImageUri(imageUris.get(imageIndex));
				layout.setOriImagePath(imagePaths.get(imageIndex));
			}

			layout.setImageBitmap(bitmap);


			// The cell fades in from 0.1 to full alpha over 300 ms; special-shape cells wait 100
			// ms before the fade starts.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					layout.setVisibility(View.VISIBLE);
					layout.clearAnimation();
					AlphaAnimation an = new AlphaAnimation(0.1f, 1f);
					an.setDuration(300);
					layout.startAnimation(an);
				}
			}, layout instanceof SpecialShapePathImageLayout ? 100 : 0);
		}
		int nextImageIndex;
		// The next image index wraps to 0 after the last image, using the path list when there is
		// one. Example: with 3 paths the indices run 0, 1, 2, 0, 1, and so on.
		if(imageIndex < (imagePaths != null ? imagePaths.size() - 1 : imageUris.size() - 1)){
			nextImageIndex = imageIndex + 1;
		}else {
			nextImageIndex = 0;
		}
		layoutImageLoadBitmap(layoutIndex+1,nextImageIndex,fromLayouts,imagePaths,imageUris);	}

	/**
	 * Loads cell layoutIndex from BitmapPool, or ends the chain once every cell has been visited.
	 * The pool is looked up by cell position, falling back to the first path when there are fewer
	 * paths than cells. Example: with 4 cells and 2 paths, cells 2 and 3 both look up path 0. A
	 * non-empty path list is required while cells remain.
	 */
	public void layoutImageLoadBitmap(int layoutIndex,int imageIndex,List<ImageLayout> fromLayouts,List<String> imagePaths,List<Uri> imageUris){
		if(layoutIndex < fromLayouts.size()){
			final ImageLayout layout = fromLayouts.get(layoutIndex);
			// The cell stays hidden until loadBitmapToLayout starts its fade-in.
			layout.setVisibility(View.INVISIBLE);

			int index = layoutIndex < imagePaths.size() ? layoutIndex : 0;
			Bitmap bitmap= BitmapPool.getSingleton().getBitmap(imagePaths.get(index));
			if(bitmap != null && !bitmap.isRecycled()){
				loadBitmapToLayout(layout,bitmap,imageIndex,imageUris,imagePaths,layoutIndex,fromLayouts);
			}else {
				loadBitmapToLayout(layout,null,imageIndex,imageUris,imagePaths,layoutIndex,fromLayouts);
			}
		}else {
			if(isShadow){
				shadowView.disableHardwareRendering(shadowView);
				shadowView.setVisibility(View.VISIBLE);
			}

			if(isCreatePadding){
				// The first completed load applies a padding of 3 and clears the create flag, so
				// later loads keep whatever padding the user set. It also clears the current
				// background resource.
				setAllpadding(3f);
				isCreatePadding = false;
				curBgImageRes = null;
			}

			if(puzzleExtras != null && puzzleExtras.hasMask()){
				setMaskImage(puzzleExtras.getMaskPath());
			}
			if (collageImageLoadingListener != null) {
				collageImageLoadingListener.stopCollageImageLoad();
			}
			if(collageLoadingListener!=null){
				collageLoadingListener.endLoading();
			}

		}
	}

	/**
	 * Performs the same steps as layoutImageLoadBitmap and starts the chain for the uri-based
	 * setImages. Only the first cell passes through here, because loadBitmapToLayout continues
	 * through layoutImageLoadBitmap.
	 */
	public void recursionLayoutImage(int layoutIndex, int imageIndex, List<ImageLayout> fromLayouts, List<String> imagePaths, final List<Uri> imageUris) {

		if(layoutIndex < fromLayouts.size()){
			final ImageLayout layout = fromLayouts.get(layoutIndex);
			layout.setVisibility(View.INVISIBLE);

			int index = layoutIndex < imagePaths.size() ? layoutIndex : 0;
			Bitmap bitmap= BitmapPool.getSingleton().getBitmap(imagePaths.get(index));
			if(bitmap != null && !bitmap.isRecycled()){
				loadBitmapToLayout(layout,bitmap,imageIndex,imageUris,imagePaths,layoutIndex,fromLayouts);
			}else {
				loadBitmapToLayout(layout,null,imageIndex,imageUris,imagePaths,layoutIndex,fromLayouts);
			}
		}else {
			if(isShadow){
				shadowView.disableHardwareRendering(shadowView);
				shadowView.setVisibility(View.VISIBLE);
			}

			if(isCreatePadding){
				setAllpadding(3f);
				isCreatePadding = false;
				curBgImageRes = null;
			}

			if(puzzleExtras != null && puzzleExtras.hasMask()){
				setMaskImage(puzzleExtras.getMaskPath());
			}
			if (collageImageLoadingListener != null) {
				collageImageLoadingListener.stopCollageImageLoad();
			}
			if(collageLoadingListener!=null){
				collageLoadingListener.endLoading();
			}

		}
	}

	/**
	 * pathList is set by the path-based setImages and uriList by the uri-based one.
	 * setBlurBackground(int) uses pathList when it holds any entries and uriList otherwise.
	 */
	private ArrayList<String> pathList;
	private ArrayList<Uri> uriList;

	/**
	 * Loads the picked images into the cells from their file paths. Steps run in this order: open
	 * the loading listeners, blur the optional background image, size each cell, map the cells to
	 * paths, then start the chain at cell 0 and image 0. setPuzzle must run first, because puzzle
	 * is read without a null check.
	 */
	public void setImages(ArrayList<String> pathList, String imageUrl, ArrayList<Uri> imageUris) {
		this.pathList = pathList;
		if (collageImageLoadingListener != null) {
			collageImageLoadingListener.startCollageImageLoad();
		}
		if(collageLoadingListener!=null){
			collageLoadingListener.startLoading();
		}

		if (puzzleExtras != null && puzzleExtras.hasImageIndex()) {
			// The puzzle's image index is 1-based; 0 or an index past the list leaves the
			// background untouched. The pooled bitmap is sampled to within 400x400 and blurred
			// with radius 16, and the pooled source is not recycled.
			int i = puzzleExtras.getImageIndex() - 1;
			if (i >= 0 && i < pathList.size()) {
				Bitmap bitmap = BitmapPool.getSingleton().getBitmap(pathList.get(i));
				if (bitmap != null && !bitmap.isRecycled()){
					if (bgBitmap != null && !bgBitmap.isRecycled()) {
						bgBitmap.recycle();
						bgBitmap = null;
					}
					Bitmap bmp32 = BitmapSampler.sample(bitmap, 400, 400);

					bgBitmap = BitmapBlur.blur(bmp32, 16, true);

					bgImageView.setImageBitmap(bgBitmap);
				}
			}
		}

		// sumSize adds up the longer side of every cell, and each cell's share of the decode
		// budget is taken from it below.
		float sumSize = 0.0f;
		float maxSize = 0.0f;

		RectF locationRect = new RectF();
		for (ImageLayout l : puzzle.getLayouts()) {
			l.getLocationRect(locationRect);

			maxSize = Math.max(locationRect.width(), locationRect.height());
			sumSize += maxSize;

		}

		// The total decode budget depends on the cell count and the device memory class. Example:
		// with an image quality of 1000, four cells and the high-size table, round(850) is
		// multiplied by 1.6 on a large-memory device; the compound assignment truncates the result
		// back to an int, giving 1360.
		int bitmapSize = 0;
		if(ishighLayoutSize) {
			if (puzzle.getLayouts().size() <= 3) {
				bitmapSize = Math.round(SysConfig.getImageQuality() * 0.7f);
			} else if (puzzle.getLayouts().size() == 4) {
				bitmapSize = Math.round(SysConfig.getImageQuality() * 0.85f);
			} else {
				bitmapSize = SysConfig.getImageQuality();
			}

			if (CollageQuickApplication.isMiddleMemoryDevice) {
				bitmapSize *= 1.2f;
			} else if (CollageQuickApplication.islargeMemoryDevice) {
				bitmapSize *= 1.6f;
			}
		}else{
			if(puzzle.getLayouts().size() <= 3){
				bitmapSize = Math.round(SysConfig.getImageQuality()*0.55f);
			}else if(puzzle.getLayouts().size() == 4){
				bitmapSize = Math.round(SysConfig.getImageQuality()*0.65f);
			}else {
				bitmapSize = Math.round(SysConfig.getImageQuality()*0.75f);
			}
			if (CollageQuickApplication.isMiddleMemoryDevice) {
				bitmapSize *= 1.0f;
			} else if (CollageQuickApplication.islargeMemoryDevice) {
				bitmapSize *= 1.4f;
			}
		}

		// Budget per pixel of cell side. Example: 1360 over four cells with longer sides 200, 200,
		// 400 and 400 (sum 1200) gives about 1.133, so the cells get sizes 226 and 453 after
		// truncation.
		float maxBitmapPrLayoutPr = bitmapSize / sumSize;

		List<String> imagePaths = new ArrayList<>();
		int nextIndex = 0;
		for (ImageLayout l : puzzle.getLayouts()) {
			// The extras carry a 1-based image index; a value of 0 or below takes the next
			// sequential image. Example: indices 2, 0, 0 map to images 1, 0, 1. Cells whose index
			// is past the list add no path, so imagePaths can be shorter than the cell list.
			int index = l.getImageExtras().getIndex() - 1;
			if(index < 0){
				index = nextIndex++;
			}
			String path = null;
			if (index < pathList.size()){
				path = pathList.get(index);
				imagePaths.add(path);
			}

			l.getLocationRect(locationRect);
			maxSize = Math.max(locationRect.width(), locationRect.height());
			int sizeFor = (int) (maxBitmapPrLayoutPr * maxSize);

			l.setImageSize(sizeFor);
		}

		layoutImageLoadBitmap(0,0,puzzle.getLayouts(),imagePaths,imageUris);

	}

	/**
	 * Does the same as the path-based setImages, but the blurred background is cropped
	 * asynchronously from the uri and both per-cell uris and per-cell paths are collected. The
	 * chain starts through recursionLayoutImage.
	 */
	public void setImages(List<String> imagePaths,
			final ArrayList<Uri> imageUris) {
		this.uriList = imageUris;

		if (collageImageLoadingListener != null) {
			collageImageLoadingListener.startCollageImageLoad();
		}
		if(collageLoadingListener!=null){
			collageLoadingListener.startLoading();
		}

		if(puzzleExtras != null && puzzleExtras.hasImageIndex()){
			int index = puzzleExtras.getImageIndex() - 1;
			if(index >= 0 && index < imageUris.size()){

				// The listener is attached after loadFromUri and before execute. The callback
				// recycles the cropped bitmap once it has been sampled down to 400x400 for the
				// blur.
				BitmapCropper bitmapCropTask = new BitmapCropper();
				bitmapCropTask.loadFromUri(getContext(), imageUris.get(index), 400);
				bitmapCropTask.setListener(new BitmapCropListener() {
					@Override
					public void onBitmapCropFinish(Bitmap bitmap) {
						if (bitmap != null && !bitmap.isRecycled()) {
							if (bgBitmap != null && !bgBitmap.isRecycled()) {
								bgBitmap.recycle();
								bgBitmap = null;
							}
							Bitmap bmp32 = BitmapSampler.sample(bitmap, 400, 400);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
							bgBitmap = BitmapBlur.blur(bmp32, 16, true);
							bgImageView.setImageBitmap(bgBitmap);
						}
					}
				});
				bitmapCropTask.execute();
			}
		}
		float sumSize = 0.0f;
		float maxSize = 0.0f;

		RectF locationRect = new RectF();

		for (ImageLayout l : puzzle.getLayouts()) {

			l.getLocationRect(locationRect);

			maxSize = Math.max(locationRect.width(), locationRect.height());

			sumSize += maxSize;

		}

		int bitmapSize = 0;
		if(ishighLayoutSize){
			if(puzzle.getLayouts().size() <= 3){
				bitmapSize = Math.round(SysConfig.getImageQuality()*0.7f);
			}else if(puzzle.getLayouts().size() == 4){
				bitmapSize = Math.round(SysConfig.getImageQuality()*0.85f);
			}else {
				bitmapSize = SysConfig.getImageQuality();
			}

			if (CollageQuickApplication.isMiddleMemoryDevice) {
				bitmapSize *= 1.2f;
			} else if (CollageQuickApplication.islargeMemoryDevice) {
				bitmapSize *= 1.6f;
			}
		}else{
			if(puzzle.getLayouts().size() <= 3){
				bitmapSize = Math.round(SysConfig.getImageQuality()*0.55f);
			}else if(puzzle.getLayouts().size() == 4){
				bitmapSize = Math.round(SysConfig.getImageQuality()*0.65f);
			}else {
				bitmapSize = Math.round(SysConfig.getImageQuality()*0.75f);
			}
			if (CollageQuickApplication.isMiddleMemoryDevice) {
				bitmapSize *= 1.0f;
			} else if (CollageQuickApplication.islargeMemoryDevice) {
				bitmapSize *= 1.4f;
			}
		}

		float maxBitmapPrLayoutPr = bitmapSize/ sumSize;

		List<Uri> layoutUris = new ArrayList<>();
		List<String> layoutPaths = new ArrayList<>();
		int nextIndex = 0;
		for (ImageLayout l : puzzle.getLayouts()) {
			int index = l.getImageExtras().getIndex() - 1;
			if(index < 0){
				index = nextIndex++;
			}
			Uri uri = null;
			// Uris and paths are bounds-checked separately, so the two per-cell lists can differ
			// in length.
			if (index < imageUris.size()){
				uri = imageUris.get(index);
				layoutUris.add(uri);
			}
			if (index < imagePaths.size()){
				layoutPaths.add(imagePaths.get(index));
			}

			l.getLocationRect(locationRect);
			maxSize = Math.max(locationRect.width(), locationRect.height());
			int sizeFor = (int) (maxBitmapPrLayoutPr * maxSize);

			l.setImageSize(sizeFor);
		}

		recursionLayoutImage(0,0,puzzle.getLayouts(),layoutPaths,layoutUris);
	}

	/**
	 * Shows the mask layer and replaces its image. Paths containing "online_resource" are decoded
	 * directly from the file. Asset masks are loaded at full size on large-memory devices, and
	 * with sample sizes 2 and 4 on middle- and low-memory devices. If none of the three memory
	 * flags is set, the bitmap stays null and the mask view is left empty.
	 */
	private void setMaskImage(String maskUrl){


		if(maskImageView.getVisibility() != View.VISIBLE){
			maskImageView.setVisibility(View.VISIBLE);
		}

		AssetBitmapLoader.clearImage(maskImageView);
		Bitmap bitmap = null;
		if(maskUrl.contains("online_resource")){
			bitmap=BitmapFactory.decodeFile(maskUrl);
		}else {
			if (CollageQuickApplication.islargeMemoryDevice) {
				bitmap= AssetBitmapLoader.decodeLarge(getResources(),maskUrl);
			}else if(CollageQuickApplication.isMiddleMemoryDevice) {
				bitmap = AssetBitmapLoader.decodeSampled(getResources(), maskUrl, 2);
			}else if(CollageQuickApplication.isLowMemoryDevice){
				bitmap = AssetBitmapLoader.decodeSampled(getResources(), maskUrl, 4);
			}
		}

		Log.e("setMaskImage","path="+maskUrl);

		maskImageView.setImageBitmap(bitmap);
	}

	/**
	 * The bitmap shown by bgImageView. Each replacement and onDestroy recycles the bitmap held
	 * here, including one handed in through setBackground(Bitmap).
	 */
	private Bitmap bgBitmap;

	/**
	 * Detaches the bitmap from the view before recycling it, so the view never draws a recycled
	 * bitmap.
	 */
	private void recycleBackground() {
		bgImageView.setImageBitmap(null);
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}

	}

	/**
	 * Records the resource both as the reported background and as the current one, then shows
	 * either the blurred first image or the resource's local bitmap; both resource kinds load
	 * through getLocalImageBitmap.
	 */
	public void setBackground(BgImageRes res) {
		recycleBackground();
		bgImageRes = res;
		curBgImageRes = res;
		if ("bg_blur".equals(res.getName())) {
			setBlurBackground(0);
		} else {

			if(res instanceof OnLineBgImageRes){
				bgBitmap = res.getLocalImageBitmap();
			}else {
				bgBitmap = res.getLocalImageBitmap();
			}

			bgImageView.setImageBitmap(bgBitmap);

		}
	}

	/**
	 * Adopts the caller's bitmap as bgBitmap. Passing the bitmap already shown only rebinds it;
	 * any other bitmap recycles the previous one first.
	 */
	public void setBackground(Bitmap bitmap) {
		if (bgBitmap != bitmap) {
			recycleBackground();
			bgBitmap = bitmap;
		}
		bgImageView.setImageBitmap(bgBitmap);
	}

	/**
	 * Blurs the image at a uri into the background. A null uri does nothing.
	 * collageLoadingListener is called without a null check, so it must be set before this runs.
	 * endLoading is reached only when the crop yields a usable bitmap.
	 */
	public void setBlurBackground(Uri filepath) {

		if (filepath != null) {
			collageLoadingListener.startLoading();
			BitmapCropper bitmapCropTask = new BitmapCropper();
			bitmapCropTask.loadFromUri(getContext(), filepath, 400);

			bitmapCropTask.setListener(new BitmapCropListener() {
				@Override
				public void onBitmapCropFinish(Bitmap bitmap) {
					if (bitmap != null && !bitmap.isRecycled()) {
						if (bgBitmap != null && !bgBitmap.isRecycled()) {
							bgBitmap.recycle();
							bgBitmap = null;
						}
						Bitmap bmp32 = BitmapSampler.sample(bitmap, 400, 400);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}

						try {
							// Blur radius 18. A failed blur leaves bgBitmap null, so the view is
							// cleared.
							bgBitmap = BitmapBlur.blur(bmp32, 18, true);
						} catch (Exception e) {
							e.printStackTrace();
							bgBitmap = null;
						}

						if( bgBitmap != null && !bgBitmap.isRecycled()){
							Canvas canvas = new Canvas(bgBitmap);
							// Washes the blur with white at alpha 51, which is 20% opacity.
							canvas.drawColor(Color.argb(51, 255, 255, 255));
						}

						bgImageView.setImageBitmap(bgBitmap);
						collageLoadingListener.endLoading();
					}
				}
			});

			bitmapCropTask.execute();
		}

	}

	/**
	 * Blurs picked image i into the background. A pooled bitmap for pathList[i] is used
	 * synchronously and is not recycled. Otherwise the image is cropped asynchronously from its
	 * path, or from uriList[i] when no paths were set, and the cropped bitmap is recycled after
	 * sampling. i must be a valid index into whichever list is used.
	 */
	public void setBlurBackground(int i) {

		if (pathList != null && pathList.size() > 0) {
			Bitmap bitmap = BitmapPool.getSingleton().getBitmap(
					pathList.get(i));
			if (bitmap != null && !bitmap.isRecycled()){
				setBgBitmap(bitmap);
				return;
			}

			collageLoadingListener.startLoading();
			BitmapCropper bitmapCropTask = new BitmapCropper();
			bitmapCropTask.loadFromPath(getContext(), pathList.get(i),400);
			bitmapCropTask.setListener(new BitmapCropListener() {
				@Override
				public void onBitmapCropFinish(Bitmap bitmap) {
					if(bitmap != null && !bitmap.isRecycled()) {
						if(bgBitmap != null && !bgBitmap.isRecycled()) {
							bgBitmap.recycle();
							bgBitmap = null;
						}

						Bitmap bmp32 = BitmapSampler.sample(bitmap, 400, 400);

						if(!bitmap.isRecycled()) {
							bitmap.recycle();
						}

						try {
							bgBitmap = BitmapBlur.blur(bmp32, 18, true);
						}catch (Exception e){
							e.printStackTrace();
							bgBitmap = null;
						}

						if(bgBitmap != null && !bgBitmap.isRecycled()) {
							Canvas canvas = new Canvas(bgBitmap);
							canvas.drawColor(Color.argb(51, 255, 255, 255));
						}

						bgImageView.setImageBitmap(bgBitmap);

						collageLoadingListener.endLoading();

					}
				}
			});
			bitmapCropTask.execute();
		}else{

			collageLoadingListener.startLoading();
			BitmapCropper bitmapCropTask = new BitmapCropper();
			bitmapCropTask.loadFromUri(getContext(), uriList.get(i),400);
			bitmapCropTask.setListener(new BitmapCropListener() {
				@Override
				public void onBitmapCropFinish(Bitmap bitmap) {
					if(bitmap != null && !bitmap.isRecycled()) {
						if(bgBitmap != null && !bgBitmap.isRecycled()) {
							bgBitmap.recycle();
							bgBitmap = null;
						}

						Bitmap bmp32 = BitmapSampler.sample(bitmap, 400, 400);
						if(!bitmap.isRecycled()) {
							bitmap.recycle();
						}
						try {
							bgBitmap = BitmapBlur.blur(bmp32, 18, true);
						}catch (Exception e){
							e.printStackTrace();
							bgBitmap = null;
						}


						if(bgBitmap != null && !bgBitmap.isRecycled()) {
							Canvas canvas = new Canvas(bgBitmap);
							canvas.drawColor(Color.argb(51, 255, 255, 255));
						}
						bgImageView.setImageBitmap(bgBitmap);

						collageLoadingListener.endLoading();

					}
				}
			});
			bitmapCropTask.execute();

		}

	}

	/**
	 * Samples the source to within 400x400, blurs it with radius 18 and adds the 20% white wash.
	 * The source bitmap itself is left untouched.
	 */
	private void setBgBitmap(Bitmap bitmap){
		if(bgBitmap!=null&&!bgBitmap.isRecycled()){
			bgBitmap.recycle();
			bgBitmap=null;
		}

		Bitmap bmp32 = BitmapSampler.sample(bitmap, 400, 400);
		try {
			bgBitmap = BitmapBlur.blur(bmp32, 18, true);
		}catch (Exception e){
			e.printStackTrace();
			bgBitmap = null;
		}

		if( bgBitmap != null && !bgBitmap.isRecycled()){
			Canvas canvas = new Canvas(bgBitmap);
			canvas.drawColor(Color.argb(51, 255, 255, 255));
		}

		bgImageView.setImageBitmap(bgBitmap);

	}


	/**
	 * Set from LayoutUtils in onSizeChanged and updateViewScale; maxHeight is the screen height
	 * minus the reserved bars.
	 */
	private int maxWidth;
	private int maxHeight;
	/**
	 * Installs a puzzle. The shadow is hidden until the loading chain ends and shows it again.
	 * Must run before setImages, which reads puzzle directly.
	 */
	public void setPuzzle(LayoutPuzzle puzzle) {
		this.puzzle = puzzle;

		shadowView.setVisibility(GONE);

		collageView.setLayoutPuzzle(puzzle);

		puzzleExtras = puzzle.getExtras();

		updateViewScale();
	}

	/**
	 * Skipped while isCreate is true, that is before the first onSizeChanged. Afterwards it
	 * resizes this view, the background and the collage to the LayoutUtils dimensions. Padding is
	 * re-applied 20 ms later because setAllpadding reads the views' laid-out widths, which change
	 * only after the new layout pass.
	 */
	private void updateViewScale() {
		LayoutUtils layoutUtils = LayoutUtils.getInstance();
		if (!isCreate) {
			bgImageView.setVisibility(View.VISIBLE);
			rotateHeight = layoutUtils.getLayoutHeight();
			rotateWidth = layoutUtils.getLayoutWidth();

			// The cast requires this view's parent to be a FrameLayout.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			lp.width = rotateWidth;
			lp.height = rotateHeight;

			RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();
			bgLp.width = rotateWidth;
			bgLp.height = rotateHeight;

			RelativeLayout.LayoutParams collageLp = (RelativeLayout.LayoutParams) collageView.getLayoutParams();
			collageLp.width = rotateWidth;
			collageLp.height = rotateHeight;

			getStickerCount();
			maxWidth = rotateWidth;
			requestLayout();

			Log.e("updateViewScale", "width=" + rotateWidth + "----height=" + rotateHeight);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setAllpadding(relativelyPadding);
					requestLayout();
				}
			}, 20);
		}

		shadowView.disableHardwareRendering(shadowView);
		shadowView.setPuzzle(puzzle);

		// A non-zero corner rounding is re-applied so the shadow matches the new puzzle.
		if (collageView.getLayoutRoundScale() != 0f) {
			setLayoutRound(collageView.getLayoutRoundScale());
		}
	}

	public void useSelectLayoutCan(){
		if(selectLayoutCan.getVisibility()!=VISIBLE){
			selectLayoutCan.setVisibility(VISIBLE);
		}

		collageView.setSelectedLayoutCan(selectLayoutCan);
	}

	private LayoutPuzzle puzzle;
	private RelativeLayout selectLayoutCan;
	
    /**
     * Created on the thread that builds the view, so every posted runnable in this class runs on
     * that thread's looper.
     */
    private Handler handler = new Handler();

	/**
	 * True until the first onSizeChanged has sized this view from LayoutUtils.
	 */
	private boolean isCreate = true;
	public void refreshLayout(){

	}
	/**
	 * maxHeight is the screen height minus 153 dp on small screens or 210 dp otherwise, minus the
	 * ad height, minus 50 dp when there is a navigation bar. Example: a 1920 px screen at density
	 * 3 with a 150 px ad and a navigation bar gives 1920-630-150-150 = 990. Only the first call
	 * resizes the view, creating LayoutUtils from the puzzle's image scale if none exists yet. The
	 * flag stops the layout pass that setLayoutParams triggers from repeating this.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int ad = (int) getResources().getDimension(R.dimen.ad_height);
		int navi = 0;
		if (DensityUtils.hasNavigationBar(getContext())) {
			navi = DensityUtils.dpToPx(getContext(), 50);
		}
		if (SysConfig.isMinScreen()) {
			maxHeight = DensityUtils.getScreenHeight(getContext())
					- DensityUtils.dpToPx(getContext(), 153) - ad;
		} else {
			maxHeight = DensityUtils.getScreenHeight(getContext())
					- DensityUtils.dpToPx(getContext(), 210) - ad;
		}
		maxHeight -= navi;

		float scale = 1.0f;

		if (this.isCreate) {
			LayoutUtils layoutUtils = LayoutUtils.getInstance();
			if(layoutUtils == null){
				scale = puzzleExtras != null ? puzzleExtras.getImageScale() : 1f;
				layoutUtils = LayoutUtils.create(getContext(), scale);
			}

			maxWidth = layoutUtils.getLayoutWidth();

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
			lp.width = layoutUtils.getLayoutWidth();
			lp.height = layoutUtils.getLayoutHeight();

			Log.e("onSizeChanged", "width=" + rotateWidth + "----height=" + rotateHeight);

			setLayoutParams(lp);

			this.isCreate = false;

		}

	}

	/**
	 * Removes the padding inside the collage only; relativelyPadding is kept so that
	 * useCollagePadding can restore it.
	 */
	public void nonuseCollagePadding() {
		isUseCollagePadding = false;
		collageView.setLayoutPadding(0f);
		requestLayout();
		collageView.requestLayout();
	}

	public void useCollagePadding() {
		isUseCollagePadding = true;
		collageView.setLayoutPadding(relativelyPadding);
		requestLayout();
		collageView.requestLayout();
	}

	public boolean isUseCollagePadding() {
		return isUseCollagePadding;
	}

	private float relativelyPadding;

	/**
	 * Applies padding around the collage, the shadow and the background. Nothing happens when
	 * there is no puzzle, when it has no extras, or when its extras disallow shadows. The cells
	 * are scaled by the share of the background left after padding on both sides. Example: a 1000
	 * px background with toPadding(3) = 12 leaves 976, so cells scale by 0.976 against a 1000 px
	 * collage.
	 */
	public void setAllpadding(float padding) {


		if(puzzle != null && puzzle.getExtras() != null){
			if(puzzle == null || puzzle.getExtras().isShadowAllowed()){
				relativelyPadding = padding;

				LayoutUtils layoutUtils = LayoutUtils.getInstance();

				if (isUseCollagePadding)
					collageView.setLayoutPadding(padding);
				float bg_right = bgImageView.getWidth() - layoutUtils.toPadding(padding) * 2;

				float bg_bottom = bgImageView.getHeight()	- layoutUtils.toPadding(padding) * 2;

				float l_right = collageView.getWidth();
				float l_bottom = collageView.getHeight();

				collageView.moveAllLayouts(bg_right / l_right, bg_bottom / l_bottom);


				// The shadow receives the padding converted to pixels and the raw padding value as
				// its path stroke width.
				int sp = layoutUtils.toPadding(padding);

				shadowView.disableHardwareRendering(shadowView);
				shadowView.setPadding(sp, sp, sp, sp);

				if(puzzle != null){
					shadowView.setPathStrokeWidth(padding);
				}
			}
		}
	}

	public float getPaddingLayout() {
		return relativelyPadding;
	}

	/**
	 * Applies one corner rounding to both the shadow and the cells, and stores it for
	 * getLayoutRound.
	 */
	public void setLayoutRound(float round) {
		shadowView.disableHardwareRendering(shadowView);
		shadowView.setLayoutRound(round);
		collageView.setLayoutRound(round);
		relativelyRound = round;
	}

	private float relativelyRound;
	
	public float getLayoutRound() {
		return relativelyRound;
	}

	public void setSeletLayoutColor(int color) {
		collageView.setSeletLayoutColor(color);
	}

	public void setSelectedEditListener(CollageView.SelectEditListener listener) {
		collageView.setSelectedEditListener(listener);
	}

	/**
	 * The flag is stored even when the puzzle's extras forbid shadows; the end of image loading
	 * then checks only this flag before showing the shadow.
	 */
	public void setShadow(boolean isShadow) {

		if(isShadow){
			if (puzzle != null && !puzzle.getExtras().isShadowAllowed()) {
				shadowView.setVisibility(View.GONE);
			} else {
				shadowView.disableHardwareRendering(shadowView);
				shadowView.setVisibility(View.VISIBLE);
			}
		}else{
			shadowView.setVisibility(View.GONE);
		}

		this.isShadow = isShadow;


	}

	public boolean isShadow(){
		return isShadow;
	}

	public boolean isCreatePadding(){
		return isCreatePadding;
	}

	public void setIsCreatePadding(boolean isCreatePadding){
		this.isCreatePadding = isCreatePadding;
	}

	public void setIsHighLayoutSize(boolean ishighLayoutSize){
		this.ishighLayoutSize = ishighLayoutSize;
	}

	private ShadowBackgroundView shadowView;

	private MyStickerCanvasView surfaceView;

	private DoChangeScale doChangeScale;
	private TransformPanel panel;

	/**
	 * Last resource passed to setBackground, starting as the manager's first resource.
	 * curBgImageRes is cleared by the first-time padding step and by onDestroy.
	 */
	public BgImageRes getBackgroundRes() {

		return bgImageRes;
	}
	private BgImageRes bgImageRes;

	private BgImageRes curBgImageRes;

	public BgImageRes getcurBackgroundRes() {

		return curBgImageRes;
	}

	public FrameImageRes getFrameImageViewRes() {
		if (frameView != null) {
			return frameView.getFrameImageRes();
		}
		return null;
	}

	/**
	 * Builds a frame view by reflection from the resource's class name in the view.frame package;
	 * the class needs a (Context, FrameImageRes) constructor. The finally block removes and
	 * releases the old frame even when the class is not found, so a bad name leaves no frame. A
	 * constructor failure is printed and leaves frameView null.
	 */
	public void setFrameImageViewRes(FrameImageRes res) {
		Class<?> frameClass;
		try {
			frameClass = Class.forName("mobi.alriro.collagequick.view.frame." + res.getClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		} finally {
			fl_frame_view.removeAllViews();
			if (frameView != null) {
				frameView.release();
				frameView = null;
			}
		}
		try {
			frameView = (FrameView) frameClass.getDeclaredConstructor(Context.class, FrameImageRes.class)
					.newInstance(getContext(), res);
			fl_frame_view.addView(frameView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void imageZoomIn() {
		collageView.zoomIn();
	}

	public void imageZoomOut() {
		collageView.zoomOut();
	}

	private FrameImageView frameImageView;

	/**
	 * Hands the selected cell to the puzzle's swapLayout; nothing happens without a selection.
	 */
	public void startSwapImage() {
		SelectedLayout selectedLayout = collageView.getSelectedLayout();
		if (selectedLayout != null) {
			ImageLayout selectedImageLayout = selectedLayout.getSelectedImageLayout();
			puzzle.swapLayout(selectedImageLayout);
		}
	}

	public void flipVertical() {
		collageView.flipVertical();
	}

	public void flipHorizontal() {
		collageView.flipHorizontal();
	}

	public void rotationSelectLayout() {
		collageView.rotateSelectedImage();
	}

	/**
	 * The shadow is invalidated along with the cells so it follows the new shape.
	 */
	public void changeShapeSelectLayout() {
		collageView.updateLayoutDraw();
		shadowView.invalidate();
	}

	public void changMobile(CollageView.Direction mobileMode) {
		collageView.nudgeSelectedLayout(mobileMode);
	}

	public void cancelSelectLayout() {
		collageView.hideSelectedLayout();
	}

	/**
	 * Flattens every layer into a new bitmap EXPORT_SIZE pixels wide, with the height following
	 * the background view's aspect ratio. Example: an export width of 1080 and a 720x960 view give
	 * a height of 1440. Layers are drawn in this order: white, background, shadow, cells, mask,
	 * stickers, frame. The event map records which layers were present.
	 */
	public Bitmap getResultBitmap() {
		int w = SysConfig.EXPORT_SIZE;
		int h = Math.round(w * ((float) bgImageView.getHeight() / bgImageView
				.getWidth()));

		Bitmap resultBitmap = null;
		try {
			resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {

			// On OutOfMemoryError the size is halved at ARGB_8888, then halved again at ARGB_4444,
			// and as a last resort a 10x10 ARGB_4444 bitmap is used.
			try {
				w /= 2;
				h /= 2;

				resultBitmap = Bitmap.createBitmap(w, h,
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e1) {
				try {
					w /= 2;
					h /= 2;
					resultBitmap = Bitmap.createBitmap(w, h,
							Bitmap.Config.ARGB_4444);
				} catch (OutOfMemoryError e2) {
					resultBitmap = Bitmap.createBitmap(10, 10,
							Bitmap.Config.ARGB_4444);
				}

			}
		}

		Canvas canvas = new Canvas(resultBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(Color.WHITE);

		Map<String, String> event = new HashMap<String, String>();

		// The background is sampled to the export size and stretched over the whole bitmap; the
		// event reads bgImageRes, which must be non-null here.
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			event.put("background", bgImageRes.getName());
			canvas.drawBitmap(BitmapSampler.sample(bgBitmap, w, h), null, new Rect(0, 0, w, h), null);
		}

		// Scale factors shrink the cells by the raw padding on both sides. Example: a 720 px wide
		// view with padding 3 gives (720-6)/720 ≈ 0.992.
		float xScale = (bgImageView.getWidth() - relativelyPadding * 2.0f)
				/ bgImageView.getWidth();
		float yScale = (bgImageView.getHeight() - relativelyPadding * 2.0f)
				/ bgImageView.getHeight();

		if (shadowView.getVisibility() == View.VISIBLE) {
			shadowView.disableHardwareRendering(shadowView);
			shadowView.drawInBitmap(canvas, xScale, yScale, relativelyPadding,
					w, h, collageView.getWidth(), collageView.getHeight());
			event.put("isShadow", "YES");
		} else {
			event.put("isShadow", "NO");
		}

		// The scale is applied around the bitmap centre, so the cells shrink toward the middle
		// with equal margins; restore returns to full size for the later layers.
		canvas.save();

		canvas.scale(xScale, yScale, resultBitmap.getWidth() / 2.0f,
				resultBitmap.getHeight() / 2.0f);

		collageView.drawLayouts(canvas, w, h);

		canvas.restore();


		// Any BitmapDrawable mask is stretched over the full canvas and counts as a magazine
		// layout.
		Drawable drawable = maskImageView.getDrawable();
		if(drawable instanceof BitmapDrawable){
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if(bitmap != null && !bitmap.isRecycled()){
				canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new Rect(0, 0, canvas.getWidth(),  canvas.getHeight()),null);
			}
			event.put("isMagazine", "YES");
		}else{
			event.put("isMagazine", "NO");
		}

		// The sticker canvas's own rendering is stretched to the export size. It is recycled in a
		// posted runnable, that is after this method has returned.
		if (getStickerCount() != 0) {
			final Bitmap stickers = surfaceView.getResultBitmap();

			canvas.drawBitmap(stickers, new Rect(0, 0, stickers.getWidth(), stickers.getHeight()), new Rect(0, 0, w, h), null);

	        handler.post(new Runnable(){
	        	public void run() {
					if(stickers != null && !stickers.isRecycled()){
						stickers.recycle();
					}
	        	}
	        });

			for (StickerRenderable sr : surfaceView.getStickers()) {
				Sticker sticker = sr.getSticker();

				if(sticker instanceof ImageSticker){
					event.put("isSticker", "YES");

				}else if(sticker instanceof SmallTextSticker){
					event.put("isText", "YES");
				}

			}
		}else{
			event.put("isSticker", "NO");
			event.put("isText", "NO");
		}


		// The frame is captured by drawing its container into a bitmap and stretching that over
		// the export.
		if (frameView != null) {
			Bitmap bitmap=createBitmap(fl_frame_view);
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), null);
			}

		}

		return resultBitmap;
	}

	/**
	 * Releases held bitmaps and frames. Each cell's bitmap is detached before it is recycled, so
	 * no cell draws a recycled bitmap. The background, the mask and both frame views are cleared
	 * as well.
	 */
	public void onDestroy() {

		if (puzzle != null) {
			for (ImageLayout layout : puzzle.getLayouts()) {
				Bitmap bitmap = layout.getmBitmap();
				layout.setImageBitmap(null);

				if (bitmap != null && !bitmap.isRecycled()) {
					Log.e("onDestroy", "layout");

					bitmap.recycle();
				}
			}
		}
		bgImageView.setImageBitmap(null);
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}

		AssetBitmapLoader.clearImage(maskImageView);
		curBgImageRes = null;

		if(frameImageView != null){
			frameImageView.release();
		}
		if (frameView != null) {
			frameView.release();
			frameView = null;
		}

	}

	/**
	 * collageImageLoadingListener is optional everywhere. collageLoadingListener is null-checked
	 * in the loading chain but called directly in the blur methods.
	 */
	private CollageImageLoadingListener collageImageLoadingListener;

	public void setCollageImageLoadingListener(
			CollageImageLoadingListener collageImageLoadingListener) {
		this.collageImageLoadingListener = collageImageLoadingListener;
	}

	private CollageLoadingListener collageLoadingListener;

	/**
	 * Each startLoading from setImages or a blur is paired with an endLoading when that work
	 * finishes.
	 */
	public interface CollageLoadingListener {
		void startLoading();
		void endLoading();
	}

	public void setCollageLoadingListener(
			CollageLoadingListener collageLoadingListener) {
		this.collageLoadingListener = collageLoadingListener;
	}

	public ScaleConfig getScaleType() {
		return scaleType;
	}

	private boolean isCanChangeScale = true;

	public void setCanChangeScale(boolean isCanChangeScale) {
		this.isCanChangeScale = isCanChangeScale;
	}

	public boolean isCanChangeScale() {
		return this.isCanChangeScale;
	}

	/**
	 * isCreatePadding makes the first finished load apply a padding of 3. ishighLayoutSize selects
	 * the larger decode-budget table in setImages.
	 */
	private boolean isCreatePadding = true;
	private boolean isShadow = false;
	private boolean ishighLayoutSize = true;
	public boolean isUseCollagePadding = true;
	public void setScaleType(ScaleConfig scaleType) {
		this.scaleType = scaleType;
	}

	private ScaleConfig scaleType = ScaleConfig.SCALE_1_TO_1;
	public int selectScaleBtnNum = 0;

	/**
	 * Falls back to 0 when the sticker canvas is absent.
	 */
	public int getStickerCount() {
		if (surfaceView != null) {
			return surfaceView.getStickersCount();
		} else {
			return 0;
		}
	}

	/**
	 * Set by setRotateWidthAndHeight and overwritten with the LayoutUtils size in updateViewScale.
	 */
	private int rotateWidth = 0;
	private int rotateHeight = 0;
	private float whScale = 1f;

	public void setRotateWidthAndHeight(int width, int height,float whScale) {
		rotateWidth = width;
		rotateHeight = height;
		this.whScale = whScale;
	}

	public StickerCanvasView getSurfaceView() {

		return surfaceView;
	}

	private EditTextStickerInterface textStickerInterface;

	public void setTextStickerInterface(
			EditTextStickerInterface textStickerInterface) {
		this.textStickerInterface = textStickerInterface;

	}

	private boolean isFirstOpen = true;

	public void showStickerView() {
		if (getStickerCount() > 0) {
			surfaceView.setVisibility(VISIBLE);
		}
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the canvas's layout size while the hide animation plays.
	 * Nothing happens when there are no stickers.
	 */
	public void hideStickerView() {
		if (getStickerCount() > 0) {
			Animation animation = AnimationUtils
					.loadAnimation(getContext(), R.anim.hide_bar_anim);
			surfaceView.clearAnimation();
			surfaceView.setAnimation(animation);
			surfaceView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Last selected or copied text sticker; onDoubleClicked and updateWatermarkSticker act on it.
	 */
	private SmallTextSticker textSticker;

	/**
	 * Called when a touch selects no sticker. Every image sticker is deselected, and the touch
	 * result is cleared 200 ms later.
	 */
	@Override
	public void noStickerSelected() {

		for (StickerRenderable stickerRenderable : surfaceView.getStickers()) {
			Sticker sticker = stickerRenderable.getSticker();
			if (sticker instanceof ImageSticker) {
				ImageSticker imgSticker = (ImageSticker) sticker;
				imgSticker.setIsSelect(false);
			}
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				surfaceView.setTouchResult(false);
			}
		}, 200);

	}

	/**
	 * Deselects every image sticker whose key index differs from the canvas's current sticker, so
	 * only the touched one keeps its selection. Selecting an image sticker leaves the previous
	 * textSticker unchanged.
	 */
	@Override
	public void stickerSelected(Sticker sticker) {
		StickerRenderable stickerRenderable = surfaceView
				.getCurrentStickerRenderable();

		for (StickerRenderable sr : surfaceView.getStickers()) {
			Sticker other = sr.getSticker();

			if (other instanceof ImageSticker
					&& stickerRenderable != null
					&& stickerRenderable.getSticker() != null
					&& other.getKeyIndex() != stickerRenderable.getSticker()
							.getKeyIndex()) {
				((ImageSticker) other).setIsSelect(false);
			}
		}
		
		if (sticker instanceof SmallTextSticker) {
			textSticker = (SmallTextSticker) sticker;
		}

	}

	/**
	 * Clears the canvas selection and both tracked stickers.
	 */
	public void unSelectStickerView() {
		surfaceView.cancelSelected();

		seletedSticker = null;
		textSticker = null;

		surfaceView.setTouchResult(false);
		surfaceView.invalidate();

	}

	@Override
	public void onMoveSticker() {
		// Posted so the touch result is set after the current touch event has been handled.
		handler.post(new Runnable() {
			@Override
			public void run() {
				surfaceView.setTouchResult(true);
			}
		});
	}

	/**
	 * Opens the text editor only when the tracked text sticker is the same instance as the
	 * canvas's current sticker.
	 */
	@Override
	public void onDoubleClicked() {
		if (textStickerInterface != null && textSticker != null) {
			if (textSticker == surfaceView.getCurRemoveSticker()) {
				textStickerInterface.editTextSticker(textSticker
						.getTextDrawer());
			}
		}
	}

	/**
	 * Duplicates the canvas's current sticker when it is a text sticker, reusing its matrices
	 * through addTextView; the sr argument is not used. A missing sticker or a fast repeat click
	 * does nothing.
	 */
	@Override
	public void onCopyClicked(StickerRenderable sr) {
		StickerRenderable stickerRenderable = surfaceView
				.getCurrentStickerRenderable();

		if (stickerRenderable == null
				|| stickerRenderable.getSticker() == null) {

		} else if (XClickUtil.isFastDoubleClick(-1)) {

		} else if (stickerRenderable.getSticker() instanceof SmallTextSticker) {
			textSticker = (SmallTextSticker) stickerRenderable.getSticker();

			addTextView(textSticker.getTextDrawer(), stickerRenderable);

		}

	}

	@Override
	public void onImageDown(Sticker sticker) {


	}

	/**
	 * Removes the canvas's current sticker. An image sticker's bitmap is recycled before removal
	 * and the remaining image stickers are deselected. A text sticker also clears textSticker. The
	 * touch reset and redraw are posted to run afterwards.
	 */
	@Override
	public void editButtonClicked() {
		Sticker curSticker = surfaceView.getCurRemoveSticker();
		if (curSticker instanceof ImageSticker) {
			ImageSticker imageSticker = (ImageSticker) curSticker;
			seletedSticker = imageSticker;

			Bitmap bitmap = imageSticker.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

			surfaceView.removeCurSelectedSticker();

			seletedSticker = null;

			for (StickerRenderable stickerRenderable : surfaceView
					.getStickers()) {
				Sticker sticker = stickerRenderable.getSticker();
				if (sticker instanceof ImageSticker) {
					ImageSticker imgSticker = (ImageSticker) sticker;
					imgSticker.setIsSelect(false);
				}
			}

		} else if (curSticker instanceof SmallTextSticker) {
			if (curSticker != null) {
				textSticker = null;
			}
			surfaceView.removeCurSelectedSticker();
		}

		handler.post(new Runnable() {
			public void run() {
				surfaceView.setTouchResult(false);
				invalidate();
			}
		});
	}

	/**
	 * Rebuilds the tracked text sticker's bitmap and passes its new size to the canvas. Without a
	 * tracked text sticker nothing happens, and exceptions are printed.
	 */
	public void updateWatermarkSticker() {
		try {
            if (textSticker == null) {
                return;
            }
            textSticker.updateBitmap();
            int width = textSticker.getWidth();
            int height = textSticker.getHeight();

            surfaceView.replaceCurrentStickerSize(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public LayoutPuzzle getPuzzle(){
		return puzzle;
	}

	public SelectedLayout getSelectedLayout(){

		return collageView.getSelectedLayout();
	}

	/**
	 * Puts a new bitmap and uri into the selected cell and replaces the pool entry under the
	 * cell's original path, so later pool lookups by that path return the new image. The cell
	 * keeps its original path.
	 */
	public void setSelectedLayoutImage(Bitmap bitmap, Uri uri) {
		SelectedLayout selectedLayout = collageView.getSelectedLayout();
		if (selectedLayout != null) {
			ImageLayout selectedImageLayout = selectedLayout.getSelectedImageLayout();
			if (selectedImageLayout != null) {
				String oriImagePath = selectedImageLayout.getOriImagePath();
				selectedImageLayout.setImageBitmap(bitmap);
				selectedImageLayout.setOriImageUri(uri);
				BitmapPool.getSingleton().replaceBitmap(oriImagePath, bitmap);
			}
		}
	}

	/**
	 * Every cell whose name matches receives the bitmap, flipped according to its extras, together
	 * with the new path and uri. A null or recycled bitmap leaves the cells unchanged.
	 */
	public void updateImageLayoutBitmap(String name, String path, Uri uri, Bitmap bitmap){
		for (ImageLayout l : puzzle.getLayouts()) {
			if(TextUtils.equals(l.getName(),name)){
				ImageExtras extras = l.getImageExtras();
				if (bitmap != null && extras != null && !bitmap.isRecycled()) {
					if (extras.isFlipHorizontal()) {
						bitmap = AssetBitmapLoader.flipHorizontal(bitmap, true);
					}
					if (extras.isFlipVertical()) {
						bitmap = AssetBitmapLoader.flipVertical(bitmap, true);
					}
					l.setOriImageUri(uri);
					l.setOriImagePath(path);
					l.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Updates every cell whose original path matches. Each match starts from the unflipped source,
	 * because the flips go into a local variable. The vertical flip passes true only when a
	 * horizontal flip has already produced a new bitmap. Visibility is restored in a posted
	 * runnable, since loading hides the cells.
	 */
	public void updateImageLayoutBitmapByPath(String path, Bitmap bitmap){
		for (ImageLayout l : puzzle.getLayouts()) {
			if(TextUtils.equals(l.getOriImagePath(),path)){
				ImageExtras extras = l.getImageExtras();
				if (bitmap != null && extras != null && !bitmap.isRecycled()) {
					Bitmap layoutBitmap = bitmap;
					if (extras.isFlipHorizontal()) {
						layoutBitmap = AssetBitmapLoader.flipHorizontal(layoutBitmap, false);
					}
					if (extras.isFlipVertical()) {
						layoutBitmap = AssetBitmapLoader.flipVertical(layoutBitmap, layoutBitmap != bitmap);
					}

					l.setImageBitmap(layoutBitmap);
					final ImageLayout layout = l;
					handler.post(new Runnable() {
						@Override
						public void run() {
							layout.setVisibility(View.VISIBLE);
						}
					});

				}
			}
		}
	}

	/**
	 * Cached from setPuzzle. It supplies the background image index, the mask and the scale used
	 * to create LayoutUtils.
	 */
	private PuzzleExtras puzzleExtras;

}
