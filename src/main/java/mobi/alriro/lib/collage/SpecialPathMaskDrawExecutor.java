/*
 * Draws a collage cell clipped to an arbitrary path, both on screen and into an exported bitmap.
 * On screen, the path (optionally cut to the photo's displayed rect) is filled as a mask in an
 * offscreen layer. A DST_OUT stroke then erases a band along the mask's edge to form the gap
 * between cells, and the photo is drawn with SRC_IN. Export works only for
 * SpecialShapePathImageLayout, and it rebuilds the mask from that layout's own draw path scaled to
 * the output size.
 */
package mobi.alriro.lib.collage;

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

/**
 * 层的画笔
 */
public class SpecialPathMaskDrawExecutor implements LayoutDrawInterface {
    /**
     * Strokes the outline with DST_OUT, which erases whatever the mask holds under the stroke.
     */
    protected Paint paddingPaint;
    private ImageLayout imageLayout;
    /**
     * The outline in the cell's coordinates; when it is null, drawInView puts nothing into the
     * layer, so the photo does not appear.
     */
    private Path mPath;
    private Paint mPaint;
    /**
     * Only assigned; paddingPaint carries the width the drawing actually uses.
     */
    private float strokeWidth = 0;

    public SpecialPathMaskDrawExecutor(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
        initPaint();

    }

    public SpecialPathMaskDrawExecutor(ImageLayout imageLayout, Path mPath) {
        this.mPath = mPath;
        this.imageLayout = imageLayout;
        initPaint();
    }

    public void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        paddingPaint = new Paint();
        paddingPaint.setStyle(Paint.Style.STROKE);
        paddingPaint.setColor(Color.BLACK);
        // In Android a stroke width of 0 draws a hairline, so even before setStrokeWidth is called
        // a one-pixel line along the path is erased.
        paddingPaint.setStrokeWidth(0);
        paddingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paddingPaint.setAntiAlias(true);
    }

    public void setPath(Path mPath) {
        this.mPath = mPath;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // The stroke is centred on the path, so doubling the width erases strokeWidth pixels
        // inside the shape. For example, 6 gives a 12-pixel stroke and a 6-pixel inward gap.
        paddingPaint.setStrokeWidth(strokeWidth * 2);
    }

    /**
     * 绘制到屏幕
     */
    @Override
    public void drawInView(Canvas canvas) {

        Path p1 = new Path();

        Bitmap bitmap = imageLayout.getmBitmap();
        Path mPathTemp = new Path();
        RectF mRect = new RectF();

        Matrix matrix = imageLayout.getImageMatrix();

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        if (bitmap != null && !bitmap.isRecycled()) {
            int maxHeight = (int) (bitmap.getHeight() * matrixValues[Matrix.MSCALE_Y]);
            int maxWidth = (int) (bitmap.getWidth() * matrixValues[Matrix.MSCALE_X]);

            mRect.set(0, 0, maxWidth, maxHeight);

            mPathTemp.addRect(mRect, Path.Direction.CCW);
        }

        // Turns on anti-aliasing and bitmap filtering for the draws on this canvas, which smooths
        // the path edge.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        if (mPath != null) {

            // With free movement, the mask is the photo's displayed rect moved by the matrix
            // translation and cut to the path, so parts of the shape the photo does not cover stay
            // clear.
            if (imageLayout.isFreeMove()) {
                float dx = 0, dy = 0;
                if (imageLayout.isFreeMove()) {
                    dx = matrixValues[Matrix.MTRANS_X];
                    dy = matrixValues[Matrix.MTRANS_Y];
                }
                p1.addPath(mPathTemp, dx, dy);
                p1.op(mPath, Path.Op.INTERSECT);
                canvas.drawPath(p1, mPaint);
            } else {
                canvas.drawPath(mPath, mPaint);
            }
            // Erasing runs after the fill, so the gap is cut from the finished mask.
            canvas.drawPath(mPath, paddingPaint);
        }


        // mPaint is a field, so its xfermode is reset to null below; if SRC_IN stayed set, the
        // next mask fill would composite wrongly.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, imageLayout.getImageMatrix(), mPaint);
        }
        mPaint.setXfermode(null);
        canvas.restoreToCount(sc);

        if (imageLayout.isAvoid()) {
            // A path-shaped cell gets the tint only inside its path, while other layouts, or a
            // null path, tint the whole canvas.
            if (imageLayout instanceof SpecialShapePathImageLayout && mPath != null) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#99B6FA2D"));
                canvas.drawPath(mPath, paint);
            } else {
                canvas.drawColor(Color.parseColor("#99B6FA2D"));
            }
        }
        if (imageLayout.isMaskColor()) {
            canvas.drawColor(imageLayout.getMaskColor());
        }
    }

    /**
     * 绘制到位图
     */
    @Override
    public void drawInBitmap(Canvas canvas, int width1, int height1, int width2, int height2) {

        // Any other layout type returns with nothing drawn, because the export needs getDrawPath
        // from this type.
        if (!(imageLayout instanceof SpecialShapePathImageLayout)) {
            return;
        }
        SpecialShapePathImageLayout imageLayout1 = (SpecialShapePathImageLayout) this.imageLayout;

        RectF rf = new RectF();
        imageLayout1.getShowLocationRect(rf);
        CollageConfig.getSingleton();
        FastBitmapDrawable fd = (FastBitmapDrawable) imageLayout1.getDrawable();
        if (fd == null)
            return;

        Bitmap bitmap = fd.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix imageMatrix = imageLayout1.getImageViewMatrix();
            Matrix matrix = new Matrix();
            matrix.set(imageMatrix);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);

            int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);


            // The path is copied so that the transform below leaves the layout's own path
            // unchanged.
            Path mPath = new Path(imageLayout1.getDrawPath());
            float width = width1;
            float scaleX = width / width2;
            float height = height1;
            float scaleY = height / height2;

            Matrix sizeMatrix = new Matrix();
            sizeMatrix.setScale(scaleX, scaleY);

            RectF rf1 = new RectF();
            imageLayout1.getShowLocationRect(rf1);

            // Scales the path from screen size to output size, then moves it to the cell's output
            // position. For example, with scale 2 and a cell left edge converted to 40, a path
            // point at x 15 lands at 70.
            sizeMatrix.postTranslate(CollageConfig.screen2out(rf1.left, width1, width2),
                    CollageConfig.screen2out(rf1.top, height1, height2));
            mPath.transform(sizeMatrix);
            mPath.close();


            // Uses the same translate-then-scale order as the path, so the photo and the mask
            // share output coordinates.
            matrix.postTranslate(rf.left,rf.top);
            matrix.postScale(scaleX, scaleY);

            Path p1 = new Path();

            Path mPathTemp = new Path();
            RectF mRect = new RectF();

            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);

            // The displayed photo size comes from the scale entries only; for example, 500×400 at
            // scale 1.5 gives 750×600.
            int maxHeight = (int) (bitmap.getHeight() * matrixValues[Matrix.MSCALE_Y]);
            int maxWidth = (int) (bitmap.getWidth() * matrixValues[Matrix.MSCALE_X]);

            mRect.set(0, 0, maxWidth, maxHeight);

            mPathTemp.addRect(mRect, Path.Direction.CCW);

            p1.addPath(mPathTemp, matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);
            // The mask is the intersection of the photo's rect and the shape; strokeWidth plays no
            // part in this export.
            p1.op(mPath, Path.Op.INTERSECT);
            canvas.drawPath(p1, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restoreToCount(sc);
        }
    }
}
