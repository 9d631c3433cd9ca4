/*
 * Draws one collage cell's bitmap clipped to a shape path by compositing in an offscreen layer. A
 * white mask is painted, its border is erased with a DST_OUT stroke, and the bitmap is drawn with
 * SRC_IN so it survives only where the mask remains. drawLayer renders at screen size from the
 * layout's image matrix. drawSpecialShape re-renders a special-shape layout onto a canvas of
 * another size by scaling both the shape and the image matrix.
 */
package collage.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;

public class MaskedImageDrawer implements LayerRenderer {
    private Path shapePath;
    private Paint fillPaint;
    private float strokeWidth = 0;
    /**
     * Its DST_OUT mode removes mask pixels under the stroke, so the border shows as a transparent
     * gap rather than a colored line.
     */
    protected Paint strokePaint;

    private ImageLayout imageLayout;

    public MaskedImageDrawer(ImageLayout imageLayout, Path shapePath) {
        super();
        this.shapePath = shapePath;
        this.imageLayout = imageLayout;
        initPaints();
    }

    @Override
    public void drawLayer(Canvas canvas) {
        Path clipPath = new Path();
        Bitmap bitmap = imageLayout.getmBitmap();
        Path bitmapPath = new Path();
        RectF bitmapF=new RectF();
        Matrix m=imageLayout.getImageMatrix();
        float[] f=new float[9];
        m.getValues(f);
        if (bitmap!=null && !bitmap.isRecycled()) {
            // Only the matrix scale terms size this rectangle; translation is added when it is
            // placed. A 200 by 100 bitmap at scale 1.5 gives a rect from 0,0 to 300,150.
            bitmapF.set(0, 0, (int) (bitmap.getWidth() * f[Matrix.MSCALE_X]),(int) (bitmap.getHeight() * f[Matrix.MSCALE_Y]));
            bitmapPath.addRect(bitmapF, Path.Direction.CCW);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Mask and bitmap are composited in this separate layer so SRC_IN and DST_OUT act only on
        // them, not on content already on the canvas.
        int layerCount=canvas.saveLayer(0,0,canvas.getWidth(),canvas.getHeight(),null,Canvas.ALL_SAVE_FLAG);

        if (shapePath != null) {
            if (imageLayout.isFreeMove()) {
                float dx = 0;
                float dy = 0;
                if(imageLayout.isFreeMove())
                {
                    dx=f[Matrix.MTRANS_X];
                    dy=f[Matrix.MTRANS_Y];
                }
                // In free-move mode the mask is cut down to where the moved bitmap lies. SRC_IN
                // only alters pixels the bitmap touches, so without this cut, shape areas the
                // bitmap does not cover would stay white.
                clipPath.addPath(bitmapPath,dx,dy);
                clipPath.op(shapePath, Path.Op.INTERSECT);
                canvas.drawPath(clipPath, fillPaint);
            } else
                canvas.drawPath(shapePath, fillPaint);
            canvas.drawPath(shapePath, strokePaint);
        }
        // Set only for the bitmap draw and cleared right after, because fillPaint is reused as the
        // plain mask paint on the next call.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (bitmap!=null && !bitmap.isRecycled()){
            canvas.drawBitmap(bitmap,m,fillPaint);
        }
        fillPaint.setXfermode(null);
        canvas.restoreToCount(layerCount);
        // Highlight overlays are drawn after the layer is restored, so they cover the finished
        // result. A special-shape layout limits the fixed color to its shape path; other layouts
        // fill the whole canvas.
        if (imageLayout.isAvoid()) {
            if (imageLayout instanceof SpecialShapePathImageLayout && shapePath != null) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#99B6FA2D"));
                canvas.drawPath(shapePath, paint);
            } else
                canvas.drawColor(Color.parseColor("#99B6FA2D"));
        }
        if(imageLayout.isMaskColor())
        {
            canvas.drawColor(imageLayout.getMaskColor());
        }
    }

    @Override
    public void drawSpecialShape(Canvas p_canvas, int p_newWidth, int p_newHeight, int p_originWidth, int p_originHeight) {
        // Only special-shape layouts are handled; any other layout draws nothing here. The
        // drawable must be a FastBitmapDrawable or the cast throws.
        if(!(imageLayout instanceof SpecialShapePathImageLayout))
            return;

        SpecialShapePathImageLayout shapeImageLayout=(SpecialShapePathImageLayout)imageLayout;
        RectF imageRectF=new RectF();
        shapeImageLayout.getLocationRect(imageRectF);
        LayoutUtils.prepare();
        FastBitmapDrawable drawable = (FastBitmapDrawable) shapeImageLayout.getDrawable();
        if (drawable != null) {
            Bitmap mBitmap=drawable.getBitmap();

            if (mBitmap != null && !mBitmap.isRecycled()) {
                Matrix imgMatrix =shapeImageLayout.getImageViewMatrix();
                Matrix matrix=new Matrix();
                matrix.set(imgMatrix);

                Paint denstPaint = new Paint();
                denstPaint.setColor(Color.WHITE);
                int layerCount=p_canvas.saveLayer(0,0,p_canvas.getWidth(),p_canvas.getHeight(),null,Canvas.ALL_SAVE_FLAG);
                Path drawPath = new Path(shapeImageLayout.getDrawPath());

                // Output size over origin size, e.g. 1080 over 540 gives 2; origin sizes must be
                // nonzero.
                float scaleX = p_newWidth / (float) p_originWidth;
                float scaleY = p_newHeight / (float) p_originHeight;
                Matrix shapeMatrix = new Matrix();
                shapeMatrix.setScale(scaleX, scaleY);
                RectF shapeRectF = new RectF();
                shapeImageLayout.getLocationRect(shapeRectF);

                shapeMatrix.postTranslate(LayoutUtils.mapOffset(shapeRectF.left,p_newWidth,p_originWidth)
                ,LayoutUtils.mapOffset(shapeRectF.top ,p_newHeight,p_originHeight));
                drawPath.transform(shapeMatrix);
                drawPath.close();
                // The view matrix is first placed at the layout's top-left and then scaled with
                // the shape, so a translation of 10 with left 50 at scale 2 lands at 120.
                matrix.postTranslate(imageRectF.left, imageRectF.top);
                matrix.postScale(scaleX, scaleY);

                //apply path.op clip
                Path clipPath=new Path();
                Path bitmapPath=new Path();
                RectF bitmapF=new RectF();
                float[] f=new float[9];
                matrix.getValues(f);
                bitmapF.set(0, 0, (int) (mBitmap.getWidth() * f[Matrix.MSCALE_X]), (int) (mBitmap.getHeight() * f[Matrix.MSCALE_Y]));
                bitmapPath.addRect(bitmapF, Path.Direction.CCW);
                // Same clipping as the free-move branch of drawLayer, applied on every call here,
                // using the combined matrix's scale for the rect size and its translation for
                // placement.
                clipPath.addPath(bitmapPath,f[Matrix.MTRANS_X],f[Matrix.MTRANS_Y]);
                clipPath.op(drawPath, Path.Op.INTERSECT);
                p_canvas.drawPath(clipPath, denstPaint);

                denstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                p_canvas.drawBitmap(mBitmap,matrix,denstPaint);

                p_canvas.restoreToCount(layerCount);
            }
        }
    }

    public void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(0);
        strokePaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_OUT));
        strokePaint.setAntiAlias(true);
    }

    public void setStrokeWidth(float width) {
        // Doubled because a stroke straddles the path, so only half its width falls inside the
        // mask; a width of 3 erases a 3-pixel inner band.
        strokeWidth = width;
        strokePaint.setStrokeWidth(width*2);
    }
}
