/*
 * Base for mask shapes drawn over a MaskDecor. It holds the center, angle, radius and interior
 * size shared by the subclasses. prepare pulls the size from target, places center in the middle
 * on first use, lets the subclass update its shape, and, if any setter marked the style dirty,
 * bumps version and pushes it to the target's drawer. draw clears the whole canvas with a CLEAR
 * paint before the subclass draws its mask. Mementos save angle, radius and center on top of
 * whatever the subclass's newMemento adds.
 */
package mask;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.decors.maskstyles.MaskBrush;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;

import media.ImageMediaData;

import decor.MaskDecor;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;

public abstract class MaskStyle implements ObjectOriginator, Cloneable {
    protected PointF center;
    protected float radius;
    protected float angle;
    /**
     * Rotation of image media, read at construction; angle starts at its negative to cancel it.
     */
    protected float initialAngle;
    protected float width;
    protected float height;
    /**
     * Pushed to the target's GLTexture by notifyChange; reset sets it back to 1.
     */
    protected long version = 1;
    private Paint paint = new Paint();
    protected MaskDecor target;
    /**
     * Set by the mutators, then consumed and cleared by prepare.
     */
    private boolean dirty;

    public MaskStyle() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * maskDecor must not be null, because getMediaPart is called on it directly.
     */
    public MaskStyle(MaskDecor maskDecor) {
        this();
        target = maskDecor;
        MediaPart mediaPart = maskDecor.getMediaPart();
        if (mediaPart != null) {
            MediaData mediaData = mediaPart.getData();
            if (mediaData instanceof ImageMediaData) {
                ImageMediaData imageData = (ImageMediaData) mediaData;
                initialAngle = imageData.getRotation();
            }
        }
        // Example: an image rotated 90 gives angle -90; non-image media leave both values at 0.
        angle = -initialAngle;

    }

    /**
     * Center is copied into a new PointF so it is not shared. Radius is assigned directly, without
     * applyRadius, so subclasses must carry their own filter state.
     */
    protected void copyStateTo(MaskStyle maskStyle) {
        if (maskStyle == null) {
            return;
        }
        if (center != null) {
            maskStyle.center = new PointF(center.x, center.y);
        }
        maskStyle.radius = radius;
        maskStyle.angle = angle;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public BaseMaskStyleMeo createMemento() {
        // The subclass builds the memento first; the base then fills in angle, radius and, if set,
        // center.
        BaseMaskStyleMeo memento = newMemento();
        memento.setMaskAngle(angle);
        memento.setMaskRadius(radius);
        if (center != null) {
            memento.setLineCentPoint(new float[]{center.x, center.y});
        }
        return memento;
    }


    public void draw(Canvas canvas) {
        // Drawing with the CLEAR mode makes every pixel transparent, so each mask is drawn on an
        // empty canvas.
        canvas.drawPaint(paint);
        drawMask(canvas);
    }

    public PointF getCenterPoint() {
        return center;
    }

    public float getAngle() {
        return angle;
    }

    public float getRadius() {
        return radius;
    }


    public long getVersion() {
        return version;
    }

    protected void markDirty() {
        dirty = true;
    }

    /**
     * Angle is never wrapped or clamped; it simply accumulates.
     */
    public void addAngle(float delta) {

        angle += delta;

        markDirty();
    }

    public void moveCenter(float xDelta, float yDelta) {
        if (center != null) {
            float newX = center.x + xDelta;
            float newY = center.y + yDelta;

            // Clamps center to [0,width]x[0,height]; for example, width 500, x 480 and delta 50
            // give x 500.
            if (newX < 0) {
                newX = 0.0f;
            }
            if (newX > width) {
                newX = width;
            }
            if (newY < 0) {
                newY = 0.0f;
            }
            if (newY > height) {
                newY = height;
            }
            center.x = newX;
            center.y = newY;

            if (target != null) {
                MaskBrush maskBrush = target.getMaskBrush();
                if (maskBrush != null) {
                    float[] imgSize = maskBrush.getStyle().getSize();
                    // The brush moves by the unclamped delta scaled to its own size, with x
                    // negated: delta (10,5) on a 100x50 style gives (-0.1, 0.1).
                    maskBrush.getStyle().moveCenter(-xDelta / imgSize[0], yDelta / imgSize[1]);
                }
            }

        }
        // The style is marked dirty even when center is null and nothing moved.
        markDirty();
    }

    /**
     * 版本号加一并通知绘制器
     */
    protected void notifyChange() {
        // Without a target the version stays unchanged and no drawer is told.
        if (target != null) {
            version++;
            GLTexture drawer = target.getDrawer();
            if (drawer != null) {
                drawer.setVersion(version);
            }
        }
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof BaseMaskStyleMeo) {
            BaseMaskStyleMeo baseMeo = (BaseMaskStyleMeo) memento;
            angle = baseMeo.getMaskAngle();
            // Going through setRadius rebuilds the subclass filter and marks the style dirty, so
            // the next prepare always bumps the version.
            setRadius(baseMeo.getMaskRadius());

            float[] centerData = baseMeo.getLineCentPoint();
            if (centerData != null) {
                // Center is replaced only when the memento holds one; otherwise the current center
                // stays.
                if (center == null) {
                    center = new PointF();
                }
                center.x = centerData[0];
                center.y = centerData[1];
            }
        }
    }

    /**
     * Marking dirty makes the next prepare raise version from 1 to 2 and push it to the drawer.
     */
    public void reset() {
        version = 1;
        dirty = true;
    }

    public void setCenter(float x, float y) {
        if (center == null) {
            center = new PointF();
        }
        center.x = x;
        center.y = y;
        markDirty();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        markDirty();
    }

    public void setTarget(MaskDecor maskDecor) {
        this.target = maskDecor;
    }

    public void setRadius(float radius) {
        float oldRadius = this.radius;
        this.radius = radius;
        applyRadius(radius);
        markDirty();
        // An actual change notifies at once, and prepare later bumps again because of dirty;
        // setting the same value only marks dirty.
        if (oldRadius != radius) {
            notifyChange();
        }
    }

    protected abstract void applyRadius(float radius);

    public void setVersion(long version) {
        this.version = version;
    }

    protected abstract void updateShape(PlayTime playTime);

    /**
     * target must be set before the first call.
     */
    public void prepare(PlayTime playTime) {
        float w = target.getInteriorWidth();
        float h = target.getInteriorHeight();
        if (this.width != w || this.height != h) {
            this.width = target.getInteriorWidth();
            this.height = target.getInteriorHeight();

        }
        // Center defaults only after the size is known; a 640x480 interior gives (320,240).
        if (center == null) {
            center = new PointF(width / 2, height / 2);
        }
        updateShape(playTime);

        // However many setters ran, each prepare bumps the version at most once.
        if (dirty) {
            notifyChange();
            dirty = false;
        }
    }

    protected abstract BaseMaskStyleMeo newMemento();

    /**
     * 绘制蒙版
     */
    protected abstract void drawMask(Canvas canvas);

    public abstract MaskStyle copy();
}
