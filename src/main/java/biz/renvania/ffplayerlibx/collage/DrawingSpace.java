/*
 * Turns an image file into an alpha-only mask and draws it, fitted to its aspect ratio, inside a
 * collage space's interior. initDrawingBitmap decodes the file and keeps only its alpha channel.
 * onUpdateMaterialShape and buildBitmapRect compute dstRect and selectPath from the interior size
 * minus blur and padding. onDrawSpace paints the mask directly, or as a hole cut into a black
 * layer when inversion is on. Mementos and clones carry only the path, the inversion flag and the
 * padding, and the edge-drag methods move layoutLocation and rebuild the shape.
 */
package biz.renvania.ffplayerlibx.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.DrawingSpaceStyleMeo;

import java.io.File;

import mobi.alriro.lib.collage.core.LayoutBase;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Always reports itself as a clip space with no style path, and its selection outline is the
 * fitted bitmap rect.
 */
public class DrawingSpace extends SpaceStyle {

    /**
     * Stored before any checks, so it keeps the requested path even when the file is missing or
     * decoding fails, and mementos and clones still carry it.
     */
    private String drawingBitmapPath;

    /**
     * ALPHA_8 mask of the same size as the source image; null when nothing was loaded.
     */
    private Bitmap drawingBitmap;

    private boolean invertMaskEnabled = false;
    private float drawPadding = 0;

    /**
     * Target rect in interior coordinates, rebuilt by buildBitmapRect and shared by drawing and
     * selectPath.
     */
    private RectF dstRect = new RectF();
    private Path selectPath = new Path();

    /**
     * DST_OUT removes the destination wherever the mask is opaque, which punches the image shape
     * out of a filled layer.
     */
    private Paint invertCutoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingSpace() {
        invertCutoutPaint.setFilterBitmap(true);
        invertCutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Releases the previous mask first and records the path even when it is empty or missing; it
     * does not rebuild dstRect, so the caller must trigger a shape update to refit the new bitmap.
     */
    public void initDrawingBitmap(String filePath) {
        releaseDrawingBitmap();
        drawingBitmapPath = filePath;
        if (filePath == null || filePath.length() == 0) {
            return;
        }

        File imageFile = new File(filePath);
        if (!imageFile.exists() || !imageFile.isFile()) {
            return;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps the source alpha channel for extractAlpha.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap originBitmap = BitmapFactory.decodeFile(filePath, options);
            if (originBitmap == null) {
                drawingBitmap = null;
                return;
            }

            // Only coverage survives: the alpha is drawn onto an ALPHA_8 bitmap of equal size, and
            // the colours are dropped.
            drawingBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            Canvas bitmapCanvas = new Canvas(drawingBitmap);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(Color.BLACK);
            Bitmap alphaBitmap = originBitmap.extractAlpha();
            bitmapCanvas.drawBitmap(alphaBitmap, 0, 0, maskPaint);
            // Both intermediate bitmaps are recycled straight away, so only the mask stays in
            // memory.
            alphaBitmap.recycle();
            originBitmap.recycle();
        } catch (Exception e) {
            // Any decoding failure leaves no mask while the path is kept.
            drawingBitmap = null;
        }
    }

    /**
     * Can be called repeatedly; it always leaves the field null.
     */
    public void releaseDrawingBitmap() {
        if (drawingBitmap != null && !drawingBitmap.isRecycled()) {
            drawingBitmap.recycle();
        }
        drawingBitmap = null;
    }

    public boolean hasDrawingBitmap() {
        return drawingBitmap != null && !drawingBitmap.isRecycled();
    }

    public void setInvertMaskEnabled(boolean invertMaskEnabled) {
        this.invertMaskEnabled = invertMaskEnabled;
        // Only the draw mode changes, so a redraw is enough and dstRect is not rebuilt.
        pushFrame();
    }

    public boolean isInvertMaskEnabled() {
        return invertMaskEnabled;
    }

    public String getDrawingBitmapPath() {
        return drawingBitmapPath;
    }

    public void setDrawPadding(float drawPadding) {
        this.drawPadding = drawPadding;
        // Without an attached parent the new padding just waits for the next shape update.
        if (spaceMaterial != null && spaceMaterial.getParent() != null) {
            updateMaterialShape();
        }
    }

    public float getDrawPadding() {
        return drawPadding;
    }

    @Override
    public void onUpdateMaterialShape() {
        RectF bounds = new RectF(0, 0, spaceMaterial.getInteriorWidth(), spaceMaterial.getInteriorHeight());
        buildBitmapRect(bounds);
    }

    private void buildBitmapRect(RectF bounds) {
        // Each side is inset by blurRadius plus space padding plus drawPadding; a 400x300 interior
        // with blur 5, padding 10 and drawPadding 5 gives the rect (20,20,380,280).
        float layoutPadding = layoutMaterial.getSpacePadding() + drawPadding;
        RectF canvasRect = new RectF(bounds);
        canvasRect.left += blurRadius + layoutPadding;
        canvasRect.top += blurRadius + layoutPadding;
        canvasRect.right -= blurRadius + layoutPadding;
        canvasRect.bottom -= blurRadius + layoutPadding;
        dstRect.set(canvasRect);

        // With no mask, or when the insets collapse the rect, dstRect stays the plain inset rect.
        if (hasDrawingBitmap() && dstRect.width() > 0 && dstRect.height() > 0) {
            float bitmapWidth = drawingBitmap.getWidth();
            float bitmapHeight = drawingBitmap.getHeight();
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                float targetWidth = dstRect.width();
                float targetHeight = dstRect.height();
                // fit the bitmap inside the target rect, keeping its aspect ratio
                float bitmapRatio = bitmapWidth / bitmapHeight;
                // Continuing the example, a 200x100 mask has ratio 2, which is above 360/260, so
                // the width stays 360, the height becomes 180, and centring on (200,150) gives
                // (20,60,380,240).
                if (bitmapRatio > targetWidth / targetHeight) {
                    targetHeight = targetWidth / bitmapRatio;
                } else {
                    targetWidth = targetHeight * bitmapRatio;
                }
                float centerX = dstRect.centerX();
                float centerY = dstRect.centerY();
                dstRect.set(centerX - targetWidth / 2, centerY - targetHeight / 2,
                        centerX + targetWidth / 2, centerY + targetHeight / 2);
            }
        }

        // The selection outline follows the fitted rect, and pushFrame requests a redraw with it.
        selectPath.reset();
        selectPath.addRect(dstRect, Path.Direction.CCW);
        pushFrame();
    }

    @Override
    protected BaseSpaceStyleMeo instanceCreateMemento() {
        DrawingSpaceStyleMeo memento = new DrawingSpaceStyleMeo();
        memento.setDrawingBitmapPath(drawingBitmapPath);
        memento.setInvertMaskEnabled(invertMaskEnabled);
        memento.setDrawPadding(drawPadding);
        return memento;
    }

    @Override
    public SpaceStyle onClone() {
        DrawingSpace drawingSpace = new DrawingSpace();
        drawingSpace.drawingBitmapPath = drawingBitmapPath;
        drawingSpace.invertMaskEnabled = invertMaskEnabled;
        drawingSpace.drawPadding = drawPadding;
        return drawingSpace;
    }

    @Override
    public void onDrawSpace(Canvas canvas) {
        if (hasDrawingBitmap()) {
            if (invertMaskEnabled) {
                // The layer is bounded by dstRect: it is filled black, the mask is cut out with
                // DST_OUT, and restoring composites the result. The effect is black everywhere in
                // the rect except where the image was opaque.
                int checkPoint = canvas.saveLayer(dstRect, null);
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(drawingBitmap, null, dstRect, invertCutoutPaint);
                canvas.restoreToCount(checkPoint);
            } else {
                canvas.drawBitmap(drawingBitmap, null, dstRect, clipPaint);
            }
        }

        // The padding outline is drawn whenever the layout has space padding, even without a mask.
        if (layoutMaterial != null && layoutMaterial.getSpacePadding() != 0) {
            canvas.drawRect(dstRect, paddingPaint);
        }
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // A memento of another type is ignored entirely, including the super restore.
        if (!(objectMemento instanceof DrawingSpaceStyleMeo)) {
            return;
        }

        DrawingSpaceStyleMeo memento = (DrawingSpaceStyleMeo) objectMemento;
        // Reloads the mask from the stored path and assigns the fields before
        // super.restoreFromMemento runs.
        initDrawingBitmap(memento.getDrawingBitmapPath());
        invertMaskEnabled = memento.isInvertMaskEnabled();
        drawPadding = memento.getDrawPadding();
        super.restoreFromMemento(objectMemento);
    }

    @Override
    public boolean isClipSpace() {
        return true;
    }

    @Override
    public Path getStylePath() {
        return null;
    }

    @Override
    public Path getSelectPath() {
        return selectPath;
    }

    @Override
    public boolean contains(float px, float py) {
        // Hit testing uses the whole layout location, not the fitted dstRect.
        return layoutLocation.contains(px, py);
    }

    @Override
    public void changeLeftMobile(float dw) {
        // Each edge drag shifts one side of layoutLocation by the delta and then rebuilds the
        // shape.
        layoutLocation.left = layoutLocation.left + dw;
        updateMaterialShape();
    }

    @Override
    public void addLeftLayout(LayoutBase layout) {
        // 图纸空间暂不支持分割
    }

    @Override
    public void changeTopMobile(float dh) {
        layoutLocation.top = layoutLocation.top + dh;
        updateMaterialShape();
    }

    @Override
    public void addTopLayout(LayoutBase layout) {
        // 图纸空间暂不支持分割
    }

    @Override
    public void changeBottomMobile(float dh) {
        layoutLocation.bottom = layoutLocation.bottom + dh;
        updateMaterialShape();
    }

    @Override
    public void addBottomLayout(LayoutBase layout) {
        // 图纸空间暂不支持分割
    }

    @Override
    public void changeRightMobile(float dw) {
        layoutLocation.right = layoutLocation.right + dw;
        updateMaterialShape();
    }

    @Override
    public void addRightLayout(LayoutBase layout) {
        // 图纸空间暂不支持分割
    }

    @Override
    public void scalingToXY(float scaleX, float scaleY) {
        // The scale arguments are ignored. The location is mapped from a square of side baseWidth,
        // centred in the padded interior, to a square of side validValue, centred in the interior
        // less the layout padding. With a 300x200 padded interior, a 420x320 interior and pd 10,
        // validValue is 300, departWidth is 100 and ratio is 1.5; the rect is shifted by -50 on x,
        // scaled 1.5 and shifted back by 50.
        float layoutWidth = layoutMaterial.getPaddingInteriorWidth();
        float layoutHeight = layoutMaterial.getPaddingInteriorHeight();
        float pd = layoutMaterial.getLayoutPadding();
        float baseWidth = Math.min(layoutWidth, layoutHeight);
        float validValue = Math.min(layoutMaterial.getInteriorWidth() - pd * 2,
                layoutMaterial.getInteriorHeight() - pd * 2);
        float departWidth = layoutMaterial.getInteriorWidth() - pd * 2 - validValue;
        float departHeight = layoutMaterial.getInteriorHeight() - pd * 2 - validValue;
        float ratio = validValue / baseWidth;

        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        matrix.postTranslate(departWidth / 2, departHeight / 2);

        RectF rectF = new RectF();
        getLocationRect(rectF);
        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(-(layoutWidth - baseWidth) / 2, -(layoutHeight - baseWidth) / 2);
        translateMatrix.mapRect(rectF);
        matrix.mapRect(rectF);

        setLocationRect(rectF);
    }

    @Override
    public float centreDistance(LayoutBase controlLayout) {
        // Always 0 for this space.
        return 0;
    }
}
