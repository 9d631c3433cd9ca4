/*
 * Owns an offscreen ARGB_4444 mask bitmap whose shape the subclasses draw, and hands it to the
 * decor both as a canvas image and as a timestamped GL texture. updatePlayTime drives everything.
 * It resizes the bitmap to the decor's interior aspect and calls onUpdatePlayTime. When the dirty
 * flag is set, it also clears the bitmap, calls reDrawMaskBitmap and bumps maskTimestamp. Setters
 * for angle, radius and centre only set that flag. drawLock guards the bitmap and canvas across
 * reallocation, redraw and draw. Angle, radius and centre round-trip through BaseMaskStyleMeo
 * mementos.
 */
package biz.renvania.ffplayerlibx.materials.decors.maskstyles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.VideoSourceVir;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.player.AppContext;

/**
 * 蒙版
 */
public abstract class BaseMaskStyle implements ObjectOriginator {

    protected float showWidth;
    protected float showHeight;
    protected float maskAngle;
    protected float maskRadius;
    protected float mediaVideoRotate;
    protected PointF lineCentPoint;

    private final Object drawLock = new Object();
    private Bitmap maskBitmap;//蒙版bitmap
    /**
     * Version counter for the mask image: starts at 1, rises by one on each redraw, and each new
     * value is passed to the decor's GL texture.
     */
    private long maskTimestamp = 1;
    private Canvas maskCanvas;

    /**
     * Dirty flag, set by notifyMaskChange or by a bitmap reallocation and cleared by the next
     * updatePlayTime.
     */
    private boolean updateFlag;
    protected MaskDecor maskDecor;

    /**
     * The CLEAR transfer mode makes drawPaint with this paint wipe every pixel to transparent.
     */
    private Paint clearPaint = new Paint();

    public BaseMaskStyle() {
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * The rotation is read only when the decor's part has a VideoSourceVir source; otherwise
     * mediaVideoRotate stays 0. The starting angle is its negation, so a rotation of 90 gives
     * maskAngle -90.
     */
    public BaseMaskStyle(MaskDecor maskDecor) {
        this();
        this.maskDecor = maskDecor;

        MediaPartX mediaPart = maskDecor.getMediaPart();
        if (mediaPart != null) {
            MediaSourceX mediaSource = mediaPart.getSource();
            if (mediaSource instanceof VideoSourceVir) {
                mediaVideoRotate = ((VideoSourceVir) mediaSource).getRotate();
            }
        }
        maskAngle = -mediaVideoRotate;

    }

    /**
     * Call once per frame before draw. It resizes the bitmap when the interior size changes and
     * lets the subclass refresh derived values. It redraws only if something marked the mask
     * dirty.
     */
    public void updatePlayTime(SyncTimestamp syncTimestamp) {
        float showWidthL = maskDecor.getInteriorWidth();
        float showHeightL = maskDecor.getInteriorHeight();

            // The bitmap is reallocated only when the interior size differs from the cached one.
            // The cache starts at 0, so the first call with a non-zero interior always qualifies.
            if (showWidth != showWidthL || showHeight != showHeightL) {
                showWidth = maskDecor.getInteriorWidth();
                showHeight = maskDecor.getInteriorHeight();

                float showAspectRatio = showWidthL / showHeightL;

                float bitmapWidth = 800;
                if (AppContext.isMediumPhone)
                    bitmapWidth = 720;
                if (AppContext.isLowPhone)
                    bitmapWidth = 640;

                // Example: a 1080x1920 interior gives a ratio of 0.5625, and at width 800 a height
                // of about 1422.2, which is under the cap. A 1080x2400 interior gives about
                // 1777.8, so the height is capped at 1440 and the width becomes 648.
                float bitmapHeight = bitmapWidth / showAspectRatio;
                // When the integer part is odd it is bumped by one, so the bitmap gets an even
                // height.
                if ((int) bitmapHeight % 2 == 1)
                    bitmapHeight += 1;

                //限制蒙版高度
                if (bitmapHeight > 1440) {
                    bitmapHeight = 1440;
                    bitmapWidth = bitmapHeight * showAspectRatio;
                }
                if (bitmapHeight % 2 == 1)
                    bitmapHeight += 1;

                synchronized (drawLock) {
                    try {
                        maskBitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_4444);
                        maskCanvas = new Canvas(maskBitmap);
                        maskCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                        float interiorWidth = maskDecor.getInteriorWidth();
                        // Scaling the canvas by bitmap width over interior width lets subclasses
                        // draw in interior coordinates; for a 1080-wide interior on an 800-pixel
                        // bitmap the scale is about 0.741.
                        float scale = maskBitmap.getWidth() / interiorWidth;
                        maskCanvas.scale(scale, scale);
                        // A new bitmap is blank, so it must be redrawn even if nothing else
                        // changed.
                        updateFlag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }


        // The centre defaults to the middle of the interior on the first call only; later size
        // changes do not move it.
        if (lineCentPoint == null)
            lineCentPoint = new PointF(showWidth / 2, showHeight / 2);

        // Subclass values derived from the size are refreshed before any redraw uses them.
        onUpdatePlayTime(syncTimestamp);

        if (updateFlag) {
            synchronized (drawLock) {
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    // Clearing first keeps the previous mask from showing through the new one.
                    maskCanvas.drawPaint(clearPaint);
                    // 绘制蒙版
                    reDrawMaskBitmap(maskCanvas);
                }
            }
            // The timestamp rises and reaches the texture whenever the flag was set, even if there
            // was no bitmap to draw into.
            maskTimestamp++;
            maskDecor.getGlTexture().setUTimestamp(maskTimestamp);
            updateFlag = false;
        }

    }

    /**
     * 实时更新
     *
     */
    protected abstract void onUpdatePlayTime(SyncTimestamp syncTimestamp);

    /**
     * 重画蒙版图片
     *
     * @param maskCanvas 画布
     */
    protected abstract void reDrawMaskBitmap(Canvas maskCanvas);

    /**
     * Stretches the whole mask bitmap into an interior-sized rectangle at the canvas origin,
     * undoing the downscale from updatePlayTime. Nothing is drawn while the bitmap is null or
     * recycled.
     */
    public void draw(Canvas canvas) {
        float interiorWidth = maskDecor.getInteriorWidth();
        float interiorHeight = maskDecor.getInteriorHeight();
        if (interiorWidth > 0 && interiorWidth > 0) {
            synchronized (drawLock) {
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    Rect rectTo = new Rect(0, 0, (int) interiorWidth, (int) interiorHeight);
                    Rect rectFrom = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                    canvas.drawBitmap(maskBitmap, rectFrom, rectTo, null);
                }
            }
        }


    }

    @Override
    public abstract BaseMaskStyle clone();

    /**
     * Instances made by clone have no decor, so this must be called before updatePlayTime or draw,
     * both of which read maskDecor.
     */
    public void setMaskDecor(MaskDecor maskDecor) {
        this.maskDecor = maskDecor;
    }

    /**
     * 设置羽化半径
     *
     * @param maskRadius 羽化半径
     */
    public void setMaskRadius(float maskRadius) {
        // The subclass hook runs after the field is stored and receives the new radius.
        this.maskRadius = maskRadius;
        onSetMaskRadius(maskRadius);
        notifyMaskChange();
    }

    protected abstract void onSetMaskRadius(float maskRadius);

    public float getMaskRadius() {
        return maskRadius;
    }

    public void postMaskAngle(float angleDelta) {
        maskAngle += angleDelta;
        notifyMaskChange();
    }

    public void setMaskAngle(float maskAngle) {
        this.maskAngle = maskAngle;
        notifyMaskChange();
    }

    public float getMaskAngle() {
        return maskAngle;
    }

    /**
     * Moves the centre by a delta and clamps it to the interior box. For example, from (500, 500)
     * a move of (-600, 0) lands at x 0. If no centre exists yet, only the dirty flag is set.
     */
    public void postMoveCent(float moveX, float moveY) {
        if (lineCentPoint != null) {
            float newX = lineCentPoint.x + moveX;
            float newY = lineCentPoint.y + moveY;

            if (newX < 0) newX = 0;
            if (newX > showWidth) newX = showWidth;
            if (newY < 0) newY = 0;
            if (newY > showHeight) newY = showHeight;
            lineCentPoint.x = newX;
            lineCentPoint.y = newY;
        }

        notifyMaskChange();
    }


    /**
     * Unlike postMoveCent, this does not clamp the point.
     */
    public void setLineCentPoint(float x, float y) {
        if (lineCentPoint == null)
            lineCentPoint = new PointF();

        lineCentPoint.x = x;
        lineCentPoint.y = y;
        notifyMaskChange();
    }

    public PointF getLineCentPoint() {
        return lineCentPoint;
    }

    /**
     * 发出蒙版到时间戳改变，使之重新绘制
     */
    protected void notifyMaskChange() {
        updateFlag = true;
    }

    public long getMaskTimestamp() {
        return maskTimestamp;
    }

    public void setMaskTimestamp(long maskTimestamp) {
        this.maskTimestamp = maskTimestamp;
    }

    /**
     * 实例化对应蒙版Memento数据类
     *
     * @return 蒙版Memento
     */
    protected abstract BaseMaskStyleMeo instanceCreateMemento();


    @Override
    public long getOriginatorMark() {
        // Every mask style reports the same mark, 0.
        return 0L;
    }

    @Override
    public BaseMaskStyleMeo createMemento() {
        // The subclass supplies the concrete memento, possibly with its own fields, and the shared
        // values are added here. The centre is stored as a two-element array and left out while it
        // is null.
        BaseMaskStyleMeo maskStyleMeo = instanceCreateMemento();

        maskStyleMeo.setMaskAngle(maskAngle);
        maskStyleMeo.setMaskRadius(maskRadius);
        if (lineCentPoint != null) {
            float[] lineCentPoints = new float[2];
            lineCentPoints[0] = lineCentPoint.x;
            lineCentPoints[1] = lineCentPoint.y;
            maskStyleMeo.setLineCentPoint(lineCentPoints);
        }
        return maskStyleMeo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento meo) {
        if (!(meo instanceof BaseMaskStyleMeo)) {
            return;
        }

        BaseMaskStyleMeo styleMeo = (BaseMaskStyleMeo) meo;

        this.maskAngle = styleMeo.getMaskAngle();
        this.setMaskRadius(styleMeo.getMaskRadius());
        if (styleMeo.getLineCentPoint() != null) {
            if (lineCentPoint == null)
                lineCentPoint = new PointF();

            float[] lineCentPoints = styleMeo.getLineCentPoint();
            lineCentPoint.x = lineCentPoints[0];
            lineCentPoint.y = lineCentPoints[1];
        }

    }

    /**
     * After release, updatePlayTime allocates a new bitmap only once the interior size differs
     * from the cached size; until then redraw and draw skip the missing bitmap.
     */
    public void release(){
        if (maskBitmap!=null)
            maskBitmap.recycle();
        maskBitmap = null;
        maskCanvas = null;
    }

}
