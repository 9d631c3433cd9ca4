/*
 * Builds a mask from an image file. setBitmapPath decodes the file, draws only its alpha channel
 * into an 8-bit alpha bitmap, and records that bitmap's size in the inherited svgWidth and
 * svgHeight. updateShape reloads the bitmap when it is missing or recycled. drawMask stretches the
 * bitmap by getScaleDx and getScaleDy around center, rotates it by angle and draws it with
 * strokePaint. Copies and mementos carry only the path, so the pixels are always rebuilt from the
 * file.
 */
package mask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.DrawingMaskStyleMeo;

import decor.MaskDecor;

import java.io.File;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 位图蒙版样式
 */
public class BitmapMaskStyle extends PuzzleMaskStyle {

    /**
     * Stored even when the file cannot be decoded, so updateShape can retry the load.
     */
    private String bitmapPath;

    /**
     * ALPHA_8 mask owned by this object; null whenever nothing is loaded, and recycled by
     * clearBitmap.
     */
    private Bitmap bitmap;


    /**
     * 构造方法
     *
     * @param maskDecor 蒙版修饰
     */
    public BitmapMaskStyle(MaskDecor maskDecor, String bitmapPath) {
        super(maskDecor);

        // setBitmapPath decodes at once, so constructing with a path reads the file on the calling
        // thread.
        setBitmapPath(bitmapPath);
    }


    public BitmapMaskStyle() {
        super();
    }

    @Override
    public BitmapMaskStyle copy() {
        BitmapMaskStyle copyStyle = new BitmapMaskStyle();

        copyFieldsTo(copyStyle);

        // Only the path is carried over. The copy's bitmap stays null until its updateShape
        // reloads it, so the copy never receives this instance's Bitmap.
        copyStyle.bitmapPath = this.bitmapPath;


        return copyStyle;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setBitmapPath(String path) {
        // The old bitmap is released first, so an empty, missing or undecodable path leaves no
        // bitmap while the new path is still kept.
        clearBitmap();
        this.bitmapPath = path;
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap source = BitmapFactory.decodeFile(path, options);
            if (source != null) {
                Bitmap alphaBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ALPHA_8);
                Canvas canvas = new Canvas(alphaBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                // extractAlpha keeps only coverage. Drawing it with a black paint onto the ALPHA_8
                // target copies that coverage, so opaque image pixels become the mask shape and
                // colour is dropped.
                Bitmap alphaMap = source.extractAlpha();
                canvas.drawBitmap(alphaMap, 0, 0, paint);
                // Both intermediates are recycled at once; only alphaBitmap survives.
                alphaMap.recycle();
                source.recycle();
                this.bitmap = alphaBitmap;
            } else {
                bitmap = null;
            }

        } catch (Exception e) {

            // Any failure during decoding ends the same way as a null decode: no bitmap.
            bitmap = null;
        }

        // Size is updated only on success, so a failed load keeps the previous svgWidth and
        // svgHeight.
        if (bitmap != null) {
            svgWidth = bitmap.getWidth();
            svgHeight = bitmap.getHeight();
        }
    }

    @Override
    protected DrawingMaskStyleMeo newMemento() {
        DrawingMaskStyleMeo memento = new DrawingMaskStyleMeo();

        writeToMemento(memento);

        // The memento stores the path rather than pixels.
        memento.setDrawingBitmapPath(bitmapPath);
        return memento;
    }

    public void clearBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public Object clone() {
        return copy();
    }

    @Override
    protected void updateShape(PlayTime playTime) {
        super.updateShape(playTime);
        // The load is retried on each shape update while the path is non-empty and no usable
        // bitmap exists.
        if (bitmap == null || bitmap.isRecycled()) {
            if (bitmapPath != null && !bitmapPath.isEmpty()) {
                setBitmapPath(bitmapPath);
            }
        }
    }

    /**
     * 绘制蒙版
     */
    @Override
    protected void drawMask(Canvas canvas) {
        // Nothing is drawn before prepare has set center or while no bitmap is loaded.
        if (center == null || !hasBitmap()) {
            return;
        }
        rotateMatrix.reset();
        // 计算中心点

        rotateMatrix.setRotate(angle, center.x, center.y);
        float[] xy = new float[2];

        rotateMatrix.mapPoints(xy, new float[]{center.x, center.y});
        strokePaint.setMaskFilter(maskFilter);


        // Example: a 200x100 bitmap with scales 1.5 and 0.5 gives a 300x50 rectangle, with left at
        // center.x-150 and top at center.y-25.
        float deltaX = bitmap.getWidth() * getScaleDx();
        float deltaY = bitmap.getHeight() * getScaleDy();

        float left = center.x - deltaX / 2;
        float top = center.y - deltaY / 2;
        RectF dstRect = new RectF(left, top, left + deltaX, top + deltaY);

        // The rotation about center is applied to the canvas, so the destination rectangle turns
        // by angle degrees around center.
        canvas.concat(rotateMatrix);
        canvas.drawBitmap(bitmap, null, dstRect, strokePaint);
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (!(memento instanceof DrawingMaskStyleMeo)) {
            return;
        }
        DrawingMaskStyleMeo drawingMeo = (DrawingMaskStyleMeo) memento;

        // Restoring decodes from disk again; a file that is gone leaves the path set but no
        // bitmap.
        setBitmapPath(drawingMeo.getDrawingBitmapPath());
    }

    public void reset() {
        clearBitmap();
        super.reset();
    }

    @Override
    public void setPreDrawEnabled(boolean enabled) {

    }

    @Override
    public void setPostDrawEnabled(boolean enabled) {

    }
}
