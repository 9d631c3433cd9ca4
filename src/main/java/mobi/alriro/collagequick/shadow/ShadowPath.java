/*
 * Paints two semi-transparent black copies of a path as a layered shadow on a canvas. setParameter
 * stores the depth parameters and sets each paint's alpha and optional blur, and onDraw then draws
 * the path twice, each copy shifted by its own offset. Nothing is drawn until setParameter has
 * supplied a parameter object, and setPath replaces the outline being shadowed.
 */
package mobi.alriro.collagequick.shadow;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class ShadowPath implements Shadow {
	
	private ShapeDrawable mTopShadow;
	private ShapeDrawable mBottomShadow;
	
	protected ZDepthParam param;
	
	protected Path path;
	protected PointF offsetPoint;

	
	public ShadowPath(){
		mTopShadow = new ShapeDrawable(new RectShape());
		mBottomShadow = new ShapeDrawable(new RectShape());
		path = new Path();
		offsetPoint = new PointF();
	}


	@Override
	public void onDraw(Canvas canvas) {
		// Until setParameter runs, param is null and the call draws nothing.
		if(null != param) {

		    canvas.translate(offsetPoint.x,offsetPoint.y);

			// The same shift is applied to x and y and undone straight after, so the two copies do
			// not compound and the canvas ends where it started.
			canvas.translate(param.mOffsetYTopShadowPx, param.mOffsetYTopShadowPx);
			canvas.drawPath(path, mTopShadow.getPaint());
			canvas.translate(-param.mOffsetYTopShadowPx, -param.mOffsetYTopShadowPx);
		
			canvas.translate(param.mOffsetYBottomShadowPx, param.mOffsetYBottomShadowPx);
			canvas.drawPath(path, mBottomShadow.getPaint());
			canvas.translate(-param.mOffsetYBottomShadowPx, -param.mOffsetYBottomShadowPx);

			canvas.translate(-offsetPoint.x,-offsetPoint.y);
		}		
	}

	
	@Override
	public void setParameter(ZDepthParam param, int width, int height, int borderRadiusTopPx, int borderRadiusBottomPx) {
		this.param = param;
		// The width and height become the translation applied before both copies, so the path is
		// drawn relative to that point.
		this.offsetPoint.x = width;
		this.offsetPoint.y = height;
		this.mTopShadow.getPaint().setColor(Color.argb(param.mAlphaTopShadow, 0, 0, 0));
		// The paints are reused across calls, so a non-positive blur clears any filter left by an
		// earlier call and gives a hard-edged copy.
		if (0 < param.mBlurTopShadowPx) {
			mTopShadow.getPaint().setMaskFilter(new BlurMaskFilter(param.mBlurTopShadowPx, BlurMaskFilter.Blur.NORMAL));
		} else {
			mTopShadow.getPaint().setMaskFilter(null);
		}
		
		mBottomShadow.getPaint().setColor(Color.argb(param.mAlphaBottomShadow, 0, 0, 0));
		if (0 < param.mBlurBottomShadowPx) {
			mBottomShadow.getPaint().setMaskFilter(new BlurMaskFilter(param.mBlurBottomShadowPx, BlurMaskFilter.Blur.NORMAL));
		} else {
			mBottomShadow.getPaint().setMaskFilter(null);
		}
	}


	public void setPath(Path path) {
		this.path = path;
	}
}
