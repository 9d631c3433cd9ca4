/*
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview is not served here): a
 * view that shows a picture fitted to it, with a crop frame of a fixed ratio over it. Dragging
 * moves the frame over the picture; getCroppedBitmap returns the part of the picture inside it.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    // CUSTOM: the frame keeps the ratio given by setCustomRatio (1:1 until then).
    public enum CropMode {
        CUSTOM
    }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.CUSTOM;
    private int ratioX = 1;
    private int ratioY = 1;
    private float initialFrameScale = 1.0f;
    // where the picture is drawn, and the frame, in view coordinates
    private final RectF imageRect = new RectF();
    private final RectF frameRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        overlayPaint.setColor(Color.parseColor("#AA000000"));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutFrame();
    }

    // Size of the first frame, as a part of the largest frame that fits the picture.
    public void setInitialFrameScale(float scale) {
        this.initialFrameScale = Math.max(0.01f, Math.min(1f, scale));
        layoutFrame();
    }

    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        layoutFrame();
    }

    // Frame ratio ratioX:ratioY; the frame is laid out anew at once.
    public void setCustomRatio(int ratioX, int ratioY, int animationDurationMillis) {
        this.cropMode = CropMode.CUSTOM;
        this.ratioX = Math.max(1, ratioX);
        this.ratioY = Math.max(1, ratioY);
        layoutFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame();
    }

    // Fits the picture to the view and centres the largest frame of the ratio in it, scaled.
    private void layoutFrame() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float frameW = w;
        float frameH = w * ratioY / ratioX;
        if (frameH > h) {
            frameH = h;
            frameW = h * ratioX / ratioY;
        }
        frameW *= initialFrameScale;
        frameH *= initialFrameScale;
        frameRect.set(imageRect.centerX() - frameW / 2, imageRect.centerY() - frameH / 2,
                imageRect.centerX() + frameW / 2, imageRect.centerY() + frameH / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(frameRect, Path.Direction.CW);
        canvas.drawPath(outside, overlayPaint);
        canvas.drawRect(frameRect, framePaint);
    }

    // A drag moves the frame, kept inside the picture.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
                dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
                frameRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    // The part of the picture inside the frame, at the picture's own resolution; null without one.
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || imageRect.width() == 0) {
            return bitmap;
        }
        Matrix toBitmap = new Matrix();
        toBitmap.setRectToRect(imageRect, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Matrix.ScaleToFit.FILL);
        RectF crop = new RectF(frameRect);
        toBitmap.mapRect(crop);
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(crop.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(crop.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
