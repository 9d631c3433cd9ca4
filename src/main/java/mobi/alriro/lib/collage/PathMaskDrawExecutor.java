/*
 * Clips an image layout's bitmap to a vector path by filling the path in white inside an offscreen
 * layer and drawing the bitmap over it with SRC_IN. drawInView works in view coordinates with the
 * layout's image matrix. drawInBitmap rebuilds the shape for the output size: LinePathImageLayout
 * shapes come from bezier or vertex points, ShapePathImageLayout shapes from the layout's draw
 * path, and any other layout type draws nothing there. In free-move mode and in the shape branch,
 * the mask is intersected with the bitmap's on-screen rectangle so it never reaches past the
 * image.
 */
package mobi.alriro.lib.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.util.List;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;

/**
 * PathMaskDrawExecutor 使用路径比如贝塞尔的路径裁剪出对应的路径效果
 */
public class  PathMaskDrawExecutor implements LayoutDrawInterface{

	private ImageLayout imageLayout;
	/**
	 * Clip shape in layout coordinates. When null, drawInView fills nothing into the layer, so
	 * SRC_IN leaves the bitmap invisible.
	 */
	private Path path;
	/**
	 * Last translation read from the image matrix in free-move mode; kept between draws.
	 */
	float dx=0,dy=0;
	private Bitmap mBallBitmap;
	Bitmap bgBitmap=null;
	public PathMaskDrawExecutor(ImageLayout imageLayout) {
		this.imageLayout =imageLayout;
		
	}

	public PathMaskDrawExecutor(ImageLayout imageLayout,Path path) {
		this.imageLayout =imageLayout;
		this.path = path;
		bgBitmap =BitmapFactory.decodeResource(imageLayout.getResources(),R.mipmap.img_pull_btn_h);

	}
	public void setPath(Path path) {
		this.path = path;
	}

	@Override
	public void drawInView(Canvas canvas) {
		Path drawImagePath = new Path();
		Bitmap imageBitmap = imageLayout.getmBitmap();
		Path rectPath = new Path();
		RectF rectF=new RectF();
		Matrix matrix = imageLayout.getImageMatrix();
		// Matrix values in row-major order: f[0] and f[4] are the x/y scale, f[2] and f[5] the x/y
		// translation.
		float[] f = new float[9];
		matrix.getValues(f);
		if(imageBitmap != null && !imageBitmap.isRecycled()) {
			// Size of the bitmap on screen, from scale only; e.g. a 500x400 bitmap at scale 0.5
			// gives 250x200. If the bitmap is missing, rectPath stays empty.
			int maxHeight = (int)(imageBitmap.getHeight()*f[4]);
			int maxWidth = (int)(imageBitmap.getWidth()*f[0]);

			rectF.set(0,0,maxWidth,maxHeight);
			rectPath.addRect(rectF, Path.Direction.CCW);
			Log.e("drawInView","scaleX="+f[0]+"-----scaleY="+f[4]+"-----width="+imageBitmap.getWidth()+"-----height="+imageBitmap.getHeight()+"imageLayout.getWidth()="+imageLayout.getWidth()+"-----imageLayout.getHeight()="+imageLayout.getHeight()+"-----maxWidth+="+maxWidth+"------maxHeight="+maxHeight);
		}
		// Layout-sized layer so SRC_IN works against the mask only.
		int sc = canvas.saveLayer(0, 0, imageLayout.getWidth(), imageLayout.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
				Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
				Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(100);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		if(path != null) {
			// The image rect is moved by the matrix translation and intersected with the path;
			// e.g. translation (30,-10) moves (0,0,250,200) to (30,-10,280,190). With no bitmap
			// the intersection is empty.
			if(imageLayout.isFreeMove()) {
				if(imageLayout.isFreeMove()) {
					dx = f[2];
					dy = f[5];
				}
				Log.e("drawInView","dx="+dx+"-------dy="+dy+"-------isScrolling="+imageLayout.isScrolling());
				drawImagePath.addPath(rectPath,dx,dy );
				drawImagePath.op(path,Path.Op.INTERSECT);

				canvas.drawPath(drawImagePath, paint);
			}else {
				canvas.drawPath(path, paint);
			}

		}
		// Bitmap pixels are kept only where the mask was filled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if(imageBitmap != null && !imageBitmap.isRecycled()) {

			canvas.drawBitmap(imageBitmap, matrix, paint);

		}
		paint.setXfermode(null);
		canvas.restoreToCount(sc);
		if (imageLayout.isAvoid()){
			// Line layouts, and shape layouts that have a path, get the overlay only on the path;
			// every other case tints the whole clip.
			if(imageLayout instanceof LinePathImageLayout||(imageLayout instanceof ShapePathImageLayout&&path!=null)){
				Paint paintAvoid=new Paint();
				paintAvoid.setStyle(Paint.Style.FILL);
				paintAvoid.setColor(Color.parseColor("#99B6FA2D"));
				canvas.drawPath(path, paintAvoid);
			}else {
				canvas.drawColor(Color.parseColor("#99B6FA2D"));
			}
		}

		if (imageLayout.isMaskColor()){
			canvas.drawColor(imageLayout.getMaskColor());
		}
	}

	@Override
	public void drawInBitmap(Canvas canvas, int viewWidth, int viewHeight, int outWidth, int
			outHeight) {
		// Only these two layout types are handled; the shape is drawn into a layer covering the
		// whole output canvas.
		if(imageLayout instanceof LinePathImageLayout) {
			LinePathImageLayout l=(LinePathImageLayout)imageLayout;
			RectF showRect = new RectF();
			l.getShowLocationRect(showRect);
			CollageConfig.getSingleton();
			FastBitmapDrawable bitmapDrawable = (FastBitmapDrawable) l.getDrawable();
			if(bitmapDrawable != null) {
				Bitmap imageBitmap = bitmapDrawable.getBitmap();
				if(imageBitmap != null && !imageBitmap.isRecycled()) {
					Matrix matrix = l.getImageViewMatrix();//图片截取的矩阵。
					Matrix matrix1=new Matrix();
					matrix1.set(matrix);//复制

					Paint paint = new Paint();
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					int sc= canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
							Canvas.CLIP_SAVE_FLAG |
							Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
							Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
							Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					Path path = new Path();
					float roundPixels=l.getLayoutRound();
					boolean first = true;


					// A non-zero round reads the bezier list in triples: a start point joined by a
					// line, then a quadratic curve through the control point to the end. The list
					// size must be a multiple of three, or get(i+1) runs past the end.
					if (roundPixels!=0) {
						// draw path

						List<PointF> bezierPointList = l.getBezierPointList();
						for (int i = 0; i < bezierPointList.size(); i += 3) {
							float x = CollageConfig.screen2out(bezierPointList.get(i).x, viewWidth, outWidth);
							float y = CollageConfig.screen2out(bezierPointList.get(i).y,viewHeight, outHeight);
							if (first) {
								path.moveTo(x, y);
								first = false;
							}
							path.lineTo(x, y);

							float xc = CollageConfig.screen2out(bezierPointList.get(i+1).x, viewWidth, outWidth);
							float yc = CollageConfig.screen2out(bezierPointList.get(i+1).y, viewHeight, outHeight);
							float xe = CollageConfig.screen2out(bezierPointList.get(i+2).x, viewWidth, outWidth);
							float ye = CollageConfig.screen2out(bezierPointList.get(i + 2).y, viewHeight, outHeight);
							path.quadTo(xc, yc, xe, ye);
						}
					}else {
						// Straight-edged polygon: the first vertex starts the path and each later
						// one adds a line; close() below joins the last to the first.
						List<PointF> vertexPointList = l.getVertexPointList();
						RectF locationRect=new RectF();
						for(PointF pt : vertexPointList) {
                            l.getLocationRect(locationRect);
							float x = CollageConfig.screen2out(pt.x,viewWidth, outWidth);
							float y = CollageConfig.screen2out(pt.y,viewHeight,   outHeight);

							if (first) {
								path.moveTo(x, y);
								first = false;
							} else {
								path.lineTo(x, y);
							}

						}

    				}
					path.close();
					Matrix matrixPath = l.getTranslateMatrix();
					Path drawImagePath = new Path();
					float[] f = new float[9];
					matrixPath.getValues(f);
					Log.e("postTranslate"," drawInView x="+f[Matrix.MTRANS_X]+"--------y="+f[Matrix.MTRANS_Y]);
					// Only the translate matrix's offset is applied to the path; its scale entries
					// are ignored.
					drawImagePath.addPath(path,f[Matrix.MTRANS_X],f[Matrix.MTRANS_Y]);
					canvas.drawPath(drawImagePath, paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

					matrix1.postTranslate(showRect.left,showRect.top);
					// Unlike the shape branch, x and y use their own view/output ratios.
					matrix1.postScale(viewWidth*1.0f/outWidth,viewHeight*1.0f/outHeight);
					canvas.drawBitmap(imageBitmap, matrix1, paint);
					canvas.restoreToCount(sc);
				}
			}
		}else if (imageLayout instanceof ShapePathImageLayout) {
			ShapePathImageLayout l= (ShapePathImageLayout) imageLayout;
			RectF showRect = new RectF();
			l.getShowLocationRect(showRect);
			CollageConfig.getSingleton();
			FastBitmapDrawable bitmapDrawable = (FastBitmapDrawable) l.getDrawable();
			Path path0 = new Path();
			Path rectPath = new Path();
			RectF rectF = new RectF();
			if (bitmapDrawable != null) {
				Bitmap imageBitmap = bitmapDrawable.getBitmap();
				if (imageBitmap != null && !imageBitmap.isRecycled()) {

					Matrix matrix = l.getImageViewMatrix();//图片截取的矩阵。
					Matrix matrix1 = new Matrix();
					matrix1.set(matrix);//复制

					Paint paint = new Paint();
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
							Canvas.CLIP_SAVE_FLAG |
							Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
							Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
							Canvas.CLIP_TO_LAYER_SAVE_FLAG);



					// A copy of the layout's draw path, scaled by the view/output ratios and moved
					// to the show rect's corner converted with screen2out, so the layout's path is
					// left unchanged.
					Path pathInView = new Path((l).getDrawPath());
					float widthDiv = viewWidth * 1.0f / outWidth;
					float heightDiv = viewHeight * 1.0f / outHeight;
					Matrix m = new Matrix();
					m.setScale(widthDiv,heightDiv);
					RectF showRect1 = new RectF();
					l.getShowLocationRect(showRect1);
					float x = CollageConfig.screen2out(showRect1.left,viewWidth, outWidth);
					float y = CollageConfig.screen2out(showRect1.top,viewHeight, outHeight);

					m.postTranslate(x, y);
					pathInView.transform(m);
					pathInView.close();

					matrix1.postTranslate(showRect.left, showRect.top);
					matrix1.postScale(widthDiv, heightDiv);
					float[] f = new float[9];
					matrix1.getValues(f);
					// The bitmap's rectangle under matrix1 is moved by its translation and
					// intersected with the shape, so the mask is limited to where the image lands.
					int maxHeight = (int)(imageBitmap.getHeight()*f[4]);
					int maxWidth = (int)(imageBitmap.getWidth()*f[0]);

					rectF.set(0,0,maxWidth,maxHeight);
					rectPath.addRect(rectF, Path.Direction.CCW);
					path0.addPath(rectPath,f[2],f[5]);
					path0.op(pathInView,Path.Op.INTERSECT);

					canvas.drawPath(path0, paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

					canvas.drawBitmap(imageBitmap, matrix1, paint);
					canvas.restoreToCount(sc);
				}
			}

		}
	}
}
