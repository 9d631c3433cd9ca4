/*
 * Draws a bitmap sticker with an optional blurred drop shadow, an optional rounded-rectangle clip
 * and a border ring. Paths and matrices are cached in fields and rebuilt only on draws where the
 * inherited isChanged flag is set; other draws reuse them. changeShadowBitmap paints the shadow
 * into a small separate bitmap, which is stretched back to sticker size by a matrix built from
 * stickerRenderable's scale, rotate and pan transforms; the inner border edge uses the same kind
 * of matrix. The flip and rotate methods replace the bitmap, and the flips record mirror and flip
 * state so custom outlines match the flipped pixels.
 */
package mobi.alriro.scrapbook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ScrapSticker extends Sticker{

	private float borderMargin;
	private Path path;
	private int borderColor;
	private boolean isAddBorder;
	private boolean isShowLine;
	private Path clipPath;
	private Path borderPath;
    private Path borderInnerPath;
	private float radius;
	private boolean isShowShadow;
	/**
	 * As an ARGB int, Integer.MIN_VALUE is 0x80000000, which is black at half alpha.
	 */
	private int shdowColor=Integer.MIN_VALUE;
	private Bitmap shadowBmp;
	private float shadowOffset;
	private float shadowOffsetMask;
	private Path shadowPath;
	/**
	 * Supplies the width, height and the scale, rotate and pan transforms for the shadow matrix
	 * and the inner border path. It must be set before any draw that rebuilds them.
	 */
	private StickerRenderable stickerRenderable;
	/**
	 * Refers to the same Matrix object as the inherited transform, not a copy, once a changed draw
	 * has run.
	 */
	private Matrix fitMatrix;
	private Matrix shadowMatrix;

	private Uri imgUri;
	private Context mContext;

	public ScrapSticker(Context context, int id) {
		super(id);
		radius=0;
		isShowShadow=true;
		isShowLine=false;
		borderColor=Color.parseColor("#ffffff");
		isAddBorder=true;
		mContext = context;
	}

	public Uri getImgUri() {
		return imgUri;
	}

	public void setImgUri(Uri imgUri) {
		this.imgUri = imgUri;
	}

	private boolean isEdit;
	private boolean isMIRROR=false;
	private boolean isFLIP=false;
	private boolean isDrawBg=true;

	/**
	 * When set, a custom outline path is rescaled in place to the bitmap size before the border is
	 * built.
	 */
	private boolean isDraw=false;

	public void setDraw(boolean draw) {
		isDraw = draw;
	}

	public boolean isDrawBg() {
		return isDrawBg;
	}

	public void setDrawBg(boolean drawBg) {
		isDrawBg = drawBg;
	}

	public void setStickerRenderable(StickerRenderable stickerRenderable) {
		this.stickerRenderable = stickerRenderable;
	}

	public float getBorderMargin() {
		return borderMargin;
	}

	public void setBorderMargin(float borderMargin) {
		this.borderMargin = borderMargin;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public boolean isAddBorder() {
		return isAddBorder;
	}

	public void setAddBorder(boolean addBorder) {
		isAddBorder = addBorder;
	}

	public boolean isShowLine() {
		return isShowLine;
	}

	public void setShowLine(boolean showLine) {
		isShowLine = showLine;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public boolean isShowShadow() {
		return isShowShadow;
	}

	public void setShowShadow(boolean showShadow) {
		isShowShadow = showShadow;
		// Disabling frees the shadow bitmap at once. Enabling again regenerates it on the next
		// draw only while isDrawBg is true.
		if(!showShadow){
			if(shadowBmp!=null&&!shadowBmp.isRecycled()){
				shadowBmp.recycle();
			}
			shadowBmp=null;
		}
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean edit) {
		isEdit = edit;
	}

	public float getShadowOffset() {
		return shadowOffset;
	}

	public void setShadowOffset(float shadowOffset) {
		this.shadowOffset = shadowOffset;
		// The blur radius is two thirds of the offset, so an offset of 6 gives a blur of 4.
		this.shadowOffsetMask=shadowOffset*2/3;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);

	}

	@Override
	public int getWidth() {
		if(bitmap!=null){
			return bitmap.getWidth();
		} else {
			return 0;
		}

	}

	@Override
	public int getHeight() {
		if(bitmap!=null){
			return bitmap.getHeight();
		} else
			return 0;
	}


	private float shadowTranslate;


	@Override
	public void drawInCanvas(Canvas canvas) {
		shadowTranslate=ScreenInfoUtil.dip2px(mContext,2.0f);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
		if(bitmap!=null) {

			if(isChanged){
				fitMatrix=transform;
			}



			if(isShowShadow){

				// When isDrawBg is false the shadow bitmap is not redrawn, and the last one, if
				// any, is reused.
				if(isDrawBg){
					changeShadowBitmap();
				}

				if(shadowBmp!=null&&!shadowBmp.isRecycled()){

					// These are the stretch factors from the shadow bitmap back to bitmap size; a
					// 600x400 bitmap over a 300x200 shadow gives 2 and 2.
					float scaleX=bitmap.getWidth()*1.0f/shadowBmp.getWidth()*1.0f;
					float scaleY=bitmap.getHeight()*1.0f/shadowBmp.getHeight()*1.0f;
					if(isChanged) {
						// Rotation and scale act about the sticker centre, so the matrix moves the
						// centre to the origin, applies them, then moves it back.
						shadowMatrix = new Matrix();
						shadowMatrix.setTranslate(stickerRenderable.width / 2f, stickerRenderable.height / 2f);
						shadowMatrix.preConcat(stickerRenderable.lastScaleTransform());
						shadowMatrix.preConcat(stickerRenderable.newScaleTransform());
						shadowMatrix.preConcat(stickerRenderable.lastRotateTransform());
						shadowMatrix.preConcat(stickerRenderable.newRotateTransform());
						shadowMatrix.preTranslate(-stickerRenderable.width / 2f, -stickerRenderable.height / 2f);

						Matrix mT = new Matrix();

						float points[] = new float[2];
						points[0] = shadowBmp.getWidth() / 2;
						points[1] = shadowBmp.getHeight() / 2;

						mT.setScale(scaleX, scaleY);
						mT.mapPoints(points);

						// This is the centre of the shadow after stretching; for example, (150,
						// 100) maps to (300, 200).
						float fDx=points[0];
						float fDy=points[1];

						points[0] = shadowBmp.getWidth() / 2;
						points[1] = shadowBmp.getHeight() / 2;

						float[] sCale = new float[2];
                        // Enlarges the shadow so its inset shape returns to about the bitmap size.
                        // With offset 6, a 300-wide shadow holds a 288-wide shape, and 288 × 2 ×
                        // 312/300 ≈ 600.
                        sCale[0] = (shadowBmp.getWidth()+ shadowOffset*2) / shadowBmp.getWidth();
                        sCale[1] = (shadowBmp.getHeight() + shadowOffset*2) / shadowBmp.getHeight();

						mT.postScale(sCale[0],sCale[1]);
						mT.mapPoints(points);

						// Shifts back so the centre stays where the plain stretch put it. The
						// factor 1.04 moves (300, 200) to (312, 208), so this subtracts (12, 8).
						mT.postTranslate(-(points[0]-fDx), -(points[1]-fDy));
						mT.postTranslate(shadowTranslate,shadowTranslate);
						shadowMatrix.preConcat(mT);
						// Pan is post-concatenated, so it moves the shadow in screen space after
						// scale and rotation.
						shadowMatrix.postConcat(stickerRenderable.lastPanTransform());
						shadowMatrix.postConcat(stickerRenderable.newPanTransform());
					}
					canvas.drawBitmap(shadowBmp,shadowMatrix,mPaint);
				}
			}



			int saveCount=0;

			//画底层图片部分
			if (path == null) {
				// An offscreen layer makes the SRC_IN below affect only this sticker's pixels, not
				// what is already on the canvas.
				saveCount= canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
				RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
				if(isChanged) {
					clipPath = new Path();
					clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CCW);
					clipPath.transform(fitMatrix);
				}

                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.WHITE);
				canvas.drawPath(clipPath, mPaint);

				// SRC_IN keeps bitmap pixels only where the white rounded rectangle was drawn,
				// which rounds the corners by radius.
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			}

			//画原图
			canvas.drawBitmap(bitmap,fitMatrix,mPaint);
			if(bitmap.isRecycled()){
			}


			if(path==null){
				// Composites the clipped layer onto the canvas. The xfermode is cleared so later
				// draws with mPaint blend normally.
				canvas.restoreToCount(saveCount);
				mPaint.setXfermode(null);
			}

			if(isAddBorder) {
				drawRoundBorder(canvas);

			}

		}


	}

	private void drawRoundBorder(Canvas canvas){


		// Builds the border ring: the outline is filled in borderColor, then a shrunken copy is
		// erased with DST_OUT inside this layer, leaving a band about borderMargin wide.
		int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
		Paint paint=new Paint();
		paint.setStrokeWidth(ScreenInfoUtil.dip2px(mContext,2));
		paint.setColor(borderColor);

		RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		if(isChanged) {

			borderPath = new Path();
			if (path != null) {

				RectF rectF1 = new RectF();
				path.computeBounds(rectF1, true);
				// Scales the shared path in place about the origin so its bounds match the bitmap;
				// a 300-wide path on a 600-wide bitmap scales by 2. Later passes then scale by 1.
				if(isDraw) {
					Matrix matrix1 = new Matrix();
					matrix1.setScale(bitmap.getWidth() / rectF1.width(), bitmap.getHeight() / rectF1.height());
					path.transform(matrix1);
				}

				borderPath.addPath(path);
			} else {
				borderPath.addRoundRect(rectF, radius, radius, Path.Direction.CCW);
			}

			borderInnerPath = new Path();
			Matrix mFlip = new Matrix();
			//画MIRROR，FLIP
			if(isMIRROR&&isFLIP){

				// Mirror plus flip about the bitmap centre equals a 180-degree turn, matching
				// pixels already changed by flipHorizontal and flipVertical.
				mFlip.postScale(-1,1,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
				mFlip.postScale(1,-1,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
				borderPath.transform(mFlip);
			}else if(isMIRROR){
				mFlip.postScale(-1,1,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
				borderPath.transform(mFlip);
			}else if(isFLIP){

				mFlip.postScale(1,-1,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
				borderPath.transform(mFlip);
			}

			// The inner copy is taken before fitMatrix is applied, so it stays in bitmap
			// coordinates for the inset matrix below.
			borderInnerPath.addPath(borderPath);

			borderPath.transform(fitMatrix);

		}

		canvas.drawPath(borderPath,paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		if(isChanged) {
			Matrix m = new Matrix();


			// This is the inset scale. A 600-wide bitmap with margin 10 gives 580/600, and the
			// translate below moves the copy to span 10 to 590.
			float kx = 1.0f * (bitmap.getWidth() - borderMargin * 2) / bitmap.getWidth();
			float ky = 1.0f * (bitmap.getHeight() - borderMargin * 2) / bitmap.getHeight();

			m.setTranslate(stickerRenderable.width / 2f, stickerRenderable.height / 2f);
			m.preConcat(stickerRenderable.lastScaleTransform());
			m.preConcat(stickerRenderable.newScaleTransform());
			m.preConcat(stickerRenderable.lastRotateTransform());
			m.preConcat(stickerRenderable.newRotateTransform());
			m.preTranslate(-stickerRenderable.width / 2f, -stickerRenderable.height / 2f);

			Matrix mT = new Matrix();

			mT.setScale(kx, ky);
			mT.postTranslate(borderMargin, borderMargin);

			// The inset is applied in bitmap space first, then scale and rotation about the
			// sticker centre, then pan, the same order as for the shadow.
			m.preConcat(mT);
			m.postConcat(stickerRenderable.lastPanTransform());
			m.postConcat(stickerRenderable.newPanTransform());

			borderInnerPath.transform(m);
		}
		canvas.drawPath(borderInnerPath,paint);
		paint.setXfermode(null);
		canvas.restoreToCount(saveCount);
	}

	private void changeShadowBitmap(){

		Paint shadowPaint=new Paint();

		shadowPaint.setAntiAlias(true);
		shadowPaint.setDither(true);
		// BlurMaskFilter rejects a radius of zero or less, so with no offset the shadow is drawn
		// unblurred.
		if(shadowOffsetMask>0) {
			shadowPaint.setMaskFilter(new BlurMaskFilter(shadowOffsetMask, BlurMaskFilter.Blur.NORMAL));
		}
		shadowPaint.setColor(shdowColor);

		// The shadow is rendered at a fixed width of 300 px with the bitmap's aspect ratio, e.g. a
		// 600x400 bitmap gives a 300x200 shadow. An existing shadow bitmap is reused while its
		// size matches and cleared on each call.
		int shadowBmpWidth=300;
		int shadowBmpHeight=(int)((shadowBmpWidth*bitmap.getHeight())*1.0f/bitmap.getWidth());

		float scale=shadowBmpWidth*1.0f/bitmap.getWidth()*1.0f;

		if(shadowBmp==null||shadowBmp.isRecycled()||shadowBmp.getWidth()!=shadowBmpWidth||shadowBmp.getHeight()!=shadowBmpHeight) {
			if(shadowBmp!=null&&!shadowBmp.isRecycled()){
				shadowBmp.recycle();
			}
			shadowBmp = Bitmap.createBitmap(shadowBmpWidth, shadowBmpHeight, Bitmap.Config.ARGB_4444);
		}

		Canvas canvas =new Canvas(shadowBmp);
		// Clears the reused bitmap so an earlier shadow shape does not show through.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

		if(isChanged) {

			shadowPath = new Path();
			if (path != null) {
				shadowPath.addPath(path);



				Matrix matrix1 = new Matrix();
				float[] sCale=new float[2];
				// Fits the outline into the shadow area minus the offset on each side; with offset
				// 6 on a 600-wide bitmap this gives (300 - 12) / 600 = 0.48.
				sCale[0]=(shadowBmpWidth-shadowOffset*2)/bitmap.getWidth();
				sCale[1]=(shadowBmpHeight-shadowOffset*2)/bitmap.getHeight();
				matrix1.setScale(sCale[0], sCale[1]);

				// Flips happen about the centre of the inset area, before the final shift by the
				// offset.
				if(isMIRROR&&isFLIP){

					matrix1.postScale(-1,1,(shadowBmpWidth-shadowOffset*2)/2f,(shadowBmpHeight-shadowOffset*2)/2f);
					matrix1.postScale(1,-1,(shadowBmpWidth-shadowOffset*2)/2f,(shadowBmpHeight-shadowOffset*2)/2f);
				} else if(isMIRROR){
					matrix1.postScale(-1,1,(shadowBmpWidth-shadowOffset*2)/2f,(shadowBmpHeight-shadowOffset*2)/2f);
				} else if(isFLIP){
					matrix1.postScale(1,-1,(shadowBmpWidth-shadowOffset*2)/2f,(shadowBmpHeight-shadowOffset*2)/2f);

				}

				matrix1.postTranslate(shadowOffset,shadowOffset);
				shadowPath.transform(matrix1);
			} else {
				// Draws a rounded rectangle inset by the offset, with the radius scaled to shadow
				// size; radius 20 on a 600-wide bitmap becomes 10.
				RectF rectF = new RectF(shadowOffset, shadowOffset, shadowBmpWidth-shadowOffset, shadowBmpHeight-shadowOffset);

				shadowPath.addRoundRect(rectF, radius * scale, radius * scale, Path.Direction.CCW);
			}
		}

		canvas.drawPath(shadowPath,shadowPaint);






	}

	private void drawInCanvasLine(Canvas canvas){
		Paint linePaint=new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(10.0f);
		linePaint.setPathEffect(new DashPathEffect(new float[]{16, 8}, 2));

		float[] dst={bitmap.getWidth()/2,-shadowOffset*5,bitmap.getWidth()/2,bitmap.getHeight()+shadowOffset*5,-shadowOffset*5,bitmap.getHeight()/2,bitmap.getWidth()+shadowOffset*5,bitmap.getHeight()/2};
		fitMatrix.mapPoints(dst);

		Path path1=new Path();
		path1.moveTo(dst[0],dst[1]);
		path1.lineTo(dst[2],dst[3]);
		canvas.drawPath(path1,linePaint);

		Path path2=new Path();
		path2.moveTo(dst[4],dst[5]);
		path2.lineTo(dst[6],dst[7]);
		canvas.drawPath(path2,linePaint);


	}


	//获得当前角度
	public float getStickerDegree(){
		// Computes the angle from the cached fitMatrix as atan2 of skew and scale. It is 0 before
		// any changed draw, because the values then stay zero.
		float[] values = new float[9];
		if(fitMatrix!=null) {
			fitMatrix.getValues(values);
		}
		return (float)(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
	}

	public void flipVertical(){
		// The sticker owns its bitmap: the old one is recycled after the flipped copy is made, so
		// other holders of it can no longer draw it.
		if(bitmap!=null&&!bitmap.isRecycled()){
			Matrix matrix = new Matrix();
			matrix.postScale(1f,-1f);
			isFLIP=!isFLIP;
			Bitmap nbitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			bitmap.recycle();
			bitmap=nbitmap;
		}
	}

	public void flipHorizontal(){
		if(bitmap!=null&&!bitmap.isRecycled()){
			Matrix matrix = new Matrix();
			matrix.postScale(-1f,1f);
			isMIRROR=!isMIRROR;
			Bitmap nbitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			bitmap.recycle();
			bitmap=nbitmap;
		}
	}

	public void rotate(){
		if(bitmap!=null&&!bitmap.isRecycled()){
			Matrix matrix = new Matrix();
			// A 90-degree turn swaps width and height, so 600x400 becomes 400x600, and the next
			// shadow pass allocates a new shadow bitmap. The mirror and flip flags are left as
			// they are.
			matrix.postRotate(90);
			Bitmap nbitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			bitmap.recycle();
			bitmap=nbitmap;

		}

	}

}
