/*
 * Hosts a photo collage as a stack of child views inflated from one layout: a background image, a
 * shadow view, the collage of image layouts, a mask image and a frame container. setPuzzle
 * installs the layout puzzle and sizes the children, and must come before setImages, setLaceBorder
 * and the other calls that read puzzle. setImages gives each layout a pixel budget and starts a
 * chain in which layoutImageLoadBitmap and loadBitmapToLayout fill one layout per step, from
 * BitmapPool or from a background BitmapCropper. After the last layout, the chain applies shadow,
 * default spacing and mask, then notifies both listeners. getResultBitmap re-renders the same
 * stack into an export-sized bitmap, and bgBitmap is the background this view owns and recycles
 * when it is replaced.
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
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import image.AssetBitmapLoader;
import crop.BitmapCropListener;
import crop.BitmapCropper;
import bitmap.BitmapSampler;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mobi.alriro.lib.collage.ImageExtras;
import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.PuzzleExtras.LaceBorder;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.lib.svg.SvgPathParser;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.view.frame.FrameView;
import mobi.alriro.collagequick.widget.DoChangeScale;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.SelectedLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;
import mobi.alriro.lib.instatextview.text.sticker.core.SmallTextSticker;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import mobi.alriro.lib.collage.utils.ScaleConfig;

import blur.BitmapBlur;

public class MergeView extends FrameLayout {

	/**
	 * startLoading fires when setImages begins and when a blurred background starts loading;
	 * endLoading fires when the image chain passes its last layout and when a blur load callback
	 * completes.
	 */
	public interface CollageLoadingListener{ 
		public void startLoading();
		public void endLoading();	
	} 
	
	private CollageView collageView;
	private ImageView bgImageView;
	private ImageView maskImageView;
	private PuzzleExtras puzzleExtras;
	private BgImageRes bgImageRes;
	private BgImageRes curBgImageRes;
	private FrameImageView frameImageView;
	private EditTextStickerInterface textStickerInterface;
	private Context context;
	/**
	 * True until the first complete load chain has applied the default padding and margin;
	 * clearing it keeps later reloads from overwriting spacing the user has changed.
	 */
	private boolean isCreatePadding = true;
	/**
	 * Created on the constructing thread, which is normally the UI thread; fade-ins and visibility
	 * changes are posted through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Records the requested shadow state even when setShadow hid the view; the end of the load
	 * chain shows the shadow again whenever this is set.
	 */
	private boolean isShadow = false;
	private ShadowBackgroundView shadowView;
	private ArrayList<Uri> uriList;
	/**
	 * The full list given to setImages; setBlurBackground(int) indexes into it to choose the photo
	 * to blur.
	 */
	private ArrayList<String> pathList;
	/**
	 * Background bitmap owned by this view: it is recycled whenever another background replaces
	 * it, and in onDestroy.
	 */
	private Bitmap bgBitmap;
	private LayoutPuzzle puzzle;
	private DoChangeScale doChangeScale;
	private CollageImageLoadingListener collageImageLoadingListener;
	// 是否取用高参数
	private boolean ishighLayoutSize = true;
	private ScaleConfig scaleType = ScaleConfig.SCALE_1_TO_1;
	public int selectScaleBtnNum = 0;

	private boolean isFirstOpen = true;

	private boolean isCanChangeScale = true;
	
	private SmallTextSticker textSticker;

	
	public boolean isCanChangeScale() {
		return isCanChangeScale;
	}

	public void setCanChangeScale(boolean isCanChangeScale) {
		this.isCanChangeScale = isCanChangeScale;
	}

	public MergeView(Context context) {
		super(context);
		this.context = context;
		iniView();
	}

	public MergeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		iniView();
	}

	/**
	 * Renders the view at its current on-screen size into a new ARGB_8888 bitmap; the view must
	 * already be laid out, because Bitmap.createBitmap rejects a zero width or height.
	 */
	private Bitmap createBitmap(View v) {
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(),v.getHeight(),Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmp);
	    v.draw(canvas);
		return bmp;
	}

	private FrameLayout fl_frame_view;

	/**
	 * Inflates view_merge directly into this FrameLayout and looks up the children. The default
	 * background resource is index 0 of BgImageManager, and the move listener redraws the shadow
	 * so it follows layouts while they are dragged.
	 */
	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_merge, this, true);
		collageView = (CollageView) findViewById(R.id.collage_view);
		bgImageView = (ImageView) findViewById(R.id.bg_image);
		maskImageView = (ImageView) findViewById(R.id.mask_image);
		shadowView = (ShadowBackgroundView) findViewById(R.id.shadow_view);
		frameImageView = (FrameImageView) findViewById(R.id.frame_view);
		BgImageManager bgImageManager = BgImageManager.getInstance(getContext());
		bgImageRes = bgImageManager.getRes(0);
		fl_frame_view = (FrameLayout) findViewById(R.id.fl_frame_view);

		collageView.setOnMoveListener(new CollageView.MoveListener() {
			@Override
			public void onMove() {
				shadowView.invalidate();
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A value of -1 means no layer was saved. When the lace border has a scaled path, children
		// draw into an offscreen layer clipped to that path, and restoreToCount composites the
		// layer back; the guard keeps an unsaved count from being restored.
		int sc = -1;
		if (puzzleExtras != null) {
			LaceBorder shapeInfo = puzzleExtras.getShapeInfo();
			if (shapeInfo != null) {
				Path path = shapeInfo.getPath();
				if (path != null) {
					sc = canvas.saveLayer(0, 0, canvas.getWidth(),
							canvas.getHeight(), null);
					canvas.clipPath(path);
				}
			}
		}
		super.dispatchDraw(canvas);
		if (sc != -1)
			canvas.restoreToCount(sc);
	}

	/*
	 * 初始化背景图片
	 */
	public void initBackground(BgImageRes bgImageRes) {
		// Recycles the old background first. The blur name sends the call to setBlurBackground(0),
		// which blurs the first photo; any other resource supplies its bitmap directly. Unlike
		// setBackground(BgImageRes), this does not record the resource.
		recycleBackground();
		if("bg_blur" == bgImageRes.getName()){
			setBlurBackground(0);
			return;
		}else{
			bgBitmap = bgImageRes.getLocalImageBitmap();
		}
		bgImageView.setImageBitmap(bgBitmap);
	}

	/**
	 * Paths containing online_resource are treated as files and decoded directly. Any other path
	 * goes through AssetBitmapLoader at full size, half size (sample 2) or quarter size (sample
	 * 4), depending on the device memory flag. If none of the three flags is set, the mask view
	 * receives null.
	 */
	private void setMaskImage(String maskImagePath) {

		if (maskImageView.getVisibility() != View.VISIBLE) {
			maskImageView.setVisibility(View.VISIBLE);
		}
		AssetBitmapLoader.releaseImage(maskImageView);

		Bitmap bitmap = null;

		if (maskImagePath.contains("online_resource")) {
			bitmap = BitmapFactory.decodeFile(maskImagePath);
		} else {
			if (CollageQuickApplication.islargeMemoryDevice) {
				bitmap = AssetBitmapLoader.decodeLarge(getResources(),
						maskImagePath);
			} else if (CollageQuickApplication.isMiddleMemoryDevice) {
				bitmap = AssetBitmapLoader.decodeSampled(getResources(),
						maskImagePath, 2);
			} else if (CollageQuickApplication.isLowMemoryDevice) {
				bitmap = AssetBitmapLoader.decodeSampled(getResources(),
						maskImagePath, 4);
			}
		}

		maskImageView.setImageBitmap(bitmap);
	}

	/**
	 * Hides the shadow until the next load chain reaches its end, hands the puzzle to the collage
	 * view, and caches its extras for the shape clip, padding and mask lookups.
	 */
	public void setPuzzle(LayoutPuzzle puzzle) {
		this.puzzle = puzzle;
		shadowView.setVisibility(View.GONE);
		collageView.setLayoutPuzzle(puzzle);
		puzzleExtras = puzzle.getPuzzleExtras();
		updateViewScale();
	}

	/**
	 * Lets the caller draw extra content on top of the finished export, receiving the real export
	 * width and height, which may be smaller than requested after a memory fallback.
	 */
	public interface ResultDraw {
		public void onDraw(Canvas canvas, float actualWidth, float actualHeight);
	}

	/**
	 * Height keeps the aspect ratio of the background view. For example, an export width of 1080
	 * with a 720x960 view gives round(1080 * 1.333) = 1440.
	 */
	public Bitmap getResultBitmap(ResultDraw resultDraw) {
		int width = SysConfig.EXPORT_SIZE;
		int height = Math.round(width * ((float) bgImageView.getHeight() / bgImageView.getWidth()));

		Bitmap bitmap = null;

		// On OutOfMemoryError it retries at half size in ARGB_8888, then at quarter size in
		// ARGB_4444 (two bytes per pixel), and finally with a 10x10 bitmap. In that last case
		// width and height still hold the quarter-size values.
		try {
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e1) {
			try {
				width /= 2;
				height /= 2;
				bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e2) {
				try {
					width /= 2;
					height /= 2;
					bitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_4444);
				} catch (OutOfMemoryError e3) {
					bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
				}
			}
		}

		Canvas canvas = new Canvas(bitmap);
		// Adds antialiasing and bitmap filtering to every draw on this canvas, including draws
		// whose Paint is null.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		
		// This save level holds the lace clip; restoring to it before the frame step lets the
		// frame cover the whole bitmap.
		int sc = canvas.save() ;
		if (puzzleExtras != null) {
			LaceBorder shapeInfo = puzzleExtras.getShapeInfo();
			if (shapeInfo != null && bitmap.getWidth()>0) {
				Path orginalPath = shapeInfo.getOriginalPath();
				if (orginalPath != null && shapeInfo.getWidth() > 0) {
					Path path = new Path(orginalPath);
					Matrix matrix = new Matrix();
					// The lace path is kept in SVG units, so it is rescaled to the export width. A
					// 500-wide SVG exported at 1080 gives a scale of 2.16.
					float scale = bitmap.getWidth() / shapeInfo.getWidth();
					matrix.postScale(scale, scale);
					path.transform(matrix);
					canvas.clipPath(path);
				}
			}
		}
		// The fill respects the clip, so areas the background does not cover come out white inside
		// the shape.
		canvas.drawColor(Color.WHITE);
		
		
		
		Map<String, String> map_event = new HashMap<String, String>();

	
		
		
		// 绘制背景图片
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			map_event.put("background", bgImageRes.getName());
		
			Rect src = new Rect(0, 0, width, height);
			// The background is stretched to fill the entire export, whatever its own aspect
			// ratio.
			canvas.drawBitmap(BitmapSampler.scaleBitmap(bgBitmap, width, height), null, src, null);
			
		}
		
		// The ratios below divide by the background view's size, so a view that has not been laid
		// out yields an export with only the background drawn.
		if(bgImageView.getWidth()<=0||bgImageView.getHeight()<=0){
			return bitmap;
		}
		
		// 绘制Shadow及布局照片,倚靠bgImageView宽度
		float padding = puzzleExtras.getPadding();
		// This is the fraction of the view left after padding on both sides; a 720-wide view with
		// padding 6 gives (720 - 12) / 720 ≈ 0.983.
		float widthScale = (bgImageView.getWidth() - padding * 2)
				/ bgImageView.getWidth();
		float heightScale = (bgImageView.getHeight() - padding * 2)
				/ bgImageView.getHeight();
		//判断阴影效果
		if(shadowView.getVisibility() == View.VISIBLE){
			//插入阴影
			shadowView.disableHardwareRendering(shadowView);
			// The shadow is drawn before the layouts so that it lies underneath the photos.
			shadowView.drawInBitmap(canvas, widthScale, heightScale, padding,
					width, height, collageView.getWidth(), collageView.getHeight());
			
			map_event.put("isShadow", "YES");
		}else{
			map_event.put("isShadow", "NO");
		}
		
		
		
		// Converts on-screen collage pixels to export pixels and centres the result. With a 1080
		// export over a 720 view the ratio is 1.5, so a 700-wide collage becomes 1050 and is
		// shifted right by 15.
		float widthRatio = width / (float) bgImageView.getWidth();
		float heightRatio = height / (float) bgImageView.getHeight();
		
		int srcWidth = (int) (collageView.getWidth() * widthRatio);
		int srcHeight = (int) (collageView.getHeight() * heightRatio);
		
		// This save and restore stops the centring translate from also shifting the mask drawn
		// afterwards.
		int sc0 = canvas.save();
		
		canvas.translate((width - srcWidth) / 2.0f, (height - srcHeight)/2.0f);
		collageView.drawLayouts(canvas, srcWidth, srcHeight);
		canvas.restoreToCount(sc0);

		// 绘制Mask图像
		Drawable maskDrawable = maskImageView.getDrawable();
		// The mask bitmap is stretched over the whole canvas on top of the photos, but it stays
		// inside the lace clip.
		if (maskDrawable instanceof BitmapDrawable) {
			BitmapDrawable drawable = (BitmapDrawable) maskDrawable;
			Bitmap maskBitmap = drawable.getBitmap();
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				canvas.drawBitmap(maskBitmap, new Rect(0, 0,
						maskBitmap.getWidth(), maskBitmap.getHeight()),
						new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
						null);
				
			}
			map_event.put("isMagazine", "YES");
		}else{
			map_event.put("isMagazine", "NO");
		}
		
		
		canvas.restoreToCount(sc);
		
		// 绘制Frame图像
		if (frameView != null) {
			// The frame container is snapshotted at its on-screen size and then stretched to the
			// export size, so the frame is scaled up rather than redrawn at export resolution.
			Bitmap bmp = createBitmap(fl_frame_view);
			if (bmp != null && !bmp.isRecycled()) {
				Rect src = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				canvas.drawBitmap(bmp, null, src, null);
			}
			
		}

		if (resultDraw != null) {
			// Runs last and outside the lace clip, so whatever it draws sits above every other
			// layer.
			resultDraw.onDraw(canvas, width, height);
		}
		
		
		
		return bitmap;
	}

	/**
	 * Updates every layout whose name equals tag; TextUtils.equals lets a null tag match layouts
	 * with a null name. The bitmap is flipped according to each layout's extras, and the layout
	 * records the supplied uri and path. Nothing is changed when the bitmap is null or recycled,
	 * or when the layout has no extras.
	 */
	public void updateImageLayoutBitmap(final String tag, final String path, final Uri uri, final Bitmap bitmap) {
		List<ImageLayout> imageLayoutList = puzzle.getImageLayouts();
		Bitmap tempBitmap = bitmap;
		for (int i = 0; i < imageLayoutList.size(); i++) {
			ImageLayout imageLayout = imageLayoutList.get(i);
			if (TextUtils.equals(imageLayout.getName(), tag)) {
				ImageExtras extras = imageLayout.getImageExtras();
				if (tempBitmap != null && extras != null && !tempBitmap.isRecycled()) {
					if (extras.isFlipHorizontal()) {
						tempBitmap = AssetBitmapLoader.flipHorizontal(tempBitmap, true);
					}
					if (extras.isFlipVertical()) {
						tempBitmap = AssetBitmapLoader.flipVertical(tempBitmap, true);
					}
					imageLayout.setOriImageUri(uri);
					imageLayout.setOriImagePath(path);
					imageLayout.setImageBitmap(tempBitmap);
				}
			}
		}
	}

	/**
	 * Passing the bitmap already shown skips the recycle. Otherwise the old one is recycled and
	 * the view takes ownership of the new one until the next replacement or onDestroy.
	 */
	public void setBackground(Bitmap bitmap) {
		if (bgBitmap != bitmap) {
			recycleBackground();
			bgBitmap = bitmap;
		}
		bgImageView.setImageBitmap(bgBitmap);
	}

	public void setBackground(BgImageRes bgImageRes) {
		recycleBackground();

		// bgImageRes supplies the background name in the export and getBackgroundRes;
		// curBgImageRes is the copy that onDestroy and the first load chain clear.
		this.bgImageRes=bgImageRes;
		curBgImageRes = bgImageRes;
		if("bg_blur" == bgImageRes.getName()){
			setBlurBackground(0);
			return;
		}else if (bgImageRes instanceof OnLineBgImageRes) {
			bgBitmap = bgImageRes.getLocalImageBitmap();
		}else{
			bgBitmap = bgImageRes.getLocalImageBitmap();
		}
		
		bgImageView.setImageBitmap(bgBitmap);
	}

	private void recycleBackground() {
		// The bitmap is detached from the ImageView before it is recycled, so the view never draws
		// a recycled bitmap.
		bgImageView.setImageBitmap(null);
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}

	public BgImageRes getBackgroundRes() {
		return bgImageRes;
	}
	public BgImageRes getcurBackgroundRes() {
		return curBgImageRes;
	}

	/**
	 * Each layout's bitmap is detached and then recycled, followed by the background; the mask is
	 * released and the frame image view is released. Call this only when the view will not draw
	 * again.
	 */
	public void onDestroy() {
		if (puzzle != null) {
			for (ImageLayout imageLayout : puzzle.getImageLayouts()) {
				Bitmap bitmap = imageLayout.getmBitmap();
				imageLayout.setImageBitmap(null);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		bgImageView.setImageBitmap(null);
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		AssetBitmapLoader.releaseImage(maskImageView);
		curBgImageRes = null;
		if (frameImageView != null) {
			frameImageView.release();
		}
	}

	public void setCollageImageLoadingListener(CollageImageLoadingListener imageLoadingListener){
		this.collageImageLoadingListener = imageLoadingListener;
	}
	/**
	 * Fills one layout per call, in order. A pooled bitmap is applied synchronously; otherwise a
	 * cropper loads the photo at the layout's image size (at least 1) and continues from its
	 * listener, so at most one load runs at a time. Once layoutIndex passes the last layout, the
	 * finishing steps run.
	 */
	public void layoutImageLoadBitmap(final int layoutIndex, final int startIndex, final List<ImageLayout> imageLayoutList,
			final List<String> pathList) {

		int layoutSize = imageLayoutList.size();
		
		if (layoutIndex < layoutSize) {
			
			
			
			ImageLayout imageLayout = imageLayoutList.get(layoutIndex);
			// Kept hidden until its bitmap is set, so loadBitmapToLayout can fade it in.
			imageLayout.setVisibility(View.INVISIBLE);
			Bitmap bitmap = null;
			
			
			
			// When there are fewer paths than layouts, the extra layouts reuse the first path;
			// with four layouts and three paths, layout 3 gets path 0.
			int index = layoutIndex < pathList.size() ? layoutIndex : 0;
			bitmap = BitmapPool.getSingleton().getBitmap(pathList.get(index));
			
			if (bitmap != null && !bitmap.isRecycled()) {
				loadBitmapToLayout(imageLayout, bitmap, startIndex, pathList, layoutIndex, imageLayoutList);
				
			} else {
				// Not pooled yet: the picture is read at the layout's size off the main thread,
				// pooled under its path, and the chain goes on from there.
				final String path = pathList.get(index);
				BitmapCropper cropper = new BitmapCropper();
				cropper.loadFromPath(getContext(), path, Math.max(imageLayout.getImageSize(), 1));
				// A failed load still continues the chain, so later layouts load and the end
				// listeners fire; the failed layout simply stays invisible.
				cropper.setListener(loaded -> {
					if (loaded != null) {
						BitmapPool.getSingleton().addBitmap(path, loaded);
					}
					loadBitmapToLayout(imageLayout, loaded, startIndex, pathList, layoutIndex, imageLayoutList);
				});
				cropper.start();
			}
			
			
			
		} else {
			
			// Finishing steps: the shadow is shown if requested, the default padding 6 and margin
			// 3 are applied on the first run only, the puzzle's mask is loaded, and both listeners
			// are notified.
			if (isShadow) {
				shadowView.disableHardwareRendering(shadowView);
				shadowView.setVisibility(View.VISIBLE);
			}
			
			if (isCreatePadding) {
				
				setLayoutPadding(6);
				setLayoutMargin(3);
				isCreatePadding = false;
				curBgImageRes = null;
			}
			
			if (puzzleExtras != null) {
				if (puzzleExtras.hasMaskImage()) {
					setMaskImage(puzzleExtras.getMaskImagePath());
				}
			}
			
			if(collageImageLoadingListener != null){
				collageImageLoadingListener.stopCollageImageLoad();
				
			}
			
			if(collageLoadingListener!=null){
				collageLoadingListener.endLoading();
			}
		}
	}
	
	/**
	 * Applies the layout's flips to the bitmap, records the source path, shows the result, then
	 * recurses to the next layout. The vertical flip is told whether tempBitmap is already a copy
	 * made by the horizontal flip.
	 */
	private void loadBitmapToLayout(final ImageLayout imageLayout,
			final Bitmap bitmap, final int startIndex,
			final List<String> pathList, final int layoutIndex,
			final List<ImageLayout> imageLayoutList) {
		Bitmap tempBitmap = bitmap;

		ImageExtras extras = imageLayout.getImageExtras();
		if (tempBitmap != null && extras != null && !tempBitmap.isRecycled()) {
			if (extras.isFlipHorizontal()) {
				tempBitmap = AssetBitmapLoader.flipHorizontal(tempBitmap, false);
			}
			if (extras.isFlipVertical()) {
				tempBitmap = AssetBitmapLoader.flipVertical(tempBitmap, tempBitmap != bitmap);
			}

			if (startIndex < pathList.size()) {
				imageLayout.setOriImageUri(Uri.parse("file://" + pathList.get(startIndex)));
				imageLayout.setOriImagePath(pathList.get(startIndex));
			}

			imageLayout.setImageBitmap(tempBitmap);
			
			// Special-shape layouts start their fade 100 ms later, and the others start on the
			// next handler pass; the fade runs from alpha 0.1 to 1 over 300 ms.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					imageLayout.setVisibility(View.VISIBLE);
					imageLayout.clearAnimation();

					AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
					alphaAnimation.setDuration(300);
					imageLayout.startAnimation(alphaAnimation);
				}
			}, imageLayout instanceof SpecialShapePathImageLayout ? 100 : 0);
			
		}
		// The chain advances even when no bitmap was applied. startIndex wraps to 0 after the last
		// path, so with three paths, startIndex 2 is followed by 0.
		int nextIndex = layoutIndex + 1;
		int startPosition = startIndex < pathList.size() - 1 ? startIndex + 1 : 0;
		layoutImageLoadBitmap(nextIndex, startPosition, imageLayoutList, pathList);
	}
	
	/**
	 * Sets the root, background and collage sizes from LayoutUtils and does nothing when no
	 * instance exists. The root must be inside a FrameLayout and both children inside a
	 * RelativeLayout, or the casts fail. setLayoutMargin later reads these same background params.
	 */
	private void updateViewScale() {
		LayoutUtils layoutUtils = LayoutUtils.getInstance();
		if (layoutUtils == null) {
			return;
		}
		bgImageView.setVisibility(View.VISIBLE);
		int height = layoutUtils.getLayoutHeight();
		int width = layoutUtils.getLayoutWidth();

		FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) getLayoutParams();
		rootParams.width = width;
		rootParams.height = height;

		RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();
		bgParams.width = width;
		bgParams.height = height;

		RelativeLayout.LayoutParams collageParams = (RelativeLayout.LayoutParams) collageView.getLayoutParams();
		collageParams.width = width;
		collageParams.height = height;

		requestLayout();

		shadowView.disableHardwareRendering(shadowView);
		shadowView.setPuzzle(puzzle);
	}

	public void setIsCreatePadding(boolean isCreatePadding) {
		this.isCreatePadding = isCreatePadding;
	}

	/**
	 * The shadow is shown only when no puzzle is set or the puzzle supports shadows; otherwise it
	 * is hidden, even though isShadow still records the request.
	 */
	public void setShadow(boolean shadow) {
		if (shadow) {
			if (puzzle == null || puzzle.getPuzzleExtras().supportsShadow()) {
				shadowView.disableHardwareRendering(shadowView);
				shadowView.setVisibility(View.VISIBLE);
			} else {
				shadowView.setVisibility(View.GONE);
			}
		} else {
			shadowView.setVisibility(View.GONE);
		}
		isShadow = shadow;
	}

	public boolean isShadow() {
		return isShadow;
	}

	public void setSelectedEditListener(CollageView.SelectEditListener editListener) {
		this.collageView.setSelectedEditListener(editListener);
	}

	public void setSelectedLayoutCan(RelativeLayout mainViewLayout) {
		this.collageView.setSelectedLayoutCan(mainViewLayout);
	}

	/**
	 * Keeps the collage padding and the shadow's stroke width equal so the shadow outlines match
	 * the spacing between photos.
	 */
	public void setLayoutPadding(float padding) {
		collageView.setLayoutPadding(padding);
		shadowView.disableHardwareRendering(shadowView);
		shadowView.setPathStrokeWidth(padding);
		
		
	}

	public void setLayoutRound(float round) {
		shadowView.disableHardwareRendering(shadowView);
		shadowView.setLayoutRound(round);
		collageView.setLayoutRound(round);
	}

	/**
	 * A null path removes the lace shape and sets the margin to 0. Otherwise the SVG asset is
	 * parsed: the root width and height with px removed, and the d attribute of its first path
	 * element. Any exception logs and returns, leaving any newly created LaceBorder attached
	 * without a path.
	 */
	public void setLaceBorder(String assertPath, float strokeWidth) {
		if (assertPath == null) {
			// 去掉花边效果
			getPuzzle().getPuzzleExtras().setShapeInfo(null);
			// 设置间隙为0
			setLayoutMargin(0);
			invalidate();
			return;
		}

		PuzzleExtras extras = getPuzzle().getPuzzleExtras();
		LaceBorder laceBorder = extras.getShapeInfo();

		if (laceBorder == null) {
			laceBorder = new LaceBorder();
			extras.setShapeInfo(laceBorder);
		}

		float width = 0;
		float height = 0;
		Path path = null;

		Document document;
		InputStream is = null;
		try {
			is = context.getAssets().open(assertPath);
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = db.parse(is);

			Element root = document.getDocumentElement();

			String widthValue = root.getAttribute("width").replace("px", "");
			String heightValue = root.getAttribute("height").replace("px", "");

			width = Float.parseFloat(widthValue);
			height = Float.parseFloat(heightValue);

			NodeList nodeList = root.getElementsByTagName("path");

			Node shapeNode = nodeList.item(0);

			NamedNodeMap nodeMap = shapeNode.getAttributes();

			Node node = nodeMap.getNamedItem("d");

			path = new SvgPathParser().parsePath(node.getNodeValue());
		} catch (Exception e2) {
			e2.printStackTrace();
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}

		// A non-positive SVG size would make the scale below meaningless, so the border's path is
		// left unchanged.
		if (width <= 0 || height <= 0) {
			invalidate();
			return;
		}

		laceBorder.setWidth(width);
		laceBorder.setHeight(height);
		laceBorder.setOriginalPath(path);
		laceBorder.setSourcePath(assertPath);

		Path newpath = new Path(path);
		Matrix matrix = new Matrix();
		// The path is scaled to the background view width, and so is the margin; a 500-wide SVG on
		// a 1000 px view gives scale 2, so strokeWidth = 5 makes a margin of 10 before scaleMargin.
		float scale = bgImageView.getWidth() / width;
		matrix.postScale(scale, scale);
		newpath.transform(matrix);
		laceBorder.setPath(newpath);

		LayoutUtils layoutUtils = LayoutUtils.getInstance();

		float margin = scale * strokeWidth;

		// The margin is reapplied only when the stroke width changes; repeating a call with the
		// same width rescales the path but keeps the current margin.
		if (laceBorder.getStrokeWidth() != strokeWidth) {
			laceBorder.setStrokeWidth(strokeWidth);
			setLayoutMargin(layoutUtils.scaleMargin(margin));

		}

		invalidate();
	}

	/**
	 * Requires a puzzle with extras. The collage is resized to the background params set by
	 * updateViewScale, and the shadow is padded by the margin converted to pixels, with a stroke
	 * width equal to the margin.
	 */
	public void setLayoutMargin(float margin) {
		if (puzzle == null || puzzle.getPuzzleExtras() == null) {
			return;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();
		collageView.resizeLayout(margin, layoutParams.width, layoutParams.height);

		int marginPx = LayoutUtils.getInstance().toPixels(margin);
		shadowView.disableHardwareRendering(shadowView);
		shadowView.setPadding(marginPx, marginPx, marginPx, marginPx);
		shadowView.setPathStrokeWidth(margin);
		requestLayout();
	}

	public float getLayoutRound() {
		return collageView.getLayoutRoundScale();
	}

	/**
	 * 左右翻转方法
	 */
	public void flipHorizontal() {
		collageView.flipHorizontal();
	}

	/**
	 * 上下翻转方法
	 */
	public void flipVertical() {
		collageView.flipVertical();
	}

	/**
	 * 旋转方法
	 */
	public void rotationSelectLayout() {
		this.collageView.rotateSelectedImage();
	}

	/**
	 * The shadow is redrawn as well so that it matches the new layout shapes.
	 */
	public void changeShapeSelectLayout() {
		this.collageView.updateLayoutDraw();
		shadowView.invalidate();
	}

	/**
	 * 放大
	 */
	public void imageZoomIn() {
		this.collageView.zoomIn();
	}

	/**
	 * 缩小
	 */
	public void imageZoomOut() {
		this.collageView.zoomOut();
	}

	/**
	 * 取消选择
	 */
	public void cancelSelectLayout() {
		this.collageView.hideSelectedLayout();
	}

	public void setSeletLayoutColor(int color) {
		this.collageView.setSeletLayoutColor(color);
	}

	public void changMobile(CollageView.Direction direction) {
		collageView.nudgeSelectedLayout(direction);
	}

	/**
	 * 设置布局图片
	 */
	public void setSelectedLayoutImage(Bitmap selectedBitmap, Uri uri) {
		SelectedLayout selectedLayout = this.collageView.getSelectedLayout();
		if (selectedLayout != null) {
			ImageLayout selectedImageLayout = selectedLayout.getSelectedImageLayout();
			if (selectedImageLayout != null) {
				String oriPath = selectedImageLayout.getOriImagePath();
				
				selectedImageLayout.setImageBitmap(selectedBitmap);
				selectedImageLayout.setOriImageUri(uri);
				
				BitmapPool.getSingleton().replaceBitmap(oriPath, selectedBitmap);
				
			}
		}
	}

	public void startSwapImage() {
		SelectedLayout selectedLayout = collageView.getSelectedLayout();
		if (selectedLayout != null) {
			ImageLayout selectedImageLayout = selectedLayout.getSelectedImageLayout();
			// Requires setPuzzle to have been called, since puzzle is used without a null check.
			puzzle.swapImageLayout(selectedImageLayout);
		}
	}

	public ScaleConfig getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleConfig scaleType) {
		this.scaleType = scaleType;
	}

	public void setTextStickerInterface(EditTextStickerInterface textStickerInterface) {
		this.textStickerInterface = textStickerInterface;
	}

	public void setIsHighLayoutSize(boolean ishighLayoutSize) {
		this.ishighLayoutSize = ishighLayoutSize;
	}

	/**
	 * Updates every layout whose original path equals oriPath, applying the same flip steps as
	 * loadBitmapToLayout, and posts the visibility change for layouts that were hidden during
	 * loading.
	 */
	public void updateImageLayoutBitmapByPath(final String oriPath, final Bitmap bitmap) {
		List<ImageLayout> imageLayouts = puzzle.getImageLayouts();
		for (int i =0; i< imageLayouts.size(); i++) {
			final ImageLayout imageLayout = imageLayouts.get(i);
			
			if (TextUtils.equals(imageLayout.getOriImagePath(), oriPath)) {
				ImageExtras extras = imageLayout.getImageExtras();
				Bitmap tempBitmap = bitmap;
				if (tempBitmap != null && extras!=null && !tempBitmap.isRecycled()) {
					
					if (extras.isFlipHorizontal()) {
						tempBitmap = AssetBitmapLoader.flipHorizontal(tempBitmap, false);
					}
					if (extras.isFlipVertical()) {
						tempBitmap = AssetBitmapLoader.flipVertical(tempBitmap, tempBitmap != bitmap);
					}
					
					imageLayout.setImageBitmap(tempBitmap);
					handler.post(new Runnable() {
						public void run() {
							imageLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}
	private FrameView frameView;

	public FrameImageRes getFrameImageViewRes() {
		if (frameView != null) {
			return frameView.getFrameImageRes();
		}
		return null;
	}

	/**
	 * Resolves the class name inside the view.frame package and builds it through a (Context,
	 * FrameImageRes) constructor. The finally block runs even when the lookup succeeds, so the old
	 * frame is always removed and released before the new one is added. Either failure leaves no
	 * frame at all.
	 */
	public void setFrameImageViewRes(FrameImageRes frameImageRes) {
		Class<?> frameClass;
		try {
			frameClass = Class.forName("mobi.alriro.collagequick.view.frame." + frameImageRes.getClassName());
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
			Constructor<?> constructor = frameClass.getDeclaredConstructor(new Class[] { Context.class, FrameImageRes.class });
			frameView = (FrameView) constructor.newInstance(new Object[] { getContext(), frameImageRes });
			fl_frame_view.addView(frameView);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public SelectedLayout getSelectedLayout() {
		return collageView.getSelectedLayout();
	}

	public void refreshLayout() {
	}
	
	public LayoutPuzzle getPuzzle(){
		return puzzle;
	}

	public boolean isCreatePadding() {
		return isCreatePadding;
	}
	
	private CollageLoadingListener collageLoadingListener;
	StringBuffer stringBuffer = new StringBuffer();


	
	public void setCollageLoadingListener(
			CollageLoadingListener collageLoadingListener) {
		this.collageLoadingListener = collageLoadingListener;
	}

	
	
	/**
	 * Stores the paths, notifies both listeners, and optionally blurs a pooled photo as the
	 * background. It then budgets pixel sizes per layout and builds the ordered path list that the
	 * load chain consumes.
	 */
	public void setImages(ArrayList<String> imagePathList) {
		pathList = imagePathList;
		
		if (collageImageLoadingListener != null) {
			collageImageLoadingListener.startCollageImageLoad();
			
		}
		
		if(collageLoadingListener!=null){
			collageLoadingListener.startLoading();
		}
		//高斯模糊背景 赋值
		if(puzzleExtras != null && puzzleExtras.isBlurBackground()){
			// getImageIndex is 1-based, so a value of 2 selects path 1; values of 0 or less skip
			// the blur.
			int iniIndex = puzzleExtras.getImageIndex() - 1;
			if(iniIndex>=0&&iniIndex<imagePathList.size()){
				//若内存池中有数据则取出赋值
				Bitmap bitmap = BitmapPool.getSingleton().getBitmap(imagePathList.get(iniIndex));
				if (bitmap != null && !bitmap.isRecycled()) {
					if (bgBitmap != null && !bgBitmap.isRecycled()) {
						bgBitmap.recycle();
						bgBitmap = null;
					}
					// The pooled source is recycled after the 400x400 copy is made; the load chain
					// treats a recycled pool entry as missing and reloads it from its path.
					Bitmap scaled = BitmapSampler.scaleBitmap(bitmap, 400, 400);
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
					bgBitmap = BitmapBlur.blur(scaled, 16, true);
					bgImageView.setImageBitmap(bgBitmap);
				}
			}
		}
		
		List<String> startImageLoadList = new ArrayList<String>();
		int startIndex = 0;
		//每个布局的大小，
		
		RectF rectF = new RectF();
		float allLayoutWidthSize = 0;
		for (ImageLayout imageLayout : puzzle.getImageLayouts()) {

			imageLayout.getLocationRect(rectF);
			
			allLayoutWidthSize += Math.max(rectF.width(), rectF.height());
		}
		
		int maxAlloadSize;
		
		// High mode takes 0.7, 0.85 or 1.0 of the image quality for three or fewer, four, or more
		// layouts, then multiplies by 1.2 or 1.6 on middle- or large-memory devices. Low mode uses
		// 0.55, 0.65 and 0.75 with multipliers of 1.0 and 1.4. With quality 1000, three layouts,
		// low mode and middle memory, the budget is 550.
		if (ishighLayoutSize) {
			if (puzzle.getImageLayouts().size() <= 3) {
				maxAlloadSize = Math.round(SysConfig.getImageQuality() * 0.7f);
			} else if (puzzle.getImageLayouts().size() == 4) {
				maxAlloadSize = Math.round(SysConfig.getImageQuality() * 0.85f);
			} else {
				maxAlloadSize = SysConfig.getImageQuality();
			}
			if (CollageQuickApplication.isMiddleMemoryDevice) {
				maxAlloadSize = (int) (maxAlloadSize * 1.2f);
			} else if (CollageQuickApplication.islargeMemoryDevice) {
				maxAlloadSize = (int) (maxAlloadSize * 1.6f);
			}
		} else {
			if (puzzle.getImageLayouts().size() <= 3) {
				maxAlloadSize = Math.round(SysConfig.getImageQuality() * 0.55f);
			} else if (puzzle.getImageLayouts().size() == 4) {
				maxAlloadSize = Math.round(SysConfig.getImageQuality() * 0.65f);
			} else {
				maxAlloadSize = Math.round(SysConfig.getImageQuality() * 0.75f);
			}
			if (CollageQuickApplication.isMiddleMemoryDevice) {
				maxAlloadSize = (int) (maxAlloadSize * 1.0f);
			} else if (CollageQuickApplication.islargeMemoryDevice) {
				maxAlloadSize = (int) (maxAlloadSize * 1.4f);
			}
		}
		float sizePerUnit = maxAlloadSize / allLayoutWidthSize;
		
		// Each layout gets a pixel budget in proportion to its longer side, so all budgets add up
		// to about maxAlloadSize. For example, with sides of 300, 300, 200 and 200 (a sum of 1000)
		// and maxAlloadSize 1360, sizePerUnit is 1.36 and the sizes are 408, 408, 272 and 272.
		for (ImageLayout imageLayout : puzzle.getImageLayouts()) {

			// Extras hold a 1-based photo index; layouts without one take the next photo in order.
			// Indexes past the end add no path, so the list can be shorter than the layouts, and
			// the chain then falls back to path 0.
			int index = imageLayout.getImageExtras().getIndex() - 1;
			if (index < 0) {
				index = startIndex++;
			}
			if (index < imagePathList.size()) {
				startImageLoadList.add(imagePathList.get(index));
			}

			imageLayout.getLocationRect(rectF);
		
			imageLayout.setImageSize((int) (Math.max(rectF.width(), rectF.height()) * sizePerUnit));
		}
		
		layoutImageLoadBitmap(0, 0, puzzle.getImageLayouts(), startImageLoadList);
	}
	
	/**
	 * A null uri does nothing. The photo is loaded at 400, scaled to 400x400, blurred and
	 * lightened; the crop is recycled after scaling, and endLoading fires whatever the result. A
	 * CollageLoadingListener must already be set.
	 */
	public void setBlurBackground(Uri uri) {
		if (uri != null) {
			collageLoadingListener.startLoading();
			BitmapCropper bitmapCropLoader = new BitmapCropper();
			bitmapCropLoader.loadFromUri(getContext(),uri, 400);
			bitmapCropLoader.setListener(new BitmapCropListener() {
				@Override
				public void onBitmapCropFinish(Bitmap cropBitmap) {
					
					if (cropBitmap != null && !cropBitmap.isRecycled()) {
						
						if (bgBitmap != null && !bgBitmap.isRecycled()) {
							bgBitmap.recycle();
							bgBitmap = null;
						}
						Bitmap scaleBitmap = BitmapSampler.scaleBitmap(cropBitmap, 400, 400);
						if(!cropBitmap.isRecycled()){
							cropBitmap.recycle();
						}
						try {
							bgBitmap = BitmapBlur.blur(scaleBitmap,18,true);
						} catch (Exception e) {
							e.printStackTrace();
							bgBitmap = null;
						}
						if (bgBitmap != null && !bgBitmap.isRecycled()) {
							// 重新绘制背景，覆盖白色半透明效果
							Canvas canvas = new Canvas(bgBitmap);
							// 20 * 255 / 100 is 51 in integer arithmetic, a white wash of about 20
							// percent opacity over the blur.
							canvas.drawColor(Color.argb(20 * 255 / 100, 255, 255, 255));
						}
						bgImageView.setImageBitmap(bgBitmap);
					}
					collageLoadingListener.endLoading();
				}
			});
			bitmapCropLoader.start();
		}
	}
	/**
	 * num indexes into pathList, or into uriList when there are no paths. A pooled bitmap is
	 * blurred synchronously and left unrecycled; otherwise a 400-size load runs, and its callback
	 * replaces bgBitmap and calls endLoading.
	 */
	public void setBlurBackground(int num) {
		if(pathList!=null&&pathList.size()>0){
			Bitmap bitmap = BitmapPool.getSingleton().getBitmap(pathList.get(num));
			if (bitmap != null && !bitmap.isRecycled()) {
				setBgBitmap(bitmap);
				return;
			}
		}
		if (uriList == null && (pathList == null || pathList.size() == 0)) {
			return;
		}
		collageLoadingListener.startLoading();
			BitmapCropper bitmapCropLoader = new BitmapCropper();

			if(pathList!=null&&pathList.size()>0){
				bitmapCropLoader.loadFromPath(getContext(),pathList.get(num), 400);
			}else {
				bitmapCropLoader.loadFromUri(getContext(),uriList.get(num), 400);
			}
			
			bitmapCropLoader.setListener(new BitmapCropListener() {
				@Override
				public void onBitmapCropFinish(Bitmap cropBitmap) {
					// A failed load still ends the loading state, so the listener is not left
					// showing progress.
					if (cropBitmap == null || cropBitmap.isRecycled()) {
						collageLoadingListener.endLoading();
						return;
					}
					if (cropBitmap != null && !cropBitmap.isRecycled()) {
						if (bgBitmap != null && !bgBitmap.isRecycled()) {
							bgBitmap.recycle();
							bgBitmap = null;
						}
						Bitmap scaleBitmap = BitmapSampler.scaleBitmap(cropBitmap, 400, 400);
						if(!cropBitmap.isRecycled()){
							cropBitmap.recycle();
						}
						try {
							bgBitmap = BitmapBlur.blur(scaleBitmap,18,true);
						} catch (Exception e) {
							e.printStackTrace();
							bgBitmap = null;
						}
						if (bgBitmap != null && !bgBitmap.isRecycled()) {
							// 重新绘制背景，覆盖白色半透明效果
							 Canvas canvas = new Canvas(bgBitmap);
							canvas.drawColor(Color.argb(20 * 255 / 100, 255, 255, 255));
						}
						bgImageView.setImageBitmap(bgBitmap);
						collageLoadingListener.endLoading();
						
					}
				}
			});
			bitmapCropLoader.start();
		
	}

	/**
	 * Recycles the current background, then stores a 400x400 blurred copy with the same 20 percent
	 * white wash; the source bitmap is left untouched so it stays usable in the pool.
	 */
	private void setBgBitmap(Bitmap bitmap) {
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		Bitmap scaled = BitmapSampler.scaleBitmap(bitmap, 400, 400);
		try {
			bgBitmap = BitmapBlur.blur(scaled,18,true);
		} catch (Exception e) {
			e.printStackTrace();
			bgBitmap = null;
		}
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			// 重新绘制背景，覆盖白色半透明效果
			Canvas canvas = new Canvas(bgBitmap);
			canvas.drawColor(Color.argb(20 * 255 / 100, 255, 255, 255));
		}
		bgImageView.setImageBitmap(bgBitmap);
		
	}

	

	
}
